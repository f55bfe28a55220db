/*
 * Creates an empty table on the virtual database that matches a real table's column definitions,
 * unless the virtual table already exists. copy checks for the table on the virtual connection. If
 * it is absent, copy reads the column list from the real connection through TableHelper, builds
 * vendor-specific creation SQL, and hands it to createTable. copy never throws: every failure
 * becomes an error notification on the handler. createTable records the table in the report and
 * warns when the generated SQL has no primary key, because later row copies could then insert
 * duplicates.
 */
package com.talnoro.gotno.jdbc.fsm.learn;

import com.talnoro.ghv.jdbc.common.IdentifiedTable;
import com.talnoro.ghv.jdbc.common.JDBCReport;
import com.talnoro.ghv.jdbc.common.TableHelper;
import com.talnoro.ghv.jdbc.common.VendorSupport;
import com.talnoro.gotno.jdbc.DriverConstants;
import com.talnoro.gotno.jdbc.fsm.handlers.ConnectionHandler;
import com.ibm.zaldarex.logging.Level;
import com.ibm.zaldarex.logging.Logger;
import com.ibm.zaldarex.logging.LoggerFactory;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.MessageFormat;
import java.util.List;

public class CopyTableTask {
   private static final Logger logger = LoggerFactory.getLogger(CopyTableTask.class.getName());

   protected final IdentifiedTable table;
   protected final String schemaName;
   protected final String tableName_real;
   protected final String tableName_virt;
   private final JDBCReport report;

   /**
    * The virtual vendor passed in is used only to quote the table name. copy detects the vendor
    * again from the virtual connection itself.
    */
   public CopyTableTask(final IdentifiedTable table, final String schemaName, final JDBCReport report, final VendorSupport support_real, final VendorSupport support_virt) throws SQLException {
      this.table = table;
      this.schemaName = schemaName;
      this.report = report;
      this.tableName_real = table.getName();
      this.tableName_virt = support_virt.quoteIfNeeded(tableName_real);
   }

   /**
    * 
    * @param realConnection
    *           a real connection to the real database
    * @param virtualConnection
    *           a connection to the virtual database that will store a copy of
    *           the table definition
    * @param handler 
    *           connection handler
    */
   public void copy(final Connection realConnection, final Connection virtualConnection, final ConnectionHandler handler) {
      ResultSet rs = null;
      try {
         // The vendor used for the lookup and for the SQL dialect comes from the actual virtual
         // connection, not from the constructor argument.
         VendorSupport support_virt = VendorSupport.getVendorSupport(virtualConnection);
         // The existence check uses the unquoted real name, while creation uses the quoted
         // tableName_virt.
         rs = support_virt.findTable(virtualConnection, schemaName, tableName_real);
         boolean found = rs.next();
         // The result set is closed as soon as the flag is read. The second close in finally is
         // harmless, because closing an already closed ResultSet has no effect under JDBC.
         rs.close();

         if (found) {
            String msg = "Found existing virtual table " + schemaName + "." + tableName_real;
            handler.emitNotification(DriverConstants.LOG_INFO_TYPE, msg);
            
         } else {

            TableHelper helper = new TableHelper();
            final List cols = helper.findTableDefinition(realConnection, table, handler.getConnectionURL());

            // An empty column list means no table is created; an error notification is sent
            // instead.
            if (!cols.isEmpty()) {
               String sql = helper.getTableCreationSQL(support_virt, cols, schemaName, tableName_virt);
               
               this.createTable(sql, virtualConnection, handler);
               
            } else {
               final String msg = "Failed to locate column definitions for table " + tableName_real;
               handler.emitNotification(DriverConstants.LOG_ERROR_TYPE, msg);
            }
         }
      } catch (Exception e) {
         // MessageFormat turns doubled quotes into literal quotes. For a table named ORDERS the
         // message reads: Failed to copy table 'ORDERS' due to exception '...'.
         String msg = MessageFormat.format("Failed to copy table ''{0}'' due to exception ''{1}''.", tableName_real, e.getLocalizedMessage());
         handler.emitNotification(DriverConstants.LOG_ERROR_TYPE, msg, e);
         
      } finally {
         try {
            if (rs != null) {
               rs.close();
            }
         } catch (SQLException e) {
            logger.log(Level.DEBUG, e, "Caught exception closing result set");
         }
      }
   }

   /**
    * Returns true only when the statement executes and the report is updated. Any failure during
    * execution is reported to the handler and yields false instead of being thrown.
    */
   private boolean createTable(final String sql, final Connection virtualConnection, final ConnectionHandler handler) throws SQLException {
      boolean result = false;

      // createStatement is outside the try, so its SQLException propagates to copy's catch block.
      final Statement s = virtualConnection.createStatement();

      try {
         s.execute(sql);
         report.tableCreated(tableName_virt);

         // The primary key test is a plain substring search that needs a space on each side of
         // PRIMARY KEY. SQL that lacks that exact text takes the warning branch.
         if (sql.contains(" PRIMARY KEY ")) {
            final String msg = "Successfully set up virtual table " + schemaName + "." + tableName_virt;
            handler.emitNotification(DriverConstants.LOG_INFO_TYPE, msg, null, sql);
         } else {
            final String msg = "Set up virtual table " + schemaName + "." + tableName_virt + ". " +
                  "Note that the table does not have a primary key column. " +
                  "Duplicate rows are likely to be inserted into the simulation database.";
            handler.emitNotification(DriverConstants.LOG_WARN_TYPE, msg, null, sql);
         }
         result = true;

      } catch (Exception e) {
         final String msg = "Unable to create virtual table " + schemaName + "." + tableName_virt;
         handler.emitNotification(DriverConstants.LOG_ERROR_TYPE, msg, e, sql);

      } finally {
         try {
            s.close();
         } catch (SQLException e) {
            logger.log(Level.DEBUG, e, "Caught exception closing statement");
         }
      }
      return result;
   }

   @Override
   public String toString() {
      return "CopyTableTask[\"" + table + "\"]";
   }
}
