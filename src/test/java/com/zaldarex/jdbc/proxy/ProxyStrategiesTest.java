/*
 * Sets the global proxy strategy through ProxyStrategyFactory in each test and resets it after
 * each one, because the setting is static and would otherwise carry over into later tests. One
 * test checks that the Dynamic strategy returns JDK dynamic proxies through which ordinary calls
 * work. The parameterized test runs under both strategies and checks that Derby's SQLExceptions
 * reach the caller with Derby's own SQLState.
 */
package com.zaldarex.jdbc.proxy;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zaldarex.jdbc.DriverTestSupport;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.function.Executable;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.ValueSource;

/** Calls pass through the Dynamic proxy strategy, and under both strategies a real driver's SQLException reaches the caller as itself. */
public class ProxyStrategiesTest {

    @AfterEach
    public void restoreDefaultStrategy() {
        // Setting null after every test keeps a strategy chosen by one test out of the next.
        ProxyStrategyFactory.setStrategy(null);
    }

    @Test
    public void callsPassThroughTheDynamicProxies() throws Exception {
        DriverTestSupport.start();
        ProxyStrategyFactory.setStrategy(new DynamicProxyStrategy());
        try (Connection c = DriverManager.getConnection("jdbc:derby:memory:dynamic;create=true")) {
            // Under the Dynamic strategy the connection is a java.lang.reflect.Proxy instance
            // rather than a Fixed class.
            assertTrue(java.lang.reflect.Proxy.isProxyClass(c.getClass()));
            // The statement, prepared statement and result set aren't closed one by one; closing c
            // at the end of the try ends them with it.
            Statement s = c.createStatement();
            s.execute("CREATE TABLE T (ID INT)");
            PreparedStatement ps = c.prepareStatement("INSERT INTO T VALUES (?)");
            ps.setInt(1, 7);
            assertEquals(1, ps.executeUpdate());
            ResultSet rs = s.executeQuery("SELECT ID FROM T");
            assertTrue(rs.next());
            assertEquals(7, rs.getInt(1));
            assertEquals("Apache Derby", c.getMetaData().getDatabaseProductName());
        }
    }

    @ParameterizedTest
    @ValueSource(classes = { FixedProxyStrategy.class, DynamicProxyStrategy.class })
    public void driverErrorsReachTheCallerAsThemselves(Class<? extends ProxyStrategy> strategy) throws Exception {
        DriverTestSupport.start();
        ProxyStrategyFactory.setStrategy(strategy.getDeclaredConstructor().newInstance());
        // The strategy's class name is part of the database name, so each run of this test gets
        // its own in-memory database.
        Connection c = DriverManager.getConnection("jdbc:derby:memory:strategy" + strategy.getSimpleName() + ";create=true");
        Statement s = c.createStatement();
        ResultSet rs = s.executeQuery("VALUES 1");
        // The metadata is taken while c is open, so the last check shows that closing c also
        // affects objects obtained from it earlier.
        DatabaseMetaData md = c.getMetaData();

        // With rs closed, both getInt and next must fail with XCL16. The missing table gives
        // 42X05, a savepoint with autocommit on gives XJ010, and metadata after close gives 08003.
        rs.close();
        assertDriverError("XCL16", () -> rs.getInt(1));
        assertDriverError("XCL16", () -> rs.next());
        assertDriverError("42X05", () -> s.executeQuery("SELECT * FROM NOSUCH"));
        // The error may come from prepareStatement or from executeQuery; assertThrows accepts
        // either, as long as the SQLState is Derby's.
        assertDriverError("42X05", () -> c.prepareStatement("SELECT * FROM NOSUCH").executeQuery());
        assertDriverError("XJ010", () -> c.setSavepoint());
        c.close();
        assertDriverError("08003", () -> md.getTables(null, null, "%", null));
    }

    /**
     * assertThrows returns the thrown exception, so a wrapper with a different SQLState fails the
     * comparison.
     */
    private static void assertDriverError(String sqlState, Executable call) {
        assertEquals(sqlState, assertThrows(SQLException.class, call).getSQLState());
    }
}
