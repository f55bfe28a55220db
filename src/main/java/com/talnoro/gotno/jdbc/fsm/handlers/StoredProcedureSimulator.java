package com.talnoro.gotno.jdbc.fsm.handlers;

import com.talnoro.ghv.jdbc.common.CalledProcedure;
import com.talnoro.ghv.jdbc.common.ColumnDefinition;
import com.talnoro.ghv.jdbc.common.IdentifiedTable;
import com.talnoro.ghv.jdbc.common.StoredProcedureConstants;
import com.talnoro.ghv.jdbc.common.StoredProcedureHelper;
import com.talnoro.ghv.jdbc.common.TableHelper;
import com.talnoro.ghv.jdbc.common.VendorSupport;
import com.ibm.zaldarex.logging.Level;
import com.ibm.zaldarex.logging.Logger;
import com.ibm.zaldarex.logging.LoggerFactory;

import java.lang.reflect.Method;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;

/**
 * This class identifies and creates the results from a stored procedure call
 */
public class StoredProcedureSimulator {

	private static final Logger log = LoggerFactory.getLogger(StoredProcedureSimulator.class.getName());

	private final CalledProcedure proc;
	private final List<RecordedInvocation> invocations;
	private final Connection connection;
	private final VendorSupport targetSupport;

	// represents the row resulting from the stored proc call
	private String procTable;
	private List<Parameter> parameters;
	private int resultId;

	// result representing the overall stored proc result(s)
	private PreparedStatement resultStatement;
	private ResultSet results;

	// result(s) from "open cursor" parameter(s) i.e. return REF CURSOR, SYS_REFCURSOR
	private final Map<String, Statement> resultSetStatements = new HashMap<String, Statement>();
	private final Map<String, ResultSet> resultSets = new HashMap<String, ResultSet>();

	// literal argument values from the stored proc call, bound to the selection query
	private final Map<Parameter, String> selectionLiterals = new HashMap<Parameter, String>();

	// result(s) from the "returned REF CURSOR" i.e. ResultSet are handled differently to the
	// REF CURSORS simulated above
	private int resultSetTableIndex = 0;
	private final List<String> resultSetTableNames = new ArrayList<String>();
	private Statement currentResultSetStatement;
	private ResultSet currentResultSet;

	private final String responseBehaviour;
	private final String errorBehaviour;
	private final String defaultResponse;

