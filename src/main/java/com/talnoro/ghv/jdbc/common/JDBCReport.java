package com.talnoro.ghv.jdbc.common;

/**
 * A basic interface for reporting on changes.  A report can be put together with the help of
 * the callbacks in this interface and summarised when it is convenient for the implementation.
 *
 */
public interface JDBCReport {

	/**
	 * Call back for when a table has been created.
	 * @param name The name of the table.
	 */
	void tableCreated(String name);
	
	/**
	 * Call back for when a stored procedure has been created.
	 * @param name The name of the stored procedure.
	 */
	void storedProcedureCreated(String name);
	
	/**
	 * Call back for when a sequence has been created.
	 * @param name The name of the sequence.
	 */
	void sequenceCreated(String name);
	
	/**
	 * Call back for when a sequence has been updated.
	 * @param name The name of the sequence.
	 */
	void sequenceUpdated(String name);
	
	/**
	 * Call back for when a stored procedure has been invoked.
	 * @param name The name of the stored procedure.
	 */
	void storedProcedureInvocationUpdated(String name);
	
	/**
	 * Call back for when rows are added to a table.
	 * @param name The name of the table.
	 * @param rowCount The number of rows that were or will be added.
	 */
	void addRowCounts(String name, int rowCount);
	
	/**
	 * @return <code>true</code> if anything has been changed.
	 */
	boolean hasAnythingChanged();
	
	/**
	 * Get a message summarising all the call back information given.
	 * @return the summary message
	 */
	String getSummaryMessage();
}
