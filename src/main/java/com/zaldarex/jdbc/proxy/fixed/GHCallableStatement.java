/*
 * Implements the JDBC CallableStatement interface by turning each call into a reflective dispatch:
 * a static Method handle, resolved once against CallableStatement.class while the class
 * initializes, is passed with the call's arguments to the inherited invoke, and the result is cast
 * back to the declared return type. The InvocationHandler given to the constructor goes straight
 * to the superclass, and no instance fields are declared here, so per-call behaviour comes from
 * the superclass and that handler. Overloads differ only in parameter types, and each one uses the
 * field whose name spells out those types. Void methods discard whatever invoke returns.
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
import java.sql.CallableStatement;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.Date;
import java.sql.NClob;
import java.sql.ParameterMetaData;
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
import java.util.Map;

/**
 * The suppression applies to the whole class, including the long run of private static Method
 * fields below, which are read only from the forwarding methods.
 */
@SuppressWarnings("unused")
public final class GHCallableStatement extends AbstractFixedProxy implements CallableStatement
{
	/**
	 * Each handle comes from the inherited getMethod, given the interface type, the method name
	 * and the exact parameter classes, so each field is bound to one overload. The suffix after
	 * the name lists those parameter classes in order; getArray_int means getArray(int). Fields
	 * initialize in textual order during class initialization; if a lookup threw there, the JVM
	 * would raise ExceptionInInitializerError and later uses of the class would fail with
	 * NoClassDefFoundError.
	 */
	private static Method getArray_int                           = getMethod(CallableStatement.class,"getArray",int.class);
	private static Method getArray_String                        = getMethod(CallableStatement.class,"getArray",String.class);
	/**
	 * getBigDecimal has three handles: by index, by index with a scale, and by name. The int,int
	 * pair in the second field's name is index then scale, matching the order in which the
	 * forwarding method passes its arguments.
	 */
	private static Method getBigDecimal_int                      = getMethod(CallableStatement.class,"getBigDecimal",int.class);
	private static Method getBigDecimal_int_int                  = getMethod(CallableStatement.class,"getBigDecimal",int.class,int.class);
	private static Method getBigDecimal_String                   = getMethod(CallableStatement.class,"getBigDecimal",String.class);
	private static Method getBlob_int                            = getMethod(CallableStatement.class,"getBlob",int.class);
	private static Method getBlob_String                         = getMethod(CallableStatement.class,"getBlob",String.class);
	private static Method getBoolean_int                         = getMethod(CallableStatement.class,"getBoolean",int.class);
	private static Method getBoolean_String                      = getMethod(CallableStatement.class,"getBoolean",String.class);
	private static Method getByte_int                            = getMethod(CallableStatement.class,"getByte",int.class);
	private static Method getByte_String                         = getMethod(CallableStatement.class,"getByte",String.class);
	private static Method getBytes_int                           = getMethod(CallableStatement.class,"getBytes",int.class);
	private static Method getBytes_String                        = getMethod(CallableStatement.class,"getBytes",String.class);
	private static Method getClob_int                            = getMethod(CallableStatement.class,"getClob",int.class);
	private static Method getClob_String                         = getMethod(CallableStatement.class,"getClob",String.class);
	/**
	 * Plain and Calendar-taking date, time and timestamp getters need separate handles, because
	 * Calendar.class changes the parameter list. getDate_int has one parameter and
	 * getDate_int_Calendar has two, so pairing a handle with the other overload's arguments would
	 * not match its parameter count.
	 */
	private static Method getDate_int                            = getMethod(CallableStatement.class,"getDate",int.class);
	private static Method getDate_int_Calendar                   = getMethod(CallableStatement.class,"getDate",int.class,Calendar.class);
	private static Method getDate_String                         = getMethod(CallableStatement.class,"getDate",String.class);
	private static Method getDate_String_Calendar                = getMethod(CallableStatement.class,"getDate",String.class,Calendar.class);
	private static Method getDouble_int                          = getMethod(CallableStatement.class,"getDouble",int.class);
	private static Method getDouble_String                       = getMethod(CallableStatement.class,"getDouble",String.class);
	private static Method getFloat_int                           = getMethod(CallableStatement.class,"getFloat",int.class);
	private static Method getFloat_String                        = getMethod(CallableStatement.class,"getFloat",String.class);
	private static Method getInt_int                             = getMethod(CallableStatement.class,"getInt",int.class);
	private static Method getInt_String                          = getMethod(CallableStatement.class,"getInt",String.class);
	private static Method getLong_int                            = getMethod(CallableStatement.class,"getLong",int.class);
	private static Method getLong_String                         = getMethod(CallableStatement.class,"getLong",String.class);
	/**
	 * The getObject family is looked up in three shapes: a bare position or name, one with a Map
	 * of type mappings, and, further down, one with a target Class; each shape is a distinct
	 * Method.
	 */
	private static Method getObject_int                          = getMethod(CallableStatement.class,"getObject",int.class);
	private static Method getObject_int_Map                      = getMethod(CallableStatement.class,"getObject",int.class,Map.class);
	private static Method getObject_String                       = getMethod(CallableStatement.class,"getObject",String.class);
	private static Method getObject_String_Map                   = getMethod(CallableStatement.class,"getObject",String.class,Map.class);
	private static Method getRef_int                             = getMethod(CallableStatement.class,"getRef",int.class);
	private static Method getRef_String                          = getMethod(CallableStatement.class,"getRef",String.class);
	private static Method getShort_int                           = getMethod(CallableStatement.class,"getShort",int.class);
	private static Method getShort_String                        = getMethod(CallableStatement.class,"getShort",String.class);
	private static Method getString_int                          = getMethod(CallableStatement.class,"getString",int.class);
	private static Method getString_String                       = getMethod(CallableStatement.class,"getString",String.class);
	private static Method getTime_int                            = getMethod(CallableStatement.class,"getTime",int.class);
	private static Method getTime_int_Calendar                   = getMethod(CallableStatement.class,"getTime",int.class,Calendar.class);
	private static Method getTime_String                         = getMethod(CallableStatement.class,"getTime",String.class);
	private static Method getTime_String_Calendar                = getMethod(CallableStatement.class,"getTime",String.class,Calendar.class);
	private static Method getTimestamp_int                       = getMethod(CallableStatement.class,"getTimestamp",int.class);
	private static Method getTimestamp_int_Calendar              = getMethod(CallableStatement.class,"getTimestamp",int.class,Calendar.class);
	private static Method getTimestamp_String                    = getMethod(CallableStatement.class,"getTimestamp",String.class);
	private static Method getTimestamp_String_Calendar           = getMethod(CallableStatement.class,"getTimestamp",String.class,Calendar.class);
	private static Method getURL_int                             = getMethod(CallableStatement.class,"getURL",int.class);
	private static Method getURL_String                          = getMethod(CallableStatement.class,"getURL",String.class);
	/**
	 * Six registerOutParameter handles cover position or name crossed with three tails: SQL type
	 * alone, SQL type plus scale, and SQL type plus a type name. The int.class that follows the
	 * position or name is the java.sql.Types code in every one of them.
	 */
	private static Method registerOutParameter_int_int           = getMethod(CallableStatement.class,"registerOutParameter",int.class,int.class);
	private static Method registerOutParameter_int_int_int       = getMethod(CallableStatement.class,"registerOutParameter",int.class,int.class,int.class);
	private static Method registerOutParameter_int_int_String    = getMethod(CallableStatement.class,"registerOutParameter",int.class,int.class,String.class);
	private static Method registerOutParameter_String_int        = getMethod(CallableStatement.class,"registerOutParameter",String.class,int.class);
	private static Method registerOutParameter_String_int_int    = getMethod(CallableStatement.class,"registerOutParameter",String.class,int.class,int.class);
	private static Method registerOutParameter_String_int_String = getMethod(CallableStatement.class,"registerOutParameter",String.class,int.class,String.class);
	/**
	 * Setters addressed by parameter name start here. JDBC declares these on CallableStatement
	 * itself, while the setters addressed by position come from PreparedStatement; the lookups
	 * still all target CallableStatement.class, which inherits them.
	 */
	private static Method setAsciiStream_String_InputStream_int   = getMethod(CallableStatement.class,"setAsciiStream",String.class,InputStream.class,int.class);
	private static Method setBigDecimal_String_BigDecimal         = getMethod(CallableStatement.class,"setBigDecimal",String.class,BigDecimal.class);
	private static Method setBinaryStream_String_InputStream_int  = getMethod(CallableStatement.class,"setBinaryStream",String.class,InputStream.class,int.class);
	private static Method setBoolean_String_boolean               = getMethod(CallableStatement.class,"setBoolean",String.class,boolean.class);
	private static Method setByte_String_byte                     = getMethod(CallableStatement.class,"setByte",String.class,byte.class);
	/**
	 * byte[].class is the array class, so this handle matches setBytes(String, byte[]) and not a
	 * method taking a single byte.
	 */
	private static Method setBytes_String_byteArray               = getMethod(CallableStatement.class,"setBytes",String.class,byte[].class);
	/**
	 * The stream setters come in three lengths: int here, long further down, and no length at all.
	 * int.class and long.class are different classes, so setCharacterStream_String_Reader_int and
	 * setCharacterStream_String_Reader_long name two separate methods.
	 */
	private static Method setCharacterStream_String_Reader_int    = getMethod(CallableStatement.class,"setCharacterStream",String.class,Reader.class,int.class);
	private static Method setDate_String_Date                     = getMethod(CallableStatement.class,"setDate",String.class,Date.class);
	private static Method setDate_String_Date_Calendar            = getMethod(CallableStatement.class,"setDate",String.class,Date.class,Calendar.class);
	private static Method setDouble_String_double                 = getMethod(CallableStatement.class,"setDouble",String.class,double.class);
	private static Method setFloat_String_float                   = getMethod(CallableStatement.class,"setFloat",String.class,float.class);
	private static Method setInt_String_int                       = getMethod(CallableStatement.class,"setInt",String.class,int.class);
	private static Method setLong_String_long                     = getMethod(CallableStatement.class,"setLong",String.class,long.class);
	/**
	 * setNull appears with and without a trailing type name; the String.class in the second lookup
	 * is that type name, not the parameter name.
	 */
	private static Method setNull_String_int                      = getMethod(CallableStatement.class,"setNull",String.class,int.class);
	private static Method setNull_String_int_String               = getMethod(CallableStatement.class,"setNull",String.class,int.class,String.class);
	/**
	 * setObject is looked up with one, two and three trailing parameters: the value, then
	 * optionally a target SQL type, then optionally a scale.
	 */
	private static Method setObject_String_Object                 = getMethod(CallableStatement.class,"setObject",String.class,Object.class);
	private static Method setObject_String_Object_int             = getMethod(CallableStatement.class,"setObject",String.class,Object.class,int.class);
	private static Method setObject_String_Object_int_int         = getMethod(CallableStatement.class,"setObject",String.class,Object.class,int.class,int.class);
	private static Method setShort_String_short                   = getMethod(CallableStatement.class,"setShort",String.class,short.class);
	private static Method setString_String_String                 = getMethod(CallableStatement.class,"setString",String.class,String.class);
	private static Method setTime_String_Time                     = getMethod(CallableStatement.class,"setTime",String.class,Time.class);
	private static Method setTime_String_Time_Calendar            = getMethod(CallableStatement.class,"setTime",String.class,Time.class,Calendar.class);
	private static Method setTimestamp_String_Timestamp           = getMethod(CallableStatement.class,"setTimestamp",String.class,Timestamp.class);
	private static Method setTimestamp_String_Timestamp_Calendar  = getMethod(CallableStatement.class,"setTimestamp",String.class,Timestamp.class,Calendar.class);
	private static Method setURL_String_URL                       = getMethod(CallableStatement.class,"setURL",String.class,URL.class);
	/**
	 * noMethodArgs is inherited and stands for an empty parameter-type list here; the matching
	 * call passes noCallArgs, also inherited, as its empty argument list.
	 */
	private static Method wasNull                                 = getMethod(CallableStatement.class,"wasNull",noMethodArgs);
	/**
	 * Row id, national character, NClob and SQLXML handles follow the same scheme, each with a
	 * position and a name variant where the interface offers both.
	 */
	private static Method getRowId_int                            = getMethod(CallableStatement.class,"getRowId",int.class);
	private static Method getRowId_String                         = getMethod(CallableStatement.class,"getRowId",String.class);
	private static Method setRowId_String_RowId                    = getMethod(CallableStatement.class,"setRowId",String.class,RowId.class);
	private static Method setNString_String_String                 = getMethod(CallableStatement.class,"setNString",String.class,String.class);
	private static Method setNCharacterStream_String_Reader_long   = getMethod(CallableStatement.class,"setNCharacterStream",String.class,Reader.class,long.class);
	private static Method setNClob_String_NClob                    = getMethod(CallableStatement.class,"setNClob",String.class,NClob.class);
	private static Method setClob_String_Reader_long               = getMethod(CallableStatement.class,"setClob",String.class,Reader.class,long.class);
	private static Method setBlob_String_InputStream_long          = getMethod(CallableStatement.class,"setBlob",String.class,InputStream.class,long.class);
	private static Method setNClob_String_Reader_long              = getMethod(CallableStatement.class,"setNClob",String.class,Reader.class,long.class);
	private static Method getNClob_int                             = getMethod(CallableStatement.class,"getNClob",int.class);
	private static Method getNClob_String                          = getMethod(CallableStatement.class,"getNClob",String.class);
	private static Method setSQLXML_String_SQLXML                  = getMethod(CallableStatement.class,"setSQLXML",String.class,SQLXML.class);
	private static Method getSQLXML_int                            = getMethod(CallableStatement.class,"getSQLXML",int.class);
	private static Method getSQLXML_String                         = getMethod(CallableStatement.class,"getSQLXML",String.class);
	private static Method getNString_int                           = getMethod(CallableStatement.class,"getNString",int.class);
	private static Method getNString_String                        = getMethod(CallableStatement.class,"getNString",String.class);
	private static Method getNCharacterStream_int                  = getMethod(CallableStatement.class,"getNCharacterStream",int.class);
	private static Method getNCharacterStream_String               = getMethod(CallableStatement.class,"getNCharacterStream",String.class);
	private static Method getCharacterStream_int                   = getMethod(CallableStatement.class,"getCharacterStream",int.class);
	private static Method getCharacterStream_String                = getMethod(CallableStatement.class,"getCharacterStream",String.class);
	private static Method setBlob_String_Blob                      = getMethod(CallableStatement.class,"setBlob",String.class,Blob.class);
	private static Method setClob_String_Clob                      = getMethod(CallableStatement.class,"setClob",String.class,Clob.class);
	private static Method setAsciiStream_String_InputStream_long   = getMethod(CallableStatement.class,"setAsciiStream",String.class,InputStream.class,long.class);
	private static Method setBinaryStream_String_InputStream_long  = getMethod(CallableStatement.class,"setBinaryStream",String.class,InputStream.class,long.class);
	private static Method setCharacterStream_String_Reader_long    = getMethod(CallableStatement.class,"setCharacterStream",String.class,Reader.class,long.class);
	/**
	 * These no-length stream setters are a third overload beside the int and long length versions;
	 * each needs its own handle even though the name and first two parameters are the same.
	 */
	private static Method setAsciiStream_String_InputStream        = getMethod(CallableStatement.class,"setAsciiStream",String.class,InputStream.class);
	private static Method setBinaryStream_String_InputStream       = getMethod(CallableStatement.class,"setBinaryStream",String.class,InputStream.class);
	private static Method setCharacterStream_String_Reader         = getMethod(CallableStatement.class,"setCharacterStream",String.class,Reader.class);
	private static Method setNCharacterStream_String_Reader        = getMethod(CallableStatement.class,"setNCharacterStream",String.class,Reader.class);
	private static Method setClob_String_Reader                    = getMethod(CallableStatement.class,"setClob",String.class,Reader.class);
	private static Method setBlob_String_InputStream               = getMethod(CallableStatement.class,"setBlob",String.class,InputStream.class);
	private static Method setNClob_String_Reader                   = getMethod(CallableStatement.class,"setNClob",String.class,Reader.class);
	/**
	 * From here the no-argument execution and metadata handles begin. addBatch here has no
	 * parameters and is a different Method from addBatch_String further down, which takes an SQL
	 * string.
	 */
	private static Method addBatch                                 = getMethod(CallableStatement.class,"addBatch",noMethodArgs);
	private static Method clearParameters                          = getMethod(CallableStatement.class,"clearParameters",noMethodArgs);
	private static Method execute                                  = getMethod(CallableStatement.class,"execute",noMethodArgs);
	private static Method executeQuery                             = getMethod(CallableStatement.class,"executeQuery",noMethodArgs);
	private static Method executeUpdate                            = getMethod(CallableStatement.class,"executeUpdate",noMethodArgs);
	private static Method getMetaData                              = getMethod(CallableStatement.class,"getMetaData",noMethodArgs);
	private static Method getParameterMetaData                     = getMethod(CallableStatement.class,"getParameterMetaData",noMethodArgs);
	/**
	 * Positional setters mirror the named ones above, with int.class in place of String.class as
	 * the first parameter type, so setInt_int_int is setInt(int position, int value).
	 */
	private static Method setArray_int_Array                      = getMethod(CallableStatement.class,"setArray",int.class,Array.class);
	private static Method setAsciiStream_int_InputStream_int      = getMethod(CallableStatement.class,"setAsciiStream",int.class,InputStream.class,int.class);
	private static Method setBigDecimal_int_BigDecimal            = getMethod(CallableStatement.class,"setBigDecimal",int.class,BigDecimal.class);
	private static Method setBinaryStream_int_InputStream_int     = getMethod(CallableStatement.class,"setBinaryStream",int.class,InputStream.class,int.class);
	private static Method setBlob_int_Blob                        = getMethod(CallableStatement.class,"setBlob",int.class,Blob.class);
	private static Method setBoolean_int_boolean                  = getMethod(CallableStatement.class,"setBoolean",int.class,boolean.class);
	private static Method setByte_int_byte                        = getMethod(CallableStatement.class,"setByte",int.class,byte.class);
	private static Method setBytes_int_byteArray                  = getMethod(CallableStatement.class,"setBytes",int.class,byte[].class);
	private static Method setCharacterStream_int_Reader_int       = getMethod(CallableStatement.class,"setCharacterStream",int.class,Reader.class,int.class);
	private static Method setClob_int_Clob                        = getMethod(CallableStatement.class,"setClob",int.class,Clob.class);
	private static Method setDate_int_Date                        = getMethod(CallableStatement.class,"setDate",int.class,Date.class);
	private static Method setDate_int_Date_Calendar               = getMethod(CallableStatement.class,"setDate",int.class,Date.class,Calendar.class);
	private static Method setDouble_int_double                    = getMethod(CallableStatement.class,"setDouble",int.class,double.class);
	private static Method setFloat_int_float                      = getMethod(CallableStatement.class,"setFloat",int.class,float.class);
	private static Method setInt_int_int                          = getMethod(CallableStatement.class,"setInt",int.class,int.class);
	private static Method setLong_int_long                        = getMethod(CallableStatement.class,"setLong",int.class,long.class);
	private static Method setNull_int_int                         = getMethod(CallableStatement.class,"setNull",int.class,int.class);
	private static Method setNull_int_int_String                  = getMethod(CallableStatement.class,"setNull",int.class,int.class,String.class);
	private static Method setObject_int_Object                    = getMethod(CallableStatement.class,"setObject",int.class,Object.class);
	private static Method setObject_int_Object_int                = getMethod(CallableStatement.class,"setObject",int.class,Object.class,int.class);
	private static Method setObject_int_Object_int_int            = getMethod(CallableStatement.class,"setObject",int.class,Object.class,int.class,int.class);
	private static Method setRef_int_Ref                          = getMethod(CallableStatement.class,"setRef",int.class,Ref.class);
	private static Method setShort_int_short                      = getMethod(CallableStatement.class,"setShort",int.class,short.class);
	private static Method setString_int_String                    = getMethod(CallableStatement.class,"setString",int.class,String.class);
	private static Method setTime_int_Time                        = getMethod(CallableStatement.class,"setTime",int.class,Time.class);
	private static Method setTime_int_Time_Calendar               = getMethod(CallableStatement.class,"setTime",int.class,Time.class,Calendar.class);
	private static Method setTimestamp_int_Timestamp              = getMethod(CallableStatement.class,"setTimestamp",int.class,Timestamp.class);
	private static Method setTimestamp_int_Timestamp_Calendar     = getMethod(CallableStatement.class,"setTimestamp",int.class,Timestamp.class,Calendar.class);
	/**
	 * setUnicodeStream is deprecated in JDBC; its override below carries a deprecation
	 * suppression, while the lookup here is a plain call with a string name.
	 */
	private static Method setUnicodeStream_int_InputStream_int    = getMethod(CallableStatement.class,"setUnicodeStream",int.class,InputStream.class,int.class);
	private static Method setURL_int_URL                          = getMethod(CallableStatement.class,"setURL",int.class,URL.class);
	private static Method setRowId_int_RowId                       = getMethod(CallableStatement.class,"setRowId",int.class,RowId.class);
	private static Method setNString_int_String                    = getMethod(CallableStatement.class,"setNString",int.class,String.class);
	private static Method setNCharacterStream_int_Reader_long      = getMethod(CallableStatement.class,"setNCharacterStream",int.class,Reader.class,long.class);
	private static Method setNClob_int_NClob                       = getMethod(CallableStatement.class,"setNClob",int.class,NClob.class);
	private static Method setClob_int_Reader_long                  = getMethod(CallableStatement.class,"setClob",int.class,Reader.class,long.class);
	private static Method setBlob_int_InputStream_long             = getMethod(CallableStatement.class,"setBlob",int.class,InputStream.class,long.class);
	private static Method setNClob_int_Reader_long                 = getMethod(CallableStatement.class,"setNClob",int.class,Reader.class,long.class);
	private static Method setSQLXML_int_SQLXML                     = getMethod(CallableStatement.class,"setSQLXML",int.class,SQLXML.class);
	private static Method setAsciiStream_int_InputStream_long      = getMethod(CallableStatement.class,"setAsciiStream",int.class,InputStream.class,long.class);
	private static Method setBinaryStream_int_InputStream_long     = getMethod(CallableStatement.class,"setBinaryStream",int.class,InputStream.class,long.class);
	private static Method setCharacterStream_int_Reader_long       = getMethod(CallableStatement.class,"setCharacterStream",int.class,Reader.class,long.class);
	private static Method setAsciiStream_int_InputStream           = getMethod(CallableStatement.class,"setAsciiStream",int.class,InputStream.class);
	private static Method setBinaryStream_int_InputStream          = getMethod(CallableStatement.class,"setBinaryStream",int.class,InputStream.class);
	private static Method setCharacterStream_int_Reader            = getMethod(CallableStatement.class,"setCharacterStream",int.class,Reader.class);
	private static Method setNCharacterStream_int_Reader           = getMethod(CallableStatement.class,"setNCharacterStream",int.class,Reader.class);
	private static Method setClob_int_Reader                       = getMethod(CallableStatement.class,"setClob",int.class,Reader.class);
	private static Method setBlob_int_InputStream                  = getMethod(CallableStatement.class,"setBlob",int.class,InputStream.class);
	private static Method setNClob_int_Reader                      = getMethod(CallableStatement.class,"setNClob",int.class,Reader.class);
	/**
	 * Statement-level handles follow: batches, cancel and close, the execute and executeUpdate
	 * families, and the fetch, size, timeout and pooling settings.
	 */
	private static Method addBatch_String                          = getMethod(CallableStatement.class,"addBatch",String.class);
	private static Method cancel                                   = getMethod(CallableStatement.class,"cancel",noMethodArgs);
	private static Method clearBatch                               = getMethod(CallableStatement.class,"clearBatch",noMethodArgs);
	private static Method clearWarnings                            = getMethod(CallableStatement.class,"clearWarnings",noMethodArgs);
	private static Method close                                    = getMethod(CallableStatement.class,"close",noMethodArgs);
	private static Method execute_String                           = getMethod(CallableStatement.class,"execute",String.class);
	private static Method execute_String_int                       = getMethod(CallableStatement.class,"execute",String.class,int.class);
	private static Method execute_String_intArray                  = getMethod(CallableStatement.class,"execute",String.class,int[].class);
	private static Method execute_String_StringArray               = getMethod(CallableStatement.class,"execute",String.class,String[].class);
	private static Method executeBatch                             = getMethod(CallableStatement.class,"executeBatch",noMethodArgs);
	private static Method executeQuery_String                      = getMethod(CallableStatement.class,"executeQuery",String.class);
	private static Method executeUpdate_String                     = getMethod(CallableStatement.class,"executeUpdate",String.class);
	/**
	 * executeUpdate has the same three second-parameter shapes as execute, each resolved to its
	 * own handle.
	 */
	private static Method executeUpdate_String_int                 = getMethod(CallableStatement.class,"executeUpdate",String.class,int.class);
	private static Method executeUpdate_String_intArray            = getMethod(CallableStatement.class,"executeUpdate",String.class,int[].class);
	private static Method executeUpdate_String_StringArray         = getMethod(CallableStatement.class,"executeUpdate",String.class,String[].class);
	private static Method getConnection                            = getMethod(CallableStatement.class,"getConnection",noMethodArgs);
	private static Method getFetchDirection                        = getMethod(CallableStatement.class,"getFetchDirection",noMethodArgs);
	private static Method getFetchSize                             = getMethod(CallableStatement.class,"getFetchSize",noMethodArgs);
	private static Method getGeneratedKeys                         = getMethod(CallableStatement.class,"getGeneratedKeys",noMethodArgs);
	private static Method getMaxFieldSize                          = getMethod(CallableStatement.class,"getMaxFieldSize",noMethodArgs);
	private static Method getMaxRows                               = getMethod(CallableStatement.class,"getMaxRows",noMethodArgs);
	private static Method getMoreResults                           = getMethod(CallableStatement.class,"getMoreResults",noMethodArgs);
	private static Method getMoreResults_int                       = getMethod(CallableStatement.class,"getMoreResults",int.class);
	private static Method getQueryTimeout                          = getMethod(CallableStatement.class,"getQueryTimeout",noMethodArgs);
	private static Method getResultSet                             = getMethod(CallableStatement.class,"getResultSet",noMethodArgs);
	private static Method getResultSetConcurrency                  = getMethod(CallableStatement.class,"getResultSetConcurrency",noMethodArgs);
	private static Method getResultSetHoldability                  = getMethod(CallableStatement.class,"getResultSetHoldability",noMethodArgs);
	private static Method getResultSetType                         = getMethod(CallableStatement.class,"getResultSetType",noMethodArgs);
	private static Method getUpdateCount                           = getMethod(CallableStatement.class,"getUpdateCount",noMethodArgs);
	private static Method getWarnings                              = getMethod(CallableStatement.class,"getWarnings",noMethodArgs);
	private static Method setCursorName_String                     = getMethod(CallableStatement.class,"setCursorName",String.class);
	private static Method setEscapeProcessing_boolean              = getMethod(CallableStatement.class,"setEscapeProcessing",boolean.class);
	private static Method setFetchDirection_int                    = getMethod(CallableStatement.class,"setFetchDirection",int.class);
	private static Method setFetchSize_int                         = getMethod(CallableStatement.class,"setFetchSize",int.class);
	private static Method setMaxFieldSize_int                      = getMethod(CallableStatement.class,"setMaxFieldSize",int.class);
	private static Method setMaxRows_int                           = getMethod(CallableStatement.class,"setMaxRows",int.class);
	private static Method setQueryTimeout_int                      = getMethod(CallableStatement.class,"setQueryTimeout",int.class);
	private static Method isClosed                                 = getMethod(CallableStatement.class,"isClosed",noMethodArgs);
	private static Method setPoolable_boolean                      = getMethod(CallableStatement.class,"setPoolable",boolean.class);
	private static Method isPoolable                               = getMethod(CallableStatement.class,"isPoolable",noMethodArgs);
	private static Method closeOnCompletion                        = getMethod(CallableStatement.class,"closeOnCompletion",noMethodArgs);
	private static Method isCloseOnCompletion                      = getMethod(CallableStatement.class,"isCloseOnCompletion",noMethodArgs);
	/**
	 * These getObject handles take Class.class as their second parameter; the forwarding methods
	 * pass the caller's Class object, then cast the result with it.
	 */
	private static Method getObject_int_Class                      = getMethod(CallableStatement.class,"getObject",int.class,Class.class);
	private static Method getObject_String_Class                   = getMethod(CallableStatement.class,"getObject",String.class,Class.class);
	/**
	 * unwrap and isWrapperFor both take a Class parameter and are resolved from
	 * CallableStatement.class like the rest.
	 */
	private static Method unwrap_Class                             = getMethod(CallableStatement.class,"unwrap",Class.class);
	private static Method isWrapperFor_Class                       = getMethod(CallableStatement.class,"isWrapperFor",Class.class);
	
