/*
 * Generates the PL/SQL text of an Oracle stored procedure that plays back learned results instead
 * of running real logic, plus a helper function that lists each result-set table's columns. The
 * procedure opens a cursor on the result table and selects the row whose IN_ columns match the
 * input arguments. It fetches the PROC_RESULT_ID and OUT_ columns into the OUT parameters, and can
 * fall back to a default row or raise an error when nothing matches. BOOLEAN, CHAR(n) and
 * SYS_REFCURSOR parameters go through temp variables, because the stored values are numbers or
 * padded text. A cursor output is opened on a separate table located through the helper function.
 */
package com.talnoro.ghv.jdbc.common;

import com.talnoro.ghv.jdbc.common.StoredProcedureConstants.FLAG;

import java.sql.Connection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

public class StoredProcedureOracle implements StoredProcedureStrategy {

	@Override
	public String generateProcedureSQL(Connection conn, String connectionKey, String procName, ParameterList parameters, String tableName, int recordCount, String flags, Map<FLAG, String> defaultFlags) {

		// A mixed-case name is quoted so Oracle keeps its case; for example getData is quoted
		// while GETDATA is left as is. The same test is repeated below for every parameter and
		// column name.
		String functionName = procName;
		if (VendorSupport.Oracle.useQuotedIdentifiers() && !(functionName.toUpperCase().equals(functionName))) {
			functionName = VendorSupport.Oracle.quoteIdentifier(procName);
		} 
		
		// Flags given for this call win, and defaultFlags fills in RESPONSE_BEHAVIOUR and
		// ERROR_BEHAVIOUR when the call leaves them empty. A null default map becomes empty so the
		// lookups below cannot throw.
		Map<FLAG, String> flagSet = StoredProcedureHelper.getFlags(flags);
		if (defaultFlags == null) defaultFlags = new HashMap<StoredProcedureConstants.FLAG, String>();
		
		String RESPONSE_BEHAVIOUR = flagSet.get(FLAG.RESPONSE_BEHAVIOUR);
		if (RESPONSE_BEHAVIOUR == null || RESPONSE_BEHAVIOUR.length() == 0) {
			RESPONSE_BEHAVIOUR = defaultFlags.get(FLAG.RESPONSE_BEHAVIOUR);
		}
		// With behaviour "2", each learned row is consumed once. The query keeps only rows with
		// MARKER=0, and the fetched row is set to MARKER=1 at the end, so repeated calls step
		// through the rows in PROC_RESULT_ID order.
		final boolean markResponse = "2".equals(RESPONSE_BEHAVIOUR);

		
		StringBuilder result = new StringBuilder();
		result.append("CREATE OR REPLACE PROCEDURE ");
		result.append(functionName);

		// Parameters
		
		if (parameters.size()>0) {
			// With no parameters, the parentheses are left out entirely, as PL/SQL requires for a
			// parameterless procedure.
			result.append("(");
			for (int i=0; i<parameters.size(); i++) {
				if (i != 0) result.append(",");
				appendParameter(result, parameters, i);
			}
			result.append(")");
		}
		
		result.append(" IS \n");
		result.append(" COM_IBM_CURSOR SYS_REFCURSOR;\n");
		result.append(" COM_IBM_RESULT_ID INTEGER;\n");
		result.append(" COM_IBM_CUR_TABLE VARCHAR(1024);\n");
		result.append(" COM_IBM_CUR_COLS VARCHAR(1024);\n");
		result.append(" COM_IBM_CUR_SQL VARCHAR(1024);\n");

		// Records whether any BOOLEAN, SYS_REFCURSOR or CHAR(n) parameter exists, in any
		// direction, so that the copy-back block after the fetch is emitted only when needed.
		boolean hadTempVariables = false;
		
		// Temporary Parameters
		
		for (int x = 0; x<parameters.size(); x++) {
			// Each special-typed parameter gets a temp variable named with the TMP_ prefix plus
			// the raw parameter name. A boolean is held as 0/1, a cursor as a result-set index,
			// and a char as CHAR(2000).
			String dataType = parameters.getDataType(x);
			if ("BOOLEAN".equalsIgnoreCase(dataType)) {
				result.append(" COM_IBM_TMP_").append(parameters.getName(x)).append(" SMALLINT;\n");
				hadTempVariables = true;
			} else if ("SYS_REFCURSOR".equalsIgnoreCase(parameters.getDataType(x))) {
				result.append(" COM_IBM_TMP_").append(parameters.getName(x)).append(" INTEGER;\n");
				hadTempVariables = true;
			} else if (isChar(dataType)) {
				// we need to rtrim the input for comparison, and pad the input when adding to the temp variables.
				result.append(" COM_IBM_TMP_").append(parameters.getName(x)).append(" CHAR(2000);\n");
				hadTempVariables = true;
			}
		}

		result.append("BEGIN\n");
		
			// START: boolean and char input parameters are copied into temp variables
			// (booleans are converted to 1/0, chars are right-trimmed)
			
		for (int x = 0; x<parameters.size(); x++) {
			
			// Only inputs are copied in, and this happens before the cursor opens, because the
			// WHERE clause compares against these temp variables.
			if (parameters.isInput(x)) {
				
				String dataType = parameters.getDataType(x);
				String name = parameters.getName(x);
				String paramName = "COM_IBM_TMP_" + name;
				
				// Only the reference to the real parameter is quoted; the temp variable name keeps
				// the unquoted form declared above.
				if (VendorSupport.Oracle.useQuotedIdentifiers() && !(name.toUpperCase().equals(name))) {
					name = VendorSupport.Oracle.quoteIdentifier(name);
				} 
				
				if ("BOOLEAN".equalsIgnoreCase(dataType)) {
					result.append("IF ").append(name).append(" = FALSE THEN\n");
					result.append(paramName).append(" := 0;\n");
					result.append("ELSE\n");
					result.append(paramName).append(" := 1;\n");
					result.append("END IF;\n");
				} else if (isChar(dataType)){
					result.append(paramName);
					result.append(" := RTRIM(");
					result.append(name);
					result.append(");\n");
				}
			}
		} // END: input parameter temp variables
		
		// The first selected column is always PROC_RESULT_ID, so the FETCH below can put it first
		// into the result-id variable, ahead of the OUT_ columns in parameter order.
		result.append("OPEN COM_IBM_CURSOR FOR SELECT \n");

		result.append("PROC_RESULT_ID");

		for (int i = 0; i<parameters.size(); i++) {
			if (parameters.isOutput(i)) {
				String name = "OUT_" + parameters.getName(i);
				
				if (VendorSupport.Oracle.useQuotedIdentifiers() && !(name.toUpperCase().equals(name))) {
					name = VendorSupport.Oracle.quoteIdentifier(name);
				}
								
				result.append(",\n ");
				result.append(name);
			}
		} 
		
		result.append("\nFROM ");
		result.append(tableName);

		appendWhereAndOrderByClauses(result, parameters, markResponse);

		result.append(";\n");

		// The INTO list must line up with the SELECT list above: the result id first, then one
		// target per output parameter in the same order.
		result.append("FETCH COM_IBM_CURSOR INTO COM_IBM_RESULT_ID");
		for (int i = 0; i<parameters.size(); i++) {

			if (parameters.isOutput(i)) {
				result.append(",\n ");
				String name = parameters.getName(i);
				String paramType = parameters.getDataType(i);

				if (VendorSupport.Oracle.useQuotedIdentifiers() && !(name.toUpperCase().equals(name))) {
					name = VendorSupport.Oracle.quoteIdentifier(name);
				}

				// Special-typed outputs are fetched into their temp variables and converted into
				// the real OUT parameter later, because the stored column holds a number or padded
				// text.
				if ("BOOLEAN".equalsIgnoreCase(paramType) || "SYS_REFCURSOR".equalsIgnoreCase(paramType) || isChar(paramType)) {
					name = "COM_IBM_TMP_" + parameters.getName(i);
				}
				
				result.append(name);
			}
		}
		result.append(";\n");
		
		@SuppressWarnings("null")
		String DEFAULT_RESPONSE = flagSet.get(FLAG.DEFAULT_RESPONSE);
		// DEFAULT_RESPONSE is read only from this call's flags, with no fallback to defaultFlags.
		// Its text is placed unquoted after PROC_RESULT_ID=, so it is expected to be a numeric id.
		if (DEFAULT_RESPONSE != null && DEFAULT_RESPONSE.length() > 0) {
			// We need to get the default values
			result.append("IF COM_IBM_CURSOR%NOTFOUND THEN\n");
			result.append("CLOSE COM_IBM_CURSOR;\n");
			// The fallback reuses the same cursor: it is closed and reopened on the single row
			// whose id equals the default, with the same column list and INTO order as the main
			// query.
			result.append("OPEN COM_IBM_CURSOR FOR SELECT \n");

			result.append("PROC_RESULT_ID");

			for (int i = 0; i<parameters.size(); i++) {
				if (parameters.isOutput(i)) {
					String name = "OUT_" + parameters.getName(i);
					
					if (VendorSupport.Oracle.useQuotedIdentifiers() && !(name.toUpperCase().equals(name))) {
						name = VendorSupport.Oracle.quoteIdentifier(name);
					} 
					
					result.append(",\n ");
					result.append(name);
				}
			} 
			
			result.append("\nFROM ");
			result.append(tableName);
			result.append("\nWHERE ");
			result.append("PROC_RESULT_ID");
			result.append("=").append(DEFAULT_RESPONSE);
			result.append(";\n");
			
			result.append("FETCH COM_IBM_CURSOR INTO COM_IBM_RESULT_ID");
			for (int i = 0; i<parameters.size(); i++) {

				if (parameters.isOutput(i)) {
					result.append(",\n ");
					String name = parameters.getName(i);
					String paramType = parameters.getDataType(i);

					if (VendorSupport.Oracle.useQuotedIdentifiers() && !(name.toUpperCase().equals(name))) {
						name = VendorSupport.Oracle.quoteIdentifier(name);
					}
					
					if ("BOOLEAN".equalsIgnoreCase(paramType) || "SYS_REFCURSOR".equalsIgnoreCase(paramType) || isChar(paramType)) {
						name = "COM_IBM_TMP_" + parameters.getName(i);
					}

					result.append(name);
				}
			}
			result.append(";\n");
			result.append("END IF;\n");
		}
		
		String ERROR_BEHAVIOUR = flagSet.get(FLAG.ERROR_BEHAVIOUR);
		if (ERROR_BEHAVIOUR == null || ERROR_BEHAVIOUR.length() == 0) {
			ERROR_BEHAVIOUR = defaultFlags.get(FLAG.ERROR_BEHAVIOUR);
		}
		// The error is raised unless the behaviour is exactly "2", so a missing setting also
		// raises. The check runs after any default-row fallback, so it only fires when both
		// lookups miss.
		if (!"2".equals(ERROR_BEHAVIOUR)) {
			// Raise an error
			final String msg ="The stored procedure invocation could not be simulated. No data learnt for supplied arguments.";
			result.append("IF COM_IBM_CURSOR%NOTFOUND THEN\n");
			result.append("RAISE_APPLICATION_ERROR(-20499, '").append(msg).append("');\n");
			result.append("END IF;\n");	
		}
		
		// Handle temporary results.
		if (hadTempVariables) {
			// Converted values are written back only when a row was fetched. Otherwise the OUT
			// parameters keep whatever they held.
			result.append("IF COM_IBM_CURSOR%FOUND THEN\n");
			for (int x = 0; x<parameters.size(); x++) {
				if (parameters.isOutput(x)) {
					String paramType = parameters.getDataType(x);
					String name = parameters.getName(x);
					String paramName = "COM_IBM_TMP_" + name;
					
					if (VendorSupport.Oracle.useQuotedIdentifiers() && !(name.toUpperCase().equals(name))) {
						name = VendorSupport.Oracle.quoteIdentifier(name);
					} 
					
					// A stored value other than 0 or 1 matches neither branch and leaves the
					// BOOLEAN parameter unchanged.
					if ("BOOLEAN".equalsIgnoreCase(paramType)) {
						result.append("IF ");
						result.append(paramName);
						result.append(" = 0 THEN\n");
						result.append(name).append(" := FALSE;\n");
						result.append("ELSIF ");
						result.append(paramName);
						result.append(" = 1 THEN\n");
						result.append(name).append(" := TRUE;\n");
						result.append("END IF;\n");
					} else if ("SYS_REFCURSOR".equalsIgnoreCase(paramType)) {
						// The cursor temp holds the result-set index. Together with the fetched
						// result id, it selects the name of the table holding that result set's
						// rows.
						result.append("SELECT ");
						result.append("TABLE_NAME");
						result.append(" INTO COM_IBM_CUR_TABLE FROM ");
						result.append("COM_IBM_STPR_RESULTSETS");
						result.append(" WHERE ");
						result.append("PROC_RESULT_ID");
						result.append(" = COM_IBM_RESULT_ID AND ");
						result.append("PROC_RESULT_INDEX");
						result.append(" = ");
						result.append(paramName);
						result.append(";\n");
						// The column list comes from the function built by
						// generateResultSetIndexSQL, so that function must exist before this
						// procedure runs. The dynamic query returns rows in stored row-number
						// order.
						result.append("COM_IBM_CUR_COLS := COM_IBM_RESULT_COLS(COM_IBM_CUR_TABLE);\n");
						result.append("COM_IBM_CUR_SQL := 'SELECT ' || COM_IBM_CUR_COLS || ' FROM ' || COM_IBM_CUR_TABLE || ' ORDER BY ");
						result.append("COM_IBM_ROW_NUM");
						result.append("';\n"); // END OF SELECT
						result.append(" OPEN ");
						result.append(name);
						result.append(" FOR COM_IBM_CUR_SQL;\n");
					} else if (isChar(paramType)) {
						result.append(name);
						result.append(" := ");
						result.append(paramName);
						result.append(";\n");
					}


				}
			}
			result.append("END IF;\n");
		}
		
		result.append("CLOSE COM_IBM_CURSOR;\n");
		
		// The UPDATE comes after the cursor closes and uses the fetched result id, so it marks
		// only the row that was returned.
		if (markResponse) {
			result.append("UPDATE ").append(tableName);
			result.append(" SET ").append("MARKER").append("=1 WHERE ");
			result.append("PROC_RESULT_ID").append(" = COM_IBM_RESULT_ID;\n");
		}
		
		result.append("END;\n");

		return result.toString();
	}

