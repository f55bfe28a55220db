package com.talnoro.gotno.jdbc.fsm.learn;

import com.talnoro.ghv.jdbc.common.CalledProcedure;
import com.talnoro.ghv.jdbc.common.ColumnDefinition;
import com.talnoro.ghv.jdbc.common.DbHelper;
import com.talnoro.ghv.jdbc.common.ParameterList;
import com.talnoro.ghv.jdbc.common.StoredProcedureConstants;
import com.talnoro.ghv.jdbc.common.StoredProcedureHelper;
import com.talnoro.ghv.jdbc.common.TableHelper;
import com.talnoro.ghv.jdbc.common.VendorSupport;
import com.talnoro.gotno.jdbc.fsm.Mode;
import com.talnoro.gotno.jdbc.fsm.handlers.ConnectionHandler;
import com.talnoro.gotno.jdbc.fsm.handlers.RecordedInvocation;
import com.talnoro.gotno.jdbc.fsm.handlers.StatementLearnAction;
import com.zaldarex.jdbc.config.DriverConfiguration;
import com.zaldarex.jdbc.config.DriverConfigurationAgent;
import com.zaldarex.jdbc.config.DriverConfigurationFactory;
import com.zaldarex.jdbc.config.DriverConfigurationListener;
import com.zaldarex.vie.comms.logger.Logger.LogEvent;
import com.ibm.zaldarex.logging.Level;
import com.ibm.zaldarex.logging.Logger;
import com.ibm.zaldarex.logging.LoggerFactory;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * This callable stores a single stored procedure call into the FSM database.
 */
public class LearnStoredProcedureTask {

	/**
	 * Log instance
	 */
	private static final Logger log = LoggerFactory.getLogger(LearnStoredProcedureTask.class.getName());
	
	
	/**
	 * The procedure that was called
	 */
	private final CalledProcedure proc;
	/**
	 * Connection handler
	 */
	private final ConnectionHandler handler;
	
	/**
	 * The statement object we used to call this stored procedure
	 */
	private final Statement calledStatement;
	
	/**
	 * List of all invocations of this statement
	 */
	private final List<RecordedInvocation> invocations;

	/**
	 * Set by setupTables, either from an existing COM_IBM_STPR row or by createTables, and read by
	 * populateResultsTable to build its SQL.
	 */
	private String resultTableName;
	
	/**
	 * Volatile because the mode listener may set it from another thread while rows are recorded.
	 * Nothing here sets it back to false.
	 */
	private volatile boolean closed = false;
	
	/**
	 * Sets closed when the mode leaves LEARN; close removes it from the agent.
	 */
	private final DriverConfigurationListener modeListener;
	
	/**
	 * Set by setupTables from findProcedure. It is null until call() runs, so the position lookups
	 * need call() first.
	 */
	private ParameterList params;
	
	/**
	 * Maps an upper-cased parameter name to its placeholder index in the original call, counting
	 * from 2 when a return value takes index 1. Filled by populateResultsTable.
	 */
	private final Map<String, Integer> namedParamPositions = new HashMap<String, Integer>();
	
	/**
	 * Pattern for trailing spaces
	 */
	private static final Pattern trailingSpace = Pattern.compile(" +$");
	
	/**
	 * The data types we don't support when simulating on the embedded database. 
	 */
	public static final List<Pattern> unsupportedTypesOnDerby = new ArrayList<Pattern>();
	
	static {		
		// oracle: there are some types you can't use in result sets. :(
		unsupportedTypesOnDerby.add(Pattern.compile("TIMESTAMP\\s+WITH\\s+(?:LOCAL\\s+)?TIME\\s+ZONE\\s*", Pattern.CASE_INSENSITIVE));
		
		// mssql: there are some types you can't use in result sets. :(
		unsupportedTypesOnDerby.add(Pattern.compile("DATETIMEOFFSET\\s*\\(?\\s*\\d*\\s*\\)?\\s*", Pattern.CASE_INSENSITIVE));
		// The patterns are applied with matches(), so the whole type name must match, apart from
		// trailing blanks.
		unsupportedTypesOnDerby.add(Pattern.compile("hierarchyid\\s*", Pattern.CASE_INSENSITIVE));
		unsupportedTypesOnDerby.add(Pattern.compile("uniqueidentifier\\s*", Pattern.CASE_INSENSITIVE));
		
		// xml: I believe you can't use XML in a cursor. The type just doesn't appear.
		unsupportedTypesOnDerby.add(Pattern.compile("XML\\s*", Pattern.CASE_INSENSITIVE));
		// mysql: the YEAR type sometimes appears as a string, some times as a Short
		unsupportedTypesOnDerby.add(Pattern.compile("YEAR\\s*", Pattern.CASE_INSENSITIVE));
	}
	
	
	public LearnStoredProcedureTask(final CalledProcedure proc, 
									final ConnectionHandler connHandler, 
									final Statement statement, final List<RecordedInvocation> invocations) {
		this.proc = proc;
		this.handler = connHandler;
		this.calledStatement = statement;
		this.invocations = invocations;
		
		final DriverConfigurationAgent agent = DriverConfigurationFactory.getAgent();
		// Stop learning if the mode is no longer learning.
		final String key = connHandler.getKey();
		// The listener removes itself on leaving LEARN, and close() removes the same instance
		// under the same key.
		modeListener = new DriverConfigurationListener() {
			
			@Override
			public void configurationUpdated(final DriverConfiguration configuration) {
				// If we are no longer in learning mode.
				if (configuration == null || configuration.getMode() != Mode.LEARN) {
					closed = true;
					agent.removeListener(key, this);
				}
			}
		};
		agent.addListener(key, modeListener);
	}

