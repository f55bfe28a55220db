/*
 * Implements every java.sql.ResultSet operation by handing it to the inherited invoke, together
 * with a reflective Method for the exact overload and the caller's arguments in declaration order.
 * Each Method is looked up once from the ResultSet interface into a static field, so all instances
 * share the same handles and hold no state of their own. The constructor only passes the given
 * InvocationHandler to AbstractFixedProxy, and what happens to a forwarded call is decided there,
 * not here. Value-returning methods cast invoke's Object result to the declared type, and void
 * methods ignore it.
 */
package com.zaldarex.jdbc.proxy.fixed;

import com.zaldarex.jdbc.proxy.AbstractFixedProxy;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Every override follows one pattern: pick the static handle that matches its own signature, then
 * forward the arguments unchanged. Adding or changing a method therefore means keeping two things
 * in step, the field's parameter classes and the override that uses that field.
 */
public final class GHResultSet extends AbstractFixedProxy implements ResultSet {
	/**
	 * Handle for absolute(int), resolved during class initialization through the inherited
	 * getMethod. Each field name is the method name followed by its parameter types, so
	 * absolute_int means absolute with a single int.
	 */
	private static Method absolute_int = getMethod(ResultSet.class,
			"absolute", int.class);
	/**
	 * Methods without parameters are resolved with noMethodArgs, and their fields carry no type
	 * suffix because the name alone identifies the method in ResultSet.
	 */
	private static Method afterLast = getMethod(ResultSet.class, "afterLast",
			noMethodArgs);
	private static Method beforeFirst = getMethod(ResultSet.class,
			"beforeFirst", noMethodArgs);
	private static Method cancelRowUpdates = getMethod(ResultSet.class,
			"cancelRowUpdates", noMethodArgs);
	private static Method clearWarnings = getMethod(ResultSet.class,
			"clearWarnings", noMethodArgs);
	/**
	 * Resolved like the other no-argument methods; close() forwards through this handle just as it
	 * does for any other call, with no special handling.
	 */
	private static Method close = getMethod(ResultSet.class, "close",
			noMethodArgs);
	private static Method deleteRow = getMethod(ResultSet.class, "deleteRow",
			noMethodArgs);
	/**
	 * The parameter classes given here must equal those in the ResultSet declaration exactly, such
	 * as String.class for a label or int.class and not Integer.class for an index, because a
	 * Method is identified by its exact parameter types.
	 */
	private static Method findColumn_String = getMethod(ResultSet.class,
			"findColumn", java.lang.String.class);
	private static Method first = getMethod(ResultSet.class, "first",
			noMethodArgs);
	/**
	 * Most column accessors come in pairs, one by 1-based column index (_int) and one by column
	 * label (_String), and each pair needs two handles because the two are separate overloads.
	 */
	private static Method getArray_int = getMethod(ResultSet.class, "getArray",
			int.class);
	private static Method getArray_String = getMethod(ResultSet.class,
			"getArray", java.lang.String.class);
	private static Method getAsciiStream_int = getMethod(ResultSet.class,
			"getAsciiStream", int.class);
	private static Method getAsciiStream_String = getMethod(ResultSet.class,
			"getAsciiStream", java.lang.String.class);
	/**
	 * getBigDecimal has four overloads and so four handles: _int, _int_int (index plus scale),
	 * _String and _String_int. If an override used the wrong one, its call would be forwarded as a
	 * different overload from the one the caller chose.
	 */
	private static Method getBigDecimal_int = getMethod(ResultSet.class,
			"getBigDecimal", int.class);
	/**
	 * The second int.class is the scale parameter of the (index, scale) form, which ResultSet
	 * marks as deprecated but still declares, so an implementation must still supply it.
	 */
	private static Method getBigDecimal_int_int = getMethod(ResultSet.class,
			"getBigDecimal", int.class, int.class);
	private static Method getBigDecimal_String = getMethod(ResultSet.class,
			"getBigDecimal", java.lang.String.class);
	private static Method getBigDecimal_String_int = getMethod(ResultSet.class,
			"getBigDecimal", java.lang.String.class, int.class);
	private static Method getBinaryStream_int = getMethod(ResultSet.class,
			"getBinaryStream", int.class);
	private static Method getBinaryStream_String = getMethod(ResultSet.class,
			"getBinaryStream", java.lang.String.class);
	private static Method getBlob_int = getMethod(ResultSet.class, "getBlob",
			int.class);
	private static Method getBlob_String = getMethod(ResultSet.class,
			"getBlob", java.lang.String.class);
	private static Method getBoolean_int = getMethod(ResultSet.class,
			"getBoolean", int.class);
	private static Method getBoolean_String = getMethod(ResultSet.class,
			"getBoolean", java.lang.String.class);
	private static Method getByte_int = getMethod(ResultSet.class, "getByte",
			int.class);
	private static Method getByte_String = getMethod(ResultSet.class,
			"getByte", java.lang.String.class);
	/**
	 * byte[] values get their own handles, separate from the single-byte getByte handles above,
	 * even though both names start with getByte.
	 */
	private static Method getBytes_int = getMethod(ResultSet.class, "getBytes",
			int.class);
	private static Method getBytes_String = getMethod(ResultSet.class,
			"getBytes", java.lang.String.class);
	private static Method getCharacterStream_int = getMethod(ResultSet.class,
			"getCharacterStream", int.class);
	private static Method getCharacterStream_String = getMethod(ResultSet.class,
			"getCharacterStream", java.lang.String.class);
	private static Method getClob_int = getMethod(ResultSet.class, "getClob",
			int.class);
	private static Method getClob_String = getMethod(ResultSet.class,
			"getClob", java.lang.String.class);
	/**
	 * The cursor and statement properties that follow (concurrency, cursor name, fetch settings,
	 * type and row) take no arguments and are resolved with noMethodArgs.
	 */
	private static Method getConcurrency = getMethod(ResultSet.class,
			"getConcurrency", noMethodArgs);
	private static Method getCursorName = getMethod(ResultSet.class,
			"getCursorName", noMethodArgs);
	/**
	 * The Date, Time and Timestamp readers each come in four forms, by index or label, with or
	 * without a java.util.Calendar. For example, getDate_String_Calendar matches getDate(String,
	 * Calendar).
	 */
	private static Method getDate_int = getMethod(ResultSet.class, "getDate",
			int.class);
	private static Method getDate_int_Calendar = getMethod(ResultSet.class,
			"getDate", int.class, java.util.Calendar.class);
	private static Method getDate_String = getMethod(ResultSet.class,
			"getDate", java.lang.String.class);
	private static Method getDate_String_Calendar = getMethod(ResultSet.class,
			"getDate", java.lang.String.class, java.util.Calendar.class);
	private static Method getDouble_int = getMethod(ResultSet.class,
			"getDouble", int.class);
	private static Method getDouble_String = getMethod(ResultSet.class,
			"getDouble", java.lang.String.class);
	private static Method getFetchDirection = getMethod(ResultSet.class,
			"getFetchDirection", noMethodArgs);
	private static Method getFetchSize = getMethod(ResultSet.class,
			"getFetchSize", noMethodArgs);
	private static Method getFloat_int = getMethod(ResultSet.class, "getFloat",
			int.class);
	private static Method getFloat_String = getMethod(ResultSet.class,
			"getFloat", java.lang.String.class);
	private static Method getInt_int = getMethod(ResultSet.class, "getInt",
			int.class);
	private static Method getInt_String = getMethod(ResultSet.class, "getInt",
			java.lang.String.class);
	private static Method getLong_int = getMethod(ResultSet.class, "getLong",
			int.class);
	private static Method getLong_String = getMethod(ResultSet.class,
			"getLong", java.lang.String.class);
	private static Method getMetaData = getMethod(ResultSet.class,
			"getMetaData", noMethodArgs);
	/**
	 * getObject has six overloads in all: these four, with and without a java.util.Map, plus the
	 * two Class-typed ones near the end of the list. Each has its own handle.
	 */
	private static Method getObject_int = getMethod(ResultSet.class,
			"getObject", int.class);
	/**
	 * The Map parameter is resolved as the raw java.util.Map class, because reflection matches on
	 * erased types.
	 */
	private static Method getObject_int_Map = getMethod(ResultSet.class,
			"getObject", int.class, java.util.Map.class);
	private static Method getObject_String = getMethod(ResultSet.class,
			"getObject", java.lang.String.class);
	private static Method getObject_String_Map = getMethod(ResultSet.class,
			"getObject", java.lang.String.class, java.util.Map.class);
	private static Method getRef_int = getMethod(ResultSet.class, "getRef",
			int.class);
	private static Method getRef_String = getMethod(ResultSet.class, "getRef",
			java.lang.String.class);
	private static Method getRow = getMethod(ResultSet.class, "getRow",
			noMethodArgs);
	private static Method getShort_int = getMethod(ResultSet.class,
			"getShort", int.class);
	private static Method getShort_String = getMethod(ResultSet.class,
			"getShort", java.lang.String.class);
	private static Method getStatement = getMethod(ResultSet.class,
			"getStatement", noMethodArgs);
	private static Method getString_int = getMethod(ResultSet.class,
			"getString", int.class);
	private static Method getString_String = getMethod(ResultSet.class,
			"getString", java.lang.String.class);
	private static Method getTime_int = getMethod(ResultSet.class, "getTime",
			int.class);
	private static Method getTime_int_Calendar = getMethod(ResultSet.class,
			"getTime", int.class, java.util.Calendar.class);
	private static Method getTime_String = getMethod(ResultSet.class,
			"getTime", java.lang.String.class);
	private static Method getTime_String_Calendar = getMethod(ResultSet.class,
			"getTime", java.lang.String.class, java.util.Calendar.class);
	private static Method getTimestamp_int = getMethod(ResultSet.class,
			"getTimestamp", int.class);
	private static Method getTimestamp_int_Calendar = getMethod(ResultSet.class,
			"getTimestamp", int.class, java.util.Calendar.class);
	private static Method getTimestamp_String = getMethod(ResultSet.class,
			"getTimestamp", java.lang.String.class);
	/**
	 * The longest signature among the readers. Its argument order, label then Calendar, must match
	 * the order the override passes the values to invoke.
	 */
	private static Method getTimestamp_String_Calendar = getMethod(
			ResultSet.class, "getTimestamp", java.lang.String.class,
			java.util.Calendar.class);
	private static Method getType = getMethod(ResultSet.class, "getType",
			noMethodArgs);
	/**
	 * getUnicodeStream is deprecated in ResultSet but still declared there, so the class must
	 * implement it and needs these two handles.
	 */
	private static Method getUnicodeStream_int = getMethod(ResultSet.class,
			"getUnicodeStream", int.class);
	private static Method getUnicodeStream_String = getMethod(ResultSet.class,
			"getUnicodeStream", java.lang.String.class);
	private static Method getURL_int = getMethod(ResultSet.class, "getURL",
			int.class);
	private static Method getURL_String = getMethod(ResultSet.class, "getURL",
			java.lang.String.class);
	/**
	 * From here the list moves from cursor and reader handles to row-change and navigation
	 * handles. The order of the fields has no effect on behaviour, because each is looked up by
	 * name and parameter types.
	 */
	private static Method getWarnings = getMethod(ResultSet.class, "getWarnings",
			noMethodArgs);
	private static Method insertRow = getMethod(ResultSet.class, "insertRow",
			noMethodArgs);
	private static Method isAfterLast = getMethod(ResultSet.class,
			"isAfterLast", noMethodArgs);
	private static Method isBeforeFirst = getMethod(ResultSet.class,
			"isBeforeFirst", noMethodArgs);
	private static Method isFirst = getMethod(ResultSet.class, "isFirst",
			noMethodArgs);
	private static Method isLast = getMethod(ResultSet.class, "isLast",
			noMethodArgs);
	private static Method last = getMethod(ResultSet.class, "last",
			noMethodArgs);
	private static Method moveToCurrentRow = getMethod(ResultSet.class,
			"moveToCurrentRow", noMethodArgs);
	private static Method moveToInsertRow = getMethod(ResultSet.class,
			"moveToInsertRow", noMethodArgs);
	private static Method next = getMethod(ResultSet.class, "next",
			noMethodArgs);
	private static Method previous = getMethod(ResultSet.class, "previous",
			noMethodArgs);
	private static Method refreshRow = getMethod(ResultSet.class,
			"refreshRow", noMethodArgs);
	/**
	 * relative takes an int offset, while absolute takes an int row number. Both have the same
	 * parameter list, so only the method name tells their handles apart.
	 */
	private static Method relative_int = getMethod(ResultSet.class, "relative",
			int.class);
	private static Method rowDeleted = getMethod(ResultSet.class, "rowDeleted",
			noMethodArgs);
	private static Method rowInserted = getMethod(ResultSet.class,
			"rowInserted", noMethodArgs);
	private static Method rowUpdated = getMethod(ResultSet.class, "rowUpdated",
			noMethodArgs);
	/**
	 * Setters for fetch hints. The int values are forwarded unchanged, and nothing in this class
	 * checks their range.
	 */
	private static Method setFetchDirection_int = getMethod(ResultSet.class,
			"setFetchDirection", int.class);
	private static Method setFetchSize_int = getMethod(ResultSet.class,
			"setFetchSize", int.class);
	/**
	 * Each update method takes the column, by index or label, followed by the new value. Its
	 * suffix lists both parameter types, as in updateArray_int_Array.
	 */
	private static Method updateArray_int_Array = getMethod(ResultSet.class,
			"updateArray", int.class, java.sql.Array.class);
	private static Method updateArray_String_Array = getMethod(ResultSet.class,
			"updateArray", java.lang.String.class, java.sql.Array.class);
	/**
	 * Stream updaters exist with an int length, with a long length and with no length. Only the
	 * last parameter class, int.class or long.class, tells this handle apart from
	 * updateAsciiStream_int_InputStream_long further down.
	 */
	private static Method updateAsciiStream_int_InputStream_int = getMethod(
			ResultSet.class, "updateAsciiStream", int.class,
			java.io.InputStream.class, int.class);
	private static Method updateAsciiStream_String_InputStream_int = getMethod(
			ResultSet.class, "updateAsciiStream", java.lang.String.class,
			java.io.InputStream.class, int.class);
	private static Method updateBigDecimal_int_BigDecimal = getMethod(
			ResultSet.class, "updateBigDecimal", int.class,
			java.math.BigDecimal.class);
	private static Method updateBigDecimal_String_BigDecimal = getMethod(
			ResultSet.class, "updateBigDecimal", java.lang.String.class,
			java.math.BigDecimal.class);
	private static Method updateBinaryStream_int_InputStream_int = getMethod(
			ResultSet.class, "updateBinaryStream", int.class,
			java.io.InputStream.class, int.class);
	private static Method updateBinaryStream_String_InputStream_int = getMethod(
			ResultSet.class, "updateBinaryStream", java.lang.String.class,
			java.io.InputStream.class, int.class);
	private static Method updateBlob_int_Blob = getMethod(ResultSet.class,
			"updateBlob", int.class, java.sql.Blob.class);
	private static Method updateBlob_String_Blob = getMethod(ResultSet.class,
			"updateBlob", java.lang.String.class, java.sql.Blob.class);
	/**
	 * Primitive value parameters are resolved with their primitive classes, for example
	 * boolean.class here. Boolean.class would name a different signature, one that ResultSet does
	 * not declare.
	 */
	private static Method updateBoolean_int_boolean = getMethod(ResultSet.class,
			"updateBoolean", int.class, boolean.class);
	private static Method updateBoolean_String_boolean = getMethod(
			ResultSet.class, "updateBoolean", java.lang.String.class,
			boolean.class);
	private static Method updateByte_int_byte = getMethod(ResultSet.class,
			"updateByte", int.class, byte.class);
	private static Method updateByte_String_byte = getMethod(ResultSet.class,
			"updateByte", java.lang.String.class, byte.class);
	/**
	 * byte[].class is the array class, which matches updateBytes(int, byte[]), as opposed to
	 * updateByte(int, byte) two fields above.
	 */
	private static Method updateBytes_int_byteArray = getMethod(ResultSet.class,
			"updateBytes", int.class, byte[].class);
	private static Method updateBytes_String_byteArray = getMethod(
			ResultSet.class, "updateBytes", java.lang.String.class,
			byte[].class);
	private static Method updateCharacterStream_int_Reader_int = getMethod(
			ResultSet.class, "updateCharacterStream", int.class,
			java.io.Reader.class, int.class);
	private static Method updateCharacterStream_String_Reader_int = getMethod(
			ResultSet.class, "updateCharacterStream", java.lang.String.class,
			java.io.Reader.class, int.class);
	private static Method updateClob_int_Clob = getMethod(ResultSet.class,
			"updateClob", int.class, java.sql.Clob.class);
	private static Method updateClob_String_Clob = getMethod(ResultSet.class,
			"updateClob", java.lang.String.class, java.sql.Clob.class);
	private static Method updateDate_int_Date = getMethod(ResultSet.class,
			"updateDate", int.class, java.sql.Date.class);
	private static Method updateDate_String_Date = getMethod(ResultSet.class,
			"updateDate", java.lang.String.class, java.sql.Date.class);
	private static Method updateDouble_int_double = getMethod(ResultSet.class,
			"updateDouble", int.class, double.class);
	private static Method updateDouble_String_double = getMethod(
			ResultSet.class, "updateDouble", java.lang.String.class,
			double.class);
	private static Method updateFloat_int_float = getMethod(ResultSet.class,
			"updateFloat", int.class, float.class);
	private static Method updateFloat_String_float = getMethod(ResultSet.class,
			"updateFloat", java.lang.String.class, float.class);
	private static Method updateInt_int_int = getMethod(ResultSet.class,
			"updateInt", int.class, int.class);
	private static Method updateInt_String_int = getMethod(ResultSet.class,
			"updateInt", java.lang.String.class, int.class);
	private static Method updateLong_int_long = getMethod(ResultSet.class,
			"updateLong", int.class, long.class);
	private static Method updateLong_String_long = getMethod(ResultSet.class,
			"updateLong", java.lang.String.class, long.class);
	/**
	 * updateNull has only the column parameter, so its handles carry a single type in their
	 * suffix.
	 */
	private static Method updateNull_int = getMethod(ResultSet.class,
			"updateNull", int.class);
	private static Method updateNull_String = getMethod(ResultSet.class,
			"updateNull", java.lang.String.class);
	/**
	 * updateObject has four overloads: with or without the trailing int scaleOrLength, each by
	 * index or by label. The four handles that follow keep them apart.
	 */
	private static Method updateObject_int_Object = getMethod(ResultSet.class,
			"updateObject", int.class, java.lang.Object.class);
	private static Method updateObject_int_Object_int = getMethod(
			ResultSet.class, "updateObject", int.class, java.lang.Object.class,
			int.class);
	private static Method updateObject_String_Object = getMethod(
			ResultSet.class, "updateObject", java.lang.String.class,
			java.lang.Object.class);
	private static Method updateObject_String_Object_int = getMethod(
			ResultSet.class, "updateObject", java.lang.String.class,
			java.lang.Object.class, int.class);
	private static Method updateRef_int_Ref = getMethod(ResultSet.class,
			"updateRef", int.class, java.sql.Ref.class);
	private static Method updateRef_String_Ref = getMethod(ResultSet.class,
			"updateRef", java.lang.String.class, java.sql.Ref.class);
	/**
	 * Handle for the call that writes the pending updates of the current row. It has no arguments.
	 */
	private static Method updateRow = getMethod(ResultSet.class, "updateRow",
			noMethodArgs);
	private static Method updateShort_int_short = getMethod(ResultSet.class,
			"updateShort", int.class, short.class);
	private static Method updateShort_String_short = getMethod(ResultSet.class,
			"updateShort", java.lang.String.class, short.class);
	private static Method updateString_int_String = getMethod(ResultSet.class,
			"updateString", int.class, java.lang.String.class);
	private static Method updateString_String_String = getMethod(
			ResultSet.class, "updateString", java.lang.String.class,
			java.lang.String.class);
	private static Method updateTime_int_Time = getMethod(ResultSet.class,
			"updateTime", int.class, java.sql.Time.class);
	private static Method updateTime_String_Time = getMethod(ResultSet.class,
			"updateTime", java.lang.String.class, java.sql.Time.class);
	private static Method updateTimestamp_int_Timestamp = getMethod(
			ResultSet.class, "updateTimestamp", int.class, java.sql.Timestamp.class);
	private static Method updateTimestamp_String_Timestamp = getMethod(
			ResultSet.class, "updateTimestamp", java.lang.String.class,
			java.sql.Timestamp.class);
	/**
	 * Handle for wasNull. Under JDBC this reports on the last column read, so callers invoke it
	 * after a getter.
	 */
	private static Method wasNull = getMethod(ResultSet.class, "wasNull",
			noMethodArgs);
	/**
	 * RowId, holdability, isClosed, the NString and NClob family, and SQLXML follow. Each is
	 * resolved the same way as the older methods.
	 */
	private static Method getRowId_int = getMethod(ResultSet.class,
			"getRowId", int.class);
	private static Method getRowId_String = getMethod(ResultSet.class,
			"getRowId", java.lang.String.class);
	private static Method updateRowId_int_RowId = getMethod(ResultSet.class,
			"updateRowId", int.class, java.sql.RowId.class);
	private static Method updateRowId_String_RowId = getMethod(ResultSet.class,
			"updateRowId", java.lang.String.class, java.sql.RowId.class);
	private static Method getHoldability = getMethod(ResultSet.class,
			"getHoldability", noMethodArgs);
	private static Method isClosed = getMethod(ResultSet.class, "isClosed",
			noMethodArgs);
	/**
	 * updateNString takes the same parameter types as updateString, so only the method name passed
	 * to getMethod separates these handles from updateString_int_String.
	 */
	private static Method updateNString_int_String = getMethod(ResultSet.class,
			"updateNString", int.class, java.lang.String.class);
	private static Method updateNString_String_String = getMethod(
			ResultSet.class, "updateNString", java.lang.String.class,
			java.lang.String.class);
	private static Method updateNClob_int_NClob = getMethod(ResultSet.class,
			"updateNClob", int.class, java.sql.NClob.class);
	private static Method updateNClob_String_NClob = getMethod(ResultSet.class,
			"updateNClob", java.lang.String.class, java.sql.NClob.class);
	private static Method getNClob_int = getMethod(ResultSet.class, "getNClob",
			int.class);
	private static Method getNClob_String = getMethod(ResultSet.class,
			"getNClob", java.lang.String.class);
	private static Method getSQLXML_int = getMethod(ResultSet.class,
			"getSQLXML", int.class);
	private static Method getSQLXML_String = getMethod(ResultSet.class,
			"getSQLXML", java.lang.String.class);
	private static Method updateSQLXML_int_SQLXML = getMethod(ResultSet.class,
			"updateSQLXML", int.class, java.sql.SQLXML.class);
	private static Method updateSQLXML_String_SQLXML = getMethod(
			ResultSet.class, "updateSQLXML", java.lang.String.class,
			java.sql.SQLXML.class);
	private static Method getNString_int = getMethod(ResultSet.class,
			"getNString", int.class);
	private static Method getNString_String = getMethod(ResultSet.class,
			"getNString", java.lang.String.class);
	private static Method getNCharacterStream_int = getMethod(ResultSet.class,
			"getNCharacterStream", int.class);
	private static Method getNCharacterStream_String = getMethod(
			ResultSet.class, "getNCharacterStream", java.lang.String.class);
	/**
	 * The long-length stream and LOB updaters start here. Their final parameter is long.class, in
	 * contrast to the int.class versions declared earlier.
	 */
	private static Method updateNCharacterStream_int_Reader_long = getMethod(
			ResultSet.class, "updateNCharacterStream", int.class,
			java.io.Reader.class, long.class);
	private static Method updateNCharacterStream_String_Reader_long = getMethod(
			ResultSet.class, "updateNCharacterStream", java.lang.String.class,
			java.io.Reader.class, long.class);
	private static Method updateAsciiStream_int_InputStream_long = getMethod(
			ResultSet.class, "updateAsciiStream", int.class,
			java.io.InputStream.class, long.class);
	private static Method updateBinaryStream_int_InputStream_long = getMethod(
			ResultSet.class, "updateBinaryStream", int.class,
			java.io.InputStream.class, long.class);
	private static Method updateCharacterStream_int_Reader_long = getMethod(
			ResultSet.class, "updateCharacterStream", int.class,
			java.io.Reader.class, long.class);
	private static Method updateAsciiStream_String_InputStream_long = getMethod(
			ResultSet.class, "updateAsciiStream", java.lang.String.class,
			java.io.InputStream.class, long.class);
	private static Method updateBinaryStream_String_InputStream_long = getMethod(
			ResultSet.class, "updateBinaryStream", java.lang.String.class,
			java.io.InputStream.class, long.class);
	private static Method updateCharacterStream_String_Reader_long = getMethod(
			ResultSet.class, "updateCharacterStream", java.lang.String.class,
			java.io.Reader.class, long.class);
	/**
	 * updateBlob also accepts an InputStream with a long length, besides the Blob overload above,
	 * and each form has its own handle.
	 */
	private static Method updateBlob_int_InputStream_long = getMethod(
			ResultSet.class, "updateBlob", int.class,
			java.io.InputStream.class, long.class);
	private static Method updateBlob_String_InputStream_long = getMethod(
			ResultSet.class, "updateBlob", java.lang.String.class,
			java.io.InputStream.class, long.class);
	private static Method updateClob_int_Reader_long = getMethod(ResultSet.class,
			"updateClob", int.class, java.io.Reader.class, long.class);
	private static Method updateClob_String_Reader_long = getMethod(
			ResultSet.class, "updateClob", java.lang.String.class,
			java.io.Reader.class, long.class);
	private static Method updateNClob_int_Reader_long = getMethod(
			ResultSet.class, "updateNClob", int.class, java.io.Reader.class,
			long.class);
	private static Method updateNClob_String_Reader_long = getMethod(
			ResultSet.class, "updateNClob", java.lang.String.class,
			java.io.Reader.class, long.class);
	/**
	 * The updaters without a length start here. Their suffix ends at the stream or reader type,
	 * for example updateNCharacterStream_int_Reader.
	 */
	private static Method updateNCharacterStream_int_Reader = getMethod(
			ResultSet.class, "updateNCharacterStream", int.class,
			java.io.Reader.class);
	private static Method updateNCharacterStream_String_Reader = getMethod(
			ResultSet.class, "updateNCharacterStream", java.lang.String.class,
			java.io.Reader.class);
	private static Method updateAsciiStream_int_InputStream = getMethod(
			ResultSet.class, "updateAsciiStream", int.class,
			java.io.InputStream.class);
	private static Method updateBinaryStream_int_InputStream = getMethod(
			ResultSet.class, "updateBinaryStream", int.class,
			java.io.InputStream.class);
	private static Method updateCharacterStream_int_Reader = getMethod(
			ResultSet.class, "updateCharacterStream", int.class,
			java.io.Reader.class);
	private static Method updateAsciiStream_String_InputStream = getMethod(
			ResultSet.class, "updateAsciiStream", java.lang.String.class,
			java.io.InputStream.class);
	private static Method updateBinaryStream_String_InputStream = getMethod(
			ResultSet.class, "updateBinaryStream", java.lang.String.class,
			java.io.InputStream.class);
	private static Method updateCharacterStream_String_Reader = getMethod(
			ResultSet.class, "updateCharacterStream", java.lang.String.class,
			java.io.Reader.class);
	private static Method updateBlob_int_InputStream = getMethod(
			ResultSet.class, "updateBlob", int.class,
			java.io.InputStream.class);
	private static Method updateBlob_String_InputStream = getMethod(
			ResultSet.class, "updateBlob", java.lang.String.class,
			java.io.InputStream.class);
	private static Method updateClob_int_Reader = getMethod(ResultSet.class,
			"updateClob", int.class, java.io.Reader.class);
	private static Method updateClob_String_Reader = getMethod(ResultSet.class,
			"updateClob", java.lang.String.class, java.io.Reader.class);
	private static Method updateNClob_int_Reader = getMethod(ResultSet.class,
			"updateNClob", int.class, java.io.Reader.class);
	private static Method updateNClob_String_Reader = getMethod(ResultSet.class,
			"updateNClob", java.lang.String.class, java.io.Reader.class);
	/**
	 * Handles for the generic getObject(int, Class<T>) and getObject(String, Class<T>). Generics
	 * are erased, so the parameter class is plain java.lang.Class.
	 */
	private static Method getObject_int_Class = getMethod(ResultSet.class,
			"getObject", int.class, java.lang.Class.class);
	private static Method getObject_String_Class = getMethod(ResultSet.class,
			"getObject", java.lang.String.class, java.lang.Class.class);
	/**
	 * unwrap and isWrapperFor are declared in java.sql.Wrapper, which ResultSet extends, and are
	 * looked up through ResultSet.class like the others.
	 */
	private static Method unwrap_Class = getMethod(ResultSet.class, "unwrap",
			java.lang.Class.class);
	private static Method isWrapperFor_Class = getMethod(ResultSet.class, "isWrapperFor",
			java.lang.Class.class);

