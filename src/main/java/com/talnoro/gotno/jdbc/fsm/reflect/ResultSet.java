/*
 * Holds reflective handles for java.sql.ResultSet.getStatement() and next(), resolved through
 * MethodReflectionUtils when the interface initializes. A failed lookup is logged and leaves that
 * constant null.
 */
package com.talnoro.gotno.jdbc.fsm.reflect;

import java.lang.reflect.Method;

public interface ResultSet
{
    static final class ReflectionUtils
    {
        static final Method getMethod(
            final String name,
            final Class<?> ... parameterTypes )
        {
            return MethodReflectionUtils.getMethod( java.sql.ResultSet.class, name, parameterTypes );
        }
    }

    static final Method getStatement = ReflectionUtils.getMethod( "getStatement" );
    static final Method next = ReflectionUtils.getMethod( "next" );
}
