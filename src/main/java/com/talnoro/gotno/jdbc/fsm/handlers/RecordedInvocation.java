package com.talnoro.gotno.jdbc.fsm.handlers;

import com.talnoro.ghv.jdbc.common.CalledProcedure;
import com.talnoro.ghv.jdbc.common.IdentifiedTable;
import com.talnoro.ghv.jdbc.common.VendorSupport;
import com.talnoro.gotno.jdbc.fsm.learn.TableIdentifier;
import com.ibm.zaldarex.logging.Level;
import com.ibm.zaldarex.logging.Logger;
import com.ibm.zaldarex.logging.LoggerFactory;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.text.MessageFormat;

/**
 * A method call captured with its arguments so it can be replayed later on another target object.
 */
public class RecordedInvocation {
	private static final Logger log = LoggerFactory.getLogger(RecordedInvocation.class.getName());

	private final Method method;
	private final Object[] args;

	public RecordedInvocation(Method method, Object[] args) {
		this.method = method;
		this.args = args;
	}

	/**
	 * Replays the recorded method on the given target, rewriting the schema in a leading SQL argument
	 * when a target schema is given.
	 * @param connectionHandler
	 * @param target
	 * @param targetSchema
	 * @param sourceSupport
	 * @param targetSupport
	 * @return result of invoking the method based on the target
	 * @throws IllegalArgumentException
	 * @throws IllegalAccessException
	 * @throws InvocationTargetException
	 */
	public Object replay(ConnectionHandler connectionHandler, Object target, String targetSchema, VendorSupport sourceSupport, VendorSupport targetSupport)
	throws IllegalArgumentException, IllegalAccessException, InvocationTargetException
	{
		log.log(Level.DEBUG, "Preparing to replay %s", method);

		// Starts as the recorded array itself; a copy is made only when the SQL is rewritten, so
		// the recorded arguments stay unchanged.
		Object[] theArgs = args;

		// If a target schema is given, it overrides the schema information in the sql string's first argument.
		if( targetSchema != null &&
				theArgs != null && theArgs.length > 0 &&
				theArgs[0] instanceof String )
		{
			final String oldsql = (String) theArgs[0];
			String newsql = oldsql;
			try {
				TableIdentifier identifier = new TableIdentifier(sourceSupport);
				identifier.parse(oldsql, connectionHandler);
				// Tables, then sequences, then any called procedure are rewritten in turn, each
				// step working on the previous step's output.
				for (IdentifiedTable recordedTable : identifier.getTables()) {
					newsql = recordedTable.replaceSchema(newsql, targetSchema, sourceSupport, targetSupport);
				}
				for (IdentifiedTable recordedSequence : identifier.getSequences()) {
					newsql = recordedSequence.replaceSchema(newsql, targetSchema, sourceSupport, targetSupport);
				}

				CalledProcedure recordedProc = identifier.getCalledProcedure();
				if (recordedProc != null) {
					newsql = recordedProc.replaceSchema(newsql, targetSchema, targetSupport);
				}

				// If parsing or rewriting throws before this point, the original arguments are
				// replayed unchanged.
				theArgs = new Object[args.length];
				System.arraycopy(args, 0, theArgs, 0, args.length);  //copy over all the arguments
				theArgs[0] = newsql;
				String msg = MessageFormat.format("The driver rewrote sql to include target schema {0}: ''{1}'' mapped to ''{2}''", //$NON-NLS-1$
						targetSchema, args[0], theArgs[0]);
				log.log(Level.DEBUG, msg);
				connectionHandler.emitNotification(com.zaldarex.vie.comms.logger.Logger.LogEvent.Level.DEBUG, msg);
			} catch (Exception e) {
				// The routine runs on a best effort basis: it should not fail the connection simulation if there is bad SQL.
				String msg = MessageFormat.format("Possible SQL parse failure for SQL string ''{0}''", newsql); //$NON-NLS-1$
				log.log(Level.DEBUG, e, msg);
				connectionHandler.emitNotification(com.zaldarex.vie.comms.logger.Logger.LogEvent.Level.DEBUG, msg);
			}
		}

		try {
			// With no target schema, or a first argument that is not a String, the recorded
			// arguments are passed as they are.
			final Object result = method.invoke(target, theArgs);
			log.log(Level.DEBUG, "Result %s", result);
			return result;
		} catch (IllegalArgumentException e) {
			log.log(Level.DEBUG, e, "Throwing");
			throw e;
		} catch (IllegalAccessException e) {
			log.log(Level.DEBUG, e, "Throwing");
			throw e;
		} catch (InvocationTargetException e) {
			log.log(Level.DEBUG, e, "Throwing");
			throw e;
		}
	}

	public Object getFirstArgument() {
		return getArgument(0);
	}

	/**
	 * @param paramIndex zero-based parameter index.
	 * @return the requested argument, or <code>null</code> if there is no argument at this index.
	 */
	public Object getArgument(int paramIndex) {
		// An index beyond the arguments, or null arguments, gives null rather than an exception; a
		// negative index still throws.
		if (args != null && args.length > paramIndex) {
			return args[paramIndex];
		}
		return null;
	}

	public Method getMethod() {
		return method;
	}
}
