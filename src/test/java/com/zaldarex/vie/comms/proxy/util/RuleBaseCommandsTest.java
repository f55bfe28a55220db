/*
 * Sends rule-base command requests to the control server through RuleBaseCommunicatorImpl, both
 * singly and in batch mode. It checks that each response reaches its own request's callback, and
 * that failures go to onFailure and are collected by the flush. Batch mode is global state on the
 * RuleBaseCommsController singleton, so each test that starts it also stops it. The last test
 * builds a second registration from the driver's file and suspends one rule, then checks that only
 * that rule's onDelete fires.
 */
package com.zaldarex.vie.comms.proxy.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zaldarex.jdbc.DriverTestSupport;
import com.zaldarex.stub.ControlServer;
import com.zaldarex.vie.comms.logger.Logger;
import com.zaldarex.vie.comms.proxy.Proxy;
import com.zaldarex.vie.comms.util.InvalidObjectException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;

/** Rule-base commands against the control-server stand-in, with the driver registered with it. */
public class RuleBaseCommandsTest {

    /** Keeps what it is called with; a failure is thrown on, as callers of the library do. */
    private static final class Recorder implements RuleBaseCommunicator.Callback<Exception> {
        /**
         * Responses in the order they arrive; the tests expect exactly one per request.
         */
        final List<Proxy.CommandResponse> responses = new ArrayList<>();
        /**
         * The last failure passed in, which the tests compare by identity with what the caller
         * catches.
         */
        Exception failure;

        public void onSuccess(Proxy.CommandResponse response) {
            responses.add(response);
        }

        /**
         * The rethrow is what carries the failure out of addRule to the caller in the
         * single-request case.
         */
        public void onFailure(InvalidObjectException failure) throws Exception {
            this.failure = failure;
            throw failure;
        }

        public void onFailure(IOException failure) throws Exception {
            this.failure = failure;
            throw failure;
        }
    }

    /**
     * Only the request id is set, which is what the server's responses are matched on here.
     */
    private static Proxy.CommandRequest request(String id) {
        return Proxy.CommandRequest.newBuilder().setRequestId(id).build();
    }

    @Test
    public void singleCommandAnsweredAndWorded() throws Exception {
        ControlServer server = DriverTestSupport.start();
        Recorder callback = new Recorder();
        // addRule returns only after the callback has run, so the responses can be checked at
        // once.
        new RuleBaseCommunicatorImpl(server.getBaseURL()).addRule(request("one"), callback);
        assertEquals(1, callback.responses.size());
        Proxy.CommandResponse response = callback.responses.get(0);
        assertEquals("one", response.getRequestId());
        // At least one proxy must be available, because starting the driver registered one.
        assertTrue(response.getProxiesAvailable() > 0);
        String message = RuleBaseCommunicatorImpl.createProxyConfigurationResponseMessage(response, Proxy.ProxyType.JDBC, "localhost", "1");
        assertTrue(message.endsWith("available proxies took the configuration."), message);
    }

    @Test
    public void batchAnsweredEachToItsOwnCallback() throws Exception {
        ControlServer server = DriverTestSupport.start();
        RuleBaseCommunicatorImpl comms = new RuleBaseCommunicatorImpl(server.getBaseURL());
        Recorder first = new Recorder(), second = new Recorder(), unnamed = new Recorder();
        // The command count is taken before batching, so the check below can show that addRule
        // sends nothing while batch mode is on.
        int commands = server.commands.size();
        RuleBaseCommsController.getInstance().startBatchMode();
        comms.addRule(request("b1"), first);
        // A separate communicator instance joins the same batch, because batch mode belongs to the
        // controller singleton and not to the communicator.
        new RuleBaseCommunicatorImpl(server.getBaseURL()).addRule(request("b2"), second);
        // The default request has no id, yet its response must come back with a non-empty one.
        comms.addRule(Proxy.CommandRequest.getDefaultInstance(), unnamed);
        assertEquals(commands, server.commands.size());
        RuleBaseCommsController.getInstance().flushAndStopBatchMode();

        // The flush sends all three requests as one command.
        assertEquals(commands + 1, server.commands.size());
        assertEquals(3, server.commands.get(commands).getRequestsCount());
        assertEquals(1, first.responses.size());
        assertEquals("b1", first.responses.get(0).getRequestId());
        assertEquals(1, second.responses.size());
        assertEquals("b2", second.responses.get(0).getRequestId());
        assertEquals(1, unnamed.responses.size());
        assertNotEquals("", unnamed.responses.get(0).getRequestId());
    }

