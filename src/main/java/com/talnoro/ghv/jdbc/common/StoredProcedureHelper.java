package com.talnoro.ghv.jdbc.common;

import com.talnoro.ghv.jdbc.common.StoredProcedureConstants.FLAG;
import com.talnoro.ghv.jdbc.common.nls.GHMessages;
import com.ibm.zaldarex.logging.Level;
import com.ibm.zaldarex.logging.Logger;
import com.ibm.zaldarex.logging.LoggerFactory;

import java.math.BigInteger;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

/**
 * Helps manage the set of stored procedures used by the stored procedure listeners and stored procedure functions.
 *
 */
public class StoredProcedureHelper
{
	private static final Logger logger = LoggerFactory.getLogger( StoredProcedureHelper.class );

	/** The database vendor support. */
	private final VendorSupport support;
	/** An optional log for use in messages. */
	private final Log consoleLog;
	/** The database schema to use. */
	private final String schema;
	
	/**
	 * Constructs the helper.
	 * @param support the vendor support implementation which defines capabilities
	 * of the database.
	 * @param schema the schema in which to create the procedures
	 * @param consoleLog an optional log which for messages.
	 */
	public StoredProcedureHelper( VendorSupport support, String schema, Log consoleLog )
	{
		this.support = support;
		this.schema = schema;
		this.consoleLog = consoleLog;
	}
	
	/**
	 * Messages go only to the optional console log and are dropped when none was supplied.
	 */
	private void logMessage( Log.Type type, String message, Object ... params )
	{
		if( consoleLog != null )
		{
			consoleLog.logMessage( type, message, params );
		}
	}
	/**
	 * Resets the stored procedure support to its initial configuration.
	 * @param connection the JDBC connection
	 * @param connectionKey the key of the connection, under which VendorSupport.isOnZOS keeps its answer
	 * @param flags a set of stored procedure flags, or null
	 *
	 * @throws SQLException if a communication error occurs
	 */
	public void setupProcedures( Connection connection, String connectionKey, Map<FLAG, String> flags ) throws SQLException
	{
		// we do nothing if the vendor doesn't support procedures
		if( !support.supportsProcedures() )
		{
			return;
		}
		
		// nothing is done if the simulate procedures flag is set
		if( flags != null && flags.containsKey( FLAG.SIMULATE_PROCEDURES ) )
		{
			return;
		}
		
		// check that the fixed tables exist, if they don't exist then we
		// just exit out because we have no actions to undertake
		Collection<IdentifiedTable> tables;
		TableHelper helper;
		try
		{
			// The default schema is set before the table lookup so that unqualified names such as
			// COM_IBM_STPR, used later, resolve in this schema.
			support.setDefaultSchema( connection, schema );
			helper = new TableHelper();
			tables = helper.getTables( connection, schema, connectionKey );
			// Every fixed table must be present. If any one is missing there is nothing to
			// restore, so the method returns without error.
			for( String name : StoredProcedureConstants.FIXED_TABLES )
			{
				if( findTable( tables, name ) == null )
				{
					logMessage( Log.Type.INFO, GHMessages.getInstance().getValue( "StoredProcedureHelper_noProcedures" ) );
					return;
				}
			}
		}
		catch (SQLException e)
		{
			String message = GHMessages.getInstance().getValue( "StoredProcedureHelper_failed" );
			logMessage( Log.Type.FAILED, message );
			// Lookup failures are rethrown with a localized message and the original exception
			// kept as the cause.
			SQLException sqlex = new SQLException( message );
			sqlex.initCause( e );
			throw sqlex;
		}
		
		Statement statement = null;
		try
		{
			// if we get here, we need to restore the stored procedure support
			setupResultSetIndex( connection, tables, helper, connectionKey );
			
			// now setup and create all of the stored procedures and result tables that
			// were previously created.
			statement = connection.createStatement();
			ResultSet results = statement.executeQuery( "SELECT * FROM COM_IBM_STPR" );
			while( results.next() )
			{
				setupProcedure( connection, connectionKey, results.getString( "PROC_NAME" ),
								results.getInt( "PARM_COUNT" ),
								results.getString( "PROC_TABLE_NAME" ),
								results.getString( "PROC_FLAGS" ),
								flags );
			}
			results.close();
		}
		finally
		{
			if( statement != null )
			{
				try
				{
					statement.close();
				}
				catch (SQLException e)
				{
					logger.log(Level.WARNING, e, "Caught exception closing statement" );
				}
			}
		}
	}
	
