package com.zaldarex.vie.comms.util;

import java.util.EnumSet;

/**
 * Generic class of useful util methods.
 */
public class Utils {

    /**
     * @param string The {@link String} to test.
     * @return <code>true</code> if the string is <code>null</code> or has a length of 0, <code>false</code> otherwise.
     */
    public static boolean isEmpty(String string) {
        return string == null || string.length() == 0;
    }

    /**
     * @param string The string to test.
     * @param defaultValue The value to return if string is <code>null</code> or empty.
     * @return <code>string</code> if it is not <code>null</code> or empty, <code>defaultValue</code> otherwise.
     */
    public static String defaultIfEmpty(String string, String defaultValue) {
        return isEmpty(string) ? defaultValue : string;
    }

    /**
     * Matches the enum constant names ignoring case, so "info" and "INFO" both select INFO; a null
     * or unmatched string yields defaultValue, which must itself be non-null because its class
     * supplies the candidates.
     */
    public static <T extends Enum<T>> T defaultIfNotEnumValue(String string, T defaultValue) {
        for (T v : EnumSet.allOf(defaultValue.getDeclaringClass())) {
            if (v.name().equalsIgnoreCase(string))
                return v;
        }
        return defaultValue;
    }

    /**
     * Gets the URL of the VIE recording REST API using the given VIE
     * recording host and port.
     * 
     * @param viercHost
     *            The host VIE Recording is running on.
     * @param viercPort
     *            The port VIE Recording is running on.
     */
    public static String getDefaultVIERecordingUrl(String viercHost, int viercPort){
        return "http://" + viercHost + ":" + viercPort + "/";
    }
    
}
