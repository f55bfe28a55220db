/*
 * Implements java.sql.Connection by routing each Connection method it declares through the invoke
 * method inherited from AbstractFixedProxy, with the InvocationHandler given at construction
 * passed up to that base class. Each overload is looked up once, when the class initializes, into
 * a static Method field. Each instance method passes the matching field and its own arguments to
 * invoke, or noCallArgs when it takes none. Results come back as Object and are cast or unboxed to
 * the declared return type, while void methods drop whatever invoke returns. Only the two
 * setClientInfo overloads add logic: they narrow failures to the one exception type their
 * signature may throw.
 */
package com.zaldarex.jdbc.proxy.fixed;

import com.zaldarex.jdbc.proxy.AbstractFixedProxy;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.sql.Array;
import java.sql.Blob;
import java.sql.CallableStatement;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.NClob;
import java.sql.PreparedStatement;
import java.sql.SQLClientInfoException;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.SQLXML;
import java.sql.Savepoint;
import java.sql.Statement;
import java.sql.Struct;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.Executor;

/**
 * The class is final and declares no instance fields, so all of its behavior comes from the
 * inherited invoke. Adding or changing a Connection overload needs both a Method field and a
 * forwarding method here.
 */
public final class GHConnection extends AbstractFixedProxy implements Connection
{
    /**
     * These Method handles are static, so every instance shares them and they are resolved only
     * once, at class initialization. They are looked up on Connection.class with the parameter
     * types spelled out. That is what lets overloads such as the three createStatement variants
     * map to distinct fields. The suffix of each field name lists those parameter types in order.
     */
    private static Method clearWarnings = getMethod(Connection.class, "clearWarnings", noMethodArgs);
    private static Method close = getMethod(Connection.class, "close", noMethodArgs);
    private static Method commit = getMethod(Connection.class, "commit", noMethodArgs);
    private static Method createStatement = getMethod(Connection.class, "createStatement", noMethodArgs);
    /**
     * This field differs from createStatement above only by its two int parameter types, so
     * picking the wrong field would send the call to a different overload.
     */
    private static Method createStatement_int_int = getMethod(Connection.class, "createStatement", int.class, int.class);
    private static Method createStatement_int_int_int = getMethod(Connection.class, "createStatement", int.class, int.class, int.class);
    private static Method getAutoCommit = getMethod(Connection.class, "getAutoCommit", noMethodArgs);
    private static Method getCatalog = getMethod(Connection.class, "getCatalog", noMethodArgs);
    private static Method getHoldability = getMethod(Connection.class, "getHoldability", noMethodArgs);
    private static Method getMetaData = getMethod(Connection.class, "getMetaData", noMethodArgs);
    private static Method getTransactionIsolation = getMethod(Connection.class, "getTransactionIsolation", noMethodArgs);
    private static Method getTypeMap = getMethod(Connection.class, "getTypeMap", noMethodArgs);
    private static Method getWarnings = getMethod(Connection.class, "getWarnings", noMethodArgs);
    private static Method isClosed = getMethod(Connection.class, "isClosed", noMethodArgs);
    private static Method isReadOnly = getMethod(Connection.class, "isReadOnly", noMethodArgs);
    private static Method nativeSQL_String = getMethod(Connection.class, "nativeSQL", String.class);
    private static Method prepareCall_String = getMethod(Connection.class, "prepareCall", String.class);
    private static Method prepareCall_String_int_int = getMethod(Connection.class, "prepareCall", String.class, int.class, int.class);
    private static Method prepareCall_String_int_int_int = getMethod(Connection.class, "prepareCall", String.class, int.class, int.class, int.class);
    private static Method prepareStatement_String = getMethod(Connection.class, "prepareStatement", String.class);
    private static Method prepareStatement_String_int = getMethod(Connection.class, "prepareStatement", String.class, int.class);
    /**
     * Giving the parameter types as int[].class and String[].class is what tells these two
     * prepareStatement overloads apart from each other and from the int overload above.
     */
    private static Method prepareStatement_String_intArray = getMethod(Connection.class, "prepareStatement", String.class, int[].class);
    private static Method prepareStatement_String_int_int = getMethod(Connection.class, "prepareStatement", String.class, int.class, int.class);
    private static Method prepareStatement_String_int_int_int = getMethod(Connection.class, "prepareStatement", String.class, int.class, int.class, int.class);
    private static Method prepareStatement_String_StringArray = getMethod(Connection.class, "prepareStatement", String.class, String[].class);
    private static Method releaseSavepoint_Savepoint = getMethod(Connection.class, "releaseSavepoint", Savepoint.class);
    private static Method rollback = getMethod(Connection.class, "rollback", noMethodArgs);
    private static Method rollback_Savepoint = getMethod(Connection.class, "rollback", Savepoint.class);
    private static Method setAutoCommit_boolean = getMethod(Connection.class, "setAutoCommit", boolean.class);
    private static Method setCatalog_String = getMethod(Connection.class, "setCatalog", String.class);
    private static Method setHoldability_int = getMethod(Connection.class, "setHoldability", int.class);
    private static Method setReadOnly_boolean = getMethod(Connection.class, "setReadOnly", boolean.class);
    private static Method setSavepoint = getMethod(Connection.class, "setSavepoint", noMethodArgs);
    private static Method setSavepoint_String = getMethod(Connection.class, "setSavepoint", String.class);
    private static Method setTransactionIsolation_int = getMethod(Connection.class, "setTransactionIsolation", int.class);
    /**
     * The lookup uses the raw Map class, which matches the erased parameter type of setTypeMap.
     */
    private static Method setTypeMap_Map = getMethod(Connection.class, "setTypeMap", Map.class);
    private static Method createClob = getMethod(Connection.class, "createClob", noMethodArgs);
    private static Method createBlob = getMethod(Connection.class, "createBlob", noMethodArgs);
    private static Method createNClob = getMethod(Connection.class, "createNClob", noMethodArgs);
    private static Method createSQLXML = getMethod(Connection.class, "createSQLXML", noMethodArgs);
    private static Method isValid_int = getMethod(Connection.class, "isValid", int.class);
    private static Method setClientInfo_String_String = getMethod(Connection.class, "setClientInfo", String.class, String.class);
    private static Method setClientInfo_Properties = getMethod(Connection.class, "setClientInfo", Properties.class);
    private static Method getClientInfo_String = getMethod(Connection.class, "getClientInfo", String.class);
    private static Method getClientInfo = getMethod(Connection.class, "getClientInfo", noMethodArgs);
    private static Method createArrayOf_String_ObjectArray = getMethod(Connection.class, "createArrayOf", String.class, Object[].class);
    private static Method createStruct_String_ObjectArray = getMethod(Connection.class, "createStruct", String.class, Object[].class);
    private static Method setSchema_String = getMethod(Connection.class, "setSchema", String.class);
    private static Method getSchema = getMethod(Connection.class, "getSchema", noMethodArgs);
    private static Method abort_Executor = getMethod(Connection.class, "abort", Executor.class);
    private static Method setNetworkTimeout_Executor_int = getMethod(Connection.class, "setNetworkTimeout", Executor.class, int.class);
    private static Method getNetworkTimeout = getMethod(Connection.class, "getNetworkTimeout", noMethodArgs);
    /**
     * These are resolved against Connection.class, although unwrap and isWrapperFor are declared
     * on the Wrapper superinterface.
     */
    private static Method unwrap_Class = getMethod(Connection.class, "unwrap", Class.class);
    private static Method isWrapperFor_Class = getMethod(Connection.class, "isWrapperFor", Class.class);
    