	/**
	 * Recreates the result set index from the tables listed in COM_IBM_STPR_RESULTSETS. When none
	 * are listed, nothing is executed.
	 */
	private void setupResultSetIndex( Connection connection, Collection<IdentifiedTable> tables, TableHelper helper, String connectionKey ) throws SQLException
	{
		String sql = null;
		Statement statement = null;
		try
		{
			List<String> resultSets = new ArrayList<String>();
			statement = connection.createStatement();
			String query = "SELECT " + support.getUniqueKeyword() +
				" " + "TABLE_NAME" + " FROM " + "COM_IBM_STPR_RESULTSETS";
			ResultSet results = statement.executeQuery( query );
			while( results.next() )
			{
				resultSets.add( results.getString( 1 ) );
			}
			results.close();
			statement.close();
			if( resultSets.isEmpty() )
			{
				return;
			}
			// The statement was closed above, and clearing it here stops the finally block from
			// closing it again.
			statement = null;
			
			Map<String, List<ColumnDefinition>> descriptors = new HashMap<String, List<ColumnDefinition>>();
			for( String tableName : resultSets )
			{
				IdentifiedTable table = findTable( tables, tableName );
				// A listed table that no longer exists in the schema is skipped, not treated as an
				// error.
				if( table != null )
				{
					descriptors.put( tableName, helper.findTableDefinition( connection, table, connectionKey ) );
				}
			}
				
			sql = support.getStoredProcedureStrategy(schema).generateResultSetIndexSQL( connection, descriptors );
			logger.log(Level.DEBUG, "Creating result set index with SQL: " + sql );
			
			statement = connection.createStatement();
			statement.execute( sql );
			statement.close();
			statement = null;
		}
		catch( SQLException e )
		{
			// sql is only set once generation has run, so only execution failures are wrapped with
			// the offending SQL. Earlier failures propagate unchanged.
			if( sql != null )
			{
				String message = MessageFormat.format( GHMessages.getInstance().getValue( "StoredProcedureHelper_caughtException" ), sql );
				SQLException sqlex = new SQLException( message );
				sqlex.initCause( e );
				throw sqlex;
			}
			else
			{
				throw e;
			}
		}
		finally
		{
			if( statement != null )
			{
				try
				{
					statement.close();
				}
				catch (SQLException e)
				{
					logger.log(Level.WARNING, e, "Caught exception closing prepared statement" );
				}
			}
		}
	}
	
