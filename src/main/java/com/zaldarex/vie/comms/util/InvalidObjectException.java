/*
 * Carries a failed server reply: either text that could not be turned into an object, or an HTTP
 * status with the plain-text error body read from the connection. getMessage puts that body in
 * front of the base message whenever the body is not empty.
 */
package com.zaldarex.vie.comms.util;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;

public class InvalidObjectException extends Exception {

	private static final long serialVersionUID = 1L;
	
	/**
	 * Stays 0 for the two string constructors; only the connection constructor sets a status.
	 */
	private int statusCode;
	private final String responseBody;
	
	/**
	 * Too many Agents warning in Rational Test Control Panel
	 */
	public static final int TOO_MANY_AGENTS = 424;

	/**
	 * Too many Domains warning in Rational Test Control Panel
	 */
	public static final int TOO_MANY_DOMAINS = 403;

	public InvalidObjectException(String responseBody) {
		super("Cannot create EMF Object from xml:"); //$NON-NLS-1$
		this.responseBody = responseBody;
	}
	
	public InvalidObjectException(String messageBody, Throwable cause) {
		super("Cannot create EMF Object from xml:", cause); //$NON-NLS-1$
		this.responseBody = messageBody;
	}
	
	/**
	 * The error stream is read only when the content type starts with text/plain; any other type
	 * leaves responseBody empty. Each line is read without its newline and one '\n' is appended,
	 * so the last '\n' is then removed: a body of "a" and "b" becomes "a\nb".
	 */
	public InvalidObjectException(HttpURLConnection connection, int statusCode) throws IOException {
		super(createMessageFromConnection(connection));
		this.statusCode = statusCode;
		String contentType = connection.getContentType();
		if (contentType != null && contentType.startsWith("text/plain")) {
			BufferedReader rd = new BufferedReader(new InputStreamReader(connection.getErrorStream()));
			StringBuffer sb = new StringBuffer();
			String line;
			while ((line = rd.readLine()) != null) {
				sb.append(line).append('\n');  
			}
			rd.close();
			// drop the trailing newline, if any
			if (sb.length() > 0) {
				sb.deleteCharAt(sb.length()-1);
			}
			responseBody = sb.toString();
		} else {
			responseBody = "";
		}
	}
	
	/**
	 * Gives the code and reason, e.g. "404 Not Found"; if reading them throws, the exception's
	 * message is used instead.
	 */
	private static String createMessageFromConnection(
			HttpURLConnection connection) throws IOException {
		StringBuilder message = new StringBuilder();
		try {
			message.append(connection.getResponseCode());
			if (connection.getResponseMessage() != null) {
				message.append(" ").append(connection.getResponseMessage());
			}
		} catch (IOException e) {
			message.append(e.getMessage());
		}
		return message.toString();
	}

	public String getResponseBody() {
		return responseBody;
	}
	
	public int getStatusCode() {
		return statusCode;
	}
	
	@Override
	public String getMessage() {
		// Example: body "limit reached" and base message "424 Failed Dependency" give "limit
		// reached (424 Failed Dependency)". A null or empty body returns the base message alone.
		if (getResponseBody() != null && !"".equals(getResponseBody())) {
			return getResponseBody() + " (" + super.getMessage() + ")";
		}
		return super.getMessage();
	}
}
