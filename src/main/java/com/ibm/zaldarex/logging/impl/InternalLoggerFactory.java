/*
 * Hands out one cached logger per name, each sending events through the owning LogManager's
 * router; the map is only touched inside the synchronized getLogger, so concurrent callers for a
 * name get the same instance.
 */
package com.ibm.zaldarex.logging.impl;

import com.ibm.zaldarex.logging.Logger;

import java.util.HashMap;
import java.util.Map;

public class InternalLoggerFactory {

	private final Map<String, Logger> loggers = new HashMap<>();

	private final LogManager manager;

	InternalLoggerFactory(LogManager manager) {
		this.manager = manager;
	}

	public synchronized Logger getLogger(String name) {
		Logger logger = loggers.get(name);
		if (logger == null) {
			logger = new LoggerImpl(name, manager.getRouter());
			loggers.put(name, logger);
		}
		return logger;
	}

	public Logger getLogger(Class<?> clazz) {
		return getLogger(clazz.getName());
	}


}