	/**
	 * The handler is handed to the superclass unchanged; this constructor neither stores it nor
	 * checks it for null.
	 */
	public GHCallableStatement(InvocationHandler h)
	{
		super(h);
	}
	
	@Override
	public Array getArray(int parameterIndex) throws SQLException
	{
		// invoke returns Object, so the result is cast to Array; a null result passes through the
		// cast as null, and an object of another type raises ClassCastException in this method.
		return(Array)invoke(getArray_int,parameterIndex);
	}
	
	@Override
	public Array getArray(String parameterName) throws SQLException
	{
		// Same as the positional getter, but the handle carries String.class, so the name, not a
		// position, becomes the argument.
		return(Array)invoke(getArray_String,parameterName);
	}
	
	@Override
	public BigDecimal getBigDecimal(int parameterIndex) throws SQLException
	{
		// A non-BigDecimal result, for example a Double, is not converted; the cast throws
		// ClassCastException.
		return(BigDecimal)invoke(getBigDecimal_int,parameterIndex);
	}
	
	@Override
	public BigDecimal getBigDecimal(int parameterIndex,int scale) throws SQLException
	{
		// The position and scale are passed in that order, matching the int,int order of the
		// handle; a call of getBigDecimal(2, 4) forwards 2 as the position and 4 as the scale.
		return(BigDecimal)invoke(getBigDecimal_int_int,parameterIndex,scale);
	}
	