	/**
	 * Gives the handler to the superclass and keeps no reference to it here. Every method in this
	 * class reaches it only through the inherited invoke.
	 */
	public GHResultSet(InvocationHandler invocationHandler) {
		super(invocationHandler);
	}

	@Override
	public boolean absolute(int row) throws SQLException {
		// The (boolean) cast on invoke's Object result unboxes a Boolean. A null result throws
		// NullPointerException and a non-Boolean result throws ClassCastException, instead of
		// returning false.
		return (boolean) invoke(absolute_int, row);
	}

	@Override
	public void afterLast() throws SQLException {
		// Void methods ignore whatever invoke returns. Any exception from invoke propagates
		// unchanged, because nothing in this class catches it.
		invoke(afterLast, noCallArgs);
	}

	@Override
	public void beforeFirst() throws SQLException {
		invoke(beforeFirst, noCallArgs);
	}

	@Override
	public void cancelRowUpdates() throws SQLException {
		invoke(cancelRowUpdates, noCallArgs);
	}

	@Override
	public void clearWarnings() throws SQLException {
		invoke(clearWarnings, noCallArgs);
	}

	@Override
	public void close() throws SQLException {
		// close gets no special handling, and this class keeps no closed flag, so isClosed further
		// down also asks through invoke.
		invoke(close, noCallArgs);
	}

