/*
 * Learns calls of Java procedures on a real Derby database once, in @BeforeAll, then switches the
 * rule to SIMULATE so every test runs against what was learned. The static fields carry the values
 * seen while learning over to the tests that compare simulated answers with them. The helper
 * methods make each call the same way in both modes, and further checks read the simulation
 * database's procedure tables directly through Derby's driver.
 */
package com.talnoro.gotno.jdbc.fsm.handlers;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.talnoro.ghv.jdbc.common.VendorSupport;
import com.zaldarex.jdbc.DriverTestSupport;
import com.zaldarex.jdbc.config.DriverConfigurationFactory;
import com.zaldarex.jdbc.config.rest.Agent;

import java.lang.reflect.Field;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.Date;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import org.apache.derby.jdbc.EmbeddedDriver;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * CALLs of Java procedures on a real Derby database, learned into the simulation database's
 * procedure tables and answered from there by StoredProcedureSimulator (flag SIM).
 */
public class StoredProcedureSimulatorTest {

	private static final String REAL = "jdbc:derby:memory:sp_real;create=true";
	private static final String SIM = "jdbc:derby:memory:sp_sim;create=true";

	/**
	 * OUT values, rows and literal-call result seen while learning, compared later with the
	 * simulated answers.
	 */
	private static Object[] learnedOut;
	private static List<String> learnedRows;
	private static Object[] learnedLiteral;
	/**
	 * Change in the agent's listener count for REAL across the learned calls; expected to be 0.
	 */
	private static int listenersLeft;

	/** IN A, IN B, OUT TOTAL, OUT LABEL. */
	public static void addAndLabel(int a, int b, int[] sum, String[] label) {
		// OUT parameters arrive as one-element arrays, as Derby's Java parameter style passes
		// them.
		sum[0] = a + b;
		label[0] = a + "+" + b;
	}

	/** One result set: the people with an id of at least MINID. */
	public static void peopleFrom(int minId, ResultSet[] rs) throws SQLException {
		// Derby's own driver: a nested connection through the proxy would hand back a foreign result set
		Connection c = new EmbeddedDriver().connect("jdbc:default:connection", new Properties());
		// The statement is left open because its result set is handed back to Derby as the
		// procedure's dynamic result set.
		PreparedStatement ps = c.prepareStatement("SELECT ID, NAME FROM PEOPLE WHERE ID >= ? ORDER BY ID");
		ps.setInt(1, minId);
		rs[0] = ps.executeQuery();
	}

	/** IN FACTOR, IN X, OUT Y: called with a literal FACTOR. */
	public static void scale(int factor, int x, int[] y) {
		y[0] = factor * x;
	}

	/** IN D DATE. */
	public static void noteDay(Date d) {
	}

	/** IN B LONG VARCHAR FOR BIT DATA: its result table cannot be created in the simulation database. */
	public static void noteBytes(byte[] b) {
	}

	private static String activity(String mode, String flags) {
		return DriverTestSupport.jdbcRule(REAL, "sp", mode, SIM, "simulation_schema: \"SIM\" max_row_count: 1000 flags: \"" + flags + "\"");
	}

