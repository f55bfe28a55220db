/*
 * Records what a run created or updated so a localized summary can be built from it. Table,
 * sequence and procedure names go into sets, so reporting the same name twice counts once, while
 * row counts add up per table. Table names starting with the internal prefix are left out of the
 * created tables and the row counts, but not out of sequences or procedures. getSummaryMessage
 * turns each non-empty group into one section, using a fallback text when no section was written.
 */
package com.talnoro.ghv.jdbc.common;

import com.talnoro.ghv.jdbc.common.nls.GHMessages;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * A simple implementation of the {@link JDBCReport} interface that simply records what has
 * occurred so that a summary may be produced.
 *
 */
public class SimpleReport implements JDBCReport {
	/**
	 * This prefix is checked only by tableCreated and addRowCounts.
	 */
	private static final String COM_IBM_PREFIX = "COM_IBM_";

	private final Set<String> createdTables = new HashSet<String>();
	private final Set<String> createdSequences = new HashSet<String>();
	private final Set<String> createdStoredProcedures = new HashSet<String>();

	private final Set<String> updatedSequences = new HashSet<String>();
	private final Set<String> updatedStoredProcInvocations = new HashSet<String>();
	/**
	 * Holds a running total per table, not the latest count.
	 */
	private final Map<String, Integer> tableRowCounts = new HashMap<String, Integer>();

	@Override
	public void tableCreated(String name) {
		if (!name.startsWith(COM_IBM_PREFIX)) {
			createdTables.add(name);
		}
	}

	@Override
	public void sequenceCreated(String name) {
		createdSequences.add(name);
	}

	@Override
	public void sequenceUpdated(String name) {
		updatedSequences.add(name);
	}

	@Override
	public void storedProcedureCreated(String name) {
		createdStoredProcedures.add(name);
	}

	@Override
	public void storedProcedureInvocationUpdated(String name) {
		updatedStoredProcInvocations.add(name);
	}

	@Override
	public String getSummaryMessage() {
		// Stays true until a section is written, so a newline goes only between sections and never
		// before the first.
		boolean first = true;

		StringBuilder message = new StringBuilder();
		if (!createdTables.isEmpty()) {
			first = false;
			message.append(MessageFormat.format(GHMessages.getInstance().getValue("SimpleReport_createdTables"), Integer.valueOf(createdTables.size())));
		}
		if (!createdSequences.isEmpty()) {
			if (first) {
				first = false;
			} else {
				message.append("\n");
			}
			message.append(MessageFormat.format(GHMessages.getInstance().getValue("SimpleReport_createSequences"), Integer.valueOf(createdSequences.size())));
		}
		if (!updatedSequences.isEmpty()) {
			if (first) {
				first = false;
			} else {
				message.append("\n");
			}
			message.append(MessageFormat.format(GHMessages.getInstance().getValue("SimpleReport_updatedSequences"), Integer.valueOf(updatedSequences.size())));
		}
		if (!tableRowCounts.isEmpty()) {
			if (first) {
				first = false;
			} else {
				message.append("\n");
			}
			List<String> tables = new ArrayList<String>();
			tables.addAll(tableRowCounts.keySet());
			// Sorts the names without regard to case, so "orders", "Accounts" and "BILLING" come
			// out as Accounts, BILLING, orders.
			Collections.sort(tables, new Comparator<String>() {
				@Override
				public int compare(String o1, String o2) {
					return o1.compareToIgnoreCase(o2);
				}
			});
			// Writes one header, then one formatted line per table holding its total row count.
			message.append(GHMessages.getInstance().getValue("SimpleReport_tableSummary"));
			for (String table : tables) {
				message.append(MessageFormat.format(GHMessages.getInstance().getValue("SimpleReport_alterRows"), table, tableRowCounts.get(table)));
			}
		}
		if (!createdStoredProcedures.isEmpty()) {
			if (first) {
				first = false;
			} else {
				message.append("\n");
			}
			message.append(MessageFormat.format(GHMessages.getInstance().getValue("SimpleReport_createStoredProcedures"), Integer.valueOf(createdStoredProcedures.size())));
		}
		if (!updatedStoredProcInvocations.isEmpty()) {
			if (first) {
				first = false;
			} else {
				message.append("\n");
			}
			message.append(MessageFormat.format(GHMessages.getInstance().getValue("SimpleReport_updateStoredProcedureInvacations"), Integer.valueOf(updatedStoredProcInvocations.size())));
		}

		// Falls back to the no-tables text when nothing was written to the message.
		if (message.length() == 0) {
			message.append(GHMessages.getInstance().getValue("SimpleReport_noTables"));
		}

		return message.toString();
	}

	@Override
	public void addRowCounts(String table, int rows) {
		// Successive calls add up, so addRowCounts("T", 3) followed by addRowCounts("T", 4) stores
		// 7.
		if (!table.startsWith(COM_IBM_PREFIX)) {
			Integer existing = tableRowCounts.get(table);
			if (existing != null) {
				rows += existing;
			}
			tableRowCounts.put(table, rows);
		}
	}

	@Override
	public boolean hasAnythingChanged() {
		// True when any of the six collections has an entry, the same groups that can each add a
		// section to the summary.
		return createdTables.size() > 0 || createdSequences.size() > 0 || createdStoredProcedures.size() > 0
				|| updatedSequences.size() > 0 || updatedStoredProcInvocations.size() > 0
				|| tableRowCounts.size() > 0;
	}
}
