package com.talnoro.ghv.jdbc.common;

import com.ibm.zaldarex.logging.Level;
import com.ibm.zaldarex.logging.Logger;
import com.ibm.zaldarex.logging.LoggerFactory;

import java.lang.reflect.Method;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * An enumeration that provides a location to store all the various vendor 
 * specific features.
 *
 */
public enum VendorSupport {
	
	DB2             (              "com.ibm.db2",               "com.ibm.db2.jcc.DB2Driver",                                    "CLOB",         "BLOB",         true ,  "IBM DB2"),
	H2              (               "org.h2",                   "org.h2.Driver",                                                "CLOB",         "BLOB",         true ,  "H2 Database"),
	MySQL           (                "com.mysql",               "com.mysql.Driver",                                            "LONGTEXT",     "LONGBLOB",     false,  "MySQL"),
	MSSQLServer     (                  "com.microsoft.sqlserver.jdbc",         "com.microsoft.sqlserver.jdbc.SQLServerDriver",                    "VARCHAR(MAX)", "VARBINARY(MAX)", false,  "Microsoft SQL Server"),
	MSSQLServerJTDS (                  "net.sourceforge.jtds.jdbc",            "net.sourceforge.jtds.jdbc.Driver",                            "VARCHAR(MAX)", "VARBINARY(MAX)", false,  "Microsoft SQL Server (JTDS)"),
	Oracle          (                      "oracle",                        "oracle.jdbc.OracleDriver",                                     "CLOB",         "BLOB",         true ,  "Oracle Database") {

        /**
         * Connections wrapped by WebSphere require an explicit non-XA connection.
         */
        @Override
        public boolean requiresExplicitNonXAConnection(Connection conn) {
        	// This uses the same exact class-name test as unwrapConnection. Other Oracle
        	// connections need no explicit non-XA request.
        	if(conn.getClass().getName().equals("com.ibm.ws.rsadapter.jdbc.WSJdbcConnection")) {
        		return true;
        	}
        	
        	return false;
        }
	},
	
	Derby           (                  "org.apache.derby",         "org.apache.derby.jdbc.ClientDriver",                           "CLOB",         "BLOB",         true ,  "Apache Derby"),
	
	Default         (                      "xxx",                           null,                                           "CLOB",         "BLOB",         true ,  "Unknown database");

	private final String     driverClassName;
    private final String     classPrefix;
    private final String     clobDataType;
    private final String     blobDataType;
    private final boolean    useQuotedIdentifiers;
    private final String     description;
    private static final String SPACER = " ";
    
    private static Logger logger = LoggerFactory.getLogger(VendorSupport.class.getName());
    
    /*
     * Regular expressions to detect the datatypes BINARY, VARBINARY and CHAR..FOR
     * BIT DATA, used to map between the Derby and MySQL forms of these types.
     */
    private final Pattern BINARY_PATTERN = Pattern.compile("\\s*BINARY\\s*\\((\\s*\\d+\\s*)\\)\\s*", Pattern.CASE_INSENSITIVE);
    private final Pattern VARBINARY_PATTERN = Pattern.compile("\\s*VARBINARY\\s*\\((\\s*\\d+\\s*)\\)\\s*", Pattern.CASE_INSENSITIVE);
    private final Pattern CHAR_FOR_BIT_PATTERN = Pattern.compile("\\s*CHAR\\s*\\((\\s*\\d+\\s*)\\)\\s*FOR\\s+BIT\\s+DATA\\s*", Pattern.CASE_INSENSITIVE);
    private final Pattern VARCHAR_FOR_BIT_PATTERN = Pattern.compile("\\s*VARCHAR\\s*\\((\\s*\\d+\\s*)\\)\\s*FOR\\s+BIT\\s+DATA\\s*", Pattern.CASE_INSENSITIVE);
    
    private final Pattern BLOB_PATTERN = Pattern.compile("\\s*BLOB\\s*\\((\\s*\\d+\\s*)\\)\\s*", Pattern.CASE_INSENSITIVE);
    private final Pattern CLOB_PATTERN = Pattern.compile("\\s*CLOB\\s*\\((\\s*\\d+\\s*)\\)\\s*", Pattern.CASE_INSENSITIVE);
    
    /*
     * Matches DATETIME, SMALLDATETIME and DATETIME2, each with an optional
     * parenthesised precision.
     */
    private final Pattern DATETIME_PATTERN = Pattern.compile("\\s*(?:SMALL)?DATETIME2?\\s*\\(?\\s*\\d*\\s*\\)?\\s*", Pattern.CASE_INSENSITIVE);    
    private final Pattern TIME_PATTERN = Pattern.compile("\\s*TIME\\s*\\(?\\s*(\\d+)\\s*\\)?\\s*", Pattern.CASE_INSENSITIVE);
    
	private final Pattern NOTNULL_PATTERN = Pattern.compile("(?:NOT\\s+NULL)", Pattern.CASE_INSENSITIVE);
	private final Pattern NULL_PATTERN = Pattern.compile("(?:NULL)", Pattern.CASE_INSENSITIVE);
	private final Pattern IDENTITY_PATTERN = Pattern.compile("(?:GENERATED\\s+BY\\s+DEFAULT\\s+AS\\s+IDENTITY\\s*\\(\\s*START\\s+WITH\\s*(\\s*\\d+\\s*)\\,\\s*INCREMENT\\s+BY\\s*\\d+\\s*(\\,\\s*NO\\s+CACHE)?\\s*\\))", Pattern.CASE_INSENSITIVE);
	private final Pattern IDENTITY_PATTERN2 = Pattern.compile("(?:IDENTITY)|(?:AUTO_INCREMENT)|(?:GENERATED\\s+AS\\s+IDENTITY)", Pattern.CASE_INSENSITIVE);
	
