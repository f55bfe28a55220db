package com.talnoro.ghv.jdbc.common;

import com.ibm.zaldarex.logging.Level;
import com.ibm.zaldarex.logging.Logger;
import com.ibm.zaldarex.logging.LoggerFactory;

import java.sql.Blob;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;

import javax.sql.rowset.serial.SerialBlob;
import javax.sql.rowset.serial.SerialClob;

/**
 * This row sinks inserts into a given table using the given connection.
 *
 */
public class JDBCRowSink implements RowSink {
	
	/**
	 * The logging class.
	 */
	private static final String CLASS = JDBCRowSink.class.getName();
	
	/**
	 * The logger.
	 */
	private static final Logger logger = LoggerFactory.getLogger(CLASS);
    /**
     * May be null; in that case no row counts are reported.
     */
    private final JDBCReport report;

	/**
	 * Create a row sink that inserts into the given schema.table using the 
	 * given connection.
	 * 
	 * This row sink releases its reference to the connection as soon as it has
	 * consumed one source, so it can only be used once.
	 *  
	 * @param connection The connection to use for insertions.
	 * @param table The table to insert into.
	 * @param schema The schema that table resides in.
	 * @param report A recording helper to which the inserts will be reported after they have
	 * been made.
	 */
	public JDBCRowSink(Connection connection, String table, String schema, JDBCReport report) {
		this.connection = connection;
		this.table = table;
		this.schema = schema;
		this.support = VendorSupport.getVendorSupport( connection );
		this.report = report;
	}
	
	/**
	 * Called by subclasses to get the insertSQL string.
	 * 
	 * @return the SQL used for inserting rows
	 */
	protected String getInsertSQL() {
	    return insertSQL;
	}

	/**
	 * @see com.talnoro.ghv.jdbc.common.RowSink#consume(com.talnoro.ghv.jdbc.common.RowSource)
	 */
	@Override
	public void consume(RowSource source) throws Exception {    

		PreparedStatement ps = null;
        int rowCount = 0;
		
		try {
			int n = source.getColumnCount();
			// A source with no columns inserts nothing. The source is still closed, the connection
			// is dropped, and a count of 0 is reported.
			if (n <= 0) {
				return;
			}
			
			StringBuilder sql = new StringBuilder();
			sql.append("INSERT INTO ");
			// Schema and table are added without quoting, unlike the column names below.
			sql.append( schema );
			sql.append( "." );
			sql.append( table );
			boolean first = true;
			for (String name : source.getColumnNames()) {
				if (first) {
					first = false;
					sql.append( " (");
				} else {
					sql.append(", ");
				}
				sql.append( support.quoteIfNeeded(name) );
			}
			sql.append(") values (");
			// One ? placeholder per column. For example, n=3 gives "(?, ?, ?)".
			for (int i = 1; i <= n; ++i) {
					sql.append("?");
					sql.append( i < n ? ", " : "" );
			}
			sql.append(")");
			
			this.insertSQL = sql.toString();
			logger.log(Level.DEBUG, "Inserting rows with sql %s", this.insertSQL);
			
			ps = this.connection.prepareStatement(this.insertSQL);
			while (source.hasNext()) {
				// Only rows that insertRow reports as inserted are counted; a row whose error a
				// subclass swallows is not counted.
				if ( insertRow(ps, source.getNext()) ) rowCount++;
			}
		} catch (Exception e) {
            logger.log(Level.ERROR, e, "Failed to insert row with SQL: " + this.insertSQL);
			throw e;
		} finally {
			try {
				source.close();
			}
			catch (Exception e) {
                logger.log(Level.WARNING, e, "Caught exception closing source");
			}
			if (ps != null) {
				try {
					ps.close();
				}
				catch (SQLException e) {
                    logger.log(Level.WARNING, e, "Caught exception closing statement");
				}
				ps = null;
			}
			// The connection is released even on failure, so this sink cannot consume a second
			// source.
			this.connection = null;
            if (report != null) {
                // Runs in finally, so rows inserted before a failure are still reported.
                report.addRowCounts(table, rowCount);
            }
		}
	}

	/**
	 * Insert the new row into the database.
	 * @param ps The prepared statement from which all the insert statements are generated for this table.
	 * @param row The row to insert.
	 * @throws Exception Thrown if an error occurs inserting the row.
	 * @return <code>true</code> if the record was inserted.
	 */
	private boolean insertRow(PreparedStatement ps, Iterable<?> row) throws Exception {
		try {
			int col = 1;
			ps.clearParameters();
			for (Object v : row) {
				switch(support) {
				case MSSQLServerJTDS:
				case Oracle:
					if (v instanceof SerialBlob) {
						SerialBlob blob = (SerialBlob) v;
						// The lob length is cast to int, so a lob longer than Integer.MAX_VALUE
						// cannot be passed at its full length.
						ps.setBinaryStream(col, blob.getBinaryStream(), (int)blob.length());
						break;
					}
					if (v instanceof SerialClob) {
						SerialClob clob = (SerialClob) v;
						ps.setCharacterStream(col, clob.getCharacterStream(), (int)clob.length());
						break;
					}
					// falls through
				case Derby:
					// Oracle and jTDS values that are not Serial lobs fall through to this generic
					// Blob and Clob handling, and then to setObject.
					if (v instanceof Blob) {
						Blob blob = (Blob) v;
						ps.setBinaryStream(col, blob.getBinaryStream(), (int)blob.length());
						break;
					}
					if (v instanceof Clob) {
						Clob clob = (Clob) v;
						ps.setCharacterStream(col, clob.getCharacterStream(), (int)clob.length());
						break;
					}
					// falls through
				default:
					ps.setObject(col, v);				
					break;
				}
				// Parameter positions follow the order the row iterates in, and that order must
				// match the column names used in the INSERT.
				++col;
			}
			ps.execute();
            return true;
		} catch (SQLException e) {
			// The default handler rethrows; a subclass that returns normally makes this row count
			// as skipped.
			handleSQLExceptionOnInsert(e);
			return false;
		}
	}
	
	/**
	 * Handle any SQL exception that was thrown after an insert.  Derived classes can override
	 * the default behaviour which is to rethrow the exception.
	 * @param e the exception thrown by the insert.
	 * @throws Exception The re-thrown exception as per the default behaviour.
	 */
	protected void handleSQLExceptionOnInsert(SQLException e) throws Exception {
		throw e;
	}
	
	/**
	 * Must be a connection to the database that will be used for all the insertions.
	 */
	private Connection connection;
	
	/**
	 * The table to insert into.
	 */
	private final String table;
	
	/**
	 * The schema that the table is contained in.
	 */
	private final String schema;

	/**
	 * The SQL of the prepared insert statement.
	 */
	private String insertSQL;

	/**
	 * Type of db.
	 */
	private final VendorSupport support; 

}