	@Override
	public String generateResultSetIndexSQL(Connection conn, Map<String, List<ColumnDefinition>> resultSetDefinitions) {
		// builds a function returning the column list for each result set table
		StringBuilder result = new StringBuilder();
		// The generated function maps a result-set table name to its comma-separated column list,
		// and returns NULL for a null or unknown name. For an empty map, only the NULL and ELSE
		// branches remain.
		result.append("CREATE OR REPLACE FUNCTION COM_IBM_RESULT_COLS (V_TABLENAME VARCHAR)\n");
		result.append(" RETURN VARCHAR\n");
		result.append(" DETERMINISTIC\n");
		result.append("IS BEGIN\n");
		result.append(" IF V_TABLENAME IS NULL THEN RETURN NULL;\n");
		if (!resultSetDefinitions.isEmpty()) {
			for (Entry<String, List<ColumnDefinition>> entry : resultSetDefinitions.entrySet()) {
				String name = entry.getKey();
				result.append(" ELSIF V_TABLENAME = '");
				result.append(name);
				result.append("' THEN RETURN '");

				Iterator<ColumnDefinition> i = entry.getValue().iterator();
				boolean first = true;
				while (i.hasNext()) {
					ColumnDefinition cd = i.next();
					
					// The row-number column is left out of the list because the reopened cursor
					// uses it only for ordering. For example, columns row-number, A, B yield
					// 'A,B'.
					if ("COM_IBM_ROW_NUM".equals(cd.getName())) continue;
					
					if (first) {
						first = false;
					} else {
						result.append(",");
					}
					
					result.append(cd.getName());
				}

				result.append("';\n");
			}
		}
		result.append("  ELSE RETURN NULL;\n");
		result.append(" END IF;\n");
		result.append("END;\n");

		return result.toString();
	}
	
