/*
 * With no rule served for this URL, a connection from DriverManager is still wrapped in the Fixed
 * proxy class. DDL, prepared inserts, result-set reads by index and by label, result metadata and
 * database metadata must all give Derby's own answers through that wrapper.
 */
package com.zaldarex.jdbc;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zaldarex.jdbc.proxy.fixed.GHConnection;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.Statement;

import org.junit.jupiter.api.Test;

/** With no rule for the URL, calls reach the real database through the Fixed proxies. */
public class PassThroughTest {

    @Test
    public void tableCreatedFilledAndReadThroughTheProxies() throws Exception {
        DriverTestSupport.start();
        // No rule served by these tests names this URL, so the calls are expected to go straight
        // through to Derby.
        try (Connection c = DriverManager.getConnection("jdbc:derby:memory:live;create=true")) {
            assertTrue(c instanceof GHConnection);
            try (Statement s = c.createStatement()) {
                s.execute("CREATE TABLE PEOPLE (ID INT PRIMARY KEY, NAME VARCHAR(20))");
            }
            try (PreparedStatement ps = c.prepareStatement("INSERT INTO PEOPLE VALUES (?, ?)")) {
                ps.setInt(1, 1);
                ps.setString(2, "Ada");
                // The update count of 1 shows that executeUpdate's result comes back through the
                // proxy unchanged.
                assertEquals(1, ps.executeUpdate());
                ps.setInt(1, 2);
                ps.setString(2, "Bob");
                assertEquals(1, ps.executeUpdate());
            }
            try (Statement s = c.createStatement();
                    ResultSet rs = s.executeQuery("SELECT ID, NAME FROM PEOPLE ORDER BY ID")) {
                // Metadata is read before next() because it describes the columns, not a row.
                ResultSetMetaData md = rs.getMetaData();
                assertEquals(2, md.getColumnCount());
                assertEquals("NAME", md.getColumnName(2));
                assertTrue(rs.next());
                assertEquals(1, rs.getInt(1));
                // Reading by index and by label in turn checks both getter paths through the
                // proxied result set.
                assertEquals("Ada", rs.getString("NAME"));
                assertTrue(rs.next());
                assertEquals(2, rs.getInt("ID"));
                assertEquals("Bob", rs.getString(2));
                assertFalse(rs.next());
            }
            // Database metadata reports the real product, not the proxy.
            assertEquals("Apache Derby", c.getMetaData().getDatabaseProductName());
        }
    }
}
