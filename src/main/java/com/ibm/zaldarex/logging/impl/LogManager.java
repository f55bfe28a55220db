/*
 * Builds the process-wide appender list from system properties and exposes it through one
 * LogRouter shared by every logger from the internal factory. A static console appender at ERROR
 * backs a separate internal logger that reports configuration problems while the main router does
 * not exist yet. The constructor must load configuration before wrapping the list in the router,
 * and only after that can the internal logger move to that router when the "appender" option was
 * seen. If the properties configure no appender, one default appender is added.
 */
package com.ibm.zaldarex.logging.impl;

import com.ibm.zaldarex.logging.Level;
import com.ibm.zaldarex.logging.LogAppenderType;
import com.ibm.zaldarex.logging.LogMessageLayout;
import com.ibm.zaldarex.logging.Logger;
import com.ibm.zaldarex.logging.appenders.ConsoleAppender;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

public class LogManager {

	private static final String APPENDER_PROPERTY_PREFIX = "zaldarex.logappender.";

	private static final int APPENDER_PROPERTY_PREFIX_LENGTH = APPENDER_PROPERTY_PREFIX.length();

	private static final String META_OUTPUT_PREFIX = "zaldarex.loginternal";

	private static final String META_OUTPUT_CONSOLE = "console";

	private static final String META_OUTPUT_APPENDER = "appender";

	private static final String META_OUTPUT_LOGGERNAME = "com.ibm.zaldarex.logging";

	private final LogRouter router;
	private final List<LogAppender> appenders;

	private InternalLoggerFactory internalFactory;
	private String uuid;
	private String rtcpUrl;

	/**
	 * Shared by every LogManager and built in the static block below, so the internal logger can
	 * report during the first constructor run.
	 */
	private static final LogAppender internalConsoleAppender;
	private static final LogRouter internalConsoleRouter;
	private static final LoggerImpl internalMetaLogger;

	private boolean logInternalToAppenders = false;

	private static LogManager INSTANCE = null;

	static {
		ConsoleAppender appender = new ConsoleAppender();
		// ERROR keeps internal messages quiet unless the "console" option lowers it to DEBUG.
		appender.setLevel(Level.ERROR);
		appender.setLayout(LogMessageLayout.STANDARD);
		internalConsoleAppender = appender;

		internalConsoleRouter = new LogRouter(
				Collections.unmodifiableList(Arrays.asList(new LogAppender[] { internalConsoleAppender })));
		internalMetaLogger = new LoggerImpl(META_OUTPUT_LOGGERNAME, internalConsoleRouter);
	}

	LogManager() {
		this.uuid = "";
		this.rtcpUrl = "";
		this.appenders = new ArrayList<>();
		loadConfiguration();
		// The router holds an unmodifiable view of the list, so it sees the appenders added above
		// but cannot change them.
		this.router = new LogRouter(Collections.unmodifiableList(appenders));
		// Runs after the router exists, so "appender" overrides "console" whatever order the
		// properties arrive in.
		if (logInternalToAppenders) {
			internalMetaLogger.updateRouter(router);
		}
	}

	/**
	 * The instance is created lazily, under the class lock, so concurrent first calls build one
	 * LogManager.
	 */
	public static synchronized LogManager getLogManager() {
		if (null == INSTANCE) {
			INSTANCE = new LogManager();
		}

		return INSTANCE;
	}

	public synchronized InternalLoggerFactory getInternalFactory() {
		if (internalFactory == null) {
			this.internalFactory = new InternalLoggerFactory(this);
		}
		return internalFactory;
	}

	public void setUUID(String uuid) {
		this.uuid = uuid;
	}

	public String getUUID() {
		// A null set through setUUID reads back as an empty string, as does a null RTCP URL in
		// getRTCPUrl.
		return uuid != null ? uuid : "";
	}

	public void setRTCPUrl(String url) {
		this.rtcpUrl = url;
	}

	public String getRTCPUrl() {
		return rtcpUrl != null ? rtcpUrl : "";
	}

	public LogRouter getRouter() {
		return router;
	}

	public static Logger getInternalLogger() {
		return internalMetaLogger;
	}

	private void loadConfiguration() {
		loadSystemProperties();
		if (appenders.isEmpty()) {
			internalMetaLogger.log(Level.WARNING, "No appenders configured. Loading default configuration");
			loadDefaultConfiguration();
		}
	}

