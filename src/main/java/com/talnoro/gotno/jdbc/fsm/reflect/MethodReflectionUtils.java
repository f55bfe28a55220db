/*
 * Shared lookup behind each reflect interface's constants: it asks the given type for a public
 * method with exactly these parameter types. On failure it logs where the request came from and
 * returns null instead of throwing.
 */
package com.talnoro.gotno.jdbc.fsm.reflect;

import com.ibm.zaldarex.logging.Level;
import com.ibm.zaldarex.logging.Logger;
import com.ibm.zaldarex.logging.LoggerFactory;

import java.lang.reflect.Method;

final class MethodReflectionUtils
{
    private static final Logger logger = LoggerFactory.getLogger( MethodReflectionUtils.class.getName() );
    
	static final Method getMethod(
          final Class<?> type,
          final String name,
          final Class<?> ... parameterTypes )
    {
        try
        {
            return type.getMethod( name, parameterTypes );
        }
        catch ( final Exception ex )
        {
            try
            {
                // Frame 3 is the interface field initializer that requested the method
                final String className = ex.getStackTrace()[ 3 ].getClassName();
                // If the stack holds fewer than four frames, the index throws, and the inner catch
                // logs the message without a location.
                final int lineNumber = ex.getStackTrace()[ 3 ].getLineNumber();
                logger.log( Level.ERROR, "Invalid method specified in %s at line %s: %s", className, lineNumber, ex.getMessage() );
            }
            catch ( final Exception ignored )
            {
                logger.log( Level.ERROR, "Invalid method specified: %s", ex.getMessage() );
            }

            return null;
        }
    }

    private MethodReflectionUtils() {}
}
