/*
 * Checks, with Derby as the vendor, that SQLProcessor.processQuery finds the table, alias, WHERE
 * clause and table list of queries whose clauses are split across lines, and that a closing FETCH
 * FIRST ROW ONLY is not taken into the table name.
 */
package com.talnoro.ghv.jdbc.common.tester;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.talnoro.ghv.jdbc.common.VendorSupport;

import org.junit.jupiter.api.Test;

/** SQLProcessor: a query written over several lines, or ending in a fetch-first clause, is still understood. */
public class SQLProcessorTest {

    @Test
    public void queryOverSeveralLinesIsParsed() throws Exception {
        SQLProcessor.ProcessedQuery q = SQLProcessor.processQuery("SELECT ID,\n NAME FROM PEOPLE P\nWHERE ID < 3\n AND NAME <> 'x'", VendorSupport.Derby);
        assertEquals("PEOPLE", q.getTable());
        assertEquals("P", q.getAlias());
        // The trailing clause comes back as written, keeping its inner newline and leading space.
        assertEquals("WHERE ID < 3\n AND NAME <> 'x'", q.getTrailingClause());
        SQLProcessor.ProcessedQuery two = SQLProcessor.processQuery("SELECT *\nFROM A X,\n B Y WHERE X.ID = Y.ID", VendorSupport.Derby);
        assertEquals("A X,\n B Y", two.getTablesClause());
    }

    @Test
    public void fetchFirstRowOnlyIsLeftOut() throws Exception {
        assertEquals("PEOPLE", SQLProcessor.processQuery("SELECT * FROM PEOPLE FETCH FIRST ROW ONLY", VendorSupport.Derby).getTable());
    }
}