	public StoredProcedureSimulator(final CalledProcedure proc, final List<RecordedInvocation> invocations,
			final ConnectionHandler connectionHandler) throws SQLException {

		this.proc = proc;
		this.invocations = invocations;
		connection = connectionHandler.getVirtualConnectionForWorker();
		// we disable auto commit so that any changes made while simulating the stored proc
		// can be rolled back when the simulator is closed.
		connection.setAutoCommit(false);
		// Vendor support drives identifier quoting and the Oracle CHAR trimming in the selection
		// query.
		targetSupport = VendorSupport.getVendorSupport(connection);
		/*
		 * Get the metadata for the proc (name and table(s)) from the control tables and then open
		 * result set for relevant data
		 */
		Statement procMetaStmt = connection.createStatement();
		try {
			final String name = proc.getName();
			ResultSet metaData =
					procMetaStmt.executeQuery(new StringBuilder()
							.append("SELECT PROC_TABLE_NAME, PROC_FLAGS FROM COM_IBM_STPR WHERE PROC_NAME = '")
							.append(name.replace("'", "''")).append("' AND ").append("PARM_COUNT").append(" = ")
							.append(proc.getArgs().size()).toString());
			if (metaData.next()) {
				procTable = metaData.getString(1);
				// use the procedure's own response and error behaviour if specified, otherwise
				// fall back to the connection handler's settings.
				final Map<StoredProcedureConstants.FLAG, String> flags = StoredProcedureHelper.getFlags(metaData.getString(2));
				String temp = flags.get(StoredProcedureConstants.FLAG.RESPONSE_BEHAVIOUR);
				if (temp == null || temp.length() == 0) {
					temp = connectionHandler.getProcResponseBehaviour();
				}
				responseBehaviour = temp;
				temp = flags.get(StoredProcedureConstants.FLAG.ERROR_BEHAVIOUR);
				if (temp == null || temp.length() == 0) {
					temp = connectionHandler.getProcErrorBehaviour();
				}
				errorBehaviour = temp;
				defaultResponse = flags.get(StoredProcedureConstants.FLAG.DEFAULT_RESPONSE);
			} else {
				// This needs to be treated as a special case, as we cannot know
				// the value of "errorBehaviour" without the metaData table info, so do not
				// allow for the possibility of responding with an empty row.
				final String errorMsg =
						MessageFormat.format("Stored procedure {0} with {1} arguments was not found in the database stub",
								name, proc.getArgs().size());
				// Without the metadata row the error behaviour is unknown, so this always fails,
				// unlike a missing result row.
				throw new SQLException(errorMsg);
			}
			metaData.close();

			// Get the parameter data for this stored proc
			parameters = new ArrayList<Parameter>();

			metaData =
					procMetaStmt.executeQuery(new StringBuilder()
							.append("SELECT PARM_NAME, PARM_TYPE, PARM_DATA_TYPE, PARM_FLAGS FROM COM_IBM_STPR_PARMS WHERE PROC_NAME = '")
							.append(name.replace("'", "''")).append("' AND ").append("PARM_COUNT").append(" = ")
							.append(proc.getArgs().size()).toString());
			while (metaData.next()) {
				parameters.add(new Parameter(metaData.getString(1), metaData.getInt(2), metaData.getString(3),
						metaData.getString(4)));
			}
			metaData.close();

			// create the prepared statement for a single result (return id)
			final StringBuilder query = new StringBuilder();
			query.append("SELECT ");
			query.append("PROC_RESULT_ID");
			query.append(" FROM ");
			query.append(quote(procTable));
			final List<Parameter> selectedParms = buildWhereClauseForProcTable(proc, query);
			resultStatement = connection.prepareStatement(query.toString());
			int pos = 1;
			for (final Parameter parameter : selectedParms) {
				// Literal arguments from the call text are bound from selectionLiterals; only "?"
				// arguments take their value from the client's recorded set* calls.
				final String literal = selectionLiterals.get(parameter);
				if (literal != null) {
					resultStatement.setString(pos++, literal);
					continue;
				}
				// remember what the stored procedure invocation used as parameters: the JDBC index
				// counts the call's "?" arguments up to this one, literal arguments take none
				int index = Collections.frequency(proc.getArgs().subList(0, parameters.indexOf(parameter) + 1), "?");
				if (proc.isReturnExpected()) {
					index++;
				}

				setParameter(parameter, pos++, index);
			}

			results = resultStatement.executeQuery();

			if (results.next()) {
				resultId = results.getInt(1);

				// in tracking mode, mark the result as used
				if (StoredProcedureConstants.PROC_RESPONSE_BEHAVIOUR_REPLAY.equals(responseBehaviour)) {
					final StringBuilder updateStatement = new StringBuilder();
					updateStatement.append("UPDATE ");
					updateStatement.append(quote(procTable));
					updateStatement.append(" SET ");
					updateStatement.append("MARKER");
					updateStatement.append(" = 1 WHERE ");
					updateStatement.append("PROC_RESULT_ID");
					updateStatement.append(" = ");
					updateStatement.append(resultId);
					procMetaStmt.executeUpdate(updateStatement.toString());
				}

			} else {
				results.close();
				resultStatement.close();

				// no matching result: use the default response id if one is specified,
				// otherwise apply the error behaviour.
				if (defaultResponse != null && defaultResponse.length() > 0) {
					resultId = Integer.parseInt(defaultResponse);
				} else {
					// With error behaviour "2" the constructor returns normally with resultId 0
					// and results closed, so callers get no result data.
					if (StoredProcedureConstants.PROC_ERROR_BEHAVIOUR_SILENT.equals(errorBehaviour)) {
						return;
					} else {

						throw new SQLException(
								"The stored procedure invocation could not be simulated. No data learnt for supplied arguments.");
					}
				}

			}
			/*
			 * The stored procedure has returned a result
			 */
			if (resultId != 0) {
				ResultSet resultSetHandles =
						procMetaStmt.executeQuery(new StringBuilder()
								.append("SELECT TABLE_NAME FROM COM_IBM_STPR_RESULTSETS WHERE PROC_RESULT_ID = ")
								.append(resultId)
								.append(" AND ")
								.append("PROC_RESULT_INDEX")
								.append(" > 0 ORDER BY ")
								.append("PROC_RESULT_INDEX")
								.toString());

				// We may have returned REF CURSORS
				while (resultSetHandles.next()) {
					final String resultSetHandle = resultSetHandles.getString(1);
					resultSetTableNames.add(resultSetHandle);
				}

				resultSetHandles.close();

				// end the read transaction on the control tables
				connection.commit();

				// Now we can execute the process result which is performed separate from the
				// ResultSet. This call is more like the original stored procedure invocation in
				// structure.
				final StringBuilder resultSetStatement = new StringBuilder();
				buildSelectFromProcTable(resultSetStatement);
				resultSetStatement.append(" WHERE ");
				resultSetStatement.append("PROC_RESULT_ID");
				resultSetStatement.append(" = ");
				resultSetStatement.append(resultId);
				results.close();
				resultStatement.close();
				resultStatement = connection.prepareStatement(resultSetStatement.toString());
				results = resultStatement.executeQuery();

				// A result id with no row, most likely a default response id with no data, is
				// treated as an error.
				if (!results.next()) {
					// it is an error for the stored procedure to return a result id, and no
					// associated Result Set data.
					results.close();
					resultStatement.close();

					// end the transaction before failing
					connection.commit();

					throw new SQLException(
							"The stored procedure invocation could not be simulated. No data learnt for the default response id.");
				}

			} else {
				// end the transaction
				connection.commit();
			}
		} catch (final SQLException e) {
			// the caller gets no simulator to close, so its connection is rolled back and closed here
			close();
			throw e;
		} finally {
			try {
				if (procMetaStmt != null) {
					procMetaStmt.close();
				}
			} catch (final Exception e) {
				StoredProcedureSimulator.log.log(Level.WARNING, e,
						"Caught exception closing statement");
			}
		}
	}

