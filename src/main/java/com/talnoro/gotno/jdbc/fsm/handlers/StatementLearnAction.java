/*
 * Learns a recorded JDBC statement by copying the tables and sequences it touches from the real
 * database into a virtual schema, then replaying the recorded calls there. call() runs doWork and
 * then closes the connections that getRealConnection and getVirtualConnection open lazily and
 * cache. doWork finds the SQL with findSQL and parses it with TableIdentifier. It then checks a
 * per-key LearnedState, held in a static map shared by all instances, so that each table, sequence
 * and SQL text is set up only once per key. Table and sequence creation may use a separate non-XA
 * connection, which is closed before replay; a StateListener drops a key's state when the driver
 * mode changes.
 */
package com.talnoro.gotno.jdbc.fsm.handlers;

import com.talnoro.ghv.jdbc.common.IdentifiedTable;
import com.talnoro.ghv.jdbc.common.JDBCReport;
import com.talnoro.ghv.jdbc.common.SimpleReport;
import com.talnoro.ghv.jdbc.common.VendorSupport;
import com.talnoro.ghv.jdbc.common.tester.SQLProcessor;
import com.talnoro.gotno.jdbc.DriverConstants;
import com.talnoro.gotno.jdbc.fsm.Mode;
import com.talnoro.gotno.jdbc.fsm.learn.CopyRowsTask;
import com.talnoro.gotno.jdbc.fsm.learn.CopySequenceTask;
import com.talnoro.gotno.jdbc.fsm.learn.CopyTableTask;
import com.talnoro.gotno.jdbc.fsm.learn.SQLParameterExpander;
import com.talnoro.gotno.jdbc.fsm.learn.TableIdentifier;
import com.zaldarex.jdbc.config.DriverConfiguration;
import com.zaldarex.jdbc.config.DriverConfigurationAgent;
import com.zaldarex.jdbc.config.DriverConfigurationFactory;
import com.zaldarex.jdbc.config.DriverConfigurationListener;
import com.ibm.zaldarex.logging.Level;
import com.ibm.zaldarex.logging.Logger;
import com.ibm.zaldarex.logging.LoggerFactory;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;

import net.sf.jsqlparser.JSQLParserException;
import net.sf.jsqlparser.statement.Statement;
import net.sf.jsqlparser.statement.select.Select;

/**
 * Learns a recorded statement into the simulation database.<br>
 * Firstly we determine the involved table(s) and sequence(s), then copy them to the virtual database. The recorded calls are then
 * replayed against the virtual database.
 */
public class StatementLearnAction implements Callable<JDBCReport> {
	
	/**
	 * Name of the log table created in the virtual schema; it is also added to LearnedState's
	 * table set, so its existence check runs only once per key.
	 */
	private static final String COM_IBM_STATEMENTS		= "COM_IBM_STATEMENTS";

	private static final Logger log = LoggerFactory.getLogger(StatementLearnAction.class.getName());
	
	/**
	 * Static and shared by every instance and thread, keyed by the connection handler's key;
	 * entries are removed by StateListener or resetAllLearnedState.
	 */
	private static Map<String,LearnedState> learnedStateMap   = new ConcurrentHashMap<String,LearnedState>();
	
	private final ConnectionHandler connection;
	/**
	 * The recorded statement-creating call; replaying it yields the statement object, and for
	 * prepared or callable statements its first argument is the unexpanded SQL.
	 */
	private final RecordedInvocation constructor;
	/**
	 * Calls recorded on that statement, replayed in list order; the last one's first argument
	 * carries the SQL for plain statements.
	 */
	private final List<RecordedInvocation> calls;
	private final String schema;
	private final String key;

	/**
	 * Both connections are opened on first use, cached, then closed and set to null by call().
	 */
	private Connection realConnection;
	private Connection virtualConnection;
	
	private final JDBCReport report = new SimpleReport();

	/**
	 * Defaults to false on every thread and is true only while doWork runs, so replayed calls can
	 * detect through isLearnActionThread that they come from a learn.
	 */
	private static ThreadLocal<Boolean> learnActionThreadFlag = new ThreadLocal<Boolean>() {
		@Override
		protected Boolean initialValue() {
			return Boolean.FALSE;
		}
	};

	/**
	 * @param constructor holds the record of a createStatement method
	 */
	public StatementLearnAction(final ConnectionHandler connection, final RecordedInvocation constructor,
			final List<RecordedInvocation> calls) {
		this.connection  = connection;
		this.constructor = constructor;
		this.calls       = calls;
		this.schema      = connection.getVirtualDBSchema();
		this.key         = connection.getKey();
	}