	/**
	 * Recreates one stored procedure from its stored parameter rows and flags. The next result
	 * index is continued from the highest index already recorded for its results table.
	 */
	private void setupProcedure( Connection connection, String connectionKey,
								 String name, int parmCount, String resultsTableName,
								 String flagsString, Map<FLAG, String> flags ) throws SQLException
	{
		logMessage( Log.Type.INFO, GHMessages.getInstance().getValue( "StoredProcedureHelper_restoring" ), name );
		PreparedStatement statement = null;
		Statement statement2 = null;
		String sql = null;
		try
		{
			int index = 0;
			
			// find out what the max result index is for the result table
			if( resultsTableName != null )
			{
				statement2 = connection.createStatement();
				ResultSet result = statement2.executeQuery( "SELECT MAX(" + "PROC_RESULT_INDEX" + ") FROM " +
															"COM_IBM_STPR_RESULTSETS" + " " +
															"WHERE " + "PROC_RESULT_ID" + " IN ( SELECT " + 
															"PROC_RESULT_ID" + " FROM " + resultsTableName + ")" );
				// MAX over no matching rows returns a single NULL row, so next() still succeeds
				// and getInt reads NULL as 0. A table with no result sets therefore starts at
				// index 0.
				result.next();
				index = result.getInt( 1 );
				result.close();
				statement2.close();
				statement2 = null;
				// Negative stored indexes are clamped so the strategy never receives a value below
				// zero.
				if( index < 0 )
				{
					index = 0;
				}
			}
			
			ParameterList parameters = new ParameterList();
			// Rows are ordered by PARM_INDEX so that the parameters are added in declaration
			// order.
			statement = connection.prepareStatement( "SELECT " + "PARM_INDEX" + ", " +
													 "PARM_NAME" + ", " + 
													 "PARM_TYPE" + ", " +
													 "PARM_DATA_TYPE" + ", " +
													 "PARM_FLAGS" + " " +
													 "FROM " + "COM_IBM_STPR_PARMS" + " " +
													 "WHERE " + "PROC_NAME" + "=? " +
													 "AND " + "PARM_COUNT" + "=? " +
													 "ORDER BY " + "PARM_INDEX" );
			statement.setString(1, name );
			statement.setInt( 2, parmCount );
			ResultSet results = statement.executeQuery();
			while( results.next() )
			{
				parameters.addParameterFromStoredData( results );
			}
			results.close();
			statement.close();
			statement = null;

			sql = support.getStoredProcedureStrategy( schema ).generateProcedureSQL( connection, connectionKey, name, parameters, resultsTableName, index, flagsString, flags );
			logger.log(Level.DEBUG, "Creating stored procedure with SQL: " + sql );
			statement2 = connection.createStatement();
			statement2.execute( sql );
			statement2.close();
			statement2 = null;
		}
		catch( SQLException e )
		{
			if( sql != null )
			{
				String message = MessageFormat.format( GHMessages.getInstance().getValue( "StoredProcedureHelper_caughtException" ), sql );
				SQLException sqlex = new SQLException( message );
				sqlex.initCause( e );
				throw sqlex;
			}
			else
			{
				throw e;
			}
		}
		finally
		{
			if( statement != null )
			{
				try
				{
					statement.close();
				}
				catch (SQLException e)
				{
					logger.log(Level.WARNING, e, "Caught exception closing prepared statement" );
				}
			}
		
			if( statement2 != null )
			{
				try
				{
					statement2.close();
				}
				catch (SQLException e)
				{
					logger.log(Level.WARNING, e, "Caught exception closing prepared statement" );
				}
			}
		}
	}
	
	/**
	 * Names are compared without regard to case, because the database may report them in a
	 * different case from the stored names. Returns null when no table matches.
	 */
	private IdentifiedTable findTable( Collection<IdentifiedTable> tables, String name )
	{
		for( IdentifiedTable t : tables )
		{
			if( t.getName().equalsIgnoreCase( name ) )
			{
				return t;
			}
		}
		return null;
	}
	