    private static final String EMPTY_STRING = "";
	
	private static Set<String> defaultVendors = ConcurrentHashMap.newKeySet();

	/**
	 * The argument list is the JDBC driver class prefix, the JDBC driver class
	 * name, the vendor-specific CLOB data type, the vendor-specific BLOB
	 * data type, whether to use quoted identifiers and a description.
	 * 
	 * @param classPrefix
	 * @param driverClassName
	 * @param clobDataType
	 * @param blobDataType
	 * @param useQuotedIdentifiers
	 * @param description
	 */
	private VendorSupport(String classPrefix, String driverClassName, String clobDataType, String blobDataType, boolean useQuotedIdentifiers, String description) {
		this.classPrefix  = classPrefix;
		this.driverClassName = driverClassName;
		this.clobDataType = clobDataType;
		this.blobDataType = blobDataType;
		this.useQuotedIdentifiers = useQuotedIdentifiers;
		this.description = description;
	}
	
	@Override
	public String toString() {
		return description;
	}

	public String getDriverClassName() {
		return driverClassName;
	}
	
	/**
	 * Inspects a connection and returns true if the connection is supposed to be pulled out as a non-XA
	 * connection from a pool associated with a transactional data source. Otherwise, this returns false
	 * @param conn
	 * 	The JDBC connection that we will inspect
	 * @return whether to take an explicit non-XA connection
	 */
	public boolean requiresExplicitNonXAConnection(Connection conn) {
		return false;
	}

	
	/**
	 * Provided with a connection, peel off known wrappers to expose a native underlying
	 * vendor Connection to query on the real database type.
	 * 
	 * @param conn
	 * 	A JDBC Connection
	 * @return
	 * 	The unwrapped JDBC connection
	 */
	
	private static Connection unwrapConnection(Connection conn) {
		String connClass = conn.getClass().getName();
		
		
		logger.log(Level.DEBUG, "Original connection class %s", connClass);

		// Only this exact WebSphere wrapper class is unwrapped. Any other wrapper passes through
		// unchanged and is matched by its own class name.
		if (connClass.equals("com.ibm.ws.rsadapter.jdbc.WSJdbcConnection")) {
			try {
				/*
				 * Under WebSphere the connection is a wrapper; WSCallHelper
				 * exposes the vendor's native connection behind it.
				 */
		         Class<?> clazz = Class.forName("com.ibm.websphere.rsadapter.WSCallHelper");

		         Method m = clazz.getMethod("getNativeConnection", new Class<?>[]{Object.class});
		         // Any failure in the reflective call is logged, and the wrapper itself is
		         // returned, so callers always get a non-null connection back.
		         conn = (Connection) m.invoke(null, new Object[]{conn});
			}
			catch(Exception ex) {
				logger.log(Level.ERROR, ex, "Unable to extract real data from WebSphere connection"); //$NON-NLS-1$
			}
		}
		return conn;
	}
	
	/**
	 * Get the VendorSupport enum corresponding to a given JDBC Connection
	 * 
	 * @param conn
	 * 	A JDBC Connection
	 * @return
	 * 	The corresponding VendorSupport enum
	 */
	public static VendorSupport getVendorSupport(Connection conn) {
		conn = unwrapConnection(conn);
		
		// First we look for known driver classes.
		
		String connClass = conn.getClass().getName();
		
		// Enum order matters: the first constant whose prefix starts the class name wins, so a
		// shorter prefix declared earlier would shadow a longer one. Default's prefix is never
		// expected to match a real class, so the loop normally falls through to the checks below.
		for (VendorSupport s: values()) {
			if (connClass.startsWith(s.classPrefix)) {
				return s;
			}
		}
		
		// Reached only when unwrapping left the WebSphere wrapper in place, for example because
		// WSCallHelper could not be loaded. The wrapped connection is then treated as DB2.
		if (connClass.startsWith("com.ibm.ws.rsadapter.jdbc")) {//$NON-NLS-1$
			return VendorSupport.DB2;
		}
		
		// The set only grows, so each unknown class is logged once per JVM rather than on every
		// call. It is a concurrent set, shared across threads.
		if (defaultVendors.add(connClass)) {
            logger.log(Level.ERROR, "Unrecognised JDBC driver vendor ''%s'', using default behaviour", connClass);
        }
		
		return Default;
	}
	
	/**
     * Get the VendorSupport enum corresponding to a given JDBC driver input class
     * 
     * @param connClass
     *         The Driver Input Class.  
     * Note that connClass can be null which is fine,- just means use the default 
     * @return
     *     The corresponding VendorSupport enum
     */
    public static VendorSupport getFromDriverClassName(String connClass) {


        if (connClass != null) {
            for (VendorSupport s: values()) {
                if (connClass.startsWith(s.classPrefix)) {
                    return s;
                }
            }
        }

        return Default;
    }
    
	public static boolean isCursor(String type) {
		if("CURSOR".equalsIgnoreCase(type) || "SYS_REFCURSOR".equalsIgnoreCase(type)) {
			return true;
		}
		return false;
	}
	
