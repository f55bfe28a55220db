/*
 * Builds each JDBC proxy with java.lang.reflect.Proxy, implementing just the one requested
 * interface and sending every call, including equals, hashCode and toString, to the given handler.
 */
package com.zaldarex.jdbc.proxy;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Proxy;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;

/**
 * Use the Java standard dynamic proxies
 */
public class DynamicProxyStrategy implements ProxyStrategy{

	private Object createProxy(Class<?> intf, InvocationHandler handler){
		// The proxy implements only intf, so casting it to a vendor class or another JDBC
		// interface fails. intf must be visible from the thread's context class loader, or
		// newProxyInstance throws IllegalArgumentException.
		return Proxy.newProxyInstance(Thread.currentThread().getContextClassLoader(), new Class[]{intf}, handler);
	}
	
	@Override
	public CallableStatement createCallableStatement(InvocationHandler handler) {
		return (CallableStatement) createProxy(CallableStatement.class, handler);
	}

	@Override
	public Connection createConnection(InvocationHandler handler) {
		return (Connection) createProxy(Connection.class, handler);
	}

	@Override
	public DatabaseMetaData createDatabaseMetaData(InvocationHandler handler) {
		return (DatabaseMetaData) createProxy(DatabaseMetaData.class, handler);
	}

	@Override
	public PreparedStatement createPreparedStatement(InvocationHandler handler) {
		return (PreparedStatement) createProxy(PreparedStatement.class, handler);
	}

	@Override
	public ResultSet createResultSet(InvocationHandler handler) {
		return (ResultSet) createProxy(ResultSet.class, handler);
	}

	@Override
	public Statement createStatement(InvocationHandler handler) {
		return (Statement) createProxy(Statement.class, handler);
	}

}
