package com.talnoro.gotno.jdbc.fsm.handlers;

import com.talnoro.ghv.jdbc.common.CalledProcedure;
import com.talnoro.ghv.jdbc.common.JDBCReport;
import com.talnoro.gotno.jdbc.DriverConstants;
import com.talnoro.gotno.jdbc.fsm.Mode;
import com.talnoro.gotno.jdbc.fsm.Scheduler;
import com.talnoro.gotno.jdbc.fsm.learn.LearnStoredProcedureTask;
import com.talnoro.gotno.jdbc.fsm.learn.SQLParameterExpander;
import com.talnoro.gotno.jdbc.fsm.learn.TableIdentifier;
import com.zaldarex.jdbc.config.DriverConfiguration;
import com.zaldarex.jdbc.config.DriverConfigurationAgent;
import com.zaldarex.jdbc.config.DriverConfigurationFactory;
import com.zaldarex.jdbc.proxy.ProxyStrategyFactory;
import com.zaldarex.vie.comms.proxy.Proxy;
import com.ibm.zaldarex.logging.Level;
import com.ibm.zaldarex.logging.Logger;
import com.ibm.zaldarex.logging.LoggerFactory;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;
import java.util.Set;
import java.util.concurrent.Callable;

/**
 * A handler which acts as a proxy around a statement.
 * 
 */
public class StatementHandler implements InvocationHandler {
	
	private static final Logger log = LoggerFactory
			.getLogger(StatementHandler.class.getName());
	
	/**
	 * The list of methods we reflectively keep track of.
	 * <ul>
	 * <li>setString</li>
	 * <li>setInt</li>
	 * <li>addBatch</li>
	 * <li>clearBatch</li>
	 * </ul>
	 */
	private final static Set<Method> methodsToBuffer;
	private final static Set<Method> methodsToSupress;
	private final static Set<Method> executionMethods;
	private final static Set<Method> postExecutionMethods;
	
	static {
		Method[] statementMethods = Statement.class.getDeclaredMethods();
		Method[] preparedStatementMethods = PreparedStatement.class.getDeclaredMethods();
		Method[] callableStatementMethods = CallableStatement.class.getDeclaredMethods();
		Set<Method> bufferableMethodSet = new HashSet<Method>();
		
		for(Method m : statementMethods) {
			if(m.getName().startsWith("set") || m.getName().equals("addBatch") || m.getName().equals("clearBatch")) {
				bufferableMethodSet.add(m);
			}
		}
		
		for(Method m : preparedStatementMethods) {
			if(m.getName().startsWith("set") || m.getName().equals("addBatch") || m.getName().equals("clearParameters")) {
				bufferableMethodSet.add(m);
			}
		}
		
		for(Method m : callableStatementMethods) {
			if(m.getName().startsWith("set") || m.getName().startsWith("registerOutParameter")) {
				bufferableMethodSet.add(m);
			}
		}
		
		methodsToBuffer = Collections.unmodifiableSet(bufferableMethodSet);
		
		Set<Method> executionMethodSet = new HashSet<Method>();
		
		for(Method m : statementMethods) {
			if(m.getName().startsWith("execute")) {
				executionMethodSet.add(m);
			}
		}
		
		for(Method m : preparedStatementMethods) {
			if(m.getName().startsWith("execute")) {
				executionMethodSet.add(m);
			}
		}
		
		executionMethods = Collections.unmodifiableSet(executionMethodSet);
		
		Set<Method> postexecutionMethodSet = new HashSet<Method>();
		
		for(Method m : statementMethods) {
			if(m.getName().equals("getGeneratedKeys") || m.getName().equals("getMoreResults") || m.getName().equals("getResultSet") || m.getName().equals("getUpdateCount")
					|| m.getName().equals("getWarnings") || m.getName().equals("clearWarnings")) {
				postexecutionMethodSet.add(m);
			}
		}
		
		for(Method m : callableStatementMethods) {
			if(m.getName().startsWith("get") || m.getName().equals("wasNull")) {
				postexecutionMethodSet.add(m);
			}
		}
		
		postExecutionMethods = Collections.unmodifiableSet(postexecutionMethodSet);
		
		// registerOutParameter also falls under methodsToBuffer through its name prefix, so it is
		// both recorded and, during procedure simulation, held back from statements.
		Set<Method> notsupportedMethodSet = new HashSet<Method>();
		
		for(Method m : callableStatementMethods) {
			if(m.getName().equals("registerOutParameter")) {
				notsupportedMethodSet.add(m);
			}
		}
		
		methodsToSupress = Collections.unmodifiableSet(notsupportedMethodSet);
	}
	