	@Override
	public BigDecimal getBigDecimal(String parameterName) throws SQLException
	{
		return(BigDecimal)invoke(getBigDecimal_String,parameterName);
	}
	
	@Override
	public Blob getBlob(int parameterIndex) throws SQLException
	{
		// The Blob object comes back as invoke produced it; this class adds no wrapper around it.
		return(Blob)invoke(getBlob_int,parameterIndex);
	}
	
	@Override
	public Blob getBlob(String parameterName) throws SQLException
	{
		return(Blob)invoke(getBlob_String,parameterName);
	}
	
	@Override
	public boolean getBoolean(int parameterIndex) throws SQLException
	{
		// The cast is to Boolean and unboxing to boolean follows, so a null result from invoke
		// throws NullPointerException instead of yielding false. For SQL NULL JDBC specifies false
		// from the getter, with wasNull reporting true.
		return(Boolean)invoke(getBoolean_int,parameterIndex);
	}
	
	@Override
	public boolean getBoolean(String parameterName) throws SQLException
	{
		return(Boolean)invoke(getBoolean_String,parameterName);
	}
	
	@Override
	public byte getByte(int parameterIndex) throws SQLException
	{
		// Casting to Byte does not narrow numbers: if invoke returned an Integer 5, the cast would
		// throw ClassCastException rather than produce the byte 5.
		return(Byte)invoke(getByte_int,parameterIndex);
	}
	
