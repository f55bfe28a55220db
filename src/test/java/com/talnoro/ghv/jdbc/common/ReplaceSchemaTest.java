package com.talnoro.ghv.jdbc.common;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Collections;

import org.junit.jupiter.api.Test;

/** replaceSchema: only the whole schema.name is rewritten, not a longer name that ends or starts with it. */
public class ReplaceSchemaTest {

    @Test
    public void onlyWholeNamesAreRewritten() {
        // Arguments are name, alias, then schema.
        IdentifiedTable table = new IdentifiedTable("TX", null, "APP");
        assertEquals("SELECT * FROM SIM.TX, MYAPP.TX, APP.TXN",
                table.replaceSchema("SELECT * FROM APP.TX, MYAPP.TX, APP.TXN", "SIM", VendorSupport.Derby, VendorSupport.Derby));
        CalledProcedure proc = new CalledProcedure("P", "APP", false, Collections.<String>emptyList());
        // Same rule for a procedure: MYAPP.P2 in the arguments contains APP.P but is left
        // unchanged.
        assertEquals("{call SIM.P(MYAPP.P2)}", proc.replaceSchema("{call APP.P(MYAPP.P2)}", "SIM", VendorSupport.Derby));
    }
}