	private static Scheduler scheduler;
	/**
	 * This value is shared by all statements and is guarded by the class lock, so the restricted
	 * interval is enforced across every connection in the JVM.
	 */
	private static long lastExecution = 0;
	
	private Statement proxyStatement;

	private final ConnectionHandler connection;

	private RecordedInvocation creationInvocation;

	private final List<RecordedInvocation> invocations = new LinkedList<RecordedInvocation>();
	
	private LearnStoredProcedureTask storedProcedureTask;
	
	private CalledProcedure proc = null;

	private StoredProcedureSimulator storedProcedureSimulator;
	
	private Statement realStatement;
	
	private DriverConfiguration virtualStatementConfiguration;

	private Statement virtualStatement;
	
	private Statement lastExecutionStatement;

	private boolean closed = false;

	/*
	 * Stored Procedure Resultset processing.
	 * 
	 */
	private int storedProcRSCount = 0;
	
	// unique id relating to the resultSet table created with storedProcedureTask
	private int storedProcResultID = 0;
	
	// whether the next result set is recorded as a stored procedure result table
	private boolean recordGetResultSetCall = true;


	/**
	 * Builds the handler from the connection method that created the statement. The creation call
	 * is kept so it can be replayed onto a real or virtual connection later. For prepare or call
	 * methods whose first argument is SQL text, the called procedure is identified straight away;
	 * createStatement has no SQL, so proc stays null until an execute supplies some.
	 */
	public StatementHandler(final ConnectionHandler connection, final Method m,
			final Object[] args) throws IllegalArgumentException,
			IllegalAccessException, InvocationTargetException, SQLException {
		this.connection = connection;

		this.creationInvocation = new RecordedInvocation(m, args);
		//Check the statement type is not a CREATE STATEMENT and identify the procedure called
		if(!"createStatement".equals(m.getName())) {
			if (args != null && args.length > 0 && (args[0] instanceof String)) {
				String sql = (String)args[0];
				TableIdentifier tID = new TableIdentifier(connection.getRealVendorSupport());
				tID.parse(sql, connection);
				this.proc = tID.getCalledProcedure();
			}
		}
	}

	public Statement getProxyStatement() {
		return this.proxyStatement;
	}

	public void setProxyStatement(final Statement proxyStatement) {
		this.proxyStatement = proxyStatement;
	}

