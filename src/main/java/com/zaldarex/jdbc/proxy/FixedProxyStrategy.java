/*
 * Creates each JDBC proxy by loading a class from the fixed package through this object's class
 * loader and calling its constructor that takes an InvocationHandler. Each constructor is looked
 * up on first use and cached in a static field shared by all instances, so later calls skip the
 * lookup. Any failure, such as a missing class, a missing constructor, a throwing constructor or a
 * wrong type, becomes a RuntimeException saying "Packaging failure" with the cause attached.
 */
package com.zaldarex.jdbc.proxy;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationHandler;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;

/**
 * Use the built in proxies avoid reflective calls if possible
 */
public class FixedProxyStrategy implements ProxyStrategy {

	/**
	 * Each field stays null until its type is first requested.
	 */
	private static Constructor<?> callableStatement;
	private static Constructor<?> connection;
	private static Constructor<?> databaseMetaData;
	private static Constructor<?> preparedStatement;
	private static Constructor<?> resultSet;
	private static Constructor<?> statement;

	@Override
	public CallableStatement createCallableStatement(InvocationHandler handler) {
		try {
			// The check is unsynchronized, so racing threads may each look up the same
			// constructor, and the last write wins.
			if (callableStatement == null){
				callableStatement = this.getClass().getClassLoader().loadClass("com.zaldarex.jdbc.proxy.fixed.GHCallableStatement").
						getConstructor(InvocationHandler.class);
			}
			// If the loaded class does not implement CallableStatement, the cast throws
			// ClassCastException, which the catch wraps too.
			return (CallableStatement) callableStatement.newInstance(handler);
		} catch (Exception e) {
			throw new RuntimeException("Packaging failure", e);
		}
	}

	@Override
	public Connection createConnection(InvocationHandler handler) {
		try {
			// This follows the same lazy lookup as createCallableStatement.
			if (connection == null){
				connection = this.getClass().getClassLoader().loadClass("com.zaldarex.jdbc.proxy.fixed.GHConnection").
						getConstructor(InvocationHandler.class);
			}
			return (Connection) connection.newInstance(handler);
		} catch (Exception e) {
			throw new RuntimeException("Packaging failure", e);
		}
	}

	@Override
	public DatabaseMetaData createDatabaseMetaData(InvocationHandler handler) {
		try {
			if (databaseMetaData == null){
				databaseMetaData = this.getClass().getClassLoader().loadClass("com.zaldarex.jdbc.proxy.fixed.GHDatabaseMetaData").
						getConstructor(InvocationHandler.class);
			}
			return (DatabaseMetaData) databaseMetaData.newInstance(handler);
		} catch (Exception e) {
			throw new RuntimeException("Packaging failure", e);
		}
	}

	@Override
	public PreparedStatement createPreparedStatement(InvocationHandler handler) {
		try {
			if (preparedStatement == null){
				preparedStatement = this.getClass().getClassLoader().loadClass("com.zaldarex.jdbc.proxy.fixed.GHPreparedStatement").
						getConstructor(InvocationHandler.class);
			}
			return (PreparedStatement) preparedStatement.newInstance(handler);
		} catch (Exception e) {
			throw new RuntimeException("Packaging failure", e);
		}
	}

	@Override
	public ResultSet createResultSet(InvocationHandler handler) {
		try {
			if (resultSet == null){
				resultSet = this.getClass().getClassLoader().loadClass("com.zaldarex.jdbc.proxy.fixed.GHResultSet").
						getConstructor(InvocationHandler.class);
			}
			// A constructor that throws arrives here as InvocationTargetException and is wrapped.
			return (ResultSet) resultSet.newInstance(handler);
		} catch (Exception e) {
			throw new RuntimeException("Packaging failure", e);
		}
	}

	@Override
	public Statement createStatement(InvocationHandler handler) {
		try {
			if (statement == null){
				statement = this.getClass().getClassLoader().loadClass("com.zaldarex.jdbc.proxy.fixed.GHStatement").
						getConstructor(InvocationHandler.class);
			}
			// Each call returns a new instance bound to the given handler; only the constructor is
			// shared.
			return (Statement) statement.newInstance(handler);
		} catch (Exception e) {
			throw new RuntimeException("Packaging failure", e);
		}
	}

}
