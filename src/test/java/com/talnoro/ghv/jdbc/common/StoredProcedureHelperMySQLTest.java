/*
 * Sets up, once for all cases, a Derby procedure with IN and OUT parameters and a dynamic result
 * set. It calls the procedure through the driver in LEARN mode, drops it from Derby, and has
 * StoredProcedureHelper create a MySQL-style replacement in the MariaDB database. The cases then
 * call the replacement directly, call it through the driver in SIMULATE mode, and drop and
 * recreate all procedures. The learned list, with the OUT values first and then the rows, is the
 * reference that the SIMULATE case must reproduce.
 */
package com.talnoro.ghv.jdbc.common;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zaldarex.jdbc.DriverTestSupport;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import org.apache.derby.jdbc.EmbeddedDriver;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * A call learned from a real Derby database into a MariaDB simulation database (reached with
 * the MySQL driver) is restored there as a real procedure by StoredProcedureHelper.setupProcedures
 * with the MySQL strategy. Needs the MariaDB server that .ci/run starts on localhost.
 */
public class StoredProcedureHelperMySQLTest {

	private static final String REAL = "jdbc:derby:memory:my_real;create=true";
	private static final String SERVER = "jdbc:mysql://localhost:3306/";
	private static final String SCHEMA = "zx_sim";
	private static final String SIM = SERVER + SCHEMA;

	private static List<Object> learned;

	/** IN ACTIVE, IN MINID, OUT TOTAL, OUT LABEL and the people with an id of at least MINID. */
	public static void countPeople(boolean active, int minId, int[] total, String[] label, ResultSet[] rs)
			throws SQLException {
		// Inside a Derby Java procedure, jdbc:default:connection is the caller's own connection,
		// so the query sees the calling database's PEOPLE table.
		Connection c = new EmbeddedDriver().connect("jdbc:default:connection", new Properties());
		PreparedStatement ps = c.prepareStatement("SELECT ID, NAME FROM PEOPLE WHERE ID >= ? ORDER BY ID");
		ps.setInt(1, minId);
		// Left open, because Derby returns it to the caller as the procedure's dynamic result set.
		rs[0] = ps.executeQuery();
		// With ids 1 to 3 and minId 2, 4 - 2 gives 2, which matches the two rows returned.
		total[0] = active ? 4 - minId : 0;
		label[0] = active ? "on" : "off";
	}

	/** The simulation database itself, not through the proxy driver. */
	private static Connection sim(String url) throws SQLException {
		Properties p = new Properties();
		p.setProperty("user", "zx");
		p.setProperty("password", "zx");
		try {
			return new com.mysql.cj.jdbc.Driver().connect(url, p);
		} catch (SQLException e) {
			throw new AssertionError("This test needs MariaDB on localhost:3306 with user zx/zx and database "
					+ SCHEMA + " (.ci/run installs and starts it): " + e.getMessage(), e);
		}
	}

	private static String activity(String mode) {
		// The two modes differ only in mode, so LEARN and SIMULATE see the same real and
		// simulation databases.
		return DriverTestSupport.jdbcRule(REAL, "my", mode, SIM, "simulation_username: \"zx\" simulation_password: \"zx\" simulation_schema: \""
				+ SCHEMA + "\" max_row_count: 1000 flags: \"SS=MySQL\"");
	}