	@Override
	public byte getByte(String parameterName) throws SQLException
	{
		return(Byte)invoke(getByte_String,parameterName);
	}
	
	@Override
	public byte[] getBytes(int parameterIndex) throws SQLException
	{
		// The cast to byte[] accepts only a byte array object; null passes through as null.
		return(byte[])invoke(getBytes_int,parameterIndex);
	}
	
	@Override
	public byte[] getBytes(String parameterName) throws SQLException
	{
		return(byte[])invoke(getBytes_String,parameterName);
	}
	
	@Override
	public Clob getClob(int parameterIndex) throws SQLException
	{
		return(Clob)invoke(getClob_int,parameterIndex);
	}
	
	@Override
	public Clob getClob(String parameterName) throws SQLException
	{
		return(Clob)invoke(getClob_String,parameterName);
	}
	
	@Override
	public Date getDate(int parameterIndex) throws SQLException
	{
		// The plain getter forwards only the position, so any time-zone adjustment is left to the
		// target without a Calendar.
		return(Date)invoke(getDate_int,parameterIndex);
	}
	
	@Override
	public Date getDate(int parameterIndex,Calendar cal) throws SQLException
	{
		// The Calendar goes along as the second argument, after the position, matching
		// getDate_int_Calendar.
		return(Date)invoke(getDate_int_Calendar,parameterIndex,cal);
	}
	
	@Override
	public Date getDate(String parameterName) throws SQLException
	{
		return(Date)invoke(getDate_String,parameterName);
	}
	
	@Override
	public Date getDate(String parameterName,Calendar cal) throws SQLException
	{
		// Named form of the Calendar getter; the name and Calendar are passed in that order.
		return(Date)invoke(getDate_String_Calendar,parameterName,cal);
	}
	
	@Override
	public double getDouble(int parameterIndex) throws SQLException
	{
		// A Float result would not widen here: casting a Float 1.5f to Double throws
		// ClassCastException although a double can hold the value.
		return(Double)invoke(getDouble_int,parameterIndex);
	}
	
	@Override
	public double getDouble(String parameterName) throws SQLException
	{
		return(Double)invoke(getDouble_String,parameterName);
	}
	
	@Override
	public float getFloat(int parameterIndex) throws SQLException
	{
		// Unboxing from Float means a null result throws NullPointerException; JDBC returns 0 for
		// SQL NULL, so wasNull is how a caller tells the two apart.
		return(Float)invoke(getFloat_int,parameterIndex);
	}
	
	@Override
	public float getFloat(String parameterName) throws SQLException
	{
		return(Float)invoke(getFloat_String,parameterName);
	}
	
	@Override
	public int getInt(int parameterIndex) throws SQLException
	{
		// Worked case: if invoke returns Integer 42 the caller gets 42; if the OUT value was SQL
		// NULL, JDBC gives 0 and wasNull() then returns true.
		return(Integer)invoke(getInt_int,parameterIndex);
	}
	
	@Override
	public int getInt(String parameterName) throws SQLException
	{
		return(Integer)invoke(getInt_String,parameterName);
	}
	
	@Override
	public long getLong(int parameterIndex) throws SQLException
	{
		// The cast is to Long, so an Integer 7 from invoke would throw ClassCastException; no
		// widening to long happens before unboxing.
		return(Long)invoke(getLong_int,parameterIndex);
	}
	
	@Override
	public long getLong(String parameterName) throws SQLException
	{
		return(Long)invoke(getLong_String,parameterName);
	}
	
	/**
	 * The result is not cast, so any value the handler returns, including null, reaches
	 * the caller unchanged.
	 */
	@Override
	public Object getObject(int parameterIndex) throws SQLException
	{
		return invoke(getObject_int,parameterIndex);
	}
	
	@Override
	public Object getObject(int parameterIndex,Map<String,Class<?>> map) throws SQLException
	{
		// The Map is forwarded as given, including null; this method does not copy or inspect it.
		return invoke(getObject_int_Map,parameterIndex,map);
	}
	
	@Override
	public Object getObject(String parameterName) throws SQLException
	{
		// Like the positional form, the result is returned uncast.
		return invoke(getObject_String,parameterName);
	}
	
	@Override
	public Object getObject(String parameterName,Map<String,Class<?>> map) throws SQLException
	{
		return invoke(getObject_String_Map,parameterName,map);
	}
	
	@Override
	public Ref getRef(int parameterIndex) throws SQLException
	{
		// A Ref result is returned as produced; null stays null.
		return(Ref)invoke(getRef_int,parameterIndex);
	}
	
	@Override
	public Ref getRef(String parameterName) throws SQLException
	{
		return(Ref)invoke(getRef_String,parameterName);
	}
	
	@Override
	public short getShort(int parameterIndex) throws SQLException
	{
		// Unboxing from Short; a null result throws NullPointerException, and a result of another
		// numeric class fails the cast.
		return(Short)invoke(getShort_int,parameterIndex);
	}
	
	@Override
	public short getShort(String parameterName) throws SQLException
	{
		return(Short)invoke(getShort_String,parameterName);
	}
	
	@Override
	public String getString(int parameterIndex) throws SQLException
	{
		// A null result is valid here and reaches the caller, since String is a reference type and
		// nothing is unboxed.
		return(String)invoke(getString_int,parameterIndex);
	}
	