	/**
	 * Obtains a list of all the stored procedures.
	 * @param connection the JDBC connection from which to read the procedures
	 * @param catalog the schema whose procedures are listed
	 * 
	 * @return the list of procedures
	 * 
	 * @throws SQLException if a communication error occurs
	 */
	public List<StoredProcedure> getAllProcedures( Connection connection, String catalog ) throws SQLException
	{
		ArrayList<StoredProcedure> procedures = new ArrayList<StoredProcedure>();
		if( !support.supportsProcedures() )
		{
			// if the vendor doesn't support procedures, we return the
			// empty list
			return procedures;
		}
		
		Statement statement = null;
		ResultSet results = null;
		try
		{
			// obtain list of procedures 
			int nameIndex = 3;  // get metadata procedures is indexed from 1, and names at field 3
			// Oracle and MySQL are read through their catalog views instead of JDBC metadata, so
			// the procedure name is column 1 rather than the metadata column 3.
			if( support == VendorSupport.Oracle || support == VendorSupport.MySQL )
			{
				// for oracle and mysql we have to do a database specific query
				if( support == VendorSupport.MySQL )
				{
					nameIndex = 1;
					PreparedStatement query = connection.prepareStatement( "SELECT ROUTINE_NAME FROM INFORMATION_SCHEMA.ROUTINES WHERE ROUTINE_SCHEMA=? AND ROUTINE_TYPE='PROCEDURE'" );
					statement = query;
					query.setString( 1, catalog );
					results = query.executeQuery();
				}
				else
				{
					nameIndex = 1;
					PreparedStatement query = connection.prepareStatement( "SELECT OBJECT_NAME FROM ALL_OBJECTS WHERE OWNER = ? AND OBJECT_TYPE = 'PROCEDURE'" );
					statement = query;
					query.setString( 1, catalog );
					results = query.executeQuery();
				}
			}
			else
			{
				results = connection.getMetaData().getProcedures( null, catalog, null );
			}
			
			while( results.next() )
			{
				String name = results.getString( nameIndex );
				String specificName = null;
				
				// if the vendor is db2, it we use the specific procedure name, so obtain that.
				// note, we only do that if the meta data procedures call returned a SPECIFIC_NAME column
				if( support == VendorSupport.DB2 )
				{
					try
					{
						// Only the column is optional here. A driver that lacks it leaves
						// specificName null, and the procedure is later dropped and matched by
						// plain name.
						specificName = results.getString( "SPECIFIC_NAME" );
					}
					catch( SQLException e )
					{
						logger.log(Level.DEBUG, e, "DB2 did not return a specific name for a procedure" );
					}
				}
				
				// for ms-sql, strip anything from the first ';' in the procedure name
				else if( support == VendorSupport.MSSQLServer || support == VendorSupport.MSSQLServerJTDS )
				{
					// Procedure names returned by these drivers can carry a ";" suffix, so only
					// the text before it is kept. This lets overloaded variants share one name.
					int index = name.indexOf( ";" );
					if( index != -1 )
					{
						name = name.substring( 0, index );
					}
				}
				
				// add the procedure and mark procedures which are overloaded, determined by checking if we already
				// have an entry for the same name.
				StoredProcedure procedure = new StoredProcedure( catalog, name, specificName );
				// The first earlier procedure with the same name is marked together with the new
				// one. With three equal names, all three end up marked, because each new one
				// matches the first.
				for( StoredProcedure p : procedures )
				{
					if( p.getName().equals( name ) )
					{
						p.setOverloaded();
						procedure.setOverloaded();
						break;
					}
				}
				procedures.add( procedure );
			}
			return procedures;
		}
		finally
		{
			if( results != null )
			{
				try
				{
					results.close();
				}
				catch (SQLException e)
				{
					logger.log(Level.WARNING, e, "Caught exception closing result set" );
				}
			}
			if( statement != null )
			{
				try
				{
					statement.close();
				}
				catch (SQLException e)
				{
					logger.log(Level.WARNING, e, "Caught exception closing statement" );
				}
			}
		}
	}
	
