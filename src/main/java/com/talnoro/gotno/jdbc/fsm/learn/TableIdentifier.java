package com.talnoro.gotno.jdbc.fsm.learn;

import com.talnoro.ghv.jdbc.common.CalledProcedure;
import com.talnoro.ghv.jdbc.common.IdentifiedTable;
import com.talnoro.ghv.jdbc.common.VendorSupport;
import com.talnoro.gotno.jdbc.fsm.handlers.ConnectionHandler;
import com.ibm.zaldarex.logging.Level;
import com.ibm.zaldarex.logging.Logger;
import com.ibm.zaldarex.logging.LoggerFactory;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Consumer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.sf.jsqlparser.JSQLParserException;
import net.sf.jsqlparser.expression.NextValExpression;
import net.sf.jsqlparser.parser.CCJSqlParser;
import net.sf.jsqlparser.parser.CCJSqlParserUtil;
import net.sf.jsqlparser.schema.Column;
import net.sf.jsqlparser.schema.Table;
import net.sf.jsqlparser.statement.Statement;
import net.sf.jsqlparser.statement.select.WithItem;
import net.sf.jsqlparser.util.TablesNamesFinder;

/**
 * Parses one SQL string and identifies the tables and sequences it uses and the stored procedure
 * it calls. Names and schemas are given as the catalog stores them (see
 * {@link VendorSupport#handleName(String)}); aliases are given as written; a schema is null when
 * the SQL does not name one.
 */
public class TableIdentifier {

	/**
	 * Log instance
	 */
	private static final Logger log = LoggerFactory.getLogger(TableIdentifier.class.getName());

	/**
	 * An identifier part: double quoted, backticked, bracketed or plain.
	 */
	private static final String PART = "(?:\"[^\"]*\"|`[^`]*`|\\[[^\\]]*\\]|[^\\s.\"`\\[(){};,]+)";

	/**
	 * {call p(...)}, {? = call p(...)} and CALL p(...), with the procedure name in group 2 and the
	 * argument text in group 3.
	 */
	private static final Pattern CALL_PATTERN = Pattern.compile(
			"^\\s*\\{?\\s*(\\?\\s*=\\s*)?CALL\\s+(" + PART + "(?:\\s*\\.\\s*" + PART + ")*)\\s*(?:\\((.*)\\))?\\s*\\}?\\s*;?\\s*$",
			Pattern.CASE_INSENSITIVE | Pattern.DOTALL);

	/**
	 * Splits a matched procedure name into its dotted parts, keeping each part's quotes.
	 */
	private static final Pattern PART_PATTERN = Pattern.compile(PART);

	private final VendorSupport vendorSupport;

	private List<IdentifiedTable> tables = new ArrayList<IdentifiedTable>();
	private List<IdentifiedTable> sequences = new ArrayList<IdentifiedTable>();
	private CalledProcedure calledProcedure = null;

	public TableIdentifier(final VendorSupport vendorSupport) {
		this.vendorSupport = vendorSupport;
	}

	/**
	 * Parses the SQL and collects its tables, sequences and called procedure, replacing those of
	 * any earlier parse.
	 * @param sql
	 * @param handler the connection the SQL is used on
	 * @return the parsed statement, or null if the SQL is null or cannot be parsed. A procedure
	 * call in JDBC escape syntax is still identified when the parse fails.
	 */
	public Statement parse(final String sql, final ConnectionHandler handler) {
		// New lists are made rather than the old ones cleared, so lists returned by earlier
		// getters keep the earlier results.
		this.tables = new ArrayList<IdentifiedTable>();
		this.sequences = new ArrayList<IdentifiedTable>();
		this.calledProcedure = null;
		if (sql == null) {
			return null;
		}

		// This is matched before parsing, so a call is identified even when the parser rejects the
		// SQL.
		this.calledProcedure = findCalledProcedure(sql);

		// SQL Server quotes names in brackets, which elsewhere would be read as array subscripts.
		final boolean brackets = this.vendorSupport == VendorSupport.MSSQLServer || this.vendorSupport == VendorSupport.MSSQLServerJTDS;
		final Statement statement;
		try {
			statement = CCJSqlParserUtil.parse(sql, new Consumer<CCJSqlParser>() {
				@Override
				public void accept(final CCJSqlParser parser) {
					parser.withSquareBracketQuotation(brackets);
				}
			});
		} catch (JSQLParserException | RuntimeException e) {
			// Any failure, checked or unchecked, gives null. It is logged only at DEBUG.
			log.log(Level.DEBUG, e, "Unable to parse SQL '%s'", sql);
			return null;
		}

		try {
			// A new Finder for each parse, so WITH names of an earlier statement cannot hide
			// tables of this one.
			new Finder().getTables(statement);
		} catch (RuntimeException e) {
			// The finder rejects some statement types, CALL for one; whatever was found is kept.
			log.log(Level.DEBUG, e, "Unable to identify all tables in SQL '%s'", sql);
		}
		return statement;
	}

	public List<IdentifiedTable> getTables() {
		return this.tables;
	}

	public List<IdentifiedTable> getSequences() {
		return this.sequences;
	}

	/**
	 * @return the procedure called by the last parsed SQL, or null if it is not a procedure call.
	 */
	public CalledProcedure getCalledProcedure() {
		return this.calledProcedure;
	}

