/*
 * Turns configuration pushed by a server into per-connection-URL driver settings and event
 * recorders. bootstrap() finds registration.xml, registers with the server and starts a
 * ServerPoller. The poller then calls changed() with each new configuration. changed() rebuilds
 * the stub map (configMap) and the recorder lists under the agent's monitor, and tells URL
 * listeners about configs that were added, changed or removed. sendNotification() and log() read
 * that shared state to send JDBC events to recorders and log entries to the server logger. State
 * is keyed by canonical connection URL, so callers' URLs and server rule URLs must both go through
 * VendorSupport.getCanonicalConnectionURL to match.
 */
package com.zaldarex.jdbc.config.rest;

import com.talnoro.ghv.jdbc.common.JDBCReport;
import com.talnoro.ghv.jdbc.common.VendorSupport;
import com.talnoro.gotno.jdbc.DriverConstants;
import com.talnoro.gotno.jdbc.fsm.Mode;
import com.zaldarex.jdbc.config.DriverConfiguration;
import com.zaldarex.jdbc.config.DriverConfigurationAgent;
import com.zaldarex.jdbc.config.DriverConfigurationListener;
import com.zaldarex.vie.comms.logger.util.ServerLogger;
import com.zaldarex.vie.comms.proxy.Proxy;
import com.zaldarex.vie.comms.proxy.util.ProxyConfigurationChangeHandler;
import com.zaldarex.vie.comms.proxy.util.ProxyRegistrationFactory;
import com.zaldarex.vie.comms.proxy.util.RegistrationDetails;
import com.zaldarex.vie.comms.proxy.util.ServerPoller;
import com.zaldarex.vie.comms.util.ObjectCommunicatorImpl;
import com.ibm.zaldarex.logging.Level;
import com.ibm.zaldarex.logging.Logger;
import com.ibm.zaldarex.logging.LoggerFactory;

import java.io.File;
import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.NetworkInterface;
import java.net.URL;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Serves three roles: the driver-facing agent, the handler that receives server configurations,
 * and the callback told when server registration completes.
 */
public class Agent implements DriverConfigurationAgent, ProxyConfigurationChangeHandler, ServerPoller.ServerRegistrationCallback {
    private static final Logger log = LoggerFactory.getLogger(Agent.class.getName());

    /**
     * Builds one Recorder for each distinct recording URL within a list; the default constructor
     * plugs in HTTPRecorder.
     */
    private final RecorderFactory factory;
    /**
     * Maps canonical connection URL to its current stub config; handleStubs replaces the whole map
     * rather than editing it, which is why the field is not final.
     */
    private Map<String, Config> configMap = new HashMap<String, Config>();
    /**
     * Recorders from rules whose condition names no URL; they receive every event whatever its
     * URL.
     */
    private final List<Recorder> globalRecorders = new ArrayList<Recorder>();
    /**
     * Recorders per canonical connection URL; handleRecorders drops a key once its list is empty,
     * so a list found here after a rebuild always holds recorders.
     */
    private final Map<String, List<Recorder>> databaseURIRecorders = new HashMap<String, List<Recorder>>();

    /**
     * Listeners per canonical URL; removeListener drops a key when its set empties.
     */
    private final Map<String, Set<DriverConfigurationListener>> configListeners = new HashMap<String, Set<DriverConfigurationListener>>();
    /**
     * Null until bootstrap completes, and log() silently skips server logging while it is null.
     */
    private ServerLogger serverLogger;
    /**
     * A non-null poller marks the agent as bootstrapped; bootstrap() and stop() both test it.
     */
    private ServerPoller poller;

    public Agent() {
        // Default recorders post events over HTTP to the recording URL.
        this(new RecorderFactory() {
            @Override
            public Recorder createRecorder(String url) throws MalformedURLException {
                return new HTTPRecorder(url);
            }
        });
    }

    public Agent(RecorderFactory factory) {
        this.factory = factory;
    }

