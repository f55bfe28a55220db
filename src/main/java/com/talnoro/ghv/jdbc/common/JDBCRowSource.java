package com.talnoro.ghv.jdbc.common;

import com.talnoro.ghv.jdbc.common.tester.SQLProcessor.ProcessedQuery;
import com.ibm.zaldarex.logging.Level;
import com.ibm.zaldarex.logging.Logger;
import com.ibm.zaldarex.logging.LoggerFactory;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;

/**
 * This reads rows from a JDBC connection.
 *
 */
public class JDBCRowSource implements RowSource {
	/**
	 * The logging class.
	 */
	private static final String CLASS = JDBCRowSource.class.getName();
	
	/**
	 * The logger.
	 */
	private static final Logger logger = LoggerFactory.getLogger(CLASS);
	
	private boolean isValid(String s) {
		return s != null && s.length() > 0;
	}

	/**
	 * Create a row source on the given connection for the given table.
	 * @param connection new connection.
	 * @param itable table name and optional alias and schema.
	 * @param trailing extra bits (WHERE etc).
	 */
	public JDBCRowSource(Connection connection, IdentifiedTable itable,
			String trailing, int maxRowCount) {
		
		this.connection = connection;
		this.maxRowCount = maxRowCount;
		
		boolean hasAlias = isValid(itable.getAlias());
        boolean isSchemaDefined = isValid(itable.getSchema());
		boolean hasTail = isValid(trailing);
		String table = itable.getName();
		// Tables with this prefix hold stored procedure results, and their MARKER column is
		// replaced with 0 when rows are read.
		if (table != null && table.startsWith("COM_IBM_STPR_RESULT_")) {
			isStoredProcedureResultTable = true;
		}
		
		VendorSupport support = VendorSupport.getVendorSupport(this.connection);
		StringBuilder sql = new StringBuilder();

		sql.append("SELECT ");
		if (hasAlias) {
		    // The alias is appended without quoting, unlike the table and schema.
		    sql.append(itable.getAlias());
			sql.append(".* ");
		} else {
			sql.append("* ");
		}

		sql.append("FROM ");
        if (isSchemaDefined) {
            sql.append(support.quoteIfNeeded(itable.getSchema()));
            sql.append(".");
        }
		sql.append(support.quoteIfNeeded(table));
		if (hasAlias) {
			sql.append(" ");
			sql.append(itable.getAlias());
		}
        
		if (hasTail) {
			sql.append(" ");
			sql.append(trailing);
		}

		this.sql = sql.toString();
	}

	/**
	 * Create a row source on the given connection for the given query.
	 * @param connection new connection.
	 * @param processedQuery the processed query to select from.
	 */
	public JDBCRowSource(Connection connection, ProcessedQuery processedQuery, int maxRowCount ) {
		VendorSupport support = VendorSupport.getVendorSupport(connection);
		this.connection = connection;
		this.sql = generateSQLForQuery(support, processedQuery, null);
		this.maxRowCount = maxRowCount;
	}
	
	public JDBCRowSource(Connection connection, ProcessedQuery processedQuery, String schemaName, int maxRowCount ) {
		VendorSupport support = VendorSupport.getVendorSupport(connection);
		this.connection = connection;
		this.sql = generateSQLForQuery(support, processedQuery, schemaName);
		this.maxRowCount = maxRowCount;
	}
	
	public JDBCRowSource(Connection connection, ProcessedQuery processedQuery,
			IdentifiedTable itable, int maxRowCount) {
		
		this.connection = connection;
		this.maxRowCount = maxRowCount;
		
		boolean hasAlias = isValid(itable.getAlias());
		boolean isSchemaDefined = isValid(itable.getSchema());
		boolean hasTail = isValid(processedQuery.getTrailingClause());
		String table = itable.getName();
		if (table != null && table.startsWith("COM_IBM_STPR_RESULT_")) {
			isStoredProcedureResultTable = true;
		}
		
		VendorSupport support = VendorSupport.getVendorSupport(this.connection);
		StringBuilder sql = new StringBuilder();

		sql.append("SELECT ");
		if (hasAlias) {
		    sql.append(itable.getAlias());
			sql.append(".* ");
		} else {
			// With no alias the select list is qualified by the table name, which keeps it to this
			// table when a read-only query lists several tables.
			sql.append(support.quoteIfNeeded(table));
			sql.append(".* ");
		}

		sql.append("FROM ");

		// A read-only query keeps its own FROM clause, so the itable schema and alias are not used
		// for FROM.
		if (processedQuery.isReadOnly()) {
			sql.append(processedQuery.getTablesClause());
		}
		else {
			if (isSchemaDefined) {
				sql.append(support.quoteIfNeeded(itable.getSchema()));
				sql.append(".");
			}
			sql.append(support.quoteIfNeeded(itable.getName()));
			if (hasAlias) {
				sql.append(" ");
				sql.append(itable.getAlias());
			}
		}
		
		if (hasTail) {
			sql.append(" ");
			sql.append(processedQuery.getTrailingClause());
		}

		this.sql = sql.toString();

	}