	private void buildSelectFromProcTable(final StringBuilder resultSetStatement) {
		resultSetStatement.append("SELECT ");
		resultSetStatement.append("PROC_RESULT_ID");
		resultSetStatement.append(", ");
		resultSetStatement.append("RESULT_CODE");

		for (final Parameter p : parameters) {
			if (p.type == DatabaseMetaData.procedureColumnOut || p.type == DatabaseMetaData.procedureColumnInOut) {
				resultSetStatement.append(", ");
				resultSetStatement.append(quote("OUT_" + p.name));
			}
		}

		resultSetStatement.append(" FROM ");
		resultSetStatement.append(quote(procTable));
	}

	private List<Parameter> buildWhereClauseForProcTable(final CalledProcedure proc,
			final StringBuilder query) {
		boolean firstWhere = true;
		final List<Parameter> selectedParms = new ArrayList<Parameter>();

		for (int i = 0; i < parameters.size(); ++i) {
			final Parameter p = parameters.get(i);

			if (p.useInSelection()) {
				if (firstWhere) {
					firstWhere = false;
					query.append(" WHERE ");
				} else {
					query.append(" AND ");
				}

				// Oracle CHAR columns are padded, so trim the column before comparing.
				boolean trimCol = false;
				// Oracle pads CHAR columns with blanks, so the column is trimmed before it is
				// compared with the unpadded argument.
				if (targetSupport == VendorSupport.Oracle && p.datatype.toUpperCase().startsWith("CHAR(")) {
					trimCol = true;
					query.append("TRIM(");
				}

				query.append(quote("IN_" + p.name));

				if (trimCol) {
					query.append(")");
				}

				query.append(" = ");

				// Arguments are matched to parameters by index, so the call's argument list and
				// the parameter rows must be in the same order and of the same size.
				String value = proc.getArgs().get(i);
				if ("?".equals(value)) {
					query.append("?");
					selectedParms.add(p);
				} else {
					// find each line in the "agreed" result set that matches the search arg
					if ("BOOLEAN".equals(p.datatype)) {
						// booleans are stored as 1 or 0
						if ("TRUE".equalsIgnoreCase(value)) {
							value = "1";
						} else {
							value = "0";
						}
					}
					query.append("?");
					selectedParms.add(p);
					// Literals are bound as parameters instead of inlined, so quoting in the call
					// text cannot change the query.
					selectionLiterals.put(p, literalValue(value));
				}
			}
		}

		// in tracking mode, only match records that have not been used yet.
		if (StoredProcedureConstants.PROC_RESPONSE_BEHAVIOUR_REPLAY.equals(responseBehaviour)) {

			if (firstWhere) {
				query.append(" WHERE ");
			} else {
				query.append(" AND ");
			}
			query.append("MARKER");
			query.append(" = 0");
		}

		// Ordering by PROC_RESULT_ID makes the first matching row, the lowest id, win when several
		// learnt rows match.
		query.append(" ORDER BY ").append("PROC_RESULT_ID");
		return selectedParms;
	}

