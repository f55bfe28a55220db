/*
 * Gives appenders a level threshold and a fixed setup order: initialise reads the "level"
 * parameter (falling back to getDefaultLevel when absent or unknown), then runs handleParameters,
 * then start.
 */
package com.ibm.zaldarex.logging.impl;

import com.ibm.zaldarex.logging.Level;

import java.util.Map;

public abstract class LogAppender {

	private static final String LEVEL_PARAM = "level";

	/**
	 * This initializer calls getDefaultLevel during superclass construction, before subclass
	 * fields are set, so overrides must not read their own instance fields.
	 */
	private Level level = getDefaultLevel();

	protected abstract Level getDefaultLevel();

	protected abstract void log(LogEvent event);

	public final void logEvent(LogEvent event) {
		// Events whose level is above the threshold are dropped; all others go to log.
		if (!event.getLevel().above(level)) {
			log(event);
		}
	}

	public final void initialise(Map<String, String> parameters) {
		level = LoggingUtil.defaultIfNotEnumValue(parameters.get(LEVEL_PARAM), getDefaultLevel());
		handleParameters(parameters);
		start();
	}

	protected void handleParameters(Map<String, String> parameters) {
	}

	protected void start() {
	}

	protected void stop() {
	}

	public void setLevel(Level level) {
		this.level = level;
	}

	public Level getLevel() {
		return this.level;
	}
}
