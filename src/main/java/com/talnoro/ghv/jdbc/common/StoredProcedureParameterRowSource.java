/*
 * Looks up a stored procedure's result table name by procedure name, then reads the rows of that
 * table whose PROC_RESULT_ID matches the given result id. It exposes either the IN_ columns or the
 * OUT_ columns plus RESULT_CODE, with the prefixes removed. Every data accessor calls runQuery
 * lazily on first use, and runQuery fills the parallel column lists that ResultRowIterator later
 * reads. setOutParameterCursorNames must be called before that first accessor to have any effect.
 * hasNext advances the open result set and releases everything once the rows run out, and any SQL
 * failure during the query also releases everything.
 */
package com.talnoro.ghv.jdbc.common;

import com.talnoro.ghv.jdbc.common.file.ResultSetSheetLink;
import com.ibm.zaldarex.logging.Level;
import com.ibm.zaldarex.logging.Logger;
import com.ibm.zaldarex.logging.LoggerFactory;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;

/**
 * Row source providing access to the parameters stored in a stored procedure
 * result table.
 */
public class StoredProcedureParameterRowSource implements RowSource {

	private static final String CLASS = StoredProcedureParameterRowSource.class.getName();
	private static final Logger logger = LoggerFactory.getLogger( CLASS );

	private Connection connection;
	private Statement statement;
	private ResultSet results;
	/**
	 * Set at the very start of runQuery, so a lookup that throws is not run again by later
	 * accessor calls.
	 */
	private boolean hasRunQuery;

	private final String schema;
	private final String procName;
	private final String resultId;

	private String resultTableName;

	/**
	 * Parallel lists: entry k of columnNames and columnDataTypes describes the JDBC column
	 * numbered includedCols.get(k), which is 1-based.
	 */
	private final List<String> columnNames = new ArrayList<String>();
	private final List<String> columnDataTypes = new ArrayList<String>();
	private final List<Integer> includedCols = new ArrayList<Integer>();

	private List<String> outParameterCursorNames;
	/**
	 * 1-based numbers of the OUT_ columns whose full names appear in outParameterCursorNames;
	 * filled only when outbound parameters are provided.
	 */
	private final List<Integer> outParameterCursorColNums= new ArrayList<Integer>();
	/**
	 * True selects the OUT_ and RESULT_CODE columns; false selects the IN_ columns.
	 */
	private final boolean provideOutboundParameters;

	public StoredProcedureParameterRowSource(boolean provideOutboundParameters, Connection connection, String schema, String procName, String resultId) {
		this.provideOutboundParameters = provideOutboundParameters;
		this.connection = connection;
		this.schema = schema;
		this.procName = procName;
		this.resultId = resultId;
	}

	public String getResultTableName() throws SQLException {
		if (!hasRunQuery) {
			runQuery();
		}

		return resultTableName;
	}

	/**
	 * runQuery reads this list only once. Matching uses List.contains against the full column
	 * name, including its OUT_ prefix, so case must match.
	 */
	public void setOutParameterCursorNames(List<String> outParameterCursorNames) {
		this.outParameterCursorNames = outParameterCursorNames;
	}

	private void runQuery() throws SQLException {
		hasRunQuery = true;
		try {
			StringBuilder query = new StringBuilder();
			query.append("SELECT ");
			query.append("PROC_TABLE_NAME");
			query.append(" FROM ");
			// With a null schema the table name is left unqualified.
			if (schema != null) {
				query.append(schema).append(".");
			}
			query.append("COM_IBM_STPR");
			query.append(" WHERE ");
			query.append("PROC_NAME");
			query.append(" = ");
			query.append("?");

			PreparedStatement statement = connection.prepareStatement(query.toString());
			// kept in the field too, so close() releases it when the lookup fails
			this.statement = statement;
			statement.setString(1, procName);
			ResultSet rs = statement.executeQuery();

			// Only the first matching row is used. No row raises an SQLException, which the catch
			// below turns into a full close.
			if (rs.next()) {
				resultTableName = rs.getString(1);
				statement.close();
			} else {
				throw new SQLException("Stored procedure meta data not found for procedure " + procName);
			}

			StringBuilder q = new StringBuilder();
			q.append("SELECT * FROM ");
			if (schema != null) {
				q.append(schema).append(".");
			}
			q.append(resultTableName);
			q.append(" WHERE ");
			q.append("PROC_RESULT_ID");
			q.append(" = ");
			q.append("?");

			PreparedStatement resultStatement = connection.prepareStatement(q.toString());
			// Overwrites the field, so close() now releases the row query's statement, which must
			// stay open while results is read.
			this.statement = resultStatement;
			resultStatement.setString(1, resultId);
			results = resultStatement.executeQuery();
			ResultSetMetaData meta = results.getMetaData();
			int colCount = meta.getColumnCount();
			for (int i = 1; i <= colCount; i++) {
				String readColumnName = meta.getColumnName(i);
				String colTypeName = meta.getColumnTypeName(i);
				// The prefix test ignores case, but the name is cut by length: OUT_AMOUNT gives
				// AMOUNT and out_amount gives amount. Columns that match no branch, such as
				// PROC_RESULT_ID, are left out.
				if (provideOutboundParameters && readColumnName.toUpperCase().startsWith("OUT_")) {

					//
					//Record out parameter cursor columns so that
					//they are returned as links to result set
					//sheets rather than as plain values
					//
					if (outParameterCursorNames != null && outParameterCursorNames.contains(readColumnName)) {
						outParameterCursorColNums.add(Integer.valueOf(i));
					}

					columnNames.add(readColumnName.substring(4));
					columnDataTypes.add(colTypeName);
					includedCols.add(i);
				} else if (!provideOutboundParameters && readColumnName.toUpperCase().startsWith("IN_")) {
					columnNames.add(readColumnName.substring(3));
					columnDataTypes.add(colTypeName);
					includedCols.add(i);
				} else if (provideOutboundParameters && (readColumnName.toUpperCase().equals("RESULT_CODE"))) {
					// RESULT_CODE is reported under this fixed name instead of its own.
					columnNames.add("<RESULT_CODE>"); //$NON-NLS-1$
					columnDataTypes.add(colTypeName);
					includedCols.add(i);
				}
			}
		}	catch (SQLException e) {
			// Releases the result set and the last stored statement, and drops the connection,
			// before the exception is rethrown.
			close();
			throw e;
		}
	}

