package com.talnoro.gotno.jdbc.fsm;

import com.zaldarex.vie.comms.proxy.Proxy;

/**
 * Possible driver modes.
 * 
 */
public enum Mode {
    /** The driver is not active. */
    INACTIVE("Live"),

    /** The driver is in learning mode. */
    LEARN("Learn"),

    /** The driver is validating SQL. */
    VALIDATE("Validate"),          

    /** The driver is simulating data. */
    SIMULATE("Simulate");

    Mode(String printableName) {
        this.printableName = printableName;
    }

    /**
     * @see java.lang.Object#toString()
     */
    @Override
    public String toString() {
        return printableName;
    }

    /**
     * Obtain the Mode that is equivalent to that provided by Protobufs.
     *
     * @param protobufMode  the equivalent protobufs mode.
     *
     * @return  a non-null Mode.
     */
    public static Mode getMode(Proxy.JDBCActivity.Mode protobufMode) {
        // Any protobuf mode other than LEARN or SIMULATE, VALIDATE included, maps to INACTIVE; a
        // null argument makes the switch throw NullPointerException.
        Mode result = Mode.INACTIVE;

        switch(protobufMode) {
            case LEARN: {
                result = Mode.LEARN;
                break;
            }
            case SIMULATE: {
                result = Mode.SIMULATE;
                break;
            }
        }

        return result;
    }

    private String printableName;
}