    /**
     * The constructor only hands the handler to the base class and does no reflection itself,
     * because the Method fields were already resolved statically.
     */
    public GHConnection(InvocationHandler handler)
    {
        super(handler);
    }

    @Override
    public void clearWarnings() throws SQLException
    {
        // A method with no parameters passes noCallArgs. The value invoke returns is ignored
        // because the interface method is void.
        invoke(clearWarnings, noCallArgs);
    }

    @Override
    public void close() throws SQLException
    {
        // Close is forwarded like any other call. Nothing here marks this object closed, so
        // isClosed reports only what invoke returns.
        invoke(close, noCallArgs);
    }

    @Override
    public void commit() throws SQLException
    {
        invoke(commit, noCallArgs);
    }

    @Override
    public Statement createStatement() throws SQLException
    {
        // The result of invoke is cast to Statement. A value of any other type would raise
        // ClassCastException here rather than later at the caller.
        return (Statement) invoke(createStatement, noCallArgs);
    }

    @Override
    public Statement createStatement(int resultSetType, int resultSetConcurrency) throws SQLException
    {
        // resultSetType and resultSetConcurrency are passed in declaration order, matching the
        // int, int parameter list that the field was looked up with.
        return (Statement) invoke(createStatement_int_int, resultSetType, resultSetConcurrency);
    }

