package com.talnoro.gotno.jdbc.fsm.handlers;

import static org.junit.jupiter.api.Assertions.assertNull;

import com.zaldarex.jdbc.DriverTestSupport;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;

import org.junit.jupiter.api.Test;

/** A call made for after an execute (ij's getWarnings after prepare) reaches a statement before any execute too. */
public class UnexecutedStatementTest {

    @Test
    public void warningsBeforeAnyExecute() throws Exception {
        // Starts the control server before the connection is opened.
        DriverTestSupport.start();
        try (Connection c = DriverManager.getConnection("jdbc:derby:memory:unexecuted;create=true");
                PreparedStatement ps = c.prepareStatement("VALUES 1")) {
            // getWarnings on a statement never executed returns null rather than failing.
            assertNull(ps.getWarnings());
        }
    }
}
