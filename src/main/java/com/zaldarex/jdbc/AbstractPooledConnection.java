/*
 * Implements a JDBC pooled connection that hands out proxy connections and notifies registered
 * listeners when it, or one of its statements, is closed. The constructor fixes the live and
 * simulation URLs and JNDI names. setUsernameAndPassword adds credentials, and only getConnection
 * calls made after it pass them to the handler. Each getConnection builds a fresh handler and
 * proxy and registers a listener that closes that proxy when close() fires and then unregisters
 * itself. Connection and statement listeners are kept in two separate lists, each guarded by
 * synchronizing on the list itself.
 */
package com.zaldarex.jdbc;

import com.talnoro.gotno.jdbc.fsm.handlers.DataSourceConnectionHandler;
import com.zaldarex.jdbc.proxy.ProxyStrategyFactory;
import com.ibm.zaldarex.logging.Level;
import com.ibm.zaldarex.logging.Logger;
import com.ibm.zaldarex.logging.LoggerFactory;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.EventObject;
import java.util.List;

import javax.sql.ConnectionEvent;
import javax.sql.ConnectionEventListener;

public abstract class AbstractPooledConnection implements javax.sql.PooledConnection {
	private static final Logger log = LoggerFactory.getLogger(AbstractPooledConnection.class.getName());

	/**
	 * Receives the event that statementClosed builds for each closed PreparedStatement.
	 */
	public interface GHStatementEventListener {
		public void statementClosed(GHStatementEvent event);
	}

	public static class GHStatementEvent extends EventObject {
		private static final long serialVersionUID = 1L;

		private final PreparedStatement statement;

		public GHStatementEvent(javax.sql.PooledConnection con, PreparedStatement statement) {
			super(con);
			this.statement = statement;
		}

		public PreparedStatement getStatement() {
			return statement;
		}
	}

	/**
	 * Both lists allow duplicates. A listener added twice is notified twice, and remove drops only
	 * its first occurrence, matched by equals.
	 */
	private final List<ConnectionEventListener> listeners = new ArrayList<>();
	private final List<GHStatementEventListener> statementListeners = new ArrayList<>();

	private final String liveConnectionURL;
	private final String simulationConnectionURL;
	private final String realJNDIName;
	private final String virtualJNDIName;

	/**
	 * Set by setUsernameAndPassword and never cleared, so even null credentials are passed on
	 * afterwards.
	 */
	private boolean hasUserAndPassword;
	private String username;
	private String password;

	public AbstractPooledConnection(String liveConnectionURL, String simulationConnectionURL, String realJNDIName,
			String virtualJNDIName){
		log.log(Level.DEBUG, "Building connection for rule %s", liveConnectionURL);
		this.liveConnectionURL = liveConnectionURL;
		this.simulationConnectionURL = simulationConnectionURL;
		this.realJNDIName = realJNDIName;
		this.virtualJNDIName = virtualJNDIName;
		log.log(Level.DEBUG, "Result %s", this);
	}
	
	public void setUsernameAndPassword(String username, String password) {
		log.log(Level.DEBUG, "Setting user %s", username);
		this.username = username;
		this.password = password;
		this.hasUserAndPassword = true;
	}
	
	@Override
	public Connection getConnection() throws SQLException {
		log.log(Level.DEBUG, "Building proxy connection");
		// A new handler is made on each call, so each returned proxy has its own handler. The
		// proxy is created from that handler and then handed back to it with setProxyConnection.
		final DataSourceConnectionHandler handler = new DataSourceConnectionHandler(this,
				liveConnectionURL, simulationConnectionURL, realJNDIName, virtualJNDIName);
		if(hasUserAndPassword){
			handler.setUsernameAndPassword(username, password);
		}
		final Connection proxy = ProxyStrategyFactory.getStrategy().createConnection(handler);
		handler.setProxyConnection(proxy);
		ConnectionEventListener l = new ConnectionEventListener() {
			@Override
			public void connectionErrorOccurred(ConnectionEvent event) {
				// Ignored
			}
			@Override
			public void connectionClosed(ConnectionEvent event) {
				// Closes only this proxy and then unregisters, so a second close() on the pooled
				// connection does not reach this listener again. If the close fails, the exception
				// is logged and the listener stays registered.
				try {
					proxy.close();
					removeConnectionEventListener(this);
				} catch (SQLException ex) {
					log.log(Level.WARNING, ex, "Caught exception closing connection");
				}
			}
		};
		addConnectionEventListener(l);
		log.log(Level.DEBUG, "Result %s", proxy);
		return proxy;
	}

	@Override
	public void close() throws SQLException {
		log.log(Level.DEBUG, "Closing pooled connection %s", this);
		ConnectionEvent event = new ConnectionEvent(this);
		// Iterates over a copy because listeners remove themselves inside connectionClosed, which
		// would otherwise change the list during iteration. The contains check skips any listener
		// removed after the copy was taken. Example: two proxies from getConnection give two
		// listeners; close() closes both proxies and empties the list, so a later close() notifies
		// no one.
		List<ConnectionEventListener> list = new ArrayList<>();
		synchronized(listeners){
			list.addAll(listeners);
		}
		for(ConnectionEventListener l : list){
			boolean contains = false;
			synchronized(listeners){
				contains = listeners.contains(l);
			}
			if(contains) {
				l.connectionClosed(event);
			}
		}
	}
	
	public void statementClosed(PreparedStatement statement){
		log.log(Level.DEBUG, "Closing pooled statement %s %s", this, statement);
		GHStatementEvent event = new GHStatementEvent(this, statement);
		List<GHStatementEventListener> list = new ArrayList<>();
		synchronized(statementListeners){
			list.addAll(statementListeners);
		}
		// Uses the same copy-then-recheck scheme as close(). A listener removed by an earlier
		// callback is skipped, and one added meanwhile is first notified for the next statement.
		for(GHStatementEventListener l : list){
			boolean contains = false;
			synchronized(statementListeners){
				contains = statementListeners.contains(l);
			}
			if(contains) {
				l.statementClosed(event);
			}
		}
	}
	
	@Override
	public void addConnectionEventListener(ConnectionEventListener listener) {
		log.log(Level.DEBUG, "Add connection listener %s %s", this, listener);
		synchronized(listeners){
			listeners.add(listener);
		}
	}

	@Override
	public void removeConnectionEventListener(ConnectionEventListener listener) {
		log.log(Level.DEBUG, "Remove connection listener %s %s", this, listener);
		synchronized(listeners){
			listeners.remove(listener);
		}
	}
	
	public void addStatementEventListener(GHStatementEventListener l) {
		log.log(Level.DEBUG, "Add statement listener %s %s", this, l);
		synchronized(statementListeners){
			statementListeners.add(l);
		}
	}

	public void removeStatementEventListener(GHStatementEventListener l) {
		log.log(Level.DEBUG, "Remove statement listener %s %s", this, l);
		synchronized(statementListeners){
			statementListeners.remove(l);
		}
	}

}