	@Override
	public int getColumnCount()
		throws SQLException
	{
		if(!hasRunQuery) {
			runQuery();
		}
		return columnNames.size();
	}

	@Override
	public Iterable<String> getColumnNames()
		throws SQLException
	{
		if(!hasRunQuery) {
			runQuery();
		}
		return columnNames;
	}

	@Override
	public Iterable<String> getColumnJDBCDataTypeNames()
		throws SQLException
	{
		if(!hasRunQuery) {
			runQuery();
		}
		return columnDataTypes;
	}

	@Override
	public boolean canSupplyColumnJDBCDataTypeNames()
	{
		return true;
	}

	@SuppressWarnings("resource")
	@Override
	public boolean hasNext() throws SQLException {
		if(!hasRunQuery) {
			runQuery();
		}

		boolean ret = false;
		// results is null after close(), so calls made after the end return false without touching
		// a closed result set.
		if (results != null) {
			try {
				ret = results.next();
			} finally {
				// Also runs when next() throws, because ret is still false then, so a failed
				// advance releases resources too.
				if (!ret) {
					close();
				}
			}
		}

		return ret;
	}

	@Override
	public Iterable<Object> getNext() throws SQLException {
		if(!hasRunQuery) {
			runQuery();
		}

		// Reads whatever row hasNext last moved to, so hasNext must be called before each getNext.
		// The Iterable hands out one iterator; later iterator() calls return null.
		return new Iterable<Object>() {
			boolean done = false;
			@Override
			public Iterator<Object> iterator() {
				if (!done) {
					done = true;
					return new ResultRowIterator();
				} else {
					return null;
				}
			}
		};
	}

	@Override
	public void close()
		throws SQLException
	{
		// Each close is guarded separately, so a failing result set still lets the statement
		// close. The connection is only dereferenced and is never closed here.
		try {
			if (results != null) {
				results.close();
			}
		} catch (SQLException e) {
			logger.log(Level.WARNING, e, "Caught exception closing results set");
		}

		results = null;

		try {
			if (statement != null) {
				statement.close();
			}
		} catch (SQLException e) {
			logger.log(Level.WARNING, e, "Caught exception closing statement");
		}

		statement = null;
		connection = null;
	}

	/**
	 * Walks includedCols in order over the current row of results; position k matches
	 * columnNames.get(k).
	 */
	protected class ResultRowIterator implements Iterator<Object> {
		private int index = 0;

		@Override
		public boolean hasNext()
		{
			return index < includedCols.size();
		}

		@Override
		public Object next() {
			try {

				// For a cursor column OUT_CUR, the item is a ResultSetSheetLink named "CUR Result
				// Set" instead of the column's value.
				if (provideOutboundParameters &&
						outParameterCursorColNums.contains(includedCols.get(index))){
					String name = columnNames.get(index++);
					return new ResultSetSheetLink(name + " Result Set"); //$NON-NLS-1$
				} else {
					return results.getObject(includedCols.get(index++));
				}
			} catch (SQLException e) {
				// Iterator.next cannot throw checked exceptions, so the SQLException becomes the
				// cause of an unchecked one.
				NoSuchElementException nsee = new NoSuchElementException();
				nsee.initCause(e);
				throw nsee;
			}
		}

		@Override
		public void remove()
		{
			throw new UnsupportedOperationException();
		}

	}
}