	@Override
	public void deleteRow() throws SQLException {
		invoke(deleteRow, noCallArgs);
	}

	@Override
	public int findColumn(String columnLabel) throws SQLException {
		// The (int) cast needs an Integer. A Long result, for example, would throw
		// ClassCastException, because a cast from Object never converts between wrapper types.
		return (int) invoke(findColumn_String, columnLabel);
	}

	@Override
	public boolean first() throws SQLException {
		// Positioning results such as first, last, next and previous are unboxed the same way as
		// absolute. A null from invoke fails here rather than being read as "no row".
		return (boolean) invoke(first, noCallArgs);
	}

	@Override
	public java.sql.Array getArray(int columnIndex) throws SQLException {
		// A cast to a reference type lets null through. A SQL NULL that comes back as null becomes
		// a null Array, and only the primitive-returning getters fail on null.
		return (java.sql.Array) invoke(getArray_int, columnIndex);
	}

	@Override
	public java.sql.Array getArray(String columnLabel) throws SQLException {
		return (java.sql.Array) invoke(getArray_String, columnLabel);
	}

	@Override
	public java.io.InputStream getAsciiStream(int columnIndex) throws SQLException {
		return (java.io.InputStream) invoke(getAsciiStream_int, columnIndex);
	}

	@Override
	public java.io.InputStream getAsciiStream(String columnLabel) throws SQLException {
		return (java.io.InputStream) invoke(getAsciiStream_String, columnLabel);
	}