	public void setDefaultSchema(Connection conn, String schema) throws SQLException {
		// MySQL treats a schema as a catalog, so the JDBC catalog setter is used and no comparison
		// is made.
		if (this == MySQL) {
			conn.setCatalog(schema);
		}
		else {
			// Vendors other than MySQL look up the current schema first and only issue SET
			// statements when it differs. A null current schema still differs, so the statement
			// runs.
			String current = getDefaultSchema(conn);
			
			if (!schema.equals(current)) {
				// Mixed- or lower-case names are quoted to keep their case. All-upper names stay
				// bare, so the database folds them as usual, for example "app" becomes "\"app\""
				// but "APP" stays APP.
				if (this.useQuotedIdentifiers()) {
					if (!schema.toUpperCase().equals(schema)) {
						schema = this.quoteIdentifier(schema);
					}
				}

				String q1 = null;
				String q2 = null;

				switch (this) {
				case Derby:
					q1 = "SET CURRENT SCHEMA = " + schema;//$NON-NLS-1$
					break;
				case DB2:
					q1 = "SET CURRENT SCHEMA = " + schema;//$NON-NLS-1$
					// DB2 also sets the function path so that unqualified routines resolve in the
					// same schema as tables.
					q2 = "SET CURRENT PATH = " + schema;//$NON-NLS-1$
					break;
				case H2:
					q1 = "SET SCHEMA " + schema;//$NON-NLS-1$
					break;
				case MSSQLServer:
				case MSSQLServerJTDS:
					// SQL Server cannot change a session's default schema through SQL, so this
					// fails loudly instead of silently doing nothing.
					throw new SQLException("The GH JDBC Driver is unable to set the schema name on a connection to MS SQL Server. Please use IBM Rational Integration Tester to set the simulation schema name to match the default schema for the simulation user.");
				case Oracle:
					q1 = "alter session set current_schema = " + schema;//$NON-NLS-1$
					break;
				default:
					break;
				}

	            logger.log(Level.DEBUG, "Setting user schema with sql: %s", q1);
		       
				// Default has no statement, so the call is a no-op after the debug log.
				if (q1 == null) {
					return;
				}

				Statement st = null;

				try {
					st = conn.createStatement();
					st.execute(q1);
					
					if (q2 != null) {
						st.execute(q2);
					}
				} 
				catch (SQLException ex) {
		             // A failed SET is only logged. The caller carries on with whatever schema the
		             // session already had.
		             logger.log(Level.WARNING, ex, "Failed to set the schema name for a connection");
				}
				finally {
					DbHelper.closeStatement(st);
				}
			}
		}
	}

	public String getDefaultSchema(Connection conn) {
		String result = null;
		Statement st = null;
		ResultSet rs = null;
		
		try {
			String q = null;
			
			switch (this) {
			case Derby:
				q = "select current schema from sysibm.sysdummy1";//$NON-NLS-1$
				break;
			case DB2:
				q = "select current_schema from sysibm.sysdummy1";//$NON-NLS-1$
				break;
			case H2:
				q = "call schema()";//$NON-NLS-1$
				break;
			case MSSQLServer:
            case MSSQLServerJTDS:
				q = "select SCHEMA_NAME()";//$NON-NLS-1$
				break;
			case Oracle:
				q = "select sys_context('userenv','current_schema') from dual";//$NON-NLS-1$
				break;
			case MySQL:
				q = "select schema()";//$NON-NLS-1$
				break;
			default:
				break;
			}

	        logger.log(Level.DEBUG, "Querying user schema with sql: %s", q);

			// Default has no query and returns null without touching the connection.
			if (q == null) {
				return null;
			}
	          
			st = conn.createStatement();
			rs = st.executeQuery(q);
			// rs.next() is not checked. An empty result makes getString throw SQLException, which
			// is logged, and the method returns null.
			rs.next();
			result = rs.getString(1);
			rs.close();
			st.close();
			
			switch (this) {
			case DB2:
				// It seems that some configurations return the current_schema with
				// lots of trailing spaces. This causes problems, so if we know that
				// we're dealing with DB2, then it should be safe to trim the result: 
				result = result.trim();				
				break;
			default:
				break;
			}
			
		}
		catch (SQLException ex) {
			logger.log(Level.ERROR, ex, "Caught exception while querying user schema");
		}
		finally {
			DbHelper.closeResultSet(rs);
			DbHelper.closeStatement(st);
		}
		
		return result;
	}
	
	/**
	 * Does the database vendor support the concept of schemas (i.e. named,
	 * sub-groupings of tables)?
	 * 
	 * @return
	 * 	true if schemas are supported
	 */
	public boolean supportsSchemas() {
		return this == Default ? false : true;
	}
	
	/**
	 * Does the database vendor support calling stored procedures?
	 * 
	 * @return
	 * 	true if stored procedures are supported, false otherwise
	 */
	public boolean supportsProcedures() {
		return (
				this == DB2 ||
				this == MSSQLServer ||
				this == MSSQLServerJTDS ||
				this == Oracle ||
				this == MySQL
				);
	}
	
	/**
	 * Does the database vendor support supply stored procedures with the same
	 * number of arguments but with different argument types?
	 * 
	 * @return
	 * 	true if overloaded procedures are supported
	 */
	public boolean supportsOverloadedProcedures() {
		return this == DB2;
	}

	/**
	 * Does the database vendor support the output of stored procedures returning
	 * integer result values.
	 * 
	 * @return
	 * 	true if procedures supports return values.
	 */
	public boolean supportsProcedureReturnValues() {
		return (
				this == DB2 ||
				this == MSSQLServer ||
				this == MSSQLServerJTDS
				);
	}
	