	/**
	 * Writes one parameter declaration as name, mode, then base type, e.g. "AMOUNT IN OUT NUMBER".
	 */
	private void appendParameter(final StringBuilder result, final ParameterList parameters, final int i) {
		String name = parameters.getName(i);
		if (VendorSupport.Oracle.useQuotedIdentifiers() && !(name.toUpperCase().equals(name))) {
			name = VendorSupport.Oracle.quoteIdentifier(name);
		} 
		result.append(name);
		final int type = parameters.getType(i);
		// Only IN, IN/OUT and OUT modes add a keyword; any other type appends no mode text.
		switch (type) {
			case java.sql.DatabaseMetaData.procedureColumnIn:
				result.append(" IN ");
				break;
			case java.sql.DatabaseMetaData.procedureColumnInOut:
				result.append(" IN OUT ");
				break;
			case java.sql.DatabaseMetaData.procedureColumnOut:
				result.append(" OUT ");
				break;
		}
		
		String dataType = parameters.getDataType(i);
		// PL/SQL parameter types take no length or precision, so "VARCHAR2(20)" is cut to
		// "VARCHAR2".
		final int pi = dataType.indexOf('(');
		if (pi != -1) {
			dataType = dataType.substring(0, pi);
		}
		result.append(dataType);
		
	}
	
