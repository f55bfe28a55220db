package com.talnoro.ghv.jdbc.common.tester;

import com.talnoro.ghv.jdbc.common.VendorSupport;
import com.ibm.zaldarex.logging.Level;
import com.ibm.zaldarex.logging.Logger;
import com.ibm.zaldarex.logging.LoggerFactory;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SQLProcessor {

    private final static Logger logger = LoggerFactory.getLogger(SQLProcessor.class);

    static final Pattern SQLParser;

    static final Pattern ReadOnlySQLParser;

    static final Pattern TableNameSplitter;

    /**
     * Model for both queries processed by the SQLParser and ReadOnlySQLParser patterns above
     */
    public static class ProcessedQuery {

        /**
         * The original SQL on which the parsing operates
         */
        private final String originalSQL;

        /**
         * The schema of the table of a normal query. Null for a read-only query.
         */
        private final String schemaName;

        /**
         * The table name of a normal query; may be replaced via setTable. Null for a read-only
         * query unless set afterwards.
         */
        private String tableName;

        /**
         * The table alias of a normal query. Null if not required or for a read-only query.
         */
        private final String aliasName;

        /**
         * The table clause of a read-only query. Not null for a read-only query.
         */
        private final String tablesClause;

        /**
         * Any trailing clause to the table specifications
         */
        private final String trailingClause;

        /**
         * Indicates if this query is to be read only (i.e. equal to tablesClause not null)
         */
        private final boolean readOnly;

        /**
         * Indicates if this query has been selected.
         */
        private boolean selected;

        /**
         * A query on a single table, optionally qualified by a schema and with an alias.
         * 
         * @param originalSQL
         *            the original SQL statement.
         * @param schemaName
         *            the schema name. Can be <code>null</code>.
         * @param tableName
         *            the table name. Can be <code>null</code>.
         * @param aliasName
         *            the alias of the table. Not required. Null for ResultSet query.
         * @param trailingClause
         *            any remaining clause contained in the SQL
         */
        public ProcessedQuery(String originalSQL, String schemaName, String tableName,
            String aliasName, String trailingClause) {
            super();
            this.originalSQL = originalSQL;
            this.schemaName = schemaName;
            this.tableName = tableName;
            this.aliasName = aliasName;
            this.tablesClause = null;
            this.trailingClause = trailingClause;
            this.readOnly = false;
        }

        /**
         * A read-only query over one or more tables, described by its tables clause.
         * 
         * @param originalSQL
         *            the original SQL statement for the ResultSet.
         * @param tablesClause
         *            the tables clause of the original SQL.
         * @param trailingClause
         *            any remaining clause contained in the SQL
         */
        public ProcessedQuery(String originalSQL, String tablesClause, String trailingClause) {
            super();
            this.originalSQL = originalSQL;
            this.schemaName = null;
            this.tableName = null;
            this.aliasName = null;
            this.tablesClause = tablesClause;
            this.trailingClause = trailingClause;
            this.readOnly = true;
        }

        /**
         * @return the schemaName
         */
        public String getSchema() {
            if (!isReadOnly()) {
                return schemaName;
            } else {
                throw new UnsupportedOperationException("Attempted to access the schema name "
                    + "for a read-only query");
            }
        }

        /**
         * @return the tableName
         */
        public String getTable() {
            if (!isReadOnly()) {
                return tableName;
            } else {
                throw new UnsupportedOperationException("Attempted to access the table name "
                    + "for a read-only query");
            }
        }

        /**
         * @return the aliasName
         */
        public String getAlias() {
            if (!isReadOnly()) {
                return aliasName;
            } else {
                throw new UnsupportedOperationException("Attempted to access the alias name "
                    + "for a read-only query");
            }
        }

        /**
         * @return the tables clause
         */
        public String getTablesClause() {
            if (isReadOnly()) {
                return tablesClause;
            } else {
                throw new UnsupportedOperationException("Attempted to access the tables clause "
                    + "for a read-only query");
            }
        }

        /**
         * @return any remaining clause (inc. where clause) as text
         */
        public String getTrailingClause() {
            return trailingClause;
        }

        /**
         * Indicates whether this is a read-only query, i.e. one described by a tables clause
         * rather than a single table.
         * 
         * @return true if this is a read-only query
         */
        public boolean isReadOnly() {
            return readOnly;
        }

        /**
         * Returns the original SQL statement that was parsed to in this query instance.
         * 
         * @return the original SQL statement that was parsed to in this query instance.
         */
        public String getOriginalSQL() {
            return originalSQL;
        }

        /**
         * Returns <code>true</code> if an SQL statement is selected.
         * 
         * @return <code>true</code> if an SQL statement is selected.
         */
        public boolean isSelected() {
            return selected;
        }

        /**
         * Sets if an SQL statement is selected.
         * 
         * @param selected
         *            the selection state.
         */
        public void setSelected(final boolean selected) {
            this.selected = selected;
        }

        /**
         * Delete the relevant table data for this query using the supplied connection.
         * 
         * @param connection
         *            the connection on which the delete is executed
         * @param targetSchema
         *            the schema that qualifies the table name
         */
        public void deleteMatchingData(Connection connection, String targetSchema)
            throws SQLException {
            // The table is always qualified by targetSchema, not by the schema parsed from the
            // SQL.
            if (!isReadOnly()) {
                Statement s = null;
                VendorSupport vendorSupport = VendorSupport.getVendorSupport(connection);
                try {
                    StringBuilder deleteCommand = new StringBuilder();
                    deleteCommand.append("DELETE FROM ");

                    deleteCommand.append(targetSchema);
                    deleteCommand.append(".");
                    deleteCommand.append(vendorSupport.quoteIfNeeded(getTable()));

                    String trailingClause = getTrailingClause();
                    // With no trailing clause, or only ORDER BY or GROUP BY, the DELETE has no
                    // condition and removes every row of the table.
                    if (trailingClause != null) {
                        // ORDER BY and GROUP BY text is stripped because it has no place in a
                        // DELETE; what remains, typically a WHERE clause, limits the rows deleted.
                        Matcher tlm = TrailingClauseCleaner.matcher(trailingClause);

                        trailingClause = tlm.replaceAll("");
                        if (trailingClause.length() > 0) {
                            // The alias is appended only when a condition is kept, because that
                            // condition may refer to the table through the alias.
                            if (aliasName != null) {
                                deleteCommand.append(" ");
                                deleteCommand.append(aliasName);
                            }
                            deleteCommand.append(" ");
                            deleteCommand.append(trailingClause);
                        }
                    }
                    String deleteSQL = deleteCommand.toString();
                    logger.log(Level.DEBUG, "About to delete rows: " + deleteSQL);
                    s = connection.createStatement();
                    s.execute(deleteSQL);
                } finally {
                    if (s != null) {
                        s.close();
                    }
                }
            } else {
                throw new UnsupportedOperationException("Attempted to delete the data "
                    + "for a read-only query");
            }
        }

        public void setTable(String table) {
            this.tableName = table;

        }

    }

    /**
     * Indicates that there is a problem with the given SQL.
     */
    public static class SQLParseException extends Exception {
        private static final long serialVersionUID = -1414581587688405710L;

        public SQLParseException(String message) {
            super(message);
        }
    }

    static final Pattern TrailingClauseCleaner;

    static final Pattern Quoted;

    private static final String CASE_INSENSITIVE = "(?i)"; //$NON-NLS-1$

    private static final String WS = "(?:\\s)+"; //$NON-NLS-1$

    /**
     * The four DB2 clauses below are removed before matching, because the parsers accept only
     * WHERE, ORDER BY or GROUP BY after the table list.
     */
    private static final Pattern DB2_OPTIMIZE_FOR_CLAUSE_PATTERN = Pattern.compile(CASE_INSENSITIVE
        + "((?:OPTIMIZE)" + WS + "(?:FOR)" + WS + "(?:[0-9]+)" + WS + "(?:ROWS|ROW))"); //$NON-NLS-1$ 										//$NON-NLS-2$ 										//$NON-NLS-3$

    private static final Pattern DB2_FETCH_FIRST_CLAUSE_PATTERN = Pattern.compile(CASE_INSENSITIVE
        + "((?:FETCH)" + WS + "(?:FIRST)" + WS + "(?:[0-9]+" + WS + ")?" + "(?:ROWS|ROW)" + WS + "(?:ONLY))"); //$NON-NLS-1$ 													//$NON-NLS-2$ 													//$NON-NLS-3$ 													//$NON-NLS-4$ 													//$NON-NLS-5$

    private static final Pattern DB2_FOR_READ_ONLY_CLAUSE_PATTERN = Pattern.compile(CASE_INSENSITIVE
        + "((?:FOR)" + WS + "(?:READ|FETCH)" + WS + "(?:ONLY))"); //$NON-NLS-1$ 																//$NON-NLS-2$ 																//$NON-NLS-3$ 																//$NON-NLS-4$

    private static final Pattern DB2_QUERY_NO_CLAUSE_PATTERN = Pattern.compile(CASE_INSENSITIVE
        + "((?:QUERYNO)" + WS + "(?:[0-9]+))"); //$NON-NLS-1$ 												//$NON-NLS-2$

    private static final String EMPTY_STRING = ""; //$NON-NLS-1$

    static {
        StringBuilder q = new StringBuilder();
        q.append(CASE_INSENSITIVE);
        q.append("(?:\\s*)").append("(?:SELECT)").append("(?:\\s+)"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        q.append(".*").append("(?:\\s+)"); //$NON-NLS-1$ //$NON-NLS-2$
        q.append("(?:FROM)").append("(?:\\s+)"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        // Group 1 is one table, optionally schema-qualified and quoted with ", ' or `, followed by
        // an optional alias; group 2 is an optional WHERE, ORDER BY or GROUP BY tail.
        q.append("((?:(?:[\"'`])?\\w+(?:[\"'`])?\\.)?(?:(?:[\"'`])?\\w+(?:[\"'`])?)" //$NON-NLS-1$
            + "(?:(?:\\s+)(?:\\w+))?)" + "(?:\\s*)"); //$NON-NLS-1$ //$NON-NLS-2$
        // The tail must begin with one of these keywords, so a JOIN or a HAVING without GROUP BY
        // makes the whole match fail.
        q.append("(?:(?:\\s+)((?:(?:WHERE|ORDER BY|GROUP BY)(?:\\s+).+)))?"); //$NON-NLS-1$

        SQLParser = Pattern.compile(q.toString(), Pattern.DOTALL);
    }

    static {
        StringBuilder q = new StringBuilder();
        q.append(CASE_INSENSITIVE);
        q.append("(?:\\s*)").append("(?:SELECT)").append("(?:\\s+)"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        q.append(".*").append("(?:\\s+)"); //$NON-NLS-1$ //$NON-NLS-2$
        q.append("(?:FROM)").append("(?:\\s+)"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        // Requires at least one comma, so only lists of two or more tables match, e.g. "FROM a x,
        // s.b"; a single table is left to SQLParser.
        q.append("((?:(?:(?:[\"'`])?\\w+(?:[\"'`])?\\.)?(?:(?:[\"'`])?\\w+(?:[\"'`])?)" 
            + "(?:(?:\\s+)(?:\\w+))?(?:(?:\\s*),(?:\\s*)))+" 
            + "(?:(?:(?:[\"'`])?\\w+(?:[\"'`])?\\.)?(?:(?:[\"'`])?\\w+(?:[\"'`])?)(?:(?:\\s+)(?:\\w+))?))" + "(?:\\s*)"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        q.append("(?:(?:\\s+)((?:(?:WHERE|ORDER BY|GROUP BY)(?:\\s+).+)))?"); //$NON-NLS-1$

        ReadOnlySQLParser = Pattern.compile(q.toString(), Pattern.DOTALL);
    }

    static {
        StringBuilder q = new StringBuilder();

        // Groups are schema, table and alias; each quote is optional on its own side, so
        // mismatched quotes are also accepted.
        q.append("(?:((?:[\"'`])?\\w+(?:[\"'`])?)\\.)?" 
            + "((?:[\"'`])?\\w+(?:[\"'`])?)" + "(?:\\s+(\\w+))?"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$

        TableNameSplitter = Pattern.compile(q.toString());
    }

    static {
        StringBuilder q = new StringBuilder();

        // The back-reference demands the same quote character at both ends.
        q.append("([\"'`]).+\\1"); //$NON-NLS-1$

        Quoted = Pattern.compile(q.toString());
    }

    static {
        StringBuilder q = new StringBuilder();
        q.append(CASE_INSENSITIVE);
        // Matches from the first ORDER BY or GROUP BY to the end of the text, so a WHERE before it
        // is kept and everything after it is dropped.
        q.append("(?:(?:ORDER BY|GROUP BY)(?:\\s+).+)"); //$NON-NLS-1$
        TrailingClauseCleaner = Pattern.compile(q.toString());
    }

    /**
     * Converts a list of sql statements, and returns a collection of processed queries, one for
     * each of those inputs.
     * 
     * @param selectQueries
     *            the SQL statements to process
     * @param vendorSupport
     *            the vendor support used to handle schema and table names
     * @return the processed queries, in the order of the inputs
     */
    public static List<ProcessedQuery> processQueries(List<String> selectQueries,
        VendorSupport vendorSupport) throws SQLParseException {
        List<ProcessedQuery> processed = new ArrayList<>();
        // The first SQL that fails to parse stops the loop with SQLParseException, and no partial
        // list is returned.
        for (String sql : selectQueries) {
            ProcessedQuery q = processQuery(sql, vendorSupport);

            processed.add(q);

        }
        return processed;
    }

    /**
     * Single-table SQL becomes a normal query and comma-separated tables become a read-only one;
     * anything else throws SQLParseException. The unsanitised SQL is the one stored.
     */
    public static ProcessedQuery processQuery(String sql, VendorSupport vendorSupport)
        throws SQLParseException {
        String sanitizedSQL = DB2_OPTIMIZE_FOR_CLAUSE_PATTERN.matcher(sql).replaceAll(EMPTY_STRING);
        sanitizedSQL = DB2_FETCH_FIRST_CLAUSE_PATTERN.matcher(sanitizedSQL)
            .replaceAll(EMPTY_STRING);
        sanitizedSQL = DB2_FOR_READ_ONLY_CLAUSE_PATTERN.matcher(sanitizedSQL)
            .replaceAll(EMPTY_STRING);
        sanitizedSQL = DB2_QUERY_NO_CLAUSE_PATTERN.matcher(sanitizedSQL).replaceAll(EMPTY_STRING);

        Matcher validSelect = SQLProcessor.SQLParser.matcher(sanitizedSQL);

        if (validSelect.matches()) {
            String table = validSelect.group(1);
            String trailingClause = validSelect.group(2);

            String tableName = table;
            String schema_name = null;
            String alias_name = null;

            Matcher tm = TableNameSplitter.matcher(table);
            // If the split fails, the whole table text is kept unchanged as the table name, with
            // no schema or alias.
            if (tm.matches()) {
                schema_name = vendorSupport.handleName(tm.group(1));
                tableName = vendorSupport.handleName(tm.group(2));
                alias_name = tm.group(3);
            }
            return new ProcessedQuery(sql, schema_name, tableName, alias_name, trailingClause);
        } else {
            // retry with the read only pattern
            Matcher validReadOnlySelect = SQLProcessor.ReadOnlySQLParser.matcher(sanitizedSQL);
            if (validReadOnlySelect.matches()) {
                String tables = validReadOnlySelect.group(1);
                String trailingClause = validReadOnlySelect.group(2);

                return new ProcessedQuery(sql, tables, trailingClause);
            } else {

                logger.log(Level.DEBUG, "SQL did not match the pattern"); //$NON-NLS-1$
                String message = "Unable to open associated results as read only query parsing didn't match: \n" + sql; //$NON-NLS-1$
                throw new SQLParseException(message);
            }
        }

    }

}