	/**
	 * If true then we are replaying calls to the fake database in order to set up the database state and therefore should not be
	 * creating further learn actions.
	 */
	public static boolean isLearnActionThread() {
		return (learnActionThreadFlag.get());
	}
	
	/**
	 * Returns the cached connection or asks the handler for one; a null from the handler becomes
	 * an SQLException, so callers never receive null.
	 */
	private Connection getRealConnection() throws SQLException {
		log.log(Level.DEBUG, "Getting real connection");
		
		if (this.realConnection == null) {
			this.realConnection = connection.getRealConnectionForWorker();
			if ( this.realConnection == null ) {
				throw new SQLException( "Failed to connect to the real database" );
			}
		}
		log.log(Level.DEBUG, "Returning %s",this.realConnection);
		return this.realConnection;
	}
	
	private Connection getVirtualConnection() throws SQLException {
		log.log(Level.DEBUG, "Getting virtual connection");
		
		if (this.virtualConnection == null) {
			this.virtualConnection = connection.getVirtualConnectionForWorker();
			if ( this.virtualConnection == null ) {
				throw new SQLException( "Failed to connect to the simulation database" );
			}
		}
		log.log(Level.DEBUG, "Returning %s",this.virtualConnection);
		return this.virtualConnection;
	}
	
	/**
	 * Not cached: every call asks for a new connection, and the caller owns it and must close it,
	 * as doWork and recordStatement do with quietlyClose.
	 */
	private Connection createVirtualNonXAConnection() throws SQLException {
		log.log(Level.DEBUG, "Creating non XA virtual connection");
		
		Connection c = connection.getNonXAVirtualConnectionForWorker();
		if ( c == null ) {
			throw new SQLException( "Failed to connect to the simulation database" );
		}
		log.log(Level.DEBUG, "Returning %s",c);
		return c;
	}
	
	@Override
	public JDBCReport call() throws Exception {
		// If doWork throws, the exception propagates after the finally block, and the report is
		// returned only on normal completion.
		try {
			doWork();
		}
		finally {
        	// Each close failure is only logged, so a failed virtual close still lets the real
        	// connection close.
        	if (virtualConnection != null) {
				try {
					virtualConnection.close();
				} catch(Exception e) {
					log.log(Level.WARNING, "Caught exception closing virtual connection", virtualConnection);
				}
        		virtualConnection = null;
        	}
        	if (realConnection != null) {
				try {
					realConnection.close();
				} catch(Exception e) {
					log.log(Level.WARNING, "Caught exception closing real connection", realConnection);
				}
        		realConnection = null;
        	}
			
		}
		return this.report;
	}

