/*
 * Process-wide singleton that, while batch mode is on, collects rule requests into one
 * RuleBaseBatchCommunicator per rule base URL and sends them when batch mode ends.
 * RuleBaseCommunicatorImpl.addRule checks isBatchMode while holding this object's lock and then
 * calls queueCommand. Every method synchronizes on the same instance, so a check followed by a
 * queue cannot interleave with a flush.
 */
package com.zaldarex.vie.comms.proxy.util;

import com.zaldarex.vie.comms.proxy.Proxy;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * Controls whether rule requests are sent straight away or queued in batches, one batch per rule base URL
 */
public class RuleBaseCommsController {

    private static final RuleBaseCommsController instance = new RuleBaseCommsController();
    
    private final Map<String, RuleBaseBatchCommunicator> communicators = new HashMap<String, RuleBaseBatchCommunicator>();
    private boolean batchMode;
    
    RuleBaseCommsController() {
    }
    
    public static RuleBaseCommsController getInstance() {
        return instance;
    }
    
    public synchronized boolean isBatchMode() {
        return batchMode;
    }
    
    public synchronized void startBatchMode() {
        batchMode = true;
    }
    
    /**
     * Throws IllegalStateException outside batch mode. Batches are keyed by getUrl(), so two
     * communicators with equal URLs share one batch. That batch is built from the object
     * communicator of the first one seen.
     */
    public synchronized void queueCommand(RuleBaseCommunicator baseCommunicator, Proxy.CommandRequest commandRequest, RuleBaseCommunicator.Callback<?> callback) {
        if (!isBatchMode()) {
            throw new IllegalStateException("Cannot queue commands unless in batch mode");
        }
        
        final String key = baseCommunicator.getUrl();
        final RuleBaseBatchCommunicator ruleBaseBatchCommunicator;
        if (communicators.containsKey(key)) {
            ruleBaseBatchCommunicator = communicators.get(key);
        } else {
            ruleBaseBatchCommunicator = new RuleBaseBatchCommunicator(baseCommunicator);
            communicators.put(key, ruleBaseBatchCommunicator);
        }
        
        ruleBaseBatchCommunicator.addRule(commandRequest, callback);
    }

    public synchronized void flushAndStopBatchMode() throws FlushRuleBaseControllerException {
        if (!isBatchMode()) {
            return;
        }
        // Cleared before posting, so a callback that calls addRule during the flush takes the
        // reentrant lock, sees batch mode off and sends directly instead of adding to the map
        // being iterated.
        batchMode = false;

        List<FlushRuleBaseControllerException> exceptionList = new LinkedList<>();

        for (RuleBaseBatchCommunicator communicator : communicators.values())
        {
            try {
                communicator.addRules();
            } catch (FlushRuleBaseControllerException fe) {
                exceptionList.add(fe);
            }
        }
        
        // The map is emptied even when some batches failed, so their requests are not retried. The
        // exceptions from all batches are merged into one thrown exception.
        communicators.clear();
        if (exceptionList.size()>0){
            throw FlushRuleBaseControllerException.fromFlushRuleBaseControllerExceptions(exceptionList);
        }
    }
}