	/**
	 * Removes all procedures in the helper's schema, then the result columns helper function.
	 * Note, caller are responsible for committing the connection as required.
	 * @param connection the JDBC connection to use
	 * @param schema the schema used to check whether DB2 is running on z/OS
	 * 
	 * @throws SQLException if a communication error occurs
	 */
	public void dropAllProcedures( Connection connection, String schema ) throws SQLException
	{
		if( !support.supportsProcedures() )
		{
			return;
		}
		
		Statement statement = null;
		try
		{

			// records whether the result columns helper function was already dropped,
			// otherwise it is dropped at the end
			boolean dropped = false;
			
			statement = connection.createStatement();
			// Procedures are listed from this helper's own schema. The schema parameter is used
			// only for the z/OS test.
			Collection<StoredProcedure> procedures = getAllProcedures( connection, this.schema );
			for( StoredProcedure p : procedures )
			{
				try
				{
					if( support == VendorSupport.DB2 )
					{
						// on z/OS, or with no specific name, the drop is based on the procedure name
						if( p.getSpecificName() == null || support.isOnZOS( connection, schema ) )
						{
							String name = p.getName();
							name = support.quoteIfNeeded( name );
							statement.execute( "DROP PROCEDURE " + this.schema + "." + name );
						}
						
						// if not on z/os, then it's a traditional DB2, create the drop query based
						// on the specific name of the procedure
						else
						{
							String name = p.getSpecificName();
							// the query for dropping a db2 procedure on LUW is:
							//     DROP SPECIFIC PROCEDURE <schema name>.<procedure name>
							statement.execute( "DROP SPECIFIC PROCEDURE " + this.schema + "." + name );
						}
					}
					
					// for other databases, try dropping as a procedure, then fall back to
					// dropping as a function
					else
					{
						String name = p.getName();
						name = support.quoteIfNeeded( name );
						String sql = "DROP PROCEDURE " + this.schema + "." + name;
						try
						{
							statement.execute( sql );
						}
						catch (SQLException e)
						{
							logger.log(Level.WARNING, "Failed to drop procedure " + p.getName() + ", retrying with DROP FUNCTION." );
							// The flag is set only when the name reached the DROP FUNCTION
							// fallback, so the helper is not dropped a second time after the loop.
							if( "COM_IBM_RESULT_COLS".equalsIgnoreCase( name ) )
							{
								dropped = true;
							}
							statement.execute( "DROP FUNCTION " + this.schema + "." + name );
						}
					}
				}
				catch( SQLException e )
				{
					// A failed drop is logged and the loop carries on, so one bad procedure does
					// not stop the others from being removed.
					logger.log(Level.ERROR, e, "Failed to drop procedure " + p.getName() );
				}
			}
			
			// drop the helper function if it was not dropped above.
			if( !dropped )
			{
				try
				{
					String sql = "DROP FUNCTION " + this.schema + "." + "COM_IBM_RESULT_COLS";
					statement.execute( sql );
				}
				catch (SQLException e)
				{
					// The helper function may not exist, so a failure here is expected and logged
					// only at debug level.
					logger.log(Level.DEBUG, e, "Caught exception dropping helper" );
				}
			}
		}
		finally
		{
			if( statement != null )
			{
				try
				{
					statement.close();
				}
				catch (SQLException e)
				{
					logger.log(Level.WARNING, e, "Caught exception closing statement" );
				}
			}
		}
	}
	
	/**
	 * Encodes a set of flags in a string.
	 * 
	 * @param flags the list of flags
	 * 
	 * @return the encoding, suitable for passing into generateProcedureSQL()
	 */
	public static String encodeFlags( List<FLAG> flags )
	{
		// Each encoding is followed by "_", including the last one, so two flags give "A_B_". An
		// empty list gives "", which isFlagSet and getFlags treat as no flags.
		StringBuilder builder = new StringBuilder();
		for( FLAG f : flags )
		{
			builder.append( f.getEncoding() );
			builder.append( "_" );
		}
		return builder.toString();
	}
	
	/**
	 * Encodes a set of flags in a string.  Note the map is passed and the mapped values,
	 * if not null, is the value of the flag.
	 * 
	 * @param flags the set of flags to encode
	 * 
	 * @return the encoding
	 */
	public static String encodeFlags( Map<FLAG, String> flags )
	{
		// The output is the form getFlags parses: each flag's encoding, "=value" when the value is
		// not null, then a trailing "_". Example: {A -> null, B -> "3"} gives "A_B=3_" in map
		// iteration order, with A and B standing for the flag encodings. An empty or null map
		// gives "".
		StringBuilder builder = new StringBuilder();
		if( flags != null && !flags.isEmpty() )
		{
			for(Entry<FLAG, String> f : flags.entrySet())
			{
				builder.append( f.getKey().getEncoding() );
				if(f.getValue() != null)
				{
					builder.append( "=" ).append( f.getValue() );
				}
				builder.append( "_" );
			}
		}
		return builder.toString();
	}
	