	private static String literalValue(final String value) {
		final String v = value.trim();
		// A quoted SQL literal has its outer quotes removed and doubled quotes undone: 'O''Brien'
		// becomes O'Brien. A lone "'" is shorter than two characters and is kept as is.
		if (v.length() >= 2 && v.startsWith("'") && v.endsWith("'")) {
			return v.substring(1, v.length() - 1).replace("''", "'");
		}
		return v;
	}

	private void setParameter(final Parameter p, final int index, final int callParameterIndex) throws SQLException {
		// loop backwards looking for set invocations because the client may have tried to set
		// parameters more than once, and the last one wins.
		for (final ListIterator<RecordedInvocation> iter = invocations.listIterator(invocations.size()); iter.hasPrevious();) {
			final RecordedInvocation ri = iter.previous();
			final String name = ri.getMethod().getName();
			final int length = ri.getMethod().getParameterTypes().length;

			// remember to catch all the set* methods
			if (name.startsWith("set")) {
				Method m = null;
				final Object firstArgument = ri.getFirstArgument();
				// A set* call by name is mapped to the PreparedStatement overload with the same
				// name and arity that takes an int index, since the result query binds by
				// position.
				if (firstArgument instanceof String) {
					// looking for a name
					if (p.name.equals(firstArgument)) {
						for (final Method candidate : PreparedStatement.class.getMethods()) {
							if (candidate.getName().equals(name) && candidate.getParameterTypes().length == length
									&& int.class.equals(candidate.getParameterTypes()[0])) {
								m = candidate;
								break;
							}
						}
					}
				} else if (firstArgument instanceof Integer && firstArgument.equals(callParameterIndex)) {
					// setParam(index, value), where value is an object
					m = ri.getMethod();
				}

				if (m != null) {
					final Object[] args = new Object[m.getParameterTypes().length];
					// The first argument is replaced by the position in the selection query; the
					// remaining arguments are passed through unchanged.
					args[0] = index;
					for (int a = 1; a < args.length; ++a) {
						args[a] = ri.getArgument(a);
					}
					try {
						m.invoke(resultStatement, args);
						return;
					} catch (final Exception e) {
						StoredProcedureSimulator.log.log(Level.ERROR, e,
								"Caught exception when setting procedure parameter");
						final SQLException sqlEx =
								new SQLException("Unable to simulate stored procedure invocation");
						sqlEx.initCause(e);
						throw sqlEx;
					}
				}
			}
		}
		// Reached only when no recorded set* call matched this parameter by name or position.
		throw new SQLException("Unable to set the value for input parameter " + p.name);
	}

	private ResultSet getResultSet(final Statement statement, final String tableName, final String currentSchema)
			throws SQLException {
		final TableHelper th = new TableHelper();
		// identify the table by name only
		final IdentifiedTable it = new IdentifiedTable(tableName, null, null);
		final List<ColumnDefinition> tableDef = th.findTableDefinition(connection, it, currentSchema);
		final StringBuilder charSelect = new StringBuilder();
		boolean first = true;
		charSelect.append("SELECT ");
		for (final ColumnDefinition cd : tableDef) {
			// COM_IBM_ROW_NUM only orders the stored rows and is left out of the columns returned
			// to the client.
			if (!"COM_IBM_ROW_NUM".equals(cd.getName())) {
				if (first) {
					first = false;
				} else {
					charSelect.append(", ");
				}
				charSelect.append(cd.getName());
			}
		}

		charSelect.append(" FROM ");
		charSelect.append(quote(tableName));
		charSelect.append(" ORDER BY ");
		charSelect.append("COM_IBM_ROW_NUM");

		return statement.executeQuery(charSelect.toString());
	}

