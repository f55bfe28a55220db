/*
 * Works with table metadata over JDBC: it builds CREATE TABLE text from column definitions, reads
 * a table's column definitions, lists the tables of a schema and drops them. findTableDefinition
 * repeats lookupTableDefinition and follows synonyms through VendorSupport until columns are found
 * or no synonym exists. lookupTableDefinition first collects primary-key names and, for
 * MSSQLServerJTDS only, identity columns, then hands both to ColumnDefinition.create.
 * dropAllTables gets its list from getTables, which picks its query by vendor. The only state is a
 * static logger.
 */
package com.talnoro.ghv.jdbc.common;

import com.ibm.zaldarex.logging.Level;
import com.ibm.zaldarex.logging.Logger;
import com.ibm.zaldarex.logging.LoggerFactory;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;
import java.util.Set;

public class TableHelper {
	
	private final static String CLASS = TableHelper.class.getName();

	private final static Logger logger = LoggerFactory.getLogger(CLASS);

	/**
	 * @param vendorSupport
	 * @param columns
	 * @param schemaName
	 * @param tableName
	 * @return the SQL to create a table with the supplied table name and columns
	 */
	public String getTableCreationSQL(VendorSupport vendorSupport, List<ColumnDefinition> columns, String schemaName, String tableName) {
		StringBuilder sb = new StringBuilder();
		sb.append("CREATE TABLE ") ;
		sb.append(schemaName) ;
		sb.append(".") ;
		sb.append(tableName) ;
		sb.append(' ');

		// Each column opens with '(' if it is first, else a space, and ends with ',' while more
		// columns follow or a primary key has been seen, else ')'. With A as key and B plain, the
		// text becomes CREATE TABLE S.T (A ..., B ..., PRIMARY KEY (A)). An empty list yields
		// CREATE TABLE S.T with no column list.
		ListIterator<ColumnDefinition> it = columns.listIterator();
		List<ColumnDefinition> primaryKeys = new LinkedList<>();
		while(it.hasNext()){
			ColumnDefinition cd = it.next();
			if (cd.isPrimaryKey()) {
				primaryKeys.add(cd);
			}
			sb.append(it.previousIndex() != 0 ? ' ' : '(');
			sb.append(cd.asSql(vendorSupport));
			sb.append(it.hasNext() || !primaryKeys.isEmpty() ? ',' : ')');
		}

		// The key list closes its own parentheses, and the trailing ')' closes the column list
		// left open above. Key names pass through vendorSupport.quoteIfNeeded.
		if (!primaryKeys.isEmpty()) {
			sb.append(" PRIMARY KEY ");
			for (ListIterator<ColumnDefinition> pkIt = primaryKeys.listIterator();
					pkIt.hasNext(); ) {
				ColumnDefinition cd = pkIt.next();
				sb.append(pkIt.previousIndex() != 0 ? ' ' : '(');
				sb.append(vendorSupport.quoteIfNeeded(cd.getName()));
				sb.append(pkIt.hasNext() ? ',' : ')');
			}
			sb.append(')');
		}

		String createTableSql = sb.toString() ;
		logger.log(Level.DEBUG, "Table creation SQL: %s", createTableSql);
		return createTableSql ;
	}

	
	/**
	 * Returns a List of ColumnDefinition that describes table
	 * Calls lookupTableDefinition to obtain column definitions, and then
	 * attempts synonym resolution.
	 * @throws SQLException 
	 */
	public List<ColumnDefinition> findTableDefinition(Connection sqlConnection, IdentifiedTable table, String connectionKey) throws SQLException {
		// A null schema is replaced by the connection's default only when the vendor supports
		// schemas. Otherwise it stays null for the lookups.
		VendorSupport vendorSupport = VendorSupport.getVendorSupport(sqlConnection);
		
		String tableName   = table.getName();
		String tableSchema = table.getSchema();
		
		String schema = tableSchema;
		if (tableSchema == null && vendorSupport.supportsSchemas()) {
			schema = vendorSupport.getDefaultSchema(sqlConnection);
		}
			
		// The loop ends once a lookup returns columns or resolveSynonym returns null. Each
		// resolved synonym replaces both schema and table for the next lookup, and an empty list
		// is returned when nothing is found.
		List<ColumnDefinition> lookupTableDefinition = Collections.emptyList();
		// Check for synonyms if we can't find the table
		while (lookupTableDefinition.isEmpty()) {
			lookupTableDefinition = lookupTableDefinition(schema, tableName, vendorSupport, sqlConnection, table, connectionKey);
			if (lookupTableDefinition.isEmpty()) {
				// Could not find this - try for a synonym
				String[] synonymSchemaAndTable = vendorSupport.resolveSynonym(schema, tableName, sqlConnection, connectionKey);
				
				if (synonymSchemaAndTable != null) {
					schema           = synonymSchemaAndTable[0];
					tableName        = synonymSchemaAndTable[1];
				} else {					
					// Couldn't find a synonym
					break;
				}
			}
		}
		
		return lookupTableDefinition;
	}
	