	/**
	 * Indicates if a flag was set.
	 * 
	 * @param flag the flag to check
	 * @param flags the series of flags
	 * 
	 * @return true if the flag was contained in the flag string
	 */
	public static boolean isFlagSet( FLAG flag, String flags )
	{
		if( flags == null )
		{
			return false;
		}
		
		boolean set = false;
		String[] splits = flags.split( "_" );
		for( String split : splits )
		{
			// Matching is by prefix of each "_"-separated token, so a token such as "X=5" still
			// counts as flag "X". It also means a flag whose encoding is a prefix of another
			// flag's encoding is reported as set when only the longer one is present.
			if( split.startsWith( flag.getEncoding() ) )
			{
				set = true;
				break;
			}
		}
		return set;
	}
	
	/**
	 * Obtains the list of flags from the flags column in the stored procedure table.
	 * 
	 * @param flags the flag string
	 * 
	 * @return the list of flags, each FLAG mapped to its possible value
	 */
	public static Map<FLAG, String> getFlags( String flags )
	{
		Map<FLAG, String> map = new HashMap<FLAG, String>();
		if( flags != null )
		{
			String[] splits = flags.split( "_" );
			for( String split : splits )
			{
				// A value containing "=" splits into more than two parts and the whole token is
				// then ignored. A null value is written without "=" and reads back as a null
				// mapping.
				String[] parts = split.split( "=" );
				if( parts.length >= 1 )
				{
					FLAG f = FLAG.getFromEncoding( parts[0] );
					if( f != null )
					{
						if(parts.length == 1)
						{
							map.put( f, null );
						}
						
						// a flag written with an empty value is ignored
						else if(parts.length == 2)
						{
							String text = parts[1];
							if(text.length() > 0)
							{
								map.put( f, text );
							}
						}
					}
				}
			}
		}
		return map;
	}
	
	/**
	 * Obtains a list of parameters for the specified stored procedure.
	 * @param connection the connection to the database
	 * @param procedure the procedure, which much have previously been disambiguated
	 * in the case of overloaded procedures.
	 * @param connectionKey the key of the connection, under which VendorSupport.isOnZOS keeps its answer
	 * 
	 * @return the list of parameters for the procedure
	 * 
	 * @throws SQLException in the case of a communication error
	 */
	public ParameterList getParameters( Connection connection, StoredProcedure procedure, String connectionKey ) throws SQLException
	{
		ParameterList parameters = new ParameterList();
		ResultSet results = null;
		try
		{
			VendorSupport support = VendorSupport.getVendorSupport(connection);
			results = support.findProcedureColumns(connection, procedure.getSchema(), procedure.getName());
			while(results.next())
			{
				if(procedure.getSpecificName() != null)
				{
					try
					{
						String specificName = results.getString( "SPECIFIC_NAME" ); //$NON-NLS-1$
						// When the procedure has a specific name, only the columns of that
						// overload are kept. Rows for other overloads with the same name are
						// skipped.
						if(!specificName.equals( procedure.getSpecificName() ))
						{
							continue;
						}
					}
					catch(SQLException e)
					{
						// if the database does not return a specific name, we just assume the
						// procedure is what is being requested
						logger.log(Level.DEBUG, e, "The database did not return a specific name for a procedure" );
					}
					
				}
				parameters.addParameterFromMetaData(support, results, connection, connectionKey );
			}
			return parameters;
		}
		finally
		{
			if( results != null )
			{
				try
				{
					results.close();
				}
				catch (SQLException e)
				{
					logger.log(Level.WARNING, e, "Caught exception closing parameter meta data" );
				}
			}
		}
	}
	
