package com.talnoro.ghv.jdbc.common;

/**
 * Represents the data resulting from a database query.
 *
 */
public interface RowSource {
	/**
	 * Gets the number of columns the contain data in the result set.
	 * @return The number of columns in the result set.
	 */
	int getColumnCount() throws Exception;

	/**
	 * Gets the names of the columns and the result set.
	 * @return An {@link Iterable} the column names.
	 */
	Iterable<String> getColumnNames() throws Exception;

	/**
	 * Gets the JDBC Data Type names of the columns in the result set.
	 * @return An {@link Iterable} of the JDBC Data Type names.
	 */
	Iterable<String> getColumnJDBCDataTypeNames() throws Exception;

	/**
	 * Indicates if the datatypes of the columns may be supplied.
	 * @return True if the column types may be supplied.
	 */
	boolean canSupplyColumnJDBCDataTypeNames();

	/**
	 * Inidcates if there are rows still to be read. A call to this method must be
	 * made before each call to {@link #getNext()}.
	 * @return Returns true if there are rows remaining to be read.
	 */
	boolean hasNext() throws Exception;

	/**
	 * Gets the next row's data. The calling code should loop until the
	 * underlying {@link ResultSet} indicates that there are no more
	 * rows to be read: <code><pre>
	 *   while (rs.hasNext()) {
	 *     Iterable<?> row = rs.getNext();
	 *     .....
	 *   }
	 * </pre></code>
	 * @return An {@link Iterable} over the formatted data for a row.
	 */
	Iterable<?> getNext() throws Exception;

	/**
	 * Closes the source freeing any underlying resource' in particular in
	 * the case of an underlying {@link ResultSet} it {@link ResultSet#close()}
	 * must be called.
	 */
	void close() throws Exception;

}