	@Override
	public String getString(String parameterName) throws SQLException
	{
		return(String)invoke(getString_String,parameterName);
	}
	
	@Override
	public Time getTime(int parameterIndex) throws SQLException
	{
		// Plain Time getter; the Calendar variant below uses a separate handle.
		return(Time)invoke(getTime_int,parameterIndex);
	}
	
	@Override
	public Time getTime(int parameterIndex,Calendar cal) throws SQLException
	{
		// Position then Calendar, the same order as the handle's int,Calendar parameters.
		return(Time)invoke(getTime_int_Calendar,parameterIndex,cal);
	}
	
	@Override
	public Time getTime(String parameterName) throws SQLException
	{
		return(Time)invoke(getTime_String,parameterName);
	}
	
	@Override
	public Time getTime(String parameterName,Calendar cal) throws SQLException
	{
		return(Time)invoke(getTime_String_Calendar,parameterName,cal);
	}
	
	@Override
	public Timestamp getTimestamp(int parameterIndex) throws SQLException
	{
		// The Timestamp is returned as invoke produced it, with its nanosecond part untouched by
		// this class.
		return(Timestamp)invoke(getTimestamp_int,parameterIndex);
	}
	
	@Override
	public Timestamp getTimestamp(int parameterIndex,Calendar cal) throws SQLException
	{
		// The Calendar travels as the second argument, so whatever zone handling the target
		// applies uses this caller's Calendar.
		return(Timestamp)invoke(getTimestamp_int_Calendar,parameterIndex,cal);
	}
	
	@Override
	public Timestamp getTimestamp(String parameterName) throws SQLException
	{
		return(Timestamp)invoke(getTimestamp_String,parameterName);
	}
	
	@Override
	public Timestamp getTimestamp(String parameterName,Calendar cal) throws SQLException
	{
		return(Timestamp)invoke(getTimestamp_String_Calendar,parameterName,cal);
	}
	
	@Override
	public URL getURL(int parameterIndex) throws SQLException
	{
		// A URL result is passed through the cast; a String holding a URL would not be converted
		// and would fail the cast.
		return(URL)invoke(getURL_int,parameterIndex);
	}
	
	@Override
	public URL getURL(String parameterName) throws SQLException
	{
		return(URL)invoke(getURL_String,parameterName);
	}
	
	@Override
	public void registerOutParameter(int parameterIndex,int sqlType) throws SQLException
	{
		// JDBC expects OUT parameters to be registered before the statement executes; this
		// forwarding does not check that order, so the target reports any violation.
		invoke(registerOutParameter_int_int,parameterIndex,sqlType);
	}
	
	@Override
	public void registerOutParameter(int parameterIndex,int sqlType,int scale) throws SQLException
	{
		// The scale follows the SQL type code, matching registerOutParameter_int_int_int;
		// registerOutParameter(1, Types.DECIMAL, 2) forwards 1, the DECIMAL code, then 2.
		invoke(registerOutParameter_int_int_int,parameterIndex,sqlType,scale);
	}
	
	@Override
	public void registerOutParameter(int parameterIndex,int sqlType,String typeName) throws SQLException
	{
		// The type name follows the SQL type code, for user-defined or reference types addressed
		// by position.
		invoke(registerOutParameter_int_int_String,parameterIndex,sqlType,typeName);
	}
	
	@Override
	public void registerOutParameter(String parameterName,int sqlType) throws SQLException
	{
		// Named form; only the first argument differs from the positional handle, so the right
		// field must be picked by the String parameter.
		invoke(registerOutParameter_String_int,parameterName,sqlType);
	}
	
	@Override
	public void registerOutParameter(String parameterName,int sqlType,int scale) throws SQLException
	{
		// Name, SQL type code and scale are forwarded in that order.
		invoke(registerOutParameter_String_int_int,parameterName,sqlType,scale);
	}
	
	@Override
	public void registerOutParameter(String parameterName,int sqlType,String typeName) throws SQLException
	{
		// Name, SQL type code and type name, mirroring the positional variant above.
		invoke(registerOutParameter_String_int_String,parameterName,sqlType,typeName);
	}
	
	@Override
	public void setAsciiStream(String parameterName,InputStream x,int length) throws SQLException
	{
		// The int length selects the int-length handle; a long length would go to the
		// setAsciiStream variant with the long handle instead.
		invoke(setAsciiStream_String_InputStream_int,parameterName,x,length);
	}
	
	@Override
	public void setBigDecimal(String parameterName,BigDecimal x) throws SQLException
	{
		// The BigDecimal, null included, is forwarded untouched; no scale is applied here.
		invoke(setBigDecimal_String_BigDecimal,parameterName,x);
	}
	
	@Override
	public void setBinaryStream(String parameterName,InputStream x,int length) throws SQLException
	{
		// Binary counterpart of the ASCII stream setter with an int length; the stream is not read
		// in this method.
		invoke(setBinaryStream_String_InputStream_int,parameterName,x,length);
	}
	
	@Override
	public void setBoolean(String parameterName,boolean x) throws SQLException
	{
		// The primitive value becomes an argument of invoke; the call returns nothing to the
		// caller.
		invoke(setBoolean_String_boolean,parameterName,x);
	}
	
	@Override
	public void setByte(String parameterName,byte x) throws SQLException
	{
		invoke(setByte_String_byte,parameterName,x);
	}
	
	@Override
	public void setBytes(String parameterName,byte[] x) throws SQLException
	{
		// The array reference is passed as one argument alongside the name.
		invoke(setBytes_String_byteArray,parameterName,x);
	}
	
	@Override
	public void setCharacterStream(String parameterName,Reader reader,int length) throws SQLException
	{
		// Reader and int length go to the int-length handle; the long and no-length variants
		// further down are separate methods.
		invoke(setCharacterStream_String_Reader_int,parameterName,reader,length);
	}
	
	@Override
	public void setDate(String parameterName,Date x) throws SQLException
	{
		invoke(setDate_String_Date,parameterName,x);
	}
	
	@Override
	public void setDate(String parameterName,Date x,Calendar cal) throws SQLException
	{
		// The Calendar goes last, after the name and the date value.
		invoke(setDate_String_Date_Calendar,parameterName,x,cal);
	}
	
	@Override
	public void setDouble(String parameterName,double x) throws SQLException
	{
		invoke(setDouble_String_double,parameterName,x);
	}
	
	@Override
	public void setFloat(String parameterName,float x) throws SQLException
	{
		invoke(setFloat_String_float,parameterName,x);
	}
	
	@Override
	public void setInt(String parameterName,int x) throws SQLException
	{
		// A call such as setInt("amount", 5) forwards the name and 5 through setInt_String_int.
		invoke(setInt_String_int,parameterName,x);
	}
	
	@Override
	public void setLong(String parameterName,long x) throws SQLException
	{
		invoke(setLong_String_long,parameterName,x);
	}
	
	@Override
	public void setNull(String parameterName,int sqlType) throws SQLException
	{
		// The SQL type code is the java.sql.Types constant for the parameter being set to NULL.
		invoke(setNull_String_int,parameterName,sqlType);
	}
	
	@Override
	public void setNull(String parameterName,int sqlType,String typeName) throws SQLException
	{
		// The type name, the third argument, is used by JDBC for user-defined and reference types.
		invoke(setNull_String_int_String,parameterName,sqlType,typeName);
	}
	
	@Override
	public void setObject(String parameterName,Object x) throws SQLException
	{
		// The value may be any object or null; this method does not inspect its type before
		// forwarding.
		invoke(setObject_String_Object,parameterName,x);
	}
	
	@Override
	public void setObject(String parameterName,Object x,int targetSqlType) throws SQLException
	{
		// The target SQL type is the java.sql.Types code the value should be sent as.
		invoke(setObject_String_Object_int,parameterName,x,targetSqlType);
	}
	
	@Override
	public void setObject(String parameterName,Object x,int targetSqlType,int scale) throws SQLException
	{
		// Value, target SQL type and scale are passed in that order after the name.
		invoke(setObject_String_Object_int_int,parameterName,x,targetSqlType,scale);
	}
	
	@Override
	public void setShort(String parameterName,short x) throws SQLException
	{
		invoke(setShort_String_short,parameterName,x);
	}
	
	@Override
	public void setString(String parameterName,String x) throws SQLException
	{
		// A null String is forwarded as given; turning it into SQL NULL is left to the target.
		invoke(setString_String_String,parameterName,x);
	}
	
	@Override
	public void setTime(String parameterName,Time x) throws SQLException
	{
		invoke(setTime_String_Time,parameterName,x);
	}
	
	@Override
	public void setTime(String parameterName,Time x,Calendar cal) throws SQLException
	{
		// Name, Time value and Calendar follow the parameter order of
		// setTime_String_Time_Calendar.
		invoke(setTime_String_Time_Calendar,parameterName,x,cal);
	}
	
	@Override
	public void setTimestamp(String parameterName,Timestamp x) throws SQLException
	{
		invoke(setTimestamp_String_Timestamp,parameterName,x);
	}
	
	@Override
	public void setTimestamp(String parameterName,Timestamp x,Calendar cal) throws SQLException
	{
		// Same ordering as the Time variant, with a Timestamp value.
		invoke(setTimestamp_String_Timestamp_Calendar,parameterName,x,cal);
	}
	