	/**
	 * Derived classes can override this method to ignore the IBM columns.
	 * @return <code>true</code> if the IBM columns are to be ignored.
	 */
	protected boolean ignoreIBMCols() {
		return false;
	}

	/**
	 * Generate an SQL script for a query and return its representation.
	 * @param support the vendor support for the connection
	 * @param processedQuery the processed query
	 * @param providedSchemaName the schema to use in place of the query's own schema, if any
	 * @return the script
	 */
	private String generateSQLForQuery(VendorSupport support, ProcessedQuery processedQuery, String providedSchemaName) {
		boolean hasAlias = isValid(processedQuery.getAlias());
		boolean hasTail = isValid(processedQuery.getTrailingClause());
		// A provided schema takes precedence over the query's own schema.
		boolean isSchemaDefined = isValid(providedSchemaName) || isValid(processedQuery.getSchema());

		StringBuilder sql = new StringBuilder();

		sql.append("SELECT ");
		if (hasAlias) {
			sql.append(processedQuery.getAlias());
			sql.append(".* ");
		} else {
			sql.append("* ");
		}

		sql.append("FROM ");
		if (isSchemaDefined) {
			if (isValid(providedSchemaName)) {
				sql.append(support.quoteIfNeeded(providedSchemaName));
			} else {
				sql.append(support.quoteIfNeeded(processedQuery.getSchema()));
			}				
			sql.append(".");
		}
		String table = processedQuery.getTable();
		if (table != null && table.startsWith("COM_IBM_STPR_RESULT_")) {
			isStoredProcedureResultTable = true;
		}
		sql.append(support.quoteIfNeeded(table));
		if (hasAlias) {
			sql.append(" ");
			sql.append(processedQuery.getAlias());
		}
		if (hasTail) {
			sql.append(" ");
			sql.append(processedQuery.getTrailingClause());
		}

		return sql.toString();
	}

	/**
	 * This method simply runs the internal SQL query. Once run it records the names, types
	 * and indexes of the included columns. For stored procedure result tables the marker
	 * column is also noted so that its values can be replaced when rows are read.
	 * 
	 * @throws SQLException Thrown if any underlying SQL exception is thrown.
	 */
	private void runQuery() throws SQLException {
		// Set before running, so a failed query is not tried again; later calls see it as already
		// run with empty columns.
		this.hasRunQuery = true;

		logger.log(Level.DEBUG, "Copying rows with sql %s", this.sql);

		try {
			VendorSupport support = VendorSupport.getVendorSupport(connection);
			this.statement = this.connection.createStatement();
			this.results = this.statement.executeQuery(this.sql);

			ResultSetMetaData metaData = this.results.getMetaData();
			final int count = metaData.getColumnCount();
			for (int i = 1; i <= count; ++i) {
				String type = metaData.getColumnTypeName( i );
				// Only SQL Server drops timestamp columns from the output and reads time columns
				// as strings.
				if (support == VendorSupport.MSSQLServer || support == VendorSupport.MSSQLServerJTDS ) {
					// CHECKSTYLE:OFF
					// skip timestamp columns
					if ("timestamp".equals(type)) continue;	
		        	// CHECKSTYLE:ON
					// time columns are read as strings
					if ("time".equals(type)) stringColumns.add(Integer.valueOf(i));
				}
				String name = metaData.getColumnName( i );

				// Columns with the COM_IBM prefix are dropped only when a subclass enables
				// ignoreIBMCols.
				if (!ignoreIBMCols() || !name.toUpperCase().startsWith("COM_IBM")){
				this.columnNames.add( name );
				this.columnDataTypes.add(type);
				this.includedCols.add(Integer.valueOf(i));
				}
				
				
				// The marker column is noted even when it has been excluded; it only matters when
				// its index is in includedCols.
				if (isStoredProcedureResultTable && "MARKER".equals(name.toUpperCase())) {
					this.markerCol = i;
				}
			}
		} catch (SQLException ex) {
			close();
			throw ex;
		}
	}

	/**
	 * @see com.talnoro.ghv.jdbc.common.RowSource#close()
	 */
	@Override
	public void close() {
		try {
			if (this.results != null) {
				this.results.close();
			}
		} catch (SQLException e) {
			logger.log(Level.WARNING, e, "Caught exception closing results set");
		}
		this.results = null;

		try {
			if (this.statement != null) {
				this.statement.close();
			}
		} catch (SQLException e) {
			logger.log(Level.WARNING, e, "Caught exception closing statement");
		}
		this.statement = null;

		this.connection = null;
	}

	/**
	 * @see com.talnoro.ghv.jdbc.common.RowSource#getColumnCount()
	 */
	@Override
	public int getColumnCount() throws SQLException {

		if (!this.hasRunQuery) {
			runQuery();
		}

		return this.columnNames.size();		
	}

