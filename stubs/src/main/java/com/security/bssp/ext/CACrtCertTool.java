// Stand-in for the certificate library's com.security.bssp.ext.CACrtCertTool: the X.509 certificate in a
// PEM or DER file.
package com.security.bssp.ext;

import com.security.bssp.ex.SecurityException;

import java.io.FileInputStream;
import java.io.InputStream;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

public class CACrtCertTool {
    private final X509Certificate cert;

    public CACrtCertTool(String file) throws SecurityException {
        try (InputStream in = new FileInputStream(file)) {
            cert = (X509Certificate) CertificateFactory.getInstance("X.509").generateCertificate(in);
        } catch (Exception e) {
            throw new SecurityException("cannot read certificate " + file, e);
        }
    }

    public X509Certificate getCert() {
        return cert;
    }
}
