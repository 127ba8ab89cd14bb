/*
 * Describes one sheet: its name, the key of its rows in WorkbookInfo's data map, the row where
 * data starts, and its header cells. bodyRow is a plain int set by the caller; nothing here ties
 * it to the number of header rows.
 */
package kd.sit.sitbp.business.helper.excel.model;

/**
 * 页签信息
 */
public class SheetInfo {

    /** 页签名称 */
    private String name;

    /** 页签数据在工作簿数据中的标识 */
    private String dataKey;

    /** 数据起始行 */
    private int bodyRow;

    /** 表头 */
    private HeadCellBar headCellBar;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDataKey() {
        return dataKey;
    }

    public void setDataKey(String dataKey) {
        this.dataKey = dataKey;
    }

    public int getBodyRow() {
        return bodyRow;
    }

    public void setBodyRow(int bodyRow) {
        this.bodyRow = bodyRow;
    }

    /**
     * Null when the sheet has no header; WorkbookInfo.ready skips such sheets.
     */
    public HeadCellBar getHeadCellBar() {
        return headCellBar;
    }

    public void setHeadCellBar(HeadCellBar headCellBar) {
        this.headCellBar = headCellBar;
    }
}
