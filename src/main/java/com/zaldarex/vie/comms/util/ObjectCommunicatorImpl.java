/*
 * Exchanges objects of type T over HTTP, converting them to and from text with a
 * SerialisationHelper. Each call opens a fresh direct connection and adds the same headers. Any
 * status of 400 or above becomes an InvalidObjectException, and the connection is disconnected in
 * a finally block. The methods without a URL use the one fixed at construction.
 */
package com.zaldarex.vie.comms.util;

import com.zaldarex.vie.comms.version.ProtocolVersion;
import com.zaldarex.vie.comms.version.Version;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.Proxy;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.Locale;

public class ObjectCommunicatorImpl<T> implements ObjectCommunicator<T> {
	private final URL url;
	private final SerialisationHelper<T> serialiser;

	/**
	 * Computed once from the default locale: language "en" with country "GB" gives "en-GB", and a
	 * locale with no country gives just "en".
	 */
	private static final String ACCEPT_LANGUAGE = buildAcceptLanguage();
	private final SecurityToken securityToken;

	public static class SecurityToken {
		/**
		 * NONE is null, so passing it leaves the Authorization header out of every request.
		 */
		public static final SecurityToken NONE = null;
		public String securityToken;
		public SecurityToken(String securityToken) {
			this.securityToken = securityToken;
		}
	}
	
	/**
	 * Create communicator to communicate with supplied url for objects of specified helper's type
	 * 
	 * @param urlString
	 * @param serialiser
	 * @param securityToken
	 * @throws MalformedURLException
	 * 
	 * @noreference This constructor is not intended to be referenced by clients.
	 */
	public ObjectCommunicatorImpl(String urlString,
			SerialisationHelper<T> serialiser,
			SecurityToken securityToken)
			throws MalformedURLException {
				url = new URL(urlString);
				this.serialiser = serialiser;
				this.securityToken = securityToken;
		}

	/**
	 * Create communicator without a default url; the url is supplied with each request
	 * 
	 * @param serialiser
	 * @param securityToken
	 * 
	 * @noreference This constructor is not intended to be referenced by clients.
	 */
	public ObjectCommunicatorImpl(SerialisationHelper<T> serialiser, SecurityToken securityToken) {
		// With no default URL, callers must use the methods that take a URL; getUrl then returns
		// null.
		url = null;
		this.serialiser = serialiser;
		this.securityToken = securityToken;
	}

	private static String buildAcceptLanguage() {
		Locale locale = Locale.getDefault();
		String lang = locale.getLanguage();
		String country = locale.getCountry();
		if (country.length() > 0) {
			lang = lang + "-" + country;
		}
		return lang;		
	}

	public T post(URL url, T object) throws IOException, InvalidObjectException {
		HttpURLConnection connection = null;
		try
		{
			// NO_PROXY makes the request go direct even when system proxy settings exist.
			connection = (HttpURLConnection) url.openConnection(Proxy.NO_PROXY);

			connection.setRequestMethod("POST");
			addStandardHeaders(connection);

			connection.setUseCaches(false);
			connection.setDoInput(true);
			connection.setDoOutput(true);

			// The body must be fully written and closed before getResponseCode, which is what
			// sends the request and waits for the reply.
			OutputStream out = connection.getOutputStream();
			serialiser.writeObject(out, object);

			out.flush();
			out.close();

			// Codes below 400, including redirects, go on to reading the body; 400 and above throw
			// with the server's error text.
			int responseCode = connection.getResponseCode();

			if (responseCode >= HttpURLConnection.HTTP_BAD_REQUEST) {
				throw new InvalidObjectException(connection, responseCode);
			}

			T serverObject;
			try {
				// An IOException while reading or parsing the reply gives null, which ObjectPoller
				// treats as nothing received, so its callback is not called.
				InputStream connectionInputStream = connection.getInputStream();
				serverObject = serialiser.readObject(connectionInputStream);
				connectionInputStream.close();
			} catch (IOException e) {
				// an unreadable response is treated as no response
				return null;
			}
			return serverObject;
		} catch (UnknownHostException e) {
			// Both are rethrown as the same exception type so callers such as ObjectPoller still
			// catch them by type, now with host, and port for refusals, in the message.
			throw new UnknownHostException(String.format("unknown host: %s", url.getHost()));
		} catch (ConnectException e) {
			throw new ConnectException(String.format("connection refused to %s:%s", url.getHost(), url.getPort()));
		} finally {
			if (connection != null) connection.disconnect();
		}
	}

	public T post(T object) throws IOException, InvalidObjectException {
		return post(url, object);
	}

	public T get(URL url) throws IOException, InvalidObjectException {
		HttpURLConnection connection = null;
		try
		{
			connection = (HttpURLConnection) url.openConnection(Proxy.NO_PROXY);
			connection.setRequestMethod("GET");
			addStandardHeaders(connection);

			connection.setUseCaches(false);
			connection.setDoInput(true);	

			int responseCode = connection.getResponseCode();

			// Any HTTP code below 400 (HTTP_BAD_REQUEST) is regarded as a valid return.
			// This covers REDIRECTS, OKs, Accepted etc.
			if (responseCode >= HttpURLConnection.HTTP_BAD_REQUEST) {
				throw new InvalidObjectException(connection, responseCode);
			}

			// Stream out the response
	        InputStream connectionInputStream = connection.getInputStream();

	        // Unlike post, a failure reading the reply here propagates to the caller.
	        T serverObject = serialiser.readObject(connectionInputStream);

	        connectionInputStream.close();
			return serverObject;
		} finally {
			if (connection != null) connection.disconnect();
		}
	}

	public T get() throws IOException, InvalidObjectException {
		return get(url);
	}

    public void delete(URL url) throws IOException, InvalidObjectException {
        HttpURLConnection connection = null;
        try
        {
            connection = (HttpURLConnection) url.openConnection(Proxy.NO_PROXY);
            connection.setRequestMethod("DELETE");
            addStandardHeaders(connection);

            connection.setUseCaches(false);
            connection.setDoInput(true);    

            // DELETE reads no body; only the status decides success.
            int responseCode = connection.getResponseCode();

            // Any HTTP code below 400 (HTTP_BAD_REQUEST) is regarded as a valid return.
            // This covers REDIRECTS, OKs, Accepted etc.
            if (responseCode >= HttpURLConnection.HTTP_BAD_REQUEST) {
                throw new InvalidObjectException(connection, responseCode);
            }
        } finally {
            if (connection != null) connection.disconnect();
        }
    }

	public void delete() throws IOException, InvalidObjectException {
		delete(url);
	}

	public String getUrl() {
		if (url == null) {
			return null;
		}
		return url.toString();
	}
	
	/**
	 * The same headers go on every request, so Content-Type is also sent on GET and DELETE.
	 */
	private void addStandardHeaders(HttpURLConnection connection) {
		connection.setRequestProperty("X-ClientVersion", Version.CURRENT_VERSION);
		connection.setRequestProperty("X-ProtocolVersion", ProtocolVersion.CURRENT_VERSION.toString());
		connection.setRequestProperty("Content-Type", "text/plain; charset=utf-8");
		connection.setRequestProperty("Accept", "text/plain; charset=utf-8");
        connection.setRequestProperty("Accept-Language", ACCEPT_LANGUAGE);

        // Authorization is added only when a token object exists and its string is not null.
        if (securityToken != null && securityToken.securityToken != null) {
        	connection.setRequestProperty("Authorization", "X-Jazz-Session " + securityToken.securityToken);
        }
	}
}