	@BeforeAll
	public static void learn() throws Exception {
		// Setup runs under an empty configuration; the LEARN rule is applied only once the tables
		// and procedures exist.
		DriverTestSupport.configure("");
		try (Connection c = DriverManager.getConnection(SIM); Statement s = c.createStatement()) {
			s.execute("CREATE SCHEMA SIM");
		}
		try (Connection c = DriverManager.getConnection(REAL); Statement s = c.createStatement()) {
			s.execute("CREATE TABLE PEOPLE (ID INT, NAME VARCHAR(20))");
			s.execute("INSERT INTO PEOPLE VALUES (1, 'Ada'), (2, 'Bob'), (3, 'Cy')");
			// Each procedure's external name points Derby at a static method of this class.
			String cls = StoredProcedureSimulatorTest.class.getName();
			s.execute("CREATE PROCEDURE ADD_AND_LABEL(IN A INT, IN B INT, OUT TOTAL INT, OUT LABEL VARCHAR(20)) "
					+ "LANGUAGE JAVA PARAMETER STYLE JAVA NO SQL EXTERNAL NAME '" + cls + ".addAndLabel'");
			s.execute("CREATE PROCEDURE PEOPLE_FROM(IN MINID INT) LANGUAGE JAVA PARAMETER STYLE JAVA READS SQL DATA "
					+ "DYNAMIC RESULT SETS 1 EXTERNAL NAME '" + cls + ".peopleFrom'");
			s.execute("CREATE PROCEDURE SCALE(IN FACTOR INT, IN X INT, OUT Y INT) "
					+ "LANGUAGE JAVA PARAMETER STYLE JAVA NO SQL EXTERNAL NAME '" + cls + ".scale'");
			s.execute("CREATE PROCEDURE NOTE_DAY(IN D DATE) LANGUAGE JAVA PARAMETER STYLE JAVA NO SQL EXTERNAL NAME '" + cls + ".noteDay'");
			s.execute("CREATE PROCEDURE NOTE_BYTES(IN B LONG VARCHAR FOR BIT DATA) "
					+ "LANGUAGE JAVA PARAMETER STYLE JAVA NO SQL EXTERNAL NAME '" + cls + ".noteBytes'");
		}
		// From here every call on REAL is learned into schema SIM.
		DriverTestSupport.configure(activity("LEARN", "SS=Derby_SIM"));
		try (Connection c = DriverManager.getConnection(REAL)) {
			learnedOut = addAndLabel(c, 2, 3);
			// The baseline is taken after the first learned call; listenersLeft is what the later
			// calls add.
			int listeners = listeners();
			// A second argument set for ADD_AND_LABEL, so its result table ends up with two rows.
			addAndLabel(c, 1, 1);
			learnedRows = peopleFrom(c, 2);
			learnedLiteral = scale(c, 7);
			try (CallableStatement cs = c.prepareCall("{call NOTE_DAY(?)}")) {
				// A NULL DATE argument, checked later in the NOTE_DAY result table.
				cs.setNull(1, Types.DATE);
				cs.execute();
			}
			// NOTE_BYTES cannot be learned; it is called twice, and both attempts count toward the
			// parameter-row and listener checks.
			for (int i = 0; i < 2; i++) {
				try (CallableStatement cs = c.prepareCall("{call NOTE_BYTES(?)}")) {
					cs.setBytes(1, new byte[] {1});
					cs.execute();
				}
			}
			listenersLeft = listeners() - listeners;
		}
		// Learning passed the calls through to Derby: 2 + 3 gives 5, IDs from 2 give Bob and Cy,
		// and 10 × 7 gives 70.
		assertEquals(5, learnedOut[0]);
		assertEquals(List.of("2 Bob", "3 Cy"), learnedRows);
		assertEquals(70, learnedLiteral[0]);
		DriverTestSupport.configure(activity("SIMULATE", "SS=Derby_SIM"));
	}

	/** The configuration listeners that the agent holds for REAL. */
	private static int listeners() throws Exception {
		// Reads the agent's private configListeners map by reflection; it is keyed by the
		// canonical form of the URL and holds a set of listeners per URL.
		Field field = Agent.class.getDeclaredField("configListeners");
		field.setAccessible(true);
		Agent agent = (Agent) DriverConfigurationFactory.getAgent();
		// Read under the agent's lock, with a missing set counting as zero.
		synchronized (agent) {
			Set<?> set = (Set<?>) ((Map<?, ?>) field.get(agent)).get(VendorSupport.getCanonicalConnectionURL(REAL));
			return set == null ? 0 : set.size();
		}
	}

