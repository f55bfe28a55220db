package com.ibm.zaldarex.logging.appenders;

import com.ibm.zaldarex.logging.Level;
import com.ibm.zaldarex.logging.Logger;
import com.ibm.zaldarex.logging.impl.LogAppender;
import com.ibm.zaldarex.logging.impl.LogEvent;
import com.ibm.zaldarex.logging.impl.LogManager;
import com.ibm.zaldarex.logging.impl.LoggingUtil;
import com.ibm.zaldarex.logging.net.protobuf.HttpLoggingClient;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

/**
 * Logging Appender used to buffer the events and send them up to a centralized
 * HTTP(S) server for further processing and diagnostic reporting.
 *
 */
public class BufferedNetLogAppender extends LogAppender {

    private static Logger internalLogger = LogManager.getInternalLogger();

    private static final String URL_PARAM = "url";

    public static final String DEFAULT_CONTEXT_URL = "auto";

    private static final String LOGGING_REST_PATH = "rest/logging/";

    /**
     * Once the buffer holds 10000 events, each new append overwrites the oldest one.
     */
    private static final int BUFFER_SIZE = 10000; // Max events we can buffer
                                                  // before trimming
    private static final int MAX_PACKET_SIZE = 500; // Max number of events sent
                                                    // at a time

    private final CircularLogBuffer buffer;
    private ScheduledExecutorService ses;
    private HttpLoggingClient httpClient;

    private int sequenceHint = 0;
    
    private boolean notifiedMissingUUID = false;

    public BufferedNetLogAppender() {
        buffer = new CircularLogBuffer(BUFFER_SIZE);
    }

    @Override
    protected Level getDefaultLevel() {
        return Level.WARNING;
    }

    @Override
    protected synchronized void log(LogEvent event) {
        // Numbering is per appender, starts at 1 and increases under the instance lock.
        event.setSequenceHint(++sequenceHint);
        buffer.append(event);
    }

    @Override
    protected void handleParameters(Map<String, String> params) {
        String urlStr = LoggingUtil.defaultIfEmpty(params.get(URL_PARAM), DEFAULT_CONTEXT_URL);
        if (urlStr.equals(DEFAULT_CONTEXT_URL))
            this.httpClient = new HttpLoggingClient(urlStr, LOGGING_REST_PATH);
        else {
            if (!(urlStr.endsWith("/")))
                urlStr += "/";
            try {
                this.httpClient = new HttpLoggingClient(new URL(urlStr + LOGGING_REST_PATH));
            } catch (MalformedURLException e) {
                // On a malformed URL the client has no URL: each post fails with an IOException, as
                // an "auto" client's does before the RTCP URL is known, and the events are kept.
                this.httpClient = new HttpLoggingClient(null);
                internalLogger.log(Level.ERROR, e, "Invalid RTCP URL : %s", urlStr);
            }
        }
    }

    @Override
    protected void start() {
        internalLogger.log(Level.DEBUG, "Starting network log appender.");
        this.ses = Executors.newScheduledThreadPool(1, new ThreadFactory() {
            @Override
            public Thread newThread(Runnable runnable) {
                Thread thread = new Thread(runnable, "net-log-appender");
                // A daemon, so a waiting send never keeps the host JVM from exiting.
                thread.setDaemon(true);
                return thread;
            }
        });
        // The first send happens 5 seconds after start and repeats every 5 seconds on a single
        // thread, so sends never overlap.
        ses.scheduleAtFixedRate(getRunnable(), 5, 5, TimeUnit.SECONDS);
    }

    @Override
    protected void stop() {
        internalLogger.log(Level.DEBUG, "Stopping network log appender.");
        ses.shutdown();
    }

    /**
     * Create a runnable for a scheduled task   
     */
    private Runnable getRunnable() {
        return new Runnable() {

            @Override
            public void run() {
                // Catching Throwable keeps the scheduled task from being
                // cancelled when something goes wrong.
                try {
                    List<LogEvent> events = new ArrayList<LogEvent>();
                    try {
                        // While the UUID is empty, buffered events are kept and a single warning
                        // event is posted once; the flag resets when the UUID appears.
                        if(!"".equals(LogManager.getLogManager().getUUID())) {
                        	if(notifiedMissingUUID) {
                        		internalLogger.log(Level.WARNING, "UUID has been set. Sending diagnostic log events to RTCP can resume.");
                        		notifiedMissingUUID=false;
                        	}
                        	// Don't send anything if buffer is empty
                        	synchronized (buffer) {
                        		if (buffer.isEmpty()) {
                        			if (internalLogger.isDebugEnabled()) {
	                        			internalLogger.log(Level.DEBUG, "No events sent. Log event buffer is empty");
                        			}
                        			events = null;
                        			return;
                        		}
                        		events = buffer.getOldestEvents(MAX_PACKET_SIZE);
                        	}

	                        // getOldestEvents returns a fixed array of 500 padded with nulls, so
	                        // the first null marks the end of the real events.
	                        for (LogEvent ev : events) {
	                            if (ev == null)
	                                break;
	                            addAvailableContextData(ev);
	                        	}
                        } else if(!notifiedMissingUUID) {
                        	internalLogger.log(Level.WARNING, "No UUID set. Can't send diagnostic log events to RTCP until correctly registered");
                        	
                        	int deltaSize;
                            synchronized (buffer) {
                            	deltaSize = buffer.size();
                            }
                        	events.add(new LogEvent(BufferedNetLogAppender.class.getName(), Level.WARNING,
                        			"Process has not been assigned a UUID. May be a RTCP registration issue. Pending log events: " + deltaSize,
                        			new HashMap<String, String>(), System.currentTimeMillis()));
                        	notifiedMissingUUID=true;
                        } else {
                        	// the warning has been posted: nothing more until the UUID is set
                        	return;
                        }
                        if (internalLogger.isDebugEnabled())
                            internalLogger.log(Level.DEBUG, "Sending %s events to remote log.", events.size());
                        // The posted list can hold trailing nulls left over from that padding.
                        httpClient.post(events);
                        events = null;
                    } catch (IOException e) {
                        internalLogger.log(Level.DEBUG, e, "Failure in HTTP Client POST.");
                        if (events != null) {
                            if (internalLogger.isDebugEnabled())
                                internalLogger.log(Level.DEBUG, "Failed to send %s events", events.size());
                            // On failure the events go back in front of the buffer in their
                            // original order, so the next attempt resends the oldest first; slots
                            // already taken by newer events stop the prepend.
                            buffer.prepend(events);
                        }
                    } finally {
                    	events = null;
                    }
                } catch (Throwable t) {
                    if (internalLogger.isErrorEnabled())
                        internalLogger.log(Level.ERROR, t, "Unexpected Error in Scheduled Task");
                }
            }
        };
    }