	@Override
	public void setURL(String parameterName,URL x) throws SQLException
	{
		invoke(setURL_String_URL,parameterName,x);
	}
	
	@Override
	public boolean wasNull() throws SQLException
	{
		// JDBC defines this for the value most recently read by a getter, so it is meaningful only
		// after a get call on an OUT parameter; the Boolean result unboxes.
		return(Boolean)invoke(wasNull,noCallArgs);
	}
	
	@Override
	public RowId getRowId(int parameterIndex) throws SQLException
	{
		return(RowId)invoke(getRowId_int,parameterIndex);
	}
	
	@Override
	public RowId getRowId(String parameterName) throws SQLException
	{
		return(RowId)invoke(getRowId_String,parameterName);
	}
	
	@Override
	public void setRowId(String parameterName,RowId x) throws SQLException
	{
		invoke(setRowId_String_RowId,parameterName,x);
	}
	
	@Override
	public void setNString(String parameterName,String value) throws SQLException
	{
		invoke(setNString_String_String,parameterName,value);
	}
	
	@Override
	public void setNCharacterStream(String parameterName,Reader value,long length) throws SQLException
	{
		// The long length picks this handle; setNCharacterStream with no length is a separate
		// method.
		invoke(setNCharacterStream_String_Reader_long,parameterName,value,length);
	}
	
	@Override
	public void setNClob(String parameterName,NClob value) throws SQLException
	{
		invoke(setNClob_String_NClob,parameterName,value);
	}
	
	@Override
	public void setClob(String parameterName,Reader reader,long length) throws SQLException
	{
		invoke(setClob_String_Reader_long,parameterName,reader,length);
	}
	
	@Override
	public void setBlob(String parameterName,InputStream inputStream,long length) throws SQLException
	{
		// The long length selects setBlob_String_InputStream_long; the Blob-object and no-length
		// setBlob forms use other handles.
		invoke(setBlob_String_InputStream_long,parameterName,inputStream,length);
	}
	
	@Override
	public void setNClob(String parameterName,Reader reader,long length) throws SQLException
	{
		invoke(setNClob_String_Reader_long,parameterName,reader,length);
	}
	
	@Override
	public NClob getNClob(int parameterIndex) throws SQLException
	{
		// The NClob result is cast, not converted; a plain Clob that is not an NClob would fail
		// the cast.
		return(NClob)invoke(getNClob_int,parameterIndex);
	}
	
	@Override
	public NClob getNClob(String parameterName) throws SQLException
	{
		return(NClob)invoke(getNClob_String,parameterName);
	}
	
	@Override
	public void setSQLXML(String parameterName,SQLXML xmlObject) throws SQLException
	{
		// The SQLXML object is forwarded as given.
		invoke(setSQLXML_String_SQLXML,parameterName,xmlObject);
	}
	
	@Override
	public SQLXML getSQLXML(int parameterIndex) throws SQLException
	{
		// Positional SQLXML getter; a null result passes through the cast.
		return(SQLXML)invoke(getSQLXML_int,parameterIndex);
	}
	
	@Override
	public SQLXML getSQLXML(String parameterName) throws SQLException
	{
		return(SQLXML)invoke(getSQLXML_String,parameterName);
	}
	
	@Override
	public String getNString(int parameterIndex) throws SQLException
	{
		// Same String cast as getString, using the national-character handle.
		return(String)invoke(getNString_int,parameterIndex);
	}
	
	@Override
	public String getNString(String parameterName) throws SQLException
	{
		return(String)invoke(getNString_String,parameterName);
	}
	
	@Override
	public Reader getNCharacterStream(int parameterIndex) throws SQLException
	{
		// Returns the Reader from invoke; the caller reads and closes it, as nothing here holds on
		// to it.
		return(Reader)invoke(getNCharacterStream_int,parameterIndex);
	}
	
	@Override
	public Reader getNCharacterStream(String parameterName) throws SQLException
	{
		return(Reader)invoke(getNCharacterStream_String,parameterName);
	}
	
	@Override
	public Reader getCharacterStream(int parameterIndex) throws SQLException
	{
		return(Reader)invoke(getCharacterStream_int,parameterIndex);
	}
	
	@Override
	public Reader getCharacterStream(String parameterName) throws SQLException
	{
		return(Reader)invoke(getCharacterStream_String,parameterName);
	}
	
	@Override
	public void setBlob(String parameterName,Blob x) throws SQLException
	{
		invoke(setBlob_String_Blob,parameterName,x);
	}
	
	@Override
	public void setClob(String parameterName,Clob x) throws SQLException
	{
		invoke(setClob_String_Clob,parameterName,x);
	}
	
	@Override
	public void setAsciiStream(String parameterName,InputStream x,long length) throws SQLException
	{
		// Long-length form; setAsciiStream("doc", in, 10L) reaches
		// setAsciiStream_String_InputStream_long, while passing 10 as an int would reach the
		// int-length handle.
		invoke(setAsciiStream_String_InputStream_long,parameterName,x,length);
	}
	
	@Override
	public void setBinaryStream(String parameterName,InputStream x,long length) throws SQLException
	{
		invoke(setBinaryStream_String_InputStream_long,parameterName,x,length);
	}
	
	@Override
	public void setCharacterStream(String parameterName,Reader reader,long length) throws SQLException
	{
		invoke(setCharacterStream_String_Reader_long,parameterName,reader,length);
	}
	
	@Override
	public void setAsciiStream(String parameterName,InputStream x) throws SQLException
	{
		// No-length form, the third setAsciiStream overload for named parameters.
		invoke(setAsciiStream_String_InputStream,parameterName,x);
	}
	
	@Override
	public void setBinaryStream(String parameterName,InputStream x) throws SQLException
	{
		invoke(setBinaryStream_String_InputStream,parameterName,x);
	}
	
	@Override
	public void setCharacterStream(String parameterName,Reader reader) throws SQLException
	{
		invoke(setCharacterStream_String_Reader,parameterName,reader);
	}
	
	@Override
	public void setNCharacterStream(String parameterName,Reader value) throws SQLException
	{
		invoke(setNCharacterStream_String_Reader,parameterName,value);
	}
	
	@Override
	public void setClob(String parameterName,Reader reader) throws SQLException
	{
		// Reader-based setClob without a length, distinct from the setClob that takes a Clob
		// object.
		invoke(setClob_String_Reader,parameterName,reader);
	}
	
	@Override
	public void setBlob(String parameterName,InputStream inputStream) throws SQLException
	{
		invoke(setBlob_String_InputStream,parameterName,inputStream);
	}
	
	@Override
	public void setNClob(String parameterName,Reader reader) throws SQLException
	{
		invoke(setNClob_String_Reader,parameterName,reader);
	}
	
	@Override
	public void addBatch() throws SQLException
	{
		// Adds the current parameter set to the batch; executeBatch runs the collected sets later.
		invoke(addBatch,noCallArgs);
	}
	
	@Override
	public void clearParameters() throws SQLException
	{
		// Clears the parameter values already set, through the same dispatch as the setters.
		invoke(clearParameters,noCallArgs);
	}
	
	@Override
	public boolean execute() throws SQLException
	{
		// JDBC returns true when the first result is a ResultSet and false for an update count or
		// no result.
		return(Boolean)invoke(execute,noCallArgs);
	}
	
	@Override
	public ResultSet executeQuery() throws SQLException
	{
		// The ResultSet is returned as produced by invoke; this class does not wrap it in a proxy
		// of its own.
		return(ResultSet)invoke(executeQuery,noCallArgs);
	}
	
	@Override
	public int executeUpdate() throws SQLException
	{
		// Unboxes the row count; a null from invoke would throw NullPointerException.
		return(Integer)invoke(executeUpdate,noCallArgs);
	}
	
	@Override
	public ResultSetMetaData getMetaData() throws SQLException
	{
		// The result-set metadata is cast, and null, which JDBC allows when none is available,
		// passes through.
		return(ResultSetMetaData)invoke(getMetaData,noCallArgs);
	}
	
	@Override
	public ParameterMetaData getParameterMetaData() throws SQLException
	{
		// Returns metadata about the statement's parameters, cast from the invoke result.
		return(ParameterMetaData)invoke(getParameterMetaData,noCallArgs);
	}
	
	@Override
	public void setArray(int parameterIndex,Array x) throws SQLException
	{
		// Positional setters from here mirror the named ones, with the int position first.
		invoke(setArray_int_Array,parameterIndex,x);
	}
	
	@Override
	public void setAsciiStream(int parameterIndex,InputStream x,int length) throws SQLException
	{
		// Int length selects this handle; the long-length positional variant is further down.
		invoke(setAsciiStream_int_InputStream_int,parameterIndex,x,length);
	}
	
	@Override
	public void setBigDecimal(int parameterIndex,BigDecimal x) throws SQLException
	{
		invoke(setBigDecimal_int_BigDecimal,parameterIndex,x);
	}
	
	@Override
	public void setBinaryStream(int parameterIndex,InputStream x,int length) throws SQLException
	{
		invoke(setBinaryStream_int_InputStream_int,parameterIndex,x,length);
	}
	
	@Override
	public void setBlob(int parameterIndex,Blob x) throws SQLException
	{
		invoke(setBlob_int_Blob,parameterIndex,x);
	}
	
