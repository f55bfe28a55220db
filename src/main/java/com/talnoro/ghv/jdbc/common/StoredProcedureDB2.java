/*
 * Builds DB2 SQL text for a simulated stored procedure and for the helper function that procedure
 * calls. generateProcedureSQL emits a CREATE PROCEDURE whose body finds a learnt row in the result
 * table by its input arguments and copies that row's values into the output parameters. It can
 * fall back to a default row, raise an error when nothing matches, open cursors over stored
 * result-set tables, and mark the row as used. generateResultSetIndexSQL emits
 * COM_IBM_RESULT_COLS, which maps a result table name to its column list; the procedure body calls
 * it for every cursor. BOOLEAN and CURSOR parameters travel through integer temporaries named
 * COM_IBM_TMP_<name>.
 */
package com.talnoro.ghv.jdbc.common;

import static com.talnoro.ghv.jdbc.common.VendorSupport.DB2;

import java.sql.Connection;
import java.sql.ParameterMetaData;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

import com.talnoro.ghv.jdbc.common.StoredProcedureConstants.FLAG;

/**
 * Has no fields, so one instance can be shared between calls.
 */
public class StoredProcedureDB2 implements StoredProcedureStrategy {

	@Override
	public String generateProcedureSQL(
			Connection  conn_,
			String connectionKey_, 
			String procName_,
			ParameterList params_,
			String resultTableName_,
			int csrCount_,
			String options_, 
			Map<FLAG, String> overriddenFlags_) throws SQLException {
		
		String quotedProcName = DB2.quoteIfNeeded(procName_);
		boolean checkForLearnt = false;
		// Flags parsed from options_ win; overriddenFlags_ is consulted only when an option is
		// missing or empty.
		Map<FLAG, String> flags = StoredProcedureHelper.getFlags(options_);

		if (overriddenFlags_ == null) {
			// An empty map lets the later get calls run without null checks.
			overriddenFlags_ = new HashMap<FLAG, String>();
		}
				
		//How to handle requests for existing data.
		String responseBehaviour = flags.get(FLAG.RESPONSE_BEHAVIOUR);
		if (responseBehaviour == null || responseBehaviour.length() == 0) {
			responseBehaviour = overriddenFlags_.get(FLAG.RESPONSE_BEHAVIOUR);
		}
		// Response behaviour "2" turns on marker mode: only rows with MARKER=0 match, and the
		// chosen row is set to MARKER=1 at the end, so each learnt row answers one call.
		if ("2".equals(responseBehaviour)) {
			checkForLearnt = true;
		}
		
		StringBuilder result = new StringBuilder();
		result.append("CREATE PROCEDURE ");
		result.append(quotedProcName);
		result.append("(");

		for (int i = 0; i < params_.size(); i++) {
			if (i != 0) {
				result.append(",");
			}
			appendParameter(result, params_, i);
		}
		result.append(")\n");


		// Matches the number of WITH RETURN cursors the result-set block can open.
		result.append("DYNAMIC RESULT SETS ");
		result.append(csrCount_);
		result.append("\n");
		result.append("BEGIN\n");
		result.append("DECLARE COM_IBM_RESULT_CODE INTEGER;\n");
		result.append("DECLARE COM_IBM_RESULT_ID INTEGER;\n");
		result.append("DECLARE COM_IBM_CUR_TABLE VARCHAR(1024);\n");
		result.append("DECLARE COM_IBM_CUR_COLS VARCHAR(1024);\n");

		for (int i = 0; i < params_.size(); i++) {
			// Each BOOLEAN parameter gets a SMALLINT temporary; on z/OS the method throws before
			// any SQL is returned.
			if ("BOOLEAN".equalsIgnoreCase(params_.getDataType(i))) {
				if (DB2.isOnZOS(conn_, connectionKey_)) {
					throw new SQLException("Unable to create the stored procedure because DB2 on z/OS does not support BOOLEAN parameters.");
				}
				result.append("DECLARE COM_IBM_TMP_").append(params_.getName(i)).append(" SMALLINT;\n");
			}
		}

		for (int i = 0; i < params_.size(); i++) {
			if ("CURSOR".equalsIgnoreCase(params_.getDataType(i))) {
				if (DB2.isOnZOS(conn_, connectionKey_)) {
					throw new SQLException("Unable to create the stored procedure because DB2 on z/OS does not support CURSOR parameters.");
				}
				result.append("DECLARE COM_IBM_TMP_").append(params_.getName(i)).append(" INTEGER;\n");
			}
		}
		
		// COM_IBM_COUNT starts at csrCount_ and counts down as result-set cursors are opened; the
		// NOT FOUND handler below sets it to 0.
		result.append("DECLARE COM_IBM_COUNT INT DEFAULT ");
		result.append(csrCount_);
		result.append(";\n");

		// Set the integer temporary values 
		for (int i = 0; i < params_.size(); i++) {
			// Only input BOOLEANs are converted here, and before the lookup SELECT, because the
			// WHERE clause compares against their temporaries; FALSE gives 0, while TRUE or NULL
			// takes the ELSE branch and gives 1.
			if (params_.isInput(i) && "BOOLEAN".equalsIgnoreCase(params_.getDataType(i))) {
				String originalParameterName = params_.getName(i);
				String quotedParameterName = DB2.quoteIfNeeded(originalParameterName);

				result.append("IF ").append(quotedParameterName).append(" = FALSE THEN\n");
				result.append("  SET COM_IBM_TMP_").append(params_.getName(i)).append(" = 0;\n");
				result.append("ELSE\n  SET COM_IBM_TMP_").append(params_.getName(i)).append(" = 1;\n");
				result.append("END IF;\n");
			}
		}
		
		// The column list and the INTO list come from two loops over params_ with the same
		// isOutput filter, so each OUT_<name> column lands in its own parameter or temporary.
		result.append("SELECT \n ");
		result.append("RESULT_CODE");
		result.append(",\n ");
		result.append("PROC_RESULT_ID");
		
		//Select output values.
		for (int i = 0; i < params_.size(); i++) {
			if (params_.isOutput(i)) {
				 String originalName = params_.getName(i);
				 String name = "OUT_" + originalName;

				 String quotedName = DB2.quoteIfNeeded(name);
			
				 result.append(",\n ");
				 result.append(quotedName);
			}
		}
		result.append("\nINTO\n COM_IBM_RESULT_CODE,\n COM_IBM_RESULT_ID");

		//Put output values in variables.
		for (int i = 0; i < params_.size(); i++) {
			if (params_.isOutput(i)) {
				result.append(",\n ");
				
				String name = params_.getName(i);
				String type = params_.getDataType(i);
				String quotedName = DB2.quoteIfNeeded(name);
				// BOOLEAN and CURSOR outputs cannot be selected into directly, so they go into
				// their integer temporaries (unquoted, as declared) and are converted later.
				if ("BOOLEAN".equalsIgnoreCase(type) || "CURSOR".equalsIgnoreCase(type)) {
					quotedName = "COM_IBM_TMP_" + name;
				}
			
				result.append(quotedName);
			}
		}
		result.append("\nFROM ");
		result.append(resultTableName_);
		// Because of ORDER BY PROC_RESULT_ID with FETCH FIRST ROW ONLY, the lowest matching id
		// wins; the IS NULL checks below rely on COM_IBM_RESULT_ID staying null when no row
		// matches.
		appendWhereAndOrderByClauses(result, params_, checkForLearnt);
		result.append("\nFETCH FIRST ROW ONLY;\n\n");

		// The default id is read only from options_, not from the overrides, and is pasted into
		// the WHERE clause as written.
		String defaultId = flags.get(FLAG.DEFAULT_RESPONSE);
		if (defaultId != null && defaultId.length() > 0) {
			result.append("IF COM_IBM_RESULT_ID IS NULL THEN\n");
			result.append("SELECT\n ");
			result.append("RESULT_CODE");
			result.append(",\n ");
			result.append("PROC_RESULT_ID");
			
			
			//Select output values.
			for (int i = 0; i < params_.size(); i++) {
				if (params_.isOutput(i)) {
					 String originalName = params_.getName(i);
					 String name = "OUT_" + originalName;

					 String quotedName = DB2.quoteIfNeeded(name);
				
					 result.append(",\n ");
					 result.append(quotedName);
				}
			}

			result.append("\nINTO\n");
			result.append(" COM_IBM_RESULT_CODE,\n");
			result.append(" COM_IBM_RESULT_ID");
			for (int i = 0; i < params_.size(); i++) {
				if (params_.isOutput(i)) {
					result.append(",\n ");
					String name = params_.getName(i);
					String type = params_.getDataType(i);
					String quotedName = DB2.quoteIfNeeded(name);
					if ("BOOLEAN".equalsIgnoreCase(type) || "CURSOR".equalsIgnoreCase(type)) {
						quotedName = "COM_IBM_TMP_" + name;
					}

					result.append(quotedName);
				}
			}
			result.append("\nFROM ");
			result.append(resultTableName_);
			result.append(" WHERE\n");
			result.append("PROC_RESULT_ID");
			result.append("=");
			result.append(defaultId);
			result.append("\nFETCH FIRST ROW ONLY;\n");
			result.append("END IF;\n");
		}

		// Any value other than "2", including none at all, makes the procedure signal SQLSTATE
		// 80001 when neither the lookup nor the default found a row.
		String ebs = flags.get(FLAG.ERROR_BEHAVIOUR);
		if (ebs == null || ebs.length() == 0) {
			ebs = overriddenFlags_.get(FLAG.ERROR_BEHAVIOUR);
		}

		//No data found for the supplied arguments, so throw an error if we should.
		if (!"2".equals(ebs)) {
			result.append("IF COM_IBM_RESULT_ID IS NULL THEN\n");

			String noLearntDataMessage = "The stored procedure invocation could not be simulated. No data learnt for supplied arguments.";
			result.append("SIGNAL SQLSTATE '80001' SET MESSAGE_TEXT = '");
			result.append(noLearntDataMessage);
			result.append("';\n");
			result.append("END IF;\n");
		}

		//Set the boolean and cursor output variables.
		for (int i = 0; i < params_.size(); i++) {
			if (params_.isOutput(i)) {
				String type = params_.getDataType(i);
				String originalParamName = params_.getName(i);
				String tempVarName = "COM_IBM_TMP_" + originalParamName;

				String quotedOriginalParamName = DB2.quoteIfNeeded(originalParamName);
				if ("BOOLEAN".equalsIgnoreCase(type)) {
					result.append("IF ");
					result.append(tempVarName);
					result.append(" = 0 THEN\n");
					result.append("  SET ").append(quotedOriginalParamName).append(" = FALSE;\n");
					result.append("ELSEIF ");
					result.append(tempVarName);
					result.append(" = 1 THEN\n");
					result.append("  SET ").append(quotedOriginalParamName).append(" = TRUE;\n");
					result.append("END IF;\n");
				} else if ("CURSOR".equalsIgnoreCase(type)) {
					// The suffix i gives every cursor parameter its own statement name.
					String queryVar = "COM_IBM_OUT_SQL_" + i;
					result.append("SET COM_IBM_CUR_TABLE = ( SELECT ");
					result.append("TABLE_NAME");
					result.append(" FROM ");
					result.append("COM_IBM_STPR_RESULTSETS");
					result.append(" WHERE ");
					result.append("PROC_RESULT_ID");
					result.append(" = COM_IBM_RESULT_ID AND ");
					result.append("PROC_RESULT_INDEX");
					result.append(" = ");
					result.append(tempVarName);
					result.append(" FETCH FIRST ROW ONLY );\n");
					// COM_IBM_RESULT_COLS comes from generateResultSetIndexSQL and returns the
					// table's columns without COM_IBM_ROW_NUM, which is used only for ordering.
					result.append("SET COM_IBM_CUR_COLS = COM_IBM_RESULT_COLS(COM_IBM_CUR_TABLE);\n");

					result.append("BEGIN\n");
					result.append(" SET ");
					result.append(quotedOriginalParamName);
					result.append(" = CURSOR FOR ");
					result.append(queryVar);
					result.append(";\n");
					result.append(" PREPARE ");
					result.append(queryVar);
					result.append(" FROM 'SELECT ' || COM_IBM_CUR_COLS || ' FROM ' || COM_IBM_CUR_TABLE || ' ORDER BY ");
					result.append("COM_IBM_ROW_NUM");
					result.append("';\n");
					result.append(" OPEN ");
					result.append(quotedOriginalParamName);
					result.append(";\n");
					result.append("END;\n");

				}
			}
		}

		// Walks the stored tables for the matched id in PROC_RESULT_INDEX order and opens up to
		// csrCount_ returned cursors. For example, with csrCount_=2 and one stored table, the
		// second FETCH finds nothing, the handler sets the count to 0, and the second cursor is
		// skipped.
		if (csrCount_ > 0) {
			//Return the result sets.
			result.append("IF COM_IBM_COUNT > 0 AND COM_IBM_RESULT_ID IS NOT NULL THEN\n");
			result.append("BEGIN\n");
			result.append(" DECLARE COM_IBM_QUERY VARCHAR(4000);\n");
			result.append(" DECLARE COM_IBM_RESULT_SET CURSOR FOR COM_IBM_RESULT_SET_SQL;\n");
			result.append(" DECLARE CONTINUE HANDLER FOR NOT FOUND SET COM_IBM_COUNT = 0;\n");
			result.append(" SET COM_IBM_QUERY = 'SELECT ");
			result.append("TABLE_NAME");
			result.append(" FROM ");
			result.append("COM_IBM_STPR_RESULTSETS");
			result.append(" WHERE ");
			result.append("PROC_RESULT_ID");
			// DIGITS turns the integer id into a zero-padded digit string so it can be
			// concatenated into the query text.
			result.append(" = ' || DIGITS(COM_IBM_RESULT_ID) || '");
			result.append(" ORDER BY ");
			result.append("PROC_RESULT_INDEX");
			result.append("';\n");
			result.append(" PREPARE COM_IBM_RESULT_SET_SQL FROM COM_IBM_QUERY;\n");
			result.append(" OPEN COM_IBM_RESULT_SET;\n");

			for (int i = 1; i <= csrCount_; i++) {
				String cursorId = "COM_IBM_CURSOR" + i;
				String queryId = "COM_IBM_QUERY" + i;
				String stmtId = "COM_IBM_SQL" + i;

				result.append(" FETCH FROM COM_IBM_RESULT_SET INTO COM_IBM_CUR_TABLE;\n");
				result.append(" SET COM_IBM_CUR_COLS = COM_IBM_RESULT_COLS(COM_IBM_CUR_TABLE);\n");

				result.append(" IF COM_IBM_COUNT > 0 THEN\n");
				// An inner compound statement is needed because DECLAREs are allowed only at the
				// start of a block; the suffix i keeps the names distinct in each iteration.
				result.append("  BEGIN\n");
				result.append("   DECLARE ");
				result.append(queryId);
				result.append(" VARCHAR(4000);\n");

				result.append("   DECLARE ");
				result.append(cursorId);
				result.append(" CURSOR WITH RETURN FOR ");
				result.append(stmtId);
				result.append(";\n");

				result.append("   SET ");
				result.append(queryId);
				result.append(" = 'SELECT ' || COM_IBM_CUR_COLS || ' FROM ' || COM_IBM_CUR_TABLE || ' ORDER BY ");
				result.append("COM_IBM_ROW_NUM");
				result.append("';\n");

				result.append("   PREPARE ");
				result.append(stmtId);
				result.append(" FROM ");
				result.append(queryId);
				result.append(";\n");
				
				result.append("   OPEN ");
				result.append(cursorId);
				result.append(";\n");			
				result.append("  END;\n");			

				// Returned cursors stay open so the caller receives them as result sets.
				result.append("  SET COM_IBM_COUNT = COM_IBM_COUNT - 1;\n");
				result.append(" END IF;\n");
			}

			result.append(" CLOSE COM_IBM_RESULT_SET;\n");
			
			result.append("END;\n" +
					"END IF;\n");
		}

		//Mark the row as used data if we're using marker data.
		if (checkForLearnt) {
			// Runs after the lookup, so a row is marked only once it has been used for this call.
			result.append("UPDATE ").append(resultTableName_);
			result.append(" SET ").append("MARKER").append("=1 WHERE ");
			result.append("PROC_RESULT_ID").append(" = COM_IBM_RESULT_ID;\n");
		}

		
		// The learnt RESULT_CODE becomes the procedure's return value.
		result.append("RETURN COM_IBM_RESULT_CODE;\n" +
				"END");
		return result.toString();
	}