    private void addAvailableContextData(LogEvent ev) {
        ev.setSourceId(LogManager.getLogManager().getUUID());
    }

    /*
     * A class that maintains a circular buffer with an oldest-event-value that
     * is updated when the buffer is appended to OR when oldest events are
     * requested.
     */
    class CircularLogBuffer {

        private final LogEvent[] eventBuffer;
        // We have a head and tail pointer for the circular buffer
        private int headPointer;
        private int tailPointer;

        private final int size;

        /**
         * The buffer is empty when head equals tail and that slot is null; any other state means
         * the slots from head to tail inclusive hold events.
         */
        CircularLogBuffer(int size) {
            this.eventBuffer = new LogEvent[size];
            this.headPointer = 0;
            this.tailPointer = 0;
            this.size = size;
        }

        public void append(LogEvent ev) {
            synchronized (eventBuffer) {
                // When not empty, we increment the tail pointer
                if (!isEmpty()) {
                    incrementTailPointer();
                }
                // Add the event to the tail
                eventBuffer[tailPointer] = ev;
            }
        }

        public void prepend(List<LogEvent> events) {
            synchronized (eventBuffer) {
                // Set the head pointer to that of the latest event
                for (int i = events.size() - 1; i >= 0; i--) {
                    // The padding after the last event is not put back, and an empty buffer takes
                    // the first event in its head slot, as append does, so no empty slot is left
                    // between the events put back and those appended since.
                    if (events.get(i) == null)
                        continue;
                    if (isEmpty()) {
                        eventBuffer[headPointer] = events.get(i);
                        continue;
                    }
                    // As we are prepending, we decrement the head pointer
                    int tempHead = movePointer(headPointer, -1);
                    // If we've hit the end of the buffer, get out
                    if (tempHead == tailPointer)
                        break;
                    // Set the head pointer to be the new tempPointer
                    headPointer = tempHead;

                    eventBuffer[headPointer] = events.get(i);
                }
            }
        }

        public List<LogEvent> getOldestEvents(int max) {
            LogEvent[] events = new LogEvent[max];
            int i = headPointer;
            // To add events, we remove them, increase increment head
            // pointer as we go
            synchronized (eventBuffer) {
                for (int j = 0; j < max; j++) {
                    // Slots are cleared as they are read; the copy stops after the tail slot or
                    // after max events.
                    i = movePointer(headPointer, j);
                    events[j] = eventBuffer[i];
                    eventBuffer[i] = null;
                    // If we've reached the tail, we are at the end
                    if (i == tailPointer)
                        break;
                }
                headPointer = movePointer(i, 1);
                // A null tail slot means everything was drained, so head and tail are brought back
                // together to show an empty buffer.
                if (eventBuffer[tailPointer] == null)
                    tailPointer = headPointer;
            }
            return Arrays.asList(events);
        }

        public boolean isEmpty() {
            return size() == 0;
        }

        public int size() {
            // If the head and tail pointers are the same
            if (headPointer == tailPointer)
                // We can have maximum size of 1
                // If 0 pointer is null, 0 size
                return eventBuffer[headPointer] == null ? 0 : 1;
            // The tail pointer is ahead of the head pointer
            else if (tailPointer > headPointer)
                return (tailPointer - headPointer) + 1;
            // The head pointer is in front of the tail pointer
            else
                return size - headPointer + 1 + tailPointer;
        }

        private int incrementTailPointer() {
            tailPointer = movePointer(tailPointer, 1);
            // When the tail catches up with the head, the head moves forward and the oldest event
            // is dropped.
            if (headPointer == tailPointer)
                headPointer = movePointer(headPointer, 1);
            return tailPointer;
        }

        /**
         * This wraps around only once, so distance must be between -size and size.
         */
        private int movePointer(int start, int distance) {
            int res = start + distance;
            if (res >= size)
                res -= size;
            else if (res < 0)
                res += size;
            return res;
        }

    }

}