	/**
	 * Generates SQL for creating a result table used to communicate results
	 * from the stored procedures.
	 * 
	 * @param tableName the temporary table name
	 * @param parameters the list of parameters for the procedure
	 * 
	 * @return the SQL for creating the table
	 */
	public String generateResultTableSQL( String tableName, ParameterList parameters )
	{
		// Input columns, then output columns, are prefixed IN_ and OUT_. This lets a parameter
		// that is both input and output appear twice without a clash. The three fixed INT columns
		// are always appended last.
		boolean empty = true;
		final StringBuilder builder = new StringBuilder();
		builder.append( "CREATE TABLE " ); //$NON-NLS-1$
		if(schema != null && schema.length() > 0)
		{
			builder.append( schema );
			builder.append( "." );
		}
		builder.append( tableName );
		builder.append( " (" ); //$NON-NLS-1$
		
		// add in input fields
		for(int i=0; i<parameters.size(); ++i)
		{
			if(parameters.isInput( i ))
			{
				if(empty)
				{
					empty = false;
				}
				else
				{
					builder.append( "," ); //$NON-NLS-1$
				}
				String name = "IN_" + parameters.getName( i );
				builder.append( support.quoteIfNeeded( name ) );
				builder.append( " " );
				builder.append( support.mapDataType( parameters.getDataType(i) ) );
			}
		}
		
		// add in out fields
		for(int i=0; i<parameters.size(); ++i)
		{
			if(parameters.isOutput( i ))
			{
				if(empty)
				{
					empty = false;
				}
				else
				{
					builder.append( "," ); //$NON-NLS-1$
				}
				String name = "OUT_" + parameters.getName( i );
				builder.append( support.quoteIfNeeded( name ) );
				builder.append( " " );
				builder.append( support.mapDataType( parameters.getDataType(i) ) );
			}
		}
		
		// add in result code, result set identifier and marker fields
		if(!empty)
		{
			builder.append( ",");
		}
		builder.append( "RESULT_CODE" );
		builder.append( " INT," );
		builder.append( "PROC_RESULT_ID" );
		builder.append( " INT," );
		builder.append( "MARKER" );
		builder.append( " INT)" );
		
		return builder.toString();
	}
	
	/**
	 * Constructs the SQL for creating the identifier table.
	 * @return the SQL 
	 */
	public String getIdTableCreationSQL()
	{
		StringBuilder builder = new StringBuilder();
		builder.append( "CREATE TABLE " );
		if(schema != null && schema.length() > 0)
		{
			builder.append( schema );
			builder.append( "." );
		}
		builder.append( "COM_IBM_ID_TABLE" );
		if(support == VendorSupport.MySQL)
		{
			builder.append( "(SEQ INT NOT NULL AUTO_INCREMENT, DUMMY INT, PRIMARY KEY (SEQ))" );
		}
		else
		{
			builder.append( "(SEQ INT IDENTITY, DUMMY INT)" );
		}
		return builder.toString();
	}
	
	/**
	 * Constructs the SQL for creating the identifier table.
	 * @param sequence the sequence value to start with
	 * @return the SQL 
	 */
	public String getIdTableCreationSQL( BigInteger sequence )
	{
		StringBuilder builder = new StringBuilder();
		builder.append( "CREATE TABLE " );
		if(schema != null && schema.length() > 0)
		{
			builder.append( schema );
			builder.append( "." );
		}
		builder.append( "COM_IBM_ID_TABLE" );
		if(support == VendorSupport.MySQL)
		{
			builder.append( "(SEQ INT NOT NULL AUTO_INCREMENT, DUMMY INT, PRIMARY KEY (SEQ))" );
			builder.append( " AUTO_INCREMENT=#" );
		}
		else if(support == VendorSupport.Derby)
		{
			builder.append( "(SEQ INT GENERATED BY DEFAULT AS IDENTITY (START WITH #, INCREMENT BY 1), DUMMY INT)" );
		}
		else
		{
			builder.append( "(SEQ INT IDENTITY(#,1), DUMMY INT)" );
		}
		// Every "#" in the built text becomes the sequence value, so none of the fixed text above
		// may contain a "#" of its own. Example: a sequence of 100 on Derby gives START WITH 100.
		return builder.toString().replace( "#", sequence.toString() );
	}
	
	/**
	 * Constructs the SQL for cleaning up the id table.
	 * 
	 * @return the SQL
	 */
	public String getIdTableCleanSQL()
	{
		// The schema is used as a qualifier only when the vendor supports schemas and the schema
		// name is non-empty.
		if(support.supportsSchemas() && schema != null && schema.length() > 0)
		{
			return "DELETE FROM " + schema + "." + "COM_IBM_ID_TABLE";
		}
		else
		{
			return "DELETE FROM " + "COM_IBM_ID_TABLE";
		}
	}
	
