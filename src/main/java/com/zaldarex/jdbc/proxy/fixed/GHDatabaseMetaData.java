/*
 * Implements every java.sql.DatabaseMetaData method by forwarding it to the invoke or safeInvoke
 * routine inherited from AbstractFixedProxy. Each interface method is resolved once, during static
 * initialization, into a static Method field named after the method and its parameter types. Each
 * instance method hands that Method and its own arguments to invoke, then casts the returned
 * Object to the interface's declared return type. Beyond those shared static fields, the only
 * state is whatever the base class keeps from the InvocationHandler passed to the constructor.
 */
package com.zaldarex.jdbc.proxy.fixed;

import com.zaldarex.jdbc.proxy.AbstractFixedProxy;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;

/**
 * Declared final, so the forwarding bodies below are the ones callers always reach. Extending the
 * base class and implementing the JDBC interface lets an instance be handed to any code that
 * expects a DatabaseMetaData.
 */
public final class GHDatabaseMetaData extends AbstractFixedProxy
                  implements java.sql.DatabaseMetaData {

    // cache methods
    private static Method allProceduresAreCallable =
        getMethod(java.sql.DatabaseMetaData.class,
                  "allProceduresAreCallable", noMethodArgs);
    /**
     * Every lookup below follows the same recipe. The declaring type is the
     * java.sql.DatabaseMetaData interface, the second argument is the exact method name, and any
     * further arguments are the parameter types. Zero-argument methods pass noMethodArgs instead
     * of a type list.
     */
    private static Method allTablesAreSelectable =
        getMethod(java.sql.DatabaseMetaData.class,
                  "allTablesAreSelectable", noMethodArgs);
    /**
     * These fields are assigned in declaration order during static initialization. getMethod and
     * noMethodArgs are not declared in this class, so they are inherited static members. The
     * language initializes them before any of these initializers runs, which is why they are
     * usable here.
     */
    private static Method dataDefinitionCausesTransactionCommit =
        getMethod(java.sql.DatabaseMetaData.class,
                  "dataDefinitionCausesTransactionCommit", noMethodArgs);
    /**
     * The field's own Java name plays no part in the lookup. Only the name string and the type
     * list decide which interface method gets bound to the field.
     */
    private static Method dataDefinitionIgnoredInTransactions =
        getMethod(java.sql.DatabaseMetaData.class,
                  "dataDefinitionIgnoredInTransactions", noMethodArgs);
    /**
     * The _int suffix records the parameter list. int.class is the primitive type, distinct from
     * Integer.class, and it matches the interface's int parameter of deletesAreDetected.
     */
    private static Method deletesAreDetected_int =
        getMethod(java.sql.DatabaseMetaData.class,
                  "deletesAreDetected", int.class);
    private static Method doesMaxRowSizeIncludeBlobs =
        getMethod(java.sql.DatabaseMetaData.class,
                  "doesMaxRowSizeIncludeBlobs", noMethodArgs);
    /**
     * Four String.class entries in this order identify getAttributes. Dropping or adding one would
     * describe a signature the interface does not declare.
     */
    private static Method getAttributes_String_String_String_String =
        getMethod(java.sql.DatabaseMetaData.class,
                  "getAttributes", String.class, String.class, String.class, String.class);
    /**
     * Mixed parameter types are listed by position: three Strings, then the int scope and the
     * boolean nullable. The forwarding getBestRowIdentifier method must pass its arguments in this
     * same order.
     */
    private static Method getBestRowIdentifier_String_String_String_int_boolean =
        getMethod(java.sql.DatabaseMetaData.class,
                  "getBestRowIdentifier", String.class, String.class, String.class, int.class, boolean.class);
    /**
     * No return type is passed to getMethod, so a ResultSet-returning method such as getCatalogs
     * is looked up exactly like a boolean one. Only the name and parameter types identify it.
     */
    private static Method getCatalogs =
        getMethod(java.sql.DatabaseMetaData.class,
                  "getCatalogs", noMethodArgs);
    private static Method getCatalogSeparator =
        getMethod(java.sql.DatabaseMetaData.class,
                  "getCatalogSeparator", noMethodArgs);
    private static Method getCatalogTerm =
        getMethod(java.sql.DatabaseMetaData.class,
                  "getCatalogTerm", noMethodArgs);
    /**
     * getColumnPrivileges and getColumns share the four-String signature, so only the name string
     * separates them. A copied block with an unchanged string would bind both fields to the same
     * interface method.
     */
    private static Method getColumnPrivileges_String_String_String_String =
        getMethod(java.sql.DatabaseMetaData.class,
                  "getColumnPrivileges", String.class, String.class, String.class, String.class);
    private static Method getColumns_String_String_String_String =
        getMethod(java.sql.DatabaseMetaData.class,
                  "getColumns", String.class, String.class, String.class, String.class);
    private static Method getConnection =
        getMethod(java.sql.DatabaseMetaData.class,
                  "getConnection", noMethodArgs);
    /**
     * This is the longest parameter list in the interface: six Strings, parent catalog, schema and
     * table first, then the foreign ones. The forwarding method passes its arguments in that
     * order.
     */
    private static Method getCrossReference_String_String_String_String_String_String =
        getMethod(java.sql.DatabaseMetaData.class,
                  "getCrossReference", String.class, String.class, String.class, String.class, String.class, String.class);
    private static Method getDatabaseMajorVersion =
        getMethod(java.sql.DatabaseMetaData.class,
                  "getDatabaseMajorVersion", noMethodArgs);
    private static Method getDatabaseMinorVersion =
        getMethod(java.sql.DatabaseMetaData.class,
                  "getDatabaseMinorVersion", noMethodArgs);
    private static Method getDatabaseProductName =
        getMethod(java.sql.DatabaseMetaData.class,
                  "getDatabaseProductName", noMethodArgs);
    private static Method getDatabaseProductVersion =
        getMethod(java.sql.DatabaseMetaData.class,
                  "getDatabaseProductVersion", noMethodArgs);
    private static Method getDefaultTransactionIsolation =
        getMethod(java.sql.DatabaseMetaData.class,
                  "getDefaultTransactionIsolation", noMethodArgs);
    private static Method getDriverMajorVersion =
        getMethod(java.sql.DatabaseMetaData.class,
                  "getDriverMajorVersion", noMethodArgs);
    private static Method getDriverMinorVersion =
        getMethod(java.sql.DatabaseMetaData.class,
                  "getDriverMinorVersion", noMethodArgs);
    private static Method getDriverName =
        getMethod(java.sql.DatabaseMetaData.class,
                  "getDriverName", noMethodArgs);
    private static Method getDriverVersion =
        getMethod(java.sql.DatabaseMetaData.class,
                  "getDriverVersion", noMethodArgs);
    private static Method getExportedKeys_String_String_String =
        getMethod(java.sql.DatabaseMetaData.class,
                  "getExportedKeys", String.class, String.class, String.class);
    private static Method getExtraNameCharacters =
        getMethod(java.sql.DatabaseMetaData.class,
                  "getExtraNameCharacters", noMethodArgs);
    private static Method getIdentifierQuoteString =
        getMethod(java.sql.DatabaseMetaData.class,
                  "getIdentifierQuoteString", noMethodArgs);
    /**
     * getImportedKeys has the same three-String shape as getExportedKeys just above. The two
     * fields differ only by the name string, and each forwarding method must use its own field.
     */
    private static Method getImportedKeys_String_String_String =
        getMethod(java.sql.DatabaseMetaData.class,
                  "getImportedKeys", String.class, String.class, String.class);
    /**
     * The two boolean.class entries are the primitive type, matching the interface's boolean
     * unique and approximate parameters. They are not Boolean.class.
     */
    private static Method getIndexInfo_String_String_String_boolean_boolean =
        getMethod(java.sql.DatabaseMetaData.class,
                  "getIndexInfo", String.class, String.class, String.class, boolean.class, boolean.class);
    private static Method getJDBCMajorVersion =
        getMethod(java.sql.DatabaseMetaData.class,
                  "getJDBCMajorVersion", noMethodArgs);
    private static Method getJDBCMinorVersion =
        getMethod(java.sql.DatabaseMetaData.class,
                  "getJDBCMinorVersion", noMethodArgs);
    /**
     * The getMax lookups from here through getMaxUserNameLength are all zero-argument int getters
     * that differ only in the name string.
     */
    private static Method getMaxBinaryLiteralLength =
        getMethod(java.sql.DatabaseMetaData.class,
                  "getMaxBinaryLiteralLength", noMethodArgs);
    private static Method getMaxCatalogNameLength =
        getMethod(java.sql.DatabaseMetaData.class,
                  "getMaxCatalogNameLength", noMethodArgs);
    private static Method getMaxCharLiteralLength =
        getMethod(java.sql.DatabaseMetaData.class,
                  "getMaxCharLiteralLength", noMethodArgs);
    private static Method getMaxColumnNameLength =
        getMethod(java.sql.DatabaseMetaData.class,
                  "getMaxColumnNameLength", noMethodArgs);
    private static Method getMaxColumnsInGroupBy =
        getMethod(java.sql.DatabaseMetaData.class,
                  "getMaxColumnsInGroupBy", noMethodArgs);
    private static Method getMaxColumnsInIndex =
        getMethod(java.sql.DatabaseMetaData.class,
                  "getMaxColumnsInIndex", noMethodArgs);
    private static Method getMaxColumnsInOrderBy =
        getMethod(java.sql.DatabaseMetaData.class,
                  "getMaxColumnsInOrderBy", noMethodArgs);
    private static Method getMaxColumnsInSelect =
        getMethod(java.sql.DatabaseMetaData.class,
                  "getMaxColumnsInSelect", noMethodArgs);
    private static Method getMaxColumnsInTable =
        getMethod(java.sql.DatabaseMetaData.class,
                  "getMaxColumnsInTable", noMethodArgs);
    private static Method getMaxConnections =
        getMethod(java.sql.DatabaseMetaData.class,
                  "getMaxConnections", noMethodArgs);
    private static Method getMaxCursorNameLength =
        getMethod(java.sql.DatabaseMetaData.class,
                  "getMaxCursorNameLength", noMethodArgs);
    private static Method getMaxIndexLength =
        getMethod(java.sql.DatabaseMetaData.class,
                  "getMaxIndexLength", noMethodArgs);
    private static Method getMaxProcedureNameLength =
        getMethod(java.sql.DatabaseMetaData.class,
                  "getMaxProcedureNameLength", noMethodArgs);
    private static Method getMaxRowSize =
        getMethod(java.sql.DatabaseMetaData.class,
                  "getMaxRowSize", noMethodArgs);
    private static Method getMaxSchemaNameLength =
        getMethod(java.sql.DatabaseMetaData.class,
                  "getMaxSchemaNameLength", noMethodArgs);
    private static Method getMaxStatementLength =
        getMethod(java.sql.DatabaseMetaData.class,
                  "getMaxStatementLength", noMethodArgs);
    private static Method getMaxStatements =
        getMethod(java.sql.DatabaseMetaData.class,
                  "getMaxStatements", noMethodArgs);
    private static Method getMaxTableNameLength =
        getMethod(java.sql.DatabaseMetaData.class,
                  "getMaxTableNameLength", noMethodArgs);
    private static Method getMaxTablesInSelect =
        getMethod(java.sql.DatabaseMetaData.class,
                  "getMaxTablesInSelect", noMethodArgs);
    private static Method getMaxUserNameLength =
        getMethod(java.sql.DatabaseMetaData.class,
                  "getMaxUserNameLength", noMethodArgs);
    private static Method getNumericFunctions =
        getMethod(java.sql.DatabaseMetaData.class,
                  "getNumericFunctions", noMethodArgs);
    /**
     * getPrimaryKeys has the same three-String signature as several neighbours, including
     * getImportedKeys and getVersionColumns. The name string is therefore the only thing that
     * distinguishes it.
     */
    private static Method getPrimaryKeys_String_String_String =
        getMethod(java.sql.DatabaseMetaData.class,
                  "getPrimaryKeys", String.class, String.class, String.class);
    private static Method getProcedureColumns_String_String_String_String =
        getMethod(java.sql.DatabaseMetaData.class,
                  "getProcedureColumns", String.class, String.class, String.class, String.class);
    private static Method getProcedures_String_String_String =
        getMethod(java.sql.DatabaseMetaData.class,
                  "getProcedures", String.class, String.class, String.class);
    private static Method getProcedureTerm =
        getMethod(java.sql.DatabaseMetaData.class,
                  "getProcedureTerm", noMethodArgs);
    private static Method getResultSetHoldability =
        getMethod(java.sql.DatabaseMetaData.class,
                  "getResultSetHoldability", noMethodArgs);
    /**
     * This is the zero-argument getSchemas. Its two-String overload is bound separately by
     * getSchemas_String_String further down, and the two forwarding methods must not swap fields.
     */
    private static Method getSchemas =
        getMethod(java.sql.DatabaseMetaData.class,
                  "getSchemas", noMethodArgs);
    private static Method getSchemaTerm =
        getMethod(java.sql.DatabaseMetaData.class,
                  "getSchemaTerm", noMethodArgs);
    private static Method getSearchStringEscape =
        getMethod(java.sql.DatabaseMetaData.class,
                  "getSearchStringEscape", noMethodArgs);
    private static Method getSQLKeywords =
        getMethod(java.sql.DatabaseMetaData.class,
                  "getSQLKeywords", noMethodArgs);
    private static Method getSQLStateType =
        getMethod(java.sql.DatabaseMetaData.class,
                  "getSQLStateType", noMethodArgs);
    private static Method getStringFunctions =
        getMethod(java.sql.DatabaseMetaData.class,
                  "getStringFunctions", noMethodArgs);
    /**
     * getSuperTables and getSuperTypes, the next field, both take three Strings. A mix-up between
     * them would go unnoticed by the types and show only in the answers.
     */
    private static Method getSuperTables_String_String_String =
        getMethod(java.sql.DatabaseMetaData.class,
                  "getSuperTables", String.class, String.class, String.class);
    private static Method getSuperTypes_String_String_String =
        getMethod(java.sql.DatabaseMetaData.class,
                  "getSuperTypes", String.class, String.class, String.class);
    private static Method getSystemFunctions =
        getMethod(java.sql.DatabaseMetaData.class,
                  "getSystemFunctions", noMethodArgs);
    private static Method getTablePrivileges_String_String_String =
        getMethod(java.sql.DatabaseMetaData.class,
                  "getTablePrivileges", String.class, String.class, String.class);
    /**
     * String[].class names the array type itself. The table-type filter therefore matches one
     * array parameter rather than a run of extra Strings.
     */
    private static Method getTables_String_String_String_StringArray =
        getMethod(java.sql.DatabaseMetaData.class,
                  "getTables", String.class, String.class, String.class, String[].class);
    private static Method getTableTypes =
        getMethod(java.sql.DatabaseMetaData.class,
                  "getTableTypes", noMethodArgs);
    private static Method getTimeDateFunctions =
        getMethod(java.sql.DatabaseMetaData.class,
                  "getTimeDateFunctions", noMethodArgs);
    private static Method getTypeInfo =
        getMethod(java.sql.DatabaseMetaData.class,
                  "getTypeInfo", noMethodArgs);
    /**
     * int[].class names a primitive int array, matching the types filter of getUDTs. The wrapper
     * array Integer[].class would describe a different signature.
     */
    private static Method getUDTs_String_String_String_intArray =
        getMethod(java.sql.DatabaseMetaData.class,
                  "getUDTs", String.class, String.class, String.class, int[].class);
    private static Method getURL =
        getMethod(java.sql.DatabaseMetaData.class,
                  "getURL", noMethodArgs);
    private static Method getUserName =
        getMethod(java.sql.DatabaseMetaData.class,
                  "getUserName", noMethodArgs);
    private static Method getVersionColumns_String_String_String =
        getMethod(java.sql.DatabaseMetaData.class,
                  "getVersionColumns", String.class, String.class, String.class);
    private static Method insertsAreDetected_int =
        getMethod(java.sql.DatabaseMetaData.class,
                  "insertsAreDetected", int.class);
    private static Method isCatalogAtStart =
        getMethod(java.sql.DatabaseMetaData.class,
                  "isCatalogAtStart", noMethodArgs);
    private static Method isReadOnly =
        getMethod(java.sql.DatabaseMetaData.class,
                  "isReadOnly", noMethodArgs);
    private static Method locatorsUpdateCopy =
        getMethod(java.sql.DatabaseMetaData.class,
                  "locatorsUpdateCopy", noMethodArgs);
    private static Method nullPlusNonNullIsNull =
        getMethod(java.sql.DatabaseMetaData.class,
                  "nullPlusNonNullIsNull", noMethodArgs);
    private static Method nullsAreSortedAtEnd =
        getMethod(java.sql.DatabaseMetaData.class,
                  "nullsAreSortedAtEnd", noMethodArgs);
    private static Method nullsAreSortedAtStart =
        getMethod(java.sql.DatabaseMetaData.class,
                  "nullsAreSortedAtStart", noMethodArgs);
    private static Method nullsAreSortedHigh =
        getMethod(java.sql.DatabaseMetaData.class,
                  "nullsAreSortedHigh", noMethodArgs);
    private static Method nullsAreSortedLow =
        getMethod(java.sql.DatabaseMetaData.class,
                  "nullsAreSortedLow", noMethodArgs);
    /**
     * The six visibility lookups each take a single int: others and own, each for deletes, inserts
     * and updates. deletesAreDetected, insertsAreDetected and updatesAreDetected also take one int
     * and are bound elsewhere in the list.
     */
    private static Method othersDeletesAreVisible_int =
        getMethod(java.sql.DatabaseMetaData.class,
                  "othersDeletesAreVisible", int.class);
    private static Method othersInsertsAreVisible_int =
        getMethod(java.sql.DatabaseMetaData.class,
                  "othersInsertsAreVisible", int.class);
    private static Method othersUpdatesAreVisible_int =
        getMethod(java.sql.DatabaseMetaData.class,
                  "othersUpdatesAreVisible", int.class);
    private static Method ownDeletesAreVisible_int =
        getMethod(java.sql.DatabaseMetaData.class,
                  "ownDeletesAreVisible", int.class);
    private static Method ownInsertsAreVisible_int =
        getMethod(java.sql.DatabaseMetaData.class,
                  "ownInsertsAreVisible", int.class);
    private static Method ownUpdatesAreVisible_int =
        getMethod(java.sql.DatabaseMetaData.class,
                  "ownUpdatesAreVisible", int.class);
    /**
     * The six stores...Identifiers lookups, from here through storesUpperCaseQuotedIdentifiers,
     * are zero-argument booleans. Each one is paired with the forwarding method of the same name.
     */
    private static Method storesLowerCaseIdentifiers =
        getMethod(java.sql.DatabaseMetaData.class,
                  "storesLowerCaseIdentifiers", noMethodArgs);
    private static Method storesLowerCaseQuotedIdentifiers =
        getMethod(java.sql.DatabaseMetaData.class,
                  "storesLowerCaseQuotedIdentifiers", noMethodArgs);
    private static Method storesMixedCaseIdentifiers =
        getMethod(java.sql.DatabaseMetaData.class,
                  "storesMixedCaseIdentifiers", noMethodArgs);
    private static Method storesMixedCaseQuotedIdentifiers =
        getMethod(java.sql.DatabaseMetaData.class,
                  "storesMixedCaseQuotedIdentifiers", noMethodArgs);
    private static Method storesUpperCaseIdentifiers =
        getMethod(java.sql.DatabaseMetaData.class,
                  "storesUpperCaseIdentifiers", noMethodArgs);
    private static Method storesUpperCaseQuotedIdentifiers =
        getMethod(java.sql.DatabaseMetaData.class,
                  "storesUpperCaseQuotedIdentifiers", noMethodArgs);
    private static Method supportsAlterTableWithAddColumn =
        getMethod(java.sql.DatabaseMetaData.class,
                  "supportsAlterTableWithAddColumn", noMethodArgs);
    private static Method supportsAlterTableWithDropColumn =
        getMethod(java.sql.DatabaseMetaData.class,
                  "supportsAlterTableWithDropColumn", noMethodArgs);
    private static Method supportsANSI92EntryLevelSQL =
        getMethod(java.sql.DatabaseMetaData.class,
                  "supportsANSI92EntryLevelSQL", noMethodArgs);
    private static Method supportsANSI92FullSQL =
        getMethod(java.sql.DatabaseMetaData.class,
                  "supportsANSI92FullSQL", noMethodArgs);
    private static Method supportsANSI92IntermediateSQL =
        getMethod(java.sql.DatabaseMetaData.class,
                  "supportsANSI92IntermediateSQL", noMethodArgs);
    private static Method supportsBatchUpdates =
        getMethod(java.sql.DatabaseMetaData.class,
                  "supportsBatchUpdates", noMethodArgs);
    private static Method supportsCatalogsInDataManipulation =
        getMethod(java.sql.DatabaseMetaData.class,
                  "supportsCatalogsInDataManipulation", noMethodArgs);
    private static Method supportsCatalogsInIndexDefinitions =
        getMethod(java.sql.DatabaseMetaData.class,
                  "supportsCatalogsInIndexDefinitions", noMethodArgs);
    private static Method supportsCatalogsInPrivilegeDefinitions =
        getMethod(java.sql.DatabaseMetaData.class,
                  "supportsCatalogsInPrivilegeDefinitions", noMethodArgs);
    private static Method supportsCatalogsInProcedureCalls =
        getMethod(java.sql.DatabaseMetaData.class,
                  "supportsCatalogsInProcedureCalls", noMethodArgs);
    private static Method supportsCatalogsInTableDefinitions =
        getMethod(java.sql.DatabaseMetaData.class,
                  "supportsCatalogsInTableDefinitions", noMethodArgs);
    private static Method supportsColumnAliasing =
        getMethod(java.sql.DatabaseMetaData.class,
                  "supportsColumnAliasing", noMethodArgs);
    /**
     * supportsConvert is overloaded, so it has two fields. This one binds the no-argument form and
     * supportsConvert_int_int binds the (int, int) form; the parameter list, not the name, tells
     * them apart.
     */
    private static Method supportsConvert =
        getMethod(java.sql.DatabaseMetaData.class,
                  "supportsConvert", noMethodArgs);
    /**
     * The supportsConvert(int, int) body must use this field. The no-argument field describes an
     * empty parameter list, which would not match the two values passed.
     */
    private static Method supportsConvert_int_int =
        getMethod(java.sql.DatabaseMetaData.class,
                  "supportsConvert", int.class, int.class);
    private static Method supportsCoreSQLGrammar =
        getMethod(java.sql.DatabaseMetaData.class,
                  "supportsCoreSQLGrammar", noMethodArgs);
    private static Method supportsCorrelatedSubqueries =
        getMethod(java.sql.DatabaseMetaData.class,
                  "supportsCorrelatedSubqueries", noMethodArgs);
    private static Method supportsDataDefinitionAndDataManipulationTransactions =
        getMethod(java.sql.DatabaseMetaData.class,
                  "supportsDataDefinitionAndDataManipulationTransactions", noMethodArgs);
    private static Method supportsDataManipulationTransactionsOnly =
        getMethod(java.sql.DatabaseMetaData.class,
                  "supportsDataManipulationTransactionsOnly", noMethodArgs);
    private static Method supportsDifferentTableCorrelationNames =
        getMethod(java.sql.DatabaseMetaData.class,
                  "supportsDifferentTableCorrelationNames", noMethodArgs);
    private static Method supportsExpressionsInOrderBy =
        getMethod(java.sql.DatabaseMetaData.class,
                  "supportsExpressionsInOrderBy", noMethodArgs);
    private static Method supportsExtendedSQLGrammar =
        getMethod(java.sql.DatabaseMetaData.class,
                  "supportsExtendedSQLGrammar", noMethodArgs);
    private static Method supportsFullOuterJoins =
        getMethod(java.sql.DatabaseMetaData.class,
                  "supportsFullOuterJoins", noMethodArgs);
    private static Method supportsGetGeneratedKeys =
        getMethod(java.sql.DatabaseMetaData.class,
                  "supportsGetGeneratedKeys", noMethodArgs);
    private static Method supportsGroupBy =
        getMethod(java.sql.DatabaseMetaData.class,
                  "supportsGroupBy", noMethodArgs);
    private static Method supportsGroupByBeyondSelect =
        getMethod(java.sql.DatabaseMetaData.class,
                  "supportsGroupByBeyondSelect", noMethodArgs);
    private static Method supportsGroupByUnrelated =
        getMethod(java.sql.DatabaseMetaData.class,
                  "supportsGroupByUnrelated", noMethodArgs);
    private static Method supportsIntegrityEnhancementFacility =
        getMethod(java.sql.DatabaseMetaData.class,
                  "supportsIntegrityEnhancementFacility", noMethodArgs);
    private static Method supportsLikeEscapeClause =
        getMethod(java.sql.DatabaseMetaData.class,
                  "supportsLikeEscapeClause", noMethodArgs);
    private static Method supportsLimitedOuterJoins =
        getMethod(java.sql.DatabaseMetaData.class,
                  "supportsLimitedOuterJoins", noMethodArgs);
    private static Method supportsMinimumSQLGrammar =
        getMethod(java.sql.DatabaseMetaData.class,
                  "supportsMinimumSQLGrammar", noMethodArgs);
    private static Method supportsMixedCaseIdentifiers =
        getMethod(java.sql.DatabaseMetaData.class,
                  "supportsMixedCaseIdentifiers", noMethodArgs);
    private static Method supportsMixedCaseQuotedIdentifiers =
        getMethod(java.sql.DatabaseMetaData.class,
                  "supportsMixedCaseQuotedIdentifiers", noMethodArgs);
    private static Method supportsMultipleOpenResults =
        getMethod(java.sql.DatabaseMetaData.class,
                  "supportsMultipleOpenResults", noMethodArgs);
    private static Method supportsMultipleResultSets =
        getMethod(java.sql.DatabaseMetaData.class,
                  "supportsMultipleResultSets", noMethodArgs);
    private static Method supportsMultipleTransactions =
        getMethod(java.sql.DatabaseMetaData.class,
                  "supportsMultipleTransactions", noMethodArgs);
    private static Method supportsNamedParameters =
        getMethod(java.sql.DatabaseMetaData.class,
                  "supportsNamedParameters", noMethodArgs);
    private static Method supportsNonNullableColumns =
        getMethod(java.sql.DatabaseMetaData.class,
                  "supportsNonNullableColumns", noMethodArgs);
    private static Method supportsOpenCursorsAcrossCommit =
        getMethod(java.sql.DatabaseMetaData.class,
                  "supportsOpenCursorsAcrossCommit", noMethodArgs);
    private static Method supportsOpenCursorsAcrossRollback =
        getMethod(java.sql.DatabaseMetaData.class,
                  "supportsOpenCursorsAcrossRollback", noMethodArgs);
    private static Method supportsOpenStatementsAcrossCommit =
        getMethod(java.sql.DatabaseMetaData.class,
                  "supportsOpenStatementsAcrossCommit", noMethodArgs);
    private static Method supportsOpenStatementsAcrossRollback =
        getMethod(java.sql.DatabaseMetaData.class,
                  "supportsOpenStatementsAcrossRollback", noMethodArgs);
    private static Method supportsOrderByUnrelated =
        getMethod(java.sql.DatabaseMetaData.class,
                  "supportsOrderByUnrelated", noMethodArgs);
    private static Method supportsOuterJoins =
        getMethod(java.sql.DatabaseMetaData.class,
                  "supportsOuterJoins", noMethodArgs);
    private static Method supportsPositionedDelete =
        getMethod(java.sql.DatabaseMetaData.class,
                  "supportsPositionedDelete", noMethodArgs);
    private static Method supportsPositionedUpdate =
        getMethod(java.sql.DatabaseMetaData.class,
                  "supportsPositionedUpdate", noMethodArgs);
    /**
     * The two int.class entries cannot be told apart by type. Their meaning, type first and then
     * concurrency, is kept only by the forwarding method passing its arguments in that order.
     */
    private static Method supportsResultSetConcurrency_int_int =
        getMethod(java.sql.DatabaseMetaData.class,
                  "supportsResultSetConcurrency", int.class, int.class);
    private static Method supportsResultSetHoldability_int =
        getMethod(java.sql.DatabaseMetaData.class,
                  "supportsResultSetHoldability", int.class);
    private static Method supportsResultSetType_int =
        getMethod(java.sql.DatabaseMetaData.class,
                  "supportsResultSetType", int.class);
    private static Method supportsSavepoints =
        getMethod(java.sql.DatabaseMetaData.class,
                  "supportsSavepoints", noMethodArgs);
    private static Method supportsSchemasInDataManipulation =
        getMethod(java.sql.DatabaseMetaData.class,
                  "supportsSchemasInDataManipulation", noMethodArgs);
    private static Method supportsSchemasInIndexDefinitions =
        getMethod(java.sql.DatabaseMetaData.class,
                  "supportsSchemasInIndexDefinitions", noMethodArgs);
    private static Method supportsSchemasInPrivilegeDefinitions =
        getMethod(java.sql.DatabaseMetaData.class,
                  "supportsSchemasInPrivilegeDefinitions", noMethodArgs);
    private static Method supportsSchemasInProcedureCalls =
        getMethod(java.sql.DatabaseMetaData.class,
                  "supportsSchemasInProcedureCalls", noMethodArgs);
    private static Method supportsSchemasInTableDefinitions =
        getMethod(java.sql.DatabaseMetaData.class,
                  "supportsSchemasInTableDefinitions", noMethodArgs);
    private static Method supportsSelectForUpdate =
        getMethod(java.sql.DatabaseMetaData.class,
                  "supportsSelectForUpdate", noMethodArgs);
    private static Method supportsStatementPooling =
        getMethod(java.sql.DatabaseMetaData.class,
                  "supportsStatementPooling", noMethodArgs);
    private static Method supportsStoredProcedures =
        getMethod(java.sql.DatabaseMetaData.class,
                  "supportsStoredProcedures", noMethodArgs);
    private static Method supportsSubqueriesInComparisons =
        getMethod(java.sql.DatabaseMetaData.class,
                  "supportsSubqueriesInComparisons", noMethodArgs);
    private static Method supportsSubqueriesInExists =
        getMethod(java.sql.DatabaseMetaData.class,
                  "supportsSubqueriesInExists", noMethodArgs);
    private static Method supportsSubqueriesInIns =
        getMethod(java.sql.DatabaseMetaData.class,
                  "supportsSubqueriesInIns", noMethodArgs);
    private static Method supportsSubqueriesInQuantifieds =
        getMethod(java.sql.DatabaseMetaData.class,
                  "supportsSubqueriesInQuantifieds", noMethodArgs);
    private static Method supportsTableCorrelationNames =
        getMethod(java.sql.DatabaseMetaData.class,
                  "supportsTableCorrelationNames", noMethodArgs);
    /**
     * One int.class parameter, for the isolation level. supportsTransactions, two fields below, is
     * a separate zero-argument method with a similar name.
     */
    private static Method supportsTransactionIsolationLevel_int =
        getMethod(java.sql.DatabaseMetaData.class,
                  "supportsTransactionIsolationLevel", int.class);
    private static Method supportsTransactions =
        getMethod(java.sql.DatabaseMetaData.class,
                  "supportsTransactions", noMethodArgs);
    private static Method supportsUnion =
        getMethod(java.sql.DatabaseMetaData.class,
                  "supportsUnion", noMethodArgs);
    private static Method supportsUnionAll =
        getMethod(java.sql.DatabaseMetaData.class,
                  "supportsUnionAll", noMethodArgs);
    private static Method updatesAreDetected_int =
        getMethod(java.sql.DatabaseMetaData.class,
                  "updatesAreDetected", int.class);
    private static Method usesLocalFilePerTable =
        getMethod(java.sql.DatabaseMetaData.class,
                  "usesLocalFilePerTable", noMethodArgs);
    private static Method usesLocalFiles =
        getMethod(java.sql.DatabaseMetaData.class,
                  "usesLocalFiles", noMethodArgs);
    /**
     * getRowIdLifetime returns a java.sql.RowIdLifetime enum constant. Its forwarding method
     * therefore casts to that type rather than to a primitive or a ResultSet.
     */
    private static Method getRowIdLifetime =
        getMethod(java.sql.DatabaseMetaData.class,
                  "getRowIdLifetime", noMethodArgs);
    /**
     * This is the two-String overload of getSchemas, distinct from the zero-argument getSchemas
     * field earlier. Both fields share the same name string.
     */
    private static Method getSchemas_String_String =
        getMethod(java.sql.DatabaseMetaData.class,
                  "getSchemas", String.class, String.class);
    private static Method supportsStoredFunctionsUsingCallSyntax =
        getMethod(java.sql.DatabaseMetaData.class,
                  "supportsStoredFunctionsUsingCallSyntax", noMethodArgs);
    private static Method autoCommitFailureClosesAllResultSets =
        getMethod(java.sql.DatabaseMetaData.class,
                  "autoCommitFailureClosesAllResultSets", noMethodArgs);
    private static Method getClientInfoProperties =
        getMethod(java.sql.DatabaseMetaData.class,
                  "getClientInfoProperties", noMethodArgs);
    /**
     * getFunctions takes three Strings and getFunctionColumns, the next field, takes four. The
     * arity alone already separates them, in addition to the name.
     */
    private static Method getFunctions_String_String_String =
        getMethod(java.sql.DatabaseMetaData.class,
                  "getFunctions", String.class, String.class, String.class);
    private static Method getFunctionColumns_String_String_String_String =
        getMethod(java.sql.DatabaseMetaData.class,
                  "getFunctionColumns", String.class, String.class, String.class, String.class);
    /**
     * getPseudoColumns has the same four-String shape as getColumns but is a separate interface
     * method with its own field.
     */
    private static Method getPseudoColumns_String_String_String_String =
        getMethod(java.sql.DatabaseMetaData.class,
                  "getPseudoColumns", String.class, String.class, String.class, String.class);
    private static Method generatedKeyAlwaysReturned =
        getMethod(java.sql.DatabaseMetaData.class,
                  "generatedKeyAlwaysReturned", noMethodArgs);
    /**
     * The interface declares unwrap with a generic Class parameter, which erases to plain Class.
     * Class.class is therefore the parameter type to look up.
     */
    private static Method unwrap_Class =
        getMethod(java.sql.DatabaseMetaData.class,
                  "unwrap", Class.class);
    /**
     * isWrapperFor's generic parameter also erases to Class, so it is looked up with Class.class
     * just like unwrap.
     */
    private static Method isWrapperFor_Class =
        getMethod(java.sql.DatabaseMetaData.class,
                  "isWrapperFor", Class.class);

    /**
     * Takes the InvocationHandler and passes it straight to the base class. This class declares no
     * instance fields, so apart from the static Method objects, everything a call needs lives in
     * that base state.
     */
    public GHDatabaseMetaData(InvocationHandler handler) {
        super(handler);
    }

    /**
     * This is the common shape for zero-argument booleans: the cached Method and noCallArgs go to
     * invoke, and the Object result is cast.
     */
    public boolean allProceduresAreCallable()
                   throws java.sql.SQLException {
        // Casting an Object to boolean unboxes through Boolean. Boolean.TRUE yields true, a null
        // reply throws NullPointerException, and a reply of any other type, such as a String,
        // throws ClassCastException instead of being converted.
        return (boolean) invoke(allProceduresAreCallable, noCallArgs);
    }

    public boolean allTablesAreSelectable()
                   throws java.sql.SQLException {
        return (boolean) invoke(allTablesAreSelectable, noCallArgs);
    }

    public boolean dataDefinitionCausesTransactionCommit()
                   throws java.sql.SQLException {
        return (boolean) invoke(dataDefinitionCausesTransactionCommit, noCallArgs);
    }

    public boolean dataDefinitionIgnoredInTransactions()
                   throws java.sql.SQLException {
        return (boolean) invoke(dataDefinitionIgnoredInTransactions, noCallArgs);
    }

    /**
     * The int type is forwarded without a range check. For example,
     * ResultSet.TYPE_SCROLL_INSENSITIVE (1004) reaches invoke as that same value, and an unknown
     * code is left for the target to judge.
     */
    public boolean deletesAreDetected(int type)
                   throws java.sql.SQLException {
        return (boolean) invoke(deletesAreDetected_int, type);
    }

    public boolean doesMaxRowSizeIncludeBlobs()
                   throws java.sql.SQLException {
        return (boolean) invoke(doesMaxRowSizeIncludeBlobs, noCallArgs);
    }

    /**
     * Pattern arguments are passed on exactly as received, including nulls. No escaping of % or _
     * wildcards happens here.
     */
    public java.sql.ResultSet getAttributes(String catalog, String schemaPattern, String typeNamePattern, String attributeNamePattern)
                              throws java.sql.SQLException {
        // A reference cast of null succeeds, so a null reply from invoke is returned as null. Only
        // a reply that is not a ResultSet causes ClassCastException.
        return (java.sql.ResultSet) invoke(getAttributes_String_String_String_String, catalog, schemaPattern, typeNamePattern, attributeNamePattern);
    }

    /**
     * Arguments must follow the type order of the cached Method: catalog, schema, table, scope,
     * nullable. For scope DatabaseMetaData.bestRowSession (2) and nullable false, invoke receives
     * those five values in that position order.
     */
    public java.sql.ResultSet getBestRowIdentifier(String catalog, String schema, String table, int scope, boolean nullable)
                              throws java.sql.SQLException {
        return (java.sql.ResultSet) invoke(getBestRowIdentifier_String_String_String_int_boolean, catalog, schema, table, scope, nullable);
    }

    /**
     * No rows are read or copied here. The ResultSet returned by invoke reaches the caller as the
     * same reference.
     */
    public java.sql.ResultSet getCatalogs()
                              throws java.sql.SQLException {
        return (java.sql.ResultSet) invoke(getCatalogs, noCallArgs);
    }

    /**
     * A String cast passes null through unchanged, so a null separator from the target reaches the
     * caller as null.
     */
    public String getCatalogSeparator()
                  throws java.sql.SQLException {
        return (String) invoke(getCatalogSeparator, noCallArgs);
    }

    public String getCatalogTerm()
                  throws java.sql.SQLException {
        return (String) invoke(getCatalogTerm, noCallArgs);
    }

    public java.sql.ResultSet getColumnPrivileges(String catalog, String schema, String table, String columnNamePattern)
                              throws java.sql.SQLException {
        return (java.sql.ResultSet) invoke(getColumnPrivileges_String_String_String_String, catalog, schema, table, columnNamePattern);
    }

    /**
     * The four arguments map one-to-one onto the four String.class entries of the cached Method.
     * Sending them in another order would put a table pattern where the target expects a schema
     * pattern.
     */
    public java.sql.ResultSet getColumns(String catalog, String schemaPattern, String tableNamePattern, String columnNamePattern)
                              throws java.sql.SQLException {
        return (java.sql.ResultSet) invoke(getColumns_String_String_String_String, catalog, schemaPattern, tableNamePattern, columnNamePattern);
    }

    public java.sql.Connection getConnection()
                               throws java.sql.SQLException {
        // The Connection is returned exactly as invoke supplies it, checked only by the cast.
        // Nothing here wraps or substitutes it.
        return (java.sql.Connection) invoke(getConnection, noCallArgs);
    }

    public java.sql.ResultSet getCrossReference(String parentCatalog, String parentSchema, String parentTable, String foreignCatalog, String foreignSchema, String foreignTable)
                              throws java.sql.SQLException {
        // The parent catalog, schema and table go first, then the foreign ones. Swapping the two
        // groups would ask about the key relationship in the opposite direction.
        return (java.sql.ResultSet) invoke(getCrossReference_String_String_String_String_String_String, parentCatalog, parentSchema, parentTable, foreignCatalog, foreignSchema, foreignTable);
    }

    public int getDatabaseMajorVersion()
               throws java.sql.SQLException {
        // Casting an Object to int unboxes through Integer. An Integer 15 yields 15, while a Long
        // or Short reply throws ClassCastException because no widening or narrowing is applied,
        // and null throws NullPointerException.
        return (int) invoke(getDatabaseMajorVersion, noCallArgs);
    }

    public int getDatabaseMinorVersion()
               throws java.sql.SQLException {
        return (int) invoke(getDatabaseMinorVersion, noCallArgs);
    }

    public String getDatabaseProductName()
                  throws java.sql.SQLException {
        return (String) invoke(getDatabaseProductName, noCallArgs);
    }

    public String getDatabaseProductVersion()
                  throws java.sql.SQLException {
        return (String) invoke(getDatabaseProductVersion, noCallArgs);
    }

    public int getDefaultTransactionIsolation()
               throws java.sql.SQLException {
        // The value is one of the Connection.TRANSACTION_ constants as reported, for example 2 for
        // TRANSACTION_READ_COMMITTED. It is returned without validation.
        return (int) invoke(getDefaultTransactionIsolation, noCallArgs);
    }

    /**
     * This method has no throws clause, matching the interface, which declares no SQLException for
     * getDriverMajorVersion. A checked SQLException could not escape from here, so the call goes
     * through safeInvoke rather than invoke.
     */
    public int getDriverMajorVersion() {
        // The int cast still applies to the safeInvoke reply. A null or non-Integer value surfaces
        // as NullPointerException or ClassCastException, and both are unchecked, so neither
        // conflicts with the missing throws clause.
        return (int) safeInvoke(getDriverMajorVersion, noCallArgs);
    }

    /**
     * Like getDriverMajorVersion, this method has no throws clause. These two are the only methods
     * in the class that call safeInvoke.
     */
    public int getDriverMinorVersion() {
        return (int) safeInvoke(getDriverMinorVersion, noCallArgs);
    }

    /**
     * getDriverName does declare SQLException in the interface, unlike the two driver version
     * getters, so it uses the ordinary invoke path.
     */
    public String getDriverName()
                  throws java.sql.SQLException {
        return (String) invoke(getDriverName, noCallArgs);
    }

    public String getDriverVersion()
                  throws java.sql.SQLException {
        return (String) invoke(getDriverVersion, noCallArgs);
    }

    public java.sql.ResultSet getExportedKeys(String catalog, String schema, String table)
                              throws java.sql.SQLException {
        // This body must stay bound to getExportedKeys_String_String_String. Using the
        // imported-keys field, which has identical types, would compile and quietly answer the
        // wrong question.
        return (java.sql.ResultSet) invoke(getExportedKeys_String_String_String, catalog, schema, table);
    }

    public String getExtraNameCharacters()
                  throws java.sql.SQLException {
        return (String) invoke(getExtraNameCharacters, noCallArgs);
    }

    public String getIdentifierQuoteString()
                  throws java.sql.SQLException {
        return (String) invoke(getIdentifierQuoteString, noCallArgs);
    }

    public java.sql.ResultSet getImportedKeys(String catalog, String schema, String table)
                              throws java.sql.SQLException {
        // This is the imported-keys counterpart of getExportedKeys above. The arguments are the
        // same three Strings, but the cached Method is different.
        return (java.sql.ResultSet) invoke(getImportedKeys_String_String_String, catalog, schema, table);
    }

    public java.sql.ResultSet getIndexInfo(String catalog, String schema, String table, boolean unique, boolean approximate)
                              throws java.sql.SQLException {
        // unique and approximate are forwarded in that order. For unique true and approximate
        // false, invoke sees catalog, schema, table, true, false; swapping the booleans would
        // change what is requested.
        return (java.sql.ResultSet) invoke(getIndexInfo_String_String_String_boolean_boolean, catalog, schema, table, unique, approximate);
    }

    public int getJDBCMajorVersion()
               throws java.sql.SQLException {
        return (int) invoke(getJDBCMajorVersion, noCallArgs);
    }

    public int getJDBCMinorVersion()
               throws java.sql.SQLException {
        return (int) invoke(getJDBCMinorVersion, noCallArgs);
    }

    public int getMaxBinaryLiteralLength()
               throws java.sql.SQLException {
        // Under the JDBC contract, a 0 from any getMax getter means no limit or an unknown limit.
        // That value passes through the cast unchanged.
        return (int) invoke(getMaxBinaryLiteralLength, noCallArgs);
    }

    public int getMaxCatalogNameLength()
               throws java.sql.SQLException {
        return (int) invoke(getMaxCatalogNameLength, noCallArgs);
    }

    public int getMaxCharLiteralLength()
               throws java.sql.SQLException {
        return (int) invoke(getMaxCharLiteralLength, noCallArgs);
    }

    public int getMaxColumnNameLength()
               throws java.sql.SQLException {
        return (int) invoke(getMaxColumnNameLength, noCallArgs);
    }

    public int getMaxColumnsInGroupBy()
               throws java.sql.SQLException {
        return (int) invoke(getMaxColumnsInGroupBy, noCallArgs);
    }

    public int getMaxColumnsInIndex()
               throws java.sql.SQLException {
        return (int) invoke(getMaxColumnsInIndex, noCallArgs);
    }

    public int getMaxColumnsInOrderBy()
               throws java.sql.SQLException {
        return (int) invoke(getMaxColumnsInOrderBy, noCallArgs);
    }

    public int getMaxColumnsInSelect()
               throws java.sql.SQLException {
        return (int) invoke(getMaxColumnsInSelect, noCallArgs);
    }

    public int getMaxColumnsInTable()
               throws java.sql.SQLException {
        return (int) invoke(getMaxColumnsInTable, noCallArgs);
    }

    public int getMaxConnections()
               throws java.sql.SQLException {
        return (int) invoke(getMaxConnections, noCallArgs);
    }

    public int getMaxCursorNameLength()
               throws java.sql.SQLException {
        return (int) invoke(getMaxCursorNameLength, noCallArgs);
    }

    public int getMaxIndexLength()
               throws java.sql.SQLException {
        return (int) invoke(getMaxIndexLength, noCallArgs);
    }

    public int getMaxProcedureNameLength()
               throws java.sql.SQLException {
        return (int) invoke(getMaxProcedureNameLength, noCallArgs);
    }

    public int getMaxRowSize()
               throws java.sql.SQLException {
        // Nothing here caches a result. Calling this twice performs two forwarded calls, and the
        // answer can differ only if the target's answer does.
        return (int) invoke(getMaxRowSize, noCallArgs);
    }

    public int getMaxSchemaNameLength()
               throws java.sql.SQLException {
        return (int) invoke(getMaxSchemaNameLength, noCallArgs);
    }

    public int getMaxStatementLength()
               throws java.sql.SQLException {
        return (int) invoke(getMaxStatementLength, noCallArgs);
    }

    public int getMaxStatements()
               throws java.sql.SQLException {
        return (int) invoke(getMaxStatements, noCallArgs);
    }

    public int getMaxTableNameLength()
               throws java.sql.SQLException {
        return (int) invoke(getMaxTableNameLength, noCallArgs);
    }

    public int getMaxTablesInSelect()
               throws java.sql.SQLException {
        return (int) invoke(getMaxTablesInSelect, noCallArgs);
    }

    public int getMaxUserNameLength()
               throws java.sql.SQLException {
        return (int) invoke(getMaxUserNameLength, noCallArgs);
    }

    public String getNumericFunctions()
                  throws java.sql.SQLException {
        // The function list arrives as one String from the target, and nothing here splits or
        // trims it.
        return (String) invoke(getNumericFunctions, noCallArgs);
    }

    public java.sql.ResultSet getPrimaryKeys(String catalog, String schema, String table)
                              throws java.sql.SQLException {
        return (java.sql.ResultSet) invoke(getPrimaryKeys_String_String_String, catalog, schema, table);
    }

    public java.sql.ResultSet getProcedureColumns(String catalog, String schemaPattern, String procedureNamePattern, String columnNamePattern)
                              throws java.sql.SQLException {
        // The catalog and three patterns go out in declaration order. A null schemaPattern is
        // forwarded as null and is not replaced by any other value.
        return (java.sql.ResultSet) invoke(getProcedureColumns_String_String_String_String, catalog, schemaPattern, procedureNamePattern, columnNamePattern);
    }

    public java.sql.ResultSet getProcedures(String catalog, String schemaPattern, String procedureNamePattern)
                              throws java.sql.SQLException {
        return (java.sql.ResultSet) invoke(getProcedures_String_String_String, catalog, schemaPattern, procedureNamePattern);
    }

    public String getProcedureTerm()
                  throws java.sql.SQLException {
        return (String) invoke(getProcedureTerm, noCallArgs);
    }

    public int getResultSetHoldability()
               throws java.sql.SQLException {
        // The reply is expected to be a holdability code such as
        // ResultSet.HOLD_CURSORS_OVER_COMMIT (1). As with every int getter here, a reply that is
        // not an Integer fails the cast.
        return (int) invoke(getResultSetHoldability, noCallArgs);
    }

    public java.sql.ResultSet getSchemas()
                              throws java.sql.SQLException {
        // This zero-argument overload uses the getSchemas field. The two-argument overload near
        // the end uses getSchemas_String_String.
        return (java.sql.ResultSet) invoke(getSchemas, noCallArgs);
    }

    public String getSchemaTerm()
                  throws java.sql.SQLException {
        return (String) invoke(getSchemaTerm, noCallArgs);
    }

    public String getSearchStringEscape()
                  throws java.sql.SQLException {
        return (String) invoke(getSearchStringEscape, noCallArgs);
    }

    public String getSQLKeywords()
                  throws java.sql.SQLException {
        return (String) invoke(getSQLKeywords, noCallArgs);
    }

    public int getSQLStateType()
               throws java.sql.SQLException {
        // The reply is the target's code for its SQLSTATE convention, for example
        // DatabaseMetaData.sqlStateSQL (2), returned unvalidated.
        return (int) invoke(getSQLStateType, noCallArgs);
    }

    public String getStringFunctions()
                  throws java.sql.SQLException {
        return (String) invoke(getStringFunctions, noCallArgs);
    }

    public java.sql.ResultSet getSuperTables(String catalog, String schema, String table)
                              throws java.sql.SQLException {
        return (java.sql.ResultSet) invoke(getSuperTables_String_String_String, catalog, schema, table);
    }

    public java.sql.ResultSet getSuperTypes(String catalog, String schema, String typeName)
                              throws java.sql.SQLException {
        return (java.sql.ResultSet) invoke(getSuperTypes_String_String_String, catalog, schema, typeName);
    }

    public String getSystemFunctions()
                  throws java.sql.SQLException {
        return (String) invoke(getSystemFunctions, noCallArgs);
    }

    public java.sql.ResultSet getTablePrivileges(String catalog, String schemaPattern, String tableNamePattern)
                              throws java.sql.SQLException {
        return (java.sql.ResultSet) invoke(getTablePrivileges_String_String_String, catalog, schemaPattern, tableNamePattern);
    }

    public java.sql.ResultSet getTables(String catalog, String schemaPattern, String tableNamePattern, String[] types)
                              throws java.sql.SQLException {
        // The types array goes to invoke as one argument and is not spread out. For types
        // {"TABLE", "VIEW"}, invoke sees four arguments, the last being that two-element array;
        // null and empty arrays are passed on as they are.
        return (java.sql.ResultSet) invoke(getTables_String_String_String_StringArray, catalog, schemaPattern, tableNamePattern, types);
    }

    public java.sql.ResultSet getTableTypes()
                              throws java.sql.SQLException {
        return (java.sql.ResultSet) invoke(getTableTypes, noCallArgs);
    }

    public String getTimeDateFunctions()
                  throws java.sql.SQLException {
        return (String) invoke(getTimeDateFunctions, noCallArgs);
    }

    public java.sql.ResultSet getTypeInfo()
                              throws java.sql.SQLException {
        return (java.sql.ResultSet) invoke(getTypeInfo, noCallArgs);
    }

    public java.sql.ResultSet getUDTs(String catalog, String schemaPattern, String typeNamePattern, int[] types)
                              throws java.sql.SQLException {
        // A primitive int[] is not an Object[], so it stays one argument. {Types.STRUCT,
        // Types.DISTINCT}, that is {2002, 2001}, arrives as a single element after the three
        // Strings.
        return (java.sql.ResultSet) invoke(getUDTs_String_String_String_intArray, catalog, schemaPattern, typeNamePattern, types);
    }

    public String getURL()
                  throws java.sql.SQLException {
        // The JDBC contract allows a null URL when the target cannot build one, and the String
        // cast keeps that null.
        return (String) invoke(getURL, noCallArgs);
    }

    public String getUserName()
                  throws java.sql.SQLException {
        return (String) invoke(getUserName, noCallArgs);
    }

    public java.sql.ResultSet getVersionColumns(String catalog, String schema, String table)
                              throws java.sql.SQLException {
        return (java.sql.ResultSet) invoke(getVersionColumns_String_String_String, catalog, schema, table);
    }

    public boolean insertsAreDetected(int type)
                   throws java.sql.SQLException {
        // This takes the same single int type code as deletesAreDetected. Each detection question
        // is a separate forwarded call with its own cached Method.
        return (boolean) invoke(insertsAreDetected_int, type);
    }

    public boolean isCatalogAtStart()
                   throws java.sql.SQLException {
        return (boolean) invoke(isCatalogAtStart, noCallArgs);
    }

    public boolean isReadOnly()
                   throws java.sql.SQLException {
        return (boolean) invoke(isReadOnly, noCallArgs);
    }

    public boolean locatorsUpdateCopy()
                   throws java.sql.SQLException {
        return (boolean) invoke(locatorsUpdateCopy, noCallArgs);
    }

    public boolean nullPlusNonNullIsNull()
                   throws java.sql.SQLException {
        return (boolean) invoke(nullPlusNonNullIsNull, noCallArgs);
    }

    public boolean nullsAreSortedAtEnd()
                   throws java.sql.SQLException {
        // nullsAreSortedAtEnd is one of four independent null-ordering queries. No result is
        // cached, so they can be asked in any order and each performs its own forwarded call.
        return (boolean) invoke(nullsAreSortedAtEnd, noCallArgs);
    }

    public boolean nullsAreSortedAtStart()
                   throws java.sql.SQLException {
        return (boolean) invoke(nullsAreSortedAtStart, noCallArgs);
    }

    public boolean nullsAreSortedHigh()
                   throws java.sql.SQLException {
        return (boolean) invoke(nullsAreSortedHigh, noCallArgs);
    }

    public boolean nullsAreSortedLow()
                   throws java.sql.SQLException {
        return (boolean) invoke(nullsAreSortedLow, noCallArgs);
    }

    public boolean othersDeletesAreVisible(int type)
                   throws java.sql.SQLException {
        // Each visibility query covers one ResultSet type code. Asking about
        // ResultSet.TYPE_SCROLL_SENSITIVE (1005) says nothing about 1004, so each type needs a
        // separate call.
        return (boolean) invoke(othersDeletesAreVisible_int, type);
    }

    public boolean othersInsertsAreVisible(int type)
                   throws java.sql.SQLException {
        return (boolean) invoke(othersInsertsAreVisible_int, type);
    }

    public boolean othersUpdatesAreVisible(int type)
                   throws java.sql.SQLException {
        return (boolean) invoke(othersUpdatesAreVisible_int, type);
    }

    public boolean ownDeletesAreVisible(int type)
                   throws java.sql.SQLException {
        return (boolean) invoke(ownDeletesAreVisible_int, type);
    }

    public boolean ownInsertsAreVisible(int type)
                   throws java.sql.SQLException {
        return (boolean) invoke(ownInsertsAreVisible_int, type);
    }

    public boolean ownUpdatesAreVisible(int type)
                   throws java.sql.SQLException {
        return (boolean) invoke(ownUpdatesAreVisible_int, type);
    }

    public boolean storesLowerCaseIdentifiers()
                   throws java.sql.SQLException {
        // The six stores...Identifiers answers are returned independently. Nothing here checks
        // that they are consistent with each other.
        return (boolean) invoke(storesLowerCaseIdentifiers, noCallArgs);
    }

    public boolean storesLowerCaseQuotedIdentifiers()
                   throws java.sql.SQLException {
        return (boolean) invoke(storesLowerCaseQuotedIdentifiers, noCallArgs);
    }

    public boolean storesMixedCaseIdentifiers()
                   throws java.sql.SQLException {
        return (boolean) invoke(storesMixedCaseIdentifiers, noCallArgs);
    }

    public boolean storesMixedCaseQuotedIdentifiers()
                   throws java.sql.SQLException {
        return (boolean) invoke(storesMixedCaseQuotedIdentifiers, noCallArgs);
    }

    public boolean storesUpperCaseIdentifiers()
                   throws java.sql.SQLException {
        return (boolean) invoke(storesUpperCaseIdentifiers, noCallArgs);
    }

    public boolean storesUpperCaseQuotedIdentifiers()
                   throws java.sql.SQLException {
        return (boolean) invoke(storesUpperCaseQuotedIdentifiers, noCallArgs);
    }

    public boolean supportsAlterTableWithAddColumn()
                   throws java.sql.SQLException {
        return (boolean) invoke(supportsAlterTableWithAddColumn, noCallArgs);
    }

    public boolean supportsAlterTableWithDropColumn()
                   throws java.sql.SQLException {
        return (boolean) invoke(supportsAlterTableWithDropColumn, noCallArgs);
    }

    public boolean supportsANSI92EntryLevelSQL()
                   throws java.sql.SQLException {
        return (boolean) invoke(supportsANSI92EntryLevelSQL, noCallArgs);
    }

    public boolean supportsANSI92FullSQL()
                   throws java.sql.SQLException {
        return (boolean) invoke(supportsANSI92FullSQL, noCallArgs);
    }

    public boolean supportsANSI92IntermediateSQL()
                   throws java.sql.SQLException {
        return (boolean) invoke(supportsANSI92IntermediateSQL, noCallArgs);
    }

    public boolean supportsBatchUpdates()
                   throws java.sql.SQLException {
        return (boolean) invoke(supportsBatchUpdates, noCallArgs);
    }

    public boolean supportsCatalogsInDataManipulation()
                   throws java.sql.SQLException {
        return (boolean) invoke(supportsCatalogsInDataManipulation, noCallArgs);
    }

    public boolean supportsCatalogsInIndexDefinitions()
                   throws java.sql.SQLException {
        return (boolean) invoke(supportsCatalogsInIndexDefinitions, noCallArgs);
    }

    public boolean supportsCatalogsInPrivilegeDefinitions()
                   throws java.sql.SQLException {
        return (boolean) invoke(supportsCatalogsInPrivilegeDefinitions, noCallArgs);
    }

    public boolean supportsCatalogsInProcedureCalls()
                   throws java.sql.SQLException {
        return (boolean) invoke(supportsCatalogsInProcedureCalls, noCallArgs);
    }

    public boolean supportsCatalogsInTableDefinitions()
                   throws java.sql.SQLException {
        return (boolean) invoke(supportsCatalogsInTableDefinitions, noCallArgs);
    }

    public boolean supportsColumnAliasing()
                   throws java.sql.SQLException {
        return (boolean) invoke(supportsColumnAliasing, noCallArgs);
    }

    public boolean supportsConvert()
                   throws java.sql.SQLException {
        return (boolean) invoke(supportsConvert, noCallArgs);
    }

    public boolean supportsConvert(int fromType, int toType)
                   throws java.sql.SQLException {
        // fromType and toType are java.sql.Types codes forwarded in that order. (Types.INTEGER,
        // Types.VARCHAR), that is (4, 12), asks about converting integers to text, and reversing
        // the values asks the opposite question.
        return (boolean) invoke(supportsConvert_int_int, fromType, toType);
    }

    public boolean supportsCoreSQLGrammar()
                   throws java.sql.SQLException {
        return (boolean) invoke(supportsCoreSQLGrammar, noCallArgs);
    }

    public boolean supportsCorrelatedSubqueries()
                   throws java.sql.SQLException {
        return (boolean) invoke(supportsCorrelatedSubqueries, noCallArgs);
    }

    public boolean supportsDataDefinitionAndDataManipulationTransactions()
                   throws java.sql.SQLException {
        return (boolean) invoke(supportsDataDefinitionAndDataManipulationTransactions, noCallArgs);
    }

    public boolean supportsDataManipulationTransactionsOnly()
                   throws java.sql.SQLException {
        return (boolean) invoke(supportsDataManipulationTransactionsOnly, noCallArgs);
    }

    public boolean supportsDifferentTableCorrelationNames()
                   throws java.sql.SQLException {
        return (boolean) invoke(supportsDifferentTableCorrelationNames, noCallArgs);
    }

    public boolean supportsExpressionsInOrderBy()
                   throws java.sql.SQLException {
        return (boolean) invoke(supportsExpressionsInOrderBy, noCallArgs);
    }

    public boolean supportsExtendedSQLGrammar()
                   throws java.sql.SQLException {
        return (boolean) invoke(supportsExtendedSQLGrammar, noCallArgs);
    }

    public boolean supportsFullOuterJoins()
                   throws java.sql.SQLException {
        return (boolean) invoke(supportsFullOuterJoins, noCallArgs);
    }

    public boolean supportsGetGeneratedKeys()
                   throws java.sql.SQLException {
        return (boolean) invoke(supportsGetGeneratedKeys, noCallArgs);
    }

    public boolean supportsGroupBy()
                   throws java.sql.SQLException {
        return (boolean) invoke(supportsGroupBy, noCallArgs);
    }

    public boolean supportsGroupByBeyondSelect()
                   throws java.sql.SQLException {
        return (boolean) invoke(supportsGroupByBeyondSelect, noCallArgs);
    }

    public boolean supportsGroupByUnrelated()
                   throws java.sql.SQLException {
        return (boolean) invoke(supportsGroupByUnrelated, noCallArgs);
    }

    public boolean supportsIntegrityEnhancementFacility()
                   throws java.sql.SQLException {
        return (boolean) invoke(supportsIntegrityEnhancementFacility, noCallArgs);
    }

    public boolean supportsLikeEscapeClause()
                   throws java.sql.SQLException {
        return (boolean) invoke(supportsLikeEscapeClause, noCallArgs);
    }

    public boolean supportsLimitedOuterJoins()
                   throws java.sql.SQLException {
        return (boolean) invoke(supportsLimitedOuterJoins, noCallArgs);
    }

    public boolean supportsMinimumSQLGrammar()
                   throws java.sql.SQLException {
        return (boolean) invoke(supportsMinimumSQLGrammar, noCallArgs);
    }

    public boolean supportsMixedCaseIdentifiers()
                   throws java.sql.SQLException {
        return (boolean) invoke(supportsMixedCaseIdentifiers, noCallArgs);
    }

    public boolean supportsMixedCaseQuotedIdentifiers()
                   throws java.sql.SQLException {
        return (boolean) invoke(supportsMixedCaseQuotedIdentifiers, noCallArgs);
    }

    public boolean supportsMultipleOpenResults()
                   throws java.sql.SQLException {
        return (boolean) invoke(supportsMultipleOpenResults, noCallArgs);
    }

    public boolean supportsMultipleResultSets()
                   throws java.sql.SQLException {
        return (boolean) invoke(supportsMultipleResultSets, noCallArgs);
    }

    public boolean supportsMultipleTransactions()
                   throws java.sql.SQLException {
        return (boolean) invoke(supportsMultipleTransactions, noCallArgs);
    }

    public boolean supportsNamedParameters()
                   throws java.sql.SQLException {
        return (boolean) invoke(supportsNamedParameters, noCallArgs);
    }

    public boolean supportsNonNullableColumns()
                   throws java.sql.SQLException {
        return (boolean) invoke(supportsNonNullableColumns, noCallArgs);
    }

    public boolean supportsOpenCursorsAcrossCommit()
                   throws java.sql.SQLException {
        return (boolean) invoke(supportsOpenCursorsAcrossCommit, noCallArgs);
    }

    public boolean supportsOpenCursorsAcrossRollback()
                   throws java.sql.SQLException {
        return (boolean) invoke(supportsOpenCursorsAcrossRollback, noCallArgs);
    }

    public boolean supportsOpenStatementsAcrossCommit()
                   throws java.sql.SQLException {
        return (boolean) invoke(supportsOpenStatementsAcrossCommit, noCallArgs);
    }

    public boolean supportsOpenStatementsAcrossRollback()
                   throws java.sql.SQLException {
        return (boolean) invoke(supportsOpenStatementsAcrossRollback, noCallArgs);
    }

    public boolean supportsOrderByUnrelated()
                   throws java.sql.SQLException {
        return (boolean) invoke(supportsOrderByUnrelated, noCallArgs);
    }

    public boolean supportsOuterJoins()
                   throws java.sql.SQLException {
        return (boolean) invoke(supportsOuterJoins, noCallArgs);
    }

    public boolean supportsPositionedDelete()
                   throws java.sql.SQLException {
        return (boolean) invoke(supportsPositionedDelete, noCallArgs);
    }

    public boolean supportsPositionedUpdate()
                   throws java.sql.SQLException {
        return (boolean) invoke(supportsPositionedUpdate, noCallArgs);
    }

    public boolean supportsResultSetConcurrency(int type, int concurrency)
                   throws java.sql.SQLException {
        // The values must keep their order, for example (ResultSet.TYPE_FORWARD_ONLY,
        // ResultSet.CONCUR_UPDATABLE), that is (1003, 1008). The cached Method's two int
        // parameters cannot catch a swap.
        return (boolean) invoke(supportsResultSetConcurrency_int_int, type, concurrency);
    }

    public boolean supportsResultSetHoldability(int holdability)
                   throws java.sql.SQLException {
        // The holdability code, for example ResultSet.CLOSE_CURSORS_AT_COMMIT (2), is forwarded as
        // is. The boolean cast then applies to the reply.
        return (boolean) invoke(supportsResultSetHoldability_int, holdability);
    }

    public boolean supportsResultSetType(int type)
                   throws java.sql.SQLException {
        return (boolean) invoke(supportsResultSetType_int, type);
    }

    public boolean supportsSavepoints()
                   throws java.sql.SQLException {
        return (boolean) invoke(supportsSavepoints, noCallArgs);
    }

    public boolean supportsSchemasInDataManipulation()
                   throws java.sql.SQLException {
        return (boolean) invoke(supportsSchemasInDataManipulation, noCallArgs);
    }

    public boolean supportsSchemasInIndexDefinitions()
                   throws java.sql.SQLException {
        return (boolean) invoke(supportsSchemasInIndexDefinitions, noCallArgs);
    }

    public boolean supportsSchemasInPrivilegeDefinitions()
                   throws java.sql.SQLException {
        return (boolean) invoke(supportsSchemasInPrivilegeDefinitions, noCallArgs);
    }

    public boolean supportsSchemasInProcedureCalls()
                   throws java.sql.SQLException {
        return (boolean) invoke(supportsSchemasInProcedureCalls, noCallArgs);
    }

    public boolean supportsSchemasInTableDefinitions()
                   throws java.sql.SQLException {
        return (boolean) invoke(supportsSchemasInTableDefinitions, noCallArgs);
    }

    public boolean supportsSelectForUpdate()
                   throws java.sql.SQLException {
        return (boolean) invoke(supportsSelectForUpdate, noCallArgs);
    }

    public boolean supportsStatementPooling()
                   throws java.sql.SQLException {
        return (boolean) invoke(supportsStatementPooling, noCallArgs);
    }

    public boolean supportsStoredProcedures()
                   throws java.sql.SQLException {
        return (boolean) invoke(supportsStoredProcedures, noCallArgs);
    }

    public boolean supportsSubqueriesInComparisons()
                   throws java.sql.SQLException {
        return (boolean) invoke(supportsSubqueriesInComparisons, noCallArgs);
    }

    public boolean supportsSubqueriesInExists()
                   throws java.sql.SQLException {
        return (boolean) invoke(supportsSubqueriesInExists, noCallArgs);
    }

    public boolean supportsSubqueriesInIns()
                   throws java.sql.SQLException {
        return (boolean) invoke(supportsSubqueriesInIns, noCallArgs);
    }

    public boolean supportsSubqueriesInQuantifieds()
                   throws java.sql.SQLException {
        return (boolean) invoke(supportsSubqueriesInQuantifieds, noCallArgs);
    }

    public boolean supportsTableCorrelationNames()
                   throws java.sql.SQLException {
        return (boolean) invoke(supportsTableCorrelationNames, noCallArgs);
    }

    public boolean supportsTransactionIsolationLevel(int level)
                   throws java.sql.SQLException {
        // The level is a Connection.TRANSACTION_ constant, for example TRANSACTION_SERIALIZABLE
        // (8). It is forwarded without a check, and a null reply fails the boolean unboxing.
        return (boolean) invoke(supportsTransactionIsolationLevel_int, level);
    }

    public boolean supportsTransactions()
                   throws java.sql.SQLException {
        return (boolean) invoke(supportsTransactions, noCallArgs);
    }

    public boolean supportsUnion()
                   throws java.sql.SQLException {
        return (boolean) invoke(supportsUnion, noCallArgs);
    }

    public boolean supportsUnionAll()
                   throws java.sql.SQLException {
        return (boolean) invoke(supportsUnionAll, noCallArgs);
    }

    public boolean updatesAreDetected(int type)
                   throws java.sql.SQLException {
        return (boolean) invoke(updatesAreDetected_int, type);
    }

    public boolean usesLocalFilePerTable()
                   throws java.sql.SQLException {
        return (boolean) invoke(usesLocalFilePerTable, noCallArgs);
    }

    public boolean usesLocalFiles()
                   throws java.sql.SQLException {
        return (boolean) invoke(usesLocalFiles, noCallArgs);
    }

    public java.sql.RowIdLifetime getRowIdLifetime()
                 throws java.sql.SQLException {
        // The cast checks the type only. A RowIdLifetime constant is returned as is, null is
        // returned as null, and any other type throws ClassCastException.
        return (java.sql.RowIdLifetime) invoke(getRowIdLifetime, noCallArgs);
    }

    public java.sql.ResultSet getSchemas(String catalog, String schemaPattern)
                              throws java.sql.SQLException {
        // This two-String overload is routed through getSchemas_String_String. The zero-argument
        // getSchemas field would not match these two arguments.
        return (java.sql.ResultSet) invoke(getSchemas_String_String, catalog, schemaPattern);
    }

    public boolean supportsStoredFunctionsUsingCallSyntax()
                   throws java.sql.SQLException {
        return (boolean) invoke(supportsStoredFunctionsUsingCallSyntax, noCallArgs);
    }

    public boolean autoCommitFailureClosesAllResultSets()
                   throws java.sql.SQLException {
        return (boolean) invoke(autoCommitFailureClosesAllResultSets, noCallArgs);
    }

    public java.sql.ResultSet getClientInfoProperties()
                              throws java.sql.SQLException {
        return (java.sql.ResultSet) invoke(getClientInfoProperties, noCallArgs);
    }

    public java.sql.ResultSet getFunctions(String catalog, String schemaPattern, String functionNamePattern)
                              throws java.sql.SQLException {
        // getFunctions and getProcedures both take three Strings but are separate cached Methods.
        // Each body must stay bound to its own field.
        return (java.sql.ResultSet) invoke(getFunctions_String_String_String, catalog, schemaPattern, functionNamePattern);
    }

    public java.sql.ResultSet getFunctionColumns(String catalog, String schemaPattern, String functionNamePattern, String columnNamePattern)
                              throws java.sql.SQLException {
        return (java.sql.ResultSet) invoke(getFunctionColumns_String_String_String_String, catalog, schemaPattern, functionNamePattern, columnNamePattern);
    }

    /**
     * The raw Class parameter is the erasure of the interface's generic unwrap signature. That is
     * why this method still implements the interface method.
     */
    public Object unwrap(Class iface)
           throws java.sql.SQLException {
        // The reply is returned with no cast, so the type requested through iface is not checked
        // here. A caller assigning the result to a specific type gets that check at the
        // assignment.
        return invoke(unwrap_Class, iface);
    }

    public boolean isWrapperFor(Class iface)
                   throws java.sql.SQLException {
        // Unlike unwrap, the reply here is cast to boolean. A null reply therefore throws
        // NullPointerException rather than reading as false.
        return (boolean) invoke(isWrapperFor_Class, iface);
    }

    public java.sql.ResultSet getPseudoColumns(String catalog, String schemaPattern, String tableNamePattern, String columnNamePattern)
                              throws java.sql.SQLException {
        // The arguments are passed in the same order as getColumns but through getPseudoColumns'
        // own cached Method.
        return (java.sql.ResultSet) invoke(getPseudoColumns_String_String_String_String, catalog, schemaPattern, tableNamePattern, columnNamePattern);
    }

    public boolean generatedKeyAlwaysReturned()
                   throws java.sql.SQLException {
        // No default value is supplied here. If invoke returns null, the unboxing cast throws
        // instead of yielding false.
        return (boolean) invoke(generatedKeyAlwaysReturned, noCallArgs);
    }

}
