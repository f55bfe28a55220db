/*
 * Builds MySQL DDL text for a procedure that answers calls by looking up a row in a results table
 * keyed by its input parameters, and for a function that maps result-set table names to column
 * lists. generateProcedureSQL reads the flag text, falling back to the supplied defaults, then
 * emits in order: the parameter list, declarations, a cursor over tableName filtered by the
 * inputs, an optional default-row cursor, the fetch into the OUT parameters, and dynamic SELECTs
 * for up to tableCount result tables. Those SELECTs call the function built by
 * generateResultSetIndexSQL, so that function must exist when the procedure runs. BOOLEAN
 * parameters pass through SMALLINT shadow variables in both directions.
 */
package com.talnoro.ghv.jdbc.common;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.Statement;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

import com.talnoro.ghv.jdbc.common.StoredProcedureConstants.FLAG;

/**
 * Holds no fields; each method builds its text only from its arguments, though
 * generateResultSetIndexSQL also issues a DROP on the connection.
 */
public class StoredProcedureMySQL implements StoredProcedureStrategy {
  @Override
public String generateProcedureSQL(Connection conn, String connectionKey, String name, ParameterList parms,
      String tableName, int tableCount,  String flagText, Map<FLAG, String> defaults) {
    String procName = name;
    // Only names containing a lower-case character are quoted: "getRate" is quoted when quoting is
    // on, while "GETRATE" is left as is. The same test recurs for every identifier below.
    if(VendorSupport.MySQL.useQuotedIdentifiers() && !procName.toUpperCase().equals(procName)){
      procName = VendorSupport.MySQL.quoteIdentifier(procName);
    }
    
    // A flag value wins over the default for the same key, and an empty string counts as missing.
    Map<FLAG, String> flags = StoredProcedureHelper.getFlags(flagText);

    // An empty map lets the later defaults.get calls return null instead of failing.
    if (defaults == null){
      defaults = new HashMap<FLAG, String>();
    }
    
    String response = flags.get(FLAG.RESPONSE_BEHAVIOUR);
    if (response == null || response.length() == 0) {
      response = defaults.get(FLAG.RESPONSE_BEHAVIOUR);
    }
    // Only the exact string "2" turns fetch-all on; null or any other value leaves it off.
    // Fetch-all adds a MARKER=0 filter to the main cursor and a closing UPDATE that sets MARKER=1.
    boolean fetchAll = "2".equals(response);
    StringBuilder stmt = new StringBuilder();
   
    stmt.append("CREATE PROCEDURE ");
    stmt.append(procName);
    stmt.append("(");
    for (int i = 0; i < parms.size(); ++i) {
      if (i != 0) {
        stmt.append(",");
      }
      appendParameter(stmt, parms, i);
    }
    stmt.append(")\n");
    stmt.append("BEGIN\n");
    
    // MySQL requires local variables before cursors and cursors before handlers in a BEGIN block,
    // which is why every DECLARE here precedes the cursors and the NOT FOUND handler.
    stmt.append("DECLARE COM_IBM_RESULT_ID INTEGER;\n");
    stmt.append("DECLARE COM_IBM_CUR_TABLE VARCHAR(1024);\n");
    for (int i = 0; i < parms.size(); ++i) {
      // A shadow is declared for every BOOLEAN parameter whatever its direction, and its name uses
      // the raw, unquoted parameter name.
      if ("BOOLEAN".equalsIgnoreCase(parms.getDataType(i))) {
        stmt.append("DECLARE COM_IBM_TMP_").append(parms.getName(i)).append(
            " SMALLINT;\n");
      }
    }
    
    // Starts at tableCount and counts down once per returned result set; the NOT FOUND handler in
    // the result-set block drops it to 0.
    stmt.append("DECLARE COM_IBM_COUNT INT DEFAULT ");
    stmt.append(tableCount);
    stmt.append(";\n");
    
    stmt.append("DECLARE COM_IBM_CURSOR CURSOR FOR SELECT \n");
    // The select list is PROC_RESULT_ID followed by OUT_<name> for each output parameter in
    // parameter order, and it must stay in step with the FETCH INTO lists below.
    stmt.append("PROC_RESULT_ID");
    for (int i = 0; i < parms.size(); ++i) {
      if (parms.isOutput(i)) {
    	String outName = "OUT_" + parms.getName(i);
    	if(VendorSupport.MySQL.useQuotedIdentifiers() && !outName.toUpperCase().equals(outName)){
		  outName = VendorSupport.MySQL.quoteIdentifier(outName);
    	}
        stmt.append(",\n ");
        stmt.append(outName);
      }
    }
    stmt.append("\nFROM ");
    stmt.append(tableName);
    appendWhereAndOrderByClauses(stmt, parms, fetchAll);
    stmt.append(";\n");

    // if we have a default response, then we declare the default cursor
    boolean hasDefault = false;
    // Only the flag text is consulted here, not the defaults map. The value is appended verbatim
    // as the PROC_RESULT_ID the fallback row must have.
    String defName = flags.get(FLAG.DEFAULT_RESPONSE);
    if (defName != null && defName.length() > 0) {
      hasDefault = true;
      stmt.append("DECLARE COM_IBM_CURSOR_DEFAULT CURSOR FOR SELECT \n");
      stmt.append("PROC_RESULT_ID");
      for (int i = 0; i < parms.size(); ++i) {
        if (parms.isOutput(i)) {
           String outName = "OUT_" + parms.getName(i);
           if(VendorSupport.MySQL.useQuotedIdentifiers() && !outName.toUpperCase().equals(outName)){
  			outName = VendorSupport.MySQL.quoteIdentifier(outName);
           }
          stmt.append(",\n ");
          stmt.append(outName);
        }
      }
      stmt.append("\nFROM ");
      stmt.append(tableName);
      stmt.append("\nWHERE ");
      stmt.append("PROC_RESULT_ID");
      stmt.append("=");
      stmt.append(defName);
      stmt.append(";\n");
    }
   
    boolean continueOnError = false;
    String errorBehaviour = flags.get(FLAG.ERROR_BEHAVIOUR);
    if (errorBehaviour == null || errorBehaviour.length() == 0) {
        errorBehaviour = defaults.get(FLAG.ERROR_BEHAVIOUR);
    }
    // Anything except "2", null included, sets continueOnError.
    if (!"2".equals(errorBehaviour)) {
        continueOnError = true;
    }
    
    // with no default response configured and an error behaviour other than "2",
    // just set the RESULT_ID to NULL; otherwise install a NOT FOUND handler
    if (!hasDefault && continueOnError) {
      // This branch declares no handler, so a FETCH that finds no row is not caught within this
      // block.
      stmt.append("SET COM_IBM_RESULT_ID = NULL;");
    } else {
      stmt.append("DECLARE CONTINUE HANDLER FOR NOT FOUND SET COM_IBM_RESULT_ID = NULL;\n");
    }
    
    for (int i = 0; i < parms.size(); ++i) {
      if (parms.isInput(i)) {
        // This copies each BOOLEAN input into its 0/1 shadow, so the WHERE clause can compare it
        // against the stored column; it follows the declarations, as MySQL requires.
        if ("BOOLEAN".equalsIgnoreCase(parms.getDataType(i))) {
          String parmName = parms.getName(i);
          if(VendorSupport.MySQL.useQuotedIdentifiers() && !parmName.toUpperCase().equals(parmName)){
            parmName = VendorSupport.MySQL.quoteIdentifier(parmName);
          }
          // NULL = FALSE is not true, so a NULL input falls into the ELSE branch and its shadow
          // becomes 1, the same as TRUE.
          stmt.append("IF ").append(parmName).append(" = FALSE THEN\n");
          stmt.append("  SET COM_IBM_TMP_").append(parms.getName(i)).append(
              " = 0;\n");
          stmt.append("ELSE\n");
          stmt.append("  SET COM_IBM_TMP_").append(parms.getName(i)).append(
              " = 1;\n");
          stmt.append("END IF;\n");
        }
      }
    }
    
    stmt.append("OPEN COM_IBM_CURSOR;\n");
    // Fills the result id and then each output parameter, routing BOOLEAN outputs into their
    // shadows.
    stmt.append("FETCH COM_IBM_CURSOR INTO COM_IBM_RESULT_ID");
    for (int i = 0; i < parms.size(); ++i) {
      if (parms.isOutput(i)) {
        stmt.append(",\n ");
        String curName = parms.getName(i);
        if ("BOOLEAN".equalsIgnoreCase(parms.getDataType(i))) {
          curName = "COM_IBM_TMP_" + curName;
        }
        if(VendorSupport.MySQL.useQuotedIdentifiers() && !curName.toUpperCase().equals(curName)){
		  curName = VendorSupport.MySQL.quoteIdentifier(curName);
        }
        stmt.append(curName);
      }
    }
    stmt.append(";\n");
    stmt.append("CLOSE COM_IBM_CURSOR;\n");
    // The default cursor is tried only when the main fetch left the result id NULL. The nested
    // BEGIN is what allows a DECLARE at this point in the body.
    if (hasDefault) {
      stmt.append("IF COM_IBM_RESULT_ID IS NULL THEN\n");
      stmt.append("BEGIN\n");
      // With this handler, a missing default row leaves the result id NULL instead of raising an
      // error.
      if (continueOnError) {
          stmt.append("DECLARE CONTINUE HANDLER FOR NOT FOUND SET COM_IBM_RESULT_ID = NULL;\n");
      }
      stmt.append("OPEN COM_IBM_CURSOR_DEFAULT;\n");
      stmt.append("FETCH COM_IBM_CURSOR_DEFAULT INTO COM_IBM_RESULT_ID");
      for (int i = 0; i < parms.size(); ++i) {
        if (parms.isOutput(i)) {
          stmt.append(",\n ");
          String curName = parms.getName(i);
          if ("BOOLEAN".equalsIgnoreCase(parms.getDataType(i))) {
            curName = "COM_IBM_TMP_" + curName;
          }
          
          if(VendorSupport.MySQL.useQuotedIdentifiers() && !curName.toUpperCase().equals(curName)){
			curName = VendorSupport.MySQL.quoteIdentifier(curName);
          }
          stmt.append(curName);
        }
      }
      stmt.append(";\n");
      stmt.append("CLOSE COM_IBM_CURSOR_DEFAULT;\n");
      stmt.append("END;\n");
      stmt.append("END IF;\n");
    }
    
    // Converts shadows back to BOOLEAN outputs: 0 gives FALSE and 1 gives TRUE, while any other
    // value, NULL included, leaves the OUT parameter untouched.
    for (int i = 0; i < parms.size(); ++i) {
      if (parms.isOutput(i)) {
        String dt = parms.getDataType(i);
        String colName = parms.getName(i);
        String tempName = "COM_IBM_TMP_" + colName;
        if(VendorSupport.MySQL.useQuotedIdentifiers() && !colName.toUpperCase().equals(colName)){
		  colName = VendorSupport.MySQL.quoteIdentifier(colName);
        }
        if ("BOOLEAN".equalsIgnoreCase(dt)) {
          stmt.append("IF ");
          stmt.append(tempName);
          stmt.append(" = 0 THEN\n");
          stmt.append("  SET ").append(colName).append(" = FALSE;\n");
          stmt.append("ELSEIF ");
          stmt.append(tempName);
          stmt.append(" = 1 THEN\n");
          stmt.append("  SET ").append(colName).append(" = TRUE;\n");
          stmt.append("END IF;\n");
        }
      }
    }
    
    //result-set handling logic
    if (tableCount > 0) {
      stmt.append("IF COM_IBM_COUNT > 0 AND COM_IBM_RESULT_ID IS NOT NULL THEN\n");
      stmt.append("SET @RID=COM_IBM_RESULT_ID;\n");
      stmt.append("BEGIN\n");
      stmt.append(" DECLARE COM_IBM_RESULT_SET CURSOR FOR");
      stmt.append(" SELECT ");
      stmt.append("TABLE_NAME");
      stmt.append(" FROM ");
      stmt.append("COM_IBM_STPR_RESULTSETS");
      stmt.append(" WHERE ");
      stmt.append("PROC_RESULT_ID");
      stmt.append(" = @RID");
      stmt.append(" ORDER BY ");
      stmt.append("PROC_RESULT_INDEX");
      stmt.append(";\n\n");

      // Once the cursor runs dry, the count becomes 0, and every remaining unrolled step skips its
      // SELECT.
      stmt.append(" DECLARE CONTINUE HANDLER FOR NOT FOUND SET COM_IBM_COUNT = 0;\n");
      //open the cursor
      stmt.append(" OPEN COM_IBM_RESULT_SET;\n");

      // Unrolled tableCount times in Java. With 3 steps but only 2 index rows, the count goes 3,
      // 2, 1; the third fetch hits NOT FOUND and sets it to 0, so the third IF is skipped.
      for (int i = 1; i <= tableCount; ++i) {
        stmt.append(" FETCH FROM COM_IBM_RESULT_SET INTO COM_IBM_CUR_TABLE;\n");
        stmt.append(" SET @COM_IBM_CUR_TABLE_VAL = COM_IBM_CUR_TABLE;\n");
        stmt.append(" SET @COM_IBM_CUR_COLS = COM_IBM_RESULT_COLS(COM_IBM_CUR_TABLE);\n");
        stmt.append(" IF COM_IBM_COUNT > 0 THEN\n");
        stmt.append("  BEGIN\n");
        // The table name is only known at run time, so the query is built as text. PREPARE accepts
        // only a literal or a user variable, hence the @ variables, and each EXECUTE sends its
        // rows to the caller as a result set.
        stmt.append("   SET @RETSQL = CONCAT('SELECT ', @COM_IBM_CUR_COLS, ' FROM ', @COM_IBM_CUR_TABLE_VAL, ' ORDER BY ");
        stmt.append("COM_IBM_ROW_NUM");
        stmt.append("');\n");
        stmt.append("   PREPARE RETQUERY FROM @RETSQL;\n");
        stmt.append("   EXECUTE RETQUERY;\n");
        stmt.append("  END;\n");
        stmt.append("  SET COM_IBM_COUNT = COM_IBM_COUNT - 1;\n");
        stmt.append(" END IF;\n");
      }
      stmt.append(" CLOSE COM_IBM_RESULT_SET;\n");
      stmt.append("END;\nEND IF;\n");
    }
    
    // Marks the fetched row so that the MARKER=0 filter excludes it on later calls.
    if (fetchAll) {
      stmt.append("UPDATE ").append(tableName);
      stmt.append(" SET ").append("MARKER").append("=1 WHERE ");
      stmt.append("PROC_RESULT_ID").append(" = COM_IBM_RESULT_ID;\n");
    }

    stmt.append("\nEND");
    
    return stmt.toString();
  }