	@Override
	public void setBoolean(int parameterIndex,boolean x) throws SQLException
	{
		// A call setBoolean(3, true) forwards 3 and true through setBoolean_int_boolean.
		invoke(setBoolean_int_boolean,parameterIndex,x);
	}
	
	@Override
	public void setByte(int parameterIndex,byte x) throws SQLException
	{
		invoke(setByte_int_byte,parameterIndex,x);
	}
	
	@Override
	public void setBytes(int parameterIndex,byte[] x) throws SQLException
	{
		// The array is forwarded by reference after the position.
		invoke(setBytes_int_byteArray,parameterIndex,x);
	}
	
	@Override
	public void setCharacterStream(int parameterIndex,Reader reader,int length) throws SQLException
	{
		invoke(setCharacterStream_int_Reader_int,parameterIndex,reader,length);
	}
	
	@Override
	public void setClob(int parameterIndex,Clob x) throws SQLException
	{
		invoke(setClob_int_Clob,parameterIndex,x);
	}
	
	@Override
	public void setDate(int parameterIndex,Date x) throws SQLException
	{
		invoke(setDate_int_Date,parameterIndex,x);
	}
	
	@Override
	public void setDate(int parameterIndex,Date x,Calendar cal) throws SQLException
	{
		// Position, Date and Calendar in that order.
		invoke(setDate_int_Date_Calendar,parameterIndex,x,cal);
	}
	
	@Override
	public void setDouble(int parameterIndex,double x) throws SQLException
	{
		invoke(setDouble_int_double,parameterIndex,x);
	}
	
	@Override
	public void setFloat(int parameterIndex,float x) throws SQLException
	{
		invoke(setFloat_int_float,parameterIndex,x);
	}
	
	@Override
	public void setInt(int parameterIndex,int x) throws SQLException
	{
		invoke(setInt_int_int,parameterIndex,x);
	}
	
	@Override
	public void setLong(int parameterIndex,long x) throws SQLException
	{
		invoke(setLong_int_long,parameterIndex,x);
	}
	
	@Override
	public void setNull(int parameterIndex,int sqlType) throws SQLException
	{
		// Sets the parameter at this position to SQL NULL of the given java.sql.Types code.
		invoke(setNull_int_int,parameterIndex,sqlType);
	}
	
	@Override
	public void setNull(int parameterIndex,int sqlType,String typeName) throws SQLException
	{
		invoke(setNull_int_int_String,parameterIndex,sqlType,typeName);
	}
	
	@Override
	public void setObject(int parameterIndex,Object x) throws SQLException
	{
		// The value is forwarded without a target SQL type, leaving the mapping to the target.
		invoke(setObject_int_Object,parameterIndex,x);
	}
	
	@Override
	public void setObject(int parameterIndex,Object x,int targetSqlType) throws SQLException
	{
		invoke(setObject_int_Object_int,parameterIndex,x,targetSqlType);
	}
	
	@Override
	public void setObject(int parameterIndex,Object x,int targetSqlType,int scale) throws SQLException
	{
		// Position, value, target SQL type and scale, matching setObject_int_Object_int_int.
		invoke(setObject_int_Object_int_int,parameterIndex,x,targetSqlType,scale);
	}
	
	@Override
	public void setRef(int parameterIndex,Ref x) throws SQLException
	{
		invoke(setRef_int_Ref,parameterIndex,x);
	}
	
	@Override
	public void setShort(int parameterIndex,short x) throws SQLException
	{
		invoke(setShort_int_short,parameterIndex,x);
	}
	
	@Override
	public void setString(int parameterIndex,String x) throws SQLException
	{
		// Positional String setter; null is forwarded unchanged.
		invoke(setString_int_String,parameterIndex,x);
	}
	
	@Override
	public void setTime(int parameterIndex,Time x) throws SQLException
	{
		invoke(setTime_int_Time,parameterIndex,x);
	}
	
	@Override
	public void setTime(int parameterIndex,Time x,Calendar cal) throws SQLException
	{
		// Calendar-taking positional Time setter; the plain setTime uses a separate handle.
		invoke(setTime_int_Time_Calendar,parameterIndex,x,cal);
	}
	
	@Override
	public void setTimestamp(int parameterIndex,Timestamp x) throws SQLException
	{
		invoke(setTimestamp_int_Timestamp,parameterIndex,x);
	}
	
	@Override
	public void setTimestamp(int parameterIndex,Timestamp x,Calendar cal) throws SQLException
	{
		// Position, Timestamp and Calendar, matching the three-parameter handle.
		invoke(setTimestamp_int_Timestamp_Calendar,parameterIndex,x,cal);
	}
	
	/**
	 * The suppression limits the deprecation warning to this one override.
	 */
	@SuppressWarnings("deprecation")
	@Override
	public void setUnicodeStream(int parameterIndex,InputStream x,int length) throws SQLException
	{
		// Forwarded like the other stream setters; the int length picks no other overload because
		// setUnicodeStream has only this form.
		invoke(setUnicodeStream_int_InputStream_int,parameterIndex,x,length);
	}
	
	@Override
	public void setURL(int parameterIndex,URL x) throws SQLException
	{
		// Positional URL setter; the named one above uses setURL_String_URL.
		invoke(setURL_int_URL,parameterIndex,x);
	}
	
	@Override
	public void setRowId(int parameterIndex,RowId x) throws SQLException
	{
		invoke(setRowId_int_RowId,parameterIndex,x);
	}
	
	@Override
	public void setNString(int parameterIndex,String value) throws SQLException
	{
		invoke(setNString_int_String,parameterIndex,value);
	}
	
	@Override
	public void setNCharacterStream(int parameterIndex,Reader value,long length) throws SQLException
	{
		// The long length is required here; the no-length positional variant is
		// setNCharacterStream_int_Reader.
		invoke(setNCharacterStream_int_Reader_long,parameterIndex,value,length);
	}
	
	@Override
	public void setNClob(int parameterIndex,NClob value) throws SQLException
	{
		invoke(setNClob_int_NClob,parameterIndex,value);
	}
	
	@Override
	public void setClob(int parameterIndex,Reader reader,long length) throws SQLException
	{
		// Reader with long length selects setClob_int_Reader_long, not the Clob-object or
		// no-length setClob.
		invoke(setClob_int_Reader_long,parameterIndex,reader,length);
	}
	
	@Override
	public void setBlob(int parameterIndex,InputStream inputStream,long length) throws SQLException
	{
		invoke(setBlob_int_InputStream_long,parameterIndex,inputStream,length);
	}
	
	@Override
	public void setNClob(int parameterIndex,Reader reader,long length) throws SQLException
	{
		invoke(setNClob_int_Reader_long,parameterIndex,reader,length);
	}
	
	@Override
	public void setSQLXML(int parameterIndex,SQLXML xmlObject) throws SQLException
	{
		// Positional SQLXML setter; the object is forwarded as given.
		invoke(setSQLXML_int_SQLXML,parameterIndex,xmlObject);
	}
	
	@Override
	public void setAsciiStream(int parameterIndex,InputStream x,long length) throws SQLException
	{
		// Long length; setAsciiStream(1, in, 10) with an int 10 would select the int-length method
		// instead.
		invoke(setAsciiStream_int_InputStream_long,parameterIndex,x,length);
	}
	
	@Override
	public void setBinaryStream(int parameterIndex,InputStream x,long length) throws SQLException
	{
		invoke(setBinaryStream_int_InputStream_long,parameterIndex,x,length);
	}
	
	@Override
	public void setCharacterStream(int parameterIndex,Reader reader,long length) throws SQLException
	{
		invoke(setCharacterStream_int_Reader_long,parameterIndex,reader,length);
	}
	
	@Override
	public void setAsciiStream(int parameterIndex,InputStream x) throws SQLException
	{
		// No-length positional form, the third setAsciiStream overload by position.
		invoke(setAsciiStream_int_InputStream,parameterIndex,x);
	}
	
	@Override
	public void setBinaryStream(int parameterIndex,InputStream x) throws SQLException
	{
		invoke(setBinaryStream_int_InputStream,parameterIndex,x);
	}
	
	@Override
	public void setCharacterStream(int parameterIndex,Reader reader) throws SQLException
	{
		invoke(setCharacterStream_int_Reader,parameterIndex,reader);
	}
	
	@Override
	public void setNCharacterStream(int parameterIndex,Reader value) throws SQLException
	{
		invoke(setNCharacterStream_int_Reader,parameterIndex,value);
	}
	
	@Override
	public void setClob(int parameterIndex,Reader reader) throws SQLException
	{
		invoke(setClob_int_Reader,parameterIndex,reader);
	}
	
	@Override
	public void setBlob(int parameterIndex,InputStream inputStream) throws SQLException
	{
		// InputStream without length; setBlob(int, Blob) and setBlob(int, InputStream, long) use
		// other handles.
		invoke(setBlob_int_InputStream,parameterIndex,inputStream);
	}
	
	@Override
	public void setNClob(int parameterIndex,Reader reader) throws SQLException
	{
		invoke(setNClob_int_Reader,parameterIndex,reader);
	}
	
	@Override
	public void addBatch(String sql) throws SQLException
	{
		// This is the SQL-string form of addBatch, resolved separately from the no-argument
		// addBatch.
		invoke(addBatch_String,sql);
	}
	
