/*
 * Turns JDBC column metadata into column definitions and renders each one as a vendor-specific
 * column clause for a CREATE TABLE style statement. The two static create methods walk either
 * getColumns-style result set rows or ResultSetMetaData, build one instance per column and keep
 * only the first column of each name. Constructors may call resolveUdt, which asks UDTHelper for
 * the source type of a user-defined type and rewrites origTypeName, and for DB2 also the JDBC type
 * code. asSql joins the quoted name, the getType mapping, the NOT NULL suffix and an
 * auto-increment clause. getType can clear notNull as a side effect, so its result and the suffix
 * must be read in that order.
 */
package com.talnoro.ghv.jdbc.common;

import com.ibm.zaldarex.logging.Level;
import com.ibm.zaldarex.logging.Logger;
import com.ibm.zaldarex.logging.LoggerFactory;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Types;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * A column definition, specifying the column name, type and whether it's a primary key.
 */
public class ColumnDefinition {

	/**
	 * Hold a reference to the log object for this class.
	 */
	private static final String CLASS = ColumnDefinition.class.getName();
	/**
	 * Shared by all instances; getType logs a warning through it when no mapping is found, and the
	 * UDT paths log at debug level.
	 */
	private static final Logger logger = LoggerFactory.getLogger(CLASS);
	
	/**
	 * Length used for CHAR and NCHAR, and for NVARCHAR outside Derby, when the reported precision
	 * is zero or negative.
	 */
	private static final int DEFAULT_CHAR_LENGTH = 254;
	/**
	 * Length used for VARCHAR-style types, and for NVARCHAR on Derby, when the reported precision
	 * is zero or negative.
	 */
	private static final int DEFAULT_VARCHAR_LENGTH = 4000;
	
	/**
	 * Mutable through setName; the primary-key test in the row constructor uses the value read at
	 * construction.
	 */
	private String name;
	/**
	 * JDBC type code from java.sql.Types or a vendor code; resolveUdt can replace it for DB2 UDTs,
	 * which changes the getType branch taken.
	 */
	private int type;
	/**
	 * Vendor type name as reported; getType uses it to tell apart types that share a JDBC code,
	 * such as money versus plain DECIMAL.
	 */
	private String origTypeName;
	/**
	 * SOURCE_DATA_TYPE as read from the row; it is only read back by toString and is cleared once
	 * a DB2 UDT is resolved.
	 */
	private String origSourceType;
	private final int precision;
	private final int scale;
	private final boolean isPrimaryKey;
	/**
	 * Null means asSql adds no auto-increment clause; otherwise the value is passed to the
	 * vendor's getAIString.
	 */
	private Integer autoIncrementStart = null;
	/**
	 * Either empty or " NOT NULL" with its leading space, so asSql can append it directly after
	 * the type.
	 */
	private String notNull = "";
	
	
	/**
	 * Create a list of column definitions from a result set containing this information.
	 * 
	 * @param support the vendor-specific support
	 * @param rs the result set containing the table information
	 * @param pk a list of the column names that are a primary key (may be <code>null</code>)
	 * @param aiCols a set of column names that are auto-increment
	 * @param con the DB connection
	 * @param connectionKey the key of the connection, under which VendorSupport.isOnZOS keeps its answer
	 * @return a list of column definitions
	 * @throws SQLException if there is an error in the result set
	 */
	public static List<ColumnDefinition> create(final VendorSupport support, final ResultSet rs, final Set<String> pk, final Set<String> aiCols,
			final Connection con, final String connectionKey) throws SQLException {
		// HashSet.add returns false for a name already seen, so the first column with a given name
		// wins; the comparison is case-sensitive.
		final Set<String> duplicateCheck = new HashSet<String>();
		final List<ColumnDefinition> cols = new ArrayList<ColumnDefinition>();
		
		// Consumes the caller's cursor from its current position to the end; the result set is not
		// closed here.
		while (rs.next()) {
			// Every row is fully built, including any UDT lookup, before the DB2 row-id filter and
			// the duplicate check decide whether to keep it.
			final ColumnDefinition c = new ColumnDefinition(support, rs, pk, aiCols, false, con, connectionKey);
				
			// Ignore the column DB2_GENERATED_ROWID_FOR_LOBS added by DB2.
			if (support == VendorSupport.DB2 && "DB2_GENERATED_ROWID_FOR_LOBS".equals(c.name)) {
				continue;
			}

			// need to ensure no duplicate columns with same name
			if (duplicateCheck.add(c.name))
			{
				cols.add(c);
			}
		}
		// Columns come back in result set order; no rows gives an empty list.
		return cols;
	}

