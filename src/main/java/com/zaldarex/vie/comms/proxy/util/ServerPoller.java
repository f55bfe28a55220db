package com.zaldarex.vie.comms.proxy.util;

import com.zaldarex.vie.comms.logger.util.ServerLogger;
import com.zaldarex.vie.comms.proxy.Proxy.Configuration;
import com.zaldarex.vie.comms.proxy.Proxy.Registration;
import com.zaldarex.vie.comms.util.ObjectCommunicator;
import com.zaldarex.vie.comms.util.ObjectCommunicatorImpl;
import com.zaldarex.vie.comms.util.ObjectCommunicatorImpl.SecurityToken;
import com.zaldarex.vie.comms.util.ObjectPoller;
import com.zaldarex.vie.comms.util.PlainThreadFactory;

import java.net.MalformedURLException;
import java.net.URI;
import java.net.URL;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Polls the server for additions to the proxy configuration.
 */
public class ServerPoller {
	
	/**
	 * The relative paths resolve against the server base URI, so a base without a trailing slash
	 * drops its last path segment.
	 */
	private static final String REGISTRATION_PATH = "rest/proxy/register";
	private static final String CONFIGURATION_PATH = "rest/proxy/config/";
	
	// Default polling intervals
	private static final int DEFAULT_CONFIGURATION_POLL_INTERVAL = 5;
	/**
	 * Both intervals are in seconds, as passed with TimeUnit.SECONDS in start.
	 */
	private static final int DEFAULT_REGISTRATION_POLL_INTERVAL = 30;

	private static final Logger logger = Logger.getLogger(ServerPoller.class.getName());

	private final URL registrationURL;
	private final URI configurationURI;

	private final ObjectCommunicator<Registration> registrationCommunicator;
	private final ObjectCommunicator<Configuration> configurationCommunicator;

	private final ProxyConfigurationChangeHandler configurationChangeHandler;

	private final ProxyRegistrationFactory registrationFactory;
	private final List<ServerRegistrationCallback> idCallbacks;
	
	/**
	 * Volatile because the poller threads read and replace these fields while start and stop run
	 * on other threads.
	 */
	private volatile ObjectPoller<Registration> registrationPoller;
	private volatile ObjectPoller<Configuration> configurationPoller;

	private final ThreadFactory factory;

	private final ServerLogger serverLogger;

	/**
	 * Stays null until the first registration reply arrives; a non-null id is what stops the
	 * configuration poller from being created twice.
	 */
	private volatile String id;

	/**
	 * Poll the Jazz server for proxy configuration.
	 * 
	 * @param factory
	 * @param registrationFactory
	 * @param configurationChangeHandler
	 * @param securityToken
	 */
	public ServerPoller(ThreadFactory factory, ProxyRegistrationFactory registrationFactory, ProxyConfigurationChangeHandler configurationChangeHandler, SecurityToken securityToken) throws ProxyRegistrationException {
		// Null communicators make the main constructor build default ones from the security token.
		this(factory, registrationFactory, null, null, configurationChangeHandler, securityToken);
	}

	/**
	 * Poll the Jazz server for proxy configuration.
	 * 
	 * @param registrationFactory
	 * @param configurationChangeHandler
	 * @param securityToken
	 */
	public ServerPoller(ProxyRegistrationFactory registrationFactory, ProxyConfigurationChangeHandler configurationChangeHandler, SecurityToken securityToken) throws ProxyRegistrationException {
		this(new PlainThreadFactory(), registrationFactory, null, null, configurationChangeHandler, securityToken);
	}