    @Test
    public void failingServerReachesOnFailureAndTheFlush() throws Exception {
        // The server doesn't serve this path, so every request to it gets a 404.
        String missing = DriverTestSupport.start().getBaseURL() + "missing/";
        Recorder single = new Recorder();
        InvalidObjectException thrown = assertThrows(InvalidObjectException.class,
                () -> new RuleBaseCommunicatorImpl(missing).addRule(request("f0"), single));
        // The exception thrown out of addRule is the very object the callback received, rethrown
        // by onFailure.
        assertSame(thrown, single.failure);
        assertEquals(404, thrown.getStatusCode());

        Recorder first = new Recorder(), second = new Recorder();
        RuleBaseCommsController.getInstance().startBatchMode();
        new RuleBaseCommunicatorImpl(missing).addRule(request("f1"), first);
        new RuleBaseCommunicatorImpl(missing).addRule(request("f2"), second);
        // In batch mode addRule doesn't throw; the flush throws once with both failures, and batch
        // mode is still off afterwards.
        FlushRuleBaseControllerException flush = assertThrows(FlushRuleBaseControllerException.class,
                () -> RuleBaseCommsController.getInstance().flushAndStopBatchMode());
        assertEquals(2, flush.getExceptions().size());
        assertTrue(flush.getExceptions().contains(first.failure));
        assertTrue(flush.getExceptions().contains(second.failure));
        assertFalse(RuleBaseCommsController.getInstance().isBatchMode());
    }

    @Test
    public void onDeleteRunsOnceTheSuspendedRuleIsGone() throws Exception {
        ControlServer server = DriverTestSupport.start();
        RuleBaseCommunicatorImpl comms = new RuleBaseCommunicatorImpl(server.getBaseURL());
        comms.addRule(request("kept"), new Recorder());
        comms.addRule(request("gone"), new Recorder());
        CountDownLatch keptDeleted = new CountDownLatch(1), goneDeleted = new CountDownLatch(1);
        // The Future is kept so that the watch on kept, a rule that is never deleted, can be
        // cancelled in finally.
        Future<?> kept = comms.onDelete("kept", keptDeleted::countDown);
        comms.onDelete("gone", goneDeleted::countDown);

        // A second registration built from the same file the driver uses; the subclass supplies
        // the JDBC source type and an empty specific registration.
        ProxyRegistrationFactory factory = new ProxyRegistrationFactory(System.getProperty("com.zaldarex.registration")) {
            protected Logger.LogEvent.SourceType getSourceType() {
                return Logger.LogEvent.SourceType.JDBC_PROXY;
            }

            protected Proxy.Registration.Builder createSpecificRegistration() {
                return Proxy.Registration.newBuilder();
            }
        };
        factory.init();
        // The poller suspends gone, and its onDelete callback must run within 12 seconds.
        assertTrue(new ServerPoller(factory, c -> { }, null).suspendRule("gone"));
        try {
            assertTrue(goneDeleted.await(12, TimeUnit.SECONDS));
            // The extra half second gives the watch on kept time to fire by mistake before its
            // count is checked.
            Thread.sleep(500);
            assertEquals(1, keptDeleted.getCount());
            // gone is already removed, so removeRule reports false, while kept is still there and
            // reports true.
            assertFalse(comms.removeRule("gone"));
            assertTrue(comms.removeRule("kept"));
        } finally {
            // Cancelling with interrupt stops the watch on kept, which would otherwise keep
            // running after the test.
            kept.cancel(true);
        }
    }
}
