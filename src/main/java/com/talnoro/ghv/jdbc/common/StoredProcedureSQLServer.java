/*
 * Generates T-SQL text for a stored procedure that answers calls from recorded rows in a table.
 * generateProcedureSQL declares parameters and work variables, selects rows whose IN_ columns
 * match the inputs into a cursor, and fetches the lowest PROC_RESULT_ID row into the output
 * parameters. It may then fall back to a default row, raise an error or mark the row used, and it
 * ends by running one SELECT per linked result-set table and returning RESULT_CODE. Those SELECTs
 * get their column lists from the function that generateResultSetIndexSQL builds, called with the
 * targetSchema prefix. Neither method runs any SQL; both only return text.
 */
package com.talnoro.ghv.jdbc.common;

import com.talnoro.ghv.jdbc.common.StoredProcedureConstants.FLAG;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

public class StoredProcedureSQLServer implements StoredProcedureStrategy {
	
	/**
	 * Schema name placed before COM_IBM_RESULT_COLS in the generated procedure, so the column-list
	 * function is looked up in that schema.
	 */
	private final String targetSchema;
    /**
     * Decides whether names that are not entirely upper case are quoted, and supplies the quoted
     * form.
     */
    private final VendorSupport support;

	public StoredProcedureSQLServer(String targetSchema, VendorSupport support) {
		this.targetSchema = targetSchema;
        this.support = support;
	}

