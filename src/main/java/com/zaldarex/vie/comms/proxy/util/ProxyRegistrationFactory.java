/*
 * Reads the registration XML into fields and attribute maps, gathers facts about the running
 * machine and process, and turns both into a Proxy.Registration message. init must run first: it
 * fills the host, class location, user, OS name, pid, server base URI, the logger, proxy and
 * domain maps, and then builds the remote server logger from them. Before init the getters return
 * null or empty maps. createRegistration starts from the builder that the subclass supplies and
 * adds the shared fields, so a subclass provides only that builder and the log source type.
 */
package com.zaldarex.vie.comms.proxy.util;

import com.zaldarex.vie.comms.logger.util.RemoteServerLogger;
import com.zaldarex.vie.comms.logger.util.ServerLogger;
import com.zaldarex.vie.comms.proxy.Proxy;
import com.zaldarex.vie.comms.util.PlainThreadFactory;
import com.zaldarex.vie.comms.util.Utils;
import com.zaldarex.vie.comms.version.Version;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.lang.management.ManagementFactory;
import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.UnknownHostException;
import java.security.CodeSource;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ThreadFactory;
import java.util.logging.Logger;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public abstract class ProxyRegistrationFactory {

    private static final Logger log = Logger.getLogger(ProxyRegistrationFactory.class.getName());
    private static final String SERVER_ELEMENT = "server";
    private static final String BASE_URL_ATTRIBUTE = "base-url";
    private static final String HTTP_PROXY_ELEMENT = "http-proxy";
    private static final String HTTPS_PROXY_ELEMENT = "https-proxy";
    private static final String DOMAINS_ELEMENT = "domains";
    private static final String IDENTIFIER_ELEMENT = "identifier";
    private static final String DOMAIN_ELEMENT = "domain";
    private static final String NAME_ATTRIBUTE = "name";
    private static final String ENVIRONMENT_ELEMENT = "environment";
    private static final String LOGGER_ELEMENT = "logger";
    private static final String LOGGER_LEVEL_ATTRIBUTE = "level";
    /**
     * Also used as a key prefix: an attribute host="x" on a nested proxy element is stored under
     * "proxyhost". It is protected so that subclasses can build the same keys.
     */
    protected static final String CHAIN_PROXY_ELEMENT = "proxy";
    private String host;
    private URL classLocation;
    private final String configLocation;
    private String user;
    private String osName;
    private String pid;
    private String name;
    private URI serverBaseURI;
    private final Map<String, String> logAttributes = new HashMap<String, String>();
    /**
     * Keys are the attribute names of the first http-proxy element, plus names prefixed with
     * CHAIN_PROXY_ELEMENT for its first nested proxy element.
     */
    private final Map<String, String> proxyAttributes = new HashMap<String, String>(); // HTTP Proxy
    private final Map<String, String> secureProxyAttributes = new HashMap<String, String>(); // HTTPS Proxy
    /**
     * Maps a domain name to its environment names; a repeated domain name replaces the earlier
     * entry.
     */
    private final Map<String, List<String>> registrationDomains = new HashMap<String, List<String>>();
    private Document document;
    private ServerLogger serverLogger;
    private final ThreadFactory factory;

    public static boolean isLocalhost(String host) {
        if (host == null) {
            return false;
        }
        String h = host.trim();
        return "localhost".equals(h.toLowerCase()) || "127.0.0.1".equals(h) || "::1".equals(h);
    }

    public static String getMachineName() throws UnknownHostException {
        return InetAddress.getLocalHost().getHostName();
    }

    public ProxyRegistrationFactory(String configLocation) {
        this(new PlainThreadFactory(), configLocation);
    }
    
    /**
     * Nothing is read here; the factory is handed to the RemoteServerLogger that init creates.
     */
    public ProxyRegistrationFactory(ThreadFactory factory, String configLocation) {
        this.factory = factory;
        this.configLocation = configLocation;
    }
    
    /**
     * Resolves against the class location URI, so a directory ending in "/" gets the file inside
     * it, while ".../lib/a.jar" becomes ".../lib/registration.xml". Returns null when the location
     * is null or can't be made a URI.
     */
    public static URI getDefaultConfigLocation() {
        try {
            return findURIClassLocation().toURI().resolve("registration.xml");
        } catch (URISyntaxException e) {
        } catch (NullPointerException e) {
            // If findURIClassLocation returned null then just return
            //   null instead of crashing.
        }
        
        return null;
    }

    /**
     * The host name is resolved first, so a failure aborts before any parsing and leaves every
     * field unset.
     */
    public void init() throws ProxyRegistrationException {
        log.info("RIT Version: " + Version.CURRENT_VERSION);

        try {
            host = getMachineName();
        } catch (UnknownHostException e) {
            throw new ProxyRegistrationException("Failed to get proxy host", e);
        }

        classLocation = findURIClassLocation();
        user = System.getProperty("user.name");
        osName = System.getProperty("os.name");
        pid = ManagementFactory.getRuntimeMXBean().getName();

        log.info("Loading configuration from " + configLocation);
        final DocumentBuilderFactory documentBuilderFactory = DocumentBuilderFactory.newInstance();
        try {
            // Do not resolve external entities or DTDs
            documentBuilderFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
            documentBuilderFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            documentBuilderFactory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
            // DocumentBuilder.parse(String) treats the argument as a URI, so configLocation must
            // be a URI string, not a plain path.
            document = documentBuilderFactory.newDocumentBuilder().parse(configLocation);

            Element root = document.getDocumentElement();

            // Server
            NodeList servers = root.getElementsByTagName(SERVER_ELEMENT);
            // getElementsByTagName searches all descendants, and only the first match is used.
            // Without a server element, serverBaseURI stays null and the logger receives null.
            if (servers.getLength() > 0) {
                Element server = (Element) servers.item(0);
                // A missing base-url attribute yields "", which passes through unchanged and
                // becomes the URI "/".
                String encoded = Java5SafeIDNUtils.encodeHostWithinURI(server.getAttribute(BASE_URL_ATTRIBUTE));
                if (!encoded.endsWith("/")) {
                encoded += "/";
                }
                serverBaseURI = new URI(encoded);
            }

            // Logger
            NodeList loggers = root.getElementsByTagName(LOGGER_ELEMENT);
            if (loggers.getLength() > 0) {
                Element logger = (Element) loggers.item(0);
                NamedNodeMap atts = logger.getAttributes();
                // Every attribute is copied; getLogLevel later reads only "level" from this map.
                for (int i = 0; i < atts.getLength(); i++) {
                    Node att = atts.item(i);
                    logAttributes.put(att.getNodeName(), att.getNodeValue());
                }
            }

            // name
            NodeList identifiers = root.getElementsByTagName(IDENTIFIER_ELEMENT);
            if (identifiers.getLength() > 0) {
                Element identifier = (Element) identifiers.item(0);
                // getAttribute returns "" for an absent attribute, so name is null only when there
                // is no identifier element.
                name = identifier.getAttribute(NAME_ATTRIBUTE);
            }

            // HTTP Proxy
            NodeList httpProxies = root.getElementsByTagName(HTTP_PROXY_ELEMENT);
            if (httpProxies.getLength() > 0) {
                Element httpProxy = (Element) httpProxies.item(0);
                // http-proxy attributes
                NamedNodeMap atts = httpProxy.getAttributes();
                // An http-proxy element with no attributes and no attributed proxy child leaves
                // the map empty, and hasHTTPProxy then reports false.
                for (int i = 0; i < atts.getLength(); i++) {
                    Node att = atts.item(i);
                    proxyAttributes.put(att.getNodeName(), att.getNodeValue());
                }
                // child proxy attributes
                NodeList chainHttpProxies = httpProxy.getElementsByTagName(CHAIN_PROXY_ELEMENT);
                // Only the first proxy descendant at any depth is used. Its keys are prefixed, so
                // its host="a" is stored as "proxyhost" and does not overwrite the parent's
                // "host".
                if (chainHttpProxies.getLength() > 0) {
                    Element chainProxy = (Element) chainHttpProxies.item(0);
                    atts = chainProxy.getAttributes();
                    for (int i = 0; i < atts.getLength(); i++) {
                        Node att = atts.item(i);
                        proxyAttributes.put(CHAIN_PROXY_ELEMENT + att.getNodeName(), att.getNodeValue());                        
                    }
                }
            }

            // HTTPS Proxy
            NodeList httpsProxies = root.getElementsByTagName(HTTPS_PROXY_ELEMENT);
            if (httpsProxies.getLength() > 0) {
                Element httpsProxy = (Element) httpsProxies.item(0);
                // https-proxy attributes
                NamedNodeMap atts = httpsProxy.getAttributes();
                for (int i = 0; i < atts.getLength(); i++) {
                    Node att = atts.item(i);
                    secureProxyAttributes.put(att.getNodeName(), att.getNodeValue());
                }
                // child proxy attributes
                // this is expected to be the HTTP_PROXY child for chaining
                NodeList chainHttpsProxies = httpsProxy.getElementsByTagName(CHAIN_PROXY_ELEMENT);
                if (chainHttpsProxies.getLength() > 0) {
                    Element chainProxy = (Element) chainHttpsProxies.item(0);
                    atts = chainProxy.getAttributes();
                    for (int i = 0; i < atts.getLength(); i++) {
                        Node att = atts.item(i);
                        secureProxyAttributes.put(CHAIN_PROXY_ELEMENT + att.getNodeName(), att.getNodeValue());
                    }
                }
            }

            // Domains
            NodeList domainsList = root.getElementsByTagName(DOMAINS_ELEMENT);
            if (domainsList.getLength() > 0) {
                Element domains = (Element) domainsList.item(0);
                // Domain and environment elements are matched at any depth below the first domains
                // element; a domain without a name attribute is stored under "".
                NodeList domainList = domains.getElementsByTagName(DOMAIN_ELEMENT);
                for (int i = 0; i < domainList.getLength(); i++) {
                    Element domain = (Element) domainList.item(i);
                    String domainName = domain.getAttribute(NAME_ATTRIBUTE);
                    NodeList environmentList = domain.getElementsByTagName(ENVIRONMENT_ELEMENT);
                    List<String> environments = new ArrayList<String>();
                    for (int j = 0; j < environmentList.getLength(); j++) {
                        Element environment = (Element) environmentList.item(j);
                        environments.add(environment.getAttribute(NAME_ATTRIBUTE));
                    }
                    registrationDomains.put(domainName, environments);
                }
            }

            // Created last, because getLogLevel reads logAttributes and serverBaseURI must already
            // be set; getSourceType is the subclass hook.
            serverLogger = new RemoteServerLogger(
                this.factory, getLogLevel(), getSourceType(), getHost(), serverBaseURI);
        } catch (ParserConfigurationException e) {
            throw new ProxyRegistrationException("Failed to create document builder", e);
        } catch (URISyntaxException e) {
            // Reached when the encoded base URL is not a valid URI.
            throw new ProxyRegistrationException("Invalid Rational Test Control Panel base URL", e);
        } catch (MalformedURLException e) {
            throw new ProxyRegistrationException("Failed to resolve log URL", e);
        } catch (SAXException e) {
            throw new ProxyRegistrationException("Failed to parse " + configLocation, e);
        } catch (FileNotFoundException e) {
            // The more specific FileNotFoundException is caught before IOException. Its message
            // alone is kept and the cause is not attached.
            throw new ProxyRegistrationException("Failed to find file " + e.getMessage());
        } catch (IOException e) {
            throw new ProxyRegistrationException("Failed to parse " + configLocation, e);
        }
    }

    /**
     * When the URL can't become a URI, spaces are escaped and it is retried: "file:/my dir/a.jar"
     * becomes "file:/my%20dir/a.jar". Other illegal characters are left as they are, and a
     * malformed result keeps the original URL. A null location throws NullPointerException at
     * toURI, which getDefaultConfigLocation catches.
     */
    private static URL findURIClassLocation() {
        URL classLocation = ProxyRegistrationFactory.findClassLocation();
        try {
            classLocation.toURI();
        } catch (URISyntaxException e) {
            // Not a valid URI; retry with spaces escaped
            try {
                classLocation = new URL(classLocation.toString().replace(" ", "%20"));
            } catch (MalformedURLException ex) {
                //Just ignore it
            }                    }
        return classLocation;
    }

    /**
     * Prefers the protection domain's code source. Otherwise it trims the class resource URL, for
     * example "jar:file:/opt/x.jar!/com/.../ProxyRegistrationFactory.class" becomes
     * "file:/opt/x.jar". This branch needs both "file:" and "!" in that URL.
     */
    private static URL findClassLocation() {
        CodeSource source = ProxyRegistrationFactory.class.getProtectionDomain().getCodeSource();
        URL classLocation;
        if (source != null) {
            classLocation = source.getLocation();
        } else {
            // Derive the archive location from the class file resource URL
            String classFilepath = ProxyRegistrationFactory.class.getName().replace('.', '/') + ".class";
            URL url = ProxyRegistrationFactory.class.getClassLoader().getResource(classFilepath);
            String parentFilepath = url.toString();
            try {
                classLocation = new URL(parentFilepath.substring(parentFilepath.indexOf("file:"), parentFilepath.indexOf('!')));
            } catch (MalformedURLException e) {
                // this should never happen
                throw new AssertionError(e);
            }
        }

        return classLocation;
    }

    public com.zaldarex.vie.comms.logger.Logger.LogEvent.Level getLogLevel() {
        // Reads the logger element's level attribute, passing ServerLogger.DEFAULT_LOG_LEVEL as
        // the fallback.
        return getLogAttribute(LOGGER_LEVEL_ATTRIBUTE, ServerLogger.DEFAULT_LOG_LEVEL);
    }

    public String getHost() {
        return host;
    }

    public URL getClassLocation() {
        return classLocation;
    }

    public String getConfigLocation() {
        return configLocation;
    }

    public String getUser() {
        return user;
    }

    public String getOsName() {
        return osName;
    }

    public URI getServerBaseURI() {
        return serverBaseURI;
    }

    public String getLogAttribute(String name) {
        // Raw value; null when the attribute was absent or init has not run.
        return logAttributes.get(name);
    }

    public String getLogAttribute(String name, String defaultValue) {
        String attribute = logAttributes.get(name);
        // Utils.defaultIfEmpty chooses between the stored value and defaultValue.
        return Utils.defaultIfEmpty(attribute, defaultValue);
    }

    public <T extends Enum<T>> T getLogAttribute(String name, T defaultValue) {
        return Utils.defaultIfNotEnumValue(logAttributes.get(name), defaultValue);
    }

    /** @return value of attribute in 'http-proxy' element of registration xml */
    public String getProxyAttribute(String name) {
        // Also accepts the prefixed keys of the chained proxy, for example "proxyhost".
        return proxyAttributes.get(name);
    }

    /** @return value of attribute in 'https-proxy' element of registration xml */
    public String getSecureProxyAttribute(String name) {
        return secureProxyAttributes.get(name);
    }

    public String getProxyAttribute(String name, String defaultValue) {
        String attribute = proxyAttributes.get(name);
        return Utils.defaultIfEmpty(attribute, defaultValue);
    }

    public String getSecureProxyAttribute(String name, String defaultValue) {
        String attribute = secureProxyAttributes.get(name);
        return Utils.defaultIfEmpty(attribute, defaultValue);
    }

    public <T extends Enum<T>> T getProxyAttribute(String name, T defaultValue) {
        return Utils.defaultIfNotEnumValue(proxyAttributes.get(name), defaultValue);
    }

    public Map<String, List<String>> getRegistrationDomains() {
        // A read-only view of the map; the environment lists inside are the same ArrayList objects
        // that init filled.
        return Collections.unmodifiableMap(registrationDomains);
    }

    public Document getConfigurationDocument() {
        // The parsed DOM, kept so that callers can read elements this class does not map; null
        // before init.
        return document;
    }

    /**
     * The subclass builder comes first, so the shared fields set below replace any of the same
     * fields it set. getClassLocation must be non-null, which needs init. Domains are added in
     * HashMap iteration order.
     */
    public Proxy.Registration createRegistration() {
        Proxy.Registration.Builder builder = createSpecificRegistration();
        builder.setUsername(getUser());
        builder.setClassLocation(getClassLocation().toString());
        builder.setConfigLocation(getConfigLocation());
        builder.setHost(getHost());
        builder.setVersion(Version.CURRENT_VERSION);
        builder.setOsName(getOsName());
        builder.setPid(getPid());

        // Skipped only when there is no identifier element; an empty name is still sent.
        if (getName() != null) {
            builder.setName(getName());
        }

        for (Map.Entry<String, List<String>> entry : getRegistrationDomains().entrySet()) {
            Proxy.RegistrationDomain.Builder domainBuilder = Proxy.RegistrationDomain.newBuilder();
            domainBuilder.setName(entry.getKey());
            domainBuilder.addAllEnvironmentNames(entry.getValue());
            builder.addRegistrationDomains(domainBuilder);
        }

        builder.setLogLevel(getLogLevel());

        return builder.build();
    }

    public String getName() {
        return name;
    }

    public String getPid() {
        return pid;
    }

    public ServerLogger getServerLogger() {
        return serverLogger;
    }

    public boolean hasHTTPProxy() {
        // True as soon as the http-proxy element or its chained proxy child had any attribute.
        return !proxyAttributes.isEmpty();
    }

    public boolean hasHTTPSProxy() {
        return !secureProxyAttributes.isEmpty();
    }

    /**
     * Source type that init passes to the RemoteServerLogger.
     */
    protected abstract com.zaldarex.vie.comms.logger.Logger.LogEvent.SourceType getSourceType();

    /**
     * Called first in createRegistration to supply the builder that the shared fields are added
     * to.
     */
    protected abstract Proxy.Registration.Builder createSpecificRegistration();

}