	/**
	 * Stops listening for mode changes; called when the statement drops this task.
	 */
	public void close() {
		DriverConfigurationFactory.getAgent().removeListener(handler.getKey(), modeListener);
	}

	public CalledProcedure getProc() {
		return proc;
	}
	
	/**
	 * Returns the generated result ID of the recorded call, or -1 when the procedure was not
	 * found, could not be learned, hit the call limit or repeated an earlier call. Exceptions are
	 * logged and reported as -1.
	 */
	public int call() {
		Connection conn = null;
		
		try {
			conn = handler.getNonXAVirtualConnectionForWorker();
			return setupTables(conn);
		} catch (final Exception ex) {
			final String msg = "Failed to learn stored procedure " + proc.getName();
			final DriverConfigurationAgent agent = DriverConfigurationFactory.getAgent();
			log.log(Level.WARNING, ex, msg);
			agent.log(handler.getKey(), LogEvent.Level.WARN, msg, ex, null, null);
		} finally {
			if (conn != null) {
				try {
					conn.close();
				} catch (final SQLException e) {
					log.log(Level.WARNING, e, "Caught exception closing connection");
				}
			}
		}
		
		return -1;
	}

	/**
	 * A real and a virtual connection are opened and closed for each result set.
	 */
	public String createResultSetTable(final ResultSet rs, final int procResultId, final int resultSetNumber) throws SQLException {
		Connection realCon = null;
		Connection virtualConn = null;
		try {
			realCon = handler.getRealConnectionForWorker();
			virtualConn = handler.getNonXAVirtualConnectionForWorker();
			
			return createResultSetTable(realCon, virtualConn, handler.getRealVendorSupport(), rs, procResultId, resultSetNumber);
		} finally {
			DbHelper.closeConnection(realCon);
			DbHelper.closeConnection(virtualConn);
		}
	}
	
	/**
	 * Create a table to record a result set.
	 * 
	 * @param realCon A connection to the real database.
	 * @param virtualConn A connection to the virtual database.
	 * @param realVendorSupport The vendor support of the real database.
	 * @param rs The result set to record.
	 * @param procResultId The result ID of the procedure call.
	 * @param resultSetNumber The number of the result set.
	 * 
	 * @return The name of the created table, null if it was not created.
	 * @throws SQLException
	 */
	private String createResultSetTable(final Connection realCon, 
										final Connection virtualConn, 
										final VendorSupport realVendorSupport, 
										final ResultSet rs, 
										final int procResultId, 
										final int resultSetNumber) throws SQLException {
		// The procedure is being simulated so we won't respond to any calls back from it.
		// Specifically the proc may return cursors which we shouldn't record from.
		if (closed) {
			// Returning null makes recordResultSetRow skip every row of this result set.
			return null; 
		}
		
		
		// The UID keeps table names distinct, e.g. UID 42 gives COM_IBM_STPR_RESULTSET_42.
		final int generatedUID = SimulationDBGeneratedUID.getNextID(handler);
		final String resultSetTable = "COM_IBM_STPR_RESULTSET_" +  generatedUID;

		final String virtualSchema = handler.getVirtualDBSchema();

		
		// Learn this result set because we can and we should
		final List<ColumnDefinition> tableDefs = ColumnDefinition.create(realVendorSupport, 
																		rs.getMetaData(),
																		realCon,
																		handler.getConnectionURL());
		
		// if we are building for simulation, we need to make sure we support all the datatypes returned by the cursor.
		if (handler.simulateProcedures()) {
			for (final ColumnDefinition def : tableDefs) {
				Pattern failOnPattern = null;
				// Check the type as it would be on the embedded database.
				final String type = def.getType(VendorSupport.Derby);
				for (final Pattern unsupported : unsupportedTypesOnDerby) {
					if (unsupported.matcher(type).matches()) {
						failOnPattern = unsupported;
					}
					
					if (failOnPattern != null) {
						break;
					}
				}
				
				// We have a failtype, give a warning and bail on the table creation.
				if (failOnPattern != null) {
					final StringBuilder msg = new StringBuilder();
					msg.append("Failed to learn a result set for procedure ").append(proc.getName());
					msg.append(" as datatype ").append(type);
					msg.append(" within result sets is not supported by the embedded database. ");
					msg.append("Please configure your environment to use a simulation database that matches the real database.");
					
					handler.emitNotification(LogEvent.Level.WARN, msg.toString());
					// Neither a table nor a COM_IBM_STPR_RESULTSETS row is written for this result
					// set.
					return null;
				}
			}
		}
		// add the row number column
		tableDefs.add(0, new ColumnDefinition("COM_IBM_ROW_NUM", 
												Types.INTEGER, 
												"INTEGER", 
												0, 
												0, 
												0, 
												realCon,
												realVendorSupport,
												handler.getConnectionURL()));
		
		// The row number column comes first, matching recordResultSetRow, which binds rowNumber to
		// placeholder 1 and the result set columns to 2 onwards.
		final String createTableSQL = new TableHelper().getTableCreationSQL(VendorSupport.getVendorSupport(virtualConn), tableDefs, virtualSchema, resultSetTable);
		Statement stmt = virtualConn.createStatement();
		try {
			stmt.execute(createTableSQL);
		} finally {
			stmt.close();
		}
		stmt = null;

		// Links the table to the call's result ID and result set number.
		final PreparedStatement mapResultSetToProcResult = virtualConn.prepareStatement("INSERT INTO COM_IBM_STPR_RESULTSETS VALUES(?,?,?)");
		try {
			mapResultSetToProcResult.setInt(1, procResultId);
			mapResultSetToProcResult.setInt(2, resultSetNumber);
			mapResultSetToProcResult.setString(3, resultSetTable);
			mapResultSetToProcResult.execute();
		} finally {
			mapResultSetToProcResult.close();
		}
		return resultSetTable;
	}
	
