package com.talnoro.ghv.jdbc.common;

import java.util.Arrays;

/**
 * A row source over a fixed matrix of values. Only the data values are
 * maintained; column names and data type names are not available.
 *
 */
public class FixedRowSource implements RowSource {
	/**
	 * The rows array is stored as given, not copied. All rows are taken to have the width of the
	 * first row.
	 */
	public FixedRowSource(Object[]... rows) {
		this.data = rows;
	}

	/**
	 * @see com.talnoro.ghv.jdbc.common.RowSource#getColumnCount()
	 */
	@Override
	public int getColumnCount() throws Exception {
		// Throws ArrayIndexOutOfBoundsException when the source was built with no rows.
		return this.data[0].length;
	}

	/**
	 * @see com.talnoro.ghv.jdbc.common.RowSource#getColumnNames()
	 */
	@Override
	public Iterable<String> getColumnNames() throws Exception {
		throw new UnsupportedOperationException();
 
	}

	/**
	 * @see com.talnoro.ghv.jdbc.common.RowSource#getColumnJDBCDataTypeNames()
	 */
	@Override
	public Iterable<String> getColumnJDBCDataTypeNames() throws Exception {
		throw new UnsupportedOperationException();
	}

	/**
	 * @see com.talnoro.ghv.jdbc.common.RowSource#canSupplyColumnJDBCDataTypeNames()
	 */
	@Override
	public boolean canSupplyColumnJDBCDataTypeNames() {
 
		return false;
	}

	/**
	 * @see com.talnoro.ghv.jdbc.common.RowSource#hasNext()
	 */
	@Override
	public boolean hasNext() throws Exception {
		return this.rowIndex < this.data.length;
	}

	/**
	 * @see com.talnoro.ghv.jdbc.common.RowSource#getNext()
	 */
	@Override
	public Iterable<?> getNext() throws Exception {
		// Each call moves on one row; calling it after hasNext returns false throws
		// ArrayIndexOutOfBoundsException.
		return Arrays.asList(this.data[this.rowIndex++]);
	}

	/**
	 * @see com.talnoro.ghv.jdbc.common.RowSource#close()
	 */
	@Override
	public void close() throws Exception {
		
	}
	
	/**
	 * current reading position.
	 */
	private int rowIndex = 0;
	
	/**
	 * matrix of values
	 */
	private final Object[][] data;
}
