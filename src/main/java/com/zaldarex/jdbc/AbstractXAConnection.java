/*
 * Lets a transaction manager enlist a pooled connection. getConnection records the connection it
 * hands out, and the single XAResource runs start, commit and rollback against that recorded
 * connection by switching auto-commit off and back on. A transaction id is held from start until
 * commit, rollback or forget, and calls for any other id in the meantime fail with a protocol
 * error. The connection field is written by the synchronized getConnection and read inside a block
 * synchronized on the same outer object.
 */
package com.zaldarex.jdbc;

import com.ibm.zaldarex.logging.Level;
import com.ibm.zaldarex.logging.Logger;
import com.ibm.zaldarex.logging.LoggerFactory;

import java.sql.Connection;
import java.sql.SQLException;

import javax.transaction.xa.XAException;
import javax.transaction.xa.XAResource;
import javax.transaction.xa.Xid;

/**
 * Base for the XA connections built by the XA data source. The real and simulation databases are
 * reached through plain DataSources, so the XAResource drives the connection handed out last as a
 * local transaction: prepare has nothing to vote on and commit is one phase.
 */
public abstract class AbstractXAConnection extends AbstractPooledConnection implements javax.sql.XAConnection {
	private static final Logger log = LoggerFactory.getLogger(AbstractXAConnection.class.getName());

	/**
	 * Created once with the connection, so getXAResource returns the same object every time and
	 * isSameRM is true only for that object.
	 */
	private final XAResource resource = new LocalXAResource();
	/**
	 * The connection most recently handed out. It is null until getConnection is first called, and
	 * until then every resource call fails with XAER_PROTO.
	 */
	private Connection connection;

	public AbstractXAConnection(String liveConnectionURL, String simulationConnectionURL, String realJNDIName,
			String virtualJNDIName) {
		super(liveConnectionURL, simulationConnectionURL, realJNDIName, virtualJNDIName);
	}

	@Override
	public synchronized Connection getConnection() throws SQLException {
		// Each call replaces the tracked connection, so a transaction started afterwards drives
		// the newest connection.
		connection = super.getConnection();
		return connection;
	}

	@Override
	public XAResource getXAResource() throws SQLException {
		return resource;
	}

	private class LocalXAResource implements XAResource {
		/**
		 * The id of the open transaction, or null between transactions.
		 */
		private Xid current;
		private int timeout = 0;

		private Connection connection(Xid xid) throws XAException {
			synchronized (AbstractXAConnection.this) {
				// XAER_PROTO covers both cases: no connection yet, or a transaction already
				// running under another id. A null current accepts any id.
				if (connection == null || (current != null && !current.equals(xid))) {
					throw new XAException(XAException.XAER_PROTO);
				}
				return connection;
			}
		}

		@Override
		public void start(Xid xid, int flags) throws XAException {
			log.log(Level.DEBUG, "start %s %s", xid, flags);
			try {
				// Turning auto-commit off is what opens the local transaction. current is set only
				// after this succeeds, so a failed start leaves no id behind.
				connection(xid).setAutoCommit(false);
			} catch (SQLException e) {
				throw failed(e);
			}
			current = xid;
		}

		@Override
		public void end(Xid xid, int flags) throws XAException {
			log.log(Level.DEBUG, "end %s %s", xid, flags);
			// Only checks the id. The work stays uncommitted on the connection until commit or
			// rollback.
			connection(xid);
		}

		@Override
		public int prepare(Xid xid) throws XAException {
			connection(xid);
			// Votes XA_OK whenever the id check passes, because a local transaction has no
			// separate prepared state to reach.
			return XA_OK;
		}

		@Override
		public void commit(Xid xid, boolean onePhase) throws XAException {
			log.log(Level.DEBUG, "commit %s", xid);
			finish(xid, true);
		}

		@Override
		public void rollback(Xid xid) throws XAException {
			log.log(Level.DEBUG, "rollback %s", xid);
			finish(xid, false);
		}

		private void finish(Xid xid, boolean commit) throws XAException {
			final Connection c = connection(xid);
			try {
				if (commit) {
					c.commit();
				} else {
					c.rollback();
				}
				// Restores auto-commit so the connection behaves normally once the transaction is
				// over.
				c.setAutoCommit(true);
			} catch (SQLException e) {
				throw failed(e);
			} finally {
				// Cleared even when commit or rollback throws, so a failed id does not block the
				// next start.
				current = null;
			}
		}

		@Override
		public void forget(Xid xid) throws XAException {
			current = null;
		}

		/**
		 * Local transactions end with their connection, so none is left to recover.
		 */
		@Override
		public Xid[] recover(int flag) throws XAException {
			return new Xid[0];
		}

		@Override
		public boolean isSameRM(XAResource other) throws XAException {
			return other == this;
		}

		@Override
		public int getTransactionTimeout() throws XAException {
			return timeout;
		}

		@Override
		public boolean setTransactionTimeout(int seconds) throws XAException {
			timeout = seconds;
			return true;
		}

		private XAException failed(SQLException e) {
			log.log(Level.WARNING, e, "Transaction call failed");
			// The SQL failure is logged at WARNING and becomes XAER_RMERR, with the SQLException
			// kept as the cause.
			XAException xae = new XAException(XAException.XAER_RMERR);
			xae.initCause(e);
			return xae;
		}
	}
}