	private void appendWhereAndOrderByClauses(final StringBuilder result, final ParameterList parameters, final boolean markResponse) {
		boolean empty = true;
		
		// The variable empty tracks whether a condition has been written, so each later condition,
		// including the marker filter, gets the right WHERE or AND joiner.
		if (parameters.activeInParameters() > 0) {
			result.append(" WHERE\n  ");
	
			// do lookup
			for (int i = 0; i<parameters.size(); i++) {
				if (parameters.isInput(i) && parameters.useInSelect(i)) {
					if (empty) {
						empty = false;
					} else {
						result.append(" AND\n  ");
					}
					
					String colName = parameters.getName(i);
					String paramName = "IN_"+colName;
					
					// A mixed-case column such as amount becomes a quoted "IN_amount" compared
					// with a quoted "amount". Both sides are quoted together because the test uses
					// the bare name.
					if (VendorSupport.Oracle.useQuotedIdentifiers() && !(colName.toUpperCase().equals(colName))) {
						colName = VendorSupport.Oracle.quoteIdentifier(colName);
						paramName = VendorSupport.Oracle.quoteIdentifier(paramName);
					}
					
					result.append(paramName).append("=");
	
					// Now use the macro variable for these parameters.
					String type = parameters.getDataType(i);
					// handle boolean variables separately
					if ("BOOLEAN".equalsIgnoreCase(type) || isChar(type)) {
						// Boolean and char inputs are compared through their temp variables, which
						// hold 0/1 or the right-trimmed text.
						colName = "COM_IBM_TMP_" + parameters.getName(i);
					}
	
					result.append(colName);
				}
			} 
		}
		
		if (markResponse) {
			if (empty) {
				result.append(" WHERE\n  ");
			} else {
				result.append(" AND\n  ");
			}
			result.append("MARKER").append("=0");
		}
		result.append(" ORDER BY ").append("PROC_RESULT_ID");
	}
	
	/**
	 * Matches only types with an explicit length, case-insensitively. For example, "char(10)"
	 * matches, while "CHAR", "VARCHAR(10)" and null do not.
	 */
	private boolean isChar(String type) {
		if (type != null && type.toUpperCase().startsWith("CHAR(")) {
			return true;
		}
		return false;
	}

}