	private static Object[] addAndLabel(Connection c, int a, int b) throws SQLException {
		try (CallableStatement cs = c.prepareCall("{call ADD_AND_LABEL(?, ?, ?, ?)}")) {
			cs.setInt(1, a);
			cs.setInt(2, b);
			cs.registerOutParameter(3, Types.INTEGER);
			cs.registerOutParameter(4, Types.VARCHAR);
			cs.execute();
			// wasNull refers to the last value read, LABEL, so the check is that the label came
			// back non-null.
			Object[] out = {cs.getInt(3), cs.getString(4)};
			assertFalse(cs.wasNull());
			return out;
		}
	}

	private static List<String> peopleFrom(Connection c, int minId) throws SQLException {
		List<String> rows = new ArrayList<String>();
		try (CallableStatement cs = c.prepareCall("{call PEOPLE_FROM(?)}")) {
			cs.setInt(1, minId);
			// The call's first result must be a result set.
			assertTrue(cs.execute());
			try (ResultSet rs = cs.getResultSet()) {
				while (rs.next()) {
					rows.add(rs.getInt("ID") + " " + rs.getString("NAME"));
				}
			}
			// No second result and an update count of -1: the call produced only that one result
			// set, and no warnings.
			assertFalse(cs.getMoreResults());
			assertEquals(-1, cs.getUpdateCount());
			assertNull(cs.getWarnings());
		}
		return rows;
	}

	private static Object[] scale(Connection c, int x) throws SQLException {
		// FACTOR is the literal 10, so the two placeholders are JDBC parameters 1 and 2 although
		// they fill the procedure's second and third parameters; x = 7 gives Y = 70.
		try (CallableStatement cs = c.prepareCall("{call SCALE(10, ?, ?)}")) {
			cs.setInt(1, x);
			cs.registerOutParameter(2, Types.INTEGER);
			cs.execute();
			return new Object[] {cs.getInt(2)};
		}
	}

	/** Each learned argument set is one row of the procedure's result table, with its OUT values. */
	@Test
	public void learnedCallsFillTheProcedureTables() throws Exception {
		try (Connection c = new EmbeddedDriver().connect(SIM, new Properties());
				PreparedStatement proc = c.prepareStatement("SELECT PARM_COUNT, PROC_TABLE_NAME FROM SIM.COM_IBM_STPR WHERE PROC_NAME = ?");
				PreparedStatement parms = c.prepareStatement("SELECT PARM_NAME FROM SIM.COM_IBM_STPR_PARMS WHERE PROC_NAME = ? ORDER BY PARM_INDEX")) {
			proc.setString(1, "ADD_AND_LABEL");
			ResultSet rs = proc.executeQuery();
			assertTrue(rs.next());
			assertEquals(4, rs.getInt(1));
			String resultTable = rs.getString(2);
			// Each procedure gets its own result table, whose name is read from the procedure's
			// row.
			assertTrue(resultTable.startsWith("COM_IBM_STPR_RESULT_"), resultTable);
			parms.setString(1, "ADD_AND_LABEL");
			assertEquals(List.of("A", "B", "TOTAL", "LABEL"), LearnSimulateTest.rows(parms.executeQuery()));
			// Columns are the parameter names prefixed with IN_ or OUT_; the two learned calls
			// give one row each, here ordered by IN_A.
			assertEquals(List.of("1 1 2 1+1", "2 3 5 2+3"), LearnSimulateTest.rows(c.createStatement().executeQuery(
					"SELECT IN_A, IN_B, OUT_TOTAL, OUT_LABEL FROM SIM." + resultTable + " ORDER BY IN_A")));
		}
	}

