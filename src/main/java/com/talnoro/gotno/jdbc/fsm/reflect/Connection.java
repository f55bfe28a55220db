/*
 * Resolves java.sql.Connection methods into Method constants once, when the interface is first
 * initialized, so callers can match or invoke them reflectively. Each lookup goes through the
 * nested helper to MethodReflectionUtils, and a failed lookup is logged there and leaves its
 * constant null.
 */
package com.talnoro.gotno.jdbc.fsm.reflect;

import java.lang.reflect.Method;

public interface Connection
{
    static final class ReflectionUtils
    {
        static final Method getMethod(
            final String name,
            final Class<?> ... parameterTypes )
        {
            return MethodReflectionUtils.getMethod( java.sql.Connection.class, name, parameterTypes );
        }
    }

    /**
     * Fields are filled in declaration order. A suffix lists the parameter types that pick an
     * overload, so prepareCall_String_int_int matches prepareCall(String, int, int) only, not its
     * one- or four-argument forms.
     */
    static final Method close = ReflectionUtils.getMethod( "close" );
    static final Method isClosed = ReflectionUtils.getMethod( "isClosed" );
    static final Method nativeSQL_String = ReflectionUtils.getMethod( "nativeSQL", String.class );
    static final Method prepareCall_String = ReflectionUtils.getMethod( "prepareCall", String.class );
    static final Method prepareCall_String_int_int = ReflectionUtils.getMethod( "prepareCall", String.class, int.class, int.class );
    static final Method prepareCall_String_int_int_int = ReflectionUtils.getMethod( "prepareCall", String.class, int.class, int.class, int.class );
    static final Method prepareStatement_String = ReflectionUtils.getMethod( "prepareStatement", String.class );
    static final Method prepareStatement_String_int = ReflectionUtils.getMethod( "prepareStatement", String.class, int.class );
    static final Method prepareStatement_String_intArray = ReflectionUtils.getMethod( "prepareStatement", String.class, int[].class );
    static final Method prepareStatement_String_StringArray = ReflectionUtils.getMethod( "prepareStatement", String.class, String[].class );
    static final Method prepareStatement_String_int_int = ReflectionUtils.getMethod( "prepareStatement", String.class, int.class, int.class );
    static final Method prepareStatement_String_int_int_int = ReflectionUtils.getMethod( "prepareStatement", String.class, int.class, int.class, int.class );
}
