/*
 * Implements java.sql.Statement the same way GHConnection implements Connection. Each declared
 * Statement method hands a statically cached Method and its own arguments to invoke from
 * AbstractFixedProxy, then casts or unboxes the Object result. The Method fields are resolved
 * against Statement.class when the class initializes and are shared by all instances. Each
 * instance holds nothing beyond the InvocationHandler given to the base class. No method here adds
 * logic of its own, so batching, result iteration and closing behave exactly as invoke does.
 */
package com.zaldarex.jdbc.proxy.fixed;

import com.zaldarex.jdbc.proxy.AbstractFixedProxy;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.Statement;

/**
 * The class is final and declares no instance fields, so its behavior comes entirely from the
 * inherited invoke.
 */
public final class GHStatement extends AbstractFixedProxy implements Statement
{
    /**
     * Each field is keyed by method name plus exact parameter types. For example, the four execute
     * overloads differ only in their second parameter: none, int, int[] or String[].
     */
    private static Method addBatch_String = getMethod(Statement.class, "addBatch", String.class);
    private static Method cancel = getMethod(Statement.class, "cancel", noMethodArgs);
    private static Method clearBatch = getMethod(Statement.class, "clearBatch", noMethodArgs);
    private static Method clearWarnings = getMethod(Statement.class, "clearWarnings", noMethodArgs);
    private static Method close = getMethod(Statement.class, "close", noMethodArgs);
    private static Method execute_String = getMethod(Statement.class, "execute", String.class);
    private static Method execute_String_int = getMethod(Statement.class, "execute", String.class, int.class);
    private static Method execute_String_intArray = getMethod(Statement.class, "execute", String.class, int[].class);
    private static Method execute_String_StringArray = getMethod(Statement.class, "execute", String.class, String[].class);
    private static Method executeBatch = getMethod(Statement.class, "executeBatch", noMethodArgs);
    private static Method executeQuery_String = getMethod(Statement.class, "executeQuery", String.class);
    private static Method executeUpdate_String = getMethod(Statement.class, "executeUpdate", String.class);
    private static Method executeUpdate_String_int = getMethod(Statement.class, "executeUpdate", String.class, int.class);
    private static Method executeUpdate_String_intArray = getMethod(Statement.class, "executeUpdate", String.class, int[].class);
    /**
     * executeUpdate repeats the execute pattern with the same four parameter lists, so each
     * overload needs its own field.
     */
    private static Method executeUpdate_String_StringArray = getMethod(Statement.class, "executeUpdate", String.class, String[].class);
    private static Method getConnection = getMethod(Statement.class, "getConnection", noMethodArgs);
    private static Method getFetchDirection = getMethod(Statement.class, "getFetchDirection", noMethodArgs);
    private static Method getFetchSize = getMethod(Statement.class, "getFetchSize", noMethodArgs);
    private static Method getGeneratedKeys = getMethod(Statement.class, "getGeneratedKeys", noMethodArgs);
    private static Method getMaxFieldSize = getMethod(Statement.class, "getMaxFieldSize", noMethodArgs);
    private static Method getMaxRows = getMethod(Statement.class, "getMaxRows", noMethodArgs);
    private static Method getMoreResults = getMethod(Statement.class, "getMoreResults", noMethodArgs);
    /**
     * This is separate from the no-argument getMoreResults. Its int is one of the Statement
     * constants, such as CLOSE_CURRENT_RESULT.
     */
    private static Method getMoreResults_int = getMethod(Statement.class, "getMoreResults", int.class);
    private static Method getQueryTimeout = getMethod(Statement.class, "getQueryTimeout", noMethodArgs);
    private static Method getResultSet = getMethod(Statement.class, "getResultSet", noMethodArgs);
    private static Method getResultSetConcurrency = getMethod(Statement.class, "getResultSetConcurrency", noMethodArgs);
    private static Method getResultSetHoldability = getMethod(Statement.class, "getResultSetHoldability", noMethodArgs);
    private static Method getResultSetType = getMethod(Statement.class, "getResultSetType", noMethodArgs);
    private static Method getUpdateCount = getMethod(Statement.class, "getUpdateCount", noMethodArgs);
    private static Method getWarnings = getMethod(Statement.class, "getWarnings", noMethodArgs);
    private static Method setCursorName_String = getMethod(Statement.class, "setCursorName", String.class);
    private static Method setEscapeProcessing_boolean = getMethod(Statement.class, "setEscapeProcessing", boolean.class);
    private static Method setFetchDirection_int = getMethod(Statement.class, "setFetchDirection", int.class);
    private static Method setFetchSize_int = getMethod(Statement.class, "setFetchSize", int.class);
    private static Method setMaxFieldSize_int = getMethod(Statement.class, "setMaxFieldSize", int.class);
    private static Method setMaxRows_int = getMethod(Statement.class, "setMaxRows", int.class);
    private static Method setQueryTimeout_int = getMethod(Statement.class, "setQueryTimeout", int.class);
    private static Method isClosed = getMethod(Statement.class, "isClosed", noMethodArgs);
    private static Method setPoolable_boolean = getMethod(Statement.class, "setPoolable", boolean.class);
    private static Method isPoolable = getMethod(Statement.class, "isPoolable", noMethodArgs);
    private static Method closeOnCompletion = getMethod(Statement.class, "closeOnCompletion", noMethodArgs);
    private static Method isCloseOnCompletion = getMethod(Statement.class, "isCloseOnCompletion", noMethodArgs);
    /**
     * This is looked up on Statement.class, although unwrap is declared on the Wrapper
     * superinterface.
     */
    private static Method unwrap_Class = getMethod(Statement.class, "unwrap", Class.class);
    private static Method isWrapperFor_Class = getMethod(Statement.class, "isWrapperFor", Class.class);
    
