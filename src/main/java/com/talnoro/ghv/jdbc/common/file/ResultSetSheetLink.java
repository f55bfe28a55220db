package com.talnoro.ghv.jdbc.common.file;

/**
 * Represent a sheet that contains tables that provide access to ResultSets.
 */
public class ResultSetSheetLink {

    private final String sheetName;

    /**
     * Represents a sheet in a workbook.
     * 
     * @param sheetName
     *            the name of the sheet that contains the link table objects.
     */
    public ResultSetSheetLink(final String sheetName) {
        this.sheetName = sheetName;
    }

    /**
     * @return the name of the sheet.
     */
    public String getSheetName() {
        return this.sheetName;
    }
}
