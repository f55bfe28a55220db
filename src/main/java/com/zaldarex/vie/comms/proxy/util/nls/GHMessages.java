package com.zaldarex.vie.comms.proxy.util.nls;

import java.util.ResourceBundle;

/**
 * Resource bundle accessor.
 */
public class GHMessages {
	
	private static final String BUNDLE_NAME = "com.zaldarex.vie.comms.proxy.util.nls.GHMessages"; //$NON-NLS-1$

	/**
	 * Static, but set in the private constructor; it is filled when the class loads the singleton
	 * below.
	 */
	private static ResourceBundle resourceBundle;

	private static final GHMessages ghMessages = new GHMessages();
	
	private GHMessages(){
		resourceBundle = ResourceBundle.getBundle(BUNDLE_NAME);
	}
	
	public static GHMessages getInstance(){
		return ghMessages;
	}

	/**
	 * Returns the value for the key specified.
	 * @param key
	 * @return the localised value
	 */
	public String getValue(String key) {
		// A key that is not in the bundle throws MissingResourceException.
		return resourceBundle.getString(key);
	}
}