	/** setNull learns a NULL, not the SQL type it names. */
	@Test
	public void nullArgumentIsLearnedAsNull() throws Exception {
		try (Connection c = new EmbeddedDriver().connect(SIM, new Properties()); Statement s = c.createStatement()) {
			ResultSet rs = s.executeQuery("SELECT PROC_TABLE_NAME FROM SIM.COM_IBM_STPR WHERE PROC_NAME = 'NOTE_DAY'");
			assertTrue(rs.next());
			// The one NOTE_DAY call left exactly one row whose IN_D is NULL.
			assertEquals(List.of("1"), LearnSimulateTest.rows(s.executeQuery("SELECT COUNT(*) FROM SIM." + rs.getString(1) + " WHERE IN_D IS NULL")));
		}
	}

	/** A call that cannot be learned writes no parameter rows, and no learned call keeps its mode listener. */
	@Test
	public void learningLeavesNoStrayRowsOrListeners() throws Exception {
		try (Connection c = new EmbeddedDriver().connect(SIM, new Properties()); Statement s = c.createStatement()) {
			assertEquals(List.of("0"), LearnSimulateTest.rows(s.executeQuery("SELECT COUNT(*) FROM SIM.COM_IBM_STPR_PARMS WHERE PROC_NAME = 'NOTE_BYTES'")));
		}
		assertEquals(0, listenersLeft);
	}

	@Test
	public void outParametersAreSimulated() throws Exception {
		try (Connection c = DriverManager.getConnection(REAL)) {
			// List.of with an array compares the OUT values element by element: 5 and "2+3" must
			// come back from the simulation database.
			assertEquals(List.of(learnedOut), List.of(addAndLabel(c, 2, 3)));
		}
	}

	@Test
	public void resultSetIsSimulated() throws Exception {
		try (Connection c = DriverManager.getConnection(REAL)) {
			assertEquals(learnedRows, peopleFrom(c, 2));
		}
	}

	/** A literal argument takes no JDBC parameter index: the "?" after it is still parameter 1. */
	@Test
	public void callWithLiteralArgumentIsSimulated() throws Exception {
		try (Connection c = DriverManager.getConnection(REAL)) {
			// Same argument as learned, so Y should be the learned 70.
			assertEquals(List.of(learnedLiteral), List.of(scale(c, 7)));
		}
	}

	/** A call that cannot be simulated leaves no simulation connection open behind it. */
	@Test
	public void unlearnedInValueFails() throws Exception {
		try (Connection c = DriverManager.getConnection(REAL)) {
			// (4, 4) was never learned; the first failure happens before the transactions are
			// counted, so only the second call is measured.
			assertThrows(SQLException.class, () -> addAndLabel(c, 4, 4));
			int transactions = simulationTransactions();
			SQLException e = assertThrows(SQLException.class, () -> addAndLabel(c, 4, 4));
			assertTrue(e.getMessage().contains("No data learnt for supplied arguments"), e.getMessage());
			// The failing call must leave the number of simulation-database transactions
			// unchanged.
			assertEquals(transactions, simulationTransactions());
		}
	}

	/** A plain statement that called a procedure takes its next settings and ordinary query to the simulation database. */
	@Test
	public void plainStatementQueriesAfterACall() throws Exception {
		try (Connection c = DriverManager.getConnection(REAL); Statement s = c.createStatement()) {
			// CALL through a plain Statement returns true: its first result is the PEOPLE_FROM
			// result set.
			assertTrue(s.execute("CALL PEOPLE_FROM(2)"));
			s.setMaxRows(1);
			assertEquals(1, s.getMaxRows());
			// The max rows set after the call limits the two-row VALUES query to one row.
			assertEquals(List.of("1"), LearnSimulateTest.rows(s.executeQuery("VALUES 1 UNION ALL VALUES 2")));
		}
	}

	/**
	 * Opens its own connection each time, so both counts taken by a test are made the same way.
	 */
	private static int simulationTransactions() throws SQLException {
		try (Connection c = new EmbeddedDriver().connect(SIM, new Properties());
				ResultSet rs = c.createStatement().executeQuery("SELECT COUNT(*) FROM SYSCS_DIAG.TRANSACTION_TABLE")) {
			assertTrue(rs.next());
			return rs.getInt(1);
		}
	}
}
