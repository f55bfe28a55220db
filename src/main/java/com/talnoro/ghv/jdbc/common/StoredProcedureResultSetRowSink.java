/*
 * Before a source's rows reach JDBCRowSink.consume, wraps the source so that every view of it
 * gains a leading INTEGER row-number column. The column count, names, type names and each row's
 * values all get that extra first entry. Numbers start at 1 and rise by one on each getNext call.
 * hasNext, canSupplyColumnJDBCDataTypeNames and close pass straight through to the wrapped source.
 */
package com.talnoro.ghv.jdbc.common;

import java.sql.Connection;
import java.util.Iterator;

public class StoredProcedureResultSetRowSink extends JDBCRowSink {

	public StoredProcedureResultSetRowSink(Connection connection, String table, String schema, JDBCReport report) {
		super(connection, table, schema, report);
	}

	@Override
	public void consume(RowSource source)
		throws Exception
	{
		super.consume(new RowSourceWrapper(source));
	}


	private class RowSourceWrapper implements RowSource {
		private final RowSource delegate;
		/**
		 * Number for the next row handed out; the first getNext yields 1, the second yields 2.
		 */
		private int rowIndex = 1;

		private RowSourceWrapper(RowSource delegate) {
			this.delegate = delegate;
		}

		@Override
		public int getColumnCount()
			throws Exception
		{
			// One more than the delegate's count; for example, 3 source columns give 4.
			return delegate.getColumnCount()+1;
		}

		@Override
		public Iterable<String> getColumnNames()
			throws Exception
		{
			// The delegate's iterator is taken once here and shared by every iterator that the
			// returned Iterable creates.
			final Iterator<String> delegateIterator = delegate.getColumnNames().iterator();
			return new Iterable<String>() {
				@Override
				public Iterator<String> iterator() {
					return new Iterator<String>() {
						// Until the first next() call, hasNext reports true and next returns the
						// added column's name. After that, both defer to the delegate.
						public boolean first = true;

						@Override
						public boolean hasNext() {
							if (first) {
								return true;
							} else {
								return delegateIterator.hasNext();
							}
						}

						@Override
						public String next() {
							if (first) {
								first = false;
								return "COM_IBM_ROW_NUM";
							} else {
								return delegateIterator.next();

							}
						}

						@Override
						public void remove() {
							// Removal goes to the delegate only after the added entry has been
							// returned. Before that, remove does nothing.
							if (!first) {
								delegateIterator.remove();
							}

						}
					};
				}
			};
		}

		@Override
		public Iterable<String> getColumnJDBCDataTypeNames()
			throws Exception
		{
			final Iterator<String> delegateIterator = delegate.getColumnJDBCDataTypeNames().iterator();
			return new Iterable<String>() {
				@Override
				public Iterator<String> iterator() {
					return new Iterator<String>() {
						public boolean first = true;

						@Override
						public boolean hasNext() {
							if (first) {
								return true;
							} else {
								return delegateIterator.hasNext();
							}
						}

						@Override
						public String next() {
							if (first) {
								first = false;
								// Declared type of the added row-number column, matching the
								// Integer values that getNext supplies.
								return "INTEGER"; //$NON-NLS-1$
							} else {
								return delegateIterator.next();

							}
						}

						@Override
						public void remove() {
							if (!first) {
								delegateIterator.remove();
							}

						}
					};
				}
			};
		}

		@Override
		public boolean canSupplyColumnJDBCDataTypeNames() {
			return delegate.canSupplyColumnJDBCDataTypeNames();
		}

		@Override
		public boolean hasNext()
			throws Exception
		{
			return delegate.hasNext();
		}

		@Override
		public Iterable<?> getNext()
			throws Exception
		{
			final Iterator<?> delegateIterator = delegate.getNext().iterator();
			// Captured now, so the number stays fixed however late the row is iterated.
			final int rowNum = rowIndex++;
			return new Iterable<Object>() {
				@Override
				public Iterator<Object> iterator() {
					return new Iterator<Object>() {
						public boolean first = true;

						@Override
						public boolean hasNext() {
							if (first) {
								return true;
							} else {
								return delegateIterator.hasNext();
							}
						}

						@Override
						public Object next() {
							if (first) {
								first = false;
								// Autoboxed to Integer as the first value of the row.
								return rowNum;
							} else {
								return delegateIterator.next();
							}
						}

						@Override
						public void remove() {
							if (!first) {
								delegateIterator.remove();
							}
						}
					};
				}
			};
		}

		@Override
		public void close()
			throws Exception
		{
			delegate.close();
		}
	}

}