    @Override
    public void bootstrap() throws SQLException {
        // Repeat calls after a successful bootstrap do nothing, because the poller is already
        // running.
        if (poller != null) {
            return;
        }
        try {

            // An explicit registration location from this system property wins and is used as
            // given, without the readability check below.
            String regXML = System.getProperty("com.zaldarex.registration");
            if (regXML == null) {
                URL regFileUrl = null;
                // Otherwise the file is looked for beside the jar that holds
                // ProxyRegistrationFactory.
                String location = ProxyRegistrationFactory.class.getProtectionDomain().getCodeSource().getLocation().toString();
                log.log(Level.DEBUG, "Trying to detect the registration xml based on class location %s", location);
                // Adds the missing slash so the location parses as an absolute file URL:
                // "file:C:/lib/x.jar" becomes "file:/C:/lib/x.jar".
                if (location.startsWith("file:") && location.charAt("file:".length()) != '/') {
                    location = location.replaceFirst("\\Qfile:\\E", "file:/");
                }
                // Escapes spaces so new URL and toURI accept the path: "file:/opt/my
                // libs/zaldarex.jdbcdriver.jar" becomes
                // "file:/opt/my%20libs/zaldarex.jdbcdriver.jar".
                if (location.contains(" ")) {
                    location = location.replaceAll(" ", "%20");
                }
                // Swaps the jar file name for registration.xml, so the file must sit in the same
                // directory as the jar.
                if (location.endsWith("zaldarex.jdbcdriver.jar")) {
                    String regFile = location.replace("zaldarex.jdbcdriver.jar", "registration.xml");
                    regFileUrl = new URL(regFile);
                } else if (location.endsWith("com.ibm.rational.rit.jdbcdriver4.jar")) {
                    String regFile = location.replace("com.ibm.rational.rit.jdbcdriver4.jar", "registration.xml");
                    regFileUrl = new URL(regFile);
                }
                // Only the two jar names above are recognised; any other location, such as a
                // classes directory, ends here with an SQLException.
                if (regFileUrl == null) {
                    String msg = "Failed to load registration.xml. " + "Please place registration.xml next to the zaldarex driver jar, "
                            + "or set JVM property com.zaldarex.registration to the registration.xml location";
                    log.log(Level.ERROR, msg);
                    throw new SQLException(msg);
                }
                // regXML is set to the URL string before the check; a URL that does not convert to
                // a File leaves fileRead false and so fails below.
                boolean fileRead = false;
                try {
                    regXML = regFileUrl.toString();
                    fileRead = new File(regFileUrl.toURI()).canRead();
                } catch (Exception e) {
                    log.log(Level.DEBUG, e, "Caught exception checking that the file is readable");
                }
                if (!fileRead) {
                    String msg = "Failed to load registration.xml. " + "Please place registration.xml next to the zaldarex driver jar, "
                            + "or set JVM property com.zaldarex.registration to the registration.xml location";
                    log.log(Level.ERROR, msg);
                    throw new SQLException(msg);
                }
            }
            // The factory is initialised before the poller uses it, and the server logger is taken
            // from it only after polling has started.
            AgentRegistrationFactory registrationFactory = new AgentRegistrationFactory(regXML);
            registrationFactory.init();
            // Passing this as the change handler is what routes server configurations into
            // changed().
            poller = new ServerPoller(registrationFactory, this, ObjectCommunicatorImpl.SecurityToken.NONE);
            // Registering for the registration callback is what leads to registered() being
            // called.
            poller.addRegistrationCallback(this);
            poller.start();
            serverLogger = registrationFactory.getServerLogger();
        } catch (Exception e) {
            log.log(Level.ERROR, e, "Failed to bootstrap agent");
            SQLException sqlException = new SQLException("Failed to bootstrap agent");
            sqlException.initCause(e);
            throw sqlException;
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.zaldarex.jdbc.config.DriverConfigurationAgent#stop()
     */
    @Override
    public void stop() {
        // nothing to stop if the agent was never bootstrapped
        if (poller == null) {
            return;
        }
        // Polling stops before the callback is removed, and the field is cleared so a later
        // bootstrap() starts a fresh poller.
        poller.stop();
        poller.removeRegistrationCallback(this);
        poller = null;
    }

    @Override
    public void addListener(String url, DriverConfigurationListener listener) {
        // Canonicalises outside the lock so the key matches those produced from server rules in
        // findURLConditions.
        String canonicalURL = VendorSupport.getCanonicalConnectionURL(url);

        synchronized (this) {
            // add the listener
            Set<DriverConfigurationListener> set = configListeners.get(canonicalURL);
            if (set == null) {
                set = new HashSet<DriverConfigurationListener>();
                configListeners.put(canonicalURL, set);
            }
            // Adding the same listener twice has no effect, because the listeners sit in a set.
            set.add(listener);

            // get the config and pass on any current value
            Config config = configMap.get(canonicalURL);
            // A restricted config past its allowed duration is dropped from the map the first time
            // it is looked up here, and the new listener gets no call until a later configuration
            // arrives.
            if (config != null && config.hasExpired()) {
                configMap.remove(canonicalURL);
                config = null;
            }

            if (config != null) {
                // The new listener gets the current config at once, and the callback runs while
                // the agent lock is held.
                listener.configurationUpdated(config);
            }
        }
    }

    @Override
    public void removeListener(String url, DriverConfigurationListener listener) {
        String canonicalURL = VendorSupport.getCanonicalConnectionURL(url);

        // An unknown URL or listener is ignored.
        synchronized (this) {
            Set<DriverConfigurationListener> set = configListeners.get(canonicalURL);
            if (set == null) {
                return;
            }
            set.remove(listener);

            // Empty sets are removed so the map only keeps URLs that have listeners.
            if (set.isEmpty()) {
                configListeners.remove(canonicalURL);
            }
        }
    }

    @Override
    public void sendNotification(String url, Proxy.JDBCRecordedEvent.Type type, String message, Throwable exception, String sql, JDBCReport report) {
        log.log(Level.DEBUG, "Send notification " + //
                "url=%s, " + //
                "type=%s, " + //
                "message=%s, " + //
                "exception=%s, " + //
                "SQL=%s, " + //
                "Report=%s", //
                url, type, message, exception, sql, report);
        String exceptionString = null;
        // Only the exception's localized message goes to recorders, though it fills the event's
        // stack-trace field.
        if (exception != null) {
            exceptionString = exception.getLocalizedMessage();
        }

        String learnReportString = null;
        if (report != null) {
            learnReportString = report.getSummaryMessage();
        }

        // The canonical form matches the keys that handleRecorder stores in databaseURIRecorders.
        String canonicalURL = VendorSupport.getCanonicalConnectionURL(url);
        // The recorder lists are copied under the agent lock that changed() holds while rebuilding
        // them, and notified outside it.
        List<Recorder> global;
        List<Recorder> list;
        // The recorder lists are copied so they can be used outside the lock; a concurrent
        // changed() then cannot alter the lists being iterated.
        synchronized (this) {
            global = new ArrayList<Recorder>(globalRecorders);
            list = databaseURIRecorders.get(canonicalURL);
            if (list != null) {
                list = new ArrayList<Recorder>(list);
            }
        }
        // The event is only built when at least one recorder will receive it.
        if (!global.isEmpty() || list != null) {
            // only build the event if there are recorders to send it to
            Proxy.JDBCRecordedEvent.Builder builder = Proxy.JDBCRecordedEvent.newBuilder();
            builder.setType(type);
            builder.setMessage(message);
            // When no SQL is given, the message doubles as the SQL statement field.
            if (sql != null) {
                builder.setSqlStatement(sql);
            } else {
                builder.setSqlStatement(message);
            }
            if (exceptionString != null) {
                builder.setStackTrace(exceptionString);
            }
            if (learnReportString != null) {
                builder.setLearnReport(learnReportString);
            }
            Proxy.JDBCRecordedEvent event = builder.build();

            // Global recorders are notified first, then the recorders for this URL.
            for (Recorder recorder : global) {
                recorder.fireNotification(event);
            }
            if (list != null) {
                for (Recorder recorder : list) {
                    recorder.fireNotification(event);
                }
            }
        }
    }

    @Override
    public void log(String url, com.zaldarex.vie.comms.logger.Logger.LogEvent.Level level, String message, Throwable exception, String sql, JDBCReport report) {
        log.log(Level.DEBUG, "log url=%s, type=%s, message=%s, exception=%s, SQL=%s", url, level, message, exception, sql);

        String exceptionString = null;
        if (exception != null) {
            exceptionString = exception.getLocalizedMessage();
        }

        String learnReportString = null;
        if (report != null) {
            learnReportString = report.getSummaryMessage();
        }

        // Before bootstrap, or if the factory gave no logger, entries reach only the local debug
        // log.
        if (serverLogger != null) {
            Map<String, String> details = new HashMap<String, String>();
            if (url != null) {
                details.put("URL", url);
                // The activity id is added only while the URL has a current stub config.
                Config config = configMap.get(VendorSupport.getCanonicalConnectionURL(url));
                if (config != null) {
                    details.put("Activity Id", config.getActivityId());
                }
            }
            if (sql != null) {
                details.put("SQL", sql);
            }
            if (exceptionString != null) {
                details.put("Exception", exceptionString);
            }
            if (learnReportString != null) {
                details.put("Report", learnReportString);
            }
            serverLogger.log(level, message, details);
        }

    }

    @Override
    public void changed(Proxy.Configuration configuration) {
        // first lets find our local addresses
        Set<InetAddress> local = new HashSet<InetAddress>();

        // If interface enumeration fails, the address set stays partial or empty, so SOURCE_HOST
        // conditions fail and the URLs under their AND rules are skipped.
        try {
            Enumeration<NetworkInterface> interfaces = NetworkInterface.getNetworkInterfaces();
            while (interfaces.hasMoreElements()) {
                NetworkInterface ni = interfaces.nextElement();
                Enumeration<InetAddress> addrs = ni.getInetAddresses();
                while (addrs.hasMoreElements()) {
                    local.add(addrs.nextElement());
                }
            }
        } catch (Exception e) {
            log.log(Level.WARNING, e, "Unable to find local network interfaces");
        }

        // Stubs and recorders are rebuilt under one lock, so addListener, removeListener and
        // sendNotification never see a half-applied configuration.
        synchronized (this) {
            // now find stubs for us
            handleStubs(configuration, local);

            // and recordings
            handleRecorders(configuration, local);
        }
    }

    /**
     * Collects every recording activity id the new configuration names in validIds; afterwards ids
     * absent from it are stripped from existing recorders, and recorders left with no ids are
     * discarded.
     */
    private void handleRecorders(Proxy.Configuration configuration, Set<InetAddress> localAddresses) {
        Set<String> validIds = new HashSet<String>();
        for (Proxy.Rule rule : configuration.getRecordersList()) {
            List<String> urls = new ArrayList<String>();

            // A rule that yields no URLs puts its recorders in the global list instead of a
            // per-URL list.
            findURLConditions(urls, rule.getCondition(), localAddresses);
            for (Proxy.Activity activity : rule.getActivitiesList()) {
                if (activity.getType() == Proxy.Activity.Type.RECORDING) {
                    if (!urls.isEmpty()) {
                        for (String databaseURI : urls) {
                            handleRecorder(validIds, databaseURI, activity.getRecording());
                        }
                    } else {
                        handleRecorder(validIds, null, activity.getRecording());
                    }
                }
            }
        }

        // remove any recorders that are left
        removeOldRecorders(validIds, globalRecorders);
        // An explicit iterator allows removing URLs whose recorder list became empty while walking
        // the key set.
        for (Iterator<String> iterator = databaseURIRecorders.keySet().iterator(); iterator.hasNext();) {
            String databaseURI = iterator.next();
            List<Recorder> recorders = databaseURIRecorders.get(databaseURI);
            removeOldRecorders(validIds, recorders);
            if (recorders.isEmpty()) {
                iterator.remove();
            }
        }
    }

    /**
     * Within one list, recorders are unique by recording URL, and several activity ids can share
     * one recorder.
     */
    private void handleRecorder(Set<String> validIds, String databaseURI, Proxy.RecordingActivity recorderActivity) {
        String id = recorderActivity.getId();
        String recordingURL = recorderActivity.getUrl();
        // Activities lacking an id or URL are skipped and their id is not marked valid.
        if (recordingURL == null || id == null) {
            return;
        }

        try {
            URL url = new URL(recordingURL);
            if (url.getPath().length() == 0) {
                recordingURL = recordingURL + "/";
            }
        } catch (MalformedURLException e) {
            // A malformed URL leaves the id out of validIds, so an existing recorder holding that
            // id loses it during cleanup.
            log.log(Level.DEBUG, "Got invalid recording URL %s", recordingURL);
            return;
        }

        // The id is marked valid before the recorder lookup, so it stays valid even if the factory
        // then fails.
        validIds.add(id);

        List<Recorder> recorders = null;
        if (databaseURI != null) {
            // get this list out
            recorders = databaseURIRecorders.get(databaseURI);
            if (recorders == null) {
                recorders = new ArrayList<Recorder>();
                databaseURIRecorders.put(databaseURI, recorders);
            }
        } else {
            recorders = globalRecorders;
        }

        boolean found = false;
        for (Recorder recorder : recorders) {
            // The match uses the normalised URL, so the existing recorder gains this activity id
            // instead of getting a duplicate recorder.
            if (recorder.getRecordingURL().equals(recordingURL)) {
                found = true;
                recorder.getActivityIds().add(id);
                log.log(Level.DEBUG, "Added activity to existing recorder. Activity:%s RecordingURL:%s", id, recordingURL);
                break;
            }
        }

        if (!found) {
            try {
                // A factory failure drops only this activity; the rest of the configuration still
                // applies.
                Recorder recorder = factory.createRecorder(recordingURL);
                recorder.getActivityIds().add(id);
                recorders.add(recorder);
                log.log(Level.DEBUG, "Added new recorder. Activity:%s RecordingURL:%s", id, recordingURL);
            } catch (MalformedURLException e) {
                log.log(Level.DEBUG, e, "Failed to setup recorder");
                return;
            }
        }
    }

    /**
     * Strips invalid ids from each recorder and then removes any recorder with no ids left; for
     * example, a recorder holding ids {a, b} with only b valid keeps running with {b}.
     */
    private void removeOldRecorders(Set<String> validIds, List<Recorder> recorders) {
        log.log(Level.DEBUG, "Removing old recorders");
        for (Iterator<Recorder> iterator = recorders.iterator(); iterator.hasNext();) {
            Recorder recorder = iterator.next();
            for (Iterator<String> idIterator = recorder.getActivityIds().iterator(); idIterator.hasNext();) {
                String id = idIterator.next();
                if (!validIds.contains(id)) {
                    idIterator.remove();
                }
            }

            if (recorder.getActivityIds().isEmpty()) {
                iterator.remove();
            }
        }
    }

    /**
     * Builds a new URL-to-Config map from the stub rules, tells listeners about every difference
     * from configMap, and only then replaces configMap.
     */
    private void handleStubs(Proxy.Configuration configuration, Set<InetAddress> local) {
        Map<String, Config> tempMap = new HashMap<String, Config>();

        for (Proxy.Rule rule : configuration.getStubsList()) {
            List<String> stubURLS = new ArrayList<String>();

            findURLConditions(stubURLS, rule.getCondition(), local);
            // Stub rules with no URL condition are ignored; unlike recorders, there is no global
            // stub.
            if (stubURLS.isEmpty()) {
                continue;
            }

            for (Proxy.Activity activity : rule.getActivitiesList()) {
                if (activity.getType() == Proxy.Activity.Type.JDBC) {
                    // One Config per JDBC activity is shared by all of the rule's URLs; a later
                    // rule or activity for the same URL overwrites the earlier one in tempMap.
                    Config config = new Config(activity.getJdbcActivity());
                    for (String url : stubURLS) {
                        tempMap.put(url, config);
                    }
                }
            }
        }

        // first remove the values that are no longer on tempMap
        for (String key : configMap.keySet()) {
            // Listeners of URLs that no longer have a stub receive null.
            if (!tempMap.containsKey(key)) {
                // we need to remove
                Set<DriverConfigurationListener> set = configListeners.get(key);
                if (set != null) {
                    // Iterating over a copy lets a listener add or remove listeners during its
                    // callback.
                    for (DriverConfigurationListener listener : new ArrayList<DriverConfigurationListener>(set)) {
                        listener.configurationUpdated(null);
                    }
                }
            }
        }

        for (String key : tempMap.keySet()) {
            Config config = configMap.get(key);
            Config newConfig = tempMap.get(key);
            // Equality ignores setupTime, so listeners are not re-notified of an unchanged config;
            // newConfig still replaces the old object, so a restricted config's expiry window
            // restarts with each configuration received.
            if (!newConfig.equals(config)) {
                // we need to update
                Set<DriverConfigurationListener> list = configListeners.get(key);
                if (list != null) {
                    for (DriverConfigurationListener listener : new ArrayList<DriverConfigurationListener>(list)) {
                        listener.configurationUpdated(newConfig);
                    }
                }
            }
        }

        // Assigning the new map at the end makes entries for removed URLs disappear.
        configMap = tempMap;
    }

    /**
     * Walks a condition tree to collect canonical URLs: a URL leaf adds its value if non-empty, OR
     * follows both branches, AND treats its first branch as a source-host guard and collects URLs
     * only from its second, and other types add nothing. For example, AND(SOURCE_HOST h, OR(URL a,
     * URL b)) adds a and b only when h resolves to a local address.
     */
    private void findURLConditions(List<String> values, Proxy.Condition condition, Set<InetAddress> local) {
        switch (condition.getType()) {
        case URL:
            String url = condition.getStringCondition();
            if (url.length() > 0) {
                url = VendorSupport.getCanonicalConnectionURL(url);
                values.add(url);
            }
            break;
        case OR:
            findURLConditions(values, condition.getFirstCondition(), local);
            findURLConditions(values, condition.getSecondCondition(), local);
            break;
        case AND:
            if (matchSourceHostCondition(condition.getFirstCondition(), local)) {
                findURLConditions(values, condition.getSecondCondition(), local);
            }
            break;
        default:
            // ignore
        }
    }

    /**
     * A SOURCE_HOST leaf matches when its name resolves to one of this machine's addresses, and a
     * name that fails to resolve counts as no match. OR returns true as soon as either branch
     * matches, and any other type, AND included, never matches.
     */
    private boolean matchSourceHostCondition(Proxy.Condition condition, Set<InetAddress> local) {
        boolean match = false;
        switch (condition.getType()) {
        case SOURCE_HOST:
            String hostString = condition.getStringCondition();
            try {
                InetAddress addr = InetAddress.getByName(hostString);
                match = local.contains(addr);
            } catch (Exception e) {
                // no match
            }
            break;
        case OR:
            if (matchSourceHostCondition(condition.getFirstCondition(), local)) {
                return true;
            }
            return matchSourceHostCondition(condition.getSecondCondition(), local);
        default:
            // not a match
        }
        return match;
    }

    /**
     * An immutable snapshot of one JDBC activity's settings, plus the time it was created, which
     * drives restricted expiry.
     */
    private static final class Config implements DriverConfiguration {
        private final String pass;
        private final Mode mode;
        private final String url;
        private final String user;
        private final String schema;
        private final int maxRowCount;
        private final int maxProcCallCount;
        private final int maxResultSetRowCount;
        private final int procLearningBehaviour;
        private final String activityId;
        private final boolean restricted;
        private final long setupTime;
        private final String flags;

        /**
         * Optional fields become null or a default when absent, while the simulation URL, schema,
         * mode, max row count, id and restricted flag are read directly.
         */
        private Config(Proxy.JDBCActivity activity) {
            url = activity.getSimulationURL();
            if (activity.hasSimulationUsername()) {
                user = activity.getSimulationUsername();
            } else {
                user = null;
            }
            if (activity.hasSimulationPassword()) {
                pass = activity.getSimulationPassword();
            } else {
                pass = null;
            }
            schema = activity.getSimulationSchema();
            mode = Mode.getMode(activity.getMode());
            maxRowCount = activity.getMaxRowCount();
            if (activity.hasMaxProcCallCount()) {
                maxProcCallCount = activity.getMaxProcCallCount();
            } else {
                // When the activity omits these limits, each defaults to 10000.
                maxProcCallCount = 10000;
            }
            if (activity.hasMaxResultSetRowCount()) {
                maxResultSetRowCount = activity.getMaxResultSetRowCount();
            } else {
                maxResultSetRowCount = 10000;
            }
            if (activity.hasProcLearningBehaviour()) {
                procLearningBehaviour = activity.getProcLearningBehaviour();
            } else {
                // When absent, the learning behaviour defaults to 0.
                procLearningBehaviour = 0;
            }

            activityId = activity.getId();
            restricted = activity.getRestricted();
            if (activity.hasFlags()) {
                flags = activity.getFlags();
            } else {
                flags = null;
            }
            // Setup time is the local clock at creation, so it restarts whenever a fresh Config is
            // built.
            setupTime = System.currentTimeMillis();

        }

        @Override
        public String getSimulationDBUsername() {
            return user;
        }

        @Override
        public String getSimulationDBUri() {
            return url;
        }

        @Override
        public String getSimulationDBSchema() {
            return schema;
        }

        @Override
        public String getSimulationDBPassword() {
            return pass;
        }

        @Override
        public Mode getMode() {
            return mode;
        }

        @Override
        public int getMaxRowCount() {
            return maxRowCount;
        }

        @Override
        public int getMaxProcCallCount() {
            return maxProcCallCount;
        }

        @Override
        public int getMaxResultSetRowCount() {
            return maxResultSetRowCount;
        }

        @Override
        public int getProcLearningBehaviour() {
            return procLearningBehaviour;
        }

        @Override
        public String getActivityId() {
            return activityId;
        }

        @Override
        public boolean isRestricted() {
            return restricted;
        }

        /**
         * Only restricted configs expire. For example, if getRestrictedDuration returned 60000, a
         * config set up at time T is expired at any time after T+60000.
         */
        public boolean hasExpired() {
            return isRestricted() && System.currentTimeMillis() > setupTime + DriverConstants.getRestrictedDuration();
        }

        @Override
        public String getFlags() {
            return flags;
        }

        /*
         * (non-Javadoc)
         * 
         * @see java.lang.Object#hashCode()
         */
        @Override
        public int hashCode() {
            // Hashes exactly the fields compared in equals, setupTime excluded, so configs that
            // are equal always hash the same; 1231 and 1237 are the values Boolean.hashCode uses.
            final int prime = 31;
            int result = 1;
            result = prime * result + ((activityId == null) ? 0 : activityId.hashCode());
            result = prime * result + maxRowCount;
            result = prime * result + maxProcCallCount;
            result = prime * result + maxResultSetRowCount;
            result = prime * result + procLearningBehaviour;
            result = prime * result + ((mode == null) ? 0 : mode.hashCode());
            result = prime * result + ((pass == null) ? 0 : pass.hashCode());
            result = prime * result + (restricted ? 1231 : 1237);
            result = prime * result + ((schema == null) ? 0 : schema.hashCode());
            result = prime * result + ((url == null) ? 0 : url.hashCode());
            result = prime * result + ((user == null) ? 0 : user.hashCode());
            result = prime * result + ((flags == null) ? 0 : flags.hashCode());
            return result;
        }

        /*
         * (non-Javadoc)
         * 
         * @see java.lang.Object#equals(java.lang.Object)
         */
        @Override
        public boolean equals(Object obj) {
            if (this == obj) {
                return true;
            }
            if (obj == null) {
                return false;
            }
            if (getClass() != obj.getClass()) {
                return false;
            }
            Config other = (Config) obj;
            // Compares every field except setupTime, with nulls equal only to nulls and mode
            // compared by reference; handleStubs relies on this to detect real changes.
            if (activityId == null) {
                if (other.activityId != null) {
                    return false;
                }
            } else if (!activityId.equals(other.activityId)) {
                return false;
            }
            if (maxRowCount != other.maxRowCount) {
                return false;
            }
            if (maxProcCallCount != other.maxProcCallCount) {
                return false;
            }
            if (maxResultSetRowCount != other.maxResultSetRowCount) {
                return false;
            }
            if (procLearningBehaviour != other.procLearningBehaviour) {
                return false;
            }
            if (mode != other.mode) {
                return false;
            }
            if (pass == null) {
                if (other.pass != null) {
                    return false;
                }
            } else if (!pass.equals(other.pass)) {
                return false;
            }
            if (restricted != other.restricted) {
                return false;
            }
            if (schema == null) {
                if (other.schema != null) {
                    return false;
                }
            } else if (!schema.equals(other.schema)) {
                return false;
            }
            if (url == null) {
                if (other.url != null) {
                    return false;
                }
            } else if (!url.equals(other.url)) {
                return false;
            }
            if (user == null) {
                if (other.user != null) {
                    return false;
                }
            } else if (!user.equals(other.user)) {
                return false;
            }
            if (flags == null) {
                if (other.flags != null) {
                    return false;
                }
            } else if (!flags.equals(other.flags)) {
                return false;
            }
            return true;
        }

    }

    /**
     * Registers with the server as a JDBC proxy and tags its log events with the JDBC_PROXY source
     * type.
     */
    private static final class AgentRegistrationFactory extends ProxyRegistrationFactory {

        public AgentRegistrationFactory(String registrationPath) {
            super(registrationPath);
        }

        @Override
        protected com.zaldarex.vie.comms.logger.Logger.LogEvent.SourceType getSourceType() {
            return com.zaldarex.vie.comms.logger.Logger.LogEvent.SourceType.JDBC_PROXY;
        }

        @Override
        protected Proxy.Registration.Builder createSpecificRegistration() {
            Proxy.Registration.Builder builder = Proxy.Registration.newBuilder();
            builder.setType(Proxy.ProxyType.JDBC);
            return builder;
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.zaldarex.vie.comms.proxy.util.ServerPoller.ServerRegistrationCallback#registered(com.zaldarex.vie.comms.proxy.util.RegistrationDetails)
     */
    @Override
    public void registered(RegistrationDetails details) {
        // Once registration succeeds, the server-issued UUID and RTCP URL are handed to
        // LoggerFactory.
        LoggerFactory.setUUID(details.getUUID());
        LoggerFactory.setRTCPUrl(details.getRTCPUrl());
    }
}