	private void doWork() throws Exception {
		
		// Reset in the outer finally, so the flag is cleared even on the early return for
		// unparseable SQL.
		learnActionThreadFlag.set(Boolean.TRUE);
		
		try {
			final List<IdentifiedTable> tables = new ArrayList<IdentifiedTable>();
			final List<IdentifiedTable> sequences = new ArrayList<IdentifiedTable>();

			final String sql = findSQL();
			log.log(Level.DEBUG, "Learning %s",sql);
			
			final Connection realConnection = getRealConnection();
			VendorSupport vendorSupport = VendorSupport.getVendorSupport(realConnection);

			Connection virtualConnection = getVirtualConnection();
			VendorSupport virtualVendorSupport = VendorSupport.getVendorSupport(virtualConnection);

			final TableIdentifier identifier = new TableIdentifier(vendorSupport);
			final Statement statement = identifier.parse(sql,connection);
			// SQL that TableIdentifier cannot parse ends the learn, with no tables copied and no
			// calls replayed.
			if (statement == null) {
				return;
			}
			tables.addAll( identifier.getTables() );
			sequences.addAll( identifier.getSequences() );

			/*
			 * Keep track of what we've already seen within this session, so that we don't track the same set of involved tables twice.
			 */
			LearnedState learnedState = getLearnedState(key);
			
			// addStatement is true only the first time this exact SQL text is seen for the key, so
			// each distinct statement is logged once.
			if (learnedState.addStatement(sql)) {
				recordStatement( sql,learnedState );
			}
			
			boolean usedNonXA = false;
			// The separate connection is used only when the virtual vendor demands it and some DDL
			// may be needed.
			if ( virtualVendorSupport.requiresExplicitNonXAConnection(virtualConnection)) {

				/*
				 * Check if any DDL is required
				 */

				boolean useNonXAConnection = false;

				// Checked before addTable runs below, so containsTable reflects only earlier
				// learns; one unseen table is enough to need DDL.
				for ( IdentifiedTable t : tables ) {
					if (!learnedState.containsTable( t.getName() )) {
						useNonXAConnection = true;
						break;
					}
				}

				for ( IdentifiedTable s : sequences ) {
					if (!learnedState.containsSequence( s.getName() ) || useNonXAConnection) {
						useNonXAConnection = true;
						break;
					}
				}

				// Only the local variable is swapped; the field still holds the cached connection,
				// which call() closes, while this non-XA one is closed in the finally below.
				if ( useNonXAConnection ) {
					log.log( Level.INFO, "Creating NonXA Connection for table/sequence creation" );
					virtualConnection = createVirtualNonXAConnection();
					usedNonXA = true;
				}
			}
			try {
				/*
				 * Before anything is done to the simulation database, ensure that the tables and sequences that we need are present there.
				 */
				for (IdentifiedTable t : tables) {
					
					// The table is marked as learned before the copy is attempted, so a failed
					// copy is reported but not retried for this key.
					if (learnedState.addTable( t.getName() )) {
						log.log(Level.DEBUG, "Creating virtual table %s",t);
						try {
							CopyTableTask task = new CopyTableTask(t, schema, report, vendorSupport, virtualVendorSupport);
	
							task.copy(realConnection,virtualConnection,connection);
						} catch (Exception e) {				
							String message = "Failed to set up virtual table " + t;
							connection.emitNotification(DriverConstants.LOG_ERROR_TYPE,message, e);
						}
					}
					// Rows are copied for every SELECT and for each of its tables, including
					// tables created by earlier learns, so each query brings over the rows it may
					// read.
					if (statement instanceof Select) {
						try {
							SQLProcessor.ProcessedQuery process = SQLProcessor.processQuery(sql, vendorSupport);
							try {
								CopyRowsTask task = new CopyRowsTask(process, t, schema, report, vendorSupport,virtualVendorSupport);
				
								task.copy(realConnection,virtualConnection,connection);
							} catch (Exception e) {				
								String message = MessageFormat.format( 
										"Failed to copy rows into virtual table ''{0}'' using SQL ''{1}'' due to exception ''{2}''.", 
										t.getName(), sql, e.getLocalizedMessage() );
								connection.emitNotification(DriverConstants.LOG_ERROR_TYPE,message, e);
							}
						} catch (SQLProcessor.SQLParseException x) {
							// A query too complex to process is only a warning, and other tables
							// and sequences are still handled.
							String message = MessageFormat.format("Unable to copy rows for SQL ''{0}'' as the statement is too complex", sql);
							connection.emitNotification(DriverConstants.LOG_WARN_TYPE,message);
						}
					}
				}
			
				for (IdentifiedTable s : sequences) {
					
					if (learnedState.addSequence( s.getName() )) {
						try {
							log.log(Level.DEBUG, "Creating virtual sequence %s",s);
							CopySequenceTask task = new CopySequenceTask(s, schema, report, vendorSupport, virtualVendorSupport);
	
							// getRealConnection returns the same cached connection as the local
							// realConnection here.
							task.copy(getRealConnection(), virtualConnection,connection);

							String message = MessageFormat.format("Successfully set up virtual sequence {0}.{1}", schema, s.getName());
							
							connection.emitNotification(DriverConstants.LOG_INFO_TYPE,message);
						} catch (Exception e) {				
							String message = MessageFormat.format( 
									"Failed to set up virtual sequence {0}.{1} due to exception ''{2}''", 
									schema, s.getName(), e.getLocalizedMessage() );
							connection.emitNotification(DriverConstants.LOG_ERROR_TYPE,message, e);
						}
					}
				}
			} finally {
				// Only the non-XA connection is closed here; the cached virtual connection stays
				// open for the replay below.
				if ( usedNonXA ) {
					quietlyClose(virtualConnection);
				}
			}
			
			/*
			 * Now replay the calls that led up to this learn against the virtual database.
			 */
			Object statementObject = null;
			
			// recorded statement might be from prepareStatement rather than createStatement
			final Connection virtualDatabaseConnection = getVirtualConnection();
			// Replay uses the cached virtual connection, not the non-XA one, which has already
			// been closed.
			statementObject = constructor.replay(connection, virtualDatabaseConnection, schema, vendorSupport, virtualVendorSupport);
			try {	
				/*
				 * FIXME what happens here if an exception is thrown by the statement generation,
				 * such as if the table or sequence is missing? 
				 */
				for (RecordedInvocation call : calls) {
					Object returnValue = null;
					try {
						// Each call is replayed on its own; a failure is logged and notified, and
						// the loop goes on with the next call.
						returnValue = call.replay(connection,statementObject,schema,vendorSupport,virtualVendorSupport);
					} catch (Exception e) {
						String message = "RecordedInvocation replay failed for " + call.getMethod();
						log.log(Level.WARNING, e, message);
						connection.emitNotification(DriverConstants.LOG_WARN_TYPE, message, e);
					} finally {
						// Only the side effects of learning matter, so any result set returned by
						// a replayed call is closed at once.
						if (returnValue instanceof ResultSet) {
							// we don't care about this resultset, we're only learning
							try {
								ResultSet rs = (ResultSet) returnValue;
								rs.close();
								rs = null;
							} catch (Exception e) {
								log.log(Level.DEBUG, e,"Failed to close result set");
							}
						}
					}
				}
			} finally {
				// The replayed statement is closed even if a replay throws.
				if (statementObject instanceof java.sql.Statement) {
					try {
						java.sql.Statement stmt = (java.sql.Statement) statementObject;
						stmt.close();
						stmt = null;
					} catch (Exception e) {
						log.log(Level.DEBUG, e,"Failed to close statement");
					} 
					
				}
			}
			
		} finally {
			learnActionThreadFlag.set(Boolean.FALSE);
		}
	}
	
