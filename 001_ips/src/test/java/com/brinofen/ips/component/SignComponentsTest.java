/*
 * Checks the signing components on one shared body. MercSign and ProvSign sign the sgnFlds fields
 * with MD5 or RSA and store the result in dstFld. MercVerifySign checks an hmac over the same
 * fields. Keys are chosen by mercNo or prov_cd.
 */
package com.brinofen.ips.component;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.brinofen.hilib.HiATLParam;
import com.brinofen.message.HiETF;
import com.brinofen.message.HiMessage;
import com.brinofen.message.HiMessageContext;

import org.junit.Test;
import org.springframework.util.DigestUtils;

public class SignComponentsTest {
    HiMessageContext ctx = new HiMessageContext(new HiMessage("T", null));
    HiETF body = ctx.getCurrentMsg().getETFBody();

    /**
     * Takes alternating name and value strings, so the count must be even.
     */
    HiATLParam args(String... pairs) {
        HiATLParam args = new HiATLParam();
        for (int i = 0; i < pairs.length; i += 2)
            args.put(pairs[i], pairs[i + 1]);
        return args;
    }

    int verify(String hmac) throws Exception {
        return new MercVerifySign().execute(args("mercNo", "100000001", "encLvl", "MD5", "sgnFlds", "order_id|amount",
                "hmac", hmac), ctx);
    }

    @Test
    public void md5SignatureOfMercSignIsVerifiedByMercVerifySign() throws Exception {
        body.setChildValue("order_id", "O1");
        body.setChildValue("amount", "10.00");
        assertEquals(0, new MercSign().execute(args("mercNo", "100000001", "encLvl", "MD5", "sgnFlds", "order_id|amount",
                "dstFld", "SIGN"), ctx));
        String sign = body.getChildValue("SIGN");
        // The expected digest is the values in sgnFlds order, O1 then 10.00, followed by the
        // merchant's MD5 key.
        assertEquals(DigestUtils.md5DigestAsHex("O110.00md5key0001".getBytes()), sign);
        // MercSign adds no partner_id field to the body.
        assertNull(body.getChildValue("partner_id"));
        assertEquals(0, verify(sign));
        // A mismatching hmac makes verify return -1.
        assertEquals(-1, verify("0123"));
        // Neither a matching nor a failed verification leaves a mac field in the body.
        assertNull(body.getChildValue("mac"));
    }

    @Test
    public void provSignWithMd5KeepsThePartnerId() throws Exception {
        body.setChildValue("partner_id", "M1");
        body.setChildValue("amount", "10.00");
        assertEquals(0, new ProvSign().execute(args("prov_cd", "100000001", "signTyp", "MD5", "sgnFlds", "amount",
                "dstFld", "SIGN", "svrCert", "CERT"), ctx));
        assertEquals(DigestUtils.md5DigestAsHex("10.00md5key0001".getBytes()), body.getChildValue("SIGN"));
        // ProvSign leaves a partner_id that is already present untouched.
        assertEquals("M1", body.getChildValue("partner_id"));
    }

    @Test
    public void mercSignWithRsaAddsTheServerCertificate() throws Exception {
        body.setChildValue("amount", "10.00");
        // Without encLvl, merchant 100000002 signs with RSA, giving a 512-character hex signature,
        // and MercSign also stores serverCert.
        assertEquals(0, new MercSign().execute(args("mercNo", "100000002", "sgnFlds", "amount", "dstFld", "SIGN"), ctx));
        assertEquals(512, body.getChildValue("SIGN").length());
        assertTrue(body.getChildValue("serverCert").startsWith("3082"));
    }
}
