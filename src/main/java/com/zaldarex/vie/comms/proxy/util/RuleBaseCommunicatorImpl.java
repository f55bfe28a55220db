/*
 * Talks to the rule base REST endpoint through an ObjectCommunicator. addRule posts a REQUEST
 * Command and passes the reply, which holds either one RESPONSE or a list of RESPONSES, to the
 * caller's callback. removeRule issues a DELETE on the rule's URL, and onDelete polls that URL
 * until the rule is gone. In batch mode, addRule hands the request to the shared
 * RuleBaseCommsController instead of sending it. post and callCallbacks are protected so a
 * subclass can reuse the transport while replacing how callbacks are dispatched.
 */
package com.zaldarex.vie.comms.proxy.util;

import com.zaldarex.vie.comms.proxy.Proxy;
import com.zaldarex.vie.comms.proxy.util.nls.GHMessages;
import com.zaldarex.vie.comms.util.InvalidObjectException;
import com.zaldarex.vie.comms.util.ObjectCommunicator;
import com.zaldarex.vie.comms.util.ObjectCommunicatorImpl;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.text.MessageFormat;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Sends commands to the "rest/proxy/rulebase" endpoint, allowing the 
 * caller to add and remove rules
 */
public class RuleBaseCommunicatorImpl implements RuleBaseCommunicator {
    
    /**
     * Named after the interface, so removeRule's warnings are logged under that name, while
     * onDelete logs under RuleBaseCommunicatorImpl.
     */
    private static final Logger logger = Logger.getLogger(RuleBaseCommunicator.class.getName());
    
    private static final String RULEBASE_REST_PART = "rest/proxy/rulebase";
    /**
     * Used as both the initial delay and the period of the deletion poll; one second more than
     * this is the poll executor's keep-alive.
     */
    private static final long DELETE_CHECK_POLL_INTERVAL = 5; // secs
    private final String ruleBaseUrl;
    private final ObjectCommunicator<Proxy.Command> rulebaseRootCommunicator;
    private final RuleBaseCommsController ruleBaseCommsController;
    
    public RuleBaseCommunicatorImpl(String baseURL) throws MalformedURLException {
        this(new ObjectCommunicatorImpl<Proxy.Command>(RuleBaseCommunicatorImpl.resolveRuleBaseUrl(baseURL),
                new ProxySerializationHelpers.CommandSerializer(), null));
    }

    /**
     * Binds to the process-wide controller, so every communicator built this way sees the same
     * batch mode.
     */
    RuleBaseCommunicatorImpl(ObjectCommunicator<Proxy.Command> ruleBaseCommunicator) {
        this(ruleBaseCommunicator, RuleBaseCommsController.getInstance());
    }
    
    /**
     * ruleBaseUrl is read from the communicator, so getUrl and the per-rule URLs in removeRule and
     * onDelete follow it.
     */
    RuleBaseCommunicatorImpl(ObjectCommunicator<Proxy.Command> ruleBaseCommunicator, RuleBaseCommsController ruleBaseCommsController) {
        this.rulebaseRootCommunicator = ruleBaseCommunicator;
        this.ruleBaseUrl = ruleBaseCommunicator.getUrl();
        this.ruleBaseCommsController = ruleBaseCommsController;
    }
    
    private static String resolveRuleBaseUrl(String baseURL) {
        final StringBuilder sb = new StringBuilder();
        sb.append(baseURL);
        // An empty baseURL makes charAt(-1) throw StringIndexOutOfBoundsException, and a null
        // baseURL is appended as the text "null".
        if (sb.charAt(sb.length() - 1) != '/') {
            sb.append('/');
        }
        sb.append(RULEBASE_REST_PART);
        return sb.toString();
    }
    