	public boolean supportsOutOnlyParameters() {
		return (
				this != MSSQLServer &&
				this != MSSQLServerJTDS
				);
	}
	
	public boolean supportsOutCursorParameters() {
		return this == DB2 || this == Oracle;
	}
	
	public boolean supportsProcedureResultSets() {
		return (
				this == DB2 ||
				this == MSSQLServer ||
				this == MSSQLServerJTDS ||
				this == MySQL
				);
	}
	
	public boolean supportsSequences() {
		return (
				this != MySQL &&
				this != MSSQLServer &&
				this != MSSQLServerJTDS
				);
	}

	public StoredProcedureStrategy getStoredProcedureStrategy(String schema) {
		switch (this) {
		case DB2:
			return new StoredProcedureDB2();
			
		case MSSQLServer:
		case MSSQLServerJTDS:
			return new StoredProcedureSQLServer(schema, this);
			
		case Oracle:
			return new StoredProcedureOracle();
			
		case MySQL:
			return new StoredProcedureMySQL();
			
		default:
			return null;
		}
	}
	
	/**
	 * Get the vendor-specific name of the CLOB data type
	 * 
	 * @return
	 * 	The vendor-specific name of the CLOB data type
	 */
	public String getCLOBDataType() {
		return this.clobDataType;
	}
	
	/**
	 * Get the vendor-specific name of the BLOB data type
	 * 
	 * @return
	 * 	The vendor-specific name of the BLOB data type
	 */
	public String getBLOBDataType() {
		return this.blobDataType;
	}
	
	/**
	 * Should quoted identifiers be used in the vendor's SQL?
	 *  
	 * @return
	 * 	true if quoted identifiers should be used; false otherwise
	 */
	public boolean useQuotedIdentifiers() {
		return this.useQuotedIdentifiers;
	}
	
	/**
	 * Return the vendor-specific quoted identifier
	 * 
	 * @param id
	 * 	An identifier without its quotes
	 * @return
	 * 	The vendor-specific quoted identifier
	 */
	public String quoteIdentifier(String id) {
		switch (this) {
		case MySQL:
			return "`" + id + "`";//$NON-NLS-1$//$NON-NLS-2$
		default:
			return "\"" + id + "\"";//$NON-NLS-1$//$NON-NLS-2$
		}
	}

	private char quote() {
		switch (this) {
		case MySQL:
			return '`';
		default:
			return '"';
		}
	}

	/**
	 * Return the vendor-specific string for requesting that duplicate row values should not
	 * be returned in result sets. 
	 *  
	 * @return
	 * 	The vendor-specific unique keyword
	 */
	public String getUniqueKeyword() {
		switch (this) {
		case Derby:
		case DB2:
		case MSSQLServer:
		case MSSQLServerJTDS:
		case MySQL:
			return "DISTINCT";//$NON-NLS-1$
		default:
			return "UNIQUE";//$NON-NLS-1$
		}
	}
	
	/**
	 * The cache is keyed by the caller's connection key, not the Connection object. Entries are
	 * never removed, and only successful lookups are cached, so a failure is retried on the next
	 * call.
	 */
	private static Map<String, Boolean> zOSConnections = new ConcurrentHashMap<String, Boolean>();
	/**
	 * If the database is IBM DB2 then this method queries the database and returns true if
     * running on z OS (otherwise it is false). For any other vendor this is short circuited and
     * we always get false.
	 * @param conn
	 * 	  A Connection required to query details
	 * @param connectionKey
	 *    Key used to store and retrieve the value against
	 *
	 * @return the answer - true for z OS
	 */
	public boolean isOnZOS(Connection conn, String connectionKey) {
	
		if (this == DB2) {
            Boolean value = zOSConnections.get(connectionKey);
            if (value != null) {
                return value;
            }

            try {
                DatabaseMetaData metaData = conn.getMetaData();
                String canonicalDatabaseName = metaData.getDatabaseProductName();
                
                Boolean result = Boolean.FALSE;
                // The test is exact and case-sensitive. Other DB2 platforms report longer product
                // names and cache false.
                if ("DB2".equals(canonicalDatabaseName)) { //$NON-NLS-1$
                    // z OS is taken to report the product name as exactly DB2
                    result = Boolean.TRUE;
                }
                zOSConnections.put(connectionKey, result);
                // Non-DB2 vendors and failed metadata queries both return false without caching.
                return result;
            } catch (SQLException e) {
                logger.log(Level.WARNING, e, "Unable to query database product name");
            }
        }

		return false;
	}

	public String quoteIfNeeded(String s) {
		// This uses the same rule as setDefaultSchema: only names that are not already upper case
		// are quoted.
		if (this.useQuotedIdentifiers && !s.toUpperCase().equals(s)) {
			return quoteIdentifier(s);
		}

		return s;
	}
	
	public String deQuoteIdentifier(String s) {
		// The minimum length of 3 requires at least one character between the quotes, so "\"\"" is
		// returned as is. Backticks are only accepted for MySQL.
		if (s != null && s.length() >= 3) {
			char first = s.charAt(0);
			char last = s.charAt(s.length() - 1);
			
			boolean unquote = false;
			
			switch (this) {
			case MySQL:
				if (first == '`' && last == '`') {
					unquote = true;
					break;
				}
				// otherwise fall through and also accept double quotes
			default:
				if (first == '"' && last == '"') {
					unquote = true;
				}
				break;
			}
			
			if (unquote) {
				return s.substring(1, s.length() - 1);
			}

		}
		return s;
	}

