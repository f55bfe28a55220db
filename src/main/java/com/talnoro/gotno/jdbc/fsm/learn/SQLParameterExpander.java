/*
 * Turns SQL with ? placeholders, plus the setter calls recorded on a PreparedStatement or
 * CallableStatement, into one SQL string with the values written inline. The constructor places
 * each recorded setter into a slot for its parameter position. Positions come either from the
 * setter's numeric first argument or from a parameter name resolved against stored-procedure
 * column metadata. getExpandedSQL replaces placeholders from left to right with each slot's value,
 * formatted by the encoder chosen for that setter, and caches the result. Name-to-position maps
 * are cached in a static map shared by all instances, accessed under a lock on that map, and
 * cleared by resetAllLearnedState.
 */
package com.talnoro.gotno.jdbc.fsm.learn;

import com.talnoro.ghv.jdbc.common.CalledProcedure;
import com.talnoro.ghv.jdbc.common.VendorSupport;
import com.talnoro.gotno.jdbc.DriverConstants;
import com.talnoro.gotno.jdbc.fsm.Mode;
import com.talnoro.gotno.jdbc.fsm.handlers.ConnectionHandler;
import com.talnoro.gotno.jdbc.fsm.handlers.RecordedInvocation;
import com.ibm.zaldarex.logging.Level;
import com.ibm.zaldarex.logging.Logger;
import com.ibm.zaldarex.logging.LoggerFactory;

