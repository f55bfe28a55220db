package com.zaldarex.jdbc.proxy;

import java.lang.reflect.InvocationHandler;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;

/**
 * Interface used to eliminate the reflective mechanism used to generate proxies
 */
public interface ProxyStrategy {
	/**
	 * Create a CallableStatement proxy
	 *
	 * @param handler the handler to receive notifications
	 * @return the {@link CallableStatement}
	 */
	CallableStatement createCallableStatement(InvocationHandler handler);

	/**
	 * Create a {@link Connection} proxy
	 *
	 * @param handler the handler to receive notifications
	 * @return the {@link Connection}
	 */
	Connection createConnection(InvocationHandler handler);

	/**
	 * Create a {@link DatabaseMetaData} proxy
	 *
	 * @param handler the handler to receive notifications
	 * @return the {@link DatabaseMetaData}
	 */
	DatabaseMetaData createDatabaseMetaData(InvocationHandler handler);

	/**
	 * Create a {@link PreparedStatement} proxy
	 *
	 * @param handler the handler to receive notifications
	 * @return the {@link PreparedStatement}
	 */
	PreparedStatement createPreparedStatement(InvocationHandler handler);

	/**
	 * Create a {@link ResultSet} proxy
	 *
	 * @param handler the handler to receive notifications
	 * @return the {@link ResultSet}
	 */
	ResultSet createResultSet(InvocationHandler handler);

	/**
	 * Create a {@link Statement} proxy
	 *
	 * @param handler the handler to receive notifications
	 * @return the {@link Statement}
	 */
	Statement createStatement(InvocationHandler handler);
}