    @Override
    public <ExceptionType extends Throwable> void addRule(Proxy.CommandRequest ruleRequest, Callback<ExceptionType> callback) throws ExceptionType {
        boolean batchMode = false;
        
        // Locking on the controller makes the batch-mode check and queueCommand a single step, so
        // flushAndStopBatchMode cannot run between them.
        synchronized (ruleBaseCommsController) {
            // Cache off the state, and if in batch mode, submit into controller and take no other action
            // this ensures that we don't leak assumptions of non batch mode out
            if (ruleBaseCommsController.isBatchMode()) {
                ruleBaseCommsController.queueCommand(this, ruleRequest, callback);
                batchMode = true;
            }
        }
        
        // If not in batch mode, take the single command approach
        if (!batchMode) {
            // Runs outside the lock, so a slow HTTP post does not block other threads from queuing
            // or flushing.
            Proxy.Command.Builder commandBuilder = Proxy.Command.newBuilder();
            commandBuilder.setType(Proxy.Command.Type.REQUEST);
            commandBuilder.setRequest(ruleRequest);
            post(commandBuilder.build(), callback);            
        }
        
    }
    
    /**
     * Transport failures become onFailure calls rather than being thrown; only the callback's own
     * ExceptionType escapes. If ExceptionType is IOException, an exception thrown by onSuccess is
     * also caught here and passed to onFailure.
     */
    protected <ExceptionType extends Throwable> void post(Proxy.Command actualCommand, Callback<ExceptionType> callback) throws ExceptionType {
        try
        {
            callCallbacks(rulebaseRootCommunicator.post(actualCommand), callback);
        } catch (InvalidObjectException failure) {
            callback.onFailure(failure);
        } catch (IOException failure) {
            callback.onFailure(failure);
        }
    }
    
    /**
     * Unpack the single or multiple Commands, and call the callbacks
     */
    protected <ExceptionType extends Throwable> void callCallbacks(Proxy.Command command, Callback<ExceptionType> callback) throws ExceptionType {
        // A null reply still counts as success and is reported as onSuccess(null).
        if (command==null){
            callback.onSuccess(null);
            return;
        }
        switch (command.getType()) {
        case RESPONSE:
            callback.onSuccess(command.getResponse());
            break;
        // Calls onSuccess once per entry, in list order; an empty list produces no call.
        case RESPONSES:
            for (Proxy.CommandResponse response : command.getResponsesList()) {
                callback.onSuccess(response);
            }
            break;
        // Any other type, such as REQUEST, produces no callback at all.
        default:
            // Do nothing as there's nothing to call back
            break;
        }
    }
    
