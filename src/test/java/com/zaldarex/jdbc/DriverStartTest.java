package com.zaldarex.jdbc;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.talnoro.gotno.jdbc.fsm.Mode;
import com.talnoro.gotno.jdbc.fsm.handlers.ConnectionHandler;
import com.zaldarex.jdbc.proxy.AbstractFixedProxy;
import com.zaldarex.jdbc.proxy.fixed.GHConnection;
import com.zaldarex.stub.ControlServer;
import com.zaldarex.vie.comms.proxy.Proxy;

import java.lang.reflect.Field;
import java.sql.Connection;
import java.sql.DriverManager;

import org.junit.jupiter.api.Test;

/** Loading the driver registers it with the control server, and its configuration reaches a connection. */
public class DriverStartTest {

    private static final String URL = "jdbc:derby:memory:startreal;create=true";

    private static String rule(String mode) {
        return DriverTestSupport.jdbcRule(URL, "start", mode, "jdbc:derby:memory:startsim;create=true",
                "simulation_schema: \"SIM\" flags: \"SS=Derby\"");
    }

    @Test
    public void registersAndFollowsTheConfiguredMode() throws Exception {
        ControlServer server = DriverTestSupport.start();
        assertTrue(server.registrations.stream().anyMatch(r -> r.getType() == Proxy.ProxyType.JDBC));

        DriverTestSupport.configure(rule("LEARN"));
        try (Connection c = DriverManager.getConnection(URL)) {
            assertTrue(c instanceof GHConnection);
            Field handler = AbstractFixedProxy.class.getDeclaredField("handler");
            handler.setAccessible(true);
            ConnectionHandler h = (ConnectionHandler) handler.get(c);
            assertEquals(Mode.LEARN, h.getMode());

            DriverTestSupport.configure(rule("SIMULATE"));
            assertEquals(Mode.SIMULATE, h.getMode());
        }
    }
}
