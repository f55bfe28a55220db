/*
 * Sends log events to a server over HTTP as binary protobuf messages. On the calling thread,
 * logImplementation turns the already-filtered and truncated input into a LogEvent builder and
 * queues a LogTask on a single-thread executor. On that thread, the task stamps the time of the
 * first unresolved post failure, builds the event and posts it, then records whether the post
 * succeeded. stop() ends the executor, after which new events are discarded.
 */
package com.zaldarex.vie.comms.logger.util;

import com.zaldarex.vie.comms.logger.Logger.LogEvent;
import com.zaldarex.vie.comms.logger.Logger.LogEvent.SourceType;
import com.zaldarex.vie.comms.logger.Logger.Property;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.Proxy;
import java.net.URI;
import java.net.URL;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicLong;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * The {@code RemoteServerLogger} is a {@link ServerLogger} implementation that posts log events to
 * <server>/rest/container/log/ from a single background thread.
 */
public class RemoteServerLogger extends AbstractServerLogger {
    private static final Logger logger = Logger.getLogger(RemoteServerLogger.class.getName());
    /**
     * Resolved against the server URI with URI.resolve, so a base ending in "/app/" yields
     * "/app/rest/container/log/". A base of "/app" without the trailing slash loses its last
     * segment and yields "/rest/container/log/".
     */
    private static final String LOG_PATH = "rest/container/log/";

    public static final String FAILURE_TIME_PROPERTY = "failureTime";

    /**
     * The firstFailure field below is read and written only inside LogTask. That code runs on this
     * executor's single thread, one task at a time, so it needs no locking.
     */
    private final ExecutorService executor;
    private final SourceType sourceType;
    private final String sourceHost;
    private final URL serverURL;

    // time of the first failed post; reset to -1 once an event is successfully posted
    private long firstFailure = -1;

    public RemoteServerLogger(
            ThreadFactory factory,
            LogEvent.Level level,
            SourceType sourceType,
            String sourceHost,
            URI serverURI) throws MalformedURLException {
        super(level);
        this.sourceType = sourceType;
        this.sourceHost = sourceHost;
        // toURL throws MalformedURLException when the resolved URI is not absolute or has no URL
        // handler, so construction fails before any thread is started.
        this.serverURL = serverURI.resolve(LOG_PATH).toURL();
        // A single worker keeps posts in submission order and lets only one connection be open at
        // a time.
        this.executor = Executors.newSingleThreadExecutor(new LoggerThreadFactory(factory));
    }

    @Override
    public void stop() {
        // shutdownNow interrupts an in-progress post and drops every queued event without sending
        // it.
        executor.shutdownNow();
    }

    private boolean previouslyFailed() {
        return firstFailure != -1;
    }

    @Override
    protected void logImplementation(LogEvent.Level level, String message, Map<String, String> context) {
        // The timestamp is taken on the caller's thread, so it records when the event was logged,
        // not when it was posted.
        long created = System.currentTimeMillis();

        LogEvent.Builder event = LogEvent.newBuilder();
        event.setCreated(created);
        event.setLevel(level);
        event.setSourceType(sourceType);
        event.setSourceHost(sourceHost);
        // The source id is set later through setSourceId, so events logged before that are sent
        // without one.
        if (getSourceId() != null) {
            event.setSourceId(getSourceId());
        }

        if (context != null) {
            for (Map.Entry<String, String> entry : context.entrySet()) {
                event.addContext(Property.newBuilder()
                        .setKey(entry.getKey())
                        .setValue(entry.getValue()));
            }
        }

        event.setMessage(message);
        try {
            // Ownership of the builder passes to the task, which may still add a context entry
            // before building.
            executor.execute(new LogTask(event));
        } catch (RejectedExecutionException e) {
            // After stop() the event is discarded, like those still queued at stop().
        }
    }

    /**
     * Wraps the supplied factory so that every logger thread is a daemon, which means queued posts
     * never keep the JVM alive. The numbering counter is static, so names keep counting across all
     * RemoteServerLogger instances.
     */
    private static class LoggerThreadFactory implements ThreadFactory {
        private static final AtomicLong threadId = new AtomicLong(0);

        private final Thread.UncaughtExceptionHandler handler = new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread thread, Throwable e) {
                logger.log(Level.SEVERE, "Un-caught exception from scheduled task thread: " + thread.getName(), e);
            }
        };

        private final ThreadFactory factory;

        public LoggerThreadFactory(ThreadFactory factory) {
            this.factory = factory;
        }

        @Override
        public Thread newThread(Runnable runnable) {
            Thread thread = factory.newThread(runnable);
            thread.setDaemon(true);
            // A SecurityException is ignored so the thread is still returned, possibly without the
            // handler or the name.
            try {
                thread.setUncaughtExceptionHandler(handler);
                thread.setName("logger-thread-" + threadId.incrementAndGet());
            } catch (SecurityException ignore) {
            }
            return thread;
        }
    }

    private class LogTask implements Runnable {
        private final LogEvent.Builder builder;

        public LogTask(LogEvent.Builder builder) {
            this.builder = builder;
        }

        @Override
        public void run() {
            // tell the server since when posting has been failing
            if (previouslyFailed()) {
                // For example, if a post failed at time T, every later event carries failureTime=T
                // until a post succeeds.
                builder.addContext(Property.newBuilder()
                        .setKey(FAILURE_TIME_PROPERTY)
                        .setValue(String.valueOf(firstFailure)));
            }

            post(builder.build());
        }

        private void post(final LogEvent event) {
            HttpURLConnection connection = null;
            boolean succeeded = true;

            try {
                // NO_PROXY connects directly and bypasses any configured proxy selector.
                connection = (HttpURLConnection) serverURL.openConnection(Proxy.NO_PROXY);
                connection.setRequestMethod("POST");
                connection.setUseCaches(false);
                connection.setDoInput(true);
                connection.setDoOutput(true);

                // post binary protobuf request
                OutputStream out = connection.getOutputStream();
                try {
                    event.writeTo(out);
                    out.flush();
                } finally {
                    out.close();
                }

                BufferedReader reader = null;
                try {
                    // An IOException while reading the response only logs a warning and leaves
                    // succeeded true. HttpURLConnection also throws one here for error status
                    // codes, so such posts still reset firstFailure.
                    reader = new BufferedReader(new InputStreamReader(connection.getInputStream()));
                    StringBuilder content = new StringBuilder();
                    String line = null;
                    while ((line = reader.readLine()) != null) {
                        content.append(line).append('\n');
                    }
                    logger.finest("Log service response: " + content.toString());
                } catch (IOException e) {
                    logger.warning("Failed to get response from log service");
                } finally {
                    // An IOException from close reaches the outer catch and is counted as a failed
                    // post.
                    if (reader != null) reader.close();
                }
            } catch (IOException e) {
                succeeded = false;
                // Only the first failure in a run sets the time, so firstFailure keeps marking
                // when the failures began.
                if (!previouslyFailed()) {
                    firstFailure = System.currentTimeMillis();
                }
                logger.warning("Failed to post log event to: " + serverURL);
            } finally {
                if (succeeded) {
                    // Any post that completes without an outer IOException clears the failure
                    // marker, so the next event carries no failureTime.
                    firstFailure = -1;
                }

                if (connection != null) {
                    connection.disconnect();
                }
            }
        }
    }
}