	/**
	 * Get the position of a parameter in the argument in the invocations.
	 * So there is a 1:1 mapping between invocations and params.
	 * @param name The parameter name.
	 * @return The position of the argument for the name.
	 */
	public int findParameterArgPositionFromParamName(final String name) {
		// The match is case-insensitive and the first match wins. Returns 0 when no name matches,
		// the same value as for the first parameter.
		int pos = 0;
		for (int i = 0; i < params.size(); i++) {
			if (params.getName(i).equalsIgnoreCase(name)) {
				pos = i;
				break;
			}
		}
		return pos;
	}
	
	/**
	 * Get the position of a parameter in the argument in the invocations.
	 * So there is a 1:1 mapping between invocations and params.
	 * @param ps The index position (e.g. 3 is output param). 
	 * @return The position of the argument for the name.
	 */
	public int findParameterArgPositionFromInvocationIndex(final int ps) {
		int pos = 0;
		
		// Reverse lookup in namedParamPositions. When no entry has this index, name stays null, no
		// parameter matches it, and the result is 0.
		String name = null;
		for (final Map.Entry<String, Integer> nameIndex : namedParamPositions.entrySet()) {
			if (nameIndex.getValue().equals(ps)) {
				name = nameIndex.getKey();
				break;
			}
		}
		
		for (int i = 0; i < params.size(); i++) {
			if (params.getName(i).equalsIgnoreCase(name)) {
				pos = i;
				break;
			}
		}
		return pos;
	}
	
	/**
	 * Record one row of a result set into the row table.
	 * 
	 * @param rs
	 * @param tableForThisResultSet
	 * @param rowNumber the row's number in the result set
	 * @return
	 * @throws SQLException 
	 */
	public boolean recordResultSetRow(final ResultSet rs, final String tableForThisResultSet, final int rowNumber) throws SQLException {
		boolean recorded = false;
		
		// A null table means createResultSetTable declined this result set. Once closed is set, no
		// more rows are recorded.
		if (tableForThisResultSet != null && !closed) {
			Connection con = null;
			try {
				con = handler.getNonXAVirtualConnectionForWorker();
				recorded = recordResultSetRow(rs, tableForThisResultSet, rowNumber, con);
			} finally {
				if (con != null) {
					try {
						con.close();
					} catch (final Exception e) {
						log.log(Level.DEBUG, e, "Caught exception closing connection");
					}
				}
			}
		}
		
		return recorded;
	}

	/**
	 * Record one row of a result set into the row table.
	 * 
	 * @param rs
	 * @param tableForThisResultSet
	 * @param rowNumber the row's number in the result set
	 * @return
	 * @throws SQLException 
	 */
	private boolean recordResultSetRow(final ResultSet rs, final String tableForThisResultSet, final int rowNumber, final Connection con) throws SQLException {

		Statement checkStmt = null;
		ResultSet checkRS = null;
		try {
			// The row number acts as a key: a row already stored under this number is not inserted
			// again, and false is returned.
			checkStmt = con.createStatement();
			final StringBuilder sql = new StringBuilder();
			sql.append("select count(");
			sql.append("COM_IBM_ROW_NUM");
			sql.append(") from ");
			sql.append(tableForThisResultSet);
			sql.append(" where ");
			sql.append("COM_IBM_ROW_NUM");
			sql.append(" = ");
			sql.append(rowNumber);

			checkRS = checkStmt.executeQuery(sql.toString());
			// The row has already been recorded.
			if (checkRS.next() && checkRS.getInt(1) > 0) {
				return false;
			}
		} finally {
			if (checkRS != null) {
				try {
					checkRS.close();
				} catch (final Exception e) {
					log.log(Level.DEBUG, e, "Caught exception closing result set");
				}
			}
			if (checkStmt != null) {
				try {
					checkStmt.close();
				} catch (final Exception e) {
					log.log(Level.DEBUG, e, "Caught exception closing statement");
				}
			}
		}

		// One placeholder for COM_IBM_ROW_NUM plus one per result set column, e.g. 3 columns give
		// values (?,?,?,?).
		final int colCount = rs.getMetaData().getColumnCount();
		final StringBuilder sb = new StringBuilder();
		sb.append("insert into ");
		sb.append(tableForThisResultSet);
		sb.append(" values (?");

		for (int i = 0; i < colCount; i++) {
			sb.append(",?");
		}

		sb.append(")");

		PreparedStatement ps = null;
		try {
			ps = con.prepareStatement(sb.toString());

			// set the row num first
			ps.setInt(1,rowNumber);
			
			// This is the vendor of the virtual connection, where the row is written.
			final VendorSupport vendorSupport = VendorSupport.getVendorSupport(con);
			// set the rest
			for (int i = 1; i <= colCount; i++) {
				Object rsObject = null;
				
				// We have some very incorrect metadata when using the mysql jdbc driver that can cause
				//  a ClassCastException when accessing unsigned data. We need to prevent the call to getObject
				//  if we define that the data type is a year but it isn't.
				if (vendorSupport == VendorSupport.MySQL) {
					if ("year".equalsIgnoreCase(rs.getMetaData().getColumnTypeName(i))) {
						rsObject = rs.getShort(i);
					} else {
						rsObject = rs.getObject(i);
					}
				} else { 
					rsObject = rs.getObject(i);
				}
				
				// If we are trying to record a result set an Oracle DB and simulating it
				// on Derby we might have to map an Oracle specific datatype to a normal 
				// Java type as the Derby driver doesn't know how to handle them.
				if (vendorSupport == VendorSupport.Derby && rsObject != null) {
					final Class<?> objectClass = rsObject.getClass();
					// Matched by class name and called through reflection, so no Oracle driver
					// class is needed to compile or load this class.
					if ("oracle.sql.TIMESTAMP".equals(objectClass.getName())) {
						try {
							rsObject = objectClass.getMethod("timestampValue").invoke(rsObject);
						} catch (final Exception e) {
							final String failMapMsg = "Failed to map from an oracle.sql.TIMESTAMP to a java.sql.Timestamp. "
										             + "This result set row will not be recorded.";
							handler.emitNotification(LogEvent.Level.WARN, failMapMsg, e);
							
							// A failed conversion drops the whole row, not just this column.
							return false;
						}
					}
				}
				
				// Offset by one because placeholder 1 holds the row number.
				ps.setObject(i + 1, rsObject);
			} 

			return ps.executeUpdate() > 0;
		} finally {
			if (ps != null) {
				try {
					ps.close();
				} catch (final Exception ign) {
					log.log(Level.DEBUG, ign, "Caught exception closing prepared statement");
				}
			}
		}
	}