	@Override
	public java.math.BigDecimal getBigDecimal(int columnIndex) throws SQLException {
		return (java.math.BigDecimal) invoke(getBigDecimal_int, columnIndex);
	}

	@Override
	public java.math.BigDecimal getBigDecimal(int columnIndex, int scale)
			throws SQLException {
		// Index and scale are passed in declaration order, which matches the getBigDecimal_int_int
		// handle. For example, getBigDecimal(3, 2) forwards 3 and then 2.
		return (java.math.BigDecimal) invoke(getBigDecimal_int_int, columnIndex, scale);
	}

	@Override
	public java.math.BigDecimal getBigDecimal(String columnLabel) throws SQLException {
		return (java.math.BigDecimal) invoke(getBigDecimal_String, columnLabel);
	}

	@Override
	public java.math.BigDecimal getBigDecimal(String columnLabel, int scale)
			throws SQLException {
		// Label first, then scale, in the same order as the parameter classes in
		// getBigDecimal_String_int.
		return (java.math.BigDecimal) invoke(getBigDecimal_String_int, columnLabel, scale);
	}

	@Override
	public java.io.InputStream getBinaryStream(int columnIndex) throws SQLException {
		return (java.io.InputStream) invoke(getBinaryStream_int, columnIndex);
	}

	@Override
	public java.io.InputStream getBinaryStream(String columnLabel) throws SQLException {
		return (java.io.InputStream) invoke(getBinaryStream_String, columnLabel);
	}

