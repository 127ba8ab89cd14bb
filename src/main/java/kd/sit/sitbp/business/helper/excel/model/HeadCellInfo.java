/*
 * One header cell: its top row and left column, how many columns and rows it spans, its caption
 * and the property whose values fill the column below it. Positions and spans are plain ints with
 * no checks.
 */
package kd.sit.sitbp.business.helper.excel.model;

/**
 * 表头单元格：位置、合并行列数、标题及对应的取值属性
 */
public class HeadCellInfo {

    /**
     * Column index, the secondary sort key in WorkbookInfo.ready.
     */
    private int colNum;

    /**
     * Row index, the primary sort key in WorkbookInfo.ready.
     */
    private int rowNum;

    private int colSpan;

    private int rowSpan;

    /** 标题 */
    private String defaultDesc;

    /** 取值属性，分组单元格为空 */
    private String valueProp;

    public int getColNum() {
        return colNum;
    }

    public void setColNum(int colNum) {
        this.colNum = colNum;
    }

    public int getRowNum() {
        return rowNum;
    }

    public void setRowNum(int rowNum) {
        this.rowNum = rowNum;
    }

    public int getColSpan() {
        return colSpan;
    }

    public void setColSpan(int colSpan) {
        this.colSpan = colSpan;
    }

    public int getRowSpan() {
        return rowSpan;
    }

    public void setRowSpan(int rowSpan) {
        this.rowSpan = rowSpan;
    }

    public String getDefaultDesc() {
        return defaultDesc;
    }

    public void setDefaultDesc(String defaultDesc) {
        this.defaultDesc = defaultDesc;
    }

    public String getValueProp() {
        return valueProp;
    }

    public void setValueProp(String valueProp) {
        this.valueProp = valueProp;
    }
}
