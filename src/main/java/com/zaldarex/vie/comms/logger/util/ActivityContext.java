package com.zaldarex.vie.comms.logger.util;

/**
 * The id of the activity that the current thread is working for; server log events made on the
 * thread carry it.
 */
public final class ActivityContext {
    /**
     * One value per thread. get() gives null on a thread where none was set.
     */
    private static final ThreadLocal<String> ACTIVITY_ID = new ThreadLocal<String>();

    private ActivityContext() {
    }

    public static String get() {
        return ACTIVITY_ID.get();
    }
}
