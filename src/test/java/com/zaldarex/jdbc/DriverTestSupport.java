package com.zaldarex.jdbc;

import com.zaldarex.stub.ControlServer;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.FileTime;

/**
 * Starts the control-server stand-in once for the test JVM, points registration.xml at it and
 * loads the driver, as a host JVM does with -Djdbc.drivers.
 */
public final class DriverTestSupport {
    private static ControlServer server;
    private static Path configuration;

    private DriverTestSupport() {
    }

    /**
     * Synchronized and guarded by the null check, so the server and driver are set up once per JVM
     * and later calls return the same server.
     */
    public static synchronized ControlServer start() throws Exception {
        if (server == null) {
            Path dir = Files.createTempDirectory("zaldarex");
            configuration = dir.resolve("configuration.txtpb");
            Files.write(configuration, new byte[0]);
            server = new ControlServer(0, configuration);
            server.start();
            Path registration = dir.resolve("registration.xml");
            Files.write(registration, ("<registration><server base-url=\"" + server.getBaseURL()
                    + "\"/><logger level=\"DEBUG\"/><identifier name=\"tests\"/></registration>").getBytes(StandardCharsets.UTF_8));
            // These properties must be in place before Class.forName, since the driver reads them
            // while its class initialises.
            System.setProperty("com.zaldarex.registration", registration.toString());
            System.setProperty("jdbc.drivers", Driver.class.getName());
            // the first configuration is applied before the driver's class initialisation ends
            System.setProperty("zaldarex.serverpoller.waitForRules", "20000");
            Class.forName(Driver.class.getName());
        }
        return server;
    }

    /**
     * A stubs rule giving the URL a JDBC activity; fields holds the activity's other fields.
     */
    public static String jdbcRule(String url, String id, String mode, String simulationURL, String fields) {
        // Arguments go in unescaped, so none may hold a double quote. mode is a bare enum name
        // such as LEARN or SIMULATE.
        return "stubs { condition { type: URL string_condition: \"" + url + "\" } activities { type: JDBC jdbc_activity { id: \""
                + id + "\" mode: " + mode + " simulation_URL: \"" + simulationURL + "\" " + fields + " } } }\n";
    }

    /**
     * Serves a new configuration (protobuf text format) and waits until the driver has fetched it.
     */
    public static void configure(String textFormat) throws Exception {
        start();
        Files.write(configuration, textFormat.getBytes(StandardCharsets.UTF_8));
        // The change is stamped at least a second after the last fetch, and the wait compares in
        // whole seconds. Example: lastServed 5_000_400 and now 5_000_900 give updated 5_001_400,
        // and the wait ends once lastServed reaches 5_001_000.
        long updated = Math.max(System.currentTimeMillis(), server.lastServed + 1000);
        Files.setLastModifiedTime(configuration, FileTime.fromMillis(updated));
        long deadline = System.currentTimeMillis() + 20000;
        // After 20 s the wait ends without failing.
        while (server.lastServed < updated / 1000 * 1000 && System.currentTimeMillis() < deadline) {
            Thread.sleep(50);
        }
        // Serving is not applying; the pause leaves the driver time to act on what it fetched.
        Thread.sleep(300);
    }
}
