/*
 * Prints each event, formatted by the configured layout, to standard output, or to standard error
 * for levels at or more severe than an optional redirect level. log relies on layout having been
 * set first, by handleParameters or setLayout.
 */
package com.ibm.zaldarex.logging.appenders;

import com.ibm.zaldarex.logging.Level;
import com.ibm.zaldarex.logging.LogMessageLayout;
import com.ibm.zaldarex.logging.impl.LogAppender;
import com.ibm.zaldarex.logging.impl.LogEvent;
import com.ibm.zaldarex.logging.impl.LoggingUtil;

import java.util.Map;

/**
 * Logging Appender used to send events to a console target (either System.out
 * or System.err)
 *
 */
public class ConsoleAppender extends LogAppender {

    public static final String LAYOUT_PARAM = "layout";

    public static final String ERROR_REDIRECT_PARAM = "errorRedirect";

    private LogMessageLayout layout;

    private Level errorRedirect;

    @Override
    protected Level getDefaultLevel() {
        return Level.INFO;
    }

    @Override
    protected void log(LogEvent event) {
        // above compares declaration order, where ERROR comes first; with errorRedirect WARNING,
        // ERROR and WARNING go to System.err and INFO, DEBUG and TRACE go to System.out.
        if (errorRedirect != null && !event.getLevel().above(errorRedirect)) {
            System.err.print(layout.doLayout(event));
        } else {
            System.out.print(layout.doLayout(event));
        }
    }
    
    /**
     * Set the layout to use on the log statements. 
     * @param layout
     */
    public void setLayout(LogMessageLayout layout) {
        this.layout = layout;
    }

    @Override
    protected void handleParameters(Map<String, String> params) {
        this.layout = LoggingUtil.defaultIfNotEnumValue(params.get(LAYOUT_PARAM), LogMessageLayout.COMPACT);
        // Without the errorRedirect key nothing is redirected; if the key is present but
        // LoggingUtil does not resolve its value, the redirect level falls back to ERROR.
        this.errorRedirect = params.containsKey(ERROR_REDIRECT_PARAM)
                ? LoggingUtil.defaultIfNotEnumValue(params.get(ERROR_REDIRECT_PARAM), Level.ERROR) : null;
    }

}
