package com.zaldarex.jdbc.config;

import com.talnoro.ghv.jdbc.common.JDBCReport;
import com.zaldarex.vie.comms.logger.Logger;
import com.zaldarex.vie.comms.proxy.Proxy;

import java.sql.SQLException;

/**
 * The interface of the agent used to load JDBC configurations.
 */
public interface DriverConfigurationAgent {

    /**
     * Bootstrap this interface so that it uses the registration file for setting up the JDBC listener and logging
     * 
     * @throws SQLException
     *             - if bootstrap fails
     */
    public void bootstrap() throws SQLException;

    /**
     * Stop the agent and release resources
     */
    public void stop();

    /**
     * Add a configuration listener for a given URL
     * 
     * @param url
     *            the connection URL
     * 
     * @param listener
     *            the listener to add
     */
    public void addListener(String url, DriverConfigurationListener listener);

    /**
     * Remove a configuration listener for a given URL
     * 
     * @param url
     *            the connection URL
     * 
     * @param listener
     *            the listener to remove
     */
    public void removeListener(String url, DriverConfigurationListener listener);

    /**
     * Send an event to the recorders
     * 
     * @param url
     *            the connection url
     * 
     * @param type
     *            the type of event
     * 
     * @param message
     *            the message associated or null
     * 
     * @param exception
     *            optional exception
     * 
     * @param sql
     *            the SQL if available or null
     * 
     * @param report
     *            an optional object that represents the report from the execution
     */
    public void sendNotification(String url, Proxy.JDBCRecordedEvent.Type type, String message, Throwable exception, String sql, JDBCReport report);

    /**
     * Send a log event to the agent so that it can send to the server
     * 
     * @param url
     *            the optional url or null
     * 
     * @param level
     *            the log level
     * 
     * @param message
     *            the log message
     * 
     * @param exception
     *            the optional exception
     * 
     * @param sql
     *            the optional sql or null
     * 
     * @param report
     *            the optional report or null
     */
    public void log(String url, Logger.LogEvent.Level level, String message, Throwable exception, String sql, JDBCReport report);
}