	/**
	 * Any failure is logged and swallowed, so a failed log insert never stops the table copy or
	 * the replay.
	 */
	private void recordStatement(final String sql, final LearnedState learnedState) {
		
		PreparedStatement  insert     = null;
		java.sql.Statement ddlcreate  =  null;
		
		Connection vc = null;
		
		boolean usedNonXA = false;
		
		try {
			vc = getVirtualConnection();
			// Only on the first use of the log table for this key is its existence checked and, if
			// needed, the table created, possibly over a non-XA connection. Later statements go
			// straight to the insert on the cached connection.
			if ( learnedState.addTable(COM_IBM_STATEMENTS)) {
				VendorSupport vsup = VendorSupport.getVendorSupport(vc);
				if ( vsup.requiresExplicitNonXAConnection(vc)) {
					vc = createVirtualNonXAConnection();
					usedNonXA = true;
				}
				
				ResultSet rs = vsup.findTable(vc, schema, COM_IBM_STATEMENTS);
				// An empty result from findTable means the table is absent in the schema.
				if (!rs.next()) {

					/*
					 * Create table because doesn't exist
					 */
					
					String clobDataType  = vsup.getCLOBDataType();
					ddlcreate = vc.createStatement();
					// For schema S and a vendor CLOB type of CLOB this runs "CREATE TABLE
					// S.COM_IBM_STATEMENTS ( STATEMENT CLOB )", a table with one column.
					ddlcreate.execute( "CREATE TABLE " + schema + "." + COM_IBM_STATEMENTS + " ( STATEMENT " + clobDataType + " )" );
					ddlcreate.close();
					ddlcreate = null;
				}
				rs.close(); rs = null;
			}
			
			/*
			 * Insert the statement into the log table.
			 */
			insert = vc.prepareStatement( "INSERT INTO " + schema + "." + COM_IBM_STATEMENTS + " VALUES (?)" );
			
			insert.setString( 1,sql);
			insert.execute();
			insert.close();
			insert = null;
		} catch(Exception e) {
			
			log.log(Level.ERROR, e,"Caught exception while recording statement");
		} finally {
			if (ddlcreate != null) {
				try {
					ddlcreate.close();
				} catch (Exception e) {
					log.log(Level.DEBUG, e,"Caught exception closing statement");
				} 
			}
			if (insert != null) {
				try {
					insert.close();
				} catch(Exception e) {
					log.log(Level.DEBUG, e,"Caught exception closing statement");
				}
			}
			if (usedNonXA) {
				quietlyClose(vc);
			}
		}
	}
	
	/**
	 * Close failures are ignored on purpose, since this runs in finally blocks after the real
	 * work.
	 */
	private void quietlyClose(final Connection connection) {
		try {
			connection.close();
		} catch(Exception Ignore) {
		}
	}