	/**
	 * Poll the Jazz server for proxy configuration.
	 * 
	 * @param factory
	 * @param registrationFactory
	 * @param registrationCommunicator
	 * @param configurationCommunicator
	 * @param configurationChangeHandler
	 * @param securityToken
	 */
	public ServerPoller(ThreadFactory factory, ProxyRegistrationFactory registrationFactory, ObjectCommunicator<Registration> registrationCommunicator, ObjectCommunicator<Configuration> configurationCommunicator, ProxyConfigurationChangeHandler configurationChangeHandler, SecurityToken securityToken) throws ProxyRegistrationException {
		this.factory = factory;
		this.registrationFactory = registrationFactory;
		URI baseURI = registrationFactory.getServerBaseURI();
		try {
			// A failure here is thrown at construction, so a bad base URI fails early and not on
			// the first poll.
			this.registrationURL = baseURI.resolve(REGISTRATION_PATH).toURL();
		} catch (MalformedURLException e) {
			throw new ProxyRegistrationException("Failed to resolve registration URL", e);
		}
		this.configurationURI = baseURI.resolve(CONFIGURATION_PATH);

		if (registrationCommunicator != null) {
			this.registrationCommunicator = registrationCommunicator;
		} else {
			// Built without a URL; the poller always supplies the registration URL with each
			// request.
			this.registrationCommunicator = new ObjectCommunicatorImpl<Registration>(new ProxySerializationHelpers.RegistrationSerializer(), securityToken); 
		}
		
		if (configurationCommunicator != null) {
			this.configurationCommunicator = configurationCommunicator;
		} else {
			this.configurationCommunicator = new ObjectCommunicatorImpl<Configuration>(new ProxySerializationHelpers.ConfigurationSerializer(), securityToken);
		}

		this.configurationChangeHandler = configurationChangeHandler;

		serverLogger = registrationFactory.getServerLogger();
		idCallbacks = new ArrayList<ServerRegistrationCallback>();
	}

	/**
	 * Registers a listener for Server Registration / Id changes.
	 * 
	 * @param callback the registration callback to add; <code>null</code> is ignored.
	 */
	synchronized public boolean addRegistrationCallback(final ServerRegistrationCallback callback) {
		if (callback != null) {
			return idCallbacks.add(callback);
		}
		return false;
	}

	/**
	 * Unregisters a registration listener, if the listener is not currently registered then 
	 * nothing happens.
	 * 
	 * @param callback the registration callback to remove; <code>null</code> is ignored.
	 */
	synchronized public boolean removeRegistrationCallback(final ServerRegistrationCallback callback) {
		if (callback != null) {
			return idCallbacks.remove(callback);
		}
		return false;
	}

	/**
	 * Start the polling on the server. 
	 */
	public void start() {
		
		// Get the hidden system property out to see if we need to wait for rules        
    	final long waitForRulesMillis = Long.getLong("zaldarex.serverpoller.waitForRules", -1);
		
		try {
			this.start(waitForRulesMillis);
		} catch (InterruptedException e) {
			// Swallow exception and set interrupt status
			Thread.currentThread().interrupt();
		}		
	}
	
	/**
	 * Starts the polling on the server.
	 * 
	 * @param waitForRulesMillis Number of millis after which to give up
	 * waiting for the rules - a negative value means return immediately, 
	 * a zero value means wait indefinitely.
	 * 
	 * @throws InterruptedException
	 */
	public void start(long waitForRulesMillis) throws InterruptedException {

		// Are we going to wait for rules?
		final CountDownLatch latch = (waitForRulesMillis >= 0) ? new CountDownLatch(1) : null;
		
		// The callback below reads registrationPoller, which is assigned before start() so the
		// first reply can never see it as null.
		registrationPoller = new ObjectPoller<Registration>(
				factory,
				registrationCommunicator,
				DEFAULT_REGISTRATION_POLL_INTERVAL,				
				TimeUnit.SECONDS,
				new ObjectPoller.Callback<Registration>() {

					// Runs on the registration poller thread every time the server replies, not
					// only the first time.
					public void onReceived(Registration registration) {

						// We reuse the registrationPoller object for keep-alive messages
	    				registrationPoller.setPostMessage(registration);	    				
	    				
	    				// Set the level from that configured on the server
		    			serverLogger.setLevel(registration.getLogLevel());
		    			
		    			// If this is the first command to come back, we have a new ID
	    				if (ServerPoller.this.id == null) {
	    					
		    				// The id has to be set before the callbacks and pollServer run,
		    				// because both read it.
		    				ServerPoller.this.id = registration.getId();
		    				ServerPoller.this.notifyRegistrationCallbacks();
		    				serverLogger.setSourceId(id); // set this now we know what it is
		    				// The configuration poller is created only once, after the id is
		    				// known, since its URL ends with that id.
		    				pollServer(DEFAULT_CONFIGURATION_POLL_INTERVAL);
		    			}
	    			}

    			// If the URL cannot be formed, the error is only logged, so no configuration is
    			// ever polled and a waiting start() waits until its timeout.
    			private void pollServer(final int secs) {
    				
    				try {
    					// Any notification we get in this poller should just be forwarded on to
    					// the 'external' configuration change handler we were constructed with
    					configurationPoller = new ObjectPoller<Configuration>(factory,
    						configurationCommunicator, secs, TimeUnit.SECONDS,
    						new ProxyConfigurationChangeCallback(getLatchedProxyConfigurationChangeHandler(latch), serverLogger));
    					// The ID of the server is appended to the request path for the Configuration
    					configurationPoller.setURL(configurationURI.resolve(id).toURL());

    					// The first poll runs at once; later polls follow a fixed 5-second delay.
    					configurationPoller.start();
    				} catch (MalformedURLException e) {
    					logger.log(Level.SEVERE, "Failed to resolve configuration URL", e);
    				}
    			}
				}
		);

		// send our registration back
		registrationPoller.setPostMessage(registrationFactory.createRegistration());
		// The URL and post message must be set before start(), because the first poll runs
		// immediately.
		registrationPoller.setURL(registrationURL);
		registrationPoller.start();
		
		serverLogger.debug("Started polling Rational Test Control Panel with registration");
		
		// Should we wait for rules?
		if (latch != null) {
			// Should we wait indefinitely?
			if (waitForRulesMillis == 0) {

				// Waits until the first configuration change is handled; if none ever arrives this
				// blocks forever.
				latch.await();
			} else {
				// Should we wait a finite amount of time				
				if (!latch.await(waitForRulesMillis, TimeUnit.MILLISECONDS))
				{
					// A timeout is only logged; start still returns normally, and polling
					// continues.
					serverLogger.debug(MessageFormat.format("Rational Test Control Panel did not return rules within {0}ms",waitForRulesMillis));
				}					
			}
		}
	}
	
