package com.talnoro.ghv.jdbc.common;

import java.util.Collections;

/**
 * This is a row source that supplies no rows and knows it.  This is used as a convenience for
 * APIs when no row source is supplied.  Note this class is stateless.
 *
 */
public class NullRowSource implements RowSource {

	/**
	 * @see com.talnoro.ghv.jdbc.common.RowSource#getColumnCount()
	 */
	@Override
	public int getColumnCount() throws Exception {
 
		return 0;
	}

	/**
	 * @see com.talnoro.ghv.jdbc.common.RowSource#getColumnNames()
	 */
	@Override
	public Iterable<String> getColumnNames() throws Exception {

		// Always empty and never null, so callers can iterate without checking.
		return Collections.emptyList();
	}

	/**
	 * @see com.talnoro.ghv.jdbc.common.RowSource#getColumnJDBCDataTypeNames()
	 */
	@Override
	public Iterable<String> getColumnJDBCDataTypeNames() throws Exception {

		return Collections.emptyList();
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

		// Always false, so getNext is never reached in normal use; if called directly it returns
		// null.
		return false;
	}

	/**
	 * @see com.talnoro.ghv.jdbc.common.RowSource#getNext()
	 */
	@Override
	public Iterable<?> getNext() throws Exception {

		return null;
	}

	/**
	 * @see com.talnoro.ghv.jdbc.common.RowSource#close()
	 */
	@Override
	public void close() throws Exception {
				
	}

}