	/**
	 * On the first lookup for a key, this creates the state and registers a StateListener for that
	 * key with the configuration agent; later lookups return the same object.
	 */
	public static LearnedState getLearnedState(String key) {
		LearnedState learnedState = learnedStateMap.get(key);
		if ( learnedState == null ) {
			log.log(Level.DEBUG,"Setting up learned state for key %s",key);
			learnedState = new LearnedState();
			learnedStateMap.put(key,learnedState); 
			
			/*
			 * If the user flips from record to playback and back to record we want to forget what we've already learnt about.
			 */
			final DriverConfigurationAgent agent = DriverConfigurationFactory.getAgent();
			agent.addListener(key, new StateListener(agent,key));

		}
		log.log(Level.DEBUG,"Current learned state for key %s is %s",key,learnedState);
		return learnedState;
	}
	
	/**
	 * Finds the SQL for the last recorded call and returns it.
	 * 
	 * @throws JSQLParserException 
	 */
	private String findSQL() throws JSQLParserException {
		// Needs at least one recorded call, and the first argument must be a String or null; a
		// call such as executeQuery(sql) yields its SQL here.
		String sql = (String)calls.get( calls.size()-1 ).getFirstArgument();

		if ( sql == null ) {
			/*
			 * This means we are dealing with either a prepared or callable statement, whose SQL is performed in the statementObject constructor.
			 * It may have contained parameters which were attached afterwards.
			 */
			
			String unsubstituted = (String)constructor.getFirstArgument();
			// SQLParameterExpander takes the constructor's SQL and the parameter values set by the
			// recorded calls and returns the expanded SQL text.
			sql = new SQLParameterExpander(unsubstituted,calls, this.connection).getExpandedSQL();
		}
		return sql;
	}

	/**
	 * Clears every key's state; listeners registered by getLearnedState stay registered.
	 */
	public static void resetAllLearnedState() {

		learnedStateMap.clear();
	}
	
	/**
	 * Used to remove learned state from memory when the driver mode changes.
	 */
	private static class StateListener implements DriverConfigurationListener {
		/**
		 * Null until the first notification, which only records the mode and never drops state.
		 */
		private Mode lastKnownMode;
		private final DriverConfigurationAgent agent;
		private final String key;
		
		public StateListener(DriverConfigurationAgent agent, String key) {
			this.agent = agent;
			this.key = key;
		}

		@Override
		public void configurationUpdated(DriverConfiguration configuration) {
			// A null configuration is treated as INACTIVE.
			Mode m = Mode.INACTIVE;
			if ( configuration != null ) {
				m = configuration.getMode();
			}
			
			if ( this.lastKnownMode == null ) {
				this.lastKnownMode = m;
			}
			else  {
				// Any change of mode, for example RECORD to a different mode, drops the key's
				// state and unregisters this listener; the next getLearnedState call creates fresh
				// state and a new listener.
				if ( this.lastKnownMode != m ) {
					log.log(Level.DEBUG,"Dropping learned state for key %s", key);
					learnedStateMap.remove(key);
					
					agent.removeListener(key,this);
				}
			}
		}
		
	}
	
	/**
	 * Used to keep track of what state the learn process has already replayed into the test database.
	 */
	public static class LearnedState {  
		  
		/**
		 * Each add method returns true only when the name was not yet present, which callers use
		 * as a "first time" test; names are compared exactly as given.
		 */
		private final Set<String> virtualisedTables   = new HashSet<String>();
		private final Set<String> virtualisedSequences= new HashSet<String>();
		private final Set<String> learnedStatements	  = new HashSet<String>();
		
		/**
		 * Holds names for stored-procedure notifications, with the same add and contains behaviour
		 * as the other sets.
		 */
		private final Set<String> storedProcNotifications = new HashSet<String>();

		public boolean addTable(final String table) {
			return (this.virtualisedTables.add(table));
		}
		
		public boolean addSequence(final String sequence) {
			return (this.virtualisedSequences.add(sequence));
		}
		
		public boolean addStatement(String sql) {
			return this.learnedStatements.add( sql );
		}
		
		public boolean containsTable(final String table) {
			return (this.virtualisedTables.contains(table));
		}
		
		public boolean containsSequence(final String sequence) {
			return (this.virtualisedSequences.contains(sequence));
		}
		
		public boolean containsStoredProcNotification(String s) {
			return (this.storedProcNotifications.contains(s));
		}
		
		public boolean addStoredProcNotification(String s) {
			return this.storedProcNotifications.add(s); 
		}
	}

}