	/**
	 * Find the procedure that was learned.
	 * 
	 * @return The parameter list, null if the proc parameters couldn't be found.
	 * @throws SQLException
	 */	
	private ParameterList findProcedure() throws SQLException {
		ResultSet rs = null;
		// Parameter lists are keyed by parameter count. Count 0 is seeded with an empty list so a
		// call with no arguments resolves even when the metadata returns no rows.
		final Map<Integer, ParameterList> paramLists = new HashMap<Integer, ParameterList>();
		// We always want the zero parameter version if we can find it.
		paramLists.put(0, new ParameterList());
		Connection con = null;

		try {
			con = handler.getRealConnectionForWorker();
			
			final VendorSupport vendorSupport = VendorSupport.getVendorSupport(con);
			
			final String procSchema = proc.getSchema();
			final String procName = proc.getName();
			
			// Check for synonyms
			String[] synonym = vendorSupport.resolveSynonym(procSchema, procName, con, handler.getConnectionURL());
			
			String schema = procSchema;
			String name = procName;
			
			// Follows a chain of synonyms until resolveSynonym returns null, then looks up the
			// final schema and name.
			while (synonym != null) {
				schema = synonym[0];
				name = synonym[1];
				
				synonym = vendorSupport.resolveSynonym(schema, name, con, handler.getConnectionURL());
			}
			
			rs = vendorSupport.findProcedureColumns(con, schema, name);
			
			ParameterList currentParams = new ParameterList();
			String specificName = null;
			while (rs.next()) {
				// DB2 returns the columns of every overload in one result, and a change of
				// SPECIFIC_NAME starts a new list. An overload with the same count replaces the
				// earlier one in the map.
				if (VendorSupport.DB2 == vendorSupport) {
					try {
						String newSpecificName = rs.getString("SPECIFIC_NAME");
						if (!newSpecificName.equals(specificName)) {
							if (specificName != null) {
								paramLists.put(currentParams.size(), currentParams);
								currentParams = new ParameterList();
							}
							
							specificName = newSpecificName;
						}
					} catch (SQLException e) {
						log.log(Level.DEBUG, e, "The database did not return a specific name for a procedure");
					}
				}
				
				currentParams.addParameterFromMetaData(vendorSupport, rs, con, handler.getConnectionURL());
			}
			// For other vendors, all rows end up in this one list.
			paramLists.put(currentParams.size(), currentParams);
			
			// The list is chosen by the number of arguments in the call, and is null when no
			// overload has that count.
			return paramLists.get(proc.getArgs().size());
		} finally {
			if (rs != null) {
				try {
					rs.close();
				} catch (final SQLException ignore) {
					log.log(Level.WARNING, ignore, "Caught exception closing parameter meta data");
				}
			}

			// Close the connection to the real database
			if (con != null) {
				try {
					con.close();
				} catch (final SQLException ignore) {
					log.log(Level.WARNING, ignore, "Caught exception closing connection to the real database");
				}
			}
		}
	}