	/**
	 * Constructs the SQL for inserting a record into the ID table.
	 * 
	 * @return the SQL query
	 */
	public String getIdTableInsertSQL()
	{
		if(support.supportsSchemas() && schema != null && schema.length() > 0)
		{
			return "INSERT INTO " + schema + "." + "COM_IBM_ID_TABLE" + " (" + "DUMMY" + ") VALUES(0)";
		}
		else
		{
			return "INSERT INTO " + "COM_IBM_ID_TABLE" + " (" + "DUMMY" + ") VALUES(0)";
		}
	}
	
	/**
	 * Obtains the creation SQL.
	 * @return the process create statement
	 */
	public String getProcTableCreationSQL()
	{
		if(support.supportsSchemas() && schema != null && schema.length() > 0)
		{
			return "CREATE TABLE " + schema + "." + "COM_IBM_STPR" +
				   " (" + 
				   "PROC_NAME" + " " + "VARCHAR(64)" + ", " +
				   "PARM_COUNT" + " INT, " +
				   "PROC_TABLE_NAME" + " " + "VARCHAR(64)" +			   
				   "," + "PROC_FLAGS" + " " + "VARCHAR(512)" +
				   ")";
		}
		else
		{
			return "CREATE TABLE " + "COM_IBM_STPR" +
				   " (" + 
				   "PROC_NAME" + " " + "VARCHAR(64)" + ", " +
				   "PARM_COUNT" + " INT, " +
				   "PROC_TABLE_NAME" + " " + "VARCHAR(64)" +			   
				   "," + "PROC_FLAGS" + " " + "VARCHAR(512)" +
				   ")";
		}
	}
	
	/**
	 * Obtains the creation SQL.
	 * @return the parameter create statement
	 */
	public String getParmTableCreationSQL()
	{
		if(support.supportsSchemas() && schema != null && schema.length() > 0)
		{
			return "CREATE TABLE " + schema + "." + "COM_IBM_STPR_PARMS" +
			       " (" +
			       "PROC_NAME" + " " + "VARCHAR(64)" +", " +
			       "PARM_COUNT" + " INT, " +
			       "PARM_INDEX" + " INT, " +
			       "PARM_NAME" + " " + "VARCHAR(64)" + ", " +
			       "PARM_TYPE" + " INT, " +
			       "PARM_DATA_TYPE" + " " + "VARCHAR(512)" + ", " +
			       "PARM_FLAGS" + " " + "VARCHAR(512)" +
			       ")";
		}
		else
		{
			return "CREATE TABLE " + "COM_IBM_STPR_PARMS" +
				       " (" +
				       "PROC_NAME" + " " + "VARCHAR(64)" +", " +
				       "PARM_COUNT" + " INT, " +
				       "PARM_INDEX" + " INT, " +
				       "PARM_NAME" + " " + "VARCHAR(64)" + ", " +
				       "PARM_TYPE" + " INT, " +
				       "PARM_DATA_TYPE" + " " + "VARCHAR(512)" + ", " +
				       "PARM_FLAGS" + " " + "VARCHAR(512)" +
				       ")";
		}
	}
	
	/**
	 * Obtains the creation SQL.
	 * @return the result sets create statement
	 */
	public String getResultSetsTableCreationSQL()
	{
		if(support.supportsSchemas() && schema != null && schema.length() > 0)
		{
			return "CREATE TABLE " + schema + "." + "COM_IBM_STPR_RESULTSETS" +
			       " (" +
			       "PROC_RESULT_ID" + " INT, " +
			       "PROC_RESULT_INDEX" + " INT, " +
			       "TABLE_NAME" + " " + "VARCHAR(64)" + 
			       ")";
		}
		else
		{
			return "CREATE TABLE " + "COM_IBM_STPR_RESULTSETS" + 
			       " (" +
			       "PROC_RESULT_ID" + " INT, " +
			       "PROC_RESULT_INDEX" + " INT, " +
			       "TABLE_NAME" + " " + "VARCHAR(64)" + 
			       ")";
		}
	}
}