    @Override
    public Statement createStatement(int resultSetType, int resultSetConcurrency, int resultSetHoldability) throws SQLException
    {
        return (Statement) invoke(createStatement_int_int_int, resultSetType, resultSetConcurrency, resultSetHoldability);
    }

    @Override
    public boolean getAutoCommit() throws SQLException
    {
        // The Boolean is unboxed, so a null from invoke would throw NullPointerException. The same
        // holds for every int and boolean getter in this class.
        return (Boolean) invoke(getAutoCommit, noCallArgs);
    }

    @Override
    public String getCatalog() throws SQLException
    {
        return (String) invoke(getCatalog, noCallArgs);
    }

    @Override
    public int getHoldability() throws SQLException
    {
        // The result is cast to Integer and then unboxed to the primitive int the interface
        // requires.
        return (Integer) invoke(getHoldability, noCallArgs);
    }

    @Override
    public DatabaseMetaData getMetaData() throws SQLException
    {
        return (DatabaseMetaData) invoke(getMetaData, noCallArgs);
    }

    @Override
    public int getTransactionIsolation() throws SQLException
    {
        return (Integer) invoke(getTransactionIsolation, noCallArgs);
    }

    @Override
    public Map getTypeMap() throws SQLException
    {
        // The raw Map return type matches the erased signature of Connection.getTypeMap, so only a
        // plain Map cast is needed.
        return (Map) invoke(getTypeMap, noCallArgs);
    }

    @Override
    public SQLWarning getWarnings() throws SQLException
    {
        return (SQLWarning) invoke(getWarnings, noCallArgs);
    }

    @Override
    public boolean isClosed() throws SQLException
    {
        return (Boolean) invoke(isClosed, noCallArgs);
    }

    @Override
    public boolean isReadOnly() throws SQLException
    {
        return (Boolean) invoke(isReadOnly, noCallArgs);
    }

    @Override
    public String nativeSQL(String sql) throws SQLException
    {
        // The sql text is handed to invoke as the single argument, and the returned String is
        // passed back as is.
        return (String) invoke(nativeSQL_String, sql);
    }

    @Override
    public CallableStatement prepareCall(String sql) throws SQLException
    {
        return (CallableStatement) invoke(prepareCall_String, sql);
    }

    @Override
    public CallableStatement prepareCall(String sql, int resultSetType, int resultSetConcurrency) throws SQLException
    {
        return (CallableStatement) invoke(prepareCall_String_int_int, sql, resultSetType, resultSetConcurrency);
    }

    @Override
    public CallableStatement prepareCall(String sql, int resultSetType, int resultSetConcurrency, int resultSetHoldability) throws SQLException
    {
        return (CallableStatement) invoke(prepareCall_String_int_int_int, sql, resultSetType, resultSetConcurrency, resultSetHoldability);
    }

    @Override
    public PreparedStatement prepareStatement(String sql) throws SQLException
    {
        return (PreparedStatement) invoke(prepareStatement_String, sql);
    }

