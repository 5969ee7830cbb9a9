// Stand-in for the certificate library's com.security.bssp.ext.SystemOperation, which drives an
// encryption machine (a device, not rebuilt). Signatures are SHA256withRSA over the GBK bytes of the
// input data, in hex. The machine's private key index is the path of a PKCS#8 PEM key file, such as
// HWORKDIR/app/cert/server.key.
package com.security.bssp.ext;

import com.security.bssp.ex.SecurityException;

import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.cert.CertificateFactory;
import java.security.cert.X509CRL;
import java.security.cert.X509Certificate;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.Base64;

import javax.naming.ldap.LdapName;
import javax.naming.ldap.Rdn;

public class SystemOperation {
    private static final String ALGORITHM = "SHA256withRSA";
    private static final Charset CHARSET = Charset.forName("GBK");

    /** 0 when all checks pass; -3 root, -4 CRL, -5 validity, -6 subject, -2 signature. */
    public int verify(MobileData md) throws SecurityException {
        try {
            CertificateFactory cf = CertificateFactory.getInstance("X.509");
            X509Certificate cert = (X509Certificate) cf.generateCertificate(
                    new ByteArrayInputStream(HexStringByte.hexToByte(md.hexCert)));
            try {
                cert.verify(new CACrtCertTool(md.rootPath).getCert().getPublicKey());
            } catch (java.security.GeneralSecurityException e) {
                return -3;
            }
            try (InputStream in = new FileInputStream(md.crlPath)) {
                if (((X509CRL) cf.generateCRL(in)).isRevoked(cert))
                    return -4;
            }
            try {
                cert.checkValidity();
            } catch (java.security.GeneralSecurityException e) {
                return -5;
            }
            if (md.subjectDN != null && !carries(cert, md.subjectDN))
                return -6;
            Signature sig = Signature.getInstance(ALGORITHM);
            sig.initVerify(cert);
            sig.update(md.indata.getBytes(CHARSET));
            try {
                return sig.verify(HexStringByte.hexToByte(md.hexSignData)) ? 0 : -2;
            } catch (java.security.SignatureException | NumberFormatException e) {
                return -2;
            }
        } catch (Exception e) {
            throw new SecurityException("verify failed", e);
        }
    }

    /** The hex signature of the input data with the key the private key index names. */
    public String signFromEm(MobileData md) throws SecurityException {
        try {
            String pem = new String(Files.readAllBytes(Paths.get(md.priIndex)), "US-ASCII");
            byte[] der = Base64.getMimeDecoder().decode(pem.replaceAll("-----[A-Z ]+-----", ""));
            PrivateKey key = KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(der));
            Signature sig = Signature.getInstance(ALGORITHM);
            sig.initSign(key);
            sig.update(md.indata.getBytes(CHARSET));
            return HexStringByte.byteToHex(sig.sign());
        } catch (Exception e) {
            throw new SecurityException("sign failed with key " + md.priIndex, e);
        }
    }

    /** The subject is the whole DN or the value of one of its parts, such as its CN. */
    private static boolean carries(X509Certificate cert, String subject) throws Exception {
        String dn = cert.getSubjectX500Principal().getName();
        boolean found = dn.equals(subject);
        for (Rdn rdn : new LdapName(dn).getRdns())
            found |= subject.equals(rdn.getValue().toString());
        return found;
    }
}
