// Stand-in for the platform's com.brinofen.database.HiDataBaseUtil: hands on to JDBC, connecting with
// the system properties jdbc.url, jdbc.user and jdbc.password.
package com.brinofen.database;

import com.brinofen.exception.HiException;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class HiDataBaseUtil {
    private final Connection conn;

    public HiDataBaseUtil() throws HiException {
        try {
            conn = DriverManager.getConnection(System.getProperty("jdbc.url"),
                    System.getProperty("jdbc.user", ""), System.getProperty("jdbc.password", ""));
        } catch (SQLException e) {
            throw new HiException("DB0001", "connect " + System.getProperty("jdbc.url"), e);
        }
    }

    /** One HashMap a row, keyed by upper-case column name, values as strings. */
    public List execQuery(String sql) throws HiException {
        List<HashMap<String, String>> rows = new ArrayList<HashMap<String, String>>();
        try (Statement st = conn.createStatement(); ResultSet rs = st.executeQuery(sql)) {
            ResultSetMetaData md = rs.getMetaData();
            while (rs.next()) {
                HashMap<String, String> row = new HashMap<String, String>();
                for (int i = 1; i <= md.getColumnCount(); i++)
                    row.put(md.getColumnLabel(i).toUpperCase(), rs.getString(i));
                rows.add(row);
            }
        } catch (SQLException e) {
            throw new HiException("DB0002", sql, e);
        }
        return rows;
    }

    public void close() {
        try {
            conn.close();
        } catch (SQLException e) {
            // nothing more to release
        }
    }
}
