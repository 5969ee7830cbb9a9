/*
 * Drives the two gateway servlets end to end. post sends a form POST, md5Request fixes the order
 * to O1 for 10.00, and reply parses the form-encoded answer into an ETF. An MD5 mac is the hex
 * digest of the concatenated signed values plus the merchant key, taken as GBK bytes. An RSA mac
 * is SHA256withRSA over the same GBK text, using keys and certificates from HWORKDIR/app/cert.
 * Both servlets are initialized once and shared by every test.
 */
package com.brinofen.ips.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.brinofen.message.HiETF;

import java.io.ByteArrayInputStream;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.security.spec.PKCS8EncodedKeySpec;
import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Date;
import java.util.HexFormat;
import java.util.List;

import javax.servlet.http.HttpServlet;

import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.mock.web.MockServletConfig;
import org.springframework.util.DigestUtils;

/** The gateway servlets driven as the web container drives them, against the sample work/ data. */
public class GatewayTest {
    /**
     * HWORKDIR must be set for the run, since the log and certificate paths are built from it.
     */
    static final String WORK = System.getProperty("HWORKDIR");
    static HttpServlet gateway = new HiIPSDispatcherServlet();
    static HttpServlet formGateway = new HiIPSFormDispatcherServlet();

    @BeforeClass
    public static void init() throws Exception {
        // MockServletConfig supplies no init parameters.
        gateway.init(new MockServletConfig());
        formGateway.init(new MockServletConfig());
    }

    static MockHttpServletResponse post(HttpServlet servlet, String... params) throws Exception {
        MockHttpServletRequest req = new MockHttpServletRequest("POST", "/ips/gateway");
        for (int i = 0; i < params.length; i += 2)
            req.addParameter(params[i], params[i + 1]);
        MockHttpServletResponse rsp = new MockHttpServletResponse();
        servlet.service(req, rsp);
        return rsp;
    }

    static String md5(String data) {
        // The text is encoded as GBK before digesting, so Chinese values only verify if the
        // servlet uses the same charset.
        return DigestUtils.md5DigestAsHex((data + "md5key0001").getBytes(Charset.forName("GBK")));
    }

    static MockHttpServletResponse md5Request(String bizType, String version, String partner, String mac) throws Exception {
        return post(gateway, "biz_type", bizType, "partner_id", partner, "version_no", version, "order_id", "O1",
                "amount", "10.00", "mac", mac);
    }

    static HiETF reply(MockHttpServletResponse rsp) throws Exception {
        return HiAbstractIPSService.form2etf(rsp.getContentAsString());
    }

    @Test
    public void md5RequestIsVerifiedAndTheReplySignedWithTheMerchantVersion() throws Exception {
        // The request mac covers biz_type, partner_id, version_no, order_id and amount in that
        // order: PayOrder, 100000001, 1.0, O1, 10.00.
        HiETF reply = reply(md5Request("PayOrder", "1.0", "100000001", md5("PayOrder1000000011.0O110.00")));
        assertEquals("O1", reply.getChildValueBase("order_id"));
        // the merchant's own version record signs partner_id|order_id|amount; the default one would add biz_type
        assertEquals(md5("100000001O110.00"), reply.getChildValueBase("mac"));
    }

    @Test
    public void md5WithoutCharSetIsTakenOverGbkBytes() throws Exception {
        // No charset field is sent, so the servlet must digest the Chinese order_id as GBK for the
        // mac to match.
        HiETF reply = reply(post(gateway, "biz_type", "PayOrder", "partner_id", "100000001", "version_no", "1.0",
                "order_id", "中文", "amount", "1", "mac", md5("PayOrder1000000011.0中文1")));
        assertEquals(md5("100000001中文1"), reply.getChildValueBase("mac"));
    }

    @Test
    public void errorRepliesCarryTheCodeAndWriteAMonitorLine() throws Exception {
        // The monitor log for today is evt_ plus yyMMdd under work/log, and each error appends a
        // line ending in |code.
        Path log = Paths.get(WORK, "log", "evt_" + new SimpleDateFormat("yyMMdd").format(new Date()) + ".log");
        // Each row holds the expected code, biz_type, version_no, partner_id and mac. Each row
        // changes one field of a valid request: the versions empty, 9.9, 0.9 and 2.0, merchant
        // 100000009, and a bad mac.
        String[][] cases = {
                {"IPS0002", "PayOrder", "", "100000001", "x"},
                {"IPS0003", "PayOrder", "9.9", "100000001", "x"},
                {"IPS0004", "PayOrder", "0.9", "100000001", "x"},
                {"IPS0005", "PayOrder", "2.0", "100000001", "x"},
                {"IPS0006", "PayOrder", "1.0", "100000009", "x"},
                {"IPS0008", "PayOrder", "1.0", "100000001", "bad"}};
        for (String[] c : cases) {
            HiETF reply = reply(md5Request(c[1], c[2], c[3], c[4]));
            assertEquals(c[0], reply.getChildValueBase("message_code"));
            assertTrue(reply.getChildValueBase("message_desc").length() > 0);
            // Even an error reply echoes the request's partner_id.
            assertEquals(c[3], reply.getChildValueBase("partner_id"));
            List<String> lines = Files.readAllLines(log);
            assertTrue(lines.get(lines.size() - 1).endsWith("|" + c[0]));
        }
        // An empty version_no yields a message_desc naming all three required fields.
        assertEquals("Missing or invalid field: biz_type|partner_id|version_no",
                reply(md5Request("PayOrder", "", "100000001", "x")).getChildValueBase("message_desc"));
        // A mac failure still echoes version_no.
        assertEquals("1.0", reply(md5Request("PayOrder", "1.0", "100000001", "bad")).getChildValueBase("version_no"));
    }