	public String handleName(String s) {
		if (s != null) {
			// Unlike deQuoteIdentifier, this accepts both quote styles for every vendor and length
			// 2, so "\"\"" becomes "". Quoted names keep their case.
			if (s.length() >= 2 && s.charAt(0) == '"' && s.charAt(s.length() - 1) == '"') {
				return s.substring(1, s.length() - 1);
			}
			else
			if (s.length() >= 2 && s.charAt(0) == '`' && s.charAt(s.length() - 1) == '`') {
				return s.substring(1, s.length() - 1);
			}
			else
			if (this.useQuotedIdentifiers()) {
            	s = s.toUpperCase();
            }
		}
		return s;
	}

	/**
	 * This function is used to return a valid data type for simulations on other DBMS.
	 * @param s
	 * 	The user specified data type
	 * @return
	 * 	A modified data type to allow simulation customisation for other DBMS
	 */
	public String mapDataType(String s) {		
        // These mappings apply to every vendor and are checked before the vendor-specific ones.
        if ("BOOLEAN".equalsIgnoreCase(s)) { //$NON-NLS-1$
            return "SMALLINT"; //$NON-NLS-1$
        } else if ("BINARY_INTEGER".equalsIgnoreCase(s)) { //$NON-NLS-1$
            return "INTEGER"; //$NON-NLS-1$
        }

		// Add cursor check here so we don't have to modify the code below
		if(VendorSupport.isCursor(s)) {
			return "INT";
		}
		
		if (this == Derby) {
			if ("BINARY_FLOAT".equalsIgnoreCase(s)) { //$NON-NLS-1$
	            return "REAL"; //$NON-NLS-1$
	        } else if ("BINARY_DOUBLE".equalsIgnoreCase(s)) { //$NON-NLS-1$
	            return "DOUBLE"; //$NON-NLS-1$
	        } else if ("TINYINT".equalsIgnoreCase(s)) { //$NON-NLS-1$
	            return "INT"; //$NON-NLS-1$
	        } else if ("TINYTEXT".equalsIgnoreCase(s)) { //$NON-NLS-1$
	            return "CLOB (256)"; //$NON-NLS-1$
	        } else if ("TEXT".equalsIgnoreCase(s)) { //$NON-NLS-1$
	            return "CLOB (65536)"; //$NON-NLS-1$
	        } else if ("MEDIUMTEXT".equalsIgnoreCase(s)) { //$NON-NLS-1$
	            return "CLOB (16777216)"; //$NON-NLS-1$
	        } else if ("LONGTEXT".equalsIgnoreCase(s)) { //$NON-NLS-1$
	            return "CLOB"; //$NON-NLS-1$
	        } else if ("TINYBLOB".equalsIgnoreCase(s)) { //$NON-NLS-1$
	            return "BLOB (256)"; //$NON-NLS-1$
	        } else if ("MEDIUMBLOB".equalsIgnoreCase(s)) { //$NON-NLS-1$
	            return "BLOB (16777216)"; //$NON-NLS-1$
	        } else if ("LONGBLOB".equalsIgnoreCase(s)) { //$NON-NLS-1$
	            return "BLOB"; //$NON-NLS-1$
	        } else if ("VARBINARY(MAX)".equalsIgnoreCase(s)) { //$NON-NLS-1$
	            return "BLOB"; //$NON-NLS-1$
	        } else if ("VARCHAR(MAX)".equalsIgnoreCase(s)
	                || "NVARCHAR(MAX)".equalsIgnoreCase(s)
	                || "NTEXT".equalsIgnoreCase(s)) { //$NON-NLS-1$ //$NON-NLS-2$
	            return "CLOB"; //$NON-NLS-1$
	        } else if ("BIT".equalsIgnoreCase(s)) { //$NON-NLS-1$
	            return "SMALLINT"; //$NON-NLS-1$
	        } else if ("MONEY".equalsIgnoreCase(s)) { //$NON-NLS-1$
	            return "DECIMAL(20,4)"; //$NON-NLS-1$
	        } else if ("SMALLMONEY".equalsIgnoreCase(s)) { //$NON-NLS-1$
	            return "DECIMAL(11,4)"; //$NON-NLS-1$
	        }
	        
	        // The replacements are case-sensitive, and their order matters. NCHAR is replaced
	        // first, which also turns NVARCHAR into VARCHAR, so the second test then finds
	        // nothing. For example, "NVARCHAR(10)" becomes "VARCHAR(10)".
	        if (s.contains("NCHAR")) { //$NON-NLS-1$
	            s = s.replace("NCHAR", "CHAR"); //$NON-NLS-1$ //$NON-NLS-2$
	        }
	        if (s.contains("NVARCHAR")) { //$NON-NLS-1$
	            s = s.replace("NVARCHAR", "VARCHAR"); //$NON-NLS-1$ //$NON-NLS-2$
	        }
	        if (s.contains("VARCHAR2")) { //$NON-NLS-1$
	            s = s.replace("VARCHAR2", "VARCHAR"); //$NON-NLS-1$ //$NON-NLS-2$
	        }
	        
	        // VARBINARY is tried before BINARY. Because BINARY_PATTERN uses matches() with leading
	        // \s*, it cannot match "VARBINARY(n)", so the order only reflects priority.
	        java.util.regex.Matcher m = VARBINARY_PATTERN.matcher(s);

	        if (m.matches()) {
                // The captured size keeps any spaces inside the brackets. For example, "VARBINARY(
                // 8 )" becomes "VARCHAR ( 8 ) FOR BIT DATA".
                return "VARCHAR (" + m.group(1) + ") FOR BIT DATA"; //$NON-NLS-1$ //$NON-NLS-2$
	        }
	        
	        m = BINARY_PATTERN.matcher(s);

	        if (m.matches()) {
	            return "CHAR (" + m.group(1) + ") FOR BIT DATA"; //$NON-NLS-1$ //$NON-NLS-2$
	        }
	        
	        // This also matches bare "DATETIME()" and forms with a precision. The precision is
	        // dropped.
	        if (DATETIME_PATTERN.matcher(s).matches()) {
	            return "TIMESTAMP"; //$NON-NLS-1$
	        }
	        
	        if (TIME_PATTERN.matcher(s).matches()) {
	            return "TIME"; //$NON-NLS-1$
	        }
		} else if (this == Oracle) {
            // The Oracle checks are exact and case-sensitive, unlike the other branches.
            if ("REAL".equals(s)) { //$NON-NLS-1$
                return "BINARY_FLOAT"; //$NON-NLS-1$
            } else if ("DOUBLE".equals(s) //$NON-NLS-1$
                    || "DOUBLE PRECISION".equals(s)) { //$NON-NLS-1$
                return "BINARY_DOUBLE"; //$NON-NLS-1$
            }
		} else if (this == MySQL) {
			java.util.regex.Matcher m = VARCHAR_FOR_BIT_PATTERN.matcher(s);

			if (m.matches()) {
				return "VARBINARY (" + m.group(1) + ")";//$NON-NLS-1$//$NON-NLS-2$
			}

			m = CHAR_FOR_BIT_PATTERN.matcher(s);

			if (m.matches()) {
				return "BINARY (" + m.group(1) + ")";//$NON-NLS-1$//$NON-NLS-2$
			}
			
			m = BLOB_PATTERN.matcher(s);
			
			if (m.matches()) {
				// parseInt fails with NumberFormatException on spaces captured inside the brackets
				// (such as "BLOB( 255 )") or on sizes above Integer.MAX_VALUE. Only the four exact
				// MySQL limits pick a sized type, and any other size becomes plain BLOB.
				switch (Integer.parseInt(m.group(1))) {
				case 255:
					return "TINYBLOB";
				case 65535:
					return "BLOB";
				case 16777215:
					return "MEDIUMBLOB";
				case Integer.MAX_VALUE:
					return "LONGBLOB";
				default:
					return "BLOB";
				}
			}

			m = CLOB_PATTERN.matcher(s);
			
			if (m.matches()) {
				switch (Integer.parseInt(m.group(1))) {
				case 255:
					return "TINYCLOB";
				case 65535:
					return "CLOB";
				case 16777215:
					return "MEDIUMCLOB";
				case Integer.MAX_VALUE:
					return "LONGCLOB";
				default:
					return "CLOB";
				}
			}
		}
		else if (this == MSSQLServer || this == MSSQLServerJTDS) {
			// SQL Server TIMESTAMP is a row-version type, so the date-time meaning is given as
			// datetime2.
			if ("TIMESTAMP".equalsIgnoreCase(s)) {
				return "datetime2";
			}
			else if ("BLOB".equalsIgnoreCase(s)) {//$NON-NLS-1$
				return this.getBLOBDataType();
			}
			else if ("CLOB".equalsIgnoreCase(s)) {//$NON-NLS-1$
				return this.getCLOBDataType();
			}
			
			java.util.regex.Matcher m = BLOB_PATTERN.matcher(s);

			if (m.matches()) {
				int size = Integer.parseInt(m.group(1));
				
				// Any size up to 2147483646 maps to VARBINARY(n) without checking the server's
				// per-column limit. Only exactly Integer.MAX_VALUE becomes VARBINARY(MAX).
				if (size < Integer.MAX_VALUE) {
					return "VARBINARY(" + size + ")";//$NON-NLS-1$//$NON-NLS-2$
				}
				else {
					return this.getBLOBDataType();
				}
			}

			m = CLOB_PATTERN.matcher(s);

			if (m.matches()) {
				int size = Integer.parseInt(m.group(1));
				
				if (size < Integer.MAX_VALUE) {
					return "VARCHAR(" + size + ")";//$NON-NLS-1$//$NON-NLS-2$
				}
				else {
					return this.getCLOBDataType();
				}
			}
		}
		
		return s;
	}
	
