package com.talnoro.ghv.jdbc.common.nls;

import java.util.ResourceBundle;

/**
 * A helper class to get messages in common JDBC files.
 */
public class GHMessages {

    private final static String BUNDLE_NAME = "com.talnoro.ghv.jdbc.common.nls.GHMessages"; //$NON-NLS-1$

    /**
     * Assigned from the private constructor, which runs once while the static instance below is
     * created; a missing bundle makes class initialisation fail.
     */
    private static ResourceBundle resourceBundle = null;

    private static final GHMessages ghMessages = new GHMessages();

    private GHMessages() {
        resourceBundle = ResourceBundle.getBundle(BUNDLE_NAME);
    }

    /**
     * Returns instance of GH messages.
     * 
     * @return instance of GH messages.
     */
    public static GHMessages getInstance() {
        return ghMessages;
    }

    /**
     * Returns the message value of the specified key.
     * 
     * @param key
     *            the message key.
     * @return the message value of the specified key.
     */
    public String getValue(final String key) {
        // Throws MissingResourceException for an unknown key rather than returning null.
        return resourceBundle.getString(key);
    }
}