	/**
	 * Generates a CASE over table names: a table T with columns COM_IBM_ROW_NUM, A and B gives
	 * WHEN 'T' THEN 'A,B'. The CASE has no ELSE, so an unlisted name gives NULL. Table and column
	 * names are pasted in as given.
	 */
	@Override
	public String generateResultSetIndexSQL(Connection conn_,
			Map<String, List<ColumnDefinition>> table2Columns_) {
		StringBuilder dynamicSQL = new StringBuilder();
		dynamicSQL.append("CREATE FUNCTION COM_IBM_RESULT_COLS(" +
							"tableName VARCHAR(1024))\n");
		dynamicSQL.append(" RETURNS VARCHAR(1024)\n");
		dynamicSQL.append(" DETERMINISTIC\n");
		dynamicSQL.append(" NO EXTERNAL ACTION\n");
		dynamicSQL.append(" CONTAINS SQL\n");
		dynamicSQL.append("RETURN\n");
		dynamicSQL.append(" CASE tableName\n");

		// Build up the dynamic SQL to generate a map of table name to SQL for creating our result sets
		if (!table2Columns_.isEmpty()) {
			for (Entry<String, List<ColumnDefinition>> entry : table2Columns_.entrySet()) {
				String tableName = entry.getKey();
				dynamicSQL.append(" WHEN '");
				dynamicSQL.append(tableName);
				dynamicSQL.append("' THEN '");
				boolean isFirst = true;
				for (ColumnDefinition colDef : entry.getValue()) {
					String name = colDef.getName();
					if ("COM_IBM_ROW_NUM".equals(name)) {
						continue;
					}
					
					if (isFirst) {
						isFirst = false;
					} else {
						dynamicSQL.append(",");
					}
					dynamicSQL.append(name);
				}
				dynamicSQL.append("'\n");
			}
		} else {
			// A CASE needs at least one WHEN; with no table, one that gives NULL as an unknown name does
			dynamicSQL.append(" WHEN '' THEN CAST(NULL AS VARCHAR(1024))\n");
		}
		dynamicSQL.append("END");
		return dynamicSQL.toString();		
	}

