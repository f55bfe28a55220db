package com.talnoro.ghv.jdbc.common;

/**
 * Interface implemented by components of the simulator that are driven by a results
 * from a query. For example to implement a query to update the simulator's database.
 *
 */
public interface RowSink {
	/**
	 * Applies the changes described by the results represented by the supplied
	 * {@link RowSource}.
	 * @param rss a {@link RowSource} describing the rows in the {@link ResultSet}.
	 * @throws Exception If an error occurs while apply the changes.
	 */
	void consume(final RowSource rss) throws Exception;
}
