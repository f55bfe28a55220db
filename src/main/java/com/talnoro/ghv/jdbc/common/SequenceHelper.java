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

/**
 * Helper class that encapsulates database vendor specific queries that are needed to
 * create and manipulate sequences.
 *
 */
public class SequenceHelper {
	private static String CLASS = SequenceHelper.class.getName();

    private static final Logger logger = LoggerFactory.getLogger(CLASS);
	private final VendorSupport support;

	public SequenceHelper(VendorSupport vendor) {
		this.support = vendor;
	}

	public String getSequenceCreationSQL(String schema, String sequenceName, int firstAvailableValue) {
		StringBuilder buffer = new StringBuilder();

		buffer.append("CREATE SEQUENCE ");
		if (schema != null) {
			buffer.append(support.quoteIfNeeded(schema));
			buffer.append(".");
		}
		buffer.append(support.quoteIfNeeded(sequenceName));

		buffer.append(" START WITH ");
		buffer.append(firstAvailableValue);
		buffer.append(" INCREMENT BY 1");
		// Oracle and DB2 get NOCACHE so that values are not handed out in cached blocks, which
		// would leave gaps in the numbering.
		if (support == VendorSupport.Oracle || support == VendorSupport.DB2) {
			buffer.append(" NOCACHE NOCYCLE");
		}

		if(support == VendorSupport.Derby) {
			buffer.append(" NO CYCLE");
		}

		final String sql = buffer.toString();

		logger.log(Level.DEBUG, "Sequence creation SQL: %s", sql);
		return sql;
	}

    /**
     * Gets the first available value of a vendor specific sequence such that values
     * can be safely retrieved from the sequence.
     *
     * @param conn the {@link Connection} on which to perform the query
     * @param table the sequence, identified by its name and owning schema.
     * @return the first available value for the sequence described in the query
     * @throws SQLException if an error occurs querying the sequence
     */
	public int findStartValue(final Connection conn, final IdentifiedTable table) throws SQLException {
		Statement stmt = null;
		try {
			final StringBuilder sql = new StringBuilder();
			// Added to the value read. The DB2, Derby and Oracle queries take the next value,
			// consuming it, while the H2 query reads the current value without advancing, so one
			// is added to skip past it. For example, a CURRENT_VALUE of 41 gives 42.
			int adjustment = 0;
			if (support == VendorSupport.DB2 || support == VendorSupport.Derby) {
				sql.append("SELECT NEXT VALUE FOR ");
				// An empty schema string is treated like null here, unlike nextValue, which only
				// checks for null.
				if (table.getSchema() != null && table.getSchema().length() > 0) {
					sql.append(table.getSchema());
					sql.append(".");
				}
				sql.append(table.getName());
				sql.append(" FROM SYSIBM.SYSDUMMY1");
			} else if (support == VendorSupport.H2) {
				adjustment = 1;
				sql.append("SELECT CURRENT_VALUE FROM INFORMATION_SCHEMA.SEQUENCES WHERE SEQUENCE_NAME='");
				sql.append(table.getName());
				sql.append("'");
				if (table.getSchema() != null && table.getSchema().length() > 0) {
					sql.append(" AND SEQUENCE_SCHEMA='");
					sql.append(table.getSchema());
					sql.append("'");
				}
			} else if (support == VendorSupport.Oracle) {
				if (table.getSchema() != null && table.getSchema().length() > 0) {
					sql.append("SELECT " + table.getSchema() + "." + table.getName() + ".nextVal FROM DUAL");
				} else {
					sql.append("SELECT " + table.getName() + ".nextVal FROM DUAL");
				}
			}

			// A vendor with no branch leaves the buffer empty, so no query runs and the method
			// returns 0.
			if (sql.length() > 0) {
				stmt = conn.createStatement();
				final ResultSet rs = stmt.executeQuery(sql.toString());
				if (rs.next()) {
					int value = rs.getInt(1) + adjustment;
					// Closed on success so that the finally block sees null and does not close it
					// again.
					stmt.close();
					stmt = null;

					return value;
				} else {
					String fullName = table.getName();
					if (table.getSchema() != null && table.getSchema().length() > 0) {
						fullName = table.getSchema() + "." + fullName;
					}
					throw new SQLException("Sequence " + fullName + " was not found in the database.");
				}
			}
		} finally {
			if (stmt != null) {
				try {
					stmt.close();
				} catch (Exception e) {
	                logger.log(Level.DEBUG, e, "Caught exception closing statement");
				}
			}
		}

		return 0;
	}

	/**
	 * Only DB2, Derby and Oracle are handled; any other vendor gets 0 without touching the
	 * database.
	 */
	public int nextValue(Connection conn, String sequenceName, String schema) throws SQLException {
		Statement stmt = null;
		try {
			final StringBuilder sql = new StringBuilder();
			if (support == VendorSupport.DB2 || support == VendorSupport.Derby) {
				sql.append("SELECT NEXT VALUE FOR ");
				if (schema != null) {
					sql.append(schema);
					sql.append(".");
				}
				sql.append(sequenceName);
				sql.append(" FROM SYSIBM.SYSDUMMY1");
			} else if (support == VendorSupport.Oracle) {
				sql.append("SELECT ");
				if (schema != null) {
					sql.append(schema);
					sql.append(".");
				}
				sql.append(sequenceName);
				sql.append(".nextVal from DUAL");
			}

			// Every branch above appends text, so an empty buffer means the vendor is unsupported.
			if (sql.length() > 0) {
				stmt = conn.createStatement();
				final ResultSet rs = stmt.executeQuery(sql.toString());
				if (rs.next()) {
					int value = rs.getInt(1);
					stmt.close();
					stmt = null;

					return value;
				} else {
					String fullName = sequenceName;
					if (schema != null) {
						fullName = schema + "." + fullName;
					}
					throw new SQLException("Sequence " + fullName + " was not found in the database.");
				}
			}
		} finally {
			if (stmt != null) {
				try {
					stmt.close();
				} catch (Exception e) {
	                logger.log(Level.DEBUG, e, "Caught exception closing statement");
				}
			}
		}

		return 0;
	}

