package com.zaldarex.jdbc.config.rest;

import com.zaldarex.vie.comms.proxy.Proxy;

import java.util.Set;

/**
 * A recorder that will accept events
 */
public interface Recorder {
	/**
	 * Notify the recorder that an event has fired
	 *
	 * @param event the JDBC event
	 */
	void fireNotification(Proxy.JDBCRecordedEvent event);

	/**
	 * Get the endpoint used to record events
	 *
	 * @return a {@link String} with the location of wher to send events
	 */
	String getRecordingURL();

	/**
	 * Get the set of activity-ids to tag with events
	 *
	 * @return the current list of ids
	 */
	Set<String> getActivityIds();
}