	private CalledProcedure findCalledProcedure(final String sql) {
		final Matcher m = CALL_PATTERN.matcher(sql);
		// The whole string must be a single call. Only spaces, '{' and "? =" may come before CALL.
		if (!m.matches()) {
			return null;
		}
		final List<String> parts = new ArrayList<String>();
		final Matcher p = PART_PATTERN.matcher(m.group(2));
		while (p.find()) {
			parts.add(p.group());
		}
		// The last part is the name and the one before it is the schema, so "DB.S.P" gives S and P
		// and drops DB. The list is never empty, because group 2 starts with a part.
		final String name = handleName(parts.get(parts.size() - 1));
		final String schema = parts.size() > 1 ? handleName(parts.get(parts.size() - 2)) : null;
		// Group 1 is set only for the "? = call" form.
		return new CalledProcedure(name, schema, m.group(1) != null, splitArgs(m.group(3)));
	}

	/**
	 * Splits argument text at the commas that are not inside quotes or parentheses.
	 */
	private static List<String> splitArgs(final String text) {
		final List<String> args = new ArrayList<String>();
		// Missing or blank argument text gives an empty list, so "p()" has no arguments rather
		// than one empty one.
		if (text == null || text.trim().length() == 0) {
			return args;
		}
		int depth = 0;
		char quote = 0;
		int start = 0;
		for (int i = 0; i < text.length(); i++) {
			final char c = text.charAt(i);
			// Inside quotes only the matching closing quote counts. "'a,b', f(1,2), 3" gives
			// "'a,b'", "f(1,2)" and "3".
			if (quote != 0) {
				if (c == quote) {
					quote = 0;
				}
			} else if (c == '\'' || c == '"') {
				quote = c;
			} else if (c == '(') {
				depth++;
			} else if (c == ')') {
				depth--;
			} else if (c == ',' && depth == 0) {
				args.add(text.substring(start, i).trim());
				start = i + 1;
			}
		}
		// The text after the last comma is always added, so "a," gives "a" and "".
		args.add(text.substring(start).trim());
		return args;
	}

	/**
	 * Brackets (SQL Server) are turned into double quotes so that handleName treats them as quoting.
	 */
	private String handleName(String s) {
		// Two characters at least, so a lone "[" is passed on unchanged.
		if (s != null && s.length() >= 2 && s.charAt(0) == '[' && s.charAt(s.length() - 1) == ']') {
			s = '"' + s.substring(1, s.length() - 1) + '"';
		}
		return this.vendorSupport.handleName(s);
	}

	private static boolean isPseudoTable(final String schema, final String name) {
		// DUAL in any schema and SYSIBM.SYSDUMMY* are not recorded as tables. Case is ignored, so
		// quoting does not matter.
		return "DUAL".equalsIgnoreCase(name)
				|| ("SYSIBM".equalsIgnoreCase(schema) && name.toUpperCase().startsWith("SYSDUMMY"));
	}

	/**
	 * Duplicates by IdentifiedTable.equals are dropped, and first-seen order is kept.
	 */
	private static void addOnce(final List<IdentifiedTable> list, final IdentifiedTable t) {
		if (!list.contains(t)) {
			list.add(t);
		}
	}

	/**
	 * Collects every table occurrence with its alias, skipping WITH names and pseudo-tables, and
	 * the sequences of NEXT VALUE FOR s and s.NEXTVAL.
	 */
	private class Finder extends TablesNamesFinder {
		private final Set<String> withNames = new HashSet<String>();

		@Override
		public void visit(final WithItem withItem) {
			if (withItem.getAlias() != null) {
				// Stored lower-cased so that later references match whatever their case.
				this.withNames.add(withItem.getAlias().getName().toLowerCase());
			}
			super.visit(withItem);
		}

		@Override
		public void visit(final Table table) {
			// Only an unqualified name can refer to a WITH item, so S.X is kept even when X is a
			// WITH name. Tables without a name are skipped.
			if (table.getName() == null || (table.getSchemaName() == null && this.withNames.contains(table.getName().toLowerCase()))) {
				return;
			}
			final String name = handleName(table.getName());
			final String schema = handleName(table.getSchemaName());
			if (!isPseudoTable(schema, name)) {
				final String alias = table.getAlias() == null ? null : table.getAlias().getName();
				addOnce(tables, new IdentifiedTable(name, alias, schema));
			}
		}

		@Override
		public void visit(final NextValExpression nextVal) {
			final List<String> parts = nextVal.getNameList();
			// Same rule as for procedures: the last part is the sequence and the one before it the
			// schema.
			final String name = handleName(parts.get(parts.size() - 1));
			final String schema = parts.size() > 1 ? handleName(parts.get(parts.size() - 2)) : null;
			addOnce(sequences, new IdentifiedTable(name, null, schema));
		}

		@Override
		public void visit(final Column column) {
			final Table table = column.getTable();
			// s.NEXTVAL parses as a column NEXTVAL of table s, so S.Q.NEXTVAL gives schema S and
			// sequence Q.
			if (table != null && table.getName() != null
					&& "NEXTVAL".equalsIgnoreCase(column.getColumnName())) {
				addOnce(sequences, new IdentifiedTable(handleName(table.getName()), null, handleName(table.getSchemaName())));
			}
			// Passed on so the finder still handles the column as usual.
			super.visit(column);
		}
	}
}
