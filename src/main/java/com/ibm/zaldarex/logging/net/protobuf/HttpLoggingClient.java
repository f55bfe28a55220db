/*
 * Sends a batch of log events to a remote HTTP endpoint as one length-delimited protobuf message
 * set. The target URL is either fixed at construction or, in auto mode, rebuilt on each post from
 * the log manager's RTCP base plus the endpoint path. post opens a connection with no proxy,
 * writes the set built by LogEventMessageFactory, reads the status and disconnects in a finally
 * block. Network failures surface as IOExceptions naming the host, while HTTP error statuses are
 * only logged.
 */
package com.ibm.zaldarex.logging.net.protobuf;

import com.ibm.zaldarex.logging.Level;
import com.ibm.zaldarex.logging.Logger;
import com.ibm.zaldarex.logging.impl.LogEvent;
import com.ibm.zaldarex.logging.impl.LogManager;

import java.io.IOException;
import java.io.OutputStream;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.Proxy;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.List;

public class HttpLoggingClient {
	// logging of the logger itself
	private static Logger logger = LogManager.getInternalLogger();

	/**
	 * Stays null in auto mode until a non-empty base is known, or after a malformed URL; post then
	 * throws ConnectException.
	 */
	private URL url = null;
	
	private boolean automaticURLResolution = false; // if auto is used
	
	// endpoint path appended to the base URL
	private final String loggingEndpoint;

	public HttpLoggingClient(URL pURL) {
		super();
		url = pURL;
		loggingEndpoint = ""; // the given url is used to post directly
	}

	public HttpLoggingClient(String pBaseUrl, String pLogEndpoint) {
		super();
		loggingEndpoint = pLogEndpoint;
		// Only the exact string "auto" defers URL resolution to each post call.
		if ( "auto".equals(pBaseUrl) ) {
			automaticURLResolution = true;
		} else {
			try {
				url = new URL(pBaseUrl + loggingEndpoint);
			} catch (MalformedURLException e) {
				// A malformed URL is only printed, so the failure shows up later when post finds
				// url null.
				e.printStackTrace();
			}
		}
	}


	public void post(List<LogEvent> pEvents) throws IOException {

		if (automaticURLResolution) {
			String rtcpBase = LogManager.getLogManager().getRTCPUrl();
			// An empty base keeps whatever URL an earlier post resolved.
			if ( !"".equals(rtcpBase)) {
				url = new URL(rtcpBase + loggingEndpoint);
			}
		}	
		
		if ( null == url ) {
			throw new ConnectException("Server URL missing");
		}
		
		HttpURLConnection con = null;

		try {
			logger.log(Level.DEBUG,"POSTing to %s",url);
			// Proxy.NO_PROXY skips any system proxy settings.
			con = (HttpURLConnection) url.openConnection(Proxy.NO_PROXY);
			con.setRequestMethod("POST");
			addStandardHeaders(con);
			con.setUseCaches(false);

			con.setDoInput(true);
			con.setDoOutput(true);

			OutputStream out = con.getOutputStream();

			// the message set also carries the number of items
			LogEventMessages.LogEventSet messageSet = LogEventMessageFactory.createMessageSet(pEvents);

			logger.log(Level.DEBUG,"Sending %s events",pEvents.size()); 
			
			/* write the length-delimited event set */
			messageSet.writeDelimitedTo(out);
			out.flush();
			out.close();

			// Reading the status ends the exchange; a 404, for example, is only logged and post
			// still returns normally.
			int code = con.getResponseCode();
			logger.log(Level.DEBUG, "POST Status code: " + code);
			// HTTP error codes are only logged, not thrown
			if (code >= 400) {
				logger.log(Level.DEBUG, "Remote logging HTTP Error : %s",con.getResponseMessage());
			}
		} catch (UnknownHostException uhe) {
			throw new IOException(String.format("unknown host: %s", url.getHost()));
		} catch (ConnectException cerr) {
			// Rethrown with host and port; the port is -1 when the URL names none.
			throw new ConnectException(String.format("connection refused to %s:%s", url.getHost(), url.getPort()));
		} finally {
			// Release current connection
			if (con != null) {
				con.disconnect();
			}
		}
	}

	private void addStandardHeaders(HttpURLConnection con) {
		con.setRequestProperty("Content-Type", "text/plain; charset=utf-8");
		con.setRequestProperty("Accept", "text/plain; charset=utf-8");
	}
}