	/**
	 * @throws SQLException 
	 * @see com.talnoro.ghv.jdbc.common.RowSource#getColumnNames()
	 */
	@Override
	public Iterable<String> getColumnNames() throws SQLException {

		if (!this.hasRunQuery) {
			runQuery();
		}

		return this.columnNames;		
	}
	
	
	/**
	 * 
	 * @see com.talnoro.ghv.jdbc.common.RowSource#getColumnJDBCDataTypeNames()
	 */
	@Override
	public Iterable<String> getColumnJDBCDataTypeNames() throws SQLException {
		if (!this.hasRunQuery) {
			runQuery();
		}

		return this.columnDataTypes;		

	}

	/**
	 * @see com.talnoro.ghv.jdbc.common.RowSource#canSupplyColumnJDBCDataTypeNames()
	 */
	@Override
	public boolean canSupplyColumnJDBCDataTypeNames() {
		return true;
	}

	/**
	 * @throws SQLException 
	 * @see com.talnoro.ghv.jdbc.common.RowSource#hasNext()
	 */
	@Override
	public boolean hasNext() throws SQLException {

		if (!this.hasRunQuery) {
			runQuery();
		}

		boolean hasNext = false;
		if (this.results != null) {
			try {
				hasNext =  this.results.next();
				// A maxRowCount of 0 or less means no limit. The count goes up for each fetched
				// row, so with a limit of 2 the third call to next() ends the rows.
				if( hasNext && maxRowCount > 0 && rowCount++ >= maxRowCount ) hasNext = false;
			}
			finally {
				// The source closes itself when the rows run out, when the limit is hit, or when
				// next() throws.
				if (!hasNext) {
					close();
				}
			}
		}
        return hasNext;
	}

	/**
	 * @see com.talnoro.ghv.jdbc.common.RowSource#getNext()
	 */
	@Override
	public Iterable<Object> getNext() throws SQLException {

		if (!this.hasRunQuery) {
			runQuery();
		}
		
		// Each returned Iterable gives only one iterator; a second call to iterator() returns
		// null.
		return new Iterable<Object>() {
			@Override
			public Iterator<Object> iterator() {
				// Reads the current cursor row, so the values must be taken before hasNext moves
				// the cursor on.
				if (done) return null;
				done = true;
				return new ResultRowIterator();
			}
			/** 
			 * guard to prevent the double creation of row iterators 
			 */
			boolean done = false;
		};
	}
	
	/**
	 * Iterates over the values of the included columns of the current row.
	 */
	protected class ResultRowIterator implements Iterator<Object> {
		@Override
		public boolean hasNext() {
			return columns.hasNext();
		}

		@Override
		public Object next() {
			try {
				int i = columns.next();
				if (markerCol == i)
					return Integer.valueOf(0);
				if (stringColumns.contains(Integer.valueOf(i)))
					return results.getString(i);
				return results.getObject(i);
			} catch (SQLException e) {
				// Iterator.next cannot throw SQLException, so the error is wrapped with the
				// original as its cause.
				NoSuchElementException e2 = new NoSuchElementException();
				e2.initCause(e);
				throw e2;
			}
		}

		@Override
		public void remove() {
			throw new UnsupportedOperationException();
		}

		/**
		 * iterator for indicies of used columns
		 */
		private final Iterator<Integer> columns = includedCols.iterator();
	}

	/**
	 * The database connection being used
	 */
	private Connection connection;
	/**
	 * The SQL query to run
	 */
	private final String sql;
	/**
	 * The maximum number of rows to copy
	 */
	private final int maxRowCount;
	/**
	 * The number of rows copied
	 */
	private int rowCount;
	/**
	 * Flag to denote if the query has already been run
	 */
	private boolean hasRunQuery;
	/**
	 * The JDBC statement
	 */
	private Statement statement;
	/**
	 * The results for query
	 */
	private ResultSet results;
	/**
	 * The names of the columns that are being used
	 */
	private final List<String> columnNames = new ArrayList<String>();
	/**
	 * The names of the data types of the columns that are being used
	 */
	private final List<String> columnDataTypes = new ArrayList<String>();
	/**
	 * The column indexes of the returned set which remain in the processed data
	 */
	private final List<Integer> includedCols = new ArrayList<Integer>();
	/**
	 * The index of the column containing marker values. This column is only
	 * present in stored procedure result tables.
	 */
	private int markerCol = -1; // can never be a valid column index so it is safe to assume that when referenced no match will be found
	/**
	 * The list of column *indexes* of MS SQL Server time columns, which are read as strings
	 */
	private final List<Integer> stringColumns = new ArrayList<Integer>();
	/**
	 * Whether we are extracting data from a table defined for recording results from a stored procedure run.
	 */
	private boolean isStoredProcedureResultTable = false;
}