	@Override
	public String generateProcedureSQL(Connection conn, String connectionKey,
			String procName, ParameterList parameterList, String tableName, int rowCount, String arguments, Map<FLAG,String> defaultFlags) {

		final String identifiedProcName;

        // A name is quoted only when quoting is on and toUpperCase changes it. For example,
        // getRates is quoted while GETRATES is written bare.
        if (support.useQuotedIdentifiers() && !procName.toUpperCase().equals(procName)) {
            identifiedProcName = support.quoteIdentifier(procName) ;
		} else {
			identifiedProcName = procName;
		}


		// Flags parsed from arguments win. A missing or empty value falls back to defaultFlags,
		// which is replaced by an empty map when null so that the fallback lookups simply yield
		// null.
		Map<FLAG, String> flags = StoredProcedureHelper.getFlags(arguments);
		if (defaultFlags == null) {
			defaultFlags = new HashMap<FLAG, String>();
		}


		String responseBehaviour = flags.get(StoredProcedureConstants.FLAG.RESPONSE_BEHAVIOUR);
		if (responseBehaviour == null || responseBehaviour.length() == 0) {
			responseBehaviour = defaultFlags.get(StoredProcedureConstants.FLAG.RESPONSE_BEHAVIOUR);
		}

		// Single-use mode needs the value to be exactly "2". Any other value, or none at all,
		// leaves responses reusable.
		boolean singleUse = "2".equals(responseBehaviour);

		StringBuilder procedureBodyStr = new StringBuilder();

		procedureBodyStr.append("CREATE PROCEDURE ");
		procedureBodyStr.append(identifiedProcName);

		// Parameters
		if (parameterList.size() > 0) {
			procedureBodyStr.append(" ");

			for (int i = 0; i < parameterList.size(); i++) {
				if (i != 0) {
					procedureBodyStr.append(",");
				}
				appendParameter(procedureBodyStr, parameterList, i);
			}
		}

		procedureBodyStr.append(" AS BEGIN \n");

		// SET NOCOUNT ON suppresses row-count messages. The declared variables hold the cursor,
		// the fetched RESULT_CODE and PROC_RESULT_ID, and the table name, column list and dynamic
		// SQL used by the result-set loop, each capped at 1024 characters.
		procedureBodyStr.append(" SET NOCOUNT ON;\n");
		procedureBodyStr.append(" DECLARE @COM_IBM_CURSOR CURSOR;\n");
		procedureBodyStr.append(" DECLARE @COM_IBM_RESULT_CODE INTEGER;\n");
		procedureBodyStr.append(" DECLARE @COM_IBM_RESULT_ID INTEGER;\n");
		procedureBodyStr.append(" DECLARE @COM_IBM_CUR_TABLE VARCHAR(1024);\n");
		procedureBodyStr.append(" DECLARE @COM_IBM_CUR_COLS VARCHAR(1024);\n");
		procedureBodyStr.append(" DECLARE @COM_IBM_CUR_SQL VARCHAR(1024);\n");

		boolean declaredExtraParams = false;
		// Need to determine the various datatypes involved here also - ie what is declared and what is OUTPUT etc.
		for (int i = 0; i < parameterList.size(); i++) {
			String dataType = parameterList.getDataType(i);
			if ("BOOLEAN".equalsIgnoreCase(dataType)) {
				procedureBodyStr.append(" DECLARE @COM_IBM_TMP_"
						+ parameterList.getName(i) + " SMALLINT;\n");
				declaredExtraParams = true;
			} else if ("CURSOR".equalsIgnoreCase(dataType)) {
				procedureBodyStr.append(" DECLARE @COM_IBM_TMP_"
						+ parameterList.getName(i) + " INTEGER;\n");
				declaredExtraParams = true;
			} else if ("TEXT".equalsIgnoreCase(dataType)) {
				procedureBodyStr.append(" DECLARE @COM_IBM_TMP_"
						+ parameterList.getName(i) + " VARCHAR(MAX);\n");
				declaredExtraParams = true;
			} else if ("NTEXT".equalsIgnoreCase(dataType)) {
				procedureBodyStr.append(" DECLARE @COM_IBM_TMP_"
						+ parameterList.getName(i) + " NVARCHAR(MAX);\n");
				declaredExtraParams = true;
			}
		}


		// Each BOOLEAN input is converted to 0 or 1 in its shadow before the cursor query.
		// appendWhereAndOrderByClauses compares BOOLEAN inputs through the shadow rather than
		// through the parameter itself.
		for (int i = 0; i < parameterList.size(); i++) {
			if (parameterList.isInput(i)) {
				String dataType = parameterList.getDataType(i);
                String paramName = parameterList.getName(i);
                String extraParamName = "@COM_IBM_TMP_" + paramName;

				if (support.useQuotedIdentifiers() && !paramName.toUpperCase().equals(paramName)) {
                    paramName = support.quoteIdentifier(paramName);
				}

				if ("BOOLEAN".equalsIgnoreCase(dataType)) {
					procedureBodyStr.append( "IF @" + paramName + " = FALSE BEGIN\n") ;
                    procedureBodyStr.append( "SET " + extraParamName +  " = 0;\n" ) ;
					procedureBodyStr.append( "END ELSE BEGIN\n" ) ;
                    procedureBodyStr.append( "SET " + extraParamName +  " = 1;\n" ) ;
					procedureBodyStr.append( "END;\n" ) ;
				}
			}
		}


		// Cursor columns are RESULT_CODE, PROC_RESULT_ID, then OUT_<name> for each output in
		// parameter order. The FETCH INTO lists below must keep exactly this order and count,
		// because values are assigned by position.
		procedureBodyStr.append("SET @COM_IBM_CURSOR = CURSOR FOR SELECT \n ");
		procedureBodyStr.append("RESULT_CODE");
		procedureBodyStr.append(",\n ");
		procedureBodyStr.append("PROC_RESULT_ID"); // Procedure result id must be before the output params as the declares are in that order

		// Now append all the OUT parameters
		for (int i = 0; i < parameterList.size(); i++) {
			if (parameterList.isOutput(i)) {
				String outParamName;
				outParamName = "OUT_" + parameterList.getName(i);

				if (support.useQuotedIdentifiers() && !outParamName.toUpperCase().equals(outParamName)) {
                    outParamName = support.quoteIdentifier(outParamName);
				}

				procedureBodyStr.append(",\n ");
				procedureBodyStr.append(outParamName);
			}
		}
		procedureBodyStr.append("\nFROM ");
		procedureBodyStr.append(tableName);

		// Adds the IN_ filters, the MARKER=0 filter in single-use mode, and ORDER BY
		// PROC_RESULT_ID, so the first fetch returns the lowest matching id.
		appendWhereAndOrderByClauses(procedureBodyStr, parameterList, singleUse);
		procedureBodyStr.append(";\n");

		procedureBodyStr.append("OPEN @COM_IBM_CURSOR;\n");

		procedureBodyStr.append("FETCH @COM_IBM_CURSOR INTO\n @COM_IBM_RESULT_CODE,\n @COM_IBM_RESULT_ID");

		// BOOLEAN, TEXT and NTEXT outputs are fetched into their shadow variables and copied back
		// later. Every other output, CURSOR included, is fetched straight into @name, quoted when
		// required.
		for (int i = 0; i < parameterList.size(); i++) {
			if (parameterList.isOutput(i)) {
				procedureBodyStr.append(",\n ");
				String paramName = parameterList.getName(i);
				String dataType  = parameterList.getDataType(i);
				if (support.useQuotedIdentifiers() && !paramName.toUpperCase().equals(paramName)) {
                    paramName = support.quoteIdentifier(paramName);
				}

				if ("BOOLEAN".equalsIgnoreCase(dataType) ||
					"TEXT".equalsIgnoreCase(dataType) ||
					"NTEXT".equalsIgnoreCase(dataType)) {
					paramName = "@COM_IBM_TMP_" + parameterList.getName(i);
				} else {
					paramName = "@" + paramName;
				}

				procedureBodyStr.append(paramName);
			}
		}
		procedureBodyStr.append(";\n");

		// DEFAULT_RESPONSE is taken only from the arguments flags, not from defaultFlags. It is
		// written into the SQL verbatim as the PROC_RESULT_ID to compare, so 7 gives WHERE
		// PROC_RESULT_ID=7.
		String defaultResponse = flags.get(StoredProcedureConstants.FLAG.DEFAULT_RESPONSE);
		// Assuming that if a blank string is supplied there is no default
		if (defaultResponse != null && defaultResponse.length() > 0) {
			// The fallback runs only when the first fetch found no row. It ignores the IN_ and
			// MARKER filters, and it closes the cursor variable before reopening it.
			procedureBodyStr.append("IF @@FETCH_STATUS != 0 BEGIN\n");
			procedureBodyStr.append("CLOSE @COM_IBM_CURSOR;\n");

			// Need to redefine the query to use the default
			procedureBodyStr.append("SET @COM_IBM_CURSOR = CURSOR FOR SELECT\n ");
			procedureBodyStr.append("RESULT_CODE");
			procedureBodyStr.append(",\n ");
			procedureBodyStr.append("PROC_RESULT_ID"); // Procedure result id must be before the output params as the declares are in that order

			// Now append all the OUT parameters
			for (int i = 0; i < parameterList.size(); i++) {
				if (parameterList.isOutput(i)) {
					String outParamName;
					outParamName = "OUT_" + parameterList.getName(i);

					if (support.useQuotedIdentifiers() && !outParamName.toUpperCase().equals(outParamName)) {
                        outParamName = support.quoteIdentifier(outParamName);
					}

					procedureBodyStr.append(",\n ");
					procedureBodyStr.append(outParamName);
				}
			}
			procedureBodyStr.append("\nFROM ");
			procedureBodyStr.append(tableName);
			procedureBodyStr.append("\nWHERE ");
			procedureBodyStr.append("PROC_RESULT_ID");
			procedureBodyStr.append("=");
			procedureBodyStr.append(defaultResponse);
			procedureBodyStr.append(";\n");

			// re-opening and fetching should give us the default record.
			procedureBodyStr.append("OPEN @COM_IBM_CURSOR;\n");
			// This FETCH mirrors the first one, so the same variables receive the default row's
			// values.
			procedureBodyStr.append("FETCH @COM_IBM_CURSOR INTO\n @COM_IBM_RESULT_CODE,\n @COM_IBM_RESULT_ID");
			for (int i = 0; i < parameterList.size(); i++) {
				if (parameterList.isOutput(i)) {
					procedureBodyStr.append(",\n ");
					String paramName = parameterList.getName(i);
					String dataType  = parameterList.getDataType(i);
					if (support.useQuotedIdentifiers() && !paramName.toUpperCase().equals(paramName)) {
                        paramName = support.quoteIdentifier(paramName);
					}

					if ("BOOLEAN".equalsIgnoreCase(dataType) ||
						"TEXT".equalsIgnoreCase(dataType) ||
						"NTEXT".equalsIgnoreCase(dataType)) {
						paramName = "@COM_IBM_TMP_" + parameterList.getName(i);
					} else {
						paramName = "@" + paramName;
					}

					procedureBodyStr.append(paramName);
				}
			}
			procedureBodyStr.append(";\n");

			// Don't forget to end this for the next test.
			procedureBodyStr.append("END;\n");
		}

		// Unless error behaviour is exactly "2", a fetch status below zero after the last fetch
		// (primary or default) raises an error of severity 15, state 1, to the caller.
		String errorBehaviour = flags.get(StoredProcedureConstants.FLAG.ERROR_BEHAVIOUR);
		if (errorBehaviour == null || errorBehaviour.length() == 0) {
			errorBehaviour = defaultFlags.get(StoredProcedureConstants.FLAG.ERROR_BEHAVIOUR);
		}

		if (!"2".equals(errorBehaviour)) {
			String message = "The stored procedure invocation could not be simulated. No data learnt for supplied arguments.";
			procedureBodyStr.append("IF @@FETCH_STATUS < 0 BEGIN\n");
			procedureBodyStr.append("  RAISERROR ('");
			procedureBodyStr.append(message);
			procedureBodyStr.append("',15,1);\n");
			procedureBodyStr.append("END;\n");
		}

		// Copy-back runs only after a successful last fetch. A BOOLEAN shadow of 0 sets the output
		// to FALSE and any other value sets TRUE; TEXT and NTEXT shadows are assigned directly,
		// and non-output parameters are not touched.
		if (declaredExtraParams) {
			procedureBodyStr.append("IF @@FETCH_STATUS = 0 BEGIN\n");
			for (int i = 0; i < parameterList.size(); i++) {
				// Only interested in outputs
				if (parameterList.isOutput(i)) {
					String dataType = parameterList.getDataType(i);
					String paramName = "@" + parameterList.getName(i);
					String tmpName   = "@COM_IBM_TMP_" + parameterList.getName(i);

					if (support.useQuotedIdentifiers() && !paramName.toUpperCase().equals(paramName)) {
                        paramName = "@" + support.quoteIdentifier(parameterList.getName(i));
					}

					if ("BOOLEAN".equalsIgnoreCase(dataType)) {
						procedureBodyStr.append("IF ");
						procedureBodyStr.append(tmpName); // The TMP_name for the parameter
						procedureBodyStr.append(" = 0\nSET ");
                        procedureBodyStr.append( paramName + " = FALSE;\n" ) ;
                        procedureBodyStr.append( "ELSE\nSET " ) ;
                        procedureBodyStr.append( paramName + " = TRUE;\n" ) ;
						procedureBodyStr.append("\n");
					} else if ("TEXT".equalsIgnoreCase(dataType) ||
							   "NTEXT".equalsIgnoreCase(dataType)) {
						procedureBodyStr.append("SET ");
                        procedureBodyStr.append( paramName ) ;
						procedureBodyStr.append(" = ");
						procedureBodyStr.append(tmpName);
						procedureBodyStr.append(";\n");
					}

				}
			}
			procedureBodyStr.append("END;\n");
		}

		// Now go through looking at result sets

		procedureBodyStr.append("CLOSE @COM_IBM_CURSOR;\n");

		// In single-use mode the fetched row gets MARKER=1, so later calls, which filter on
		// MARKER=0, skip it. With matching ids 3 and 5, the first call returns 3 and the second
		// returns 5. When nothing was fetched, @COM_IBM_RESULT_ID is NULL and the equality matches
		// no row.
		if (singleUse) {
			procedureBodyStr.append("UPDATE ").append(tableName);
			procedureBodyStr.append(" SET ").append("MARKER").append("=1 WHERE ");
			procedureBodyStr.append("PROC_RESULT_ID").append(" = @COM_IBM_RESULT_ID;\n");
		}

		// For a fetched result id, each COM_IBM_STPR_RESULTSETS row with PROC_RESULT_INDEX above
		// zero names a table. In index order, the loop gets that table's column list from the
		// targetSchema function and executes SELECT cols FROM table ORDER BY COM_IBM_ROW_NUM, and
		// each execution hands one result set to the caller.
		procedureBodyStr.append("IF @COM_IBM_RESULT_ID IS NOT NULL BEGIN\n");

		procedureBodyStr.append("  SET @COM_IBM_CURSOR = CURSOR FOR SELECT ");
		procedureBodyStr.append("TABLE_NAME");
		procedureBodyStr.append(" FROM ");
		procedureBodyStr.append("COM_IBM_STPR_RESULTSETS");
		procedureBodyStr.append(" WHERE\n   ");
		procedureBodyStr.append("PROC_RESULT_ID"   ).append(" = @COM_IBM_RESULT_ID\n   AND ");
		procedureBodyStr.append("PROC_RESULT_INDEX").append(" > 0\n   ORDER BY ");
		procedureBodyStr.append("PROC_RESULT_INDEX").append(";\n");
		procedureBodyStr.append("  OPEN @COM_IBM_CURSOR;\n");
		procedureBodyStr.append("  FETCH @COM_IBM_CURSOR INTO @COM_IBM_CUR_TABLE;\n");
		procedureBodyStr.append("  WHILE @@FETCH_STATUS = 0 BEGIN\n");
		procedureBodyStr.append("    SET @COM_IBM_CUR_COLS = ");
		procedureBodyStr.append(targetSchema);
		procedureBodyStr.append(".COM_IBM_RESULT_COLS(@COM_IBM_CUR_TABLE);\n");
		procedureBodyStr.append("    SET @COM_IBM_CUR_SQL = 'SELECT ' + @COM_IBM_CUR_COLS + ' FROM ' + @COM_IBM_CUR_TABLE + ");
		procedureBodyStr.append("' ORDER BY ");
		procedureBodyStr.append("COM_IBM_ROW_NUM");
		procedureBodyStr.append("';\n");
		procedureBodyStr.append("    EXECUTE(@COM_IBM_CUR_SQL);\n");
		procedureBodyStr.append("    FETCH @COM_IBM_CURSOR INTO @COM_IBM_CUR_TABLE;\n");
		procedureBodyStr.append("  END;\n");
		procedureBodyStr.append("  CLOSE @COM_IBM_CURSOR;\n");
		procedureBodyStr.append("END;\n");
		// The procedure's return value is the RESULT_CODE of the last fetched row.
		procedureBodyStr.append("RETURN(@COM_IBM_RESULT_CODE);\n");
		procedureBodyStr.append("END;\n");		

		return procedureBodyStr.toString();
	}

