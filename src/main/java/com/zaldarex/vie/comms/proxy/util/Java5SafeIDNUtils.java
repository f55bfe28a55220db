package com.zaldarex.vie.comms.proxy.util;

import java.lang.reflect.Method;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * IDNUtils Java5 "safe."  Allows for deployment of this code on platforms
 * that are not at java 5 version or higher.  The platform just provides
 * a pass-through implementation of the encode/decode methods.
 *
 */
public class Java5SafeIDNUtils {
    private static final String CLASS_NAME = Java5SafeIDNUtils.class.getName();
    private static final Logger LOGGER = Logger.getLogger(CLASS_NAME);
    private static final String ACE_PREFIX = "xn--";
    private static Pattern JDBC_PATTERN =
        Pattern.compile("(.*)(//|@)(.*)(:\\d+.*)");
    private static Class<?> IDN_CLASS;
    private static Method IDN_TO_ASCII;
    private static Method IDN_TO_UNICODE;
    
    static {
        try {
            IDN_CLASS = Class.forName("java.net.IDN");
            IDN_TO_ASCII = IDN_CLASS.getMethod("toASCII", String.class);
            IDN_TO_UNICODE = IDN_CLASS.getMethod("toUnicode", String.class);
        } catch (Exception ex) {
            //java.net.IDN is not available; hosts pass through unchanged.
        }
    }

    /**
     * Encode host name.  This will handle the case where a port is included.
     * @param host Host name to be encoded
     * @return Encoded name
     */
    public static String encodeHost(String host) {
        // Pure-ASCII hosts need no encoding, so IDN is not invoked for them.
        if (canNoopEncode(host)) {
            return host;
        }
        return encode(host);
    }
    
    /**
     * Decode host name.  This will handle the case where a port is included.
     * @param host Host name to be decoded
     * @return Decoded name
     */
    public static String decodeHost(String host) {
        // Only hosts containing "xn--" can hold an ACE label, so the rest are returned without
        // calling IDN.
        if (canNoopDecode(host)) {
            return host;
        }
        return decode(host);
    }
    
    /**
     * Encode the host name with in the URI.  This will handle any URI that
     * has a host name including ones with users information and/or port
     *
     * @return Encoded string
     */
    public static String encodeHostWithinURI(String host) {
        if (canNoopEncode(host)) {
            return host;
        }
        return processHostWithinURI(host, true);
    }
    
    /**
     * Decode the host name with in the URI.  This will handle any URI that
     * has a host name including ones with users information and/or port
     *
     * @return Decoded string
     */
    public static String decodeHostWithinURI(String host) {
        if (canNoopDecode(host)) {
            return host;
        }
        return processHostWithinURI(host, false);
    }
    
    /**
     * Encode the host name with in the URI.  This will handle any URI that
     * has a host name including ones with users information and/or port
     *
     * @param uri URI to process
     * @return Encoded URI
     */
    public static URI encodeHostWithinURI(URI uri) {
        return processHostWithinURI(uri, true);
    }
    
    /**
     * Decode the host name with in the URI.  This will handle any URI that
     * has a host name including ones with users information and/or port
     *
     * @param uri URI to process
     * @return Decoded URI
     */
    public static URI decodeHostWithinURI(URI uri) {
        return processHostWithinURI(uri, false);
    }
    
    /**
     * Encode the host of a URL.
     *
     * @param url URL to process
     * @return Encoded URL
     */
    public static URL encodeHostWithinURL(URL url) {
        return processHostWithinURL(url, true);
    }
    
    /**
     * Decode the host of a URL.
     *
     * @param url URL to process
     * @return Decoded URL
     */
    public static URL decodeHostWithinURL(URL url) {
        return processHostWithinURL(url, false);
    }
    
