/*
 * Checks that loading the driver registers a JDBC proxy with the control server, and that a rule
 * served afterwards sets the mode of a connection's handler, also on a connection that is already
 * open. Also checks that the IDN helpers convert only the host of a URI or URL.
 */
package com.zaldarex.jdbc;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.talnoro.gotno.jdbc.fsm.Mode;
import com.talnoro.gotno.jdbc.fsm.handlers.ConnectionHandler;
import com.zaldarex.jdbc.proxy.AbstractFixedProxy;
import com.zaldarex.jdbc.proxy.fixed.GHConnection;
import com.zaldarex.stub.ControlServer;
import com.zaldarex.vie.comms.proxy.Proxy;
import com.zaldarex.vie.comms.proxy.util.Java5SafeIDNUtils;

import java.lang.reflect.Field;
import java.net.URI;
import java.net.URL;
import java.sql.Connection;
import java.sql.DriverManager;

import org.junit.jupiter.api.Test;

/** Loading the driver registers it with the control server, and its configuration reaches a connection. */
public class DriverStartTest {

    /**
     * create=true makes Derby create the in-memory database on the first connect.
     */
    private static final String URL = "jdbc:derby:memory:startreal;create=true";

    /**
     * Only the mode changes between calls; the id, the simulation URL and the other fields stay
     * the same, so each call replaces the same rule.
     */
    private static String rule(String mode) {
        return DriverTestSupport.jdbcRule(URL, "start", mode, "jdbc:derby:memory:startsim;create=true",
                "simulation_schema: \"SIM\" flags: \"SS=Derby\"");
    }

    @Test
    public void registersAndFollowsTheConfiguredMode() throws Exception {
        ControlServer server = DriverTestSupport.start();
        // DriverTestSupport.start has loaded the driver, so at least one JDBC registration must
        // already be recorded.
        assertTrue(server.registrations.stream().anyMatch(r -> r.getType() == Proxy.ProxyType.JDBC));

        DriverTestSupport.configure(rule("LEARN"));
        try (Connection c = DriverManager.getConnection(URL)) {
            assertTrue(c instanceof GHConnection);
            // The handler field is read by reflection so that the test can check the mode
            // directly, through the same handler object both times.
            Field handler = AbstractFixedProxy.class.getDeclaredField("handler");
            handler.setAccessible(true);
            ConnectionHandler h = (ConnectionHandler) handler.get(c);
            assertEquals(Mode.LEARN, h.getMode());

            // The rule changes while c is still open, so the same handler must report the new mode
            // instead of keeping the one it had at connect time.
            DriverTestSupport.configure(rule("SIMULATE"));
            assertEquals(Mode.SIMULATE, h.getMode());
        }
    }

    /** Only the host of a server address is converted; user info, port, IPv6 literals and escapes stay as given. */
    @Test
    public void hostConversionKeepsTheRestOfTheAddress() throws Exception {
        // The host becomes its ASCII form, while %2F in the path and %26 in the query stay escaped
        // instead of being decoded.
        assertEquals(URI.create("http://xn--bcher-kva:8080/a%2Fb?q=1%262"),
                Java5SafeIDNUtils.encodeHostWithinURI(URI.create("http://b\u00fccher:8080/a%2Fb?q=1%262")));
        assertEquals(URI.create("http://u:pw@b\u00fccher:8080/"),
                Java5SafeIDNUtils.decodeHostWithinURI(URI.create("http://u:pw@xn--bcher-kva:8080/")));
        // An IPv6 literal host passes through unchanged.
        assertEquals(URI.create("http://[::1]:8080/"), Java5SafeIDNUtils.encodeHostWithinURI(URI.create("http://[::1]:8080/")));
        // The URL form keeps the user info, the port and the path around the converted host.
        assertEquals("http://u:pw@xn--bcher-kva:8080/p",
                Java5SafeIDNUtils.encodeHostWithinURL(new URL("http://u:pw@b\u00fccher:8080/p")).toString());
    }
}
