package com.zaldarex.jdbc.proxy;

import com.ibm.zaldarex.logging.Level;
import com.ibm.zaldarex.logging.Logger;
import com.ibm.zaldarex.logging.LoggerFactory;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.sql.SQLException;

/**
 * Common parent class for all fixed proxies that contains the majority of the common code
 */
public abstract class AbstractFixedProxy {
    private static final Logger log = LoggerFactory.getLogger(AbstractFixedProxy.class.getName());
	/**
	 * Receives every call made on the fixed proxy, with this object passed as the proxy argument.
	 */
	private final InvocationHandler handler;
	/**
	 * Shared empty arrays for looking up and calling methods that take no arguments.
	 */
	protected static Class<?>[] noMethodArgs = new Class[0];
    protected static Object[] noCallArgs = new Object[0];

	/**
	 * Create a fixed proxy for a given type
	 *
	 * @param handler the instance used to pass on notifications
	 */
	protected AbstractFixedProxy(InvocationHandler handler) {
		this.handler = handler;
	}

	/**
	 * Retrieve a method object from a given class
	 * 
	 * @param objClass the {@link Class} to introspect
	 * @param methodName the desired method to reflect against
	 * @param argsClasses 0 or more classes used to determine method signature
	 * @return a {@link Method} object for the given class and signature
	 */
	protected static final Method getMethod(Class<?> objClass, String methodName, Class<?>... argsClasses){
		// Returns null after logging when the method is not found.
		try {
			return objClass.getMethod(methodName, argsClasses);
		} catch (Exception e) {
            log.log(Level.ERROR, e, "Failed to find JDBC method");
		}
		return null;
	}

	/**
	 * Handle a notification of a RecordedEvent
	 * 
	 * @param method the {@link Method} called
	 * @param args     the {@link Object}s passed to the call
	 * @return the result of the notification call
	 * @throws SQLException if the underlying call failed for a relevant reason
	 */
	protected final Object invoke(Method method, Object... args) throws SQLException{
		try {
			return handler.invoke(this, method, args);
		} catch (Throwable e) {
		    // Rethrows the first SQLException in the cause chain unchanged, so a driver error
		    // inside a wrapper reaches the caller as itself.
		    Throwable t = e;
		    while (t != null) {
		        if (t instanceof SQLException) {
		            throw (SQLException) t;
		        }
		        // A self-referencing cause ends the walk instead of looping forever.
		        if (t.getCause() == t) {
		            t = null;
		        }
		        else {
		            t = t.getCause();
		        }                   
		    }
		    // With no SQLException in the chain, the original is wrapped so the declared throws
		    // clause holds.
		    SQLException ex = new SQLException("GHProxy re-throwing exception");
		    ex.initCause(e);
            throw ex;
		}
	}

	/**
	 * Handle a notification for an event that should not declare exception checking
	 * 
	 * @param method the {@link Method} called
	 * @param args the {@link Object}s passed to the call
	 * @return the result of the notification call
	 */
	protected final Object safeInvoke(Method method, Object... args) {
		try {
			return handler.invoke(this, method, args);
		} catch (Throwable e) {
		    // For JDBC methods declaring no SQLException, every throwable becomes unchecked, an
		    // SQLException included.
		    throw new RuntimeException("GHProxy re-throwing exception", e);
		}
	}
}
