/*
 * Fans each event out to every appender in turn under the router's lock, and keeps the least
 * strict appender level so loggers can skip disabled levels early.
 */
package com.ibm.zaldarex.logging.impl;

import com.ibm.zaldarex.logging.Level;

import java.util.List;

public class LogRouter {

	private Level maxLogLevel = Level.ERROR;
	private final List<LogAppender> appenders;

	LogRouter(List<LogAppender> appenders) {
		this.appenders = appenders;
		updateMaxLogLevel();
	}

	synchronized void logEvent(LogEvent event) {
		for (LogAppender appender : appenders) {
			appender.logEvent(event);
		}
	}

	/**
	 * Starts at ERROR and raises it to any appender level above that; the result reflects appender
	 * levels as of the last call, which the constructor makes, so a later setLevel does not change
	 * it by itself.
	 */
	void updateMaxLogLevel() {
		Level maxLevel = Level.ERROR;
		for (LogAppender appender : appenders) {
			if (appender.getLevel().above(maxLevel)) {
				maxLevel = appender.getLevel();
			}
		}
		this.maxLogLevel = maxLevel;
	}

	public boolean accepts(Level level) {
		// False for levels above the maximum; each appender still filters by its own threshold.
		if (level.above(maxLogLevel)) {
			return false;
		}
		return true;
	}
}