	/**
	 * Writes the mode keyword, the quoted name and the declared type, e.g. "IN A INTEGER"; a mode
	 * outside the three cases gets no keyword.
	 */
	private void appendParameter(StringBuilder result_, ParameterList params_, int i_) {
		switch(params_.getType(i_)) {
		case ParameterMetaData.parameterModeIn:
			result_.append("IN "); //$NON-NLS-1$
			break;			 
		case ParameterMetaData.parameterModeInOut:
			result_.append("INOUT "); //$NON-NLS-1$
			break;		
		case ParameterMetaData.parameterModeOut:
			result_.append("OUT "); //$NON-NLS-1$
			break;
		}

		String name = params_.getName(i_);
		result_.append(DB2.quoteIfNeeded(name));
		result_.append(" ");
		result_.append(params_.getDataType(i_));        
	}

	/**
	 * Each input parameter marked for use in the select adds IN_<name>=<name>; for input A in
	 * marker mode the result is " WHERE IN_A=A AND MARKER=0 ORDER BY PROC_RESULT_ID".
	 */
	private void appendWhereAndOrderByClauses(StringBuilder result_, ParameterList params_, boolean checkMarkers_) {
		boolean isFirst = true;
		if (params_.activeInParameters() > 0) {
			result_.append(" WHERE\n  ");
			for (int i = 0; i < params_.size(); i++) {
				if (params_.isInput(i) && params_.useInSelect(i)) {
					if (isFirst) {
						isFirst = false;
					} else {
						result_.append(" AND\n  ");
					}

					String unquotedParamString = params_.getName(i);
					String prefix = "IN_";								
					
					String quotedParamName = DB2.quoteIfNeeded(unquotedParamString);
					result_.append(DB2.quoteIfNeeded(prefix + unquotedParamString));
					result_.append("=");
					
					if ("BOOLEAN".equalsIgnoreCase(params_.getDataType(i))) {
						// the temporary as declared: unquoted
						quotedParamName = "COM_IBM_TMP_" + unquotedParamString;
					}
					result_.append(quotedParamName);
				}
			}
		}
		
		// isFirst is still true when no input condition was written, so marker mode opens the
		// WHERE clause itself in that case.
		if (checkMarkers_) {
			if (isFirst) {
				result_.append(" WHERE\n  ");
			} else {
				result_.append(" AND\n  ");
			}
			result_.append("MARKER").append("=0");
		}

		result_.append(" ORDER BY ").append("PROC_RESULT_ID");
	}



}