    /**
     * The constructor only forwards the handler. The Method fields are static, so creating many
     * statements repeats no reflection.
     */
    public GHStatement(InvocationHandler handler)
    {
        super(handler);
    }

    @Override
    public void addBatch(String sql) throws SQLException
    {
        // The SQL text is only forwarded. The batch is not tracked in this class, so clearBatch
        // and executeBatch depend entirely on invoke.
        invoke(addBatch_String, sql);
    }

    @Override
    public void cancel() throws SQLException
    {
        invoke(cancel, noCallArgs);
    }

    @Override
    public void clearBatch() throws SQLException
    {
        invoke(clearBatch, noCallArgs);
    }

    @Override
    public void clearWarnings() throws SQLException
    {
        invoke(clearWarnings, noCallArgs);
    }

    @Override
    public void close() throws SQLException
    {
        // Nothing here records that the statement was closed, so isClosed and any later calls see
        // only what invoke does.
        invoke(close, noCallArgs);
    }

    @Override
    public boolean execute(String sql) throws SQLException
    {
        // Under JDBC, execute reports true when the first result is a ResultSet. The Boolean is
        // unboxed, so invoke must not return null.
        return (Boolean) invoke(execute_String, sql);
    }

    @Override
    public boolean execute(String sql, int autoGeneratedKeys) throws SQLException
    {
        return (Boolean) invoke(execute_String_int, sql, autoGeneratedKeys);
    }

    /**
     * The int[] of column indexes travels as a single argument, matching execute_String_intArray.
     */
    @Override
    public boolean execute(String sql, int[] columnIndexes) throws SQLException
    {
        return (Boolean) invoke(execute_String_intArray, sql, columnIndexes);
    }

    @Override
    public boolean execute(String sql, String[] columnNames) throws SQLException
    {
        return (Boolean) invoke(execute_String_StringArray, sql, columnNames);
    }

    @Override
    public int[] executeBatch() throws SQLException
    {
        // The int[] cast returns the array object exactly as invoke produced it. In JDBC it holds
        // one update count per batched command.
        return (int[]) invoke(executeBatch, noCallArgs);
    }

    @Override
    public ResultSet executeQuery(String sql) throws SQLException
    {
        // The result is cast to ResultSet, and this class does not wrap the object invoke
        // supplies.
        return (ResultSet) invoke(executeQuery_String, sql);
    }

    @Override
    public int executeUpdate(String sql) throws SQLException
    {
        // The Integer row count is unboxed. The same unboxing applies to every int getter in this
        // class, so a null result would throw NullPointerException.
        return (Integer) invoke(executeUpdate_String, sql);
    }

    @Override
    public int executeUpdate(String sql, int autoGeneratedKeys) throws SQLException
    {
        return (Integer) invoke(executeUpdate_String_int, sql, autoGeneratedKeys);
    }

    @Override
    public int executeUpdate(String sql, int[] columnIndexes) throws SQLException
    {
        return (Integer) invoke(executeUpdate_String_intArray, sql, columnIndexes);
    }

    @Override
    public int executeUpdate(String sql, String[] columnNames) throws SQLException
    {
        return (Integer) invoke(executeUpdate_String_StringArray, sql, columnNames);
    }

    @Override
    public Connection getConnection() throws SQLException
    {
        // The Connection is returned as invoke supplies it, with no check of which object created
        // this statement.
        return (Connection) invoke(getConnection, noCallArgs);
    }