	@Override
	public void cancel() throws SQLException
	{
		// cancel goes through the same dispatch; this class keeps no flag of its own to stop later
		// calls.
		invoke(cancel,noCallArgs);
	}
	
	@Override
	public void clearBatch() throws SQLException
	{
		invoke(clearBatch,noCallArgs);
	}
	
	@Override
	public void clearWarnings() throws SQLException
	{
		invoke(clearWarnings,noCallArgs);
	}
	
	@Override
	public void close() throws SQLException
	{
		// close is forwarded like any other call, and no closed state is kept here, so isClosed
		// also asks through invoke.
		invoke(close,noCallArgs);
	}
	
	@Override
	public boolean execute(String sql) throws SQLException
	{
		return(Boolean)invoke(execute_String,sql);
	}
	
	@Override
	public boolean execute(String sql,int autoGeneratedKeys) throws SQLException
	{
		// The int is a Statement constant such as RETURN_GENERATED_KEYS; it travels after the SQL
		// text.
		return(Boolean)invoke(execute_String_int,sql,autoGeneratedKeys);
	}
	
	@Override
	public boolean execute(String sql,int[] columnIndexes) throws SQLException
	{
		// Column positions whose generated values should be retrievable are passed as an int array
		// after the SQL.
		return(Boolean)invoke(execute_String_intArray,sql,columnIndexes);
	}
	
	@Override
	public boolean execute(String sql,String[] columnNames) throws SQLException
	{
		// Column names, instead of positions, for generated values.
		return(Boolean)invoke(execute_String_StringArray,sql,columnNames);
	}
	
	@Override
	public int[] executeBatch() throws SQLException
	{
		// JDBC returns one update count per batched entry, so a batch of three parameter sets
		// gives an array of length three.
		return(int[])invoke(executeBatch,noCallArgs);
	}
	
	@Override
	public ResultSet executeQuery(String sql) throws SQLException
	{
		// SQL-string form of executeQuery, distinct from the no-argument executeQuery above.
		return(ResultSet)invoke(executeQuery_String,sql);
	}
	
	@Override
	public int executeUpdate(String sql) throws SQLException
	{
		// Unboxed row count for the given SQL; 0 for statements that return nothing.
		return(Integer)invoke(executeUpdate_String,sql);
	}
	
	@Override
	public int executeUpdate(String sql,int autoGeneratedKeys) throws SQLException
	{
		return(Integer)invoke(executeUpdate_String_int,sql,autoGeneratedKeys);
	}
	
	@Override
	public int executeUpdate(String sql,int[] columnIndexes) throws SQLException
	{
		return(Integer)invoke(executeUpdate_String_intArray,sql,columnIndexes);
	}
	
	@Override
	public int executeUpdate(String sql,String[] columnNames) throws SQLException
	{
		return(Integer)invoke(executeUpdate_String_StringArray,sql,columnNames);
	}
	
	@Override
	public Connection getConnection() throws SQLException
	{
		// The Connection is whatever object invoke produces, returned after the cast.
		return(Connection)invoke(getConnection,noCallArgs);
	}
	
	@Override
	public int getFetchDirection() throws SQLException
	{
		// The direction is a ResultSet constant such as FETCH_FORWARD, returned as an unboxed int.
		return(Integer)invoke(getFetchDirection,noCallArgs);
	}
	
	@Override
	public int getFetchSize() throws SQLException
	{
		return(Integer)invoke(getFetchSize,noCallArgs);
	}
	
	@Override
	public ResultSet getGeneratedKeys() throws SQLException
	{
		// Generated keys come back as a ResultSet after an execute that requested them.
		return(ResultSet)invoke(getGeneratedKeys,noCallArgs);
	}
	
	@Override
	public int getMaxFieldSize() throws SQLException
	{
		return(Integer)invoke(getMaxFieldSize,noCallArgs);
	}
	
	@Override
	public int getMaxRows() throws SQLException
	{
		return(Integer)invoke(getMaxRows,noCallArgs);
	}
	
	@Override
	public boolean getMoreResults() throws SQLException
	{
		// JDBC returns true when the next result is a ResultSet and false for an update count or
		// when results are exhausted.
		return(Boolean)invoke(getMoreResults,noCallArgs);
	}
	
	@Override
	public boolean getMoreResults(int current) throws SQLException
	{
		// The int is a Statement constant such as CLOSE_CURRENT_RESULT or KEEP_CURRENT_RESULT that
		// tells what happens to the current ResultSet.
		return(Boolean)invoke(getMoreResults_int,current);
	}
	
	@Override
	public int getQueryTimeout() throws SQLException
	{
		// Timeout in seconds, unboxed from the Integer result; 0 means no limit under JDBC.
		return(Integer)invoke(getQueryTimeout,noCallArgs);
	}
	
	@Override
	public ResultSet getResultSet() throws SQLException
	{
		// JDBC returns null when the current result is an update count or there are no more
		// results; null passes through the cast.
		return(ResultSet)invoke(getResultSet,noCallArgs);
	}
	
	@Override
	public int getResultSetConcurrency() throws SQLException
	{
		return(Integer)invoke(getResultSetConcurrency,noCallArgs);
	}
	
	@Override
	public int getResultSetHoldability() throws SQLException
	{
		return(Integer)invoke(getResultSetHoldability,noCallArgs);
	}
	
	@Override
	public int getResultSetType() throws SQLException
	{
		return(Integer)invoke(getResultSetType,noCallArgs);
	}
	
	@Override
	public int getUpdateCount() throws SQLException
	{
		// JDBC returns -1 when the current result is a ResultSet or there are no more results.
		return(Integer)invoke(getUpdateCount,noCallArgs);
	}
	
	@Override
	public SQLWarning getWarnings() throws SQLException
	{
		// The first warning in the chain, or null when there are none.
		return(SQLWarning)invoke(getWarnings,noCallArgs);
	}
	
	@Override
	public void setCursorName(String name) throws SQLException
	{
		invoke(setCursorName_String,name);
	}
	
	@Override
	public void setEscapeProcessing(boolean enable) throws SQLException
	{
		invoke(setEscapeProcessing_boolean,enable);
	}
	
	@Override
	public void setFetchDirection(int direction) throws SQLException
	{
		// The direction is forwarded as a hint; a ResultSet constant such as FETCH_REVERSE is
		// expected.
		invoke(setFetchDirection_int,direction);
	}
	
	@Override
	public void setFetchSize(int rows) throws SQLException
	{
		// The row count is a hint for how many rows to fetch at once; 0 lets the target choose.
		invoke(setFetchSize_int,rows);
	}
	
	@Override
	public void setMaxFieldSize(int max) throws SQLException
	{
		invoke(setMaxFieldSize_int,max);
	}
	
	@Override
	public void setMaxRows(int max) throws SQLException
	{
		invoke(setMaxRows_int,max);
	}
	
	@Override
	public void setQueryTimeout(int seconds) throws SQLException
	{
		// Seconds to wait before the statement times out; 0 removes the limit.
		invoke(setQueryTimeout_int,seconds);
	}
	
	@Override
	public boolean isClosed() throws SQLException
	{
		// Unboxed Boolean; the closed state lives with the target, not in this class.
		return(Boolean)invoke(isClosed,noCallArgs);
	}
	
	@Override
	public void setPoolable(boolean poolable) throws SQLException
	{
		// The poolable hint is forwarded as a boolean after being passed to invoke.
		invoke(setPoolable_boolean,poolable);
	}
	
	@Override
	public boolean isPoolable() throws SQLException
	{
		return(Boolean)invoke(isPoolable,noCallArgs);
	}
	
	/**
	 * The raw Class parameter matches the generic interface method after erasure, so this compiles
	 * as its override and returns Object uncast.
	 */
	@Override
	public Object unwrap(Class iface) throws SQLException
	{
		// Nothing checks the result against iface here; a caller assigning stmt.unwrap(Foo.class)
		// through the CallableStatement type gets a ClassCastException at its own assignment if
		// the object is not a Foo.
		return invoke(unwrap_Class,iface);
	}
	
	@Override
	public boolean isWrapperFor(Class iface) throws SQLException
	{
		// Unboxed Boolean; true means unwrap with the same Class is expected to succeed.
		return(Boolean)invoke(isWrapperFor_Class,iface);
	}

	@Override
	public void closeOnCompletion() throws SQLException
	{
		// Asks the target to close this statement once its dependent result sets are closed.
		invoke(closeOnCompletion,noCallArgs);
	}

	@Override
	public boolean isCloseOnCompletion() throws SQLException
	{
		// Reports whether closeOnCompletion is active, unboxed from the invoke result.
		return(Boolean)invoke(isCloseOnCompletion,noCallArgs);
	}

	@Override
	public <T> T getObject(int parameterIndex,Class<T> type) throws SQLException
	{
		// invoke runs first and the cast happens after, so the target call is made even when the
		// cast then fails. With Integer.class and a result of Integer 3 the caller gets 3; with
		// Long.class and that same result, type.cast throws ClassCastException. A null result
		// passes through, and a null type throws NullPointerException at type.cast after the call.
		return type.cast(invoke(getObject_int_Class,parameterIndex,type));
	}

	@Override
	public <T> T getObject(String parameterName,Class<T> type) throws SQLException
	{
		// Named form with the same order: the call is dispatched, then type.cast checks the result
		// against the requested class.
		return type.cast(invoke(getObject_String_Class,parameterName,type));
	}
}
