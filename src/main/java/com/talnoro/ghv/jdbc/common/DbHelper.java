package com.talnoro.ghv.jdbc.common;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

/**
 * Static helpers for JDBC resources and schema qualified names. The close methods accept null and
 * never throw, so they can be called from finally blocks.
 */
public class DbHelper {

	private DbHelper() {
	}

	public static void closeConnection(final Connection connection) {
		if (connection != null) {
			try {
				connection.close();
			} catch (SQLException e) {
				// nothing to do, the connection is being discarded
			}
		}
	}

	public static void closeStatement(final Statement statement) {
		if (statement != null) {
			try {
				statement.close();
			} catch (SQLException e) {
				// nothing to do, the statement is being discarded
			}
		}
	}

	public static void closeResultSet(final ResultSet resultSet) {
		if (resultSet != null) {
			try {
				resultSet.close();
			} catch (SQLException e) {
				// nothing to do, the result set is being discarded
			}
		}
	}

	/**
	 * @return schema.name, or the name alone when there is no schema.
	 */
	public static String createFullDbPath(final String schema, final String name) {
		// An empty schema counts as none, so both null and "" give the bare name rather than
		// ".name".
		if (schema == null || schema.length() == 0) {
			return name;
		}
		return schema + "." + name;
	}

	/**
	 * @return {schema, name} for a qualified name, or null when the name has no schema.
	 */
	public static String[] parseFullDbPath(final String fullName) {
		if (fullName == null) {
			return null;
		}
		// Only the first dot splits, so "A.B.C" gives {"A", "B.C"}. A dot inside a quoted part
		// splits there as well.
		final int dot = fullName.indexOf('.');
		if (dot == -1) {
			return null;
		}
		// Both parts are trimmed, so "APP . T" gives {"APP", "T"}.
		return new String[] { fullName.substring(0, dot).trim(), fullName.substring(dot + 1).trim() };
	}
}