	@Override
	public Object invoke(final Object proxy, final Method method,
			final Object[] args) throws Throwable {
		if ("isWrapperFor".equals(method.getName())) {
			@SuppressWarnings("unchecked")
			Class<Object> cls = (Class<Object>) args[0];
			return cls.isInstance(proxy);
		} else if ("unwrap".equals(method.getName())) {
			@SuppressWarnings("unchecked")
			Class<Object> cls = (Class<Object>) args[0];
			return cls.cast(proxy);
		} else if (method.equals(com.talnoro.gotno.jdbc.fsm.reflect.Statement.getConnection)) {
			return this.connection.getProxyConnection();
		} else if (method.equals(com.talnoro.gotno.jdbc.fsm.reflect.Statement.close)) {
			// Close can be called more than once: the delegates are null-checked, and later calls
			// simply find nothing left to close. Every call except close, isClosed, getConnection,
			// isWrapperFor and unwrap fails once this flag is set.
			this.closed = true;

			if (this.storedProcedureSimulator != null){
				this.storedProcedureSimulator.close();
				this.storedProcedureSimulator = null;
			}
			
			if (this.storedProcedureTask != null) {
				this.storedProcedureTask.close();
			}
			
			if (this.realStatement != null) {
				this.realStatement = closeStatement(this.realStatement);
			}

			if (this.virtualStatement != null) {
				this.virtualStatementConfiguration = null;
				this.virtualStatement = closeStatement(this.virtualStatement);
			}

			this.lastExecutionStatement = null;

			this.creationInvocation = null;
			this.invocations.clear();
			
			// Removing the record holding to this statement
			if (this.connection instanceof DataSourceConnectionHandler && this.proxyStatement instanceof PreparedStatement){
				((DataSourceConnectionHandler)this.connection).getPooledConnection().statementClosed((PreparedStatement)this.proxyStatement);
			}
			
			return null;
		} else if (method.getName().equals("isClosed")) {
			return this.closed;
		}

		if (this.closed) {
			throw new SQLException("Statement is already closed");
		}

		// clearParameters drops only the recorded parameter setters, so addBatch, statement settings
		// such as setMaxRows and other recorded calls are still replayed. The call itself is then
		// forwarded as usual.
		if (method.getName().equals("clearParameters")) {
			ListIterator<RecordedInvocation> iter = this.invocations.listIterator();
			
			while(iter.hasNext()) {
				Method recorded = iter.next().getMethod();
				if(recorded.getName().startsWith("set") && !Statement.class.equals(recorded.getDeclaringClass())) {
					iter.remove();
				}
			}
		}

		Statement statement = null;
		String virtualSchema = null;
		Callable<JDBCReport> learnCallable = null;
		final Mode mode = this.connection.getMode();

		// Chooses the delegate statement for this call. Post-execution calls such as getResultSet
		// or the CallableStatement getters must go to the statement that ran the last execute,
		// whatever the current mode; otherwise they would read results from a statement that never
		// executed. Before any execute (getWarnings after prepare) they go to the mode's statement.
		Block: {
			if (postExecutionMethods.contains(method) && this.lastExecutionStatement != null) {
				statement = this.lastExecutionStatement;
			} else {
				switch (mode) {
				case INACTIVE:
					// Close the simulation statement as there will be no more
					// simulation calls
					this.virtualStatement = closeStatement(this.virtualStatement);
					this.virtualStatementConfiguration = null;

					if (this.storedProcedureSimulator != null){
						this.storedProcedureSimulator.close();
						this.storedProcedureSimulator = null;
					}
					
					// Run it against the real database.

					if (this.realStatement == null) {
						this.realStatement = startStatement(this.connection.getRealConnection(), null, true);
					}

					statement = this.realStatement;
					break Block;

				case LEARN:
					// Run it against the real database, but set up a learn action
					// so we can build up the table model later.

					if (executionMethods.contains(method)) {
						final RecordedInvocation thisInvocation = new RecordedInvocation(
								method, args);
						learnCallable = setupLearnAction(thisInvocation);
					}

					// Close the simulation statement as there will be no more
					// simulation calls
					this.virtualStatement = closeStatement(this.virtualStatement);
					this.virtualStatementConfiguration = null;

					if (this.storedProcedureSimulator != null) {
						this.storedProcedureSimulator.close();
						this.storedProcedureSimulator = null;
					}
					

					// Run it against the real database.
					if (this.realStatement == null) {
						this.realStatement = startStatement(
								this.connection.getRealConnection(), null, true);
					}

					statement = this.realStatement;
					break Block;

				case SIMULATE:
					
					// Simulated execution waits until this connection's queued notifications have
					// run, so learning and notification side effects are complete before the model
					// is queried.
					waitForQueue();
					
					if(this.connection.isRestricted() && executionMethods.contains(method)) {
						synchronized(StatementHandler.class) {
							// Wait for the restricted interval between each SQL execution on a Restricted Simulation
							
							long now = System.currentTimeMillis();
							long diff = now - lastExecution;
							// With a 100 ms interval and only 30 ms since the last execution, the
							// thread sleeps 70 ms. The class lock is held while sleeping, so
							// restricted executions run one at a time.
							if(diff < DriverConstants.getRestrictedSQLInterval()) {
								long waitTime = ((long)(DriverConstants.getRestrictedSQLInterval())) - diff;
								log.log(Level.DEBUG, "Connection is restricted, so sleeping for %sms", waitTime);
								Thread.sleep(waitTime);
							}
							
							lastExecution = System.currentTimeMillis();
						}
					}
					// Close the actual statement as we will no longer be calling
					// the actual database.
					this.realStatement = closeStatement(this.realStatement);

					// Run it against the model.
					virtualSchema = this.connection.getVirtualDBSchema();
					
					if ((this.proc != null) && (this.creationInvocation.getFirstArgument() instanceof String) && this.connection.simulateProcedures() ) {
						// stored procedure simulation does not use a virtual statement; a plain
						// statement's procedure is that of its last execution, so it keeps one
						statement = null;

					} else {
						
						DriverConfiguration config = this.connection.getCurrentConfig();
						
						// The configuration is compared by identity; when it changes, the virtual
						// statement and the simulator are rebuilt against the new configuration.
						if(this.virtualStatementConfiguration != config) {
							this.virtualStatement = closeStatement(this.virtualStatement);	
							
							if (this.storedProcedureSimulator != null){
								this.storedProcedureSimulator.close();
								this.storedProcedureSimulator = null;
							}
						}
						
						if(this.virtualStatement == null) {
							this.virtualStatementConfiguration = config;
							this.virtualStatement = startStatement(this.connection.getVirtualConnection(), virtualSchema, false);
						}
						
						statement = this.virtualStatement;
					}
					
					break Block;

				}
			}
		}

		// Setters and batch calls are recorded in every mode, so startStatement can replay them
		// onto a freshly created real or virtual statement when the mode or configuration changes
		// later.
		final RecordedInvocation thisInvocation = new RecordedInvocation(method, args);		
		if (methodsToBuffer.contains(method)) {
			this.invocations.add(thisInvocation);
		}
		
		// Calls suppressed during stored procedure simulation are not passed on
		if ((mode == Mode.SIMULATE) && this.connection.simulateProcedures() && methodsToSupress.contains(method)) {
			return null;
		}

		CalledProcedure calledProc = this.proc;

		if (executionMethods.contains(method)) {
			this.lastExecutionStatement = statement;

			if (!(this.creationInvocation.getFirstArgument() instanceof String) && method.getName().equals("executeBatch")) {
				// A plain statement's batch holds its SQL in addBatch calls: each is notified, and
				// learned, as if executed on its own. The batch is then spent: it is neither
				// notified again nor replayed onto a later statement.
				ListIterator<RecordedInvocation> iter = this.invocations.listIterator();
				while (iter.hasNext()) {
					RecordedInvocation batched = iter.next();
					if (batched.getMethod().equals(com.talnoro.gotno.jdbc.fsm.reflect.Statement.addBatch_String)) {
						iter.remove();
						RecordedInvocation single = new RecordedInvocation(com.talnoro.gotno.jdbc.fsm.reflect.Statement.execute_String, new Object[] { batched.getFirstArgument() });
						schedule(new SQLNotification(this.connection.getConnectionURL(), (String) batched.getFirstArgument(), mode == Mode.LEARN ? setupLearnAction(single) : null));
					}
				}
			} else {
				String sql = findSQL(method, args);
				SQLNotification notify = new SQLNotification(this.connection.getConnectionURL(), sql, learnCallable);
				schedule(notify);
				if (method.getName().equals("executeBatch")) {
					// a prepared statement's batch is spent too: its addBatch calls are not replayed again
					ListIterator<RecordedInvocation> iter = this.invocations.listIterator();
					while (iter.hasNext()) {
						if (iter.next().getMethod().getName().equals("addBatch")) {
							iter.remove();
						}
					}
				}
			}
			
			//Process Procedure model for reuse
			
				TableIdentifier tID = new TableIdentifier(connection.getRealVendorSupport());
				tID.parse(findOriginalSQL(method, args), connection);
				this.proc = tID.getCalledProcedure();
				calledProc = this.proc;
			
			// A new procedure call restarts result-set numbering; a non-procedure execution drops
			// the learn task so that later result sets are not recorded as procedure tables.
			if (this.proc != null){
				// now ready for resultset handling, reset the resultset count
				storedProcRSCount = 0;
				recordGetResultSetCall = true;
			} else if (storedProcedureTask != null) {
				storedProcedureTask.close();
				storedProcedureTask = null;
			}
		
			// Any simulator from the previous execution is discarded, and a new one is created
			// below only when the call is simulated as a procedure.
			if (this.storedProcedureSimulator != null){
				this.storedProcedureSimulator.close();
				this.storedProcedureSimulator = null;
			}
		}
	

		
		// A zero index means the result set came from a statement-level call and is numbered by
		// storedProcRSCount; a negative index, -1 - position, marks a procedure OUT parameter read
		// through getObject. For example, position 0 gives -1 and position 2 gives -3, so the two
		// kinds never collide with the positive counter values.
		int resultSetAvailableIndex = 0;
		
		// watch out if nested calls on the result set or statement. Many cases.
		boolean possibleResultSetReturned = recordGetResultSetCall;

		if (method.getName().equals("getGeneratedKeys")){
			possibleResultSetReturned = false;
		}

		else if (method.getName().equals("getMoreResults")){
			recordGetResultSetCall = true;
		}
		
			else if (method.getName().equals("getObject")){
						
				if (storedProcedureTask != null){
					possibleResultSetReturned = true;

					int index = 0;
					if (args[0] instanceof Integer) {
						Integer i = (Integer) args[0];
						index = storedProcedureTask.findParameterArgPositionFromInvocationIndex(i);

					} else {
						String src = (String) args[0];
						index = storedProcedureTask.findParameterArgPositionFromParamName(src);
					}



					resultSetAvailableIndex = -1 - index;
				}
			}

		
		Object ret = null;

		// Processing some results
		
		
		try {
			// calledProc holds the procedure for this execution, or the one from the previous execution
			// for continuation calls. Non-execution calls other than post-execution getters fall
			// through with a null result, except on a plain statement, which has a statement of its own.
			if ((calledProc != null) && (mode == Mode.SIMULATE) && this.connection.simulateProcedures()) {
				if (executionMethods.contains(method)) {
					// Stored Procedure Start.
					// Hand off the CalledProcedure, the ConnectionHandler, and the List of Invocations using new class
							
					this.storedProcedureSimulator = new StoredProcedureSimulator(calledProc, this.invocations, connection);
					
					if ("execute".equals(method.getName())){
						ret = this.storedProcedureSimulator.getResult();
					}
					
					else if ("executeQuery".equals(method.getName())) {
						ret = this.storedProcedureSimulator.getResultSet(connection.getVirtualConnectionURL());
						
						if (ret == null){
							throw new SQLException("The simulated stored procedure invocation did not return a result set");
						}						
					}
					
					//execute update
					else if ("executeUpdate".equals(method.getName())) {
						ret = this.storedProcedureSimulator.getUpdateCount();	
					}
				

				}
				
				else {
					// Stored Procedure Continuation

					// This will retrieve the result set or return value.
					if (this.storedProcedureSimulator != null && postExecutionMethods.contains(method)){
						ret = this.storedProcedureSimulator.handle(method, args, connection.getVirtualConnectionURL());
					} else if (statement != null) {
						// a plain statement's other calls, such as setMaxRows, go to its own statement
						ret = thisInvocation.replay(this.connection, statement, virtualSchema,
								this.connection.getRealVendorSupport(), this.connection.getSimulationVendorSupport());
					}
				}

			} else {
				log.log(Level.DEBUG, "Running statement delegate");
				ret = thisInvocation.replay(this.connection,
						statement,
						virtualSchema,
						this.connection.getRealVendorSupport(),
						this.connection.getSimulationVendorSupport());
				

				// The learn task runs after the real execution, so it sees the statement's real
				// results. Its id ties later result-set tables to this call, and a negative id
				// disables recording.
				if ((calledProc != null) && executionMethods.contains(method) && (mode == Mode.LEARN)) {
					if (this.storedProcedureTask != null) {
						this.storedProcedureTask.close();
					}
					this.storedProcedureTask = new LearnStoredProcedureTask(calledProc, this.connection, statement, this.invocations);
					//basically, this is a SQL capture task
					this.storedProcResultID = this.storedProcedureTask.call();
				}
			}
		} catch (final InvocationTargetException ex) {
			log.log(Level.DEBUG, ex, "Caught invocation target exception");

			// The underlying driver's exception is rethrown unwrapped, so callers see the original
			// SQLException instead of a reflection wrapper.
			throw ex.getCause();
		} catch (final Exception ex) {
			log.log(Level.DEBUG, ex, "Caught exception");

			throw ex;
		}
		
		if (ret instanceof ResultSet) {
			
			// testing LearnStoredProcedureTask for recognition - means it is a stored procedure.
			String rsTable = null;

			if ((this.storedProcedureTask != null) && possibleResultSetReturned && (this.storedProcResultID >= 0)){

				if (resultSetAvailableIndex == 0){
					// nested call to .getResultSet(), only name the table with this.
					this.recordGetResultSetCall = false;
					// Only the first result set after an execute or getMoreResults is numbered and
					// recorded; clearing the flag stops nested getResultSet calls on the same
					// result from creating duplicate tables. The numbering starts at 1, because
					// the counter is reset to 0 on each execution.
					resultSetAvailableIndex = ++this.storedProcRSCount;
				}

				rsTable = this.storedProcedureTask.createResultSetTable((ResultSet)ret, this.storedProcResultID, resultSetAvailableIndex);
			}
			
			// Every result set is wrapped so that calls made through it can be traced back to this
			// statement's proxy.
			final ResultSetHandler handler = new ResultSetHandler(this.proxyStatement, (ResultSet) ret, this, rsTable);
			ret = ProxyStrategyFactory.getStrategy().createResultSet(handler);
		}

		return ret;
	}