	@Override
	public java.sql.Blob getBlob(int columnIndex) throws SQLException {
		return (java.sql.Blob) invoke(getBlob_int, columnIndex);
	}

	@Override
	public java.sql.Blob getBlob(String columnLabel) throws SQLException {
		return (java.sql.Blob) invoke(getBlob_String, columnLabel);
	}

	@Override
	public boolean getBoolean(int columnIndex) throws SQLException {
		// A Boolean is required for the unboxing to work. A JDBC SQL NULL is reported as false
		// only if invoke itself returns Boolean.FALSE for it, never by this method.
		return (boolean) invoke(getBoolean_int, columnIndex);
	}

	@Override
	public boolean getBoolean(String columnLabel) throws SQLException {
		return (boolean) invoke(getBoolean_String, columnLabel);
	}

	@Override
	public byte getByte(int columnIndex) throws SQLException {
		// (byte) from Object requires a Byte. An Integer holding 5 throws ClassCastException here
		// instead of being narrowed to 5.
		return (byte) invoke(getByte_int, columnIndex);
	}

	@Override
	public byte getByte(String columnLabel) throws SQLException {
		return (byte) invoke(getByte_String, columnLabel);
	}

	@Override
	public byte[] getBytes(int columnIndex) throws SQLException {
		// A byte[] cast from Object passes a null or array result through as is, and any other
		// type throws ClassCastException.
		return (byte[]) invoke(getBytes_int, columnIndex);
	}

	@Override
	public byte[] getBytes(String columnLabel) throws SQLException {
		return (byte[]) invoke(getBytes_String, columnLabel);
	}

	@Override
	public java.io.Reader getCharacterStream(int columnIndex) throws SQLException {
		return (java.io.Reader) invoke(getCharacterStream_int, columnIndex);
	}

	@Override
	public java.io.Reader getCharacterStream(String columnLabel) throws SQLException {
		return (java.io.Reader) invoke(getCharacterStream_String, columnLabel);
	}

	@Override
	public java.sql.Clob getClob(int columnIndex) throws SQLException {
		return (java.sql.Clob) invoke(getClob_int, columnIndex);
	}

	@Override
	public java.sql.Clob getClob(String columnLabel) throws SQLException {
		return (java.sql.Clob) invoke(getClob_String, columnLabel);
	}

	@Override
	public int getConcurrency() throws SQLException {
		// The concurrency mode arrives as an Integer and is unboxed. Its value is whatever invoke
		// supplies, with no check against the ResultSet constants.
		return (int) invoke(getConcurrency, noCallArgs);
	}

	@Override
	public String getCursorName() throws SQLException {
		return (String) invoke(getCursorName, noCallArgs);
	}

	@Override
	public java.sql.Date getDate(int columnIndex) throws SQLException {
		return (java.sql.Date) invoke(getDate_int, columnIndex);
	}

	@Override
	public java.sql.Date getDate(int columnIndex, java.util.Calendar cal)
			throws SQLException {
		// The Calendar is forwarded as given, and a null Calendar is not replaced here. The handle
		// used is getDate_int_Calendar, not the one-argument getDate_int.
		return (java.sql.Date) invoke(getDate_int_Calendar, columnIndex, cal);
	}

	@Override
	public java.sql.Date getDate(String columnLabel) throws SQLException {
		return (java.sql.Date) invoke(getDate_String, columnLabel);
	}

	@Override
	public java.sql.Date getDate(String columnLabel, java.util.Calendar cal)
			throws SQLException {
		return (java.sql.Date) invoke(getDate_String_Calendar, columnLabel, cal);
	}

	@Override
	public double getDouble(int columnIndex) throws SQLException {
		// Needs a Double result. A Float or Integer from invoke throws ClassCastException instead
		// of widening to double.
		return (double) invoke(getDouble_int, columnIndex);
	}

	@Override
	public double getDouble(String columnLabel) throws SQLException {
		return (double) invoke(getDouble_String, columnLabel);
	}

	@Override
	public int getFetchDirection() throws SQLException {
		return (int) invoke(getFetchDirection, noCallArgs);
	}

	@Override
	public int getFetchSize() throws SQLException {
		// The fetch size is unboxed from an Integer, with the same null and type rules as the
		// other int getters.
		return (int) invoke(getFetchSize, noCallArgs);
	}

	@Override
	public float getFloat(int columnIndex) throws SQLException {
		// Needs a Float exactly. A Double result throws rather than narrowing.
		return (float) invoke(getFloat_int, columnIndex);
	}

	@Override
	public float getFloat(String columnLabel) throws SQLException {
		return (float) invoke(getFloat_String, columnLabel);
	}

	@Override
	public int getInt(int columnIndex) throws SQLException {
		return (int) invoke(getInt_int, columnIndex);
	}

	@Override
	public int getInt(String columnLabel) throws SQLException {
		return (int) invoke(getInt_String, columnLabel);
	}

	@Override
	public long getLong(int columnIndex) throws SQLException {
		// Needs a Long. An Integer result, which is common for small values, throws
		// ClassCastException instead of widening.
		return (long) invoke(getLong_int, columnIndex);
	}

	@Override
	public long getLong(String columnLabel) throws SQLException {
		return (long) invoke(getLong_String, columnLabel);
	}

	@Override
	public java.sql.ResultSetMetaData getMetaData() throws SQLException {
		return (java.sql.ResultSetMetaData) invoke(getMetaData, noCallArgs);
	}

	@Override
	public Object getObject(int columnIndex) throws SQLException {
		// No cast is needed because the declared return type is Object, so any value from invoke,
		// null included, reaches the caller unchanged.
		return invoke(getObject_int, columnIndex);
	}

	@Override
	public Object getObject(int columnIndex, java.util.Map map) throws SQLException {
		// The raw Map of type mappings is passed along in the same call. This class does not copy
		// or inspect it.
		return invoke(getObject_int_Map, columnIndex, map);
	}

	@Override
	public Object getObject(String columnLabel) throws SQLException {
		return invoke(getObject_String, columnLabel);
	}

	@Override
	public Object getObject(String columnLabel, java.util.Map map)
			throws SQLException {
		return invoke(getObject_String_Map, columnLabel, map);
	}

	@Override
	public java.sql.Ref getRef(int columnIndex) throws SQLException {
		return (java.sql.Ref) invoke(getRef_int, columnIndex);
	}

	@Override
	public java.sql.Ref getRef(String columnLabel) throws SQLException {
		return (java.sql.Ref) invoke(getRef_String, columnLabel);
	}

	@Override
	public int getRow() throws SQLException {
		// The row number is unboxed from an Integer, so a null result throws NullPointerException
		// rather than yielding 0.
		return (int) invoke(getRow, noCallArgs);
	}

	@Override
	public short getShort(int columnIndex) throws SQLException {
		// Needs a Short. An Integer result throws ClassCastException, for the same reason as
		// getByte.
		return (short) invoke(getShort_int, columnIndex);
	}

	@Override
	public short getShort(String columnLabel) throws SQLException {
		return (short) invoke(getShort_String, columnLabel);
	}

	@Override
	public java.sql.Statement getStatement() throws SQLException {
		return (java.sql.Statement) invoke(getStatement, noCallArgs);
	}

	@Override
	public String getString(int columnIndex) throws SQLException {
		// A String result, or null, passes the cast. Any other type, such as a number, throws
		// ClassCastException instead of being converted to text.
		return (String) invoke(getString_int, columnIndex);
	}

	@Override
	public String getString(String columnLabel) throws SQLException {
		return (String) invoke(getString_String, columnLabel);
	}

	@Override
	public java.sql.Time getTime(int columnIndex) throws SQLException {
		return (java.sql.Time) invoke(getTime_int, columnIndex);
	}

