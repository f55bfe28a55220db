package com.ibm.zaldarex.logging.net.protobuf;

import com.ibm.zaldarex.logging.Level;
import com.ibm.zaldarex.logging.impl.LogEvent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Converts between internal log events and protobuf messages.
 */
public class LogEventMessageFactory {

	/**
	 * Builds a message set from the events, stopping at the first null event.
	 * 
	 * @param pList
	 */
	public static LogEventMessages.LogEventSet createMessageSet(List<LogEvent> pList) {
		LogEventMessages.LogEventSet.Builder builder = LogEventMessages.LogEventSet.newBuilder();
		for (LogEvent event : pList) {
			if (null == event) {
				// Events after the first null are dropped, not skipped.
				break;
			}
			builder.addEvents(createMessage(event));
		}
		// the number of events sent, not the size of the padded list
		builder.setCount(builder.getEventsCount());
		// the receiver's parseMessageSet measures the clock offset against this
		builder.setTransmitTimestamp(System.currentTimeMillis());
		return builder.build();
	}
	
	/**
	 * Parse the message set and returns a list of events.
	 * 
	 * @param pLogEventSet
	 * @param ourTransmitTime Used to calculate the clock offset.
	 */
	public static List<LogEvent> parseMessageSet(LogEventMessages.LogEventSet pLogEventSet, long ourTransmitTime) {
		List<LogEvent> list = new ArrayList<LogEvent>();

		// Gives 0 when either timestamp is missing, so the offset is not applied.
		long clockOffset = calculateRemoteSystemTimeOffset(pLogEventSet.getTransmitTimestamp(), ourTransmitTime);

		int len = pLogEventSet.getEventsCount();
		for (int idx = 0; idx < len; idx++) {
			list.add(parseMessage(pLogEventSet.getEvents(idx),clockOffset));
		}
		return list;
	}
	
	/**
	 * Convert the ZaldaRex level object to a protobuf level object.
	 * Unknown levels map to DEBUG.
	 * 
	 * @param pLevel
	 */
	private static LogEventMessages.LogEvent.Level convertGHLevelToProtobufLevel(Level pLevel) {
		// A null level throws NullPointerException from the switch.
		switch (pLevel) {
		case TRACE:
			return LogEventMessages.LogEvent.Level.TRACE;
		case DEBUG:
			return LogEventMessages.LogEvent.Level.DEBUG;
		case INFO:
			return LogEventMessages.LogEvent.Level.INFO;
		case WARNING:
			return LogEventMessages.LogEvent.Level.WARNING;
		case ERROR:
			return LogEventMessages.LogEvent.Level.ERROR;
		}
		return LogEventMessages.LogEvent.Level.DEBUG;
	}
	
	/**
	 * Convert to ZaldaRex Level from the protobuf enumeration.
	 * 
	 * @param pLevel
	 */
	private static Level convertProtobufLevelToGHLevel(LogEventMessages.LogEvent.Level pLevel) {
		// Any protobuf level not matched below becomes DEBUG.
		Level level = Level.DEBUG;
		if (pLevel == LogEventMessages.LogEvent.Level.TRACE) {
			level = Level.TRACE;
		}
		if (pLevel == LogEventMessages.LogEvent.Level.DEBUG) {
			level = Level.DEBUG;
		}
		if (pLevel == LogEventMessages.LogEvent.Level.INFO) {
			level = Level.INFO;
		}
		if (pLevel == LogEventMessages.LogEvent.Level.WARNING) {
			level = Level.WARNING;
		}
		if (pLevel == LogEventMessages.LogEvent.Level.ERROR) {
			level = Level.ERROR;
		}
		return level;
	}

	/**
	 * This is the time between this machine and the remote machine. If it is positive then the remote machine is ahead
	 * of us. If it is negative the remote machine is behind us.
	 * 
	 * @param pTheirTime The time from the remote machine transmitting the log event set.
	 * @param pOurTime Our time on the receiving machine.
	 */
	private static long calculateRemoteSystemTimeOffset(long pTheirTime, long pOurTime) {
		long res = 0;
		// A value of 0 or less counts as unknown; e.g. theirs 10500, ours 10000 gives +500, the
		// remote clock ahead by 500 ms.
		if (pOurTime > 0 && pTheirTime > 0) {
			res = pTheirTime - pOurTime;
		}
		return res;
	}

	/**
	 * Converts LogEvent to LogEventMessage.
	 * <p>
	 * Null or empty trace data is not set on the message.
	 * 
	 * @param pEvent
	 */
	public static LogEventMessages.LogEvent createMessage(LogEvent pEvent) {
		LogEventMessages.LogEvent.Builder builder = LogEventMessages.LogEvent.newBuilder();
		builder.setMessage(pEvent.getMessage());
		builder.setLoggerName(pEvent.getLoggerName());
		builder.setLevel(convertGHLevelToProtobufLevel(pEvent.getLevel()));

		builder.setTimeStamp(pEvent.getTimestamp());

		builder.setSequenceHint(pEvent.getSequenceHint());

		String trace = pEvent.getTraceData();
		// Null or empty trace is left unset, so the field stays unset on the wire.
		if (trace != null && !"".equals(trace)) {
			builder.setTrace(trace);
		}

		builder.setSourceUUID(pEvent.getSourceId());

		Map<String, String> context = pEvent.getContextData();
		// Each map entry becomes one key/value ContextData item; a null context map throws
		// NullPointerException.
		for (String key : context.keySet()) {
			LogEventMessages.LogEvent.ContextData.Builder ctxBuilder = LogEventMessages.LogEvent.ContextData
					.newBuilder();
			ctxBuilder.setKey(key);
			ctxBuilder.setValue(context.get(key));
			builder.addContext(ctxBuilder.build());
		}

		return builder.build();
	}

	/**
	 * Convert LogEventMessage to a LogEvent.
	 * @param pEvent the received message
	 * @param pRemoteTimeDiff the clock offset of the remote machine, 0 if unknown
	 */
	public static LogEvent parseMessage(LogEventMessages.LogEvent pEvent, long pRemoteTimeDiff) {

		Level level = convertProtobufLevelToGHLevel(pEvent.getLevel());
		String message = pEvent.getMessage();
		String loggerName = pEvent.getLoggerName();
		long timeStamp = pEvent.getTimeStamp();
		int sequenceHint = pEvent.getSequenceHint();
		String sourceId = pEvent.getSourceUUID();

		Map<String, String> context = new HashMap<>();
		for (LogEventMessages.LogEvent.ContextData ctxData : pEvent.getContextList()) {
			// Duplicate keys keep the last value received.
			context.put(ctxData.getKey(), ctxData.getValue());
		}

		// The timestamp stays in the sender's clock; the offset is stored separately and not
		// applied here.
		LogEvent event = new LogEvent(loggerName, level, message, context, timeStamp);
		event.setSequenceHint(sequenceHint);
		event.setSourceId(sourceId);
		
		String trace = pEvent.getTrace();
		if (trace != null && !"".equals(trace)) {
			event.setTraceData(trace);
		}

		// keep the clock offset to the remote machine on the event
		if ( pRemoteTimeDiff != 0 ) {
			event.setRemoteTimeOffsetMillis(pRemoteTimeDiff);
		}
		return event;
	}
}
