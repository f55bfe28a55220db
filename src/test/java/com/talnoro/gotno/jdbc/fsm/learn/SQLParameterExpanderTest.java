/*
 * Checks that SQLParameterExpander writes recorded PreparedStatement setter calls into their
 * placeholders, quoting strings but not numbers, and fills each placeholder in order even when an
 * earlier value itself holds a '?'.
 */
package com.talnoro.gotno.jdbc.fsm.learn;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.talnoro.gotno.jdbc.fsm.handlers.RecordedInvocation;

import java.sql.PreparedStatement;
import java.util.Arrays;

import org.junit.jupiter.api.Test;

public class SQLParameterExpanderTest {

    /** SQLParameterExpander: a value holding a '?' is not taken for the next placeholder. */
    @Test
    public void eachPlaceholderTakesItsOwnValue() throws Exception {
        // Each RecordedInvocation pairs a reflected setter with its arguments, the parameter index
        // first.
        RecordedInvocation name = new RecordedInvocation(PreparedStatement.class.getMethod("setString", int.class, String.class), new Object[] { 1, "a?b" });
        RecordedInvocation id = new RecordedInvocation(PreparedStatement.class.getMethod("setInt", int.class, int.class), new Object[] { 2, 7 });
        assertEquals("SELECT * FROM T WHERE NAME = 'a?b' AND ID = 7",
                new SQLParameterExpander("SELECT * FROM T WHERE NAME = ? AND ID = ?", Arrays.asList(name, id), null).getExpandedSQL());
    }

    /** A number given to setObject (as ij's "execute ... using" does) stays a number. */
    @Test
    public void setObjectNumberIsNotQuoted() throws Exception {
        // setObject with a target type of INTEGER: 7 is written bare, while the string given to
        // plain setObject is quoted.
        RecordedInvocation id = new RecordedInvocation(PreparedStatement.class.getMethod("setObject", int.class, Object.class, int.class), new Object[] { 1, 7, java.sql.Types.INTEGER });
        RecordedInvocation name = new RecordedInvocation(PreparedStatement.class.getMethod("setObject", int.class, Object.class), new Object[] { 2, "x" });
        assertEquals("SELECT * FROM T WHERE ID = 7 AND NAME = 'x'",
                new SQLParameterExpander("SELECT * FROM T WHERE ID = ? AND NAME = ?", Arrays.asList(id, name), null).getExpandedSQL());
    }
}