	/**
	 * Calculates the executed SQL by looking at either the string passed to the
	 * execute method, or the string used to create the statement.
	 * 
	 * @param method
	 *            The method that was called.
	 * @param args
	 *            The arguments passed into the method.
	 * @return The SQL that was executed. For a PreparedStatement this will have
	 *         all the parameter placeholders replaced with the values that were
	 *         set.
	 * @throws SQLException
	 *             If there is problem retrieveing any values.
	 */
	private String findSQL(final Method method, final Object[] args)
			throws SQLException {
		
		String ret;
		
		// Any first argument is taken as SQL text. With no arguments, as for
		// PreparedStatement.execute, the creation SQL is expanded with the recorded parameter
		// values.
		if (args != null && args.length > 0) {
			ret = (String) args[0];
		} else {
			final String sqlText = (String) this.creationInvocation
					.getFirstArgument();

			final SQLParameterExpander exp = new SQLParameterExpander(sqlText,
					this.invocations, this.connection);

			ret = exp.getExpandedSQL();
		}

		return ret;
	}
	
	/**
	 * Calculates the executed SQL by looking at either the string passed to the
	 * execute method, or the string used to create the statement.
	 * 
	 * @param method
	 *            The method that was called.
	 * @param args
	 *            The arguments passed into the method.
	 * @return The SQL as given, without any parameter placeholders replaced.
	 * @throws SQLException
	 *             If there is problem retrieveing any values.
	 */
	private String findOriginalSQL(final Method method, final Object[] args)
			throws SQLException {
		
		String ret;
		
		if (args != null && args.length > 0) {
			ret = (String) args[0];
		} else {
			final Object sqlText = this.creationInvocation
					.getFirstArgument();

			ret = sqlText instanceof String ? (String) sqlText : null;
		}

		return ret;
	}