  /**
   * Drops any existing COM_IBM_RESULT_COLS through conn, ignoring every failure (including its
   * absence), then returns, without executing it, the CREATE FUNCTION text whose IF chain maps
   * each index key to its column names. For example, {T1: [A, COM_IBM_ROW_NUM, B]} yields "ELSEIF
   * tableName = 'T1' THEN RETURN 'A,B';".
   */
  @Override
public String generateResultSetIndexSQL(Connection conn,Map<String, List<ColumnDefinition>> index) {
    
    Statement stmt = null;
    try {
      stmt = conn.createStatement();
      stmt.execute("DROP FUNCTION COM_IBM_RESULT_COLS");
    } catch (Exception x) {
      // do nothing
    } finally {
      if (stmt != null) {
        try {
          stmt.close();
        } catch (Exception x) {
          // do nothing.
        }
      }
    }
    StringBuilder sb = new StringBuilder();
    sb.append("CREATE FUNCTION COM_IBM_RESULT_COLS(tableName VARCHAR(1024))\n");
    sb.append(" RETURNS VARCHAR(1024)\n");
    sb.append(" DETERMINISTIC\n");
    sb.append(" CONTAINS SQL\n");
    sb.append("BEGIN\n");
    sb.append(" IF tableName IS NULL THEN RETURN NULL;\n");
    
    // For an empty index, the function only answers the NULL and ELSE cases, returning NULL for
    // every input.
    if (!index.isEmpty()) {

      Iterator<Entry<String, List<ColumnDefinition>>> iter = index.entrySet().iterator();
      
      while (iter.hasNext()) {

        Entry<String, List<ColumnDefinition>> entry = iter.next();
        
        String tableName = entry.getKey();
        sb.append(" ELSEIF tableName = '");
        sb.append(tableName);
        sb.append("' THEN RETURN '");
        List<ColumnDefinition> cols = entry.getValue();
        boolean first = true;
        Iterator<ColumnDefinition> iter2 = cols.iterator();
        while (iter2.hasNext()) {
          ColumnDefinition cd = iter2.next();
          // The row-number column is left out because the dynamic SELECT orders by it rather than
          // returning it.
          if ("COM_IBM_ROW_NUM".equals(cd.getName())) {
            continue;
          } else {

            if (first) {
              first = false;
            } else {
              sb.append(",");
            }
            sb.append(cd.getName());
          }
        }
        sb.append("';\n");
      }
    }
    sb.append("  ELSE RETURN NULL;\n");
    sb.append(" END IF;\n");
    sb.append("END");
    
    return sb.toString();
  }

