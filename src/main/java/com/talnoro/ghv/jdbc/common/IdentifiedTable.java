package com.talnoro.ghv.jdbc.common;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stores a table name, its alias and its schema.
 *
 */
public class IdentifiedTable {


	public IdentifiedTable(String name, String alias, String schema) {
		// Quote and backtick characters are rejected so a name cannot break out of the identifier
		// quoting used when SQL is built.
		if (name == null || name.contains("\"") || name.contains("`")) {
            throw new IllegalArgumentException(name);
		}
        // A null schema is allowed; a schema that is not null is checked for the same quote
        // characters as the name.
        if (schema != null && (schema.contains("\"") || schema.contains("`"))) {
            throw new IllegalArgumentException(schema);
        }
		this.name = name;
		this.alias = alias;
        this.schema = schema;
	}
    
	public String getName() {
		return this.name;
	}
	
	public String getAlias() {
		return this.alias;
	}
    
    public String getSchema()
    {
        return this.schema;
    }

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((this.alias == null) ? 0 : this.alias.hashCode());
		result = prime * result + ((this.name == null) ? 0 : this.name.hashCode());
        result = prime * result + ((this.schema == null) ? 0 : this.schema.hashCode());
		return result;
	}

	/**
	 * @see java.lang.Object#equals(java.lang.Object)
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
            return true;
        }
		if (obj == null || getClass() != obj.getClass()) {
			return false;
		}
		IdentifiedTable other = (IdentifiedTable) obj;
		if (this.alias == null) {
        	if (other.alias != null) {
        		return false;
        	}
        } else if (!this.alias.equals(other.alias)) {
            return false;
        }
		if (this.name == null) {
        	if (other.name != null) {
        		return false;
        	}
        } else if (!this.name.equals(other.name)) {
            return false;
        }
        if (this.schema == null) {
            if (other.schema != null) {
                return false;
            }
        } else if (!this.schema.equals(other.schema)) {
            return false;
        }
		return true;
	}

	/**
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString()
	{
		StringBuffer value = new StringBuffer();
		value.append(getClass().getName());
		value.append( "[name=" );
		value.append( this.name);
		value.append( ",alias=" );
		value.append( this.alias);
		value.append( ",schema=" );
		value.append( this.schema);
		value.append("]");
		return value.toString();
	}
    
    public String replaceSchema(String sql, String newSchema, VendorSupport originalSupport, VendorSupport newSupport) {
        if (this.schema == null || this.schema.length() == 0) {
            return sql;
        }
        if (newSupport == null) {
            return sql;
        }
        
        // Matches schema.name as whole words, case-insensitively, with optional quotes or
        // backticks around each part and optional space around the dot. For example, with schema S
        // and name T, `s` . "t" matches.
        String pattern = "(?i)(?<!\\w)[\"`]?" + Pattern.quote(this.schema) + "[\"`]?\\s*\\.\\s*[\"`]?" + Pattern.quote(this.name) + "[\"`]?(?!\\w)";
        StringBuffer replacement = new StringBuffer();
        replacement.append(newSupport.quoteIfNeeded(newSchema)).append('.');
        // When moving from MySQL to Derby the table name is left unquoted, and only the schema
        // passes through quoteIfNeeded.
        if (originalSupport == VendorSupport.MySQL && newSupport == VendorSupport.Derby) {
            replacement.append(this.name);
        } else {
            replacement.append(newSupport.quoteIfNeeded(this.name));
        }
        // Every match in the SQL is replaced, not just the first one. Matcher.quoteReplacement
        // stops any '$' or '\' in the schema or name from being read as a group reference.
        return sql.replaceAll(pattern.toString(), Matcher.quoteReplacement(replacement.toString()));
    }

	/**
	 * table name
	 */
	private final String name;
	/**
	 * table alias
	 */
	private final String alias;
    /**
     * schema name
     */
    private final String schema;
}
