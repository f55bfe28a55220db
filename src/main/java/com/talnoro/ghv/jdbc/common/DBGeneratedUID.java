package com.talnoro.ghv.jdbc.common;

import com.ibm.zaldarex.logging.Level;
import com.ibm.zaldarex.logging.Logger;
import com.ibm.zaldarex.logging.LoggerFactory;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

/**
 * Generates unique integer values for primary keys.
 */
public class DBGeneratedUID {

	private static final Logger logger = LoggerFactory.getLogger(DBGeneratedUID.class);
	
	/**
	 * Generate a new DB database ID.
	 */
	public static int getNextID(Connection connection, String schema, String connectionKey) throws SQLException {
		
		// Stays -1 only on paths that throw; every vendor that is not rejected overwrites it
		// before the return.
		int result = -1;
		
		VendorSupport support = VendorSupport.getVendorSupport(connection);

		// The vendor decides the strategy: the sequence vendors share one named sequence, and the
		// table vendors take the key the driver generates for an inserted row.
		switch (support) {
		case DB2:
		case Oracle:
		case Derby:
		// Use a sequence for these
			result = getSequenceDBGeneratedUID(connection, support, schema, connectionKey);
		    break;
		case MSSQLServerJTDS: 
		case MSSQLServer:
		case MySQL: // Use an id table for these
		    result =  getTableGeneratedID(connection, support, schema);
		    break;
		default:
			// Any other vendor fails before any table or sequence is created.
			throw new SQLException(support.toString() + " UID generation not supported yet");
		}
		
		return result;
	}

	/**
	 * Generates ID by adding row to a magic table and using the generated row number as an ID.
	 * 
	 * @param c the connection
	 * @return the generated id
	 */
    private static int getTableGeneratedID(Connection c, VendorSupport support, String schema) throws SQLException {

        Statement s = null;
        ResultSet rs = null;
        
        try
        {
                s = c.createStatement();
                
                StoredProcedureHelper helper = new StoredProcedureHelper(support, schema, null);
                
                // Create id table if it doesn't exist
                rs = support.findTable(c, schema, "COM_IBM_ID_TABLE");
                // An empty result from findTable means the id table does not exist yet, so it is
                // created once here before the clean and insert below use it.
                if (!rs.next())
                {
                        s.execute(helper.getIdTableCreationSQL());
                }
                // Closed and nulled at once so the finally block does not close it a second time.
                rs.close();
                rs = null;
                
                // Clear id table of old entries
                s.execute(helper.getIdTableCleanSQL());
        
                // Update table to create a new row
                String statement = helper.getIdTableInsertSQL();
        
                // RETURN_GENERATED_KEYS is needed here, or getGeneratedKeys below has no key to
                // return.
                s.executeUpdate(statement, Statement.RETURN_GENERATED_KEYS);
                ResultSet generatedKeys = s.getGeneratedKeys();
        
                // The result of next() is not checked, so getInt runs even when the driver returns
                // no key row.
                generatedKeys.next();
                // The value is read as a 32-bit int, so a key larger than Integer.MAX_VALUE cannot
                // be returned as it is.
                int newID = generatedKeys.getInt(1);
                generatedKeys.close();
                        
                return newID;
        }
        catch (SQLException se)
        {
            logger.log(Level.ERROR, se, "Failed to generate an id");
            // Logged and rethrown unchanged, so callers still see the original SQLException.
            throw se;
        }
        finally
        {
                
                if (rs != null)
                {
                        try
                        {
                                rs.close();
                        }
                        catch (SQLException se)
                        {
                        	logger.log(Level.WARNING, se, "Caught exception closing statement");
                        }
                        rs = null;
                }
                if (s != null)
                {
                         try 
                         {
                                 s.close();
                         }
                         catch (SQLException se)
                         {
                        	logger.log(Level.WARNING, se, "Caught exception closing statement");
                         }
                         s = null;
                }
        }
	}
   		
    /**
     * Gets DB ID from a sequence
     * 
     * @param c the connection
     * @return the next value of the sequence
     */
    private static int getSequenceDBGeneratedUID(Connection c, VendorSupport support, String schema, String connectionKey) throws SQLException {
       
                String seqName = "COM_IBM_SEQUENCE";
                
                Statement s = null;
               
                try {
	                // Create sequence if it doesn't exist
	                SequenceHelper sl = new SequenceHelper(support);
	                // The sequence is created only when getSequence reports that it is missing; it
	                // starts at 1.
	                if (!sl.getSequence(c,seqName,schema,connectionKey)) {
			         	String seqCreateSQL = sl.getSequenceCreationSQL(schema, seqName, 1);
			     		s = c.createStatement();
			    		s.execute(seqCreateSQL);
	                }
	                // The statement is opened only when the sequence has to be created, so the
	                // finally block closes it only in that case.
	                return sl.nextValue(c, seqName,schema);
	                
	            } finally {
	                if (s!=null) {
	                	s.close();
	                }
                }
	}	
}
