/*
 * Writes one row of procedure argument values into a learned-results table as a single UPDATE of
 * the row whose PROC_RESULT_ID equals the given result id. Each source column is mapped to an IN_
 * or OUT_ column, depending on the direction set at construction, and names registered through
 * setOutCursorNames are left out. It reads only the first row from the source, binding LOB values
 * as streams for the vendors that need it. The source and statement are closed and the connection
 * is cleared after consume, so each instance writes once.
 */
package com.talnoro.ghv.jdbc.common;

import com.ibm.zaldarex.logging.Level;
import com.ibm.zaldarex.logging.Logger;
import com.ibm.zaldarex.logging.LoggerFactory;

import java.sql.Blob;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.sql.rowset.serial.SerialBlob;
import javax.sql.rowset.serial.SerialClob;

public class StoredProcedureParameterRowSink implements RowSink {

    private static final String CLASS_NAME = StoredProcedureParameterRowSink.class.getName();
    private static final Logger logger = LoggerFactory.getLogger(CLASS_NAME);

    /**
     * True maps source columns to OUT_ columns and the special <RESULT_CODE> column to
     * RESULT_CODE. False maps them to IN_ columns.
     */
    private final boolean consumeOutboundParameters;
    private Connection connection;
    private final String resultTableName;
    private final String schema;
    private final String resultId;
    /**
     * Kept as a field so the error log can show the statement; it is still null if the failure
     * happens before the SQL is built.
     */
    private String updateSQL;
    private final VendorSupport support;
    private final JDBCReport report;

    // The list of parameter names that should be ignored when attempting to consume the row of data.
    private final Set<String> outCursorNames = new HashSet<>();

    public StoredProcedureParameterRowSink(final boolean consumeOutboundParameters, final Connection connection,
        final String resultTableName, final String schema, final String resultId, final JDBCReport report) {

        this.consumeOutboundParameters = consumeOutboundParameters;
        this.connection = connection;
        this.resultTableName = resultTableName;
        this.schema = schema;
        this.resultId = resultId;
        // The vendor is resolved once from the connection and decides both identifier quoting and
        // how LOB values are bound.
        this.support = VendorSupport.getVendorSupport(connection);
        this.report = report;
    }

    @Override
    public void consume(RowSource src) throws Exception {
        PreparedStatement stmt = null;
        try {
            // A source with no columns writes nothing; the finally block below still closes it and
            // drops the connection.
            if (src.getColumnCount() <= 0) {
                return;
            }

            StringBuilder builder = new StringBuilder();
            builder.append("UPDATE ");
            builder.append(schema);
            builder.append(".");
            builder.append(resultTableName);
            builder.append(" SET ");

            boolean firstSet = true;
            // Records the 1-based positions of skipped columns so the matching values can be
            // dropped later. For columns A, CUR, B with CUR skipped, index 2 is recorded and the
            // SQL becomes SET OUT_A = ?, OUT_B = ?.
            final Set<Integer> skipIndexes = new HashSet<>();
            int index = 1;
            for (final String colName : src.getColumnNames()) {
                final String updatableColName;
                if (consumeOutboundParameters) {
                    if (colName.equals("<RESULT_CODE>")) {
                        updatableColName = "RESULT_CODE";
                    } else {
                        updatableColName = "OUT_" + colName;
                    }
                    if (outCursorNames.contains(updatableColName)) {
                        skipIndexes.add(index++);
                        continue;
                    }
                } else {
                    updatableColName = "IN_" + colName;
                }
                if (firstSet) {
                    firstSet = false;
                } else {
                    builder.append(", ");
                }
                String setParam = updatableColName;

                if (support.useQuotedIdentifiers() && !setParam.toUpperCase().equals(setParam)) {
                    setParam = support.quoteIdentifier(setParam);
                }
                builder.append(setParam);
                builder.append(" = ?");
                index++;
            }

            builder.append(" WHERE ");
            builder.append("PROC_RESULT_ID");
            builder.append(" = ");
            // The result id is appended as literal text rather than bound, so it must already be a
            // valid SQL value.
            builder.append(resultId);
            // If every column was skipped, no SET item exists and nothing is written.
            if (firstSet) {
                logger.log(Level.DEBUG, "Skipping empty update");
                return;
            }
            updateSQL = builder.toString();
            logger.log(Level.DEBUG, "Updating row with sql %s", updateSQL);

            stmt = connection.prepareStatement(updateSQL);

            // The variable pos counts bound placeholders and offset counts source values. In the
            // A, CUR, B example, offset 1 binds to pos 1, offset 2 is skipped, and offset 3 binds
            // to pos 2.
            int pos = 1;
            int offset = 1;
            // Only one row is requested from the source; any further rows are not read.
            for (final Object value : src.getNext()) {
                // skip the value if requested
                if (skipIndexes.contains(offset++)) {
                    continue;
                }
                switch (support) {
                case Derby:
                    if (value instanceof Blob) {
                        final Blob blob = (Blob) value;
                        // The LOB length is cast to int, and its stream is passed with that length
                        // instead of the LOB object itself.
                        stmt.setBinaryStream(pos, blob.getBinaryStream(), (int) blob.length());
                    } else if (value instanceof Clob) {
                        final Clob clob = (Clob) value;
                        stmt.setCharacterStream(pos, clob.getCharacterStream(), (int) clob.length());
                    } else {
                        stmt.setObject(pos, value);
                    }
                    break;
                case Oracle:
                case MSSQLServerJTDS:
                    // Serial LOBs are tested before the general interfaces, but both branches bind
                    // the same way.
                    if (value instanceof SerialBlob) {
                        final SerialBlob blob = (SerialBlob) value;
                        stmt.setBinaryStream(pos, blob.getBinaryStream(), (int) blob.length());
                    } else if (value instanceof SerialClob) {
                        final SerialClob clob = (SerialClob) value;
                        stmt.setCharacterStream(pos, clob.getCharacterStream(), (int) clob.length());
                    } else if (value instanceof Blob) {
                        final Blob blob = (Blob) value;
                        stmt.setBinaryStream(pos, blob.getBinaryStream(), (int) blob.length());
                    } else if (value instanceof Clob) {
                        final Clob clob = (Clob) value;
                        stmt.setCharacterStream(pos, clob.getCharacterStream(), (int) clob.length());
                    } else {
                        stmt.setObject(pos, value);
                    }
                    break;
                default:
                    stmt.setObject(pos, value);
                    break;
                }
                pos++;
            }
            stmt.executeUpdate();
        } catch (final Exception ex) {
            logger.log(Level.ERROR, ex, "Failed to update row with SQL: " + updateSQL);
            // The error is logged and then rethrown unchanged; the finally block still closes the
            // source and statement.
            throw ex;
        } finally {
            try {
                src.close();
            } catch (final Exception ex) {
                logger.log(Level.WARNING, ex, "Caught exception closing source");
            }
            if (stmt != null) {
                try {
                    stmt.close();
                } catch (final SQLException ex) {
                    logger.log(Level.WARNING, ex, "Caught exception closing statement");
                }
            }

            // Clearing the connection means a second consume that reaches prepareStatement fails,
            // so each instance handles one row.
            connection = null;
            if (report != null) {
            }

        }
    }

    /**
     * Names are added to any already registered, and they only affect consume calls made
     * afterward. They are checked only when outbound parameters are consumed.
     */
    public void setOutCursorNames(List<String> outCursorNames) {
        this.outCursorNames.addAll(outCursorNames);

    }

}