    @Test
    public void directPayNoPswRepliesWithPlainPairsWithoutPartner() throws Exception {
        // For DirectPayNoPsw the signed text leaves out version_no: DirectPayNoPsw, 100000001, O1,
        // 10.00.
        String rsp = md5Request("DirectPayNoPsw", "1.0", "100000001", md5("DirectPayNoPsw100000001O110.00"))
                .getContentAsString();
        // The reply is sent as plain pairs in this exact order, without partner_id, and its mac
        // covers biz_type, order_id and amount only.
        assertEquals("biz_type=DirectPayNoPsw&version_no=1.0&order_id=O1&amount=10.00&mac="
                + md5("DirectPayNoPswO110.00"), rsp);
    }

    @Test
    public void directPayAndDirectPaymentGoWhereTheServerSays() throws Exception {
        // DirectPay ends in a redirect and DirectPayment in a forward, each to the target the
        // server's configuration gives.
        assertEquals("https://cashier.example.com/pay",
                md5Request("DirectPay", "1.0", "100000001", md5("DirectPay100000001O110.00")).getRedirectedUrl());
        assertEquals("/cashier.jsp", md5Request("DirectPayment", "1.0", "100000001",
                md5("DirectPayment100000001O110.00")).getForwardedUrl());
    }

    @Test
    public void formGatewayRepliesWithTheEtfAsXml() throws Exception {
        String rsp = post(formGateway, "biz_type", "PayOrder", "partner_id", "100000001", "version_no", "1.0",
                "order_id", "O1", "amount", "10.00", "mac", md5("PayOrder1000000011.0O110.00")).getContentAsString();
        // The form gateway writes the ETF as XML under ROOT, starting with the request fields.
        assertTrue(rsp, rsp.startsWith("<ROOT><biz_type>PayOrder</biz_type><partner_id>100000001</partner_id>"));
    }

    @Test
    public void channelComesFromTheUrl() {
        // The channel is read from the path: payTransaction gives 9, pay3 gives 3, and gateway
        // gives 0.
        assertEquals("9", HiAbstractIPSService.getChannel("/ips/payTransaction"));
        assertEquals("3", HiAbstractIPSService.getChannel("/ips/pay3"));
        assertEquals("0", HiAbstractIPSService.getChannel("/ips/gateway"));
    }

    @Test
    public void form2etfDecodesGbk() throws Exception {
        // form2etf percent-decodes the value bytes as GBK.
        assertEquals("中", HiAbstractIPSService.form2etf("a=1&b=%D6%D0").getChildValueBase("b"));
    }

    static byte[] pem(String file) throws Exception {
        String text = new String(Files.readAllBytes(Paths.get(WORK, "app", "cert", file)), StandardCharsets.US_ASCII);
        // Strips the PEM BEGIN and END lines, and the MIME decoder tolerates the line breaks left
        // in the Base64 body.
        return Base64.getMimeDecoder().decode(text.replaceAll("-----[A-Z ]+-----", ""));
    }

    static String rsaSign(String keyFile, String data) throws Exception {
        // The key file must hold a PKCS#8 RSA key.
        PrivateKey key = KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(pem(keyFile)));
        Signature sig = Signature.getInstance("SHA256withRSA");
        sig.initSign(key);
        sig.update(data.getBytes("GBK"));
        return HexFormat.of().formatHex(sig.sign());
    }

    static MockHttpServletResponse rsaRequest(String keyFile) throws Exception {
        // Merchant 100000002 uses RSA: the request carries the merchant certificate as hex and
        // signs the same five fields as an MD5 request.
        return post(gateway, "biz_type", "PayOrder", "partner_id", "100000002", "version_no", "1.0", "order_id", "O2",
                "amount", "5.00", "merchantCert", HexFormat.of().formatHex(pem("merchant.crt")),
                "mac", rsaSign(keyFile, "PayOrder1000000021.0O25.00"));
    }

    @Test
    public void rsaRequestIsVerifiedAndTheReplySignedWithTheServerKey() throws Exception {
        HiETF reply = reply(rsaRequest("merchant.key"));
        X509Certificate server = (X509Certificate) CertificateFactory.getInstance("X.509")
                .generateCertificate(new ByteArrayInputStream(HexFormat.of().parseHex(reply.getChildValueBase("serverCert"))));
        Signature sig = Signature.getInstance("SHA256withRSA");
        sig.initVerify(server);
        // The reply mac covers biz_type, partner_id, order_id and amount, without version_no, and
        // must verify against the serverCert carried in the reply.
        sig.update("PayOrder100000002O25.00".getBytes("GBK"));
        assertTrue(sig.verify(HexFormat.of().parseHex(reply.getChildValueBase("mac"))));
        // PUB_CERT carries the same certificate hex as serverCert.
        assertEquals(reply.getChildValueBase("serverCert"), reply.getChildValueBase("PUB_CERT"));
    }

    @Test
    public void rsaRequestSignedWithAnotherKeyIsRefused() throws Exception {
        // A request signed with the server key instead of the merchant key fails with IPS0008, the
        // same code as a bad MD5 mac.
        assertEquals("IPS0008", reply(rsaRequest("server.key")).getChildValueBase("message_code"));
    }
}
