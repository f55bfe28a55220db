/*
 * Lists the protocol versions; each carries the string that toString returns, and VERSION_4 is the
 * current one. fromString matches that string exactly, so "3" gives VERSION_3, while "VERSION_3",
 * "03" or null give null.
 */
package com.zaldarex.vie.comms.version;

/**
 * Enum class which represents the different versions of the communications Protocol.
 */
public enum ProtocolVersion {

    VERSION_1("1"), 
    VERSION_2("2"),
    VERSION_3("3"),
    VERSION_4("4");
    
    public static final ProtocolVersion CURRENT_VERSION = VERSION_4;
    
    public static final String PROTOCOL_VERSION_HEADER_NAME = "X-ProtocolVersion";

    private final String version;

    private ProtocolVersion(String version) {
        this.version = version;
    }

    public static ProtocolVersion fromString(String version) {
        for (ProtocolVersion v : values()) {
            if (v.toString().equals(version)) {
                return v;
            }
        }
        return null;
    }
    
    @Override
    public String toString() {
        return version;
    }
    
}
