/*
 * Caches reflective handles for java.sql.PreparedStatement methods, both the no-argument execution
 * calls and the parameter setters, resolved once when the interface initializes. Each constant
 * goes through the nested helper, which fixes the target type and defers to MethodReflectionUtils.
 * A signature the runtime class lacks is logged and yields a null constant rather than an
 * exception.
 */
package com.talnoro.gotno.jdbc.fsm.reflect;

import java.io.InputStream;
import java.io.Reader;
import java.lang.reflect.Method;
import java.math.BigDecimal;
import java.net.URL;
import java.sql.Array;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.Date;
import java.sql.Ref;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.Calendar;

public interface PreparedStatement
{
    /**
     * Fixes the lookup target to java.sql.PreparedStatement, so each constant below lists only a
     * method name and parameter types.
     */
    static final class ReflectionUtils
    {
        static final Method getMethod(
            final String name,
            final Class<?> ... parameterTypes )
        {
            return MethodReflectionUtils.getMethod( java.sql.PreparedStatement.class, name, parameterTypes );
        }
    }

    /**
     * These no-argument lookups pick the PreparedStatement forms. addBatch(String),
     * execute(String) and the other SQL-taking overloads inherited from java.sql.Statement need a
     * String parameter, so they are not matched here.
     */
    static final Method addBatch = ReflectionUtils.getMethod( "addBatch" );
    static final Method clearParameters = ReflectionUtils.getMethod( "clearParameters" );
    static final Method execute = ReflectionUtils.getMethod( "execute" );
    static final Method executeQuery = ReflectionUtils.getMethod( "executeQuery" );
    static final Method executeUpdate = ReflectionUtils.getMethod( "executeUpdate" );
    static final Method setArray = ReflectionUtils.getMethod( "setArray", int.class, Array.class );
    /**
     * Lookup is by exact parameter types, so this matches setAsciiStream(int, InputStream, int)
     * only, not the long-length or length-free overloads. The same holds for setBinaryStream and
     * setCharacterStream below.
     */
    static final Method setAsciiStream = ReflectionUtils.getMethod( "setAsciiStream", int.class, InputStream.class, int.class );
    static final Method setBigDecimal = ReflectionUtils.getMethod( "setBigDecimal", int.class, BigDecimal.class );
    static final Method setBinaryStream = ReflectionUtils.getMethod( "setBinaryStream", int.class, InputStream.class, int.class );
    static final Method setBlob = ReflectionUtils.getMethod( "setBlob", int.class, Blob.class );
    /**
     * Primitive parameters are named by their primitive class, so boolean.class matches
     * setBoolean(int, boolean). Boolean.class would match nothing and leave the field null.
     */
    static final Method setBoolean = ReflectionUtils.getMethod( "setBoolean", int.class, boolean.class );
    static final Method setByte = ReflectionUtils.getMethod( "setByte", int.class, byte.class );
    static final Method setBytes = ReflectionUtils.getMethod( "setBytes", int.class, byte[].class );
    static final Method setCharacterStream = ReflectionUtils.getMethod( "setCharacterStream", int.class, Reader.class, int.class );
    static final Method setClob = ReflectionUtils.getMethod( "setClob", int.class, Clob.class );
    static final Method setDate = ReflectionUtils.getMethod( "setDate", int.class, Date.class );
    /**
     * Where a name is overloaded, a suffix lists the parameter types. setDate keeps the
     * two-argument form, and setDate_int_Date_Calendar adds the Calendar that supplies the time
     * zone.
     */
    static final Method setDate_int_Date_Calendar = ReflectionUtils.getMethod( "setDate", int.class, Date.class, Calendar.class );
    static final Method setDouble = ReflectionUtils.getMethod( "setDouble", int.class, double.class );
    static final Method setFloat = ReflectionUtils.getMethod( "setFloat", int.class, float.class );
    static final Method setInt = ReflectionUtils.getMethod( "setInt", int.class, int.class );
    static final Method setLong = ReflectionUtils.getMethod( "setLong", int.class, long.class );
    static final Method setNull_int_int = ReflectionUtils.getMethod( "setNull", int.class, int.class );
    static final Method setNull_int_int_String = ReflectionUtils.getMethod( "setNull", int.class, int.class, String.class );
    static final Method setObject_int_Object = ReflectionUtils.getMethod( "setObject", int.class, Object.class );
    static final Method setObject_int_Object_int = ReflectionUtils.getMethod( "setObject", int.class, Object.class, int.class );
    static final Method setObject_int_Object_int_int = ReflectionUtils.getMethod( "setObject", int.class, Object.class, int.class, int.class );
    static final Method setRef_int_Ref = ReflectionUtils.getMethod( "setRef", int.class, Ref.class );
    static final Method setShort_int_short = ReflectionUtils.getMethod( "setShort", int.class, short.class );
    static final Method setString_int_String = ReflectionUtils.getMethod( "setString", int.class, String.class );
    static final Method setTime_int_Time = ReflectionUtils.getMethod( "setTime", int.class, Time.class );
    static final Method setTime_int_Time_Calendar = ReflectionUtils.getMethod( "setTime", int.class, Time.class, Calendar.class );
    static final Method setTimestamp_int_Timestamp = ReflectionUtils.getMethod( "setTimestamp", int.class, Timestamp.class );
    static final Method setTimestamp_int_Timestamp_Calendar = ReflectionUtils.getMethod( "setTimestamp", int.class, Timestamp.class, Calendar.class );
    static final Method setURL_int_URL = ReflectionUtils.getMethod( "setURL", int.class, URL.class );
}