    /**
     * This function is used to scan an input String containing column attributes
     * for a potential NOT NULL/NULL and identity attributes and then reformat
     * these to match the expected database's format.
     * 
     * @param s
     *        The input string possibly containing NOT NULL, NULL and identity
     *        attributes
     * @return The output string with the null/not null attributes and identity
     *         attributes replaced with the vendor specific formats.
     */
    public String mapColumnAttributes(String s) {
	    String nnOrNStr = EMPTY_STRING;
	    String aiStr = EMPTY_STRING;
    	
    	// apply not null, if absent then null
        StringBuffer sb = new StringBuffer();
        // Only the first NOT NULL is removed. NULL is looked for only when NOT NULL is absent,
        // otherwise the NULL inside "NOT NULL" would match.
        java.util.regex.Matcher m = NOTNULL_PATTERN.matcher(s);
        
        if (m.find()) {
        	m.appendReplacement(sb, EMPTY_STRING);
        	nnOrNStr = "NOT NULL";
        }
        else {
            m = NULL_PATTERN.matcher(s);
        	if (m.find()) {
        		m.appendReplacement(sb, EMPTY_STRING);
        		nnOrNStr = "NULL";
        	}
        }
        
        // appendTail uses whichever matcher was last assigned, including a NULL matcher that found
        // nothing, which copies all of s.
        m.appendTail(sb);
        String output = sb.toString().trim();
        sb.setLength(0);
	    
	    // now apply identity/autoincrement
        int startIdx = -1;
        m = IDENTITY_PATTERN.matcher(output);
        
        if (m.find()) {
        	// The start value comes from group 1. It may carry spaces, so parseInt can throw on
        	// input like "START WITH 5 ,".
        	startIdx =  Integer.parseInt(m.group(1));
        	m.appendReplacement(sb, EMPTY_STRING);
        }
        else {
            m = IDENTITY_PATTERN2.matcher(output);
        	if (m.find()) {
        		m.appendReplacement(sb, EMPTY_STRING);
        		// The simple identity keywords carry no start value, so 1 is assumed.
        		startIdx = 1;
        	}
        }
        
        // Vendors for which getAIString returns "" drop the identity clause entirely, because it
        // was already removed from the output.
        if (startIdx > -1) {
        	aiStr = getAIString(startIdx);
        }
        
        m.appendTail(sb);
        output = sb.toString().trim();
        
        StringBuilder compound = new StringBuilder();
        // The output order is fixed: the null attribute, then identity, then any remaining text.
        // For example, "AUTO_INCREMENT NOT NULL" on Derby becomes "NOT NULL GENERATED BY DEFAULT
        // AS IDENTITY (START WITH 1, INCREMENT BY 1 )".
        compound.append(nnOrNStr);
        
        if (aiStr.length() > 0) {
        	compound.append(SPACER).append(aiStr);
        }
        
        if (output.length() > 0) {
        	compound.append(SPACER).append(output);
        }
        
        return compound.toString();
    }
    
