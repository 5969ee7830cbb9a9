/*
 * Checks HiMercSignInfo, which maps function codes to sign field arrays read either from the
 * IPSTMIVER table of an in-memory H2 database or from the data cache. SGN_PAR holds |-separated
 * field names, and get splits them into an array. An unknown code gives null.
 */
package com.brinofen.ips;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import com.brinofen.data.cache.HiDataCacheConfig;
import com.brinofen.exception.HiException;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;

import org.junit.Before;
import org.junit.Test;

public class HiMercSignInfoTest {
    Connection conn;

    @Before
    public void createTable() throws Exception {
        // DB_CLOSE_DELAY=-1 keeps the in-memory database alive between connections, so load can
        // open its own connection through jdbc.url and still see this data.
        System.setProperty("jdbc.url", "jdbc:h2:mem:ips;DB_CLOSE_DELAY=-1");
        conn = DriverManager.getConnection(System.getProperty("jdbc.url"));
        // Each test starts from an empty schema rebuilt by the script.
        conn.createStatement().execute("DROP ALL OBJECTS");
        conn.createStatement().execute("RUNSCRIPT FROM 'classpath:/IPSTMIVER.sql'");
    }

    void insert(String sql) throws Exception {
        try (Statement st = conn.createStatement()) {
            st.execute("INSERT INTO IPSTMIVER (FUN_CD, SGN_PAR) VALUES " + sql);
        }
    }

    void assertLoadFails() {
        try {
            new HiMercSignInfo().load();
            fail();
        } catch (HiException expected) {
        }
    }

    @Test
    public void loadsSignFieldsFromTheTable() throws Exception {
        insert("('100001', 'BILL_AMT|MER_NO'), ('100002', 'BILL_AMT')");
        HiMercSignInfo info = new HiMercSignInfo();
        info.load();
        assertArrayEquals(new String[] {"BILL_AMT", "MER_NO"}, info.get("100001"));
        assertNull(info.get("999999"));
    }

    @Test
    public void emptyTableOrBlankFieldsThrow() throws Exception {
        // load throws HiException both for an empty table and for a row whose SGN_PAR is blank.
        assertLoadFails();
        insert("('100001', ' ')");
        assertLoadFails();
    }

    @Test
    public void readsSignFieldsFromTheCache() {
        // The cache-backed constructor does not read the table, which is empty here, yet returns
        // three fields for 100001.
        HiMercSignInfo info = new HiMercSignInfo(HiDataCacheConfig.getInstance());
        assertArrayEquals(new String[] {"BILL_AMT", "MER_NO", "ORD_NO"}, info.get("100001"));
        assertNull(info.get("999999"));
    }
}
