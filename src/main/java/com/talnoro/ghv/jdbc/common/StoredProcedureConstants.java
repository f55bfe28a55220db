package com.talnoro.ghv.jdbc.common;

/**
 * Constants for stored procedure handling. These are encapsulated in a single place because
 * they are needed by the database simulator, and also the configuration screens that edit
 * the behaviour of the database simulator.
 *
 */
public interface StoredProcedureConstants {

	/**
	 * Used as column types. The longer VARCHAR(512) is there for values that do not fit in 64
	 * characters.
	 */
	public static final String DEFAULT_STRING = "VARCHAR(64)";
	public static final String LONG_STRING = "VARCHAR(512)";

	/**
	 * All these names start with COM_IBM_, the prefix SimpleReport uses to leave them out of its
	 * summaries.
	 */
	public static final String PROC_TABLE = "COM_IBM_STPR";
	public static final String PROC_NAME_COL = "PROC_NAME";
	public static final String PROC_PARM_COUNT_COL = "PARM_COUNT";
	public static final String PROC_TABLE_NAME_COL = "PROC_TABLE_NAME";
	public static final String PROC_FLAGS_COL = "PROC_FLAGS";

	public static final String PARM_TABLE = "COM_IBM_STPR_PARMS";
	/**
	 * Uses the same column name as PROC_NAME_COL, so parameter rows can be matched to their
	 * procedure rows by that name.
	 */
	public static final String PARM_PROC_NAME_COL = "PROC_NAME";
	public static final String PARM_PROC_PARM_COUNT_COL = "PARM_COUNT";
	public static final String PARM_INDEX_COL = "PARM_INDEX";
	public static final String PARM_NAME_COL = "PARM_NAME";
	public static final String PARM_TYPE_COL = "PARM_TYPE";
	public static final String PARM_DATA_TYPE_COL = "PARM_DATA_TYPE";
	public static final String PARM_FLAGS_COL = "PARM_FLAGS";

	public static final String RESULT_SETS_TABLE = "COM_IBM_STPR_RESULTSETS";
	public static final String RESULT_SETS_RESULT_ID_COL = "PROC_RESULT_ID";
	public static final String RESULT_SETS_RESULT_INDEX_COL = "PROC_RESULT_INDEX";
	public static final String RESULT_SETS_TABLE_NAME_COL = "TABLE_NAME";

	public static final String COM_IBM_SEQUENCE = "COM_IBM_SEQUENCE";
	public static final String COM_IBM_ID_TABLE = "COM_IBM_ID_TABLE";
	public static final String COM_IBM_RESULT_COLS = "COM_IBM_RESULT_COLS";

	public static final String IN_PREFIX = "IN_";
	public static final String OUT_PREFIX = "OUT_";
	public static final String RESULT_CODE_COL = "RESULT_CODE"; //$NON-NLS-1$
	public static final String RESULT_ID_COL = "PROC_RESULT_ID"; //$NON-NLS-1$
	public static final String MARKER_COL = "MARKER"; //$NON-NLS-1$

	/**
	 * Holds only the three stored procedure metadata tables, not the sequence, ID or result column
	 * tables defined above.
	 */
	public static final String[] FIXED_TABLES = new String[] { PROC_TABLE, PARM_TABLE, RESULT_SETS_TABLE };

	// Prefixed to the name of a table used to store the rows returned from items in a result set.
	public static final String RESULT_TABLE_PREFIX = "COM_IBM_STPR_RESULT_";

	// Prefixed to the name of a table used to store the columns in which the data for a result set will be stored
	public static final String RESULT_SET_TABLE_PREFIX = "COM_IBM_STPR_RESULTSET_";
	
	// Name of the column added to the tables generated from result sets to record row order and/or parent id
	public static final String ROW_NUM_COL = "COM_IBM_ROW_NUM";

	// Prefix of the name of the Excel sheet for a result set.
	public static final String RESULT_SET_SHEET_NAME_PREFIX = "Result Set ";

	// Suffix of the name of the Excel sheet for a cursor result set.
	public static final String CURSOR_RESULT_SET_SHEET_NAME_SUFFIX = " Result Set";

	// Header of the out sheet that contains the return code.
	public static final String OUT_SHEET_RESULT_CODE_HEADER = "<RESULT_CODE>";

	// How are existing stored procedures first learned?
	// Do we learn everything about every stored procedure on start and check for changes
	public static final int PROC_LEARNING_BEHAVIOUR_ALL = 0;
	// Do we learn the parameters and result sets only when the procedure is first called
	public static final int PROC_LEARNING_BEHAVIOUR_UNIQUE = 1;

	/**
	 * Stored as strings, not ints, because they go into the flags strings with the FLAG encodings
	 * below.
	 */
	public static final String PROC_ERROR_BEHAVIOUR_ERROR = "1";
	public static final String PROC_ERROR_BEHAVIOUR_SILENT = "2";

	public static final String PROC_RESPONSE_BEHAVIOUR_FIRST = "1";
	public static final String PROC_RESPONSE_BEHAVIOUR_REPLAY = "2";

	/**
	 * Each flag is written into a flags column by its short encoding; the encodings must stay
	 * unique, because getFromEncoding returns the first one that matches.
	 */
	public static enum FLAG {
		// Column
		USE_PARAM_IN_SELECTION("UIS"),
		// Procedure flags
		ERROR_BEHAVIOUR("ERB"),
		RESPONSE_BEHAVIOUR("RSB"),
		DEFAULT_RESPONSE("DRS"),
		SIMULATE_PROCEDURES("SIM"),

		REAL_VENDOR_SUPPORT("RS"),
		SIMULATION_VENDOR_SUPPORT("SS"),

		;

		private final String encoding;

		private FLAG(String encoding) {
			this.encoding = encoding;
		}

		/**
		 * @return the encoding
		 */
		public String getEncoding() {
			return this.encoding;
		}

		/**
		 * Returns null both for a null argument and for an unknown encoding, so callers cannot
		 * tell the two apart.
		 */
		public static FLAG getFromEncoding(String encoding) {
			if (encoding == null) {
				return null;
			}
			for (FLAG f : values()) {
				if (f.encoding.equals(encoding)) {
					return f;
				}
			}
			return null;
		}
	}
}