	/**
	 * Ensure the tables used for recording stored procedures exist.
	 * 
	 * @param con
	 * @throws SQLException
	 */
	private int setupTables(final Connection con) throws SQLException {
		Statement stmt = null;
		PreparedStatement procQuery = null;

		try {
			final VendorSupport vendorSupport = VendorSupport.getVendorSupport(con);
			
			// Also sets the params field that populateResultsTable and the position lookups read.
			params = findProcedure();

			// If the procedure couldn't be found then don't try to use the
			// parameter list
			if (params == null) {
				log.log(Level.WARNING, "Failed to find a procedure called " + proc.getName() + " with " + proc.getArgs() + " args.");
				return -1;
			}

			final String virtualSchema = handler.getVirtualDBSchema();
			final StoredProcedureHelper storedProcHelper = new StoredProcedureHelper(vendorSupport, virtualSchema, null);
			
			stmt = con.createStatement();
			// Check the proc table exists.
			ResultSet rs = vendorSupport.findTable(con, handler.getVirtualDBSchema(), "COM_IBM_STPR");
			 
			// The three shared tables are created only when missing, so later calls reuse them.
			if (!rs.next()) {
				stmt.execute(storedProcHelper.getProcTableCreationSQL());
			}

			rs.close();

			rs = vendorSupport.findTable(con, handler.getVirtualDBSchema(), "COM_IBM_STPR_PARMS");
			if (!rs.next()) {
				stmt.execute(storedProcHelper.getParmTableCreationSQL());
			}
			rs.close();
			
			rs = vendorSupport.findTable(con, handler.getVirtualDBSchema(), "COM_IBM_STPR_RESULTSETS");
			if (!rs.next()) {
				stmt.execute(storedProcHelper.getResultSetsTableCreationSQL());
			}
			rs.close();
			
			// Now see if the provided stored procedure with the provided
			// parameter length has been learnt yet.
			String procName = proc.getName();
			// Keyed by name and parameter count, so overloads with different counts get their own
			// result tables.
			procQuery = con.prepareStatement("SELECT * FROM COM_IBM_STPR WHERE PROC_NAME = ? AND "
									+ "PARM_COUNT" + "=?");
			procQuery.setString(1, procName);
			procQuery.setInt(2, params.size());
			rs = procQuery.executeQuery();

			if (!rs.next()) {
				// createTables sets resultTableName when it succeeds.
				if (!createTables(con, stmt, params, vendorSupport)) {
					return -1;
				}
			} else {
				// This query is done so we can control the result set table name
				// used by this procedure.
				this.resultTableName = rs.getString("PROC_TABLE_NAME");
			}
			
			rs.close();
			
			// resultTableName is set on both branches by this point.
			return populateResultsTable(con, vendorSupport);
		} finally {
			if (procQuery != null) {
				try {
					procQuery.close();
				} catch (final Exception ex) {
					log.log(Level.WARNING, ex, "Caught exception setting up stored procedure tables");
				}
			}
			if (stmt != null) {
				try {
					stmt.close();
				} catch (final Exception ex) {
					log.log(Level.WARNING, ex, "Caught exception setting up stored procedure tables");
				}
			}
		}
	}

	/**
	 * Create the stored procedure tables.
	 * 
	 * @param con
	 * @param stmt
	 * @param params The parameter list.
	 * @throws SQLException
	 * @return true if the procedure was learnt, false otherwise.
	 */
	private boolean createTables(final Connection con, final Statement stmt, final ParameterList params, final VendorSupport support) throws SQLException {

		// If we are simulating the stored procedures then we need to make sure that we don't try to learn something
		// from the real database that can't be simulated in Derby. 
		if (handler.simulateProcedures()) {
			// Inputs and outputs alike are checked, and one unsupported type stops learning before
			// any table is created.
			for (int i = 0; i < params.size(); i++) {
				for (final Pattern unSupported : unsupportedTypesOnDerby) {
					final String type = params.getDataType(i);

					if (unSupported.matcher(type).matches()) {
						final StringBuilder msg = new StringBuilder();
						msg.append("Failed to learn stored procedure ").append(proc.getName());
						msg.append(" as datatype ").append(type);
						msg.append(" is not supported by the embedded database. ");
						msg.append("Please configure your environment to use a simulation database that matches the real database.");
						
						DriverConfigurationFactory.getAgent();
						log.log(Level.WARNING, msg.toString());
						
						handler.emitNotification(LogEvent.Level.WARN, msg.toString());
						return false;
					}
				}
			}
		}
		
		// Create the result table for this stored procedure.
		final int generatedUID = SimulationDBGeneratedUID.getNextID(handler);
		// One result table per procedure name and parameter count, e.g. UID 7 gives
		// COM_IBM_STPR_RESULT_7.
		resultTableName = "COM_IBM_STPR_RESULT_" +  generatedUID;
		final String sql = new StoredProcedureHelper(support, null, null).generateResultTableSQL(resultTableName, params);

		try {
			stmt.execute(sql);
		} catch (final SQLException e) {
			final String msg = "Failed to learn stored procedure " + proc.getName();
			handler.emitNotification(LogEvent.Level.WARN, msg, e, sql);
			return false;
		}

		// The parameters are written only once the result table exists, so a call that cannot be
		// learned leaves no parameter rows behind.
		PreparedStatement ps = con.prepareStatement("INSERT INTO COM_IBM_STPR_PARMS VALUES(?,?,?,?,?,?,?)");

		String procName = proc.getName();
		try {
			ps.setString(1,procName);
			ps.setInt(2,params.size());
			for (int i = 0; i < params.size(); i++) {
				// Positions are stored 1-based, and one row is executed per parameter with the
				// name and count repeated.
				ps.setInt(3,i + 1);
				ps.setString(4,params.getName(i));
				ps.setInt(5,params.getType(i));
				ps.setString(6,params.getDataType(i));
				
				final List<StoredProcedureConstants.FLAG> flags = new ArrayList<StoredProcedureConstants.FLAG>();
				if (params.useInSelect(i)) {
					flags.add(StoredProcedureConstants.FLAG.USE_PARAM_IN_SELECTION);
				}
				ps.setString(7, StoredProcedureHelper.encodeFlags(flags));
				ps.execute();
			}
		} finally {
			ps.close();
		}

		// Register the procedure and its result table.
		ps = con.prepareStatement("INSERT INTO COM_IBM_STPR VALUES (?,?,?,?)");

		// Written last, so the COM_IBM_STPR lookup in setupTables only finds procedures whose
		// result table and parameter rows were written.
		ps.setString(1,procName);
		ps.setInt(2,params.size());
		ps.setString(3,resultTableName);
		ps.setString(4,"");
		ps.execute();
		ps.close();
		
		return true;
	}