	/**
	 * Synchronized with add/remove so the callback list is not changed while it is being walked.
	 */
	synchronized private void notifyRegistrationCallbacks() {
		final URI serverBaseURI = registrationFactory.getServerBaseURI();
		final RegistrationDetails registrationDetails = new RegistrationDetails(
				id, serverBaseURI.toString()
		);
		for (ServerRegistrationCallback callback : idCallbacks) {
			callback.registered(registrationDetails);
		}
	}

	/**
	 * With a latch, every change is passed on first and the latch is counted down after, so a
	 * waiting start() returns only once a configuration has been applied.
	 */
	private ProxyConfigurationChangeHandler getLatchedProxyConfigurationChangeHandler(final CountDownLatch latch) {

		// Don't need a latched change handler
		if (latch == null){
			return configurationChangeHandler;
		}
		// We need a latched change handler
		else {
			return new ProxyConfigurationChangeHandler() {
				@Override
				public void changed(Configuration proxyConfiguration) {
					configurationChangeHandler.changed(proxyConfiguration);
					latch.countDown();
				}
			};
		}
	}

	/**
	 * Stop any running scheduled tasks from the poll.
	 */
	public void stop() {
		// Either poller can be null if start was never called or no registration reply came back.
		if (registrationPoller != null) {
			registrationPoller.stop();
			serverLogger.debug("Stopped polling Rational Test Control Panel with registration");

		}
		if (configurationPoller != null) {
			configurationPoller.stop();
			serverLogger.debug("Stopped polling Rational Test Control Panel for configuration");
		}
		if (serverLogger != null) {
			serverLogger.stop();
		}
	}

	/**
	 * The ruleId is sent straight to the server; any failure to form the URL is treated as
	 * impossible and rethrown as an AssertionError.
	 */
	public boolean suspendRule(final String ruleId) {
		try {
			RuleBaseCommunicatorImpl comms = 
				new RuleBaseCommunicatorImpl(registrationFactory.getServerBaseURI().toString());
			
			// Call into the server to suspend the rule
			return comms.removeRule(ruleId);
		} catch (MalformedURLException e) {
			throw new AssertionError(e);
		} 
	}

	/**
	 * A null exception gives a null message, which is formatted into the log text as "null".
	 */
	public boolean suspendRule(String activityId, URL url, Throwable exception) {
		return suspendRule(activityId, url, (exception == null) ? null : exception.toString());
	}

	public boolean suspendRule(String activityId, URL url, String message) {
		if (serverLogger != null) {
			serverLogger.info(MessageFormat.format("Suspending rule due to {0} connecting to {1}", message, url),
					Collections.singletonMap("Activity Id", activityId));
		}
		return suspendRule(activityId);
	}

	/**
	 * Called once, on the poller thread, with the id from the first registration reply.
	 */
	static public interface ServerRegistrationCallback {
		void registered(RegistrationDetails registrationDetails);
	}
}