	public boolean getResult() {
		// True while a returned ResultSet table remains at the current index.
		return resultSetTableIndex < resultSetTableNames.size();
	}

	public ResultSet getResultSet(final String currentSchema) throws SQLException {
		// Only one returned ResultSet is open at a time; getting it again reruns the query from
		// its first row.
		if (currentResultSet != null) {
			currentResultSet.close();
			currentResultSet = null;
		}

		if (resultSetTableIndex < resultSetTableNames.size()) {
			if (currentResultSetStatement == null) {
				currentResultSetStatement = connection.createStatement();
			}

			// get the name of the newly returned ResultSet
			final String tableName = resultSetTableNames.get(resultSetTableIndex);
			currentResultSet = getResultSet(currentResultSetStatement, tableName, currentSchema);
		}

		return currentResultSet;
	}

	public int getUpdateCount() {
		return 0;
	}

	// return value is a result set or null
	public Object handle(final Method method, final Object[] args, final String currentSchema) throws SQLException {

		// remember to catch getResultSet() also the corresponding next statement
		// and then fall through to the other get* statements to return the returned ResultSets
		if ("getResultSet".equals(method.getName())) {
			return getResultSet(currentSchema);
		} else if ("getMoreResults".equals(method.getName())) {
			// switch ResultSets
			if (currentResultSet != null) {
				currentResultSet.close();
				currentResultSet = null;
			}

			// Advancing past the last table closes the shared statement; later getResultSet calls
			// then return null.
			resultSetTableIndex++;

			final boolean retVal = resultSetTableIndex < resultSetTableNames.size();

			if (!retVal && currentResultSetStatement != null) {
				currentResultSetStatement.close();
				currentResultSetStatement = null;
			}

			return retVal;
		} else if ("getUpdateCount".equals(method.getName())) {
			// a simulated call answers with result sets only, never with an update count
			return Integer.valueOf(-1);
		} else if ("wasNull".equals(method.getName())) {
			return results.wasNull();
		} else if (method.getName().startsWith("get") && args != null && args.length > 0) {
			boolean openCursor = false;
			// will either be position or name ... we need position into results!
			final Object arg1 = args[0];
			int index = 0;
			if (arg1 instanceof String) {
				for (int i = 0; i < parameters.size(); ++i) {
					final Parameter p = parameters.get(i);
					if (p.name.equals(arg1)) {
						index = i;
						if (p.datatype.equalsIgnoreCase("CURSOR")
								|| p.datatype.equalsIgnoreCase("SYS_REFCURSOR")) {
							openCursor = true;
						}
						break;
					}
				}
			} else {
				// Positional getters are 1-based; when the call has a return value, position 1 is
				// that value and is read from RESULT_CODE (column 2), so every other position is
				// shifted down by one.
				final int pos = ((Integer) args[0]).intValue();
				if (proc.isReturnExpected() && pos == 1) {
					return results.getInt(2);
				}

				int pos2 = pos;
				if (proc.isReturnExpected()) {
					--pos2;
				}
				// Walk the call's argument list, counting only "?" placeholders, to map a JDBC
				// parameter position to an index in the parameter list; literal arguments take no
				// position. With args ("a", ?, ?) and position 2, count ends at 2.
				int count = -1;
				while (pos2 > 0) {
					++count;
					// remember to handle ? parameters
					if ("?".equals(proc.getArgs().get(count))) {
						--pos2;
					}
				}
				if (count < parameters.size()) {
					final Parameter p = parameters.get(count);
					if (p.datatype.equalsIgnoreCase("CURSOR")
							|| p.datatype.equalsIgnoreCase("SYS_REFCURSOR")) {
						openCursor = true;
					}
				}
				index = count;
			}
			// translate to position in query result set
			int pos = 3;
			for (int i = 0; i < index; ++i) {
				final Parameter parm = parameters.get(i);
				if (parm.type == DatabaseMetaData.procedureColumnInOut || parm.type == DatabaseMetaData.procedureColumnOut) {
					++pos;
				}
			}
			Method m = null;
			final int length = method.getParameterTypes().length;

			// The matching ResultSet getter is found by name, argument count and an int first
			// parameter, so the column index can replace a name or call position.
			for (final Method candidate : ResultSet.class.getMethods()) {
				if (candidate.getName().equals(method.getName())) {
					final Class<?>[] params = candidate.getParameterTypes();
					if (params.length == length && int.class.equals(params[0])) {
						m = candidate;
						break;
					}
				}
			}
			if (m == null) {
				throw new SQLException("Unable to simulate method call: " + method.getName());
			}
			try {
				final Object[] myArgs = new Object[args.length];
				myArgs[0] = Integer.valueOf(pos);
				if (myArgs.length > 1) {
					System.arraycopy(args, 1, myArgs, 1, args.length - 1);
				}
				if (!openCursor) {
					return m.invoke(results, myArgs);
				}
				else {
					// we need to emulate the return value
					final String position = results.getString(pos);
					ResultSet cursorResults = resultSets.get(position);
					// Cursor result sets are cached by index with their own open statement, so
					// asking for the same cursor again returns the same ResultSet and its
					// position.
					if (cursorResults == null) {
						// new Statement so we can keep it open and move around different results
						final Statement statement = connection.createStatement();
						// look up the table holding the cursor rows
						final ResultSet rs =
								statement.executeQuery(new StringBuilder()
										.append("SELECT TABLE_NAME FROM COM_IBM_STPR_RESULTSETS WHERE PROC_RESULT_ID = ")
										.append(resultId).append(" AND ")
										.append("PROC_RESULT_INDEX")
										.append(" = ").append(position).toString());
						if (rs.next()) {
							final String tableName = rs.getString(1);
							rs.close();
							cursorResults = getResultSet(statement, tableName, currentSchema);
							resultSetStatements.put(position, statement);
							resultSets.put(position, cursorResults);
						} else {
							statement.close();
						}
					}
					return cursorResults;
				}
			} catch (final Exception e) {
				StoredProcedureSimulator.log.log(Level.ERROR, e,
						"Caught exception when getting procedure parameter");
				final SQLException sqlEx =
						new SQLException("Unable to simulate CallableStatement." + method.getName());
				sqlEx.initCause(e);
				throw sqlEx;
			}
		}

		return null;
	}

