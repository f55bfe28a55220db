package com.ibm.zaldarex.logging.impl;

import com.ibm.zaldarex.logging.Level;

import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LogEvent {

	private static final String UNKNOWN_SOURCE_ID = "UNKNOWN";

	private final Level level;
	private final String message;
	private final String loggerName;
	private Map<String, String> contextData;

	private long timestamp;
	private long remoteTimeOffset;

	private int sequenceHint;

	private String sourceId = UNKNOWN_SOURCE_ID;

	private Throwable throwable = null;

	private String traceData;

	public LogEvent(String loggerName, Level level, String message, Map<String, String> contextData, long timestamp) {
		this.loggerName = loggerName;
		this.level = level;
		this.message = message;
		this.contextData = contextData;
		this.timestamp = timestamp;
		this.sequenceHint = 0;
	}

	public Throwable getThrowable() {
		return throwable;
	}

	public void setThrowable(Throwable throwable) {
		this.throwable = throwable;
	}

	/**
	 * Created lazily so events built with a null context map still return a usable, mutable map.
	 */
	public Map<String, String> getContextData() {
		if (contextData == null) {
			contextData = new HashMap<>();
		}
		return contextData;
	}

	public Level getLevel() {
		return level;
	}

	public String getMessage() {
		return message;
	}

	public String getLoggerName() {
		return loggerName;
	}

	/**
	 * Get the stack-trace (if provided) for this event. If just the throwable was
	 * provided for this event, then the trace-data will be lazily generated from
	 * that throwable.
	 * 
	 * @return trace data for this event, or {@code null}
	 */
	public String getTraceData() {
		if (traceData == null && throwable != null) {
			traceData = LoggingUtil.getStackTraceAsString(throwable);
		}
		return traceData;
	}

	public void setTraceData(String traceData) {
		this.traceData = traceData;
	}

	/**
	 * Get the identifier for the source that originated this event.
	 */
	public String getSourceId() {
		return sourceId;
	}

	public void setSourceId(String value) {
		// Null or empty values reset the source to "UNKNOWN", so getSourceId() never returns null
		// or empty through this setter.
		this.sourceId = LoggingUtil.defaultIfEmpty(value, UNKNOWN_SOURCE_ID);
	}

	public String toString() {
		StringBuffer str = new StringBuffer();
		str.append(this.loggerName);
		str.append(":");
		str.append(this.level);
		str.append(":");
		str.append(this.message);
		return str.toString();
	}

	public long getTimestamp() {
		return timestamp;
	}

	/**
	 * Override the timestamp for the event.
	 * 
	 * @param value the timestamp in milliseconds
	 */
	public void setTimestamp(long value) {
		timestamp = value;
	}

	/**
	 * Get offset of the time on the source that logged this event from the local
	 * time.
	 */
	public long getRemoteTimeOffsetMillis() {
		return remoteTimeOffset;
	}

	/**
	 * Set offset for the time of the source that logged this event.
	 * 
	 * @param offset the offset in milliseconds
	 */
	public void setRemoteTimeOffsetMillis(long offset) {
		remoteTimeOffset = offset;
	}

	/**
	 * Get a hint of the sequence in a set of log events. This is used when
	 * multiple log events generated at the same time and through the same logger
	 * would otherwise be indistinguishable as to their order.
	 */
	public int getSequenceHint() {
		return sequenceHint;
	}

	/**
	 * Override/set the sequence hint for this event. The value as returned by
	 * {@link #getSequenceHint()}.
	 * 
	 * @param sequenceHint the hint value
	 */
	public void setSequenceHint(int sequenceHint) {
		this.sequenceHint = sequenceHint;
	}

	/**
	 * A null or empty filter list matches everything; otherwise the level name and the source id
	 * must both appear in their lists.
	 */
	public boolean matches(List<String> levels, List<String> sources) {
		boolean matches = ((levels == null || levels.isEmpty()) || levels.contains(getLevel().name()))
				&& ((sources == null || sources.isEmpty()) || sources.contains(getSourceId()));
		return matches;
	}

	public static final Comparator<LogEvent> LOG_EVENT_COMPARATOR = new LogEventComparator();

	/**
	 * Standard comparator for log-events so that they can be displayed/merged in
	 * order of when they occurred.
	 */
	private static final class LogEventComparator implements Comparator<LogEvent> {
		@Override
		public int compare(LogEvent e1, LogEvent e2) {
			// Ordering is timestamp, then logger name, then source id ignoring case, then sequence
			// hint, so events with the same millisecond still sort in a stable order.
			int compare = (Long.valueOf(e1.getTimestamp())).compareTo(Long.valueOf(e2.getTimestamp()));
			if (compare == 0) {
				compare = e1.getLoggerName().compareTo(e2.getLoggerName());
			}
			if (compare == 0) {
				String e1Source = e1.getSourceId();
				// A null source on the first event skips this step; a null source only on the
				// second throws a NullPointerException.
				if (e1Source != null) {
					compare = e1Source.compareToIgnoreCase(e2.getSourceId());
				}
			}
			if (compare == 0) {
				compare = (Integer.valueOf(e1.getSequenceHint())).compareTo(Integer.valueOf(e2.getSequenceHint()));
			}
			return compare;
		}
	}
}