	/**
	 * Creates the statement to either use for real or virtual object.
	 * 
	 * @param conn
	 *            The connection to start the statement on.
	 * @param schema
	 *            The schema to use.
	 * @param isRealConnection
	 *            true if this is being started for the real connection and not
	 *            just the virtual one.
	 * @return The created statement.
	 * @throws SQLException
	 *             If there is a problem creating the statement.
	 * @throws IllegalAccessException
	 *             If there is a problem using reflection on the statement.
	 * @throws Throwable
	 *             The real driver's exception when creating the statement or replaying a call fails.
	 */
	private Statement startStatement(final Connection conn, final String schema, final boolean isRealConnection)
			throws Throwable {
		try {
			final Statement ret = (Statement) this.creationInvocation.replay(this.connection,
					conn,
					schema,
					this.connection.getRealVendorSupport(),
					this.connection.getSimulationVendorSupport());

			for (final RecordedInvocation invocation : this.invocations) {
				// Suppressed calls are skipped only for virtual statements; real statements always
				// receive every recorded call.
				if (!isRealConnection && this.connection.simulateProcedures() && methodsToSupress.contains(invocation.getMethod())) {
					continue;
				}

				invocation.replay(this.connection,
						ret,
						schema,
						this.connection.getRealVendorSupport(),
						this.connection.getSimulationVendorSupport());
			}

			return ret;
		} catch (final InvocationTargetException ex) {
			// the real driver's exception, not the reflection wrapper
			throw ex.getCause();
		}
	}

