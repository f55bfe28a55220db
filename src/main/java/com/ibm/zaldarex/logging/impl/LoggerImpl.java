/*
 * Turns log calls into LogEvents stamped with the logger name, the current time and a snapshot of
 * the logger's context map, and passes them to its router. Context data is a per-logger map
 * guarded by locking on the map itself, and it is copied at event time so later puts do not change
 * events already made. With no router, events are dropped and every isXxxEnabled check returns
 * false.
 */
package com.ibm.zaldarex.logging.impl;

import com.ibm.zaldarex.logging.Level;
import com.ibm.zaldarex.logging.Logger;

import java.util.HashMap;
import java.util.Map;

public class LoggerImpl implements Logger {

	private final String name;

	/**
	 * Not final: LogManager swaps it through updateRouter when internal output is redirected.
	 */
	private LogRouter router;

	private final Map<String, String> contextData = new HashMap<>();

	public LoggerImpl(String name, LogRouter router) {
		this.name = name;
		this.router = router;
	}

	@Override
	public void log(Level level, String message) {
		// This overload never formats, so the message is logged verbatim.
		fireEvent(new LogEvent(this.name, level, message, copyContextMap(), System.currentTimeMillis()));
		return;
	}

	@Override
	public void log(Level level, String message, Object... args) {
		log(level, null, message, args);
	}

	@Override
	@Deprecated
	public void log(Level level, String message, Throwable throwable) {
		// The throwable becomes a format argument, not the event's throwable, so no trace data is
		// attached: log(WARNING, "failed: %s", ex) yields "failed: " followed by ex.toString().
		log(level, message, new Object[] { throwable });
	}

	@Override
	public void log(Level level, Throwable throwable, String message, Object... args) {
		if (args == null) {
			args = new Object[] {};
		}
		// Only a message with arguments goes through String.format, so a '%' in a message without
		// arguments (SQL with LIKE 'a%') is logged as given.
		String renderedMessage = args.length == 0 ? message : String.format(message, args);
		LogEvent event = new LogEvent(this.name, level, renderedMessage, copyContextMap(), System.currentTimeMillis());
		// A null throwable leaves the event without trace data.
		event.setThrowable(throwable);
		fireEvent(event);
		return;
	}

	@Override
	public boolean isTraceEnabled() {
		return isEnabled(Level.TRACE);
	}

	@Override
	public boolean isDebugEnabled() {
		return isEnabled(Level.DEBUG);
	}

	@Override
	public boolean isInfoEnabled() {
		return isEnabled(Level.INFO);
	}

	@Override
	public boolean isWarningEnabled() {
		return isEnabled(Level.WARNING);
	}

	@Override
	public boolean isErrorEnabled() {
		return isEnabled(Level.ERROR);
	}

	@Override
	public void putContextData(String key, String value) {
		synchronized (this.contextData) {
			this.contextData.put(key, value);
		}
	}

	@Override
	public String getContextData(String key) {
		synchronized (this.contextData) {
			return this.contextData.get(key);
		}
	}

	@Override
	public String deleteContextData(String key) {
		synchronized (this.contextData) {
			return this.contextData.remove(key);
		}
	}

	@Override
	public void clearContextData() {
		synchronized (this.contextData) {
			this.contextData.clear();
		}
	}

	@Override
	public Map<String, String> getAll() {
		return copyContextMap();
	}

	private void fireEvent(LogEvent event) {
		if (router != null) {
			router.logEvent(event);
		}
	}

	private boolean isEnabled(Level level) {
		if (router == null) {
			return false;
		}
		// The router answers from its widest appender level, so true does not mean every appender
		// will write an event at this level.
		return router.accepts(level);
	}

	private Map<String, String> copyContextMap() {
		synchronized (this.contextData) {
			return new HashMap<>(this.contextData);
		}
	}

	protected synchronized void updateRouter(LogRouter newRouter) {
		this.router = newRouter;
	}
}