	/**
	 * Insert a row into the result table.
	 * 
	 * @param con A connection to the virtual database.
	 * @return The result ID.
	 * @throws SQLException
	 */
	private int populateResultsTable(final Connection con, final VendorSupport support) throws SQLException {
		// Should the table contain all entries for this stored procedure or
		// unique entires (based on the inbound parameters).
		final boolean learnAll = handler.getProcLearningBehaviour() == 0;
		
		Statement stmt = null;
		
		try {
			// Make sure we are not recording too many calls for this procedure.
			stmt = con.createStatement();
			// Rows in the result table count learned calls. At getMaxProcCallCount or more,
			// nothing is recorded and -1 is returned. A failure of this check is only logged, and
			// learning continues.
			final ResultSet countQuery = stmt.executeQuery("SELECT COUNT(PROC_RESULT_ID) FROM " + resultTableName);
			if (countQuery.next()) {
				final int rowCount = countQuery.getInt(1);
				if (rowCount >= handler.getMaxProcCallCount()) {
					final StatementLearnAction.LearnedState learnedState = StatementLearnAction.getLearnedState(handler.getKey());
					
					// The notification is sent only when addStoredProcNotification returns true
					// for this procedure name.
					if (learnedState.addStoredProcNotification(proc.getName())) {
						final String msg = "The JDBC driver reached the maximum stored procedure call count for stored procedure " + proc.getName() + 
										   ". Any future calls will not be learned.";
						handler.emitNotification(LogEvent.Level.INFO, msg);
					}
					return -1;
				}
			}
			countQuery.close();
		} catch (final Exception e) {
			log.log(Level.WARNING, e, "Caught exception checking proc call count");
		} finally {
			if (stmt != null) {
				try {
					stmt.close();
					stmt = null;
				} catch (final Exception e) {
					log.log(Level.DEBUG, e, "Caught exception closing statement");
				}
			}
		}

		// Check the setting.
		log.log(Level.DEBUG, "Stored procedure learning behaviour set to " + 
									(learnAll ? "ALL" : "UNIQUE"));
		
		// Get the next UID.
		final int generatedUID = SimulationDBGeneratedUID.getNextID(handler);

		// Create query to learn a single stored procedure call.
		final List<String> args = proc.getArgs();
		// The INSERT lists input values in parameter order, then the output placeholders, then the
		// return code, the generated UID and a literal 0. Literal arguments are written into the
		// SQL text, so only "?" arguments take a placeholder. Example: a return value is expected
		// and the args are (?, 5, ?) for IN, IN, OUT. This gives VALUES (?,5,?,?,?,0): placeholder
		// 1 is the input, 2 the output, 3 the return code and 4 the UID.
		final StringBuilder sql = new StringBuilder();
		final StringBuilder outstr = new StringBuilder();
		sql.append("INSERT INTO ").append(resultTableName).append(" VALUES (");
		boolean first = true;
		// Set the first param position
		int ps = 1;
		// If we expect a return value start on pos 2 rather than 1
		if (proc.isReturnExpected()) {
			// Index 1 of the call belongs to the return value, so the first argument is the call's
			// placeholder 2.
			ps++;
		}
		final List<Integer> inPositions = new ArrayList<Integer>();
		final List<Integer> outPositions = new ArrayList<Integer>();
		final Set<Integer> boolValues = new HashSet<Integer>();
		final Set<Integer> charValues = new HashSet<Integer>();
		final Set<Integer> cursorValues = new HashSet<Integer>();
		final Set<Integer> blobValues = new HashSet<Integer>();
		final Set<Integer> clobValues = new HashSet<Integer>();
				
		// If we are not learning all then we need to check to see if the
		// stored procedure with the parameters
		// we know of has already been learned.
		final StringBuilder checkSql = new StringBuilder();
		checkSql.append("SELECT ").append("PROC_RESULT_ID");
		checkSql.append(" FROM ").append(resultTableName);

		final StringBuilder wherePart = new StringBuilder();
		boolean conditionSet = false;
		// args has at least params.size() entries, since findProcedure picks the list by the
		// argument count.
		for (int i = 0; i < params.size(); i++) {
			String arg = args.get(i);

			if (params.isInput(i)) {
				
				if (first) {
					first = false;
				} else {
					sql.append(",");
				}

				if ("?".equals(arg)) {
					namedParamPositions.put(params.getName(i).toUpperCase(), ps);
					inPositions.add(ps);
				}
				
				final String dataType = params.getDataType(i);
				// Booleans are stored as ints in the FSM so pass 1 or 0 instead of true or false.
				if ("BOOLEAN".equalsIgnoreCase(dataType)) {
					if ("FALSE".equalsIgnoreCase(arg)) {
						 // Converted before the literal is written into both the INSERT and the
						 // WHERE condition.
						 arg = "0"; 
					} else if ("TRUE".equalsIgnoreCase(arg)) {
						arg = "1";
					}
					boolValues.add(ps);
					
				} else if ("CURSOR".equalsIgnoreCase(dataType)) {
					cursorValues.add(ps); 
				} else if ("SYS_REFCURSOR".equalsIgnoreCase(dataType)) {
					cursorValues.add(ps); 
				} else if (dataType.startsWith("CHAR(")) {
					charValues.add(ps); 
				} else if (dataType.contains("BLOB")) { 
					// example: blob(3678)
					blobValues.add(ps); 
				} else if (dataType.contains("TEXT") || dataType.contains("CLOB")) {
					// example: nclob(36)
					clobValues.add(ps); 
				}
				sql.append(arg);

				// Record the param value so we can use it later to prevent duplicate calls - 
				// if the method configuration specifies it has to be unique.
				if (!"?".equals(arg)) {  
					// Literal inputs go into the uniqueness check as SQL text without a
					// placeholder, so they add nothing to checkValues.
					if (ColumnDefinition.canBeUsedInSelect(dataType)) {
						if (conditionSet) {
							wherePart.append(" AND ");
						}
						conditionSet = true;
						
						String colName = "IN_" + params.getName(i);
						if (support.useQuotedIdentifiers()) {
							colName = support.quoteIdentifier(colName);
						}

						wherePart.append(colName).append("=").append(arg);
					}
				}
			}

			// Use the out position table fetch out of the result set.
			if (params.isOutput(i)) {
				if ("?".equals(arg)) {
					namedParamPositions.put(params.getName(i).toUpperCase(), ps);
					outPositions.add(ps);

					if (outstr.length() > 0) {
						outstr.append(",");
					}
					outstr.append("?");
					
					final String dataType = params.getDataType(i);
					if ("BOOLEAN".equalsIgnoreCase(dataType)) {
						boolValues.add(ps);
					} else if ("CURSOR".equalsIgnoreCase(dataType)) {
						cursorValues.add(ps);
					} else if ("SYS_REFCURSOR".equalsIgnoreCase(dataType)) {
						cursorValues.add(ps); 
					} else if (dataType.startsWith("CHAR(")) {
						charValues.add(ps);
					} else if (dataType.contains("BLOB")) { 
						// example: blob(3678)
						blobValues.add(ps);
					} else if (dataType.contains("TEXT") || dataType.contains("CLOB")) {
						// example: nclob(36)
						clobValues.add(ps);
					}
				}
			}
			
			// ps advances only on "?" arguments, so it tracks the call's own parameter index.
			if ("?".equals(arg)) {
				ps++;
			}
		}

		// Outputs follow all inputs, matching outIndex = inPositions.size() + 1 below.
		if (outstr.length() > 0) {
			if (!first) {
				sql.append(",");
			}
			first = false;
			sql.append(outstr);
		}

		// always pass a return code parameter
		if (first) {
			sql.append("?");
			first = false;
		} else {
			sql.append(",?");
		}

		// Add the next generated UID.
		if (first) {
			sql.append("?");
			first = false;
		} else {
			sql.append(",?");
		}
		sql.append(",0");
		sql.append(")");
		// end of query building pass the inputs to the procedure.
		
		// Parameter mapping.
		final List<Object> checkValues = new ArrayList<Object>();
		
		final PreparedStatement psit = con.prepareStatement(sql.toString());
		for (final RecordedInvocation invocation : invocations) {
			// Just look at the set methods.
			if (invocation.getMethod().getName().startsWith("set")) {
				// The parameter name or index.
				final Object key = invocation.getArgument(0);
				
				Integer pos = null;
				int docPos = 0;
				// Integer keys are call positions, and indexOf maps them to the INSERT
				// placeholder. For example, call index 2 held in inPositions[0] becomes 1. Keys
				// that are not input placeholders give 0 and are skipped.
				if (key instanceof Integer) {
					pos = (Integer) key;
					docPos = inPositions.indexOf(pos) + 1;
					log.log(Level.DEBUG, "Mapped parameter " + pos + " to " + docPos);
				} else if (key instanceof String) {
					String name = ((String) key).toUpperCase();
					// Names are upper-cased to match namedParamPositions, and a leading @ is
					// dropped. An unknown name gives a null pos and docPos 0.
					if (name.startsWith("@")) {
						name = name.substring(1);
					}
					pos = namedParamPositions.get(name);
					docPos = inPositions.indexOf(pos) + 1;
					
					log.log(Level.DEBUG, "Mapped parameter " + name + " to index " + docPos);
				}

				// docPos is 0 whenever pos is null, so this also guards pos.intValue() below.
				if (docPos != 0) {
					
					// setNull's second argument is the SQL type, not the value.
					final Object paramValue = "setNull".equals(invocation.getMethod().getName()) ? null : invocation.getArgument(1);
					log.log(Level.DEBUG, "Setting parameter " + docPos + " to " + paramValue);
					if (boolValues.contains(pos) && paramValue instanceof Boolean) {
						if ((Boolean) paramValue) {
							psit.setShort(docPos, (short) 1);
						} else {
							psit.setShort(docPos, (short) 0);
						}
					} else if (cursorValues.contains(pos) && paramValue instanceof ResultSet) {
						// A ResultSet passed as a cursor input is stored as NULL.
						psit.setNull(docPos, Types.INTEGER);					
					} else if (charValues.contains(pos) && paramValue instanceof String) {
						psit.setString(docPos, rTrim((String) paramValue, support));
					} else {
						psit.setObject(docPos, paramValue);
					}

					// Get the name position.
					String posName = null;
					for (final Map.Entry<String, Integer> namePos : namedParamPositions.entrySet()) {
						if (namePos.getValue().intValue() == pos.intValue()) {
							posName = namePos.getKey();
							break;
						}
					}
					
					if (posName != null) {
						// Find the parameter definition.
						String dataType = null;
						for (int i = 0; i < params.size(); i++) {
							if (params.getName(i).equalsIgnoreCase(posName)) {
								dataType = params.getDataType(i);
								// Update the posName to a case sensitive name
								posName = params.getName(i);
								break;
							}
						}
						
						if (dataType != null && ColumnDefinition.canBeUsedInSelect(dataType)) {
							// Each condition here adds one ? and one checkValues entry in the same
							// order, so the binding loop below lines up with the WHERE text.
							if (conditionSet) {
								wherePart.append(" AND ");
							}
							conditionSet = true;
							
							// If the DB uses quoted identifiers, make sure we quote the column names.
							String colName = "IN_" + posName;
							if (support.useQuotedIdentifiers()) {
								colName = support.quoteIdentifier(colName);
							}

							wherePart.append(colName).append("=?");
							// The same mapping is used for the INSERT, so stored and compared
							// values agree.
							Object mappedVal = paramValue;
							if (boolValues.contains(pos) && paramValue instanceof Boolean) {
								if ((Boolean) paramValue) {
									mappedVal = new Short((short) 1);
								} else {
									mappedVal = new Short((short) 0);
								}
							} else if (charValues.contains(pos) && paramValue instanceof String) {
								mappedVal = rTrim((String) paramValue, support);
							}

							checkValues.add(mappedVal);
						}
					}
				}
			}
		}

		// We are only interested in unique entries for that parameter list
		if (!learnAll) {
			// If we have parameters that can be in a where part then add it on.
			if (conditionSet) {
				checkSql.append(" WHERE ").append(wherePart);
			}
			
			log.log(Level.DEBUG, "Check existing SQL: " + checkSql.toString());
			
			final PreparedStatement checkStatement = con.prepareStatement(checkSql.toString());
			for (int i = 0; i < checkValues.size(); i++) {
				final Object val = checkValues.get(i);
				
				log.log(Level.DEBUG, "Check existing: Setting parameter " + (i + 1) + " to " + val);
				if (val instanceof String) {
					checkStatement.setString(i + 1, (String) val);
				} else if (val instanceof Short) {
					checkStatement.setShort(i + 1, (Short) val);
				} else {
					checkStatement.setObject(i + 1, val);
				}
			}

			// If one or more rows were returned then the stored procedure has
			// already been learnt.
			final boolean executed = checkStatement.execute();
			// Any existing row with equal input values marks this call as a duplicate: nothing is
			// inserted and -1 is returned. Without conditions, any row at all counts.
			if (executed && checkStatement.getResultSet().next()) {
				psit.close();
				checkStatement.close();
				
				log.log(Level.DEBUG, "Already learned invocation with the specfied inbound param values");

				return -1;
			}

			checkStatement.close();
		}

		// Record the outbound parameters.
		int resultCode = 0;
		
		// Outputs and the return code are read only from a CallableStatement; for any other
		// statement the result code stays 0.
		if (calledStatement instanceof CallableStatement) {
			final CallableStatement callableStatement = (CallableStatement) calledStatement;

			// Read the return value if one is expected.
			// Cannot call getInt on a non return code execution.
			if (proc.isReturnExpected()) {
				resultCode = callableStatement.getInt(1);
			}

			// Get out params that we recorded.
			// They come after the in params.
			int outIndex = inPositions.size() + 1;
			
			// Cursor outputs store -1 minus the parameter's position in params, e.g. position 0
			// gives -1 and position 2 gives -3.
			for (final Integer index : outPositions) {
				if (boolValues.contains(index)) {
					if (callableStatement.getBoolean(index)) {
						psit.setShort(outIndex, (short) 1);
					} else {
						psit.setShort(outIndex, (short) 0);
					}
				} else if (cursorValues.contains(index)) {
					// Cursor outputs are stored as a negative marker derived from
					// the parameter position so they can be replayed.
					psit.setInt(outIndex, -1 - findParameterArgPositionFromInvocationIndex(index));
				} else if (charValues.contains(index)) {
					
					final Object value = callableStatement.getObject(index);
					if (value instanceof String) {
						psit.setString(outIndex, rTrim((String) value, support));
					} else {
						psit.setObject(outIndex, value);
					}
				} else if (blobValues.contains(index)) {
					psit.setBlob(outIndex, callableStatement.getBlob(index));
				} else if (clobValues.contains(index)) {
					psit.setClob(outIndex, callableStatement.getClob(index));
				} else {
					psit.setObject(outIndex, callableStatement.getObject(index));
				}
				
				outIndex++;
			}
		}

		// Set the result code.
		// Make sure we skip over the output columns in the result table.
		final int resultCodePos = inPositions.size() + outPositions.size() + 1;
		
		log.log(Level.DEBUG, "Setting result code at index " + resultCodePos + " to value " + resultCode);
		
		// The return code follows the outputs and the UID follows it, e.g. 1 input and 1 output
		// put them at 3 and 4.
		psit.setInt(resultCodePos, resultCode);

		psit.setInt(resultCodePos + 1, generatedUID);

		log.log(Level.DEBUG, "Result table SQL: " + sql.toString());
		psit.execute();
		psit.close();

		// The same UID is what call() returns.
		return generatedUID;
	}
	
	/**
	 * Trims any trailing spaces from the end of a string.
	 * @param str The string to trim.
	 * @param support The vendor specific support.
	 * @return The trimmed string.
	 */
	private String rTrim(final String str, final VendorSupport support) {
		String newStr = str;
		// Only Oracle values are trimmed, and only spaces are removed, e.g. "AB  " becomes "AB"
		// while "AB\t" is unchanged.
		if (support == VendorSupport.Oracle) {
			final Matcher m = trailingSpace.matcher(str);
			if (m.find()) {
				newStr = str.substring(0, m.start());
			}
		}
		
		return newStr;
	}
}