	/**
	 * Create a list of column definitions from result set meta data containing this information.
	 * 
	 * @param support the vendor-specific support
	 * @param meta the result set meta data containing the table information
	 * @param con the DB connection
	 * @param connectionKey the key of the connection, under which VendorSupport.isOnZOS keeps its answer
	 * @return a list of column definitions
	 * @throws SQLException
	 *             if there is an error in the result set
	 */
	public static List<ColumnDefinition> create(final VendorSupport support, final ResultSetMetaData meta, final Connection con, final String connectionKey)
			throws SQLException {
		final Set<String> duplicateCheck = new HashSet<String>();
		final List<ColumnDefinition> cols = new ArrayList<ColumnDefinition>();
		
		// ResultSetMetaData columns are numbered from 1, hence the loop bounds.
		int count = meta.getColumnCount();

		for (int i=1; i<=count; i++) {
			String name  = meta.getColumnName(i);
			int type = meta.getColumnType(i);
			int precision = meta.getPrecision(i);
			int scale = meta.getScale(i);
			int displaySize = meta.getColumnDisplaySize(i);
			String origTypeName = meta.getColumnTypeName(i);
			
			// Definitions built this way are never primary keys and never get NOT NULL or an
			// auto-increment clause, because metadata supplies neither.
			final ColumnDefinition c = new ColumnDefinition(name,type,origTypeName,precision,scale,displaySize, con, support, connectionKey);
			
			if (duplicateCheck.add(c.name))
			{
				cols.add(c);
			}
		}
		return cols;
	}
	
	/**
	 * Is this column data type usable when creating SQL statement<br>
	 * For example LOB types are excluded.
	 * 
	 * @param typeName the column <code>TYPE_NAME</code>
	 * @return <code>true</code> if usable
	 */
	public static boolean canBeUsedInSelect(final String typeName) {
		// Each test is a case-insensitive match on the whole string, so a null name matches none
		// of them and yields true.
		if ("BLOB".equalsIgnoreCase(typeName)
			|| "CLOB".equalsIgnoreCase(typeName)
			|| "NCLOB".equalsIgnoreCase(typeName)
			|| "CURSOR".equalsIgnoreCase(typeName)
			|| "SYS_REFCURSOR".equalsIgnoreCase(typeName)
			|| "XML".equalsIgnoreCase(typeName)
			|| "TEXT".equalsIgnoreCase(typeName)
			|| "NTEXT".equalsIgnoreCase(typeName)
			|| "VARBINARY(MAX)".equalsIgnoreCase(typeName)
			|| "VARCHAR(MAX)".equalsIgnoreCase(typeName)
		) {
			return false;
		} else {
			return true;
		}
	}

	
	/*
	 * Constructor for result set meta data columns.
	 */
	public ColumnDefinition(final String name,
			final int type,
			final String origTypeName,
			final int precision,
			final int scale,
			final int displaySize,
			final Connection con,
			final VendorSupport support,
			final String connectionKey)
	{
		// Used for query result metadata, where SOURCE_DATA_TYPE, NULLABLE and key information are
		// not available.
		this.name = name;
		this.type = type;
		this.origTypeName = origTypeName;
		this.origSourceType = null;
		this.precision = precision;
		this.scale = scale;
		this.isPrimaryKey = false;
		
		// resolve UDT data types
		if (support.equals(VendorSupport.DB2)) {
			logger.log(Level.DEBUG,
					MessageFormat.format(
						"Could not determine whether UDT resolution for column {0} is necessary, going to attempt UDT resolution...", name));
			resolveUdt(con, connectionKey);
		}
	}
	