	@Override
	public java.sql.Time getTime(int columnIndex, java.util.Calendar cal)
			throws SQLException {
		return (java.sql.Time) invoke(getTime_int_Calendar, columnIndex, cal);
	}

	@Override
	public java.sql.Time getTime(String columnLabel) throws SQLException {
		return (java.sql.Time) invoke(getTime_String, columnLabel);
	}

	@Override
	public java.sql.Time getTime(String columnLabel, java.util.Calendar cal)
			throws SQLException {
		return (java.sql.Time) invoke(getTime_String_Calendar, columnLabel, cal);
	}

	@Override
	public java.sql.Timestamp getTimestamp(int columnIndex) throws SQLException {
		return (java.sql.Timestamp) invoke(getTimestamp_int, columnIndex);
	}

	@Override
	public java.sql.Timestamp getTimestamp(int columnIndex, java.util.Calendar cal)
			throws SQLException {
		// Index, Calendar, in that order, matching getTimestamp_int_Calendar. A call without a
		// Calendar goes through getTimestamp_int instead.
		return (java.sql.Timestamp) invoke(getTimestamp_int_Calendar, columnIndex, cal);
	}

	@Override
	public java.sql.Timestamp getTimestamp(String columnLabel) throws SQLException {
		return (java.sql.Timestamp) invoke(getTimestamp_String, columnLabel);
	}

	@Override
	public java.sql.Timestamp getTimestamp(String columnLabel, java.util.Calendar cal)
			throws SQLException {
		return (java.sql.Timestamp) invoke(getTimestamp_String_Calendar, columnLabel, cal);
	}

	@Override
	public int getType() throws SQLException {
		return (int) invoke(getType, noCallArgs);
	}

	@Override
	public java.io.InputStream getUnicodeStream(int columnIndex) throws SQLException {
		// Forwarded like any other getter, even though getUnicodeStream is deprecated in the
		// interface.
		return (java.io.InputStream) invoke(getUnicodeStream_int, columnIndex);
	}

	@Override
	public java.io.InputStream getUnicodeStream(String columnLabel) throws SQLException {
		return (java.io.InputStream) invoke(getUnicodeStream_String, columnLabel);
	}

	@Override
	public java.net.URL getURL(int columnIndex) throws SQLException {
		return (java.net.URL) invoke(getURL_int, columnIndex);
	}

	@Override
	public java.net.URL getURL(String columnLabel) throws SQLException {
		return (java.net.URL) invoke(getURL_String, columnLabel);
	}

	@Override
	public java.sql.SQLWarning getWarnings() throws SQLException {
		// The warning chain is returned as whatever SQLWarning invoke produces, and null passes
		// through.
		return (java.sql.SQLWarning) invoke(getWarnings, noCallArgs);
	}

	@Override
	public void insertRow() throws SQLException {
		// Inserting, deleting, refreshing and updating rows are forwarded one call per method.
		// This class keeps no record of which row the cursor is on.
		invoke(insertRow, noCallArgs);
	}

	@Override
	public boolean isAfterLast() throws SQLException {
		return (boolean) invoke(isAfterLast, noCallArgs);
	}

	@Override
	public boolean isBeforeFirst() throws SQLException {
		return (boolean) invoke(isBeforeFirst, noCallArgs);
	}

	@Override
	public boolean isFirst() throws SQLException {
		return (boolean) invoke(isFirst, noCallArgs);
	}

	@Override
	public boolean isLast() throws SQLException {
		return (boolean) invoke(isLast, noCallArgs);
	}

	@Override
	public boolean last() throws SQLException {
		return (boolean) invoke(last, noCallArgs);
	}

	@Override
	public void moveToCurrentRow() throws SQLException {
		invoke(moveToCurrentRow, noCallArgs);
	}

	@Override
	public void moveToInsertRow() throws SQLException {
		invoke(moveToInsertRow, noCallArgs);
	}

	@Override
	public boolean next() throws SQLException {
		// When next is used in a while (rs.next()) loop, a null result from invoke throws
		// NullPointerException at the unboxing instead of ending the loop.
		return (boolean) invoke(next, noCallArgs);
	}

	@Override
	public boolean previous() throws SQLException {
		return (boolean) invoke(previous, noCallArgs);
	}

	@Override
	public void refreshRow() throws SQLException {
		invoke(refreshRow, noCallArgs);
	}

	@Override
	public boolean relative(int rows) throws SQLException {
		// rows may be negative, zero or positive and is forwarded unchanged. For example,
		// relative(-2) passes -2 under the relative_int handle.
		return (boolean) invoke(relative_int, rows);
	}

	@Override
	public boolean rowDeleted() throws SQLException {
		return (boolean) invoke(rowDeleted, noCallArgs);
	}

	@Override
	public boolean rowInserted() throws SQLException {
		return (boolean) invoke(rowInserted, noCallArgs);
	}

	@Override
	public boolean rowUpdated() throws SQLException {
		return (boolean) invoke(rowUpdated, noCallArgs);
	}

	@Override
	public void setFetchDirection(int direction) throws SQLException {
		// The direction value is forwarded without any check against the FETCH_ constants.
		invoke(setFetchDirection_int, direction);
	}

	@Override
	public void setFetchSize(int rows) throws SQLException {
		invoke(setFetchSize_int, rows);
	}

	@Override
	public void updateArray(int columnIndex, java.sql.Array x) throws SQLException {
		// Update methods forward the column and the new value and return nothing. What the update
		// does is up to the receiver of invoke.
		invoke(updateArray_int_Array, columnIndex, x);
	}

	@Override
	public void updateArray(String columnLabel, java.sql.Array x)
			throws SQLException {
		invoke(updateArray_String_Array, columnLabel, x);
	}

	@Override
	public void updateAsciiStream(int columnIndex, java.io.InputStream x, int length)
			throws SQLException {
		// The int-length overload. Java picks it or the long-length one at the call site from the
		// static type of the length argument: an int variable lands here, while a long goes to
		// updateAsciiStream_int_InputStream_long.
		invoke(updateAsciiStream_int_InputStream_int, columnIndex, x, length);
	}

	@Override
	public void updateAsciiStream(String columnLabel, java.io.InputStream x,
			int length) throws SQLException {
		invoke(updateAsciiStream_String_InputStream_int, columnLabel, x, length);
	}

	@Override
	public void updateBigDecimal(int columnIndex, java.math.BigDecimal x)
			throws SQLException {
		invoke(updateBigDecimal_int_BigDecimal, columnIndex, x);
	}

	@Override
	public void updateBigDecimal(String columnLabel, java.math.BigDecimal x)
			throws SQLException {
		invoke(updateBigDecimal_String_BigDecimal, columnLabel, x);
	}

	@Override
	public void updateBinaryStream(int columnIndex, java.io.InputStream x, int length)
			throws SQLException {
		// The same int-versus-long split as the ASCII stream, with
		// updateBinaryStream_int_InputStream_int used for int lengths.
		invoke(updateBinaryStream_int_InputStream_int, columnIndex, x, length);
	}

	@Override
	public void updateBinaryStream(String columnLabel, java.io.InputStream x,
			int length) throws SQLException {
		invoke(updateBinaryStream_String_InputStream_int, columnLabel, x, length);
	}

	@Override
	public void updateBlob(int columnIndex, java.sql.Blob x) throws SQLException {
		invoke(updateBlob_int_Blob, columnIndex, x);
	}

	@Override
	public void updateBlob(String columnLabel, java.sql.Blob x) throws SQLException {
		invoke(updateBlob_String_Blob, columnLabel, x);
	}

	@Override
	public void updateBoolean(int columnIndex, boolean x) throws SQLException {
		// The primitive boolean is passed to invoke along with the column index, which matches the
		// boolean.class parameter in the handle.
		invoke(updateBoolean_int_boolean, columnIndex, x);
	}

	@Override
	public void updateBoolean(String columnLabel, boolean x) throws SQLException {
		invoke(updateBoolean_String_boolean, columnLabel, x);
	}

	@Override
	public void updateByte(int columnIndex, byte x) throws SQLException {
		invoke(updateByte_int_byte, columnIndex, x);
	}

	@Override
	public void updateByte(String columnLabel, byte x) throws SQLException {
		invoke(updateByte_String_byte, columnLabel, x);
	}

