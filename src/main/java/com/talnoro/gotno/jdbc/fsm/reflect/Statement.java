/*
 * Caches reflective handles for java.sql.Statement methods, looked up once when the interface
 * initializes through the nested helper and MethodReflectionUtils. Any failed lookup is logged and
 * leaves that constant null.
 */
package com.talnoro.gotno.jdbc.fsm.reflect;

import java.lang.reflect.Method;

public interface Statement
{
    static final class ReflectionUtils
    {
        static final Method getMethod(
            final String name,
            final Class<?> ... parameterTypes )
        {
            return MethodReflectionUtils.getMethod( java.sql.Statement.class, name, parameterTypes );
        }
    }

    static final Method getConnection = ReflectionUtils.getMethod( "getConnection" );
    /**
     * Unlike the same names among the PreparedStatement constants, these overloads take the SQL
     * text as a String, which the suffix records.
     */
    static final Method addBatch_String = ReflectionUtils.getMethod( "addBatch", String.class );
    static final Method close = ReflectionUtils.getMethod( "close" );
    static final Method execute_String = ReflectionUtils.getMethod( "execute", String.class );
    /**
     * The trailing parameter selects the generated-keys variant: an int flag, an int array of
     * column indexes, or a String array of column names. Each is matched exactly as listed.
     */
    static final Method execute_String_int = ReflectionUtils.getMethod( "execute", String.class, int.class );
    static final Method execute_String_intArray = ReflectionUtils.getMethod( "execute", String.class, int[].class );
    static final Method execute_String_StringArray = ReflectionUtils.getMethod( "execute", String.class, String[].class );
    static final Method executeQuery_String = ReflectionUtils.getMethod( "executeQuery", String.class );
    static final Method executeUpdate_String = ReflectionUtils.getMethod( "executeUpdate", String.class );
    static final Method executeUpdate_String_int = ReflectionUtils.getMethod( "executeUpdate", String.class, int.class );
    static final Method executeUpdate_String_intArray = ReflectionUtils.getMethod( "executeUpdate", String.class, int[].class );
    static final Method executeUpdate_String_StringArray = ReflectionUtils.getMethod( "executeUpdate", String.class, String[].class );
}
