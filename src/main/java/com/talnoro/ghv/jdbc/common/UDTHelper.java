package com.talnoro.ghv.jdbc.common;

import com.ibm.zaldarex.logging.Level;
import com.ibm.zaldarex.logging.Logger;
import com.ibm.zaldarex.logging.LoggerFactory;

import java.lang.reflect.Field;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.Arrays;
import java.util.List;

/**
 * A helper class for processing user-defined data types of data sources.
 */
public class UDTHelper {
    private final static Logger LOGGER = LoggerFactory.getLogger(UDTHelper.class.getName());

    private UDTHelper() {
    }

    /**
     * Returns the source type of a data type or null if the specified data type
     * is not a user-defined data type.
     * 
     * @param conn
     *            a within call connection object.
     * @param udtSchema
     *            the schema name of the user-defined type
     * @param udtName
     *            the name of the user-defined type
     * @param connectionKey
     *            the key of the connection, under which VendorSupport.isOnZOS keeps its answer
     * @return the source type of the specified user-defined type
     * @throws SQLException
     *             thrown if database access error occurs
     * @throws IllegalArgumentException
     *             thrown if an illegal argument is used
     */
    public static String getUdtSourceName(Connection conn, String udtSchema, String udtName, String connectionKey)
        throws SQLException {

        String udtSourceName = null;
        Statement st = null;
        ResultSet rs = null;

        // udtSchema may be null, in which case the DB2 lookup matches on NAME alone and may return
        // any schema's type of that name.
        if (conn == null || udtName == null) {
            String errorMessage = "Illegal arguments: conn=" + conn
                + ", udtSchema=" + udtSchema + ", udtName=" + udtName;
            LOGGER.log(Level.ERROR, errorMessage);
            throw new IllegalArgumentException(errorMessage);
        }

        // Escape single quotes so the names are safe inside SQL string literals
        String schemaLiteral = udtSchema == null ? null : udtSchema.replace("'", "''");
        String nameLiteral = udtName.replace("'", "''");

        // Only DB2 and the two SQL Server drivers are handled; for any other vendor the method
        // returns null without querying.
        VendorSupport vendor = VendorSupport.getVendorSupport(conn);

        // Get the source type of a DB2 user-defined type
        if (vendor.equals(VendorSupport.DB2)) {
            try {
                st = conn.createStatement();
                if (udtSchema != null) {
                    rs = st
                        .executeQuery("select SOURCETYPE from SYSIBM.SYSDATATYPES where SCHEMA='" + schemaLiteral
                            + "' and NAME='"
                            + nameLiteral
                            + "' and METATYPE='T'");
                } else {
                    rs = st
                        .executeQuery("select SOURCETYPE from SYSIBM.SYSDATATYPES where NAME='" + nameLiteral
                            + "' and METATYPE='T'");
                }
                // Only the first matching row is used; with no row the result stays null and the
                // CHAR/VARCHAR checks below are skipped.
                if (rs.next()) {
                    udtSourceName = rs.getString("SOURCETYPE");
                }
                // The first result set is closed here because rs is reassigned by the CODEPAGE or
                // SUBTYPE query; the finally block closes whichever was opened last.
                DbHelper.closeResultSet(rs);
                // CHARACTER is short name for CHAR
                if ("CHARACTER".equalsIgnoreCase(udtSourceName)) {
                    udtSourceName = "CHAR";
                }

                if ("CHAR".equalsIgnoreCase(udtSourceName) || "VARCHAR".equalsIgnoreCase(udtSourceName)) {
                    // CHAR FOR BIT DATA and VARCHAR FOR BIT DATA has a
                    // CODEPAGE of 0 but on zOS this field will always be blank.
                    // Instead we must use the SUBTYPE value
                    int codepage = Integer.MIN_VALUE;
                    // On z/OS the CODEPAGE column is blank, so bit data is detected from SUBTYPE
                    // 'B' instead of CODEPAGE 0.
                    if (!vendor.isOnZOS(conn, connectionKey)) {
                        if (udtSchema != null) {
                            rs = st.executeQuery("select CODEPAGE from SYSIBM.SYSDATATYPES where SCHEMA='" + schemaLiteral
                                + "' and NAME='" + nameLiteral + "' and METATYPE='T'");
                        } else {
                            rs = st.executeQuery("select CODEPAGE from SYSIBM.SYSDATATYPES where NAME='" + nameLiteral
                                + "' and METATYPE='T'");
                        }

                        if (rs.next()) {
                            codepage = rs.getInt("CODEPAGE");
                        }

                        if (codepage == 0) {
                            udtSourceName = udtSourceName + " FOR BIT DATA";
                        }
                    } else {
                        // Use SUBTYPE
                        if (udtSchema != null) {
                            rs = st.executeQuery("select SUBTYPE from SYSIBM.SYSDATATYPES where SCHEMA='" + schemaLiteral
                                + "' and NAME='" + nameLiteral + "' and METATYPE='T'");
                        } else {
                            rs = st.executeQuery("select SUBTYPE from SYSIBM.SYSDATATYPES where NAME='" + nameLiteral
                                + "' and METATYPE='T'");
                        }

                        if (rs.next()) {
                            String subtype = rs.getString("SUBTYPE");
                            if (subtype != null && subtype.equalsIgnoreCase("B")) {
                                udtSourceName = udtSourceName + " FOR BIT DATA";
                            }
                        }
                    }
                }
            } catch (SQLException e) {
                LOGGER.log(Level.ERROR, e,
                    "SQLException while retrieving the source data type of user-defined data type "
                        + DbHelper.createFullDbPath(udtSchema, udtName)
                        + ": " + e.getMessage());
                throw e;
            } finally {
                DbHelper.closeResultSet(rs);
                DbHelper.closeStatement(st);
            }
            
            // Get the source type of a SQL Server user-defined type
        } else if (vendor.equals(VendorSupport.MSSQLServer) 
                || vendor.equals(VendorSupport.MSSQLServerJTDS)) {
            try {
                st = conn.createStatement();
                // SQL Server matches on name only; udtSchema is used for nothing here except the
                // argument check message.
                rs = st
                    .executeQuery("select TYPE_NAME(system_type_id) as udt_source_name from sys.types where name='"
                        + nameLiteral + "' and is_user_defined=1");
                if (rs.next()) {
                    udtSourceName = rs.getString("udt_source_name");
                }
            } catch (SQLException e) {
                LOGGER.log(Level.ERROR, e,
                    "SQLException while retrieving the source data type of user-defined data type " + udtName
                        + ": " + e.getMessage());
                throw e;
            } finally {
                DbHelper.closeResultSet(rs);
                DbHelper.closeStatement(st);
            }
        }

        LOGGER.log(Level.DEBUG, "Returned from getUdtSourceName()=", udtSourceName);
        return udtSourceName;
    }

