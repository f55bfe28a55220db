/*
 * Checked exception for proxy registration failures, built from a message, a cause, or both; the
 * cause-only form takes its message from the cause.
 */
package com.zaldarex.vie.comms.proxy.util;

public class ProxyRegistrationException extends Exception {

    private static final long serialVersionUID = 1L;

    public ProxyRegistrationException(String message) {
        super(message);
    }

    public ProxyRegistrationException(String message, Throwable exception) {
        super(message, exception);
    }

    public ProxyRegistrationException(Throwable exception) {
        super(exception);
    }

}
