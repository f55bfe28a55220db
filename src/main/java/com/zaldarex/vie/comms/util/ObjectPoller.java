/*
 * Repeatedly sends one request on a single-thread scheduler: a POST of the current post message
 * when one is set, otherwise a GET, to the set URL or else the communicator's own. Replies that
 * are not null go to the callback. Failures are logged once until a successful call clears the
 * error flag. The callback runs on the polling thread, so it can call setURL or setPostMessage and
 * the next run uses the new values. start schedules the first run at once, and stop shuts the
 * executor down; start after stop throws RejectedExecutionException.
 */
package com.zaldarex.vie.comms.util;

import java.io.IOException;
import java.net.ConnectException;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Polls the target URL. Poller handles if the server goes down.
 */
public class ObjectPoller<T> {
	
	private static final Logger log = Logger.getLogger(ObjectPoller.class.getName());
	
	private final ObjectCommunicator<T> communicator;
	private final ScheduledExecutorService scheduledExecutorService;
	private final Callback<T> callback;
	/**
	 * Held in milliseconds: 30 SECONDS becomes 30000.
	 */
	private final long pollInterval;
	/** network comms have broken */
	private boolean communicationError = false;
	private final Poller poller;
	
	private T postMessage;
	private URL url;

	public interface Callback<T> {
		void onReceived(T response);
	}
	
	public ObjectPoller(ThreadFactory factory, ObjectCommunicator<T> communicator, long pollInterval, TimeUnit pollUnit, Callback<T> callback)  {
		this.communicator = communicator;
		this.pollInterval = pollUnit.toMillis(pollInterval);
		this.callback = callback;
		// One thread with fixed-delay scheduling means runs never overlap, and communicationError
		// is only touched by that thread.
		this.scheduledExecutorService = Executors.newScheduledThreadPool(1, new PollerThreadFactory(factory));
		this.poller = new Poller();
	}

	
	public void setURL(final URL url) {
		this.url = url;
	}
	
	public void setPostMessage(T postMessage) {
		this.postMessage = postMessage;
	}

	/**
	 * Start the poll running.
	 */
	public void start() {
		// There is no initial delay, and each later run starts pollInterval after the previous run
		// ends, so a slow request widens the gap.
		scheduledExecutorService.scheduleWithFixedDelay(poller, 0, pollInterval, TimeUnit.MILLISECONDS);
	}

	/**
	 * Stop the scheduled tasks.
	 */
	public void stop() {
		// shutdownNow also interrupts a run in progress.
		scheduledExecutorService.shutdownNow();
	}
	
	/** Thread Factory for the polling threads running in this class. */
	private static class PollerThreadFactory implements ThreadFactory {

		public PollerThreadFactory(ThreadFactory factory) {
			this.factory = factory;
		}

		/**
		 * Static, so numbering is shared by every poller: threads are named poller-thread-1, -2
		 * and so on across the JVM.
		 */
		private static final AtomicLong threadId = new AtomicLong(0);

		private final Thread.UncaughtExceptionHandler handler = new Thread.UncaughtExceptionHandler() {
			public void uncaughtException(Thread thread, Throwable ex) {
				ObjectPoller.log.log(Level.SEVERE, "Un-caught exception from scheduled task thread: " + thread.getName(), ex);
			}
		};
		private final ThreadFactory factory;

		public Thread newThread(Runnable r) {
			Thread thread = factory.newThread(r);
			thread.setDaemon(true); // a non-daemon polling thread would keep the JVM from terminating
			// If a security manager refuses, the thread is returned without the handler or the
			// name.
			try {
				thread.setUncaughtExceptionHandler(handler);
				thread.setName("poller-thread-" + threadId.incrementAndGet()); //$NON-NLS-1$
			} catch (SecurityException e) {
				// not allowed to set name in some security models, so just lose these embellishments.
			}
			
			return thread;
		}
	}
	
	/**
	 * Class to run poll against the server.
	 */
	private class Poller implements Runnable {
		public void run() {

			try {
				T receivedMessage = null;
				// A set post message selects POST; a null one selects GET.
				if (postMessage!=null) {
					if (url != null) {
						receivedMessage = communicator.post(url, postMessage);
					} else {
						receivedMessage = communicator.post(postMessage);
					}
				} else {
					if (url != null) {
						receivedMessage = communicator.get(url);
					} else {
						receivedMessage = communicator.get();
					}
				}
				// Any call that returns without throwing, even with a null reply, ends the error
				// state and logs resumption once.
				if (communicationError) {
					final String lurl = getUrlString();
					log.info("Communication with RTCP on '" + lurl + "' has resumed.\n");
					communicationError = false;
				}
				// Callback failures are caught apart from the call itself so they neither mark
				// communication as broken nor escape run; an escaping exception would stop all
				// later fixed-delay runs.
				try {
					if (receivedMessage != null) {
						callback.onReceived(receivedMessage);
					}
				} catch (Throwable t) {
					log.log(Level.SEVERE, "Exception in callback processing received object", t);
				}
			} catch (ConnectException e) {
				if (!communicationError) {
					final String lurl = getUrlString();
					log.info(
							"Communication with RTCP on '" + lurl +"' has been interrupted.\n" + 
							"Is the server currently running?\n" +
							"You will be informed when communication is resumed.\n");
					communicationError = true;
				}
			} catch (UnknownHostException e) {
				// We only want a message displaying ONCE for this as the configuration is wrong and we don't
				// want it filling up logs.
				if (!communicationError) {
					log.log(Level.SEVERE, "Unable to contact RTCP on machine '" + e.getMessage() + "', no registration can take place so recording and routing is disabled.");
					communicationError = true;
				}
			} catch (IOException e) {
				// This branch logs while no error is flagged but never sets the flag, so repeated
				// plain IO failures are each logged.
				if (!communicationError) {
					log.log(Level.SEVERE, "IO Exception while getting EObject from RTCP", e);
				}
			} catch (InvalidObjectException e) {
				// displaying ONCE
				if (!communicationError) {
					log.log(Level.SEVERE, "Invalid response returned from the poll");
					communicationError = true;
				}
			}
		}

		/**
		 * Names the target for log messages: the set URL, else the communicator's default, which
		 * may be null.
		 */
		protected String getUrlString() {
			final String lurl;
			if (url != null) {
				lurl = url.toString();
			} else {
				lurl = communicator.getUrl();
			}
			return lurl;
		}
	}
}
