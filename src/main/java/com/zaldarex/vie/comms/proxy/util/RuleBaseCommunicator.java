package com.zaldarex.vie.comms.proxy.util;

import com.zaldarex.vie.comms.proxy.Proxy;
import com.zaldarex.vie.comms.util.InvalidObjectException;
import com.zaldarex.vie.comms.util.ObjectCommunicator;

import java.io.IOException;
import java.util.concurrent.Future;

/**
 * Defines a RESTful API to a rulebase
 */
public interface RuleBaseCommunicator {
    /**
     * Callback to invoke once the rule is submitted
     * @param <ExceptionType> exception which may be thrown during the callback 
     */
    public interface Callback<ExceptionType extends Throwable> {
        /**
         * Called when the request is successful. The request might succeed if the registration
         * was successful, but no providers becoming registered
         * @param response response to the request, or null if the server returned none
         * @throws ExceptionType any thrown exception which may result from processing the request
         */
        public void onSuccess(Proxy.CommandResponse response) throws ExceptionType;
        /**
         * Called when the request fails because the registration was unable to be scheduled for processing
         */
        public void onFailure(InvalidObjectException failure) throws ExceptionType;
        /**
         * Called when the request fails because communication with the server fails.
         * This could be an authentication failure, a network problem or an application problem at the server end
         */
        public void onFailure(IOException failure) throws ExceptionType;
    }
    
    /**
     * Add a rule to the rulebase, specifying a callback to respond to the outcome
     * @param ruleRequest request to make
     * @param callback callback to call, failures raised then thrown
     * @throws ExceptionType a failure occurred
     */
    public <ExceptionType extends Throwable> void addRule(Proxy.CommandRequest ruleRequest, Callback<ExceptionType> callback) throws ExceptionType;

    /**
     * Runs runnable once the rule with this registration ID is gone. The Future can be cancelled
     * to stop waiting.
     */
    public Future<?> onDelete(String registrationUuid, Runnable runnable);

    /**
     * Remove the rule given its registration ID, waiting for the removal request to be accepted
     * by the server. This call does not wait for the rule to be cleaned up at the agents
     * (see {@link #onDelete(String, Runnable)})
     * @return true if deleted
     */
    public boolean removeRule(String uuid);
    
    /**
     * URL for this endpoint
     */
    public String getUrl();

    /**
     * Lets a batch communicator reuse the same endpoint connection settings.
     */
    public ObjectCommunicator<Proxy.Command> getObjectCommunicator();
    
}
