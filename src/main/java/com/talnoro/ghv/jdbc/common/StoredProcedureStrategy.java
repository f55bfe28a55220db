/*
 * Declares the two SQL-building calls a database strategy supplies. StoredProcedureSQLServer
 * implements both, returning CREATE PROCEDURE text and the text of the column-list function that
 * procedure calls.
 */
package com.talnoro.ghv.jdbc.common;

import com.talnoro.ghv.jdbc.common.StoredProcedureConstants.FLAG;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.List;
import java.util.Map;

/**
 * The database specific SQL for creating stored procedures.
 *
 */
public interface StoredProcedureStrategy {

	String generateProcedureSQL(Connection connection, String connectionKey,
			String procName, ParameterList parameterList, String tableName, int rowCount,
			String arguments, Map<FLAG, String> defaultFlags) throws SQLException;

	String generateResultSetIndexSQL(Connection connection,
			Map<String, List<ColumnDefinition>> stprResultSets);

}
