/*
 * Checks HiCertSignService. loadConfigFile reads app/cert/cert.properties under HWORKDIR and fails
 * with code 213307 when a key entry is absent. procParamMacro replaces ${name} with the system
 * property of that name.
 */
package com.brinofen.ips;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.brinofen.exception.HiException;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.Test;

public class HiCertSignServiceTest {
    @Test
    public void aMissingKeyThrows213307() throws Exception {
        String work = System.getProperty("HWORKDIR");
        Path dir = Files.createTempDirectory("work");
        Files.createDirectories(dir.resolve("app/cert"));
        // The file names CRL, root and server certificate files but no key.
        Files.write(dir.resolve("app/cert/cert.properties"), "CRLFile=a\nRootCertFile=b\nServerCertFile=c\n".getBytes());
        System.setProperty("HWORKDIR", dir.toString());
        try {
            new HiCertSignService().loadConfigFile();
            fail();
        } catch (HiException e) {
            assertEquals("213307", e.getCode());
        } finally {
            System.setProperty("HWORKDIR", work);
        }
    }

    @Test
    public void procParamMacroExpandsProperties() {
        System.setProperty("ips.dir", "/x");
        // An unclosed ${b is left as written.
        assertEquals("/x/a.crl and ${b", HiCertSignService.procParamMacro("${ips.dir}/a.crl and ${b"));
    }
}