	@Override
	public String generateResultSetIndexSQL(Connection conn,
			Map<String, List<ColumnDefinition>> stprResultSets) {
		StringBuilder tmpSql = new StringBuilder();
		tmpSql.append("CREATE FUNCTION COM_IBM_RESULT_COLS (@V_TABLENAME VARCHAR(1024)) \n");
		tmpSql.append(" RETURNS VARCHAR(1024)\n");
		tmpSql.append("AS BEGIN\n");
		tmpSql.append(" IF @V_TABLENAME IS NULL RETURN(NULL);\n");
		
		if (!stprResultSets.isEmpty()) {
			Set<Entry<String, List<ColumnDefinition>> > entrySet = stprResultSets.entrySet();
			Iterator<Entry<String, List<ColumnDefinition>>> it =  entrySet.iterator();
			while (it.hasNext()) {
				Entry<String, List<ColumnDefinition>> entry = it.next();
				String tableName = entry.getKey();
				tmpSql.append(" IF @V_TABLENAME = '");
				tmpSql.append(tableName).append("' RETURN ('");
				boolean first = true;
				List<ColumnDefinition> value = entry.getValue();
				for (ColumnDefinition def : value) {
					String defName = def.getName();
					// The row-number column is skipped without clearing first, so the comma logic
					// starts at the first kept column. The procedure still uses that column in its
					// ORDER BY.
					if ("COM_IBM_ROW_NUM".equals(defName)) {
						continue;
					} else if (first) {				
						first = false;
					} else {
						tmpSql.append(",");
					}					
					tmpSql.append( def.getName());
				}
				tmpSql.append("');\n");
			}
		}
		tmpSql.append("RETURN NULL;\n");
		tmpSql.append("END;\n");		
		return tmpSql.toString();
	}

