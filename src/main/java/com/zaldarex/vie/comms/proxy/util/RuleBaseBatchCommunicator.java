package com.zaldarex.vie.comms.proxy.util;

import com.zaldarex.vie.comms.proxy.Proxy;
import com.zaldarex.vie.comms.util.InvalidObjectException;

import java.io.IOException;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Implementation of {@link RuleBaseCommunicator} which batches rule requests into a single command
 */
public class RuleBaseBatchCommunicator extends RuleBaseCommunicatorImpl {

    /**
     * Accumulates every request queued for one rule base URL until addRules sends them all as a
     * single REQUESTS command.
     */
    private final Proxy.Command.Builder batchCommandBuilder;
    
    /**
     * Keyed by request ID. A second request with the same ID replaces the earlier callback, and
     * only the last one is notified.
     */
    private final Map<String, Callback<?>> callbacks = new HashMap<String, Callback<?>>();
    /**
     * Refilled on each addRules call by callCallbacks, which post() invokes synchronously before
     * addRules checks it.
     */
    private final List<FlushRuleBaseControllerException> callbackExceptions = new LinkedList<FlushRuleBaseControllerException>();
    private CompositeRuleBaseCommunicatorCallback compositeCallback;
    
    public RuleBaseBatchCommunicator(RuleBaseCommunicator baseCommunicator) {
        super(baseCommunicator.getObjectCommunicator());
        batchCommandBuilder = Proxy.Command.newBuilder();
        batchCommandBuilder.setType(Proxy.Command.Type.REQUESTS);
    }
    
    @Override
    public <ExceptionType extends Throwable> void addRule(Proxy.CommandRequest ruleRequest, final Callback<ExceptionType> callback) {
        Proxy.CommandRequest actualRuleRequest;
        
        // Without an ID the response could not be matched in the callbacks map, and its callback
        // would never fire.
        if (ruleRequest.getRequestId() == null || ruleRequest.getRequestId().equals("")) {
            // Give the request an ID so that its response can be routed back to this callback
            actualRuleRequest = ruleRequest.toBuilder().setRequestId(UUID.randomUUID().toString()).build();
        } else {
            actualRuleRequest = ruleRequest;
        }

        batchCommandBuilder.addRequests(actualRuleRequest);
        // Registered after the request is added to the batch, using the possibly generated ID, so
        // it matches what the server sees.
        callbacks.put(actualRuleRequest.getRequestId(), callback);
    }

    /**
     * Sends the whole batch in one post. Callback failures do not stop the remaining responses;
     * they are gathered and thrown together at the end.
     */
    public void addRules() throws FlushRuleBaseControllerException {
        // We have a list of responses, and a map of callbacks. Generate a composite callback which routes to the
        // callback in the map based on the ID of the response.
        compositeCallback = new CompositeRuleBaseCommunicatorCallback(callbacks);
        callbackExceptions.clear();
        Proxy.Command batchCommand=batchCommandBuilder.build();
        // post() calls the overridden callCallbacks below, which ignores its callback argument and
        // routes through compositeCallback instead.
        post(batchCommand, compositeCallback);

        // Transport failures also surface here, because compositeCallback.onFailure throws
        // straight out of post() rather than adding to callbackExceptions.
        if (callbackExceptions.size()>0){
            throw FlushRuleBaseControllerException.fromFlushRuleBaseControllerExceptions(callbackExceptions);
        }
    }
    
    /**
     * Unpack the single or multiple Commands, and call the callbacks
     */
    protected <ExceptionType extends Throwable> void callCallbacks(Proxy.Command command, Callback<ExceptionType> callbackIGNORE) throws ExceptionType {
        // Unlike the parent class, a null reply notifies nobody, so batched callbacks get no
        // onSuccess(null).
        if (command==null){
            return;
        }
        switch (command.getType()) {
        case RESPONSE:
            
            try {
                compositeCallback.onSuccess(command.getResponse());
            }  catch (FlushRuleBaseControllerException fe){
                // Collected so they can be rethrown once the whole batch has been processed
                callbackExceptions.add(fe);
            }
            break;
        case RESPONSES:
            for (Proxy.CommandResponse response : command.getResponsesList()) {
                try {
                    compositeCallback.onSuccess(response);
                }  catch (FlushRuleBaseControllerException fe){
                    // Collected so they can be rethrown once the whole batch has been processed
                    callbackExceptions.add(fe);
                }
            }
            break;
        default:
            // Do nothing as there's nothing to call back
            break;
        }
    }

    /**
     * Callback for a batch of requests, which routes each response to the callback
     * registered for its request ID
     */
    @SuppressWarnings("unchecked")
    private class CompositeRuleBaseCommunicatorCallback implements Callback<FlushRuleBaseControllerException> {
        /**
         * Shares the live map of the batch communicator rather than copying it.
         */
        private final Map<String, Callback<?>> callbacks;
        
        public CompositeRuleBaseCommunicatorCallback(Map<String, Callback<?>> callbacks) {
            if (callbacks == null) {
                this.callbacks = Collections.emptyMap();
            } else {
                this.callbacks = callbacks;
            }
        }
        
        @Override
        public void onSuccess(Proxy.CommandResponse response) throws FlushRuleBaseControllerException {
            // A response whose ID matches no registered callback is dropped without notice.
            if (response.getRequestId() != null) {
                Callback<Throwable> callback =
                        (Callback<Throwable>)callbacks.get(response.getRequestId());
                if (callback != null) {
                    try {
                        callback.onSuccess(response);
                    } catch (Throwable e) {
                        // Wraps whatever the individual callback threw, so one failing callback is
                        // reported as a single-element FlushRuleBaseControllerException.
                        throw FlushRuleBaseControllerException.fromThrowables(Collections.<Throwable>singletonList(e));
                    }
                }
            }
        }
        
        @Override
        public void onFailure(InvalidObjectException failure) throws FlushRuleBaseControllerException {
            // Push the exception out to every callback.
            List<Throwable> failureList = new LinkedList<Throwable>();
            // A whole-batch failure is delivered to every registered callback, and each is called
            // even if an earlier one throws.
            for (Callback<?> cb : callbacks.values())
            {
                @SuppressWarnings("unchecked")
                Callback<Throwable> callback = (Callback<Throwable>)cb;
                
                try
                {
                    callback.onFailure(failure);
                }  catch (Throwable e){
                    failureList.add(e);
                }
            }
            if (failureList.size()>0){
                throw FlushRuleBaseControllerException.fromThrowables(failureList);
            }
            
        }
        
        @Override
        public void onFailure(IOException failure) throws FlushRuleBaseControllerException {
            // Push the exception out to every callback.
            List<Throwable> failureList = new LinkedList<Throwable>();
            // Same fan-out as the InvalidObjectException overload, so all callbacks learn of a
            // network failure.
            for (Callback<?> cb : callbacks.values()) {
                @SuppressWarnings("unchecked")
                Callback<Throwable> callback = (Callback<Throwable>)cb;
                
                try
                {
                    callback.onFailure(failure);
                }  catch (Throwable e){
                    failureList.add(e);
                }
            }
            if (failureList.size()>0) {
                throw FlushRuleBaseControllerException.fromThrowables(failureList);
            }
        }
    }
}