	@BeforeAll
	public static void learnAndRestore() throws Exception {
		// Connects without a database because the database itself is dropped and recreated, giving
		// each run an empty schema.
		try (Connection c = sim(SERVER); Statement s = c.createStatement()) {
			s.execute("DROP DATABASE IF EXISTS " + SCHEMA);
			s.execute("CREATE DATABASE " + SCHEMA);
		}
		// With no rule configured, the setup statements below are not learned.
		DriverTestSupport.configure("");
		try (Connection c = DriverManager.getConnection(REAL); Statement s = c.createStatement()) {
			s.execute("CREATE TABLE PEOPLE (ID INT, NAME VARCHAR(20))");
			s.execute("INSERT INTO PEOPLE VALUES (1, 'Ada'), (2, 'Bob'), (3, 'Cy')");
			s.execute("CREATE PROCEDURE COUNT_PEOPLE(IN ACTIVE BOOLEAN, IN MINID INT, OUT TOTAL INT, OUT LABEL VARCHAR(20)) "
					+ "LANGUAGE JAVA PARAMETER STYLE JAVA READS SQL DATA DYNAMIC RESULT SETS 1 EXTERNAL NAME '"
					+ StoredProcedureHelperMySQLTest.class.getName() + ".countPeople'");
		}
		DriverTestSupport.configure(activity("LEARN"));
		try (Connection c = DriverManager.getConnection(REAL)) {
			learned = countPeople(c, true, 2);
		}
		// TOTAL 2 and LABEL on, then ids 2 and 3 in order, as countPeople computes for active=true
		// and minId=2.
		assertEquals(List.of(2, "on", "2 Bob", "3 Cy"), learned);
		// from here on only the simulation database can answer the call
		try (Connection c = new EmbeddedDriver().connect(REAL, new Properties()); Statement s = c.createStatement()) {
			// Opened with the embedded driver directly, so the DROP is not routed by the
			// configured rule.
			s.execute("DROP PROCEDURE COUNT_PEOPLE");
		}
		try (Connection c = sim(SIM)) {
			// Restores the learned procedure into SCHEMA on the simulation database.
			new StoredProcedureHelper(VendorSupport.MySQL, SCHEMA, null).setupProcedures(c, SIM, null);
		}
	}

	private static List<Object> countPeople(Connection c, boolean active, int minId) throws SQLException {
		List<Object> result = new ArrayList<Object>();
		// Four markers: the two IN values, then the two OUT parameters registered below.
		try (CallableStatement cs = c.prepareCall("{call COUNT_PEOPLE(?, ?, ?, ?)}")) {
			cs.setBoolean(1, active);
			cs.setInt(2, minId);
			cs.registerOutParameter(3, Types.INTEGER);
			cs.registerOutParameter(4, Types.VARCHAR);
			// True because the first result is the procedure's result set.
			assertTrue(cs.execute());
			try (ResultSet rs = cs.getResultSet()) {
				while (rs.next()) {
					result.add(rs.getInt("ID") + " " + rs.getString("NAME"));
				}
			}
			// The OUT values are read after the rows and inserted at the front, giving total,
			// label and then the rows.
			result.add(0, cs.getInt(3));
			result.add(1, cs.getString(4));
		}
		return result;
	}

	/** The default error behaviour: the restored procedure fails for an IN value never learned. */
	@Test
	public void restoredProcedureFailsForUnlearnedValue() throws Exception {
		try (Connection c = sim(SIM)) {
			// active=false was never called during LEARN, so there is no learned answer for it.
			SQLException e = assertThrows(SQLException.class, () -> countPeople(c, false, 2));
			// SQLSTATE 02000 is the standard no-data condition.
			assertEquals("02000", e.getSQLState(), e.getMessage());
		}
	}

	@Test
	public void restoredProcedureAnswersThroughTheDriver() throws Exception {
		// Switches the driver to SIMULATE, and since Derby no longer has the procedure, only the
		// restored MariaDB one can answer.
		DriverTestSupport.configure(activity("SIMULATE"));
		try (Connection c = DriverManager.getConnection(REAL)) {
			assertEquals(learned, countPeople(c, true, 2));
		}
	}

	@Test
	public void dropAllProceduresRemovesThem() throws Exception {
		try (Connection c = sim(SIM)) {
			StoredProcedureHelper helper = new StoredProcedureHelper(VendorSupport.MySQL, SCHEMA, null);
			// The schema was created empty, so the only procedure in it, at index 0, is the
			// restored one.
			assertEquals("COUNT_PEOPLE", helper.getAllProcedures(c, SCHEMA).get(0).getName());
			helper.dropAllProcedures(c, SCHEMA);
			assertTrue(helper.getAllProcedures(c, SCHEMA).isEmpty());
			// Checks the server catalog directly, independent of the helper's own listing.
			try (PreparedStatement ps = c.prepareStatement(
					"SELECT COUNT(*) FROM INFORMATION_SCHEMA.ROUTINES WHERE ROUTINE_SCHEMA = ?")) {
				ps.setString(1, SCHEMA);
				try (ResultSet rs = ps.executeQuery()) {
					rs.next();
					assertEquals(0, rs.getInt(1));
				}
			}
			// restored again for the other tests
			helper.setupProcedures(c, SIM, null);
		}
	}
}