    @Override
    public boolean removeRule(String uuid) {
        HttpURLConnection connection = null;
        
        try {
            // A new communicator is built for each call and targets ruleBaseUrl + "/" + uuid, for
            // example .../rest/proxy/rulebase/1234. Any exception, including a bad URL or a failed
            // DELETE, is logged and reported as false rather than thrown.
            ObjectCommunicatorImpl<Proxy.Command> commandObjectCommunicator =
                    new ObjectCommunicatorImpl<Proxy.Command>(ruleBaseUrl + "/" + uuid, new ProxySerializationHelpers.CommandSerializer(),null);
            commandObjectCommunicator.delete();
            return true;
        } catch (Exception e) {
            logger.warning("Error trying to remove rule: " + e.getMessage());
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
        return false;
    }

    @Override
    public String getUrl() {
        return ruleBaseUrl;
    }

    @Override
    public ObjectCommunicator<Proxy.Command> getObjectCommunicator()
    {
        return rulebaseRootCommunicator;
    }

    /**
     * Builds a message from the response's proxiesAvailable and proxiesPolled counts. CTG is shown
     * as "CICS" and HTTP as "HTTP(S)". The cases are tested in order: none available, all polled,
     * none polled, then partial. For example, 3 available and 3 polled selects the all-agents text
     * with 3, while 3 available and 1 polled gives the last text with 1 and 3. With 0 available
     * the first branch wins even though polled also equals available, and JDBC gets its own text
     * there.
     */
    public static String createProxyConfigurationResponseMessage(Proxy.CommandResponse response, Proxy.ProxyType type, String host, String port)
    {
        String msg = null;
        
        String typeText = type.toString();
        if (type == Proxy.ProxyType.CTG)
            typeText = "CICS";
        else if (type == Proxy.ProxyType.HTTP)
            typeText = "HTTP(S)";
        if( response.getProxiesAvailable()==0 )
        {
            switch( type )
            {
            case JDBC:
                msg = MessageFormat.format(GHMessages.getInstance().getValue("RuleBaseCommunicatorImpl_noConnectedAgentsRegistered1"), typeText, host, port);
                break;
            default:
                msg = MessageFormat.format(GHMessages.getInstance().getValue("RuleBaseCommunicatorImpl_noConnectedAgentsRegistered2"), typeText, host, port);
            }
        }
        else if( response.getProxiesPolled()==response.getProxiesAvailable() )
        {
            msg = MessageFormat.format(GHMessages.getInstance().getValue("RuleBaseCommunicatorImpl_allAvailAgentsSuccessfulConfig"),response.getProxiesAvailable());
        }
        else if( response.getProxiesPolled()==0 )
        {
            msg = MessageFormat.format(GHMessages.getInstance().getValue("RuleBaseCommunicatorImpl_noneAvailAgentsSuccessfulConfig"),response.getProxiesAvailable());
        }
        else
        {
            msg = MessageFormat.format(GHMessages.getInstance().getValue("RuleBaseCommunicatorImpl_oneAvailAgentsSuccessfulConfig"),response.getProxiesPolled(), response.getProxiesAvailable());
        }
        return msg;
    }
    
    @Override
    public ScheduledFuture<?> onDelete(final String uuid, final Runnable handler) {
        try {
            // Each call creates its own single-thread executor, so several pending deletions poll
            // independently.
            final ScheduledThreadPoolExecutor executor = new ScheduledThreadPoolExecutor(1);
            // Don't keep a thread around indefinitely - this task will die once the rule is removed from the system.
            // Set the keep alive time, then allow the core thread to time out.
            executor.setKeepAliveTime(DELETE_CHECK_POLL_INTERVAL + 1, TimeUnit.SECONDS);
            // allowCoreThreadTimeOut is invoked reflectively
            try {
                // Any failure of this reflective call is ignored, leaving the core thread without
                // a timeout.
                executor.getClass().getMethod("allowCoreThreadTimeOut", Boolean.TYPE).invoke(executor, true);
            } catch (Exception e) {
            }
            
            final String uri = new StringBuilder(getUrl()).append('/').append(uuid).toString();
            final ObjectCommunicatorImpl<Proxy.CommandResponse> deletionPoller =
                    new ObjectCommunicatorImpl<Proxy.CommandResponse>(uri,
                            new ProxySerializationHelpers.CommandResponseSerializer(), null);
            
            
            // The first poll runs after 5 seconds, then every 5 seconds. Throwing from run is what
            // ends the schedule: a periodic task that throws is not run again, and the returned
            // future completes exceptionally.
            return executor.scheduleAtFixedRate(new Runnable() {
                @Override
                public void run() {
                    try {
                        deletionPoller.get();
                    } catch (InvalidObjectException deleted) {
                        // The rule is gone: notify the handler and stop polling
                        handler.run();
                        // handler runs on the executor thread; if it throws, that exception ends
                        // the task and this shutdown is skipped.
                        executor.shutdown();
                        throw new RuntimeException("stop polling");
                    } catch (InterruptedIOException timedOut) {
                        // Stop polling if the middle tier can no longer be reached
                        executor.shutdown();
                        throw new RuntimeException("stop polling");
                    } catch (Throwable problem) {
                        // Log any other failure and keep polling
                        Logger.getLogger(RuleBaseCommunicatorImpl.class.getName()).log(Level.WARNING, "Failure whilst waiting for rule deletion result", problem);
                    }
                }
            },
            DELETE_CHECK_POLL_INTERVAL,
            DELETE_CHECK_POLL_INTERVAL,
            TimeUnit.SECONDS);
        } catch (MalformedURLException mue) {
            // Rethrown unchecked because the interface's onDelete declares no checked exceptions.
            throw new AssertionError(mue);
        }
        
    }

}
