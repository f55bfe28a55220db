/*
 * Immutable pair of a registration's UUID and RTCP URL; both getters return an empty string in
 * place of null.
 */
package com.zaldarex.vie.comms.proxy.util;

public class RegistrationDetails {

    private final String uuid;
    private final String rtcpUrl;
    
    /**
     * Package-private, so only code in this package can create one.
     */
    RegistrationDetails(String uuid, String rtcpUrl) {
        this.uuid = uuid;
        this.rtcpUrl = rtcpUrl;
    }
    
    public String getUUID() {
        if (uuid == null) {
            return "";
        } else {
            return uuid;
        }
    }
    
    public String getRTCPUrl() {
        if (null == rtcpUrl) {
            return "";
        } else {
            return rtcpUrl;
        }
    }
}