	/**
	 * Constructor
	 * 
	 * @param support the vendor-specific support
	 * @param rs the result set positioned on the column row
	 * @param pk the primary key column names (may be <code>null</code>)
	 * @param aiCols the auto-increment column names
	 * @param isProcedure whether the row describes a procedure parameter
	 * @param con the DB connection
	 * @param connectionKey the key of the connection, under which VendorSupport.isOnZOS keeps its answer
	 * @throws SQLException if there is an error in the result set
	 */
	public ColumnDefinition(final VendorSupport support, final ResultSet rs, final Set<String> pk, final Set<String> aiCols, final boolean isProcedure,
			final Connection con, final String connectionKey) throws SQLException  {
		// Column labels follow the JDBC getColumns and getProcedureColumns row layouts; the two
		// layouts differ only in how size and scale are named.
		this.type = rs.getInt("DATA_TYPE");
		this.origTypeName = rs.getString("TYPE_NAME");
		
		if(isProcedure){
			this.precision = rs.getInt("PRECISION");
			this.scale = rs.getInt("SCALE");
			String pName = rs.getString("COLUMN_NAME");
			// Procedure parameter names with a leading @ lose it, e.g. "@id" becomes "id", so they
			// compare equal to plain names in pk and aiCols.
			if(pName.startsWith("@")) {
				pName = pName.substring(1);
			}
			this.name = pName;
		} else {
			this.precision = rs.getInt("COLUMN_SIZE");
			this.scale = rs.getInt("DECIMAL_DIGITS");
			this.name = rs.getString("COLUMN_NAME");
		}
		
		// resolve UDT data types
		if (support.equals(VendorSupport.DB2) || support.equals(VendorSupport.MSSQLServer) || support.equals(VendorSupport.MSSQLServerJTDS)) {
			try {
				// A non-null SOURCE_DATA_TYPE marks a distinct or reference type, which is when a
				// UDT lookup is worth its extra query.
				this.origSourceType = rs.getString("SOURCE_DATA_TYPE");
				if(origSourceType != null) {
					logger.log(Level.DEBUG,
							MessageFormat.format(
								"UDT resolution for column {0} is necessary, going to attempt UDT resolution...", name));
					resolveUdt(con, connectionKey);
				} else {
					logger.log(Level.DEBUG,
							MessageFormat.format(
								"UDT resolution for column {0} is not necessary.", name));
				}
			} catch (Exception e) {
				// attempt UDT resolution anyway
				logger.log(Level.DEBUG, e,
						MessageFormat.format(
							"Could not determine whether UDT resolution for column {0} is necessary, going to attempt UDT resolution...", name));
				resolveUdt(con, connectionKey);
			}
		}
		// Evaluated after the @ stripping, and a null pk set means no column is a key.
		this.isPrimaryKey = pk != null ? pk.contains(name) : false;
		
		// Procedure parameters never get an auto-increment clause.
		if (!isProcedure) {
			switch(support) {
			case MySQL:
				if ("YES".equals(rs.getString("IS_AUTOINCREMENT"))) {
					this.autoIncrementStart = Integer.valueOf(1);
				}
				break;
			
			case MSSQLServer:
				if ("YES".equals(rs.getString("IS_AUTOINCREMENT"))) {
					this.autoIncrementStart = Integer.valueOf(1);
				}
				break;
			
			case MSSQLServerJTDS: 
				// This driver path relies on the caller-supplied aiCols set instead of
				// IS_AUTOINCREMENT, so aiCols must be non-null here.
				if (aiCols.contains(name)) {
					this.autoIncrementStart = Integer.valueOf(0);
				}
				break;
				
			case Derby:
				final String isAI = rs.getString("IS_AUTOINCREMENT");
				final String colDef = rs.getString("COLUMN_DEF");
				if ("YES".equals(isAI) || "IDENTITY GENERATED ALWAYS".equals(colDef)) {
					// Start value is 9 times 10 to the power (precision - 2), cast to int:
					// precision 10 gives 900000000, precision 5 gives 9000, precision 1 gives 0,
					// and precision 19 exceeds int range, so the narrowing cast yields
					// Integer.MAX_VALUE.
					this.autoIncrementStart = Integer.valueOf((int) (9 * Math.pow(10, this.precision - 2)));
				}
				break;
				
			case DB2:
				final String isAIC = rs.getString("IS_AUTOINCREMENT");
				final String colDefC = rs.getString("COLUMN_DEF");
				if ("YES".equals(isAIC) || "IDENTITY GENERATED ALWAYS".equals(colDefC)) {
					this.autoIncrementStart = Integer.valueOf((int) (9 * Math.pow(10, this.precision - 2)));
				}
				break;
				
			default:
				// do nothing
			}
		}
		
		// Only the explicit columnNoNulls value adds the constraint; columnNullableUnknown leaves
		// the column nullable.
		if (DatabaseMetaData.columnNoNulls == rs.getInt("NULLABLE")) {
			this.notNull = " NOT NULL";
		}
	}
	
	/**
	 * Derby gets plain CHAR instead of NCHAR. A precision of 2000 or more, including
	 * Integer.MAX_VALUE, leaves the empty string, which getType's null check does not treat as a
	 * failed lookup. Example: precision 100 on another vendor gives "NCHAR(100)".
	 */
	private String getNCHARString(VendorSupport support, int precision) {
		String result = "";
		
		switch (support){
			case Derby: 
				if (precision  <=  0) {
					result = "CHAR" + "(" + DEFAULT_CHAR_LENGTH + ")";
				}		
				else if (precision < Integer.MAX_VALUE) {
					if(precision < 2000) {
						result = "CHAR" + "(" + precision + ")";
					}
				}
				break;
			default:
				if (precision <= 0) {
					result = "NCHAR" + "(" + DEFAULT_CHAR_LENGTH + ")";				
				} else if (precision < Integer.MAX_VALUE) {
					if (precision < 2000) {
						result = "NCHAR" + "(" + precision + ")";
					}
				}
		}		
		return result;
	}
	