import java.lang.reflect.Method;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SQLParameterExpander {
   private static final Logger log = LoggerFactory.getLogger(SQLParameterExpander.class.getName());
   
   /**
    * An encoder converts a setter's value argument into the literal text that replaces a
    * placeholder.
    */
   interface ParameterEncoder {
      String encode(Object arg);
   }

   private static final ParameterEncoder rawEncoder = new SQLParameterExpander.RawEncoder();
   private static final ParameterEncoder quotedEncoder = new SQLParameterExpander.QuotedEncoder();
   private static final ParameterEncoder nullEncoder = new SQLParameterExpander.NullEncoder();
   private static final ParameterEncoder noOpEncoder = new SQLParameterExpander.NoOpEncoder();
   private static final ParameterEncoder booleanEncoder = new SQLParameterExpander.BooleanEncoder();
   private static final ParameterEncoder hexEncoder = new SQLParameterExpander.HexEncoder();

   /**
    * Keys are setter method names. A setter not listed here, such as setInt, falls back to
    * rawEncoder and is written unquoted.
    */
   private static final Map<String, ParameterEncoder> parameterEncoders;
   static {
      Map<String, ParameterEncoder> m = new HashMap<String, ParameterEncoder>();

      m.put("setNull", nullEncoder);
      m.put("setDate", quotedEncoder);
      m.put("setObject", quotedEncoder);
      m.put("setString", quotedEncoder);
      m.put("setTime", quotedEncoder);
      m.put("setTimestamp", quotedEncoder);
      m.put("setURL", quotedEncoder);
      // Large-object setters leave the ? in place unless their value is null.
      m.put("setClob", noOpEncoder);
      m.put("setBlob", noOpEncoder);
      m.put("setBytes", hexEncoder);

      parameterEncoders = Collections.unmodifiableMap(m);
   }


   /**
    * Maps a procedure parameter name, upper-cased and without a leading @, to its 1-based position
    * among the procedure's IN, INOUT and OUT columns.
    */
   private static class ParameterMap {
      private final Map<String, Integer> map = new HashMap<String, Integer>();
      
      public ParameterMap(CalledProcedure calledProcedure, ConnectionHandler handler, VendorSupport vSupport) {
         setupIndexForDatabase(calledProcedure, handler, vSupport);
      }


      /**
       * The connection is fetched here for the current mode and closed in finally, so this method
       * owns it. On a SQLException the map keeps whatever entries were added before the failure.
       */
      private void setupIndexForDatabase(CalledProcedure calledProcedure, ConnectionHandler handler, VendorSupport vSupport) {
         
         ResultSet columnMetaData = null;
         String lastSpecificName = null;
         
         Connection c = null;
         try {
            if (handler.getMode() == Mode.SIMULATE) {
               c = handler.getVirtualConnectionForWorker();
            } else {
               c = handler.getRealConnectionForWorker();
            }
   
            columnMetaData = vSupport.findProcedureColumns(c, calledProcedure.getSchema(), calledProcedure.getName());
            int index = 1;
   
            while (columnMetaData.next()) {
               
               final int columnType = columnMetaData.getInt("COLUMN_TYPE");
               
               // For this vendor only, rows are grouped by specific name. When the name changes,
               // counting restarts at 1, so positions from a later overload overwrite same-named
               // entries from an earlier one. For example, (A, B) followed by (A) gives A=1 and
               // B=2.
               if (vSupport == VendorSupport.DB2) {
                  try {
                     // "SPECIFIC_NAME" is set for DB2 stored procedure metadata
                     // may be null!
                     String currSpecificName = columnMetaData.getString("SPECIFIC_NAME");
                     if (lastSpecificName == null) {
                        lastSpecificName = currSpecificName;
                     } else {
                        // check for overloaded stored procedures
                        if (!lastSpecificName.equals(currSpecificName)) {
                           lastSpecificName = currSpecificName;
                           index = 1;
                           
                           String msg = "Stored procedure " + calledProcedure + " has more than one overloaded version.";
                           handler.emitNotification(DriverConstants.LOG_WARN_TYPE, msg);
                           log.log(Level.WARNING, msg);
                        }
                     }
                  } catch (SQLException e) {
                     // If the specific name cannot be read, lastSpecificName stays unchanged and
                     // indexing continues without a reset.
                     log.log(Level.DEBUG, e, "The database did not return a specific name for a procedure");
                     // just continue
                  }
               }
               
               // Only IN, INOUT and OUT columns consume a position; every other column type is
               // skipped.
               switch (columnType) {
                  case DatabaseMetaData.procedureColumnIn:
                  case DatabaseMetaData.procedureColumnInOut:
                  case DatabaseMetaData.procedureColumnOut:
                     final String colName = columnMetaData.getString("COLUMN_NAME");
                     if (colName != null) {
                        // Example: @p_id is stored as P_ID. A later column with the same
                        // normalised name replaces the earlier position.
                        String normalised = (colName.startsWith("@")) ? colName.substring(1) : colName;
                        normalised = normalised.toUpperCase();
                        map.put(normalised, index++);
                     }
               }
            }
            
         } catch (SQLException se) {
            final String msg = "Caught exception when discovering the parameter names of a stored procedure";
            handler.emitNotification(DriverConstants.LOG_WARN_TYPE, msg, se);
            log.log(Level.WARNING, se, msg);
            
         } finally {
            if (columnMetaData != null) {
               try {
                  columnMetaData.close();
               } catch (SQLException e) {
                  log.log(Level.WARNING, e, "Caught exception closing column meta data");
               }
            }
            if (c != null) {
               try {
                  c.close();
               } catch (SQLException e2) {
                  log.log(Level.WARNING, e2, "Caught exception closing connection");
               }
            }
         }
      }

      
      /**
       * Strips a leading @ but does not upper-case, so callers must pass an upper-cased name.
       * Returns -1 for unknown names.
       */
      public int getIndex(String name) {
         if (name.startsWith("@")) {
            name = name.substring(1);
         }
         
         Integer index = map.get(name);
         return index == null ? -1 : index;
      }
      
   }
   
   
   /**
    * This static cache outlives individual expanders, so each procedure's metadata is read once
    * per key until resetAllLearnedState.
    */
   private static Map<String, ParameterMap> sqlParameterMaps = new HashMap<String, ParameterMap>();

   private final String sql;
   private final ConnectionHandler handler;

   /**
    * Slot i-1 holds the invocation for parameter i. Slots never set stay null and leave their
    * placeholder unchanged.
    */
   private final RecordedInvocation[] params;
   private String expandedSQL;

   
   /**
    * The constructor makes two passes. The first finds the highest parameter position to size the
    * array; the second fills the slots. A later setter for the same position replaces an earlier
    * one, so the last recorded value wins.
    */
   public SQLParameterExpander(final String sql, List<RecordedInvocation> recordedActions, ConnectionHandler handler) {
      this.sql = sql;
      this.handler = handler;
      
      int index = 0;

      for (RecordedInvocation r : recordedActions) {
         Method method = r.getMethod();
         // Setters declared on PreparedStatement are positional: their first argument is the
         // 1-based index.
         if (PreparedStatement.class.equals(method.getDeclaringClass()) && method.getName().startsWith("set")) {
            Integer i = (Integer) r.getFirstArgument();
            if (i > index) {
               index = i;
            }
            
         } else if (CallableStatement.class.equals(method.getDeclaringClass()) && method.getName().startsWith("set")) {
            // stored procedure parameters can also be specified by name
            int i = this.lookupIndex((String) r.getFirstArgument());
            if (i > index) {
               index = i;
            }
         }
      }
      this.params = new RecordedInvocation[index];
      
      for (RecordedInvocation r : recordedActions) {
         Method method = r.getMethod();
         if (PreparedStatement.class.equals(method.getDeclaringClass()) && method.getName().startsWith("set")) {
            Integer i = (Integer) r.getFirstArgument();
            params[i - 1] = r;
         } else if (CallableStatement.class.equals(method.getDeclaringClass()) && method.getName().startsWith("set")) {
            // stored procedure parameters can also be specified by name
            int i = this.lookupIndex((String) r.getFirstArgument());
            // Names that cannot be resolved are dropped. In the first pass, -1 never raises the
            // array size.
            if (i != -1) {
               params[i - 1] = r;
            }
            
         }
      }
   }

   /**
    * Returns the 1-based call position for a named parameter, or -1 when the name is null, no
    * procedure call is parsed from the SQL, the name is unknown, or any exception occurs.
    */
   private int lookupIndex(String columnName) {
      if (columnName == null) {
         // no parameter name given
         return -1;
      }
      
      columnName = columnName.toUpperCase();
      
      try {
         
         Mode mode = handler.getMode();
         

         Connection c = null;
         // The connection is chosen by mode only to detect the vendor; it is not closed here.
         if (mode == Mode.SIMULATE) {
            c = handler.getVirtualConnection();
         } else {
            c = handler.getRealConnection();
         }

         VendorSupport vSupport = VendorSupport.getVendorSupport(c);
         
         // The SQL is parsed again on every named lookup to find which procedure is called.
         TableIdentifier identifier = new TableIdentifier(vSupport);
         identifier.parse(sql, handler);
         final CalledProcedure calledProcedure = identifier.getCalledProcedure();

         if (calledProcedure == null) {
            return -1;
         }
         
         // Example: handler key K, schema APP and procedure P give the cache key K.APP.P.
         final String key = handler.getKey() + "." + calledProcedure.getSchema() + "." + calledProcedure.getName();
         
         ParameterMap map = null;

         // The map is built while the lock is held, so concurrent expanders for the same key share
         // a single metadata read.
         synchronized (sqlParameterMaps) {
            map = sqlParameterMaps.get(key);
            if (map == null) {
               map = new ParameterMap(calledProcedure, handler, vSupport);
               sqlParameterMaps.put(key, map);
            }
         }
         
         int result = map.getIndex(columnName);
         // Example: a metadata position of 1 for P_ID is returned as 2 when the call expects a
         // return value.
         if (calledProcedure.isReturnExpected() && result != -1) {
            // if a return value is expected, it will in the procedure column metadata be specified as element 1
            // but in the actual arguments to be passed into a stored procedure call it not included anywhere
            // (implicitly it's always the first argument...)
            // so we need basically to skip 1 here to simulate this!
            
            result++;
         }
         return result;
         
      } catch (Exception e) {
         final String msg = "Caught exception when discovering the parameter names of a stored procedure";
         handler.emitNotification(DriverConstants.LOG_WARN_TYPE, msg, e);
         log.log(Level.WARNING, e, msg);
         return -1;
      }
   }
   
   /**
    * Example: for A=? AND B=?, with setString(1, "O'Brien") and setInt(2, 5), the result is
    * A='O''Brien' AND B=5.
    */
   public String getExpandedSQL() {
      if (expandedSQL == null) {

         int idx = 0;
         StringBuffer buffer = new StringBuffer(this.sql);
         for (RecordedInvocation r : params) {
            // The search starts after the previous replacement, so a ? inside an inserted value
            // such as 'a?b' is never treated as a placeholder.
            idx = buffer.indexOf("?", idx);
            if (idx != -1 && r != null) {
               String methodName = r.getMethod().getName();
               ParameterEncoder encoder = rawEncoder;
               if (parameterEncoders.containsKey(methodName)) {
                  encoder = parameterEncoders.get(methodName);
                  
                  // setObject is refined by the runtime type of its value: a Boolean becomes TRUE
                  // or FALSE, a Number is written unquoted, and anything else is quoted.
                  if ("setObject".equals(methodName)) {
                     // Argument 0 is the position or name; argument 1 is the value.
                     Object oValue = r.getArgument(1);
                     if (oValue instanceof Boolean) {
                        encoder = booleanEncoder;
                     } else if (oValue instanceof Number) {
                        encoder = rawEncoder;
                     }
                  }
               }
               
               String value = encoder.encode(r.getArgument(1));
               buffer.replace(idx, idx + 1, value);
               idx += value.length();
            } else {
               idx++;
            }
         }
         expandedSQL = buffer.toString();
      }
      return expandedSQL;
   }
   
   /**
    * Writes a ? back into the text so the large-object parameter stays a placeholder; a null value
    * becomes NULL.
    */
   static class NoOpEncoder implements ParameterEncoder {
      public String encode(Object o) {
         if (o == null) {
            return "NULL";
         }
         return "?";
      }
   }
   
   static class NullEncoder implements ParameterEncoder {
      public String encode(Object o) {
         return "NULL";
      }
   }
   
   /**
    * Upper-cases the value's text, so Boolean.TRUE becomes TRUE.
    */
   static class BooleanEncoder implements ParameterEncoder {
      public String encode(Object o) {
         return String.valueOf(o).toUpperCase();
      }
   }

   static class RawEncoder implements ParameterEncoder {
      public String encode(Object o) {
         if (o == null) {
            return "NULL";
         }
         return String.valueOf(o);
      }
   }

   /**
    * Example: the bytes 0x0A and (byte) 0xFF encode as 0x0aff.
    */
   static class HexEncoder implements ParameterEncoder {
      @Override
      public String encode(Object o) {
         if (o == null) {
            return "NULL";
         }
         byte[] bytes = (byte[]) o;
         char[] digits = new char[] { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f' };

         StringBuilder sb = new StringBuilder(2 + 2 * bytes.length);
         sb.append("0x");

         for (int i = 0; i < bytes.length; i++) {
            // Masking with 0xFF maps negative bytes to 0..255 before they are split into the high
            // and low digits.
            int b = bytes[i] & 0xFF;
            char high = digits[b / 16];
            char low = digits[b % 16];
            
            sb.append(high);
            sb.append(low);
         }
         
         return sb.toString();
      }
   }
   
   /**
    * Wraps the value's toString in single quotes and doubles any embedded quote. A timestamp, for
    * example, is written as its string form in quotes.
    */
   static class QuotedEncoder implements ParameterEncoder {
      public String encode(Object o) {
         if (o == null) {
            return "NULL";
         }
         
         StringBuffer result = new StringBuffer();
         
         result.append("'");
         result.append(String.valueOf(o).replace("'", "''"));
         result.append("'");
         return result.toString();
      
      }
   }

   /**
    * After the cache is cleared, the next named lookup reads procedure metadata from the database
    * again.
    */
   public static void resetAllLearnedState() {
      synchronized (sqlParameterMaps) {
         sqlParameterMaps.clear();
      }
   }
   
}