    /**
     * Either encode, or decode, the host contained the uri.  This returns a
     * string instead of a URI.  Note that some platforms lack the support
     * within <code>java.net.URI</code> for handling unicode hosts.
     * @param value URI to process
     * @param encoding True indicates this is encoding otherwise decoding
     * @return Processed URI
     */
    private static String processHostWithinURI(String value, boolean encoding) {
        // Any failure is logged and the input string is returned unchanged.
        try {
            /*
             * Platform and java specifics
             * Not all platforms allow for unicode within their URI class.
             * So handle some of the common cases ourselves.
             */
            if (value != null && value.startsWith("corba")) {
                return processHostWithinCorbalocOrCorbanameURL(value, encoding);
            } else if (value.startsWith("jdbc:")) {
                return processHostWithinJDBCURI(value, encoding);
            } else {
                // Corba and JDBC strings are handled above by hand; everything else goes through
                // java.net.URI.
                return processHostWithinURI(URI.create(value), encoding).
                    toString();
            }
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, null, e);
        }
        return value;
    }
    
    /**
     * Process a JDBC connection.
     * Note, supply your own TNSNAME, ORACLE TNS descriptor, 
     * LDAP adapter handling via a String that doesn't look like a URL
     * or URI, as there are some specific finer points and/or bugs in the 
     * parsing of these types of connection strings.
     */
    private static String processHostWithinJDBCURI(String value, boolean enc) {
        try {
            Matcher m = JDBC_PATTERN.matcher(value);
            if (!m.matches()) {
                return value;
            }
            StringBuilder sb = new StringBuilder();
            // Rebuilds groups 1 to 4 in order, converting only group 3 (the host) and copying the
            // others unchanged.
            for (int i = 1; i < 5; i++) {
                if (i == 3) {
                    sb.append(processHost(m.group(i), enc));
                } else {
                    sb.append(m.group(i));
                }
            }
            return sb.toString();
        } catch (Exception ex) {
            LOGGER.log(Level.SEVERE, null, ex);
        }
        return value;
    }
    
    /**
     * Either encode, or decode, the host contained the uri.
     * @param uri URI to process
     * @param encoding True indicates this is encoding otherwise decoding
     * @return Processed URI
     */
    private static URI processHostWithinURI(URI uri, boolean encoding) {
        try {
            boolean authorityChange = false;
            String host = uri.getHost();
            String authority = uri.getAuthority();
            // A host without an authority is converted on its own and, if it changes, the URI is
            // rebuilt from its components.
            if (host != null && authority == null) {
                //Non-hierarchical URI
                String name = processHost(host, encoding);
                if (name.equals(host)) {
                    return uri;
                }
                host = name;
            } else if (authority == null) {
                //Need to handle special subclasses
                if ("jdbc".equalsIgnoreCase(uri.getScheme())) {
                    return URI.create(processHostWithinJDBCURI(uri.toString(),
                        encoding));
                }
                //Leave URI untouched as there is no host
                return uri;
            } else {
                // Hierarchical URI
                // User info, up to the last '@', is kept as it is and put back before the host.
                int at = authority.lastIndexOf("@") + 1;
                String userInfo = authority.substring(0, at);
                authority = authority.substring(at);
                int p = authority.lastIndexOf(":");
                int port = -1;
                // Splits "host:port" at the last ':' that is not inside an IPv6 literal's brackets.
                // For "h:8080" this gives authority "h" and port 8080.
                if (p > 0 && p > authority.lastIndexOf("]")) {
                    port = Integer.parseInt(authority.substring(p + 1));
                    authority = authority.substring(0, p);
                }
                String name = processHost(authority, encoding);
                if (port > 0) {
                    // Reattaches the port, so "h:8080" becomes "encoded-h:8080"; a zero or missing
                    // port is dropped.
                    name = name + ":" + port;
                }
                // name holds host plus port while authority holds the host only, so a port always
                // makes these differ and forces a rebuild even when the host is unchanged.
                if (name.equals(authority)) {
                    return uri;
                }
                authority = userInfo + name;
                authorityChange = true;
            }
            if (authorityChange) {
                // Only the scheme and authority go through the multi-argument constructor; the raw
                // path, query and fragment are appended as they are, so their escapes are kept.
                return new URI(new URI(uri.getScheme(), authority, null, null, null)
                    + uri.getRawPath()
                    + (uri.getRawQuery() == null ? "" : "?" + uri.getRawQuery())
                    + (uri.getRawFragment() == null ? "" : "#" + uri.getRawFragment()));
            } else {
                return new URI(
                    uri.getScheme(),
                    host,
                    uri.getUserInfo(),
                    uri.getPort(),
                    uri.getPath(),
                    uri.getQuery(),
                    uri.getFragment());
            }
        } catch (URISyntaxException ex) {
            LOGGER.log(Level.SEVERE, null, ex);
        }
        return uri;
    }
    
    /**
     * Either encode, or decode, the host contained the url.  Note, it's 
     * generally better to use the URI versions of the calls this class 
     * provides.
     *
     * @param url URL to process
     * @param enc True indicates this is encoding otherwise decoding
     * @return Processed URL
     */
    private static URL processHostWithinURL(URL url, boolean enc) {
        try {
            String hostName = url.getHost();
            if (hostName == null) {
                return url;
            }
            String newHost = processHost(hostName, enc);
            if (newHost.equals(hostName)) {
                return url;
            }
            hostName = newHost;
            URL newUrl;
            // Keeps an explicit port; URL reports -1 when no port is given, and that case uses the
            // constructor without one.
            if (url.getPort() > 0) {
                newUrl = new URL(
                    url.getProtocol(), hostName, url.getPort(), url.getFile());
            }
            else {
                newUrl = new URL(url.getProtocol(), hostName, url.getFile());
            }
            // The URL constructors above take no user info, so it is put back by resolving
            // "//userinfo@authority" with the file against the new URL.
            if (url.getUserInfo() != null) {
                newUrl = new URL(newUrl, "//" + url.getUserInfo() + "@" + newUrl.getAuthority() + newUrl.getFile());
            }
            // The URL constructors above take only the file, which does not include the fragment,
            // so the reference is added back by resolving "#ref" against the new URL.
            if (url.getRef() != null) {
                newUrl = new URL(newUrl, "#" + url.getRef());
            }
            return newUrl;
        }
        catch (MalformedURLException ex) {
            LOGGER.log(Level.SEVERE, null, ex);
        }
        return url;
    }
    
    /**
     * general process the of the corbaloc or corbaname url.
     * Note, this is naive in that the string is broken down by ':'s.
     * If one doesn't have a URI representation of the string.
     *      corbaloc::1.2@#1
     *      corbaloc::1.2@:1
     *      corbaloc:miop:1.2@1.0
     *      corbaloc::1.2@host:1234,:1x/lop
     *      corbaloc:iiop:xn--200 :2810/NameService
     *      corbaloc:iiop:host1:2809,host2.2810,host3.3820
     *      corbaloc:iiop:host1:2809,:host2.2810,host3.3820
     *      corbaloc:iiop:host.1.1:2810
     *      corbaloc:iiop:host@4.2810/poa1/poa2         5.2810
     *      corbaloc:iiop:user@4.2810/poa1/poa2         5.2810
     *      corbaloc:rir:/
     *      corbaloc:iiop:user@foo/p1/p2
     */
    private static String processHostWithinCorbalocOrCorbanameURL(
        String host, boolean enc) {
        // Splits on every ':' and converts each segment that holds no '/' or '#'. Segments such as
        // scheme names and ports also go through IDN, which leaves plain ASCII as it is. Segments
        // are rejoined with ':', so empty segments survive.
        String[] parts = host.split(":");
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < parts.length; i++) {
            String a = parts[i];
            if (a.length() > 0 &&!a.contains("/") && !a.contains("#")) {
                int p = a.indexOf('@');
                // Text up to and including '@' (user or version) is kept; only what follows is
                // treated as the host.
                if (p > 0) {
                    a = a.substring(0, p + 1) + 
                        processHost(a.substring(p + 1), enc);
                } else {
                    a = processHost(a, enc);
                }
            }
            if (i > 0) {
                sb.append(":");
            }
            sb.append(a);
        }
        return sb.toString();
    }
    
    /**
     * Can do a no-op for encode.  Check if the string is valid ascii.
     */
    private static boolean canNoopEncode(String host) {
        // Without IDN nothing can be encoded, so true is returned and the string passes through
        // unchanged.
        if (IDN_CLASS != null && host != null) {
            for (int i = 0; i < host.length(); i++) {
                if (host.charAt(i) > 127) {
                    return false;
                }
            }
        }
        return true;
    }
    
    /**
     * Can do a no-op for decode.  Check if the string contains a
     * possible ACE encoded part.
     */
    private static boolean canNoopDecode(String host) {
        // Without IDN, or when no "xn--" is present in any case, decoding would have no effect.
        if (IDN_CLASS != null && host != null 
            && host.toLowerCase().contains(ACE_PREFIX)) {
            return false;
        }
        return true;
    }
    
    /**
     * The IDN_CLASS check is needed because the Method fields are null when IDN is missing.
     */
    private static String processHost(String host, boolean enc) {
        if (IDN_CLASS == null) {
            return host;
        }
        if (enc) {
            return encode(host);
        } else {
            return decode(host);
        }
    }
    
    private static String encode(String host) {
        try {
            //Host name containing % can cause IDN to fail.
            if (host.contains("%")) {
                return host;
            }
            // Converts only the part before the first ':' so a trailing ":port" is kept as it is.
            // For "bücher:80" only "bücher" goes to IDN.
            int p = host.indexOf(":");
            if (p > 0) {
                return ((String) IDN_TO_ASCII.invoke(null,
                    host.substring(0, p))) + host.substring(p);
            } else {
                return (String) IDN_TO_ASCII.invoke(null, host);
            }
        } catch (Exception ex) {
            // On any IDN failure the host is returned unchanged rather than throwing.
            LOGGER.log(Level.SEVERE, null, ex);
        }
        return host;
    }
    
    private static String decode(String host) {
        try {
            //Host name containing % can cause IDN to fail.
            if (host.contains("%")) {
                return host;
            }
            int p = host.indexOf(":");
            if (p > 0) {
                return ((String) IDN_TO_UNICODE.invoke(null,
                    host.substring(0, p))) + host.substring(p);
            } else {
                return (String) IDN_TO_UNICODE.invoke(null, host);
            }
        } catch (Exception ex) {
            // On any IDN failure the host is returned unchanged rather than throwing.
            LOGGER.log(Level.SEVERE, null, ex);
        }
        return host;
    }
}