	public void close() {
		// close connection
		if (connection != null) {
			try {
				// we need to rollback any changes to the connection to ensure no updates occur
				connection.rollback();
				connection.close();
			} catch (final SQLException e) {
				StoredProcedureSimulator.log.log(Level.WARNING, e,
						"Caught exception closing connection");
			}
		}
	}

	private String quote(final String col) {
		// quote names that are not all upper case when the vendor uses quoted identifiers
		if (targetSupport.useQuotedIdentifiers()) {
			if (col.toUpperCase().equals(col)) {
				return col;
			}

			return targetSupport.quoteIdentifier(col);
		}
		return col;
	}

	// hold the parameter details from the parameter control table
	private class Parameter {
		private final String name;
		private final int type;
		private final String datatype;
		private final Map<StoredProcedureConstants.FLAG, String> flags;

		public Parameter(final String name, final int type, final String datatype, final String flags) {
			this.name = name;
			this.type = type;
			this.datatype = datatype;
			this.flags = StoredProcedureHelper.getFlags(flags);
		}

		/**
		 * Only IN and INOUT parameters flagged for selection take part in matching; OUT parameters
		 * never do.
		 */
		public boolean useInSelection() {
			boolean useInSelection = false;
			if (type == DatabaseMetaData.procedureColumnIn || type == DatabaseMetaData.procedureColumnInOut) {
				useInSelection =
						flags.containsKey(StoredProcedureConstants.FLAG.USE_PARAM_IN_SELECTION);
			}
			return useInSelection;
		}
	}

}
