/*
 * Holds the reflective handle for java.sql.DatabaseMetaData.getConnection(), looked up through
 * MethodReflectionUtils when the interface initializes and left null if the lookup fails.
 */
package com.talnoro.gotno.jdbc.fsm.reflect;

import java.lang.reflect.Method;

public interface DatabaseMetaData
{
    static final class ReflectionUtils
    {
        static final Method getMethod(
            final String name,
            final Class<?> ... parameterTypes )
        {
            return MethodReflectionUtils.getMethod( java.sql.DatabaseMetaData.class, name, parameterTypes );
        }
    }

    static final Method getConnection = ReflectionUtils.getMethod( "getConnection" );
}
