/*
 * Recreates a sequence from the real database on the virtual database. The start value is read
 * through a SequenceHelper for the real vendor. Creation SQL from a SequenceHelper for the virtual
 * vendor is then executed, and the sequence is recorded in the report. If reading the start value
 * fails, a warning is issued and the default start value is used; a failure while creating the
 * sequence is thrown to the caller.
 */
package com.talnoro.gotno.jdbc.fsm.learn;

import com.talnoro.ghv.jdbc.common.IdentifiedTable;
import com.talnoro.ghv.jdbc.common.JDBCReport;
import com.talnoro.ghv.jdbc.common.SequenceHelper;
import com.talnoro.ghv.jdbc.common.VendorSupport;
import com.talnoro.gotno.jdbc.DriverConstants;
import com.talnoro.gotno.jdbc.fsm.handlers.ConnectionHandler;
import com.ibm.zaldarex.logging.Level;
import com.ibm.zaldarex.logging.Logger;
import com.ibm.zaldarex.logging.LoggerFactory;

import java.sql.Connection;
import java.sql.Statement;

public class CopySequenceTask {
   private static final Logger logger = LoggerFactory.getLogger(CopySequenceTask.class.getName());

   protected final IdentifiedTable sequence;
   
   private final String virtualSchema;
   private final JDBCReport report;
   private final VendorSupport support_real;
   private final VendorSupport support_virt;

   public CopySequenceTask(final IdentifiedTable sequence, final String virtualSchema, JDBCReport report, final VendorSupport support_real, final VendorSupport support_virt) {
      this.sequence = sequence;
      this.virtualSchema = virtualSchema;
      this.report = report;
      this.support_real = support_real;
      this.support_virt = support_virt;
   }

   public void copy(final Connection realConnection, final Connection virtualConnection, final ConnectionHandler handler) throws Exception {
      logger.log(Level.DEBUG, "Creating sequence %s", sequence);

      // This fallback start value stays in effect only when findStartValue throws.
      int startValue = 1000;
      
      SequenceHelper realHelper = new SequenceHelper(support_real);
      // A read failure does not stop the copy; it becomes a logged warning plus a handler
      // notification.
      try {
         startValue = realHelper.findStartValue(realConnection, sequence);
      } catch (Exception e) {
         String msg = String.format("Failed to read last value of sequence '%s'", sequence.getName());
         logger.log(Level.WARNING, e, msg );
         handler.emitNotification(DriverConstants.LOG_WARN_TYPE, msg, e);
      }
      
      Statement s = null;
      
      SequenceHelper virtualHelper = new SequenceHelper(support_virt);

      // There is no catch here, so errors from createStatement or executeUpdate propagate after
      // the statement is closed. report.sequenceCreated runs only after the update succeeds.
      try {
         s = virtualConnection.createStatement();
         final String cmd = virtualHelper.getSequenceCreationSQL(virtualSchema, sequence.getName(), startValue);
         
         s.executeUpdate(cmd);
         report.sequenceCreated(sequence.getName());
      } finally {
         if (s != null) {
            try {
               s.close();
            } catch (Exception e) {
               // A failure to close is logged at debug level only and does not hide an exception
               // already propagating.
               logger.log(Level.DEBUG, e, "Caught exception closing statement");
            }
         }
      }
   }
}
