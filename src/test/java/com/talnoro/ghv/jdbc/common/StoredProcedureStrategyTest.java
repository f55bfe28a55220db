package com.talnoro.ghv.jdbc.common;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.util.HashMap;
import java.util.List;
import java.util.Properties;

import org.apache.derby.jdbc.EmbeddedDriver;
import org.junit.jupiter.api.Test;

/** The stored-procedure restore's DB2, Oracle and SQL Server strategies, read through without their servers. */
public class StoredProcedureStrategyTest {

	/**
	 * Every parameter gets the same type and the names in order. All but the last keep
	 * ParameterList's default type.
	 */
	private static ParameterList parameters(String type, String... names) {
		ParameterList p = new ParameterList();
		for (int i = 0; i < names.length; i++) {
			p.addParameter();
			p.setName(i, names[i]);
			p.setDataType(i, type);
		}
		// Needs at least one name, or the index is -1.
		p.setType(names.length - 1, DatabaseMetaData.procedureColumnOut);
		return p;
	}

	/** A lower-case BOOLEAN parameter's temporary is named as it was declared, unquoted, in the default row's fetch too. */
	@Test
	public void temporariesOfQuotedParametersAreNamedAsDeclared() throws Exception {
		ParameterList p = parameters("BOOLEAN", "flag", "done");
		// Derby stands in for the connection these strategies take. No DB2 or Oracle server is
		// used.
		try (Connection c = new EmbeddedDriver().connect("jdbc:derby:memory:strategies;create=true", new Properties())) {
			for (StoredProcedureStrategy s : List.of(new StoredProcedureDB2(), new StoredProcedureOracle())) {
				String sql = s.generateProcedureSQL(c, "S", "P", p, "T", 0, "DRS=1_", null);
				assertTrue(sql.contains("=COM_IBM_TMP_flag") && sql.contains("COM_IBM_TMP_done"), sql);
				// No quote next to the prefix: it is never joined to a quoted name such as "flag".
				assertFalse(sql.contains("COM_IBM_TMP_\"") || sql.contains("\"COM_IBM_TMP_"), sql);
			}
		}
	}

	/** SQL Server: an OUT parameter is declared OUTPUT, or its value never reaches the caller. */
	@Test
	public void sqlServerOutParameterIsOutput() throws Exception {
		// No connection is passed for SQL Server.
		String sql = new StoredProcedureSQLServer("dbo", VendorSupport.MSSQLServer)
				.generateProcedureSQL(null, "dbo", "P", parameters("INT", "A", "B"), "T", 0, "", null);
		// Only B, the last parameter, is OUTPUT. A is declared without it.
		assertTrue(sql.contains("@A INT,@B INT OUTPUT AS"), sql);
	}

	/** SQL Server: a BOOLEAN input is read as its @ parameter and SET into its holder. */
	@Test
	public void sqlServerBooleanInputFillsItsHolder() throws Exception {
		String sql = new StoredProcedureSQLServer("dbo", VendorSupport.MSSQLServer)
				.generateProcedureSQL(null, "dbo", "P", parameters("BOOLEAN", "A", "B"), "T", 0, "", null);
		assertTrue(sql.contains("IF @A = FALSE BEGIN\nSET @COM_IBM_TMP_A = 0;\nEND ELSE BEGIN\nSET @COM_IBM_TMP_A = 1;"), sql);
	}

	/** DB2: with no result-set table the column-list function still has the WHEN that its CASE needs. */
	@Test
	public void db2ColumnListWithoutTablesHasAWhen() {
		// An empty map means no result-set tables at all.
		String sql = new StoredProcedureDB2().generateResultSetIndexSQL(null, new HashMap<String, List<ColumnDefinition>>());
		assertTrue(sql.contains(" CASE tableName\n WHEN "), sql);
	}
}