	/**
	 * Closes the delegated statement, ignoring it if it is null.
	 * 
	 * @param s
	 *            The delegated statement to close.
	 * @throws SQLException
	 *             If there is a problem closing the statement.
	 * @throws IllegalAccessException
	 *             If there is a problem using reflection on the statement.
	 * @throws InvocationTargetException
	 *             If there is a problem the statement.
	 * @return null
	 */
	private Statement closeStatement(final Statement s) throws SQLException,
			IllegalAccessException, InvocationTargetException {
		if (s != null) {
			s.close();
		}

		return null;
	}

	/**
	 * The list is copied, so later parameter changes don't alter what the deferred learn action
	 * sees. A setup failure is deferred into the callable, so it is reported through the
	 * notification and never thrown to the JDBC caller.
	 */
	private Callable<JDBCReport> setupLearnAction(final RecordedInvocation thisInvocation) {
		Callable<JDBCReport> r;

		try {
			// We want to clone the list as we will add this invocation
			final List<RecordedInvocation> invocationsClone = new ArrayList<RecordedInvocation>(
					this.invocations.size() + 1);
			for (final RecordedInvocation invocation : this.invocations) {
				// batched SQL is learned on its own, see invoke
				if (!invocation.getMethod().equals(com.talnoro.gotno.jdbc.fsm.reflect.Statement.addBatch_String)) {
					invocationsClone.add(invocation);
				}
			}
			invocationsClone.add(thisInvocation);

			this.connection.calculateDefaultSchemas(
					this.connection.getRealVendorSupport(),
					this.connection.getSimulationVendorSupport());

			r = new StatementLearnAction(this.connection,
					this.creationInvocation, invocationsClone);
		} catch (final Exception ex) {
			r = new Callable<JDBCReport>() {
				@Override
				public JDBCReport call() throws Exception {
					throw ex;
				}
			};
		}

		return r;
	}
	