  /**
   * Writes the direction keyword, name, and declared type of parameter i. A type code other than
   * the three listed adds no keyword, and MySQL then treats the parameter as IN.
   */
  private void appendParameter(StringBuilder stmt, ParameterList parms, int i) {
    // parameter type codes: 1 = IN, 2 = INOUT, 4 = OUT
    switch (parms.getType(i)) {
      case DatabaseMetaData.procedureColumnIn:
        stmt.append("IN ");
        break;
      case DatabaseMetaData.procedureColumnInOut:
        stmt.append("INOUT ");
        break;
      case DatabaseMetaData.procedureColumnOut:
        stmt.append("OUT ");
        break;
    }

    String curName = parms.getName(i);
    if(VendorSupport.MySQL.useQuotedIdentifiers() && !curName.toUpperCase().equals(curName)){
      curName = VendorSupport.MySQL.quoteIdentifier(curName);
    }
    stmt.append(curName);
    stmt.append(" ");
    stmt.append(parms.getDataType(i));

  }
  
  /**
   * Each input used in the select is matched as IN_<name>=<name>, so inputs A and B give " WHERE
   * IN_A=A AND IN_B=B". When nothing is appended, first stays true, and fetch-all then opens the
   * WHERE itself.
   */
  private void appendWhereAndOrderByClauses(StringBuilder stmt, ParameterList parms, boolean fetchAll) {
    boolean first = true;
    if (parms.activeInParameters() > 0) {
      stmt.append(" WHERE\n  ");

      for (int i = 0; i < parms.size(); ++i) {
        if (parms.isInput(i) && parms.useInSelect(i)) {
          if (first) {
            first = false;
          } else {
            stmt.append(" AND\n  ");
          }

          String curName = parms.getName(i);
          String inName = "IN_" + curName;
          if(VendorSupport.MySQL.useQuotedIdentifiers() && !curName.toUpperCase().equals(curName)){
            curName = VendorSupport.MySQL.quoteIdentifier(curName);
            inName = VendorSupport.MySQL.quoteIdentifier(inName);
          }
          stmt.append(inName);
          stmt.append("=");
          if ("BOOLEAN".equalsIgnoreCase(parms.getDataType(i))) {
            // the shadow as declared: unquoted
            curName = "COM_IBM_TMP_" + parms.getName(i);
          }
          stmt.append(curName);
        }
      }

    }
    if (fetchAll) {
      if (first) {
        stmt.append(" WHERE\n  ");
      } else {
        stmt.append(" AND\n  ");
      }
      stmt.append("MARKER").append("=0");
    }
    // Ordering by PROC_RESULT_ID makes the single FETCH take the matching row with the lowest id.
    stmt.append(" ORDER BY ").append("PROC_RESULT_ID");
  }
}