    @Override
    public PreparedStatement prepareStatement(String sql, int autoGeneratedKeys) throws SQLException
    {
        return (PreparedStatement) invoke(prepareStatement_String_int, sql, autoGeneratedKeys);
    }

    @Override
    public PreparedStatement prepareStatement(String sql, int[] columnIndexes) throws SQLException
    {
        // The columnIndexes array goes as one argument next to sql, matching the int[] parameter
        // recorded in prepareStatement_String_intArray.
        return (PreparedStatement) invoke(prepareStatement_String_intArray, sql, columnIndexes);
    }

    @Override
    public PreparedStatement prepareStatement(String sql, int resultSetType, int resultSetConcurrency) throws SQLException
    {
        return (PreparedStatement) invoke(prepareStatement_String_int_int, sql, resultSetType, resultSetConcurrency);
    }

    @Override
    public PreparedStatement prepareStatement(String sql, int resultSetType, int resultSetConcurrency, int resultSetHoldability) throws SQLException
    {
        // All four values go in the order of the String, int, int, int lookup. Swapping
        // resultSetConcurrency and resultSetHoldability here would silently pass the wrong
        // constants.
        return (PreparedStatement) invoke(prepareStatement_String_int_int_int, sql, resultSetType, resultSetConcurrency, resultSetHoldability);
    }

    @Override
    public PreparedStatement prepareStatement(String sql, String[] columnNames) throws SQLException
    {
        return (PreparedStatement) invoke(prepareStatement_String_StringArray, sql, columnNames);
    }

    @Override
    public void releaseSavepoint(Savepoint savepoint) throws SQLException
    {
        invoke(releaseSavepoint_Savepoint, savepoint);
    }

    @Override
    public void rollback() throws SQLException
    {
        invoke(rollback, noCallArgs);
    }

    @Override
    public void rollback(Savepoint savepoint) throws SQLException
    {
        // This overload uses rollback_Savepoint. The no-argument rollback above uses the separate
        // rollback field, so the two never share a Method.
        invoke(rollback_Savepoint, savepoint);
    }

    @Override
    public void setAutoCommit(boolean autoCommit) throws SQLException
    {
        invoke(setAutoCommit_boolean, autoCommit);
    }

    @Override
    public void setCatalog(String catalog) throws SQLException
    {
        invoke(setCatalog_String, catalog);
    }

    @Override
    public void setHoldability(int holdability) throws SQLException
    {
        invoke(setHoldability_int, holdability);
    }

    @Override
    public void setReadOnly(boolean readOnly) throws SQLException
    {
        invoke(setReadOnly_boolean, readOnly);
    }

    @Override
    public Savepoint setSavepoint() throws SQLException
    {
        // The unnamed and named setSavepoint forms use different fields, which keeps the String
        // overload from being chosen for a call with no arguments.
        return (Savepoint) invoke(setSavepoint, noCallArgs);
    }

    @Override
    public Savepoint setSavepoint(String name) throws SQLException
    {
        return (Savepoint) invoke(setSavepoint_String, name);
    }

    @Override
    public void setTransactionIsolation(int level) throws SQLException
    {
        invoke(setTransactionIsolation_int, level);
    }

    @Override
    public void setTypeMap(Map typeMap) throws SQLException
    {
        invoke(setTypeMap_Map, typeMap);
    }

    @Override
    public Clob createClob() throws SQLException
    {
        return (Clob) invoke(createClob, noCallArgs);
    }

    @Override
    public Blob createBlob() throws SQLException
    {
        return (Blob) invoke(createBlob, noCallArgs);
    }

    @Override
    public NClob createNClob() throws SQLException
    {
        return (NClob) invoke(createNClob, noCallArgs);
    }

    @Override
    public SQLXML createSQLXML() throws SQLException
    {
        return (SQLXML) invoke(createSQLXML, noCallArgs);
    }