	@Override
	public void updateBytes(int columnIndex, byte[] x) throws SQLException {
		// A null array is forwarded as null. This class does not switch it to updateNull.
		invoke(updateBytes_int_byteArray, columnIndex, x);
	}

	@Override
	public void updateBytes(String columnLabel, byte[] x) throws SQLException {
		invoke(updateBytes_String_byteArray, columnLabel, x);
	}

	@Override
	public void updateCharacterStream(int columnIndex, java.io.Reader reader, int length)
			throws SQLException {
		invoke(updateCharacterStream_int_Reader_int, columnIndex, reader, length);
	}

	@Override
	public void updateCharacterStream(String columnLabel, java.io.Reader reader, int length)
			throws SQLException {
		invoke(updateCharacterStream_String_Reader_int, columnLabel, reader, length);
	}

	@Override
	public void updateClob(int columnIndex, java.sql.Clob x) throws SQLException {
		invoke(updateClob_int_Clob, columnIndex, x);
	}

	@Override
	public void updateClob(String columnLabel, java.sql.Clob x) throws SQLException {
		invoke(updateClob_String_Clob, columnLabel, x);
	}

	@Override
	public void updateDate(int columnIndex, java.sql.Date x) throws SQLException {
		invoke(updateDate_int_Date, columnIndex, x);
	}

	@Override
	public void updateDate(String columnLabel, java.sql.Date x) throws SQLException {
		invoke(updateDate_String_Date, columnLabel, x);
	}

	@Override
	public void updateDouble(int columnIndex, double x) throws SQLException {
		invoke(updateDouble_int_double, columnIndex, x);
	}

	@Override
	public void updateDouble(String columnLabel, double x) throws SQLException {
		invoke(updateDouble_String_double, columnLabel, x);
	}

	@Override
	public void updateFloat(int columnIndex, float x) throws SQLException {
		invoke(updateFloat_int_float, columnIndex, x);
	}

	@Override
	public void updateFloat(String columnLabel, float x) throws SQLException {
		invoke(updateFloat_String_float, columnLabel, x);
	}

	@Override
	public void updateInt(int columnIndex, int x) throws SQLException {
		invoke(updateInt_int_int, columnIndex, x);
	}

	@Override
	public void updateInt(String columnLabel, int x) throws SQLException {
		invoke(updateInt_String_int, columnLabel, x);
	}

	@Override
	public void updateLong(int columnIndex, long x) throws SQLException {
		invoke(updateLong_int_long, columnIndex, x);
	}

	@Override
	public void updateLong(String columnLabel, long x) throws SQLException {
		invoke(updateLong_String_long, columnLabel, x);
	}

	@Override
	public void updateNull(int columnIndex) throws SQLException {
		// Only the column is forwarded, and the handle's single parameter type is int.class or
		// String.class.
		invoke(updateNull_int, columnIndex);
	}

	@Override
	public void updateNull(String columnLabel) throws SQLException {
		invoke(updateNull_String, columnLabel);
	}

	@Override
	public void updateObject(int columnIndex, Object x) throws SQLException {
		invoke(updateObject_int_Object, columnIndex, x);
	}

	@Override
	public void updateObject(int columnIndex, Object x, int scaleOrLength)
			throws SQLException {
		// scaleOrLength is passed as the third argument. Without it the two-argument
		// updateObject_int_Object handle is used instead.
		invoke(updateObject_int_Object_int, columnIndex, x, scaleOrLength);
	}

	@Override
	public void updateObject(String columnLabel, Object x) throws SQLException {
		invoke(updateObject_String_Object, columnLabel, x);
	}

	@Override
	public void updateObject(String columnLabel, Object x, int scaleOrLength)
			throws SQLException {
		invoke(updateObject_String_Object_int, columnLabel, x, scaleOrLength);
	}

	@Override
	public void updateRef(int columnIndex, java.sql.Ref x) throws SQLException {
		invoke(updateRef_int_Ref, columnIndex, x);
	}

	@Override
	public void updateRef(String columnLabel, java.sql.Ref x) throws SQLException {
		invoke(updateRef_String_Ref, columnLabel, x);
	}

	@Override
	public void updateRow() throws SQLException {
		// Forwarded after any number of update calls. Applying the pending updates in order is
		// left to whatever receives the call.
		invoke(updateRow, noCallArgs);
	}

	@Override
	public void updateShort(int columnIndex, short x) throws SQLException {
		invoke(updateShort_int_short, columnIndex, x);
	}

	@Override
	public void updateShort(String columnLabel, short x) throws SQLException {
		invoke(updateShort_String_short, columnLabel, x);
	}

	@Override
	public void updateString(int columnIndex, String x) throws SQLException {
		invoke(updateString_int_String, columnIndex, x);
	}

	@Override
	public void updateString(String columnLabel, String x) throws SQLException {
		invoke(updateString_String_String, columnLabel, x);
	}

	@Override
	public void updateTime(int columnIndex, java.sql.Time x) throws SQLException {
		invoke(updateTime_int_Time, columnIndex, x);
	}

	@Override
	public void updateTime(String columnLabel, java.sql.Time x) throws SQLException {
		invoke(updateTime_String_Time, columnLabel, x);
	}

	@Override
	public void updateTimestamp(int columnIndex, java.sql.Timestamp x)
			throws SQLException {
		invoke(updateTimestamp_int_Timestamp, columnIndex, x);
	}

	@Override
	public void updateTimestamp(String columnLabel, java.sql.Timestamp x)
			throws SQLException {
		invoke(updateTimestamp_String_Timestamp, columnLabel, x);
	}

	@Override
	public boolean wasNull() throws SQLException {
		// Under JDBC this reports on the last column read, so it only makes sense after a getter
		// on this same object. Both calls pass through invoke.
		return (boolean) invoke(wasNull, noCallArgs);
	}

	@Override
	public java.sql.RowId getRowId(int columnIndex) throws SQLException {
		return (java.sql.RowId) invoke(getRowId_int, columnIndex);
	}

	@Override
	public java.sql.RowId getRowId(String columnLabel) throws SQLException {
		return (java.sql.RowId) invoke(getRowId_String, columnLabel);
	}

	@Override
	public void updateRowId(int columnIndex, java.sql.RowId x) throws SQLException {
		invoke(updateRowId_int_RowId, columnIndex, x);
	}

	@Override
	public void updateRowId(String columnLabel, java.sql.RowId x)
			throws SQLException {
		invoke(updateRowId_String_RowId, columnLabel, x);
	}

	@Override
	public int getHoldability() throws SQLException {
		return (int) invoke(getHoldability, noCallArgs);
	}

	@Override
	public boolean isClosed() throws SQLException {
		// Unboxed from a Boolean. This class has no closed flag of its own, so the answer depends
		// only on what invoke returns.
		return (boolean) invoke(isClosed, noCallArgs);
	}

	@Override
	public void updateNString(int columnIndex, String nString) throws SQLException {
		// Forwarded under updateNString_int_String and not updateString_int_String, even though
		// both take (int, String).
		invoke(updateNString_int_String, columnIndex, nString);
	}

	@Override
	public void updateNString(String columnLabel, String nString) throws SQLException {
		invoke(updateNString_String_String, columnLabel, nString);
	}

	@Override
	public void updateNClob(int columnIndex, java.sql.NClob nClob) throws SQLException {
		invoke(updateNClob_int_NClob, columnIndex, nClob);
	}

	@Override
	public void updateNClob(String columnLabel, java.sql.NClob nClob)
			throws SQLException {
		invoke(updateNClob_String_NClob, columnLabel, nClob);
	}

	@Override
	public java.sql.NClob getNClob(int columnIndex) throws SQLException {
		return (java.sql.NClob) invoke(getNClob_int, columnIndex);
	}

	@Override
	public java.sql.NClob getNClob(String columnLabel) throws SQLException {
		return (java.sql.NClob) invoke(getNClob_String, columnLabel);
	}

	@Override
	public java.sql.SQLXML getSQLXML(int columnIndex) throws SQLException {
		return (java.sql.SQLXML) invoke(getSQLXML_int, columnIndex);
	}

	@Override
	public java.sql.SQLXML getSQLXML(String columnLabel) throws SQLException {
		return (java.sql.SQLXML) invoke(getSQLXML_String, columnLabel);
	}

	@Override
	public void updateSQLXML(int columnIndex, java.sql.SQLXML xmlObject) throws SQLException {
		invoke(updateSQLXML_int_SQLXML, columnIndex, xmlObject);
	}

