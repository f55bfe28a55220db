package com.zaldarex.jdbc.config;

import com.talnoro.gotno.jdbc.fsm.Mode;

/**
 * The configuration for a connection URL
 */
public interface DriverConfiguration {

    /**
     * Get the simulation mode
     * 
     * @return the mode
     */
    public Mode getMode();

    /**
     * Get the simulation DB URL
     * 
     * @return the DB URL
     */
    public String getSimulationDBUri();

    /**
     * Get the simulation DB username
     * 
     * @return the username, or null
     */
    public String getSimulationDBUsername();

    /**
     * Get the simulation DB password
     * 
     * @return the password, or null
     */
    public String getSimulationDBPassword();

    /**
     * Get the schema used for the simulation DB
     * 
     * @return the schema
     */
    public String getSimulationDBSchema();

    /**
     * Get the max number of records to maintain in each virtual table.
     * 
     * @return the max
     */
    public int getMaxRowCount();

    /**
     * Get the maximum number of times the same stored procedure with the same parameters is needed to be
     * called for the learn process to be considered complete.
     * 
     * @return the max
     */
    public int getMaxProcCallCount();

    /**
     * Get the maximum number of rows to return when executing queries in the simulation.
     * 
     * @return the max
     */
    public int getMaxResultSetRowCount();

    /**
     * Get the learning behaviour for database procedures and functions.
     * 
     * @return the learning behaviour
     */
    public int getProcLearningBehaviour();

    /**
     * Is this configuration restricted?
     * 
     * @return true if restricted
     */
    public boolean isRestricted();

    /**
     * The id of the activity with this configuration
     * 
     * @return the activity id
     */
    public String getActivityId();

    /**
     * The flags associated with this configuration
     * 
     * @return the flags or null
     */
    public String getFlags();
}