    /**
     * Returns the java.sql.Types code for the specified Java SQL type. This
     * method is SQL type system independent.
     * 
     * @param dataTypeName
     *            the Java SQL data type name.
     * @return the java.sql.Types code for the specified Java SQL type, or
     *         Integer.MIN_VALUE if the name is not defined in java.sql.Types.
     * @throws IllegalArgumentException
     *             thrown if the specified data type name is null
     * @throws IllegalAccessException
     *             thrown if an error occurs during the method invocation
     */
    public static int getJavaSQLTypeCode(String dataTypeName)
        throws IllegalAccessException {

        if (dataTypeName == null) {
            String errorMessage = "Illegal argument: str=" + dataTypeName;
            LOGGER.log(Level.ERROR, errorMessage);
            throw new IllegalArgumentException(errorMessage);
        }

        // handle the "xxxx FOR BIT DATA" first
        if (dataTypeName.equalsIgnoreCase("CHAR FOR BIT DATA")) {
            dataTypeName = "BINARY";
        } else if (dataTypeName.equalsIgnoreCase("VARCHAR FOR BIT DATA")) {
            dataTypeName = "VARBINARY";
        }

        // Get the Java SQL type code of the specified Java SQL data type name.
        int typeCode = Integer.MIN_VALUE;
        // Every public static field of java.sql.Types is an int code, so casting the value read
        // with a null target is valid; the name match is case-sensitive, e.g. "VARCHAR" gives 12
        // but "varchar" gives MIN_VALUE.
        final List<Field> typeNames = Arrays.asList(Types.class.getFields());
        for (final Field element : typeNames) {
            if (element.getName().equals(dataTypeName)) {
                try {
                    typeCode = (Integer) element.get(null);
                } catch (final IllegalArgumentException e) {
                    LOGGER.log(Level.ERROR, e,
                        "IllegalArgumentException while getting Java SQL type code of " + dataTypeName + ": "
                            + e.getMessage());
                    throw e;
                } catch (final IllegalAccessException e) {
                    LOGGER.log(Level.ERROR, e,
                        "IllegalAccessException while getting Java SQL type code of " + dataTypeName + ": "
                            + e.getMessage());
                    throw e;
                }
            }
        }
        // MIN_VALUE is the not-found result that callers must test for; it is only logged, never
        // thrown.
        if (typeCode == Integer.MIN_VALUE) {
            LOGGER.log(Level.WARNING, "No Java SQL type code found for " + dataTypeName);
        }

        LOGGER.log(Level.DEBUG, "Returned from getJavaSQLTypeCode()=", typeCode);
        return typeCode;
    }
}
