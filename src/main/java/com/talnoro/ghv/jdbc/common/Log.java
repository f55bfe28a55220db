package com.talnoro.ghv.jdbc.common;

/**
 * This interface acts as a wrapper on a logger, so that messages can be
 * logged out to the user.
 *
 */
public interface Log {

	/**
	 * The kind of message passed to logMessage.
	 */
	public static enum Type {
		INFO,
		WARNING,
		FAILED
	}

	/**
	 * Log a message to the user using the interface implementers logger.
	 * @param type The type of message.
	 * @param message The message (can contain % formats with arguments in the arguments array).
	 * @param arguments If there are any arguments then these can be included in the message using % format indicators as in String.format()
	 */
	public void logMessage(Type type, String message, Object ... arguments);
}