	public Collection<IdentifiedTable> getSequences(final Connection conn, final String schema,
			final String connectionKey) throws SQLException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			ArrayList<IdentifiedTable> tables = new ArrayList<IdentifiedTable>();
			String sql = null;
			if (support == VendorSupport.Oracle) {
				sql = "SELECT sequence_name from all_sequences where sequence_owner=?";
			} else if (support == VendorSupport.DB2) {
				// DB2 on z/OS keeps sequences in a different catalog from DB2 on other platforms;
				// seqtype 'S' and origin 'U' limit the results to user sequences.
				if (support.isOnZOS(conn, connectionKey)) {
					sql = "select name from sysibm.syssequences where schema=? and seqtype='S'";
				} else {
					sql = "select seqname from syscat.sequences where seqschema=? and origin='U'";
				}
			} else if (support == VendorSupport.H2) {
				sql = "select sequence_name from information_schema.sequences where sequence_schema=?";
			} else if (support == VendorSupport.Derby) {
				sql = "SELECT SEQUENCENAME FROM SYS.SYSSEQUENCES A, SYS.SYSSCHEMAS S WHERE A.SCHEMAID = S.SCHEMAID AND S.SCHEMANAME = ?";
			}
			if (sql != null) {
				stmt = conn.prepareStatement(sql);
				stmt.setString(1, schema);
				rs = stmt.executeQuery();
				while (rs.next()) {
					String name = rs.getString(1);
					// Each result records the schema that was queried, which dropAllSequences uses
					// to qualify the name it drops.
					tables.add(new IdentifiedTable(name, null, schema));
				}
			}

			return tables;
		} finally {
			if (rs != null) {
				rs.close();
			}
			if (stmt != null) {
				stmt.close();
			}
		}
	}

	/**
	 * Gets the sequence from the connection with the given name.
	 *
	 * @param conn the {@link Connection} on which to perform the query
	 * @param sequenceName the name of the sequence.
	 * @param sequenceSchema the schema that owns the sequence.
	 * @param connectionKey the key of the connection, under which VendorSupport.isOnZOS keeps its answer
	 * @return true if the sequence exists
	 * @throws SQLException if an error occurs querying the sequence
	 */
	public boolean getSequence(final Connection conn, final String sequenceName, final String sequenceSchema,
			final String connectionKey) throws SQLException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			String sql = null;
			if (support == VendorSupport.Oracle) {
				sql = "SELECT sequence_name from all_sequences where sequence_owner=? and sequence_name=?";
			} else if (support == VendorSupport.DB2) {
				if (support.isOnZOS(conn, connectionKey)) {
					sql = "select name from sysibm.syssequences where schema=? and name=? and seqtype='S'";
				} else {
					sql = "select seqname from syscat.sequences where seqschema=? and seqname=? and origin='U'";
				}
			} else if (support == VendorSupport.H2) {
				sql = "select sequence_name from information_schema.sequences where sequence_schema=? and sequence_name = ?";
			} else if (support == VendorSupport.Derby) {
				sql = "SELECT SEQUENCENAME FROM SYS.SYSSEQUENCES A, SYS.SYSSCHEMAS S WHERE A.SCHEMAID = S.SCHEMAID AND S.SCHEMANAME = ? AND A.SEQUENCENAME = ?";
			}
			if (sql != null) {
				stmt = conn.prepareStatement(sql);
				stmt.setString(1, sequenceSchema);
				stmt.setString(2, sequenceName);
				rs = stmt.executeQuery();
				// True if any row matches; only existence is checked, not the value.
				return rs.next();
			}

			return false;
		} finally {
			if (rs != null) {
				rs.close();
			}
			if (stmt != null) {
				stmt.close();
			}
		}
	}

	/**
	 * Drops all sequences owned by a named schema.
	 *
	 * @param conn the database connection
	 * @param schema the schema whose sequences to delete.
	 * @param connectionKey the key of the connection, under which VendorSupport.isOnZOS keeps its answer.
	 * @throws SQLException
	 */
	public void dropAllSequences(final Connection conn, final String schema, final String connectionKey) throws SQLException {
		Statement stmt = null;
		try {
			Collection<IdentifiedTable> sequences = getSequences(conn, schema, connectionKey);

			if (!sequences.isEmpty()) {
				stmt = conn.createStatement();
				for (IdentifiedTable seq : sequences) {
					String sql = "DROP SEQUENCE " + support.quoteIfNeeded(seq.getSchema()) + "." + support.quoteIfNeeded(seq.getName());
					if (support == VendorSupport.Derby) {
						// Derby needs RESTRICT on DROP SEQUENCE.
						sql += " RESTRICT";
					}
					stmt.execute(sql);
				}
			}
		} finally {
			if (stmt != null) {
				stmt.close();
			}
		}
	}
}
