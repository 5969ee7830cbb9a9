/*
 * Checks how HiAPIVersions picks a version record for a version number, merchant, type and channel
 * from a map of records, and what status it reports. It also checks that a work directory lacking
 * the version parameter makes getFromCache return null.
 */
package com.brinofen.ips;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.brinofen.ics.datafmt.json.HiJSONObject;

import java.nio.file.Files;

import org.junit.Test;

public class HiAPIVersionsTest {
    /**
     * Builds a record with the keys HiJSONUtils reads. Channel is always 0 and type always
     * PayOrder, and val_dt is left out when null.
     */
    static HiJSONObject record(String id, String verNo, String mercId, String sts, String valDt) {
        HiJSONObject o = new HiJSONObject();
        o.put("id", id);
        o.put("ver_no", verNo);
        o.put("channel", "0");
        o.put("type", "PayOrder");
        o.put("merc_id", mercId);
        o.put("sts", sts);
        if (valDt != null)
            o.put("val_dt", valDt);
        return o;
    }

    @Test
    public void picksTheMerchantRecordOverTheDefaultAndFlagsDisabledAndFutureVersions() {
        HiJSONObject versions = new HiJSONObject();
        // Records with merc_id 999999999 serve merchants that have no record of their own, as the
        // fallback case shows.
        versions.put("1", record("1", "1.0", "999999999", "1", null));
        versions.put("2", record("2", "1.0", "100000001", "1", "20000101"));
        versions.put("3", record("3", "0.9", "999999999", "0", null));
        versions.put("4", record("4", "2.0", "999999999", "1", "20991231"));
        HiAPIVersions apiVersions = new HiAPIVersions();

        // The type matches regardless of case. The merchant's own record 2 wins over default
        // record 1, and the highest version number, 2.0, is reported as the last version.
        HiAPIVersionWraper merchant = apiVersions.get("1.0", "100000001", "payorder", "0", versions);
        assertEquals("2", merchant.getVersion().getId());
        assertEquals(HiAPIVersionWraper.NORMAL_VERSION, merchant.getStatus());
        assertEquals("2.0", merchant.getLastVersion());
        HiAPIVersionWraper fallback = apiVersions.get("1.0", "100000002", "PayOrder", "0", versions);
        assertEquals("1", fallback.getVersion().getId());
        assertEquals("2.0", fallback.getLastVersion());
        // Record 3 has sts 0, which gives DISABLE_VERSION.
        assertEquals(HiAPIVersionWraper.DISABLE_VERSION,
                apiVersions.get("0.9", "100000002", "PayOrder", "0", versions).getStatus());
        // Record 4's val_dt lies in the future, which gives UNENABLE_VERSION.
        assertEquals(HiAPIVersionWraper.UNENABLE_VERSION,
                apiVersions.get("2.0", "100000002", "PayOrder", "0", versions).getStatus());
        // No record has channel 9, so get returns null.
        assertNull(apiVersions.get("1.0", "100000002", "PayOrder", "9", versions));
    }

    @Test
    public void noVersionInfosParameterIsNoVersion() throws Exception {
        String workDir = System.getProperty("HWORKDIR");
        // An empty temporary work directory has no version parameter; the old HWORKDIR is restored
        // in finally.
        System.setProperty("HWORKDIR", Files.createTempDirectory("work").toString());
        try {
            assertNull(new HiAPIVersions().getFromCache("1.0", "100000001", "PayOrder", "0"));
        } finally {
            System.setProperty("HWORKDIR", workDir);
        }
    }
}
