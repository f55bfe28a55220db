/*
 * Checks that the network appender's circular buffer keeps event order when a batch that failed to
 * post is put back in front of events appended afterwards.
 */
package com.ibm.zaldarex.logging.appenders;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.ibm.zaldarex.logging.Level;
import com.ibm.zaldarex.logging.impl.LogEvent;

import java.util.Arrays;

import org.junit.jupiter.api.Test;

public class BufferedNetLogAppenderTest {

    @Test
    public void aBatchThatFailedToPostIsSentAgainBeforeTheEventsLoggedSince() {
        // Capacity 10 is more than the five slots read, so no event is overwritten.
        BufferedNetLogAppender.CircularLogBuffer buffer = new BufferedNetLogAppender().new CircularLogBuffer(10);
        LogEvent one = new LogEvent("net", Level.ERROR, "one", null, 1);
        LogEvent two = new LogEvent("net", Level.ERROR, "two", null, 2);
        LogEvent three = new LogEvent("net", Level.ERROR, "three", null, 3);
        buffer.append(one);
        buffer.append(two);
        // the batch taken for a post, padded with nulls, goes back when the post fails
        buffer.prepend(buffer.getOldestEvents(5));
        buffer.append(three);
        // The batch comes back at the front with no duplicates and none of its padding nulls,
        // followed by three and then nulls up to five.
        assertEquals(Arrays.asList(one, two, three, null, null), buffer.getOldestEvents(5));
    }
}