    /**
     * Returns "" for vendors without auto-increment support here. Only Derby and DB2 use startIdx.
     */
    public String getAIString(int startIdx) {
    	String aiStart = EMPTY_STRING;
		switch (this) {
		case Derby:
			aiStart = "GENERATED BY DEFAULT AS IDENTITY (START WITH " + startIdx + ", INCREMENT BY 1 )";//$NON-NLS-1$
			break;
		case DB2:
			aiStart = "GENERATED BY DEFAULT AS IDENTITY (START WITH " + startIdx
					+ ", INCREMENT BY 1, NO CACHE )";//$NON-NLS-1$
			break;
		case MSSQLServer:
			aiStart = "IDENTITY";//$NON-NLS-1$
			break;
		case MSSQLServerJTDS:	
			aiStart = "IDENTITY";//$NON-NLS-1$
			break;
		case MySQL:
			aiStart = "AUTO_INCREMENT";
			break;
		default:
			break;
		}
		
		return aiStart;
    }

	/**
	 * This function is used to return a table name and schema name from a
	 * synonym name.
	 * 
	 * @param schema
	 *               The schema name of the synonym
	 * @param synonym
	 *               The synonym name
	 * @param conn
	 *               The connection to the database
	 * @param connKey
	 *               The connection key, used to cache whether a DB2 connection is on z OS.
	 * @return
	 * 	An array containing the schema name and the table name of the right hand side
	 * 	of a synonym, or null if none is found
	 */
	public String[] resolveSynonym(String schema, String synonym, Connection conn, String connKey) {

		if (this == DB2) {

			PreparedStatement ps = null;
			ResultSet rs = null;
			String[] result = null;

			try {
				// The z/OS result is cached per connKey, so passing the wrong key can pick the
				// wrong catalog query.
				if (isOnZOS(conn, connKey)) {
					// QUERY to get z OS synonym
					ps = conn
							.prepareStatement("select TBCREATOR, TBNAME from SYSIBM.SYSTABLES where CREATOR=? and NAME=?");//$NON-NLS-1$
				} else {
					// Query to get DB2 synonym
					ps = conn
							.prepareStatement("select BASE_TABSCHEMA, BASE_TABNAME from SYSCAT.TABLES where (TABSCHEMA='SYSPUBLIC' "
									+ "or TABSCHEMA=?) and TABNAME=?");//$NON-NLS-1$
				}
				ps.setString(1, schema);
				ps.setString(2, synonym);

				rs = ps.executeQuery();

				// Only the first row is used. Any SQLException is logged at debug level and gives
				// null.
				if (!rs.next()) {
					return result;
				} else {
					schema = rs.getString(1);
					synonym = rs.getString(2);
					result = new String[] { schema, synonym };
				}
			} catch (SQLException e) {
				logger.log(Level.DEBUG, e, "Caught exception looking up synonym");
			} finally {
				DbHelper.closeResultSet(rs);
				DbHelper.closeStatement(ps);
			}
			return result;
		}

		if (this == Oracle) {
			String[] result = null;
			PreparedStatement stmt = null;
			ResultSet rset = null;

			try {
				stmt = conn
						.prepareStatement("SELECT TABLE_OWNER, TABLE_NAME FROM ALL_SYNONYMS WHERE (OWNER=? "
								+ "OR OWNER='PUBLIC') AND SYNONYM_NAME=?");//$NON-NLS-1$
				stmt.setString(1, schema);
				stmt.setString(2, synonym);

				rset = stmt.executeQuery();

				if (rset.next()) {
					schema = rset.getString(1);
					synonym = rset.getString(2);
					result = new String[] { schema, synonym };
				}
			} catch (SQLException e) {
				logger.log(Level.DEBUG, e, "Caught exception looking up synonym");
			} finally {
				if (rset != null) {
					try {
						rset.close();
					} catch (SQLException e) {
					}
				}

				if (stmt != null) {
					try {
						stmt.close();
					} catch (SQLException e) {
					}
				}
			}
			return result;
		}

		if (this == MSSQLServer || this == MSSQLServerJTDS) {
			String[] result = null;
			PreparedStatement stmt = null;
			ResultSet rset = null;

			try {
				// The outer query compares against a single value, so the subquery must return at
				// most one row. A match on the synonym's schema and name satisfies this.
				stmt = conn.prepareStatement("SELECT SCHEMA_NAME(schema_id), OBJECT_NAME(object_id) FROM sys.objects WHERE object_id=(SELECT OBJECT_ID(base_object_name) FROM sys.synonyms WHERE SCHEMA_NAME(schema_id)=? AND OBJECT_NAME(object_id)=?)");//$NON-NLS-1$
				stmt.setString(1, schema);
				stmt.setString(2, synonym);

				rset = stmt.executeQuery();

				if (rset.next()) {
					schema = rset.getString(1);
					synonym = rset.getString(2);
					result = new String[] { schema, synonym };
				}
			} catch (SQLException e) {
				logger.log(Level.DEBUG, e, "Caught exception looking up synonym");
			} finally {
				if (rset != null) {
					try {
						rset.close();
					} catch (SQLException e) {
					}
				}

				if (stmt != null) {
					try {
						stmt.close();
					} catch (SQLException e) {
					}
				}
			}
			return result;
		}
		
		return null;
	}

