/*
 * Keeps the parameters of one stored procedure in four parallel lists: name, JDBC procedure column
 * type, data type text and a use-in-select flag, where index i in every list describes the same
 * parameter. Parameters are added from a driver's procedure column metadata row, from a row of
 * stored parameter data, or as a blank input. Every add and delete changes all four lists
 * together, which keeps them the same length. The type codes are the DatabaseMetaData
 * procedureColumn constants, which isInput, isOutput and the two counters classify.
 */
package com.talnoro.ghv.jdbc.common;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * List of JDBC parameters. Each parameter has a name, a datatype and a {@link #useInSelect}
 * flag.
 *
 */
public class ParameterList {

	private final List<String> columnNames = new ArrayList<String>();
	private final List<Integer> columnTypes = new ArrayList<Integer>();
	private final List<String> columnDataTypes = new ArrayList<String>();
	private final List<Boolean> columnUseInSelect = new ArrayList<Boolean>();

	/**
	 * Add parameter based on the information in the JDBC database metadata.
	 * @param support
	 * @param resultSet
	 * @param conn
	 * @param connectionKey
	 * @throws SQLException
	 */
	public void addParameterFromMetaData(VendorSupport support, ResultSet resultSet, Connection conn, String connectionKey) throws SQLException {
		ColumnDefinition definition = new ColumnDefinition(support, resultSet, null, null, true, conn, connectionKey);
		// The switch below reads this type code to choose between skipping the row and recording
		// the parameter.
		int type = resultSet.getInt("COLUMN_TYPE");
		switch (type) {
		// Result and return columns are skipped before any list is touched, so the lists stay the
		// same length.
		case DatabaseMetaData.procedureColumnResult:
		case DatabaseMetaData.procedureColumnReturn:
			// ignore output parameters that are lumped in with the input parameters, we will
			// get them from executed result sets
			return;
		}
		String dataType = definition.getType(support);
		columnTypes.add(type);
		columnNames.add(definition.getName());
		columnDataTypes.add(dataType);
		// Only In and InOut parameters ask the definition whether they can be used in a select;
		// every other type keeps false.
		boolean use = false;
		switch (type) {
		case DatabaseMetaData.procedureColumnIn:
		case DatabaseMetaData.procedureColumnInOut:
			use = definition.canBeUsedInSelect(support);
			break;
		}
		columnUseInSelect.add(use);
	}

	/**
	 * Reads the row the cursor is already on, so the caller must have positioned parmSet first.
	 */
	public void addParameterFromStoredData(ResultSet parmSet) throws SQLException {
		columnNames.add(parmSet.getString(StoredProcedureConstants.PARM_NAME_COL));
		columnTypes.add(parmSet.getInt(StoredProcedureConstants.PARM_TYPE_COL));
		columnDataTypes.add(parmSet.getString(StoredProcedureConstants.PARM_DATA_TYPE_COL));
		String flags = parmSet.getString(StoredProcedureConstants.PARM_FLAGS_COL);
		boolean use = StoredProcedureHelper.isFlagSet(StoredProcedureConstants.FLAG.USE_PARAM_IN_SELECTION, flags);
		columnUseInSelect.add(Boolean.valueOf(use));
	}

	/**
	 * Adds a placeholder input parameter with null name and data type that is selected by default.
	 */
	public void addParameter() {
		columnNames.add(null);
		columnTypes.add(DatabaseMetaData.procedureColumnIn);
		columnDataTypes.add(null);
		columnUseInSelect.add(Boolean.TRUE);
	}

	/**
	 * Later parameters shift down one index; an out-of-range index throws on the first list before
	 * any list changes.
	 */
	public void deleteParameter(int index) {
		columnNames.remove(index);
		columnTypes.remove(index);
		columnDataTypes.remove(index);
		columnUseInSelect.remove(index);
	}

	public int size() {
		return columnTypes.size();
	}

	public int getType(int i) {
		return columnTypes.get(i).intValue();
	}

	public String getName(int i) {
		return columnNames.get(i);
	}

	public String getDataType(int i) {
		return columnDataTypes.get(i);
	}

	public void setType(int i, int t) {
		columnTypes.set(i, t);
	}

	public void setName(int i, String n) {
		columnNames.set(i, n);
	}

	public void setDataType(int i, String t) {
		columnDataTypes.set(i, t);
	}

	public boolean useInSelect(int i) {
		return columnUseInSelect.get(i).booleanValue();
	}

	/**
	 * InOut counts as both input and output, so it is counted by both counters below.
	 */
	public boolean isInput(int i) {
		switch (getType(i)) {
		case DatabaseMetaData.procedureColumnIn:
		case DatabaseMetaData.procedureColumnInOut:
			return true;
		default:
			return false;
		}
	}

	public boolean isOutput(int i) {
		switch (getType(i)) {
		case DatabaseMetaData.procedureColumnInOut:
		case DatabaseMetaData.procedureColumnOut:
			return true;
		default:
			return false;
		}
	}

	/**
	 * For In (selected), InOut (not selected) and Out parameters, this returns 1.
	 */
	public int activeInParameters() {
		int total = 0;
		for (int i = 0; i < size(); ++i) {
			if (isInput(i) && useInSelect(i)) {
				++total;
			}
		}
		return total;
	}

	/**
	 * For the same In, InOut and Out list, this returns 2.
	 */
	public int outParameters() {
		int total = 0;
		for (int i = 0; i < size(); ++i) {
			if (isOutput(i)) {
				++total;
			}
		}
		return total;
	}
}