	/**
	 * Gets primary-key names first, closing that result set in its own finally and nulling it so
	 * the outer finally does not close it twice, and then reads the columns. The outer finally
	 * closes whichever result set is still open, and any SQLException from the vendor calls
	 * propagates to the caller.
	 */
	private List<ColumnDefinition> lookupTableDefinition( String schema, String table, VendorSupport vendorSupport, Connection sqlConnection, IdentifiedTable tableName, String connectionKey ) throws SQLException{
		ResultSet columnResults = null;
		ResultSet primaryKeyResults = null;
		List<ColumnDefinition> cds = Collections.emptyList();
		try{
			primaryKeyResults = vendorSupport.findPrimaryKeys(sqlConnection, schema, table);
			Set<String> primaryKeys = new HashSet<String>();
			// open a try/finally for close the primaryKeys ResultSet
			try {
				while(primaryKeyResults.next()){
					primaryKeys.add(primaryKeyResults.getString("COLUMN_NAME"));
				}
			} finally {
				primaryKeyResults.close();
				primaryKeyResults = null;
			}
			if(primaryKeys.isEmpty()){
				logger.log(Level.DEBUG, "No primary keys specified for table %s", tableName.getName());
			}
	        
			// If JTDS, query auto cols
	        Set<String> autoColumns = null;
	        // Only MSSQLServerJTDS queries sys.columns for identity columns of the table in the
	        // given schema. A failure there is logged and the lookup continues with whatever names
	        // were collected; other vendors pass null.
	        if (vendorSupport == VendorSupport.MSSQLServerJTDS) {
	        	
	        	autoColumns = new HashSet<String>();
	        	PreparedStatement stmt = null;
	        	
				try {
					stmt = sqlConnection.prepareStatement("SELECT name from sys.columns WHERE is_identity=1 AND object_id=(SELECT object_id from " +
							"sys.tables WHERE name=? AND schema_id = " +
							"(SELECT schema_id FROM sys.schemas WHERE name = ?) )");
					stmt.setString(1, table);
					stmt.setString(2, schema);
					ResultSet rs = stmt.executeQuery();

					while (rs.next()) {
						String columnName = rs.getString(1);
						autoColumns.add(columnName);
					}
					
				} catch (Exception e) {
					logger.log(Level.WARNING, e, "Failed to find auto cols");
				} finally {
					if (stmt != null) {
						try {
							stmt.close();
						} catch (Exception e) {
							logger.log(Level.WARNING, e, "Caught exception closing statement");
						}
					}
				}
				
			}
			
	        columnResults = vendorSupport.findColumns(sqlConnection, schema, table);
			cds = ColumnDefinition.create(vendorSupport, columnResults, primaryKeys, autoColumns, sqlConnection, connectionKey);

			logger.log(Level.DEBUG, "Read definition for %s table (%s columns)",
					tableName, cds.size());
		} finally {
			if(columnResults != null){
				columnResults.close();
			}			
			if(primaryKeyResults != null){
				primaryKeyResults.close();
			}			
		}
		return cds;
	}

