/*
 * Declares sending objects of type T by post, get and delete, each either to a given URL or to the
 * implementation's own default URL, which getUrl reports.
 */
package com.zaldarex.vie.comms.util;

import java.io.IOException;
import java.net.URL;

public interface ObjectCommunicator<T> {

    String DATABASE_DESCRIPTORS_REST_PART = "rest/container/databasedescriptors/"; //$NON-NLS-1$

    T post(URL url, T object) throws IOException, InvalidObjectException;
    
    T post(T object) throws IOException, InvalidObjectException;
    
    T get(URL url) throws IOException, InvalidObjectException;
    
    T get() throws IOException, InvalidObjectException;
	void delete(URL url) throws IOException, InvalidObjectException;

	void delete() throws IOException, InvalidObjectException;

	String getUrl();
}
