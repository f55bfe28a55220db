/*
 * Reads build-info.properties from the classpath once, during class initialisation, to set
 * CURRENT_VERSION and BUILD_ID. The context class loader is tried first and this class's own
 * loader second. When the file is missing or fails to load, the version is "unknown" and BUILD_ID
 * stays null.
 */
package com.zaldarex.vie.comms.version;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Static class containing information obtained from the build-info properties
 * file on the classpath.
 */
public class Version {

    private static final Logger logger = Logger.getLogger(Version.class.getName());
    
    public static final String BUILD_ID_KEY = "buildID";
    
    public static final String VERSION_MAJOR = "major";

    public static final String VERSION_MINOR = "minor";

    public static final String VERSION_POINT = "point";

    public static final String VERSION_RELEASE = "release";

    public static final String VERSION_YEAR = "year";

    /**
     * complete version string (expected to be) consisting of /major /minor /point and
     * /release
     */
    public static final String CURRENT_VERSION;
    
    static {
        // This block runs before the later field declarations in textual order. PROPERTY_FILE_NAME
        // still works here because it is a compile-time constant. BUILD_ID keeps the value set
        // here only because its declaration has no initialiser that would overwrite it.
        CURRENT_VERSION = getVersionFromBuildInfo();
    }

    private static String getVersionFromBuildInfo() {
        String version;
        Properties buildInfo = new Properties();
        
        InputStream buildInfoIs = Thread.currentThread().getContextClassLoader().getResourceAsStream(PROPERTY_FILE_NAME);
        if (buildInfoIs == null) {
            buildInfoIs = Version.class.getClassLoader().getResourceAsStream(PROPERTY_FILE_NAME);
        }
        if (null != buildInfoIs) {
            try {
                buildInfo.load(buildInfoIs);
                // A missing buildID key gives DEV, and missing version keys give the @MAJ@, @MIN@
                // and @PNT@ placeholders.
                BUILD_ID = buildInfo.getProperty(Version.BUILD_ID_KEY, "DEV");
                String major = buildInfo.getProperty(VERSION_MAJOR, "@MAJ@");
                String minor = buildInfo.getProperty(VERSION_MINOR, "@MIN@");
                String point = buildInfo.getProperty(VERSION_POINT, "@PNT@");
                String release = buildInfo.getProperty(VERSION_RELEASE, null);

                version = major + "." + minor + "." + point;

                if (release != null && release.length() != 0) {
                    version += "." + release;
                }

            } catch (IOException ioe) {
                logger.log(Level.SEVERE, "IOException loading build-info.properties from classpath"
                        , ioe);
                version = "unknown";
            } finally {
                // The stream is closed on both the success and the failure path, and a failed
                // close is ignored.
                try {
                    buildInfoIs.close();
                } catch (IOException ignore) {
                }
            }
        }
        else {
            logger.severe("property file '" + PROPERTY_FILE_NAME + "' not found in the classpath");
            version = "unknown";
        }

        return version;
    }

    /**
     * the build ID used during the build
     */
    public static String BUILD_ID;

    /**
     * HTTP Header Name for Client Version.
     */
    public static final String CLIENT_VERSION_HEADER_NAME = "X-ClientVersion";

    /**
     * the property file name for the build information
     */
    public static final String PROPERTY_FILE_NAME = "build-info.properties";

    /**
     * the version string for version 5.4.0
     */
    public static final String VERSION_5_4_0 = "5.4.0";
}
