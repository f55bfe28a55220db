/*
 * Adapts standard StatementEventListener registrations to the statement listener list of
 * AbstractPooledConnection by wrapping each listener in ChainedListener. When the base class
 * reports a closed statement, the wrapper rebuilds a StatementEvent with the same source and
 * statement and forwards it.
 */
package com.zaldarex.jdbc;

import javax.sql.StatementEvent;
import javax.sql.StatementEventListener;

public class PooledConnection extends AbstractPooledConnection {

	public PooledConnection(String liveConnectionURL, String simulationConnectionURL, String realJNDIName,
			String virtualJNDIName) {
		super(liveConnectionURL, simulationConnectionURL, realJNDIName, virtualJNDIName);
	}

	private static class ChainedListener implements GHStatementEventListener {
		private final StatementEventListener l;

		public ChainedListener(StatementEventListener l){
			this.l = l;
		}

		@Override
		public void statementClosed(GHStatementEvent event) {
			// The cast holds because the base class builds the event with the pooled connection
			// itself as the source.
			StatementEvent event2 = new StatementEvent((javax.sql.PooledConnection) event.getSource(), event.getStatement());
			l.statementClosed(event2);
		}

		/**
		 * Equality and hash depend only on the wrapped listener, so removeStatementEventListener
		 * can remove an entry using a fresh wrapper. Example: the hash is 31 plus the listener's
		 * hash, or 31 when the listener is null.
		 */
		@Override
		public int hashCode() {
			final int prime = 31;
			int result = 1;
			result = prime * result + ((l == null) ? 0 : l.hashCode());
			return result;
		}

		@Override
		public boolean equals(Object obj) {
			if (this == obj)
				return true;
			if (obj == null)
				return false;
			if (getClass() != obj.getClass())
				return false;
			ChainedListener other = (ChainedListener) obj;
			if (l == null) {
				if (other.l != null)
					return false;
			} else if (!l.equals(other.l))
				return false;
			return true;
		}
	}

	@Override
	public void addStatementEventListener(StatementEventListener listener) {
		addStatementEventListener(new ChainedListener(listener));
	}

	@Override
	public void removeStatementEventListener(StatementEventListener listener) {
		removeStatementEventListener(new ChainedListener(listener));
	}
}