	/**
	 * @param sqlConnection
	 * @param schemaName
	 * @param connectionKey
	 * @return the tables within the supplied schema
	 * @throws SQLException
	 */
	public Collection<IdentifiedTable> getTables(Connection sqlConnection, String schemaName, String connectionKey) throws SQLException {
		// The statement and result set are declared outside the try so the finally can close
		// whichever were opened. Each branch fills the same list with IdentifiedTable(name, null,
		// schemaName).
		PreparedStatement smt = null;
		ResultSet rs = null;
		try{
			VendorSupport vendorSupport = VendorSupport.getVendorSupport(sqlConnection); 

			Collection<IdentifiedTable> tables = new ArrayList<IdentifiedTable>() ;
			
			// VendorSupport.Oracle reads all_tables by owner and skips names starting with BIN$.
			// DB2 on z/OS reads sysibm.systables rows of type 'T' by creator. Every other vendor
			// uses findTable with a null table name and reads TABLE_NAME.
			if(VendorSupport.Oracle == vendorSupport) {
				final String findTablesInSchema = "SELECT table_name from all_tables where owner=?" ;
				smt = sqlConnection.prepareStatement(findTablesInSchema);
				smt.setString(1, schemaName);
				rs = smt.executeQuery();
				while(rs.next()) {
					String tableName = rs.getString(1);
					if (tableName.startsWith("BIN$")) {
						// Dropped in Oracle, but not yet purged
						continue;
					}
					tables.add(new IdentifiedTable(tableName, null, schemaName)) ;
				}
			} else if (VendorSupport.DB2 == vendorSupport && vendorSupport.isOnZOS(sqlConnection, connectionKey)) {
				smt = sqlConnection.prepareStatement("SELECT name from sysibm.systables where creator=? and type='T'");
				smt.setString(1, schemaName);
				rs = smt.executeQuery() ;
				while(rs.next()){
					String tableName = rs.getString(1) ;
					tables.add(new IdentifiedTable(tableName, null, schemaName)) ;
				}
			} else {
				rs = vendorSupport.findTable(sqlConnection, schemaName, null);
				while(rs.next()){
					String tableName = rs.getString("TABLE_NAME") ;
					tables.add(new IdentifiedTable(tableName, null, schemaName)) ;
				}
			}
			return tables ;
		}
		finally{
			if(rs!=null){
				rs.close() ;
			}
			if(smt!=null){
				smt.close() ;
			}
		}
	}
	
	
	/**
	 * Drops all of the tables within supplied schema
	 * @param vendorSupport 
	 * @param sqlConnection
	 * @param schemaName
	 * @param connectionKey
	 * @throws SQLException 
	 */
	public void dropAllTables(VendorSupport vendorSupport, Connection sqlConnection, String schemaName, String connectionKey) throws SQLException {
		// One Statement is created only when tables exist and is reused for every DROP. It is
		// closed in finally even when a DROP throws, which stops the remaining drops.
		Statement stmt = null;
		try{
			Collection<IdentifiedTable> tableNames = getTables(sqlConnection, schemaName, connectionKey);
			if(!tableNames.isEmpty()) {
				stmt = sqlConnection.createStatement();
	
				// considering the tables to be dropped one by one, convert identifiers if needed
				for (Iterator<IdentifiedTable> i = tableNames.iterator(); i.hasNext(); ) {
					IdentifiedTable tableName = i.next();
	
					String schema = tableName.getSchema();
					// Schema and table are quoted separately, each only when it is not all upper
					// case. For example, APP.ORDERS stays bare, while in sales.ORDERS only sales
					// is quoted.
					if (vendorSupport.useQuotedIdentifiers() && !schema.toUpperCase().equals(schema)) {
                        schema = vendorSupport.quoteIdentifier(schema);
					}
					
					String table = tableName.getName();
					if (vendorSupport.useQuotedIdentifiers() && !table.toUpperCase().equals(table)) {
                        table = vendorSupport.quoteIdentifier(table);
					}
					
		        	String dropSql = "DROP TABLE " +
	        			schema + "." +
	        			table;
		        	stmt.execute(dropSql);
				}
			}
		}finally{
			// release vendor JDBC statement resources
			if (stmt != null) {
				stmt.close();
			}
		}
	}

}
