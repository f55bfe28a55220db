/*
 * Holds the parts of a stored-procedure call (name, schema, whether a return is expected, argument
 * texts) and rewrites that call's schema qualifier.
 */
package com.talnoro.ghv.jdbc.common;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CalledProcedure {
	private final String name;
	private final String schema;
	private final boolean returnExpected;
	private final List<String> args;

	public CalledProcedure(final String name, final String schema, final boolean returnExpected, final List<String> args){
		this.name = name;
		this.schema = schema;
		this.returnExpected = returnExpected;
		this.args = args;
	}

	public String getName() {
		return this.name;
	}

	public String getSchema() {
		return this.schema;
	}

	public boolean isReturnExpected() {
		return this.returnExpected;
	}

	public List<String> getArgs() {
		return this.args;
	}

	/**
	 * Returns procCall unchanged when there is no schema or no vendorSupport; otherwise replaces
	 * every schema.name occurrence with the vendor-quoted replacingSchema.name.
	 */
	public String replaceSchema(String procCall, final String replacingSchema, final VendorSupport vendorSupport) {
    if (this.schema == null || this.schema.length() == 0) {
      return procCall;
    }

    if (vendorSupport == null) {
      return procCall;
    }

    // Case-insensitive match of schema.name as whole words, each part optionally quoted
    final StringBuilder oldProc = new StringBuilder();
    // The lookbehind and lookahead keep the match from starting or ending inside a longer word.
    oldProc.append("(?i)(?<!\\w)[\"`]?").append(Pattern.quote(this.schema)).append("[\"`]?");
    oldProc.append("\\s*\\.\\s*");
    oldProc.append("[\"`]?").append(Pattern.quote(this.name)).append("[\"`]?(?!\\w)");

    final StringBuilder newProc = new StringBuilder();
    newProc.append(vendorSupport.quoteIfNeeded(replacingSchema)).append('.').append(vendorSupport.quoteIfNeeded(this.name));
    // quoteReplacement stops a $ or backslash in the quoted names from being read as group
    // references.
    procCall = procCall.replaceAll(oldProc.toString(), Matcher.quoteReplacement(newProc.toString()));

    return procCall;
  }
}
