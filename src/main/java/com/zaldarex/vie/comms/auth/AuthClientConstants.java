/*
 * Holds the string constants for a Jazz authentication client: a root path and discovery suffix,
 * link relation identifiers, attribute names for reading discovery links, and header names for
 * sending an access token.
 */
package com.zaldarex.vie.comms.auth;

/**
 * Constants used by the Jazz authentication client
 */
public class AuthClientConstants {
    public static final String ROOT_URI = "auth";
    public static final String DISCOVERY = "/discovery";

    /**
     * Every REL_ constant is this base with a fixed suffix appended, so changing the base changes
     * all eleven relations together; for example, REL_TOKEN is the base followed by "token".
     */
    public static final String REL_BASE_URI = "http://jazz.net/auth/jsa/";
    public static final String REL_AUTHORIZE = REL_BASE_URI + "authorize";
    public static final String REL_CLIENTS = REL_BASE_URI + "clients";
    public static final String REL_CONFIG = REL_BASE_URI + "config";
    public static final String REL_COVERAGEMAP = REL_BASE_URI + "coveragemap";
    public static final String REL_INTROSPECTION = REL_BASE_URI + "introspection";
    public static final String REL_PROXY = REL_BASE_URI + "proxy";
    public static final String REL_SESS_COORD = REL_BASE_URI + "session-coordination";
    public static final String REL_SESS_SIGN_IN = REL_BASE_URI + "session-signin";
    public static final String REL_TOKEN = REL_BASE_URI + "token";
    public static final String REL_TOKEN_REVOKE = REL_BASE_URI + "token-revoke";
    public static final String REL_DEAUTHORIZE = REL_BASE_URI + "deauthorize";
    
    /**
     * These keys go together: a discovery result is read through DISCOVERY_ATTR_LINKS, and each
     * entry under it through the rel and href names.
     */
    public static final String DISCOVERY_ATTR_LINKS = "links";
    public static final String DISCOVERY_LINKATTR_REL = "rel";
    public static final String DISCOVERY_LINKATTR_HREF = "href";
    public static final String SESS_ATTR_ACCESS_TOKEN = "access_token"; 
    public static final String AUTHORIZATION_HEADER_NAME = "Authorization";
    public static final String JAZZ_SESSION_TYPE_NAME = "X-Jazz-Session"; 
    
}