	@Override
	public void updateSQLXML(String columnLabel, java.sql.SQLXML xmlObject)
			throws SQLException {
		invoke(updateSQLXML_String_SQLXML, columnLabel, xmlObject);
	}

	@Override
	public String getNString(int columnIndex) throws SQLException {
		return (String) invoke(getNString_int, columnIndex);
	}

	@Override
	public String getNString(String columnLabel) throws SQLException {
		return (String) invoke(getNString_String, columnLabel);
	}

	@Override
	public java.io.Reader getNCharacterStream(int columnIndex) throws SQLException {
		return (java.io.Reader) invoke(getNCharacterStream_int, columnIndex);
	}

	@Override
	public java.io.Reader getNCharacterStream(String columnLabel) throws SQLException {
		return (java.io.Reader) invoke(getNCharacterStream_String, columnLabel);
	}

	@Override
	public void updateNCharacterStream(int columnIndex, java.io.Reader reader, long length)
			throws SQLException {
		// long.class in the handle matches the long length parameter. An int-typed length argument
		// also reaches this method, because Java widens int to long, since updateNCharacterStream
		// has no int-length overload.
		invoke(updateNCharacterStream_int_Reader_long, columnIndex, reader, length);
	}

	@Override
	public void updateNCharacterStream(String columnLabel, java.io.Reader reader,
			long length) throws SQLException {
		invoke(updateNCharacterStream_String_Reader_long, columnLabel, reader, length);
	}

	@Override
	public void updateAsciiStream(int columnIndex, java.io.InputStream x, long length)
			throws SQLException {
		// This is the long twin of updateAsciiStream(int, InputStream, int). A call such as
		// updateAsciiStream(1, in, 10L) lands here.
		invoke(updateAsciiStream_int_InputStream_long, columnIndex, x, length);
	}

	@Override
	public void updateBinaryStream(int columnIndex, java.io.InputStream x, long length)
			throws SQLException {
		invoke(updateBinaryStream_int_InputStream_long, columnIndex, x, length);
	}

	@Override
	public void updateCharacterStream(int columnIndex, java.io.Reader reader, long length)
			throws SQLException {
		invoke(updateCharacterStream_int_Reader_long, columnIndex, reader, length);
	}

	@Override
	public void updateAsciiStream(String columnLabel, java.io.InputStream x,
			long length) throws SQLException {
		invoke(updateAsciiStream_String_InputStream_long, columnLabel, x, length);
	}

	@Override
	public void updateBinaryStream(String columnLabel, java.io.InputStream x,
			long length) throws SQLException {
		invoke(updateBinaryStream_String_InputStream_long, columnLabel, x, length);
	}

	@Override
	public void updateCharacterStream(String columnLabel, java.io.Reader reader,
			long length) throws SQLException {
		invoke(updateCharacterStream_String_Reader_long, columnLabel, reader, length);
	}

	@Override
	public void updateBlob(int columnIndex, java.io.InputStream inputStream, long length)
			throws SQLException {
		// Blob content is given as a stream and a length, unlike the updateBlob(int, Blob)
		// overload, which takes a Blob object.
		invoke(updateBlob_int_InputStream_long, columnIndex, inputStream, length);
	}

	@Override
	public void updateBlob(String columnLabel, java.io.InputStream inputStream, long length)
			throws SQLException {
		invoke(updateBlob_String_InputStream_long, columnLabel, inputStream, length);
	}

	@Override
	public void updateClob(int columnIndex, java.io.Reader reader, long length)
			throws SQLException {
		invoke(updateClob_int_Reader_long, columnIndex, reader, length);
	}

	@Override
	public void updateClob(String columnLabel, java.io.Reader reader, long length)
			throws SQLException {
		invoke(updateClob_String_Reader_long, columnLabel, reader, length);
	}

	@Override
	public void updateNClob(int columnIndex, java.io.Reader reader, long length)
			throws SQLException {
		invoke(updateNClob_int_Reader_long, columnIndex, reader, length);
	}

	@Override
	public void updateNClob(String columnLabel, java.io.Reader reader, long length)
			throws SQLException {
		invoke(updateNClob_String_Reader_long, columnLabel, reader, length);
	}

	@Override
	public void updateNCharacterStream(int columnIndex, java.io.Reader reader)
			throws SQLException {
		// The overloads without a length forward only the column and the reader or stream,
		// matching handles whose suffix ends at Reader or InputStream.
		invoke(updateNCharacterStream_int_Reader, columnIndex, reader);
	}

	@Override
	public void updateNCharacterStream(String columnLabel, java.io.Reader reader)
			throws SQLException {
		invoke(updateNCharacterStream_String_Reader, columnLabel, reader);
	}

	@Override
	public void updateAsciiStream(int columnIndex, java.io.InputStream x)
			throws SQLException {
		invoke(updateAsciiStream_int_InputStream, columnIndex, x);
	}

	@Override
	public void updateBinaryStream(int columnIndex, java.io.InputStream x)
			throws SQLException {
		invoke(updateBinaryStream_int_InputStream, columnIndex, x);
	}

	@Override
	public void updateCharacterStream(int columnIndex, java.io.Reader reader)
			throws SQLException {
		invoke(updateCharacterStream_int_Reader, columnIndex, reader);
	}

	@Override
	public void updateAsciiStream(String columnLabel, java.io.InputStream x)
			throws SQLException {
		invoke(updateAsciiStream_String_InputStream, columnLabel, x);
	}

	@Override
	public void updateBinaryStream(String columnLabel, java.io.InputStream x)
			throws SQLException {
		invoke(updateBinaryStream_String_InputStream, columnLabel, x);
	}

	@Override
	public void updateCharacterStream(String columnLabel, java.io.Reader reader)
			throws SQLException {
		invoke(updateCharacterStream_String_Reader, columnLabel, reader);
	}

	@Override
	public void updateBlob(int columnIndex, java.io.InputStream inputStream)
			throws SQLException {
		// Forwarded with the updateBlob_int_InputStream handle. A null stream is passed on
		// unchanged.
		invoke(updateBlob_int_InputStream, columnIndex, inputStream);
	}

	@Override
	public void updateBlob(String columnLabel, java.io.InputStream inputStream)
			throws SQLException {
		invoke(updateBlob_String_InputStream, columnLabel, inputStream);
	}

	@Override
	public void updateClob(int columnIndex, java.io.Reader reader) throws SQLException {
		invoke(updateClob_int_Reader, columnIndex, reader);
	}

	@Override
	public void updateClob(String columnLabel, java.io.Reader reader) throws SQLException {
		invoke(updateClob_String_Reader, columnLabel, reader);
	}

	@Override
	public void updateNClob(int columnIndex, java.io.Reader reader) throws SQLException {
		invoke(updateNClob_int_Reader, columnIndex, reader);
	}

	@Override
	public void updateNClob(String columnLabel, java.io.Reader reader)
			throws SQLException {
		invoke(updateNClob_String_Reader, columnLabel, reader);
	}

	@Override
	public Object unwrap(java.lang.Class iface) throws SQLException {
		// Unlike the other reference-returning methods, this one applies no cast. Its signature
		// returns Object and takes a raw Class, so any check of the result's type is left to the
		// caller.
		return invoke(unwrap_Class, iface);
	}

	@Override
	public boolean isWrapperFor(java.lang.Class iface) throws SQLException {
		// Unboxed from a Boolean. A null result throws NullPointerException instead of returning
		// false.
		return (boolean) invoke(isWrapperFor_Class, iface);
	}

	@Override
	public <T> T getObject(int columnIndex, java.lang.Class<T> type) throws SQLException {
		// type.cast checks the result against the requested class. null is returned as null, an
		// instance of type is returned as is, and anything else throws ClassCastException. For
		// example, asking for Integer.class and getting a Long fails here. If type is null, invoke
		// still runs first and the NullPointerException follows.
		return type.cast(invoke(getObject_int_Class, columnIndex, type));
	}

	@Override
	public <T> T getObject(java.lang.String columnLabel, java.lang.Class<T> type) throws SQLException {
		// The label form has the same cast rules as the index form. The requested Class is also
		// forwarded to invoke, so the receiver can use it to choose the conversion.
		return type.cast(invoke(getObject_String_Class, columnLabel, type));
	}
}
