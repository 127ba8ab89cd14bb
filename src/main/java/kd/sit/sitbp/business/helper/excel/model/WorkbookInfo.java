/*
 * A workbook to export: file name, its sheets, and the data rows of each sheet, found in the data
 * map under the sheet's data key. ready sorts the header cells in place, so it should run after
 * all cells are added and before rows are written.
 */
package kd.sit.sitbp.business.helper.excel.model;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

/**
 * 工作簿信息：文件名、页签及各页签的数据（按页签数据标识）
 */
public class WorkbookInfo {

    private String fileName;

    /**
     * Starts as an empty list, so ready can loop even when no sheets were set; setSheetInfoList
     * replaces the list.
     */
    private List<SheetInfo> sheetInfoList = new ArrayList<>(0);

    /**
     * Null until it is set.
     */
    private Map<String, List<?>> dataListMap;

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public List<SheetInfo> getSheetInfoList() {
        return sheetInfoList;
    }

    public void setSheetInfoList(List<SheetInfo> sheetInfoList) {
        this.sheetInfoList = sheetInfoList;
    }

    public Map<String, List<?>> getDataListMap() {
        return dataListMap;
    }

    public void setDataListMap(Map<String, List<?>> dataListMap) {
        this.dataListMap = dataListMap;
    }

    /**
     * 表头单元格按行、再按列排好，供逐行写出
     */
    public void ready() {
        for (SheetInfo sheetInfo : sheetInfoList) {
            if (sheetInfo.getHeadCellBar() != null) {
                // Sorts by row, then column. For example, cells at (row 1, col 0), (0, 2) and (0,
                // 0) come out as (0, 0), (0, 2), (1, 0).
                sheetInfo.getHeadCellBar().getHeadCellInfos().sort(
                        Comparator.comparingInt(HeadCellInfo::getRowNum).thenComparingInt(HeadCellInfo::getColNum));
            }
        }
    }
}
