/*
 * Provides a java.sql.PreparedStatement whose methods do no database work of their own: each
 * method passes a reflective Method constant and its own arguments to invoke, which it inherits
 * from AbstractFixedProxy. Where the interface returns a value, the method casts invoke's result
 * to that return type. The constants are looked up once, when the class is initialized, and stored
 * in static final fields, so a call costs no reflection lookup. The only per-instance input is the
 * InvocationHandler given to the superclass in the constructor, and no instance fields are
 * declared here. A call runs in a straight line from the caller, through the matching wrapper,
 * into invoke, and the Method constant tells invoke which overload was called.
 */
package com.zaldarex.jdbc.proxy.fixed;

import com.zaldarex.jdbc.proxy.AbstractFixedProxy;

import java.io.InputStream;
import java.io.Reader;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.math.BigDecimal;
import java.net.URL;
import java.sql.Array;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.Date;
import java.sql.NClob;
import java.sql.ParameterMetaData;
import java.sql.PreparedStatement;
import java.sql.Ref;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.RowId;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.SQLXML;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.Calendar;

/**
 * Final, so no subclass can override a wrapper and route a call around invoke; apart from what the
 * superclass holds, instances share only the static Method constants below.
 */
public final class GHPreparedStatement extends AbstractFixedProxy 
	implements java.sql.PreparedStatement 
{

	/**
	 * Each constant is resolved by name and exact parameter types, so each overload gets its own
	 * field; noMethodArgs is used where the interface method takes no parameters. A field name
	 * spells out the method name and its parameter types, split by double underscores:
	 * set_Date__int__Date__Calendar stands for setDate(int, Date, Calendar).
	 */
	private final static Method add_Batch = getMethod(PreparedStatement.class, "addBatch", noMethodArgs); 
	private final static Method clear_Parameters = getMethod(PreparedStatement.class, "clearParameters", noMethodArgs); 
	private final static Method execute = getMethod(PreparedStatement.class, "execute", noMethodArgs); 
	private final static Method execute_Query = getMethod(PreparedStatement.class, "executeQuery", noMethodArgs); 
	private final static Method execute_Update = getMethod(PreparedStatement.class, "executeUpdate", noMethodArgs); 
	private final static Method get_Meta_Data = getMethod(PreparedStatement.class, "getMetaData", noMethodArgs); 
	private final static Method get_Parameter_Meta_Data = getMethod(PreparedStatement.class, "getParameterMetaData", noMethodArgs); 
	private final static Method set_Array__int__Array = getMethod(PreparedStatement.class, "setArray", int.class, Array.class); 
	/**
	 * The int-length stream setters here and the long-length ones further down share a name, and
	 * only int.class or long.class in the lookup tells them apart. A call setAsciiStream(1, in,
	 * 10) binds to the int overload and this field, while setAsciiStream(1, in, 10L) binds to
	 * set_Ascii_Stream__int__Input_Stream__long.
	 */
	private final static Method set_Ascii_Stream__int__Input_Stream__int = getMethod(PreparedStatement.class, "setAsciiStream", int.class, InputStream.class, int.class); 
	private final static Method set_Big_Decimal__int__Big_Decimal = getMethod(PreparedStatement.class, "setBigDecimal", int.class, BigDecimal.class); 
	private final static Method set_Binary_Stream__int__Input_Stream__int = getMethod(PreparedStatement.class, "setBinaryStream", int.class, InputStream.class, int.class); 
	private final static Method set_Blob__int__Blob = getMethod(PreparedStatement.class, "setBlob", int.class, Blob.class); 
	private final static Method set_Boolean__int__boolean = getMethod(PreparedStatement.class, "setBoolean", int.class, boolean.class); 
	private final static Method set_Byte__int__byte = getMethod(PreparedStatement.class, "setByte", int.class, byte.class); 
	private final static Method set_Bytes__int__byte_Array = getMethod(PreparedStatement.class, "setBytes", int.class, byte[].class); 
	private final static Method set_Character_Stream__int__Reader__int = getMethod(PreparedStatement.class, "setCharacterStream", int.class, Reader.class, int.class); 
	private final static Method set_Clob__int__Clob = getMethod(PreparedStatement.class, "setClob", int.class, Clob.class); 
	private final static Method set_Date__int__Date = getMethod(PreparedStatement.class, "setDate", int.class, Date.class); 
	private final static Method set_Date__int__Date__Calendar = getMethod(PreparedStatement.class, "setDate", int.class, Date.class, Calendar.class); 
	private final static Method set_Double__int__double = getMethod(PreparedStatement.class, "setDouble", int.class, double.class); 
	private final static Method set_Float__int__float = getMethod(PreparedStatement.class, "setFloat", int.class, float.class); 
	private final static Method set_Int__int__int = getMethod(PreparedStatement.class, "setInt", int.class, int.class); 
	private final static Method set_Long__int__long = getMethod(PreparedStatement.class, "setLong", int.class, long.class); 
	/**
	 * Two setNull overloads, the second adding a String type name; each wrapper must pass the
	 * field whose parameter list matches its own signature.
	 */
	private final static Method set_Null__int__int = getMethod(PreparedStatement.class, "setNull", int.class, int.class); 
	private final static Method set_Null__int__int__String = getMethod(PreparedStatement.class, "setNull", int.class, int.class, String.class); 
	/**
	 * Three setObject overloads that differ only by trailing int parameters; if a field's
	 * parameter list were wrong, the wrapper would report a different overload to invoke than the
	 * one the caller used.
	 */
	private final static Method set_Object__int__Object = getMethod(PreparedStatement.class, "setObject", int.class, Object.class); 
	private final static Method set_Object__int__Object__int = getMethod(PreparedStatement.class, "setObject", int.class, Object.class, int.class); 
	private final static Method set_Object__int__Object__int__int = getMethod(PreparedStatement.class, "setObject", int.class, Object.class, int.class, int.class); 
	private final static Method set_Ref__int__Ref = getMethod(PreparedStatement.class, "setRef", int.class, Ref.class); 
	private final static Method set_Short__int__short = getMethod(PreparedStatement.class, "setShort", int.class, short.class); 
	private final static Method set_String__int__String = getMethod(PreparedStatement.class, "setString", int.class, String.class); 
	private final static Method set_Time__int__Time = getMethod(PreparedStatement.class, "setTime", int.class, Time.class); 
	private final static Method set_Time__int__Time__Calendar = getMethod(PreparedStatement.class, "setTime", int.class, Time.class, Calendar.class); 
	private final static Method set_Timestamp__int__Timestamp = getMethod(PreparedStatement.class, "setTimestamp", int.class, Timestamp.class); 
	private final static Method set_Timestamp__int__Timestamp__Calendar = getMethod(PreparedStatement.class, "setTimestamp", int.class, Timestamp.class, Calendar.class); 
	private final static Method set_Unicode_Stream__int__Input_Stream__int = getMethod(PreparedStatement.class, "setUnicodeStream", int.class, InputStream.class, int.class); 
	private final static Method set_URL__int__URL = getMethod(PreparedStatement.class, "setURL", int.class, URL.class); 
	private final static Method set_Row_Id__int__Row_Id = getMethod(PreparedStatement.class, "setRowId", int.class, RowId.class); 
	private final static Method set_NString__int__String = getMethod(PreparedStatement.class, "setNString", int.class, String.class); 
	private final static Method set_NCharacter_Stream__int__Reader__long = getMethod(PreparedStatement.class, "setNCharacterStream", int.class, Reader.class, long.class); 
	private final static Method set_NClob__int__NClob = getMethod(PreparedStatement.class, "setNClob", int.class, NClob.class); 
	private final static Method set_Clob__int__Reader__long = getMethod(PreparedStatement.class, "setClob", int.class, Reader.class, long.class); 
	private final static Method set_Blob__int__Input_Stream__long = getMethod(PreparedStatement.class, "setBlob", int.class, InputStream.class, long.class); 
	private final static Method set_NClob__int__Reader__long = getMethod(PreparedStatement.class, "setNClob", int.class, Reader.class, long.class); 
	private final static Method set_SQL_XML__int__SQL_XML = getMethod(PreparedStatement.class, "setSQLXML", int.class, SQLXML.class); 
	private final static Method set_Ascii_Stream__int__Input_Stream__long = getMethod(PreparedStatement.class, "setAsciiStream", int.class, InputStream.class, long.class); 
	private final static Method set_Binary_Stream__int__Input_Stream__long = getMethod(PreparedStatement.class, "setBinaryStream", int.class, InputStream.class, long.class); 
	private final static Method set_Character_Stream__int__Reader__long = getMethod(PreparedStatement.class, "setCharacterStream", int.class, Reader.class, long.class); 
	/**
	 * These stream and reader setters take no length; they are the third form after the int-length
	 * and long-length ones above.
	 */
	private final static Method set_Ascii_Stream__int__Input_Stream = getMethod(PreparedStatement.class, "setAsciiStream", int.class, InputStream.class); 
	private final static Method set_Binary_Stream__int__Input_Stream = getMethod(PreparedStatement.class, "setBinaryStream", int.class, InputStream.class); 
	private final static Method set_Character_Stream__int__Reader = getMethod(PreparedStatement.class, "setCharacterStream", int.class, Reader.class); 
	private final static Method set_NCharacter_Stream__int__Reader = getMethod(PreparedStatement.class, "setNCharacterStream", int.class, Reader.class); 
	private final static Method set_Clob__int__Reader = getMethod(PreparedStatement.class, "setClob", int.class, Reader.class); 
	private final static Method set_Blob__int__Input_Stream = getMethod(PreparedStatement.class, "setBlob", int.class, InputStream.class); 
	private final static Method set_NClob__int__Reader = getMethod(PreparedStatement.class, "setNClob", int.class, Reader.class); 
	/**
	 * The constants from here on name methods that PreparedStatement gets from Statement and
	 * Wrapper, such as the SQL-string execute forms, batch, cursor and fetch settings, and unwrap.
	 * They are still looked up through PreparedStatement.class, like the ones above.
	 */
	private final static Method add_Batch__String = getMethod(PreparedStatement.class, "addBatch", String.class); 
	/**
	 * The fields cancel, close and execute share names with wrapper methods; Java keeps fields and
	 * methods in separate namespaces, so inside cancel() the bare name cancel refers to this
	 * field.
	 */
	private final static Method cancel = getMethod(PreparedStatement.class, "cancel", noMethodArgs); 
	private final static Method clear_Batch = getMethod(PreparedStatement.class, "clearBatch", noMethodArgs); 
	private final static Method clear_Warnings = getMethod(PreparedStatement.class, "clearWarnings", noMethodArgs); 
	private final static Method close = getMethod(PreparedStatement.class, "close", noMethodArgs); 
	private final static Method execute__String = getMethod(PreparedStatement.class, "execute", String.class); 
	private final static Method execute__String__int = getMethod(PreparedStatement.class, "execute", String.class, int.class); 
	private final static Method execute__String__int_Array = getMethod(PreparedStatement.class, "execute", String.class, int[].class); 
	private final static Method execute__String__String_Array = getMethod(PreparedStatement.class, "execute", String.class, String[].class); 
	private final static Method execute_Batch = getMethod(PreparedStatement.class, "executeBatch", noMethodArgs); 
	private final static Method execute_Query__String = getMethod(PreparedStatement.class, "executeQuery", String.class); 
	private final static Method execute_Update__String = getMethod(PreparedStatement.class, "executeUpdate", String.class); 
	private final static Method execute_Update__String__int = getMethod(PreparedStatement.class, "executeUpdate", String.class, int.class); 
	private final static Method execute_Update__String__int_Array = getMethod(PreparedStatement.class, "executeUpdate", String.class, int[].class); 
	private final static Method execute_Update__String__String_Array = getMethod(PreparedStatement.class, "executeUpdate", String.class, String[].class); 
	private final static Method get_Connection = getMethod(PreparedStatement.class, "getConnection", noMethodArgs); 
	private final static Method get_Fetch_Direction = getMethod(PreparedStatement.class, "getFetchDirection", noMethodArgs); 
	private final static Method get_Fetch_Size = getMethod(PreparedStatement.class, "getFetchSize", noMethodArgs); 
	private final static Method get_Generated_Keys = getMethod(PreparedStatement.class, "getGeneratedKeys", noMethodArgs); 
	private final static Method get_Max_Field_Size = getMethod(PreparedStatement.class, "getMaxFieldSize", noMethodArgs); 
	private final static Method get_Max_Rows = getMethod(PreparedStatement.class, "getMaxRows", noMethodArgs); 
	private final static Method get_More_Results = getMethod(PreparedStatement.class, "getMoreResults", noMethodArgs); 
	private final static Method get_More_Results__int = getMethod(PreparedStatement.class, "getMoreResults", int.class); 
	private final static Method get_Query_Timeout = getMethod(PreparedStatement.class, "getQueryTimeout", noMethodArgs); 
	private final static Method get_Result_Set = getMethod(PreparedStatement.class, "getResultSet", noMethodArgs); 
	private final static Method get_Result_Set_Concurrency = getMethod(PreparedStatement.class, "getResultSetConcurrency", noMethodArgs); 
	private final static Method get_Result_Set_Holdability = getMethod(PreparedStatement.class, "getResultSetHoldability", noMethodArgs); 
	private final static Method get_Result_Set_Type = getMethod(PreparedStatement.class, "getResultSetType", noMethodArgs); 
	private final static Method get_Update_Count = getMethod(PreparedStatement.class, "getUpdateCount", noMethodArgs); 
	private final static Method get_Warnings = getMethod(PreparedStatement.class, "getWarnings", noMethodArgs); 
	private final static Method set_Cursor_Name__String = getMethod(PreparedStatement.class, "setCursorName", String.class); 
	private final static Method set_Escape_Processing__boolean = getMethod(PreparedStatement.class, "setEscapeProcessing", boolean.class); 
	private final static Method set_Fetch_Direction__int = getMethod(PreparedStatement.class, "setFetchDirection", int.class); 
	private final static Method set_Fetch_Size__int = getMethod(PreparedStatement.class, "setFetchSize", int.class); 
	private final static Method set_Max_Field_Size__int = getMethod(PreparedStatement.class, "setMaxFieldSize", int.class); 
	private final static Method set_Max_Rows__int = getMethod(PreparedStatement.class, "setMaxRows", int.class); 
	private final static Method set_Query_Timeout__int = getMethod(PreparedStatement.class, "setQueryTimeout", int.class); 
	private final static Method is_Closed = getMethod(PreparedStatement.class, "isClosed", noMethodArgs); 
	private final static Method set_Poolable__boolean = getMethod(PreparedStatement.class, "setPoolable", boolean.class); 
	private final static Method is_Poolable = getMethod(PreparedStatement.class, "isPoolable", noMethodArgs); 
	/**
	 * These two fields carry exactly the method names, which compiles for the same reason as
	 * cancel and close; the wrappers at the end of the class pass these fields to invoke.
	 */
	private final static Method closeOnCompletion = getMethod(PreparedStatement.class, "closeOnCompletion", noMethodArgs);
	private final static Method isCloseOnCompletion = getMethod(PreparedStatement.class, "isCloseOnCompletion", noMethodArgs);
	/**
	 * Looked up with the raw Class parameter type, which matches the erased signature of the
	 * generic Wrapper.unwrap.
	 */
	private final static Method unwrap__Class = getMethod(PreparedStatement.class, "unwrap", Class.class); 
	private final static Method is_Wrapper_For__Class = getMethod(PreparedStatement.class, "isWrapperFor", Class.class); 

	/**
	 * The handler is only passed to AbstractFixedProxy; it is not checked for null or stored here,
	 * so what a null handler leads to depends on the superclass.
	 */
	public GHPreparedStatement(final InvocationHandler h) {
		super(h);
	}

	/**
	 * Wrappers with no parameters pass noCallArgs as the argument list that goes with a
	 * zero-parameter Method constant.
	 */
	public void addBatch() throws SQLException {
		invoke(add_Batch, noCallArgs);
	}

	public void clearParameters() throws SQLException {
		invoke(clear_Parameters, noCallArgs);
	}

	/**
	 * invoke's result is a reference, so the (boolean) cast unboxes it. A null result raises
	 * NullPointerException and a non-Boolean result raises ClassCastException; both are unchecked
	 * and neither is the declared SQLException.
	 */
	public boolean execute() throws SQLException {
		return (boolean)invoke(execute, noCallArgs);
	}

	/**
	 * A reference cast like this one lets null through unchanged, so a null from invoke reaches
	 * the caller as a null ResultSet; only a value of another type fails, with ClassCastException.
	 */
	public ResultSet executeQuery() throws SQLException {
		return (ResultSet)invoke(execute_Query, noCallArgs);
	}

	/**
	 * The (int) cast unboxes an Integer, as the boolean cast does in execute(), and fails on null.
	 */
	public int executeUpdate() throws SQLException {
		return (int)invoke(execute_Update, noCallArgs);
	}

	public ResultSetMetaData getMetaData() throws SQLException {
		return (ResultSetMetaData)invoke(get_Meta_Data, noCallArgs);
	}

	public ParameterMetaData getParameterMetaData() throws SQLException {
		return (ParameterMetaData)invoke(get_Parameter_Meta_Data, noCallArgs);
	}

	/**
	 * Setter wrappers pass parameterIndex and the value straight to invoke in the interface's
	 * order. No index range, null or type check is made here, so any such rule rests with whatever
	 * invoke reaches.
	 */
	public void setArray(final int parameterIndex, final Array x) throws SQLException {
		invoke(set_Array__int__Array, parameterIndex, x);
	}

	/**
	 * The int length is boxed to Integer on its way into invoke; the field records the parameter
	 * as int.class, so the value and the Method agree.
	 */
	public void setAsciiStream(final int parameterIndex, final InputStream x, final int length) throws SQLException {
		invoke(set_Ascii_Stream__int__Input_Stream__int, parameterIndex, x, length);
	}

	public void setBigDecimal(final int parameterIndex, final BigDecimal x) throws SQLException {
		invoke(set_Big_Decimal__int__Big_Decimal, parameterIndex, x);
	}

	public void setBinaryStream(final int parameterIndex, final InputStream x, final int length) throws SQLException {
		invoke(set_Binary_Stream__int__Input_Stream__int, parameterIndex, x, length);
	}

	public void setBlob(final int parameterIndex, final Blob x) throws SQLException {
		invoke(set_Blob__int__Blob, parameterIndex, x);
	}

	/**
	 * Primitive values are autoboxed when passed to invoke; for example, setBoolean(2, true) sends
	 * 2 and Boolean.TRUE together with set_Boolean__int__boolean.
	 */
	public void setBoolean(final int parameterIndex, final boolean x) throws SQLException {
		invoke(set_Boolean__int__boolean, parameterIndex, x);
	}

	public void setByte(final int parameterIndex, final byte x) throws SQLException {
		invoke(set_Byte__int__byte, parameterIndex, x);
	}

	/**
	 * The array reference is forwarded as is; this wrapper makes no copy of it.
	 */
	public void setBytes(final int parameterIndex, final byte[] x) throws SQLException {
		invoke(set_Bytes__int__byte_Array, parameterIndex, x);
	}

	public void setCharacterStream(final int parameterIndex, final Reader reader, final int length) throws SQLException {
		invoke(set_Character_Stream__int__Reader__int, parameterIndex, reader, length);
	}

	public void setClob(final int parameterIndex, final Clob x) throws SQLException {
		invoke(set_Clob__int__Clob, parameterIndex, x);
	}

	public void setDate(final int parameterIndex, final Date x) throws SQLException {
		invoke(set_Date__int__Date, parameterIndex, x);
	}

	/**
	 * The Calendar overload goes to its own constant; a null cal is not turned into a call of the
	 * two-argument setDate here.
	 */
	public void setDate(final int parameterIndex, final Date x, final Calendar cal) throws SQLException {
		invoke(set_Date__int__Date__Calendar, parameterIndex, x, cal);
	}

	public void setDouble(final int parameterIndex, final double x) throws SQLException {
		invoke(set_Double__int__double, parameterIndex, x);
	}

	public void setFloat(final int parameterIndex, final float x) throws SQLException {
		invoke(set_Float__int__float, parameterIndex, x);
	}

	public void setInt(final int parameterIndex, final int x) throws SQLException {
		invoke(set_Int__int__int, parameterIndex, x);
	}

	public void setLong(final int parameterIndex, final long x) throws SQLException {
		invoke(set_Long__int__long, parameterIndex, x);
	}

	/**
	 * sqlType is forwarded as a plain int, with no check here against the java.sql.Types codes.
	 */
	public void setNull(final int parameterIndex, final int sqlType) throws SQLException {
		invoke(set_Null__int__int, parameterIndex, sqlType);
	}

	public void setNull(final int parameterIndex, final int sqlType, final String typeName) throws SQLException {
		invoke(set_Null__int__int__String, parameterIndex, sqlType, typeName);
	}

	public void setObject(final int parameterIndex, final Object x) throws SQLException {
		invoke(set_Object__int__Object, parameterIndex, x);
	}

	public void setObject(final int parameterIndex, final Object x, final int targetSqlType) throws SQLException {
		invoke(set_Object__int__Object__int, parameterIndex, x, targetSqlType);
	}

	/**
	 * Both trailing ints are boxed and forwarded in order, so setObject(1, v, Types.DECIMAL, 2)
	 * sends 1, v, the DECIMAL code and 2.
	 */
	public void setObject(final int parameterIndex, final Object x, final int targetSqlType, final int scaleOrLength) throws SQLException {
		invoke(set_Object__int__Object__int__int, parameterIndex, x, targetSqlType, scaleOrLength);
	}

	public void setRef(final int parameterIndex, final Ref x) throws SQLException {
		invoke(set_Ref__int__Ref, parameterIndex, x);
	}

	public void setShort(final int parameterIndex, final short x) throws SQLException {
		invoke(set_Short__int__short, parameterIndex, x);
	}

	public void setString(final int parameterIndex, final String x) throws SQLException {
		invoke(set_String__int__String, parameterIndex, x);
	}

	public void setTime(final int parameterIndex, final Time x) throws SQLException {
		invoke(set_Time__int__Time, parameterIndex, x);
	}

	public void setTime(final int parameterIndex, final Time x, final Calendar cal) throws SQLException {
		invoke(set_Time__int__Time__Calendar, parameterIndex, x, cal);
	}

	public void setTimestamp(final int parameterIndex, final Timestamp x) throws SQLException {
		invoke(set_Timestamp__int__Timestamp, parameterIndex, x);
	}

	public void setTimestamp(final int parameterIndex, final Timestamp x, final Calendar cal) throws SQLException {
		invoke(set_Timestamp__int__Timestamp__Calendar, parameterIndex, x, cal);
	}

	public void setUnicodeStream(final int parameterIndex, final InputStream x, final int length) throws SQLException {
		invoke(set_Unicode_Stream__int__Input_Stream__int, parameterIndex, x, length);
	}

	public void setURL(final int parameterIndex, final URL x) throws SQLException {
		invoke(set_URL__int__URL, parameterIndex, x);
	}

	public void setRowId(final int parameterIndex, final RowId x) throws SQLException {
		invoke(set_Row_Id__int__Row_Id, parameterIndex, x);
	}

	public void setNString(final int parameterIndex, final String value) throws SQLException {
		invoke(set_NString__int__String, parameterIndex, value);
	}

	public void setNCharacterStream(final int parameterIndex, final Reader value, final long length) throws SQLException {
		invoke(set_NCharacter_Stream__int__Reader__long, parameterIndex, value, length);
	}

	public void setNClob(final int parameterIndex, final NClob value) throws SQLException {
		invoke(set_NClob__int__NClob, parameterIndex, value);
	}

	public void setClob(final int parameterIndex, final Reader reader, final long length) throws SQLException {
		invoke(set_Clob__int__Reader__long, parameterIndex, reader, length);
	}

	public void setBlob(final int parameterIndex, final InputStream inputStream, final long length) throws SQLException {
		invoke(set_Blob__int__Input_Stream__long, parameterIndex, inputStream, length);
	}

	public void setNClob(final int parameterIndex, final Reader reader, final long length) throws SQLException {
		invoke(set_NClob__int__Reader__long, parameterIndex, reader, length);
	}

	public void setSQLXML(final int parameterIndex, final SQLXML xmlObject) throws SQLException {
		invoke(set_SQL_XML__int__SQL_XML, parameterIndex, xmlObject);
	}

	/**
	 * Long-length counterpart of setAsciiStream(int, InputStream, int); Java picks between the two
	 * at the call site by the static type of the length, and each names its own constant.
	 */
	public void setAsciiStream(final int parameterIndex, final InputStream x, final long length) throws SQLException {
		invoke(set_Ascii_Stream__int__Input_Stream__long, parameterIndex, x, length);
	}

	public void setBinaryStream(final int parameterIndex, final InputStream x, final long length) throws SQLException {
		invoke(set_Binary_Stream__int__Input_Stream__long, parameterIndex, x, length);
	}

	public void setCharacterStream(final int parameterIndex, final Reader reader, final long length) throws SQLException {
		invoke(set_Character_Stream__int__Reader__long, parameterIndex, reader, length);
	}

	/**
	 * Length-free form: only the index and the stream are passed, matching the two-parameter
	 * lookup of set_Ascii_Stream__int__Input_Stream.
	 */
	public void setAsciiStream(final int parameterIndex, final InputStream x) throws SQLException {
		invoke(set_Ascii_Stream__int__Input_Stream, parameterIndex, x);
	}

	public void setBinaryStream(final int parameterIndex, final InputStream x) throws SQLException {
		invoke(set_Binary_Stream__int__Input_Stream, parameterIndex, x);
	}

	public void setCharacterStream(final int parameterIndex, final Reader reader) throws SQLException {
		invoke(set_Character_Stream__int__Reader, parameterIndex, reader);
	}

	public void setNCharacterStream(final int parameterIndex, final Reader value) throws SQLException {
		invoke(set_NCharacter_Stream__int__Reader, parameterIndex, value);
	}

	public void setClob(final int parameterIndex, final Reader reader) throws SQLException {
		invoke(set_Clob__int__Reader, parameterIndex, reader);
	}

	public void setBlob(final int parameterIndex, final InputStream inputStream) throws SQLException {
		invoke(set_Blob__int__Input_Stream, parameterIndex, inputStream);
	}

	public void setNClob(final int parameterIndex, final Reader reader) throws SQLException {
		invoke(set_NClob__int__Reader, parameterIndex, reader);
	}

	/**
	 * The SQL text is the only argument, which keeps this call apart from the no-argument
	 * addBatch() that uses add_Batch.
	 */
	public void addBatch(final String sql) throws SQLException {
		invoke(add_Batch__String, sql);
	}

	public void cancel() throws SQLException {
		invoke(cancel, noCallArgs);
	}

	public void clearBatch() throws SQLException {
		invoke(clear_Batch, noCallArgs);
	}

	public void clearWarnings() throws SQLException {
		invoke(clear_Warnings, noCallArgs);
	}

	/**
	 * Here close refers to the static Method field. The class keeps no closed flag of its own, so
	 * isClosed also gets its answer only through invoke.
	 */
	public void close() throws SQLException {
		invoke(close, noCallArgs);
	}

	/**
	 * The SQL-string forms of execute pass the statement text first. The two-argument variants add
	 * a key flag, an int[] of column indexes or a String[] of column names, and each maps to a
	 * separate constant.
	 */
	public boolean execute(final String sql) throws SQLException {
		return (boolean)invoke(execute__String, sql);
	}

	public boolean execute(final String sql, final int autoGeneratedKeys) throws SQLException {
		return (boolean)invoke(execute__String__int, sql, autoGeneratedKeys);
	}

	public boolean execute(final String sql, final int[] columnIndexes) throws SQLException {
		return (boolean)invoke(execute__String__int_Array, sql, columnIndexes);
	}

	public boolean execute(final String sql, final String[] columnNames) throws SQLException {
		return (boolean)invoke(execute__String__String_Array, sql, columnNames);
	}

	/**
	 * The int[] cast accepts null and returns whatever array invoke produced, without copying it.
	 */
	public int[] executeBatch() throws SQLException {
		return (int[])invoke(execute_Batch, noCallArgs);
	}

	public ResultSet executeQuery(final String sql) throws SQLException {
		return (ResultSet)invoke(execute_Query__String, sql);
	}

	public int executeUpdate(final String sql) throws SQLException {
		return (int)invoke(execute_Update__String, sql);
	}

	public int executeUpdate(final String sql, final int autoGeneratedKeys) throws SQLException {
		return (int)invoke(execute_Update__String__int, sql, autoGeneratedKeys);
	}

	public int executeUpdate(final String sql, final int[] columnIndexes) throws SQLException {
		return (int)invoke(execute_Update__String__int_Array, sql, columnIndexes);
	}

	public int executeUpdate(final String sql, final String[] columnNames) throws SQLException {
		return (int)invoke(execute_Update__String__String_Array, sql, columnNames);
	}

	/**
	 * The Connection from invoke is returned after the cast and is not wrapped in this method.
	 */
	public Connection getConnection() throws SQLException {
		return (Connection)invoke(get_Connection, noCallArgs);
	}

	public int getFetchDirection() throws SQLException {
		return (int)invoke(get_Fetch_Direction, noCallArgs);
	}

	public int getFetchSize() throws SQLException {
		return (int)invoke(get_Fetch_Size, noCallArgs);
	}

	public ResultSet getGeneratedKeys() throws SQLException {
		return (ResultSet)invoke(get_Generated_Keys, noCallArgs);
	}

	public int getMaxFieldSize() throws SQLException {
		return (int)invoke(get_Max_Field_Size, noCallArgs);
	}

	public int getMaxRows() throws SQLException {
		return (int)invoke(get_Max_Rows, noCallArgs);
	}

	/**
	 * Of the two getMoreResults forms, this one passes noCallArgs, and the next forwards the
	 * current flag boxed as Integer.
	 */
	public boolean getMoreResults() throws SQLException {
		return (boolean)invoke(get_More_Results, noCallArgs);
	}

	public boolean getMoreResults(final int current) throws SQLException {
		return (boolean)invoke(get_More_Results__int, current);
	}

	public int getQueryTimeout() throws SQLException {
		return (int)invoke(get_Query_Timeout, noCallArgs);
	}

	public ResultSet getResultSet() throws SQLException {
		return (ResultSet)invoke(get_Result_Set, noCallArgs);
	}

	public int getResultSetConcurrency() throws SQLException {
		return (int)invoke(get_Result_Set_Concurrency, noCallArgs);
	}

	public int getResultSetHoldability() throws SQLException {
		return (int)invoke(get_Result_Set_Holdability, noCallArgs);
	}

	public int getResultSetType() throws SQLException {
		return (int)invoke(get_Result_Set_Type, noCallArgs);
	}

	/**
	 * The result is unboxed like the other int getters, so a null from invoke fails here instead
	 * of reaching the caller.
	 */
	public int getUpdateCount() throws SQLException {
		return (int)invoke(get_Update_Count, noCallArgs);
	}

	public SQLWarning getWarnings() throws SQLException {
		return (SQLWarning)invoke(get_Warnings, noCallArgs);
	}

	public void setCursorName(final String name) throws SQLException {
		invoke(set_Cursor_Name__String, name);
	}

	public void setEscapeProcessing(final boolean enable) throws SQLException {
		invoke(set_Escape_Processing__boolean, enable);
	}

	public void setFetchDirection(final int direction) throws SQLException {
		invoke(set_Fetch_Direction__int, direction);
	}

	/**
	 * The row count is forwarded unchecked; rules on negative or zero sizes are not applied in
	 * this wrapper.
	 */
	public void setFetchSize(final int rows) throws SQLException {
		invoke(set_Fetch_Size__int, rows);
	}

	public void setMaxFieldSize(final int max) throws SQLException {
		invoke(set_Max_Field_Size__int, max);
	}

	public void setMaxRows(final int max) throws SQLException {
		invoke(set_Max_Rows__int, max);
	}

	/**
	 * seconds is passed through as is; no range check is made here.
	 */
	public void setQueryTimeout(final int seconds) throws SQLException {
		invoke(set_Query_Timeout__int, seconds);
	}

	public boolean isClosed() throws SQLException {
		return (boolean)invoke(is_Closed, noCallArgs);
	}

	public void setPoolable(final boolean poolable) throws SQLException {
		invoke(set_Poolable__boolean, poolable);
	}

	public boolean isPoolable() throws SQLException {
		return (boolean)invoke(is_Poolable, noCallArgs);
	}

	/**
	 * The raw Class parameter and Object return make this the erased form of the generic
	 * Wrapper.unwrap, so it overrides that method. The result is returned uncast, and the compiler
	 * inserts the cast at a caller's generic call site.
	 */
	public Object unwrap(final Class iface) throws SQLException {
		return invoke(unwrap__Class, iface);
	}

	/**
	 * Also takes a raw Class, and its boolean result is unboxed as in execute().
	 */
	public boolean isWrapperFor(final Class iface) throws SQLException {
		return (boolean)invoke(is_Wrapper_For__Class, iface);
	}

	/**
	 * The field and the method share the name closeOnCompletion; inside the body the bare name
	 * refers to the Method field.
	 */
	public void closeOnCompletion() throws SQLException {
		invoke(closeOnCompletion, noCallArgs);
	}

	/**
	 * Same pattern as closeOnCompletion, with the result unboxed to boolean and failing on null.
	 */
	public boolean isCloseOnCompletion() throws SQLException {
		return (boolean)invoke(isCloseOnCompletion, noCallArgs);
	}

}
