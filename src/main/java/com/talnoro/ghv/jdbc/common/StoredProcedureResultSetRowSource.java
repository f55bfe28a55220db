/*
 * A JDBCRowSource that passes its constructor arguments straight through and only overrides
 * ignoreIBMCols to return true.
 */
package com.talnoro.ghv.jdbc.common;

import com.talnoro.ghv.jdbc.common.tester.SQLProcessor;

import java.sql.Connection;

public class StoredProcedureResultSetRowSource extends JDBCRowSource {

	public StoredProcedureResultSetRowSource(Connection connection, SQLProcessor.ProcessedQuery query, String schema, int maxRows) {
		super(connection, query, schema, maxRows);
	}

	@Override
	protected boolean ignoreIBMCols() {
		return true;
	}


}
