/*
 * Builds an XA connection from the same four URLs and names. Its standard statement listener
 * methods do nothing, so listeners passed to them are neither stored nor notified.
 */
package com.zaldarex.jdbc;

import javax.sql.StatementEventListener;

public class XAConnection extends AbstractXAConnection implements javax.sql.XAConnection {

	public XAConnection(String liveConnectionURL, String simulationConnectionURL, String realJNDIName,
			String virtualJNDIName) {
		super(liveConnectionURL, simulationConnectionURL, realJNDIName, virtualJNDIName);
	}

	@Override
	public void addStatementEventListener(StatementEventListener listener) {
	}

	@Override
	public void removeStatementEventListener(StatementEventListener listener) {
	}
}
