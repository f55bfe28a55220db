/*
 * Static string helpers for rendering stack traces, testing for null or empty text, looking up
 * enum constants by name with a fallback, and padding.
 */
package com.ibm.zaldarex.logging.impl;

import java.io.PrintWriter;
import java.io.StringWriter;

public class LoggingUtil {

	public static String getStackTraceAsString(Throwable t) {
		StringWriter stringWriter = new StringWriter();
		PrintWriter printWriter = new PrintWriter(stringWriter);
		t.printStackTrace(printWriter);
		return stringWriter.toString();
	}

	public static boolean isEmpty(String value) {
		return value == null || value.length() == 0;
	}

	public static String defaultIfEmpty(String value, String defaultValue) {
		return isEmpty(value) ? defaultValue : value;
	}

	public static <T extends Enum<T>> T defaultIfNotEnumValue(String actualValue, T defaultIfNot) {
		Class<T> clazz = defaultIfNot.getDeclaringClass();
		T[] values = clazz.getEnumConstants();
		for (T value : values) {
			// Case-insensitive: "debug" matches DEBUG; null or unmatched text falls through to the
			// default.
			if (value.name().equalsIgnoreCase(actualValue)) {
				return value;
			}
		}
		return defaultIfNot;
	}

	public static String padRight(String text, String rightTemplate) {
		int textLength = text.length();
		if (textLength < rightTemplate.length()) {
			StringBuilder str = new StringBuilder(text);
			// Copies the template's characters past the text's length: text "ab" with template
			// "-----" gives "ab---".
			str.append(rightTemplate, textLength, rightTemplate.length());
			return str.toString();
		} else
			return text;
	}
}