    @Override
    public int getFetchDirection() throws SQLException
    {
        return (Integer) invoke(getFetchDirection, noCallArgs);
    }

    @Override
    public int getFetchSize() throws SQLException
    {
        return (Integer) invoke(getFetchSize, noCallArgs);
    }

    @Override
    public ResultSet getGeneratedKeys() throws SQLException
    {
        return (ResultSet) invoke(getGeneratedKeys, noCallArgs);
    }

    @Override
    public int getMaxFieldSize() throws SQLException
    {
        return (Integer) invoke(getMaxFieldSize, noCallArgs);
    }

    @Override
    public int getMaxRows() throws SQLException
    {
        return (Integer) invoke(getMaxRows, noCallArgs);
    }

    @Override
    public boolean getMoreResults() throws SQLException
    {
        return (Boolean) invoke(getMoreResults, noCallArgs);
    }

    @Override
    public boolean getMoreResults(int current) throws SQLException
    {
        return (Boolean) invoke(getMoreResults_int, current);
    }

    @Override
    public int getQueryTimeout() throws SQLException
    {
        return (Integer) invoke(getQueryTimeout, noCallArgs);
    }

    @Override
    public ResultSet getResultSet() throws SQLException
    {
        return (ResultSet) invoke(getResultSet, noCallArgs);
    }

    @Override
    public int getResultSetConcurrency() throws SQLException
    {
        return (Integer) invoke(getResultSetConcurrency, noCallArgs);
    }

    @Override
    public int getResultSetHoldability() throws SQLException
    {
        return (Integer) invoke(getResultSetHoldability, noCallArgs);
    }

    @Override
    public int getResultSetType() throws SQLException
    {
        return (Integer) invoke(getResultSetType, noCallArgs);
    }

    @Override
    public int getUpdateCount() throws SQLException
    {
        // The JDBC value -1, which means there is no update count, passes through unchanged like
        // any other number.
        return (Integer) invoke(getUpdateCount, noCallArgs);
    }

    @Override
    public SQLWarning getWarnings() throws SQLException
    {
        return (SQLWarning) invoke(getWarnings, noCallArgs);
    }

    @Override
    public void setCursorName(String name) throws SQLException
    {
        invoke(setCursorName_String, name);
    }

    @Override
    public void setEscapeProcessing(boolean enable) throws SQLException
    {
        invoke(setEscapeProcessing_boolean, enable);
    }

    @Override
    public void setFetchDirection(int direction) throws SQLException
    {
        invoke(setFetchDirection_int, direction);
    }

    @Override
    public void setFetchSize(int rows) throws SQLException
    {
        // Fetch size, max rows, max field size and the query timeout in seconds are all forwarded
        // without any range check in this class.
        invoke(setFetchSize_int, rows);
    }

    @Override
    public void setMaxFieldSize(int max) throws SQLException
    {
        invoke(setMaxFieldSize_int, max);
    }

    @Override
    public void setMaxRows(int maxRows) throws SQLException
    {
        invoke(setMaxRows_int, maxRows);
    }

    @Override
    public void setQueryTimeout(int seconds) throws SQLException
    {
        invoke(setQueryTimeout_int, seconds);
    }

    @Override
    public boolean isClosed() throws SQLException
    {
        return (Boolean) invoke(isClosed, noCallArgs);
    }

    @Override
    public void setPoolable(boolean poolable) throws SQLException
    {
        invoke(setPoolable_boolean, poolable);
    }

    @Override
    public boolean isPoolable() throws SQLException
    {
        return (Boolean) invoke(isPoolable, noCallArgs);
    }

    @Override
    public Object unwrap(Class iface) throws SQLException
    {
        // The raw Class parameter and Object return type override the generic unwrap by erasure,
        // so the result is returned without a cast.
        return invoke(unwrap_Class, iface);
    }

    @Override
    public boolean isWrapperFor(Class iface) throws SQLException
    {
        return (Boolean) invoke(isWrapperFor_Class, iface);
    }

    @Override
    public void closeOnCompletion() throws SQLException
    {
        // This is forwarded like the rest. Whether the statement later closes along with its
        // result sets is not tracked here.
        invoke(closeOnCompletion, noCallArgs);
    }

    @Override
    public boolean isCloseOnCompletion() throws SQLException
    {
        // Like isPoolable and isClosed, this unboxes the Boolean that invoke returns.
        return (Boolean) invoke(isCloseOnCompletion, noCallArgs);
    }
}