	/**
	 * Schedules a notification of a SQL call
	 * @param notification The callable to be run to notify Literacy of a SQL call
	 */
	private void schedule(final SQLNotification notification) {
		if (this.connection.allowsScheduler()) {
			// The shared scheduler is created lazily under the class lock. Without a scheduler the
			// notification runs inline, and its failures are only logged.
			synchronized(StatementHandler.class) {
				if(scheduler == null) {
					scheduler = new Scheduler();
				}
			}

			scheduler.schedule(this.connection.getKey(), notification);
		} else {
			try {
				notification.call();
			}
			catch(Throwable t) {
				log.log(Level.DEBUG, t, "Caught throwable");
				// As the notification can go wrong, there is no point in us throwing an exception
			}
		}
	}

	/**
	 * This instructs the scheduler to hold off running the next statement until the current queue is run out.
	 */
	private void waitForQueue() {
		Scheduler s;
		
		synchronized(StatementHandler.class) {
			s = scheduler;
		}
		
		if(s != null) {
			s.waitForQueue(this.connection.getKey());
		}
	}

	/**
	 * 
	 * @return The handler associated with the Connection that started this statement
	 */
	public ConnectionHandler getHandler() {
		return this.connection;
	}
	
	private static class SQLNotification implements Callable<Object> {
		private final String connectionURI;
		private final String sql;
		private final Callable<JDBCReport> learnAction;
		
		private SQLNotification(String connectionURI, String sql, Callable<JDBCReport> learnAction)
		{
			this.connectionURI = connectionURI;
			this.sql = sql;
			this.learnAction = learnAction;
		}

		/**
		 * A learn failure is captured and sent along with the notification, and the log level is
		 * raised to WARN, instead of being thrown.
		 */
		@Override
		public Object call() throws Exception {
			Exception returnThrowable = null;
			JDBCReport report = null;
			
			try {
				if(this.learnAction != null) {
					report = this.learnAction.call();
				}
			}
			catch(Exception e) {
				returnThrowable = e;
			}

			DriverConfigurationAgent agent = DriverConfigurationFactory.getAgent();
			
			agent.sendNotification(this.connectionURI, Proxy.JDBCRecordedEvent.Type.SQL, this.sql, returnThrowable,
					null, report);

			if(returnThrowable == null) {
				agent.log(this.connectionURI, com.zaldarex.vie.comms.logger.Logger.LogEvent.Level.DEBUG, this.sql, returnThrowable, this.sql, report);
			} else {
				agent.log(this.connectionURI, com.zaldarex.vie.comms.logger.Logger.LogEvent.Level.WARN, this.sql,
						returnThrowable, this.sql, report);
			}
			return null;
		}
	}
	
	// methods for supporting stored procedures with resultsets.
	public LearnStoredProcedureTask getLearnTask(){
		return this.storedProcedureTask;
	}
	
} // class StatementHandler
