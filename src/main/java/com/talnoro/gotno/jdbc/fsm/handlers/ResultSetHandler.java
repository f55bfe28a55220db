package com.talnoro.gotno.jdbc.fsm.handlers;

import com.talnoro.gotno.jdbc.fsm.learn.LearnStoredProcedureTask;
import com.ibm.zaldarex.logging.Level;
import com.ibm.zaldarex.logging.Logger;
import com.ibm.zaldarex.logging.LoggerFactory;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * Proxy handler over a vendor result set that answers wrapper and getStatement calls itself and
 * learns rows while a stored procedure learn task runs.
 */
public class ResultSetHandler implements InvocationHandler{

	private static final Logger log = LoggerFactory.getLogger(ResultSetHandler.class.getName());

	private static final Set<Method> rowLearningMethods;

	static {
		// Matching is by name alone, so every overload of these cursor methods is intercepted.
		Method[] allMethods = ResultSet.class.getDeclaredMethods();

		HashSet<Method> methods = new HashSet<Method>();
		
        for (Method method: allMethods) {
            if (method.getName().equals("absolute") //$NON-NLS-1$
            	|| method.getName().equals("first") //$NON-NLS-1$
            	|| method.getName().equals("last") //$NON-NLS-1$
            	|| method.getName().equals("previous") //$NON-NLS-1$
            	|| method.getName().equals("next") //$NON-NLS-1$
            	|| method.getName().equals("relative")) { //$NON-NLS-1$
            	methods.add(method);
            }
        }
        
        rowLearningMethods = Collections.unmodifiableSet(methods);
	}

	/** The {@link Statement} instance that generated this result set. */
	private final Statement statement;
	private final ResultSet delegate;
	private final StatementHandler statementHandler;
	private final String resultSetTable;
	private final int rowCountLimit;
	
	private int learnedRowCount = 0;
	// the delegate's row number: a forward-only cursor only moves by next(), and Derby's refuses getRow()
	private int row = 0;
	private boolean sentNotification = false;
	
	public ResultSetHandler(Statement statement, ResultSet delegate, StatementHandler statementHandler, String resultSetTable) {
		log.log(Level.DEBUG, "Building result set handler to wrap %s", delegate.getClass().getName());
		this.statement = statement;
		this.delegate = delegate;
		this.statementHandler = statementHandler;
		this.resultSetTable = resultSetTable;
		this.rowCountLimit = statementHandler.getHandler().getMaxResultSetRowCount();
	}
	
	@Override
	public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
		
		log.log(Level.DEBUG, "Simulating method %s", method.getName());

		
		if ("isWrapperFor".equals(method.getName())) { //$NON-NLS-1$
			// There's no actual instance to unwrap; just check the provided class is sensible
			Class<?> wrappedClass = (Class<?>) args[0];
			// Checked against the proxy, because the vendor result set is never exposed through
			// unwrap.
			return Boolean.valueOf(wrappedClass.isInstance(proxy));
		} else if ("unwrap".equals(method.getName())) { //$NON-NLS-1$
			// There's no actual instance to unwrap; just check the provided class is sensible then cast this instance.
			// This will produce a ClassCastException if the provided class is not compatible. 
			Class<?> wrappedClass = (Class<?>) args[0];
			return wrappedClass.cast(proxy);
		}
		
		// This is a patch to the vendor-supplied ResultSet (it doesn't override any real behaviour of the vendor-supplied
		// result set.) It supplies the Statement that generated this result set as a result of a call to
		// ResultSet.getStatement().
		if (method.equals(com.talnoro.gotno.jdbc.fsm.reflect.ResultSet.getStatement)) {
			return statement;
		}
		
		// Intercept methods that could cause the current row to change. 
		if (rowLearningMethods.contains(method)) {
			// The cursor moves on the delegate first; the row is only read once the move has
			// returned true.
			Object result = invokeDelegate(method, args);
			// Learn a row if the result is true (row changed.)
			if((Boolean) result) {
				row = "next".equals(method.getName()) ? row + 1 : delegate.getRow();
				LearnStoredProcedureTask learnTask = statementHandler.getLearnTask();
				if(learnTask != null) {
					// rowCountLimit comes from the handler once at construction; with a limit of
					// zero or less no row is ever learned.
					if(learnedRowCount < rowCountLimit) {
						try {
							if(learnTask.recordResultSetRow(delegate, resultSetTable, row)) {
								// Only rows the task reports as recorded count toward the limit.
								learnedRowCount++;
							}
						} catch(Exception e) {
							String msg = "Failed to learn result set row for stored procedure " + learnTask.getProc().getName();
							log.log(Level.WARNING, e, msg);
							statementHandler.getHandler().emitNotification(com.zaldarex.vie.comms.logger.Logger.LogEvent.Level.WARN, msg);
						}
					} else if(!sentNotification) {
						sentNotification = true;
						String msg = "The JDBC driver reached the maximum result set row count for stored procedure " + learnTask.getProc().getName() + ". Any remaining rows will not be learned.";
						statementHandler.getHandler().emitNotification(com.zaldarex.vie.comms.logger.Logger.LogEvent.Level.INFO, msg);
					}
				}
			}
			return result;
		}
		
		// Every other call goes straight to the vendor result set.
		return invokeDelegate(method, args);
	}

	/**
	 * Calls the vendor result set; its own exception reaches the caller, not the reflection wrapper.
	 */
	private Object invokeDelegate(Method method, Object[] args) throws Throwable {
		try {
			return method.invoke(delegate, args);
		} catch (InvocationTargetException e) {
			throw e.getCause();
		}
	}

}