	/**
	 * Unlike getNCHARString there is no 2000 cap: any precision from 1 to Integer.MAX_VALUE - 1 is
	 * written out, e.g. 500 gives "NVARCHAR(500)" or "VARCHAR(500)" on Derby; Integer.MAX_VALUE
	 * leaves the empty string.
	 */
	private String getNVARCHARString(VendorSupport support, int precision) {
		String result = "";
		
		switch (support){
			case Derby: 
				if (precision  <=  0) {
					result = "VARCHAR" + "(" + DEFAULT_VARCHAR_LENGTH + ")";
				}		
				else if (precision < Integer.MAX_VALUE) {
					result = "VARCHAR" + "(" + precision + ")";
				}
				break;
			default:
				if (precision <= 0) {
					result = "NVARCHAR" + "(" + DEFAULT_CHAR_LENGTH + ")";				
				} else if (precision < Integer.MAX_VALUE) {
					result = "NVARCHAR" + "(" + precision + ")";
				}
		}
		return result;
	}
	
	/**
	 * Is this column data type usable for specified database when creating SQL statement<br>
	 * For example LOB types are excluded.
	 * 
	 * @param vendorSupport the {@link VendorSupport} type (may affect boolean result)
	 * @return <code>true</code> if usable
	 */
	public boolean canBeUsedInSelect(final VendorSupport vendorSupport) {
		// Tests the mapped target type rather than origTypeName, so the answer depends on the
		// vendor, e.g. a CLOB column is checked against that vendor's getCLOBDataType string.
		return canBeUsedInSelect(getType(vendorSupport));
	}

	
	/**
	 * Java evaluates the concatenation left to right, so getType runs before notNull is read and a
	 * Derby BINARY reset is already reflected. The char ' ' plus a String gives string
	 * concatenation, not a numeric sum.
	 */
	public String asSql(final VendorSupport support) {
		String aiString = "";
		if (autoIncrementStart != null) {
			aiString = ' ' + support.getAIString(autoIncrementStart.intValue());
		}
		return support.quoteIfNeeded(name) + ' ' + getType(support) + notNull + aiString;
	}
	