	/**
	 * Writes one parameter declaration; INOUT (2) and OUT (4) parameters get OUTPUT, every other
	 * type is declared as a plain input.
	 */
	private void appendParameter(StringBuilder procedureBodyStr,
			ParameterList parameterList, int i) {

		// The declaration is @name TYPE, with the name quoted under the same upper-case rule as
		// the procedure name. The data type text is written exactly as the list holds it.
		String paramName = parameterList.getName(i);
		
		if (support.useQuotedIdentifiers() && !paramName.toUpperCase().equals(paramName)) {
            paramName = support.quoteIdentifier(paramName) ;
		}
		
		procedureBodyStr.append("@");
		procedureBodyStr.append(paramName);
		procedureBodyStr.append(" ");
		procedureBodyStr.append(parameterList.getDataType(i));

		switch (parameterList.getType(i)) {
		case DatabaseMetaData.procedureColumnInOut:
		case DatabaseMetaData.procedureColumnOut:
			procedureBodyStr.append(" OUTPUT");
			break;
		
		}
		
	}
	
	
	/**
	 * Appends where clause on IN parameters and order by result id
	 * @param procedureBodyStr	body of query
	 * @param parameterList		parameter information
	 * @param singleUse	true if only responses not yet marked as used should be selected
	 */
	private void appendWhereAndOrderByClauses( StringBuilder procedureBodyStr, ParameterList parameterList, boolean singleUse) {
		// first stays true until a condition is written. It later decides whether the MARKER
		// filter opens the WHERE clause or is joined to it with AND.
		boolean first = true;
		
		if (parameterList.activeInParameters() > 0) {
			procedureBodyStr.append(" WHERE\n  ");

			for (int i = 0; i < parameterList.size(); i++) {
				
				// Only inputs marked for use in the select are filtered. Each compares column
				// IN_<name> with @name, so ACCT gives IN_ACCT=@ACCT; a BOOLEAN input compares with
				// its 0/1 shadow instead.
				if (parameterList.isInput(i) &&
					parameterList.useInSelect(i)) {
					if (first) {
						first = false;
					} else {
						procedureBodyStr.append(" AND\n  "); // multiple IN parameters need an AND	
					}
				
					String dataName = parameterList.getName(i);
					String inName = "IN_" + dataName;
					// When quoting applies, the IN_ column name and the variable name are each
					// quoted as whole names.
					if (support.useQuotedIdentifiers() && !dataName.toUpperCase().equals(dataName)) {
                        dataName = support.quoteIdentifier(dataName);
                        inName = support.quoteIdentifier(inName);
					}
					procedureBodyStr.append(inName);
					procedureBodyStr.append("=");
				
					String dataType = parameterList.getDataType(i);
					if ("BOOLEAN".equalsIgnoreCase(dataType)) {
						dataName = "@COM_IBM_TMP_" + parameterList.getName(i) ;
					} else {
						dataName = "@" + dataName ;
					}
					procedureBodyStr.append(dataName);						
				}
			}
		}
		
		// If no IN filter was written, single-use mode produces WHERE MARKER=0 ORDER BY
		// PROC_RESULT_ID; otherwise MARKER=0 is joined with AND.
		if (singleUse) {
			if (first) {
				procedureBodyStr.append(" WHERE\n  ");
			} else {
				procedureBodyStr.append(" AND\n  "); 
			}
			procedureBodyStr.append("MARKER").append("=0");
		}

		procedureBodyStr.append(" ORDER BY ").append("PROC_RESULT_ID");
	}


}
