/*
 * Fetches the next generated ID by passing a non-XA worker connection to the virtual database, its
 * schema and its URL to DBGeneratedUID. The connection is always closed afterwards, and failures
 * while closing are ignored; a SQLException from the lookup propagates to the caller.
 */
package com.talnoro.gotno.jdbc.fsm.learn;

import com.talnoro.ghv.jdbc.common.DBGeneratedUID;
import com.talnoro.gotno.jdbc.fsm.handlers.ConnectionHandler;

import java.sql.Connection;
import java.sql.SQLException;

public class SimulationDBGeneratedUID {
   public static int getNextID(ConnectionHandler connectionHandler) throws SQLException {
      Connection conn = null;
      try {
         String virtualDB_URL = connectionHandler.getVirtualConnectionURL();
         conn = connectionHandler.getNonXAVirtualConnectionForWorker();
         return DBGeneratedUID.getNextID(conn, connectionHandler.getVirtualDBSchema(), virtualDB_URL);
      } finally {
         if (conn != null) {
            try {
               conn.close();
            } catch (Exception e) {}
         }
      }
   }
}