	public boolean isPrimaryKey() {
		return this.isPrimaryKey;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	/**
	 * Maps the JDBC type code to a vendor type string, using origTypeName, precision and scale to
	 * choose among variants; CHAR and VARCHAR fall through into wider cases, and null is returned
	 * when nothing matches.
	 */
	public String getType(final VendorSupport support) {
		String theType = null;

		switch (this.type) {
		case Types.NCHAR:
			theType = getNCHARString(support, this.precision);		
			break;	
		case Types.NVARCHAR:
			theType = getNVARCHARString(support, this.precision);						
			break;
		case Types.LONGNVARCHAR:
			// SQL Server keeps NTEXT and XML by name; Derby stores either as its CLOB type;
			// everything else becomes LONGNVARCHAR with a length.
			if ((support == VendorSupport.MSSQLServer || support == VendorSupport.MSSQLServerJTDS ) && "NTEXT".equalsIgnoreCase(this.origTypeName)) {
				theType = "NTEXT";
			}
			else if ((support == VendorSupport.MSSQLServer || support == VendorSupport.MSSQLServerJTDS ) && "XML".equalsIgnoreCase(this.origTypeName)) {
				theType = "XML";
			}
			else if (support == VendorSupport.Derby && ("NTEXT".equalsIgnoreCase(this.origTypeName) || "XML".equalsIgnoreCase(this.origTypeName))) {
				theType = VendorSupport.Derby.getCLOBDataType();
			}
			else if (precision <= 0) {
				theType = "LONGNVARCHAR" + "(" + DEFAULT_VARCHAR_LENGTH + ")";
			} 
			else if (precision < Integer.MAX_VALUE) {
				theType = "LONGNVARCHAR" + "(" + precision + ")";
			}
			break;
		case Types.SQLXML:
			theType = "XML";
			break;
		case Types.NCLOB:
			theType = "NCLOB";
			break;
		// Derby has no BIT type, so BOOLEAN is used.
		case Types.BIT:
			if (support == VendorSupport.Derby) {
				theType = "BOOLEAN";
			} else {
				theType = "BIT";
			}
			break;
		case Types.BOOLEAN:
			theType = "BOOLEAN";
			break;
		case Types.BIGINT:
			theType = "BIGINT";
			break;
		// Checks run in order: hierarchyid, MySQL tinyblob of size 255, then any length below
		// Integer.MAX_VALUE. A "FOR BIT DATA" origin, or Derby, gives VARCHAR ... FOR BIT DATA;
		// maximum length becomes a BLOB type.
		case Types.VARBINARY:
			if ("hierarchyid".equals(origTypeName) && support == VendorSupport.MSSQLServer) {
				theType = origTypeName;
			} else if ("hierarchyid".equals(origTypeName) && support == VendorSupport.Derby) {
				theType = "VARCHAR" + "(" + precision + ")";
			} else if ("tinyblob".equalsIgnoreCase(origTypeName) && precision == 255) {
				if (support == VendorSupport.MySQL) {
					theType = origTypeName;
				} else {
					theType = "BLOB" + " (" + precision + ")";
				}
			} else if (precision < Integer.MAX_VALUE) {
				if (origTypeName != null && origTypeName.toUpperCase().endsWith("FOR BIT DATA")) {
					theType = "VARCHAR" + "(" + precision + ")" + " FOR BIT DATA";
				} else if (support == VendorSupport.Derby) {
					theType = "VARCHAR" + "(" + precision + ")" + " FOR BIT DATA";
				} else {
					theType = "VARBINARY" + "(" + precision + ")";
				}
			} else if (support == VendorSupport.MySQL) {
				// maximum length is mapped like LONGVARBINARY
				theType = "LONGBLOB";
			} else {
				theType = support.getBLOBDataType();
			}
			
			break;
		case Types.BINARY:
			if (support == VendorSupport.MySQL && "tinyblob".equalsIgnoreCase(origTypeName)) {
				theType = "TINYBLOB";
			} else if (("timestamp".equals(origTypeName) || "rowversion".equals(origTypeName))
					&& (support == VendorSupport.MSSQLServer || support == VendorSupport.MSSQLServerJTDS)) {
				theType = "rowversion";
			} else if (origTypeName != null && origTypeName.toUpperCase().endsWith("FOR BIT DATA")) {
				theType = "CHAR" + "(" + precision + ")" + " FOR BIT DATA";
			} else if (support == VendorSupport.Derby) {
				// Derby BINARY columns lose NOT NULL; this write persists on the instance and
				// affects every later asSql call, whatever the vendor.
				theType = "CHAR" + "(" + precision + ")" + " FOR BIT DATA";
				// created without the NOT NULL constraint
				notNull = "";
			} else {
				theType = "BINARY" + "(" + precision + ")";
			}
			break;
		case Types.BLOB:
			if (support == VendorSupport.MSSQLServerJTDS && "hierarchyid".equals(origTypeName)) {
				theType = origTypeName;
			}else {
				theType = support.getBLOBDataType();
			}
			break;
		case Types.LONGVARBINARY:
			// The three exact precisions are matched to MySQL BLOB, MEDIUMBLOB and LONGBLOB; other
			// vendors get a sized BLOB or their own BLOB type, and any other length below
			// Integer.MAX_VALUE becomes LONGVARBINARY(n).
			if (precision == 65535) { 
				if (support == VendorSupport.MySQL) {
					theType = "BLOB";
				} else {
					theType = "BLOB" + " (" + precision + ")";
				}
			} else if (precision == 16777215) { 
				if (support == VendorSupport.MySQL) {
					theType = "MEDIUMBLOB";
				} else {
					theType = "BLOB" + " (" + precision + ")";
				}
			} else if (precision == Integer.MAX_VALUE) {
				if (support == VendorSupport.MySQL) {
					theType = "LONGBLOB";
				} else {
					theType = support.getBLOBDataType();
				}
			} else {
				if (precision < Integer.MAX_VALUE) {
					theType = "LONGVARBINARY" + "(" + precision + ")";
				}
			}
			
			break;
		case Types.CLOB:		
			if (support == VendorSupport.MSSQLServerJTDS && "xml".equals(origTypeName)) {
				theType = origTypeName;
			} else {
				theType = support.getCLOBDataType();
			}
			break;
		// Lengths of 2000 or more skip every break here and fall through into the VARCHAR case,
		// e.g. CHAR with precision 3000 becomes "VARCHAR(3000)".
		case Types.CHAR:
			if ((support == VendorSupport.MSSQLServer || support == VendorSupport.MSSQLServerJTDS) && "uniqueidentifier".equals(origTypeName)) {
				theType = origTypeName;
				break;
			} else if ("nchar".equalsIgnoreCase(origTypeName)) {
				theType = getNCHARString(support, this.precision);		
				break;
			} else if (precision <= 0) {
				theType = "CHAR" + "(" + DEFAULT_CHAR_LENGTH + ")";				
				break;
			} else if (precision < 2000) {
				theType = "CHAR" + "(" + precision + ")";
				break;
			}
			// longer CHAR columns are mapped like VARCHAR
		case Types.VARCHAR:
			if (support == VendorSupport.MySQL && "tinytext".equalsIgnoreCase(origTypeName)) {
				theType = "TINYTEXT";
				break;
			} else if ("nvarchar".equalsIgnoreCase(origTypeName)) {
				theType = getNVARCHARString(support, this.precision);						
				break;
			} else if (precision <= 0) {				
				theType = "VARCHAR" + "(" + DEFAULT_VARCHAR_LENGTH + ")";				
				break;
			} else if (precision < Integer.MAX_VALUE) {
				theType = "VARCHAR" + "(" + precision + ")";
				break;
			}
			// maximum length VARCHAR columns are mapped like LONGVARCHAR
		case Types.LONGVARCHAR:
			// Branch order matters: the exact MySQL text sizes are tested before the SQL Server
			// xml and ntext pass-throughs and the generic length rules.
			if (("TEXT".equalsIgnoreCase(this.origTypeName) || "VARCHAR".equalsIgnoreCase(this.origTypeName)) && precision == 65535) {
				if (support == VendorSupport.MySQL) {
					theType = "TEXT";
				} else {
					theType = "CLOB" + " (" + precision + ")";
				}
			} else if (("MEDIUMTEXT".equalsIgnoreCase(this.origTypeName) || "VARCHAR".equalsIgnoreCase(this.origTypeName)) && precision == 16777215) {
				if (support == VendorSupport.MySQL) {
					theType = "MEDIUMTEXT";
				} else {
					theType = "CLOB" + " (" + precision + ")";
				}
			} else if (("LONGTEXT".equalsIgnoreCase(this.origTypeName) || "VARCHAR".equalsIgnoreCase(this.origTypeName)) && precision == Integer.MAX_VALUE) {
				if (support == VendorSupport.MySQL) {
					theType = "LONGTEXT";
				} else {
					theType = support.getCLOBDataType();
				}
			} else if (("VARCHAR".equalsIgnoreCase(this.origTypeName)) && precision == 255) {
				if (support == VendorSupport.MySQL) {
					theType = "TINYTEXT";
				} else {
					theType = "CLOB" + " (" + precision + ")";
				}
			} else if ((support == VendorSupport.MSSQLServer || support == VendorSupport.MSSQLServerJTDS) && "xml".equals(origTypeName)) {
				theType = "xml";
			} else if ((support == VendorSupport.MSSQLServer || support == VendorSupport.MSSQLServerJTDS) && "ntext".equals(origTypeName)) {
				theType = "ntext";
			}
			else if (precision <= 0) {
				theType = "VARCHAR" + "(" + DEFAULT_VARCHAR_LENGTH + ")";
			} else if (precision < Integer.MAX_VALUE) {
				// Derby's LONG VARCHAR takes no length, so the precision is dropped.
				if (support == VendorSupport.Derby) {
					theType = "LONG VARCHAR";
				} else {
					theType = "LONGVARCHAR" + "(" + precision + ")";
				}
			} else {
				// maximum length is mapped like CLOB
				theType = support.getCLOBDataType();
			}
			
			break;
		case Types.DATE:
			// A column reported as DATE but named YEAR keeps YEAR.
			if("YEAR".equalsIgnoreCase(this.origTypeName)){
				theType = "YEAR";
			} else {
				theType = "DATE";
			}
			break;
		case Types.TIME:
			switch (support) {
				case MSSQLServerJTDS:
				case MSSQLServer:
					// SQL Server writes bare TIME for scale 7 and spells out other scales, e.g.
					// scale 3 gives "TIME(3)".
					if (scale == 7) {
						theType = "TIME";
					} else {
						theType = "TIME(" + scale + ")";
					}
					break;
				default: 
					theType = "TIME";
					break;
			}
			break;
		case Types.TIMESTAMP:
			switch (support) {
				case MSSQLServerJTDS:
				case MSSQLServer:
					
					// Only the three names listed map; any other origin name on SQL Server leaves
					// the type null.
					if ("smalldatetime".equals(origTypeName)) {
						theType = "SMALLDATETIME";
					} else if ("datetime2".equals(origTypeName)) {
						if (scale == 7) {
							theType = "datetime2";
						} else {
							theType = "datetime2(" + scale + ")";
						}
					} else if ("datetime".equals(origTypeName)) {
						theType = "datetime";
					}
					break;
				case Oracle:
					// Oracle reports precision 0 for its DATE columns mapped to TIMESTAMP, so
					// those become DATE again.
					if (precision == 0) {
						theType = "DATE";
					} else {
						theType = "TIMESTAMP";
					}
					break;
				default: 
					theType = "TIMESTAMP";
					break;
			}
			break;
		case Types.SMALLINT:
			theType = "SMALLINT";
			break;
		case Types.TINYINT:
			if (support == VendorSupport.Derby) {
				theType = "INT";
			} else {
				theType = "TINYINT";
			}
			break;
		case Types.DECIMAL:
			switch (support) {
			case MSSQLServerJTDS:
			case MSSQLServer:
				// money and smallmoney keep their names; other SQL Server decimals are written as
				// DECIMAL(p,s).
				if ("money".equals(origTypeName) || "smallmoney".equals(origTypeName)) {
					theType = origTypeName;
				} else {
					theType = "DECIMAL" + "(" + precision + "," + scale + ")";
				}
				break;
			case Oracle:
				// Oracle NUMBER(38,0) becomes INTEGER; any other Oracle decimal falls through to
				// the default case.
				if (origTypeName.equalsIgnoreCase("NUMBER") && precision == 38 && scale == 0) {
					theType = "INTEGER";
					break;
				}	
				// otherwise the default mapping below applies
			default: 
				// A non-positive precision cannot be written as DECIMAL(p,s), so INTEGER is used.
				if (precision > 0) {
					theType = "DECIMAL" + "(" + precision + "," + scale + ")";
				} else {
					theType = "INTEGER";
				}
				break;
				
			}
			break;
		case Types.INTEGER:
			theType = "INTEGER";
			break;
		case Types.REAL:
			theType = "REAL";
			break;
		case Types.FLOAT:
		case Types.DOUBLE:
			theType = "FLOAT";
			break;
		case Types.NUMERIC:
			// These NUMBER rules apply to any target vendor. For the last pair, vendors other than
			// Oracle and Derby get no mapping and the type stays null.
			if (origTypeName.equalsIgnoreCase("NUMBER") && precision == 38 && scale == 0) {
				theType = "INT";
			} else if (origTypeName.equalsIgnoreCase("NUMBER") && precision == 0 && scale == -127) {
				if (support == VendorSupport.Oracle) {
					theType = "NUMBER";
				} else {
					theType = "DECIMAL";
				}
			} else if (origTypeName.equalsIgnoreCase("NUMBER") && precision == 126 && scale == -127) {
				if (support == VendorSupport.Oracle) {
					theType = "FLOAT";
				} else if (support == VendorSupport.Derby) {
					theType = "REAL";
				}
			} else {
				theType = "NUMERIC" + "(" + precision + "," + scale + ")";
			}
			break;
		case Types.NULL:
			// For any other vendor or origin name this code maps to nothing.
			if (support == VendorSupport.DB2 && "BOOLEAN".equalsIgnoreCase(origTypeName)) {
				theType = "BOOLEAN";
			}
			break;
		case Types.DISTINCT:
			// A distinct type that resolveUdt could not replace is emitted under its own name.
			theType = origTypeName;
			break;
		case -155: // SQL Server DATETIMEOFFSET
			switch (support) {
			case MSSQLServerJTDS:
			case MSSQLServer:
				if (scale == 7) {
					theType = "DATETIMEOFFSET";
				} else {
					theType = "DATETIMEOFFSET" + "(" + scale + ")";
				}
				break;
			// Vendors other than SQL Server get no mapping.
			default: 
				break;
			}
			break;
		case -101: // Oracle TIMESTAMP WITH TIME ZONE
		case -102: // Oracle TIMESTAMP WITH LOCAL TIME ZONE
			if (support == VendorSupport.Oracle || support == VendorSupport.Derby) {
				theType = origTypeName;
			}
			break;
		case 100: // Oracle BINARY_FLOAT
			if (support == VendorSupport.Oracle) {
				theType = origTypeName;
			} else if (support == VendorSupport.Derby) {
				theType = "REAL";
			}
			break;
		case 101: // Oracle BINARY_DOUBLE
			if (support == VendorSupport.Oracle) {
				theType = origTypeName;
			} else if (support == VendorSupport.Derby) {
				theType = "DOUBLE";
			}
			break;
		case Types.OTHER:
			// These names are copied unchanged; NVARCHAR2 defaults to length 2000 rather than the
			// class constants, and NCHAR of 2000 or more maps to nothing.
			if ("XML".equalsIgnoreCase(origTypeName) || "CURSOR".equalsIgnoreCase(origTypeName) || "BLOB".equalsIgnoreCase(origTypeName) || "CLOB".equalsIgnoreCase(origTypeName)
					|| "FLOAT".equalsIgnoreCase(origTypeName)
					|| "BINARY_INTEGER".equalsIgnoreCase(origTypeName) 
					|| "BINARY_DOUBLE".equalsIgnoreCase(origTypeName)) 
			{
				theType = origTypeName;
			} else if ("REF CURSOR".equalsIgnoreCase(origTypeName)) {
				theType = "SYS_REFCURSOR";
			} else if ("NVARCHAR2".equalsIgnoreCase(origTypeName)) {
				if (precision <= 0) {
					theType = "NVARCHAR2" + "(" + "2000" + ")";
				} else {
					theType = "NVARCHAR2" + "(" + precision + ")";
				}
			} else if ("NCHAR".equalsIgnoreCase(origTypeName)) {
				if (precision <= 0) {
					theType = "NCHAR" + "(" + DEFAULT_CHAR_LENGTH + ")";
				} else if (precision < 2000) {
					theType = "NCHAR" + "(" + precision + ")";
				}
			}
			break;
		default:
			break;
	}

		// A null result, unlike the empty string from the N-type helpers, is logged and handed
		// back as is.
		if (theType == null) {
			logger
					.log(Level.WARNING, 
						"Failed to lookup type for column %s with original type %s, type %s, precision %s, scale %s",
							this.name, this.origTypeName, this.type, this.precision, this.scale);
		}

		return theType;
	}
	
	
	/**
	 * Attempts to handle source UDT information.
	 */
	private void resolveUdt(final Connection con, final String connectionKey) {
		// Stays false unless a lookup found a usable source type; it only decides whether the
		// debug message below is logged.
		boolean resetBySource = false;
		// The vendor is taken from the connection, not from the constructor's support argument.
		VendorSupport vs = VendorSupport.getVendorSupport(con);
		
		if (vs.equals(VendorSupport.DB2)) {
			String sourceTypeName = null;
			int sourceJavaSQLType = Integer.MIN_VALUE;
			try {
				// A two-part name is treated as schema plus type; a null result means the name was
				// not qualified, and other part counts look nothing up.
				String[] splitName = DbHelper.parseFullDbPath(this.origTypeName);
								
				if (splitName != null && splitName.length == 2) {
					// then the type is a UDT
					sourceTypeName = UDTHelper.getUdtSourceName(con, splitName[0], splitName[1], connectionKey);
				} else if (splitName == null) {
					// then try just the original type name
					sourceTypeName = UDTHelper.getUdtSourceName(con, null, this.origTypeName, connectionKey);	
				}
				
				if (sourceTypeName != null) {					
					sourceJavaSQLType = UDTHelper.getJavaSQLTypeCode(sourceTypeName);
					
					// Integer.MIN_VALUE means UDTHelper knows no JDBC code for the source name;
					// only a known code replaces the name, the code and the source marker
					// together.
					if (sourceJavaSQLType != Integer.MIN_VALUE) {
						this.origTypeName = sourceTypeName;
						this.type = sourceJavaSQLType;
						this.origSourceType = null;
						resetBySource = true;
					}
				}
			} catch (Exception e) {
				// ignore				
			}
		} else if (vs.equals(VendorSupport.MSSQLServer) || vs.equals(VendorSupport.MSSQLServerJTDS)){
			// handle SQLServer UDT
			try {
				final String udtSourceTypeName = UDTHelper.getUdtSourceName(con, null, this.origTypeName, connectionKey);
				if (udtSourceTypeName != null) {
					// SQL Server resolution changes only the name and keeps the reported type
					// code, so getType still branches on the original code.
					this.origTypeName = udtSourceTypeName;	
					resetBySource = true;
				}
			} catch (SQLException e) {
				//ignore
			}

		}
		
		if(!resetBySource) {
			logger.log(Level.DEBUG,
					MessageFormat.format(
						"UDT resolution for column ''{0}'' of data type ''{1}'' not necessary or failed.", 
						this.name, this.origTypeName));
		}
	}
	
	@Override
	public String toString(){
		// Includes every field, for log and debug output; getType and asSql do not use it.
		return "ColumnDefinition[name=" + this.name +
				", type=" +this.type +
				", origTypeName=" +origTypeName +
				", origSourceType=" +origSourceType +
				", precision=" +precision +
				", scale=" +scale +
				", isPrimaryKey=" +isPrimaryKey +
				", autoIncrementStart=" +autoIncrementStart +
				", notNull=" +notNull +
				"]";
		
		
	}

}