	private void loadDefaultConfiguration() {
		internalMetaLogger.log(Level.INFO, "Loading default appender - Java.Util.Logging appender");
		appenders.add(LogAppenderType.JUL.createAppender("jdk"));
	}

	private void loadSystemProperties() {
		// Once a NONE appender is seen, every later appender key in this pass is skipped.
		boolean noneConfigured = false;
		Properties systemProperties = System.getProperties();
		// Property names come in no fixed order, so appenders met before a NONE key are added,
		// then stopped and removed when it arrives.
		for (Enumeration<?> keys = systemProperties.propertyNames(); keys.hasMoreElements();) {
			String key = (String) keys.nextElement();

			// Any key starting with this prefix counts, and its value picks the option: "appender"
			// sends internal output to the configured appenders, "console" sends it to the console
			// at DEBUG.
			if (key.startsWith(META_OUTPUT_PREFIX)) {
				String value = systemProperties.getProperty(key);
				if (value != null) {
					if (value.equals(META_OUTPUT_APPENDER)) {
						logInternalToAppenders = true;
					} else if (value.equals(META_OUTPUT_CONSOLE)) {
						internalConsoleAppender.setLevel(Level.DEBUG);
						internalMetaLogger.updateRouter(internalConsoleRouter);
					} else {
						internalMetaLogger.log(Level.ERROR,
								"Unknown internal logging option: %s. "
										+ "Parameter must be either '%s' or '%s'",
								value, META_OUTPUT_APPENDER, META_OUTPUT_CONSOLE);
					}
				} else {
					internalMetaLogger.log(Level.ERROR,
							"Internal logging parameter not found. " + "Parameter must be either '%s' or '%s'",
							META_OUTPUT_APPENDER, META_OUTPUT_CONSOLE);
				}
			}

			if (key.startsWith(APPENDER_PROPERTY_PREFIX) && key.length() > APPENDER_PROPERTY_PREFIX_LENGTH) {
				String appenderType = key.substring(APPENDER_PROPERTY_PREFIX_LENGTH);

				// Matches on the uppercased remainder, so "none", "None.x" and "NONEABC" all
				// select NONE.
				if (appenderType.toUpperCase().startsWith(LogAppenderType.NONE.name())) {
					noneConfigured = true;
					LogAppender appender = LogAppenderType.newAppender(LogAppenderType.NONE.name(), "NONE");
					for (LogAppender a : appenders) {
						a.stop();
					}
					appenders.clear();
					appenders.add(appender);
				} else {
					if (noneConfigured) {
						// NONE configured so skip any other appenders.
						continue;
					}

					// Limit 2 keeps further dots in the name: "TYPE.a.b" gives type "TYPE" and
					// name "a.b".
					String[] split = appenderType.split("\\.", 2);
					if (split.length != 2) {
						internalMetaLogger.log(Level.ERROR,
								"Usage: -Dzaldarex.logappender.TYPE.NAME=PARAM1:VALUE1,PARAM2:VALUE2,...\n"
										+ "Invalid log appender %s.  Type and name must be provided.",
								appenderType);
						continue;
					}

					String type = split[0];
					String name = split[1];

					LogAppender appender = LogAppenderType.newAppender(type, name);
					if (appender != null) {
						Map<String, String> params = new HashMap<>();
						String parameterText = systemProperties.getProperty(key);
						if (!LoggingUtil.isEmpty(parameterText)) {
							// Each comma-separated item splits at its first colon only:
							// "level:DEBUG,path:a:b,flag" gives level=DEBUG, path=a:b and
							// flag=null.
							String[] parameters = parameterText.split(",");
							for (String paramItem : parameters) {
								String[] paramParts = paramItem.split(":", 2);
								params.put(paramParts[0], paramParts.length > 1 ? paramParts[1] : null);
							}
						}

						internalMetaLogger.log(Level.INFO, "Adding %s appender named '%s'. Parameters : %s", type, name,
								params);
						// Level, parameters and start are applied here, before the appender joins
						// the list the router reads.
						appender.initialise(params);
						appenders.add(appender);
					} else {
						internalMetaLogger.log(Level.ERROR,
								"Unknown appender type: %s for appender: %s\n" + "Type must be one of %s",
								type, name, LogAppenderType.list());
					}
				}
			}
		}
	}
}