	public ResultSet findTable(Connection conn, String schema, String table) throws SQLException {
		ResultSet result = null;
		DatabaseMetaData md = conn.getMetaData();
		
		if (this == VendorSupport.MySQL) {
			// MySQL exposes schemas as JDBC catalogs, so the schema goes in the catalog argument
			// with a null schema pattern. The same swap applies in the three finders below.
			result = md.getTables(schema, null, table, new String[] {"TABLE"});
		}
		else {
			result = md.getTables(null, schema, table, new String[] {"TABLE"});
		}
		
		return result;
	}
	
	public ResultSet findProcedureColumns(Connection conn, String schema, String proc) throws SQLException {
		ResultSet result = null;
		DatabaseMetaData md = conn.getMetaData();
		
		if (this == VendorSupport.MySQL) {
			result = md.getProcedureColumns(schema, null, proc, null);
		}
		else {
			result = md.getProcedureColumns(null, schema, proc, null);
		}
		
		return result;
	}

	public ResultSet findPrimaryKeys(Connection conn, String user, String table) throws SQLException {
		ResultSet result = null;
		DatabaseMetaData md = conn.getMetaData();
		
		if (this == VendorSupport.MySQL) {
			result = md.getPrimaryKeys(user, null, table);
		}
		else {
			result = md.getPrimaryKeys(null, user, table);
		}
		
		return result;
	}

	public ResultSet findColumns(Connection conn, String user, String table) throws SQLException {
		ResultSet result = null;
		DatabaseMetaData md = conn.getMetaData();
		
		if (this == VendorSupport.MySQL) {
			result = md.getColumns(user, null, table, null);
		}
		else {
			result = md.getColumns(null, user, table, null);
		}
		
		return result;
	}
    
    /*
     * input url to create a conection to a database, output is a canonical url
     * to distinguish connections by database (ideally the output url should point
     * at a unique database instance so two output URLs that match indicate a
     * single database instance)
     */
     public static String getCanonicalConnectionURL(String dbConnectionURL) {
      if (dbConnectionURL == null || dbConnectionURL.length() == 0) {
    	  return dbConnectionURL;
      }
      
    	// Lower-casing the whole URL also lower-cases database and host names, so URLs that differ
    	// only in case compare equal.
    	dbConnectionURL = dbConnectionURL.toLowerCase();
      
    	// currently handle only DB2
    	if (dbConnectionURL.startsWith("jdbc:db2://")) {

    		// jdbc:db2://<server>[:<port>]/<dbName>
    		int dbIndex = dbConnectionURL.indexOf('/', 11);
    		// A colon after the slash belongs to properties, not the port. The portIndex > dbIndex
    		// test below handles that case.
    		int portIndex = dbConnectionURL.indexOf(":", 11); // port index if present
    		int oldPortIndex = -1;
    		if ( dbIndex != -1 ) {
    			int colonIndex = dbConnectionURL.indexOf(":", dbIndex );
    			StringBuilder canonicalURL = new StringBuilder();
    			canonicalURL.append("jdbc:db2://");
    			canonicalURL.append(dbConnectionURL.substring(11, dbIndex));
    			if (portIndex == -1 || portIndex > dbIndex ) {
    				canonicalURL.append(":");
    				canonicalURL.append("446");
    			}
    			canonicalURL.append("/");
    			if (colonIndex == -1) {
    				canonicalURL.append(dbConnectionURL.substring(dbIndex+1));
    			} else {
    				canonicalURL.append(dbConnectionURL.substring(dbIndex+1, colonIndex));
    			}
    			return canonicalURL.toString();

    		}
    	}
      
    	// Non-DB2 URLs and DB2 URLs without a slash are returned lower-cased but otherwise
    	// unchanged.
    	return dbConnectionURL;
      }
}
