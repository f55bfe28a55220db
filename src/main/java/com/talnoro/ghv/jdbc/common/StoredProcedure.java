package com.talnoro.ghv.jdbc.common;

/**
 * A stored procedure found in a database's catalog. Overloaded procedures share a name and differ
 * by their specific name.
 */
public class StoredProcedure {
	private final String schema;
	private final String name;
	/**
	 * This name tells apart overloads that share schema and name.
	 */
	private final String specificName;
	private boolean overloaded = false;

	public StoredProcedure(final String schema, final String name, final String specificName) {
		this.schema = schema;
		this.name = name;
		this.specificName = specificName;
	}

	public String getSchema() {
		return this.schema;
	}

	public String getName() {
		return this.name;
	}

	public String getSpecificName() {
		return this.specificName;
	}

	/**
	 * The flag can only be set; nothing here clears it.
	 */
	public void setOverloaded() {
		this.overloaded = true;
	}
}
