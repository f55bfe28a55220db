package com.zaldarex.stub;

import com.google.protobuf.TextFormat;
import com.ibm.zaldarex.logging.net.protobuf.LogEventMessages;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.zaldarex.vie.comms.logger.Logger;
import com.zaldarex.vie.comms.proxy.Proxy;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * STAND-IN for the control server (the test control panel) that the driver registers with. It is
 * not the real server: it answers the driver's requests on localhost from a protobuf text-format
 * configuration file, and prints (and keeps, for tests) what the driver sends it.
 *
 * Usage: java com.zaldarex.stub.ControlServer PORT CONFIGURATION_FILE
 */
public class ControlServer {

    /** A recorded event with the headers it came with. */
    public static final class Recording {
        public final Proxy.RecordedEvent event;
        public final List<String> activityIds;
        public final String source;

        Recording(Proxy.RecordedEvent event, List<String> activityIds, String source) {
            this.event = event;
            this.activityIds = activityIds;
            this.source = source;
        }
    }

    private final HttpServer server;
    private final Path configurationFile;
    private final Set<String> registered = ConcurrentHashMap.newKeySet();
    private final Set<String> polled = ConcurrentHashMap.newKeySet();
    private final Set<String> rules = ConcurrentHashMap.newKeySet();

    public final List<Proxy.Registration> registrations = Collections.synchronizedList(new ArrayList<>());
    public final List<Logger.LogEvent> logEvents = Collections.synchronizedList(new ArrayList<>());
    public final List<LogEventMessages.LogEventSet> logEventSets = Collections.synchronizedList(new ArrayList<>());
    public final List<Recording> recordings = Collections.synchronizedList(new ArrayList<>());
    public final List<Proxy.Command> commands = Collections.synchronizedList(new ArrayList<>());
    /** The last_updated of the configuration served last. */
    public volatile long lastServed;

    public ControlServer(int port, Path configurationFile) throws IOException {
        this.configurationFile = configurationFile;
        server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/", this::handle);
    }

    public static void main(String[] args) throws IOException {
        ControlServer server = new ControlServer(Integer.parseInt(args[0]), Paths.get(args[1]));
        server.start();
        System.out.println("Control server stand-in listening on " + server.getBaseURL());
    }

    public void start() {
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    public String getBaseURL() {
        return "http://localhost:" + server.getAddress().getPort() + "/";
    }

    /**
     * The configuration file as the driver receives it, last_updated being the file's time.
     */
    public Proxy.Configuration readConfiguration() throws IOException {
        Proxy.Configuration.Builder builder = Proxy.Configuration.newBuilder();
        TextFormat.merge(new String(Files.readAllBytes(configurationFile), StandardCharsets.UTF_8), builder);
        return builder.setLastUpdated(Files.getLastModifiedTime(configurationFile).toMillis()).build();
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String method = exchange.getRequestMethod();
        try (InputStream in = exchange.getRequestBody()) {
            if (path.equals("/rest/proxy/register")) {
                Proxy.Registration registration = Proxy.Registration.parseFrom(in);
                String id = registration.hasId() ? registration.getId() : UUID.randomUUID().toString();
                if (registered.add(id)) {
                    registrations.add(registration);
                    print("Registration", registration);
                }
                Proxy.Configuration configuration = readConfiguration();
                reply(exchange, HttpURLConnection.HTTP_OK, registration.toBuilder().setId(id)
                        .setLogLevel(configuration.hasLogLevel() ? configuration.getLogLevel() : registration.getLogLevel())
                        .build().toByteArray());
            } else if (path.startsWith("/rest/proxy/config/")) {
                polled.add(path.substring("/rest/proxy/config/".length()));
                Proxy.Configuration configuration = readConfiguration();
                System.out.println("Configuration poll " + path + ", last_updated " + configuration.getLastUpdated());
                reply(exchange, HttpURLConnection.HTTP_OK, configuration.toByteArray());
                lastServed = configuration.getLastUpdated();
            } else if (path.equals("/rest/container/log/")) {
                Logger.LogEvent event = Logger.LogEvent.parseFrom(in);
                logEvents.add(event);
                print("Log event", event);
                reply(exchange, HttpURLConnection.HTTP_OK, new byte[0]);
            } else if (path.equals("/rest/logging/")) {
                LogEventMessages.LogEventSet set;
                while ((set = LogEventMessages.LogEventSet.parseDelimitedFrom(in)) != null) {
                    logEventSets.add(set);
                    print("Log event set", set);
                }
                reply(exchange, HttpURLConnection.HTTP_OK, new byte[0]);
            } else if (path.equals("/rest/proxy/rulebase") && method.equals("POST")) {
                Proxy.Command command = Proxy.Command.parseFrom(in);
                commands.add(command);
                print("Command", command);
                reply(exchange, HttpURLConnection.HTTP_OK, answer(command).toByteArray());
            } else if (path.startsWith("/rest/proxy/rulebase/")) {
                String id = path.substring("/rest/proxy/rulebase/".length());
                boolean known = method.equals("DELETE") ? rules.remove(id) : rules.contains(id);
                System.out.println(method + " rule " + id + (known ? "" : " (unknown)"));
                reply(exchange, known ? HttpURLConnection.HTTP_OK : HttpURLConnection.HTTP_NOT_FOUND, Proxy.CommandResponse.getDefaultInstance().toByteArray());
            } else if (path.startsWith("/rest/recording/")) {
                Proxy.RecordedEvent event = Proxy.RecordedEvent.parseFrom(in);
                List<String> ids = exchange.getRequestHeaders().get("X-GH-ActivityID");
                String source = exchange.getRequestHeaders().getFirst("X-GH-Source");
                recordings.add(new Recording(event, ids == null ? Collections.<String>emptyList() : ids, source));
                print("Recorded event (X-GH-ActivityID " + ids + ", X-GH-Source " + source + ")", event);
                reply(exchange, HttpURLConnection.HTTP_OK, new byte[0]);
            } else {
                System.out.println("Unknown request " + method + " " + path);
                reply(exchange, HttpURLConnection.HTTP_NOT_FOUND, new byte[0]);
            }
        } catch (Exception e) {
            e.printStackTrace();
            reply(exchange, HttpURLConnection.HTTP_INTERNAL_ERROR, new byte[0]);
        }
    }

    /**
     * One response per request, counting the registered proxies and those that have polled.
     */
    private Proxy.Command answer(Proxy.Command command) {
        List<Proxy.CommandRequest> requests = command.getType() == Proxy.Command.Type.REQUESTS
                ? command.getRequestsList() : Collections.singletonList(command.getRequest());
        Proxy.Command.Builder reply = Proxy.Command.newBuilder().setType(command.getType() == Proxy.Command.Type.REQUESTS
                ? Proxy.Command.Type.RESPONSES : Proxy.Command.Type.RESPONSE);
        for (Proxy.CommandRequest request : requests) {
            rules.add(request.getRequestId());
            Proxy.CommandResponse response = Proxy.CommandResponse.newBuilder().setRequestId(request.getRequestId())
                    .setProxiesAvailable(registered.size()).setProxiesPolled(polled.size()).build();
            if (command.getType() == Proxy.Command.Type.REQUESTS) {
                reply.addResponses(response);
            } else {
                reply.setResponse(response);
            }
        }
        return reply.build();
    }

    private static void print(String what, com.google.protobuf.MessageOrBuilder message) {
        System.out.println(what + ":\n" + TextFormat.printer().printToString(message));
    }

    private static void reply(HttpExchange exchange, int status, byte[] body) throws IOException {
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