    @Override
    public boolean isValid(int timeout) throws SQLException
    {
        return (Boolean) invoke(isValid_int, timeout);
    }

    @Override
    public void setClientInfo(String name, String value) throws SQLClientInfoException
    {
        // SQLClientInfoException is a subclass of SQLException, so its catch has to come first or
        // the code would not compile. It is rethrown unchanged so that any failed-property details
        // it carries reach the caller.
        try
        {
            invoke(setClientInfo_String_String, name, value);
        }
        catch (SQLClientInfoException e)
        {
            throw e;
        }
        catch (SQLException e)
        {
            // the interface only allows SQLClientInfoException here, so wrap any other SQLException
            SQLClientInfoException clientInfoException = new SQLClientInfoException();
            // The no-argument constructor leaves the reason, SQL state and failed-properties map
            // unset. The original SQLException, attached here as the cause, is therefore the only
            // record of what went wrong. initCause succeeds because the new exception has no cause
            // yet.
            clientInfoException.initCause(e);
            throw clientInfoException;
        }
    }

    @Override
    public void setClientInfo(Properties properties) throws SQLClientInfoException
    {
        try
        {
            // The handling matches the single-property overload: a SQLClientInfoException passes
            // through as is, and any other SQLException is wrapped with itself as the cause.
            invoke(setClientInfo_Properties, properties);
        }
        catch (SQLClientInfoException e)
        {
            throw e;
        }
        catch (SQLException e)
        {
            // the interface only allows SQLClientInfoException here, so wrap any other SQLException
            SQLClientInfoException clientInfoException = new SQLClientInfoException();
            clientInfoException.initCause(e);
            throw clientInfoException;
        }
    }

    @Override
    public String getClientInfo(String name) throws SQLException
    {
        // Unlike the setClientInfo overloads, the getters declare plain SQLException, so failures
        // from invoke pass through without wrapping.
        return (String) invoke(getClientInfo_String, name);
    }

    @Override
    public Properties getClientInfo() throws SQLException
    {
        return (Properties) invoke(getClientInfo, noCallArgs);
    }

    @Override
    public Array createArrayOf(String typeName, Object[] elements) throws SQLException
    {
        // typeName and the elements array go to invoke as two separate arguments, so the array
        // reaches invoke whole rather than spread out.
        return (Array) invoke(createArrayOf_String_ObjectArray, typeName, elements);
    }

    @Override
    public Struct createStruct(String typeName, Object[] attributes) throws SQLException
    {
        return (Struct) invoke(createStruct_String_ObjectArray, typeName, attributes);
    }

    @Override
    public Object unwrap(Class iface) throws SQLException
    {
        // The raw Class parameter and Object return type override the generic unwrap through
        // erasure, so the result is returned exactly as invoke produced it, with no cast.
        return invoke(unwrap_Class, iface);
    }

    @Override
    public boolean isWrapperFor(Class iface) throws SQLException
    {
        return (Boolean) invoke(isWrapperFor_Class, iface);
    }

    @Override
    public void setSchema(String schema) throws SQLException
    {
        invoke(setSchema_String, schema);
    }

    @Override
    public String getSchema() throws SQLException
    {
        return (String) invoke(getSchema, noCallArgs);
    }

    @Override
    public void abort(Executor executor) throws SQLException
    {
        // The caller's Executor is forwarded as given, and this class supplies no executor of its
        // own.
        invoke(abort_Executor, executor);
    }

    @Override
    public void setNetworkTimeout(Executor executor, int milliseconds) throws SQLException
    {
        // milliseconds follows executor, matching the Executor, int order that
        // setNetworkTimeout_Executor_int was looked up with.
        invoke(setNetworkTimeout_Executor_int, executor, milliseconds);
    }

    @Override
    public int getNetworkTimeout() throws SQLException
    {
        // Like the other int getters, this depends on invoke returning a non-null Integer before
        // it is unboxed.
        return (Integer) invoke(getNetworkTimeout, noCallArgs);
    }
}
