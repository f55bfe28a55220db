/*
 * Copies the rows returned by a processed query from the real database into a table of the same
 * name on the virtual database, stopping at the handler's maximum row count. copy reads rows
 * through a JDBCRowSource on the real connection and passes them to an inner CopyRowSink, which
 * writes them to the virtual connection. Each failed insert goes through reportException, which
 * decides from the virtual vendor whether the failure is a duplicate-key case that stays silent or
 * a warning for the handler. The virtual table name is quoted once, in the constructor.
 */
package com.talnoro.gotno.jdbc.fsm.learn;

import com.talnoro.ghv.jdbc.common.IdentifiedTable;
import com.talnoro.ghv.jdbc.common.JDBCReport;
import com.talnoro.ghv.jdbc.common.JDBCRowSink;
import com.talnoro.ghv.jdbc.common.JDBCRowSource;
import com.talnoro.ghv.jdbc.common.VendorSupport;
import com.talnoro.ghv.jdbc.common.tester.SQLProcessor;
import com.talnoro.gotno.jdbc.DriverConstants;
import com.talnoro.gotno.jdbc.fsm.handlers.ConnectionHandler;
import com.ibm.zaldarex.logging.Level;
import com.ibm.zaldarex.logging.Logger;
import com.ibm.zaldarex.logging.LoggerFactory;

import java.sql.Connection;
import java.sql.SQLException;

public class CopyRowsTask {
   private static final Logger logger = LoggerFactory.getLogger(CopyRowsTask.class.getName());

   private final SQLProcessor.ProcessedQuery query;
   private final IdentifiedTable table;
   private final String schema;
   /**
    * Unquoted name as returned by the table; tableName_virt is the same name after the virtual
    * vendor's quoting, and only the quoted form is used for inserts.
    */
   protected final String tableName_real;
   protected final String tableName_virt;
   private final JDBCReport report;
   private final VendorSupport support_real;
   private final VendorSupport support_virt;

   public CopyRowsTask(SQLProcessor.ProcessedQuery query, IdentifiedTable table,
         String schema, JDBCReport report, VendorSupport support_real, VendorSupport support_virt) throws SQLException {
      this.query = query;
      this.table = table;
      this.schema = schema;
      this.report = report;
      this.support_real = support_real;
      this.support_virt = support_virt;
      this.tableName_real = table.getName();
      this.tableName_virt = support_virt.quoteIfNeeded(tableName_real);
   }

   /**
    *
    * @param realConnection
    *           a real connection to the real database
    * @param virtualConnection
    *           a connection to the virtual database that will store a copy of
    *           the rows
    * @param handler
    *           connection handler
    * @throws Exception
    */
   public void copy(final Connection realConnection,
         final Connection virtualConnection, final ConnectionHandler handler) throws Exception {
      
      // The handler's maximum row count is the cap the source applies to the rows it reads.
      final int rowLimit = handler.getMaxRowCount();
      
      final JDBCRowSource source = new JDBCRowSource(realConnection, query, table, rowLimit);
      
      // The sink inserts into the quoted virtual name under the given schema, and it uses the
      // outer task's report.
      CopyRowSink copier = new CopyRowSink(handler, virtualConnection, tableName_virt, schema);
      copier.consume(source);
   }

   /**
    * Returns true when an insert failure should be raised as a warning, and false when the
    * message, SQL state or driver class matches that vendor's duplicate-key pattern. Vendors not
    * listed in the switch always return true.
    */
   private boolean reportException(SQLException sqlE) {
      boolean result = true;

      // Some branches also check the exception's class name, so a matching message only counts as
      // a duplicate when the exception comes from the expected driver's package.
      String className = sqlE.getClass().getName();
      String msg = sqlE.getMessage();
      String sqlState = sqlE.getSQLState();
      
      logger.log(Level.DEBUG, "Trying to identify message %s in exception class %s", msg, className);
      
      // The switch is on the virtual vendor because the failing inserts run against the virtual
      // database.
      switch (support_virt) {
      case Derby:
         // In Derby, errors such as uniqueness constraint violations have a
         // common error code of '23505'.
         if ("23505".equals(sqlState)) {
            // Primary key uniqueness violations are not reported.
            result = false;
         }
         break;
      case DB2:
         if (msg.contains("SQLCODE=-803")) {
            result = false;
         }
         break;
      case Oracle:
         if (msg.contains("ORA-00001")) {
            result = false;
         }
         break;
      case MSSQLServer:
         if (className.startsWith("com.microsoft.sqlserver.jdbc")
               && msg.contains("Violation of PRIMARY KEY constraint")) {
            result = false;
         }
         break;
      case MSSQLServerJTDS:
         if (msg.contains("Cannot insert duplicate key in object")) {
            result = false;
         }
         break;
      case MySQL:
         if (className.startsWith("com.mysql.jdbc")
               && msg.contains("Duplicate entry")) {
            result = false;
         }
         break;
      case H2:
         if (className.startsWith("org.h2.jdbc") && msg.contains("Unique index or primary key violation")) {
            result = false;
         }
         break;

      default:
         break;
      }
      
      
      logger.log(Level.DEBUG, "Result %s", result);

      return result;
   }

   /**
    * This is a non-static inner class, so it can reach the outer report and reportException.
    */
   private class CopyRowSink extends JDBCRowSink {
      private final ConnectionHandler handler;

      public CopyRowSink(ConnectionHandler handler, Connection targetConnection, String targetTablename, String schema) {
         super(targetConnection, targetTablename, schema, CopyRowsTask.this.report);
         
         this.handler = handler;
      }

      /**
       * Every insert failure is logged at debug level. A warning that carries the sink's insert
       * SQL goes to the handler only when reportException returns true, so duplicate-key
       * collisions on repeated copies are not reported.
       */
      @Override
      protected void handleSQLExceptionOnInsert(SQLException e) {
         logger.log(Level.DEBUG, e, "Exception inserting row");

         if (reportException(e)) {
            handler.emitNotification(DriverConstants.LOG_WARN_TYPE, "Failed to insert row into virtual table", e, getInsertSQL());
         }
      }
   }

}
