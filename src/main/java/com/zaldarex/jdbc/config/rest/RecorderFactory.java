package com.zaldarex.jdbc.config.rest;

import java.net.MalformedURLException;

/**
 * Factory for creating Recoders
 */
public interface RecorderFactory {
	/**
	 * Create a recorder
	 *
	 * @param url the location listening for recordings
	 * @return a new {@link Recorder} instance
	 * @throws MalformedURLException if a {@link Recorder} cannot be created for the given URL
	 */
	Recorder createRecorder(String url) throws MalformedURLException;
}
