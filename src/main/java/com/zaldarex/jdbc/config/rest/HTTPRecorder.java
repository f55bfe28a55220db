/*
 * Wraps each JDBC event in a RecordedEvent typed JDBC and stamped with the current time, then
 * POSTs its serialized bytes to one fixed URL. Activity ids are kept in a concurrent set that
 * getActivityIds hands out directly, so callers change the ids that are sent. Any failure is
 * logged and swallowed, so callers never see a network error.
 */
package com.zaldarex.jdbc.config.rest;

import com.zaldarex.vie.comms.proxy.Proxy;
import com.ibm.zaldarex.logging.Level;
import com.ibm.zaldarex.logging.Logger;
import com.ibm.zaldarex.logging.LoggerFactory;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class HTTPRecorder implements Recorder {
    private static final Logger log = LoggerFactory.getLogger(HTTPRecorder.class.getName());
	private final URL recordingURL;
	/**
	 * A concurrent key set lets ids be added or removed while fireNotification iterates over it,
	 * without a ConcurrentModificationException.
	 */
	private final Set<String> activityIds = ConcurrentHashMap.<String>newKeySet();

	public HTTPRecorder(String recordingURL) throws MalformedURLException {
		this.recordingURL = new URL(recordingURL);
	}
	
	@Override
	public void fireNotification(Proxy.JDBCRecordedEvent event) {
		try {
		    Proxy.RecordedEvent.Builder b = Proxy.RecordedEvent.newBuilder();
			b.setType(Proxy.ProxyType.JDBC);
			b.setJdbcEvent(event);
			b.setTimestamp(System.currentTimeMillis());
			
            // NO_PROXY sends the request straight to the URL and ignores system proxy settings.
            HttpURLConnection req = (HttpURLConnection) recordingURL.openConnection(java.net.Proxy.NO_PROXY);
			req.setRequestMethod("POST");
			req.setUseCaches(false);
			req.setDoInput(true);
			req.setDoOutput(true);
			for ( String aid : activityIds ){
				// addRequestProperty adds one X-GH-ActivityID header per id; an empty set sends
				// none.
				req.addRequestProperty("X-GH-ActivityID", aid);
			}
			req.setRequestProperty("X-GH-Source", "JDBC Proxy");
			OutputStream oStream = req.getOutputStream();
			b.build().writeTo(oStream);
			oStream.flush();
			oStream.close();
			// Reading the code completes the exchange; a non-200 reply is only logged at debug.
			int response = req.getResponseCode();
			if ( response != HttpURLConnection.HTTP_OK ){
                log.log(Level.DEBUG, "Got unexpected response code %s", response);
			}
		} catch (Exception e) {
            log.log(Level.ERROR, e, "Failed to send notification");
		}
	}

	@Override
	public String getRecordingURL() {
		return recordingURL.toString();
	}

	@Override
	public Set<String> getActivityIds() {
		return this.activityIds;
	}
}
