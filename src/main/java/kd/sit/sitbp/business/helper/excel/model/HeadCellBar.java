/*
 * Holds all header cells of a sheet in one list. Cells are appended in call order, and
 * WorkbookInfo.ready later sorts this same live list by row, then column.
 */
package kd.sit.sitbp.business.helper.excel.model;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 表头（全部表头单元格）
 */
public class HeadCellBar {

    private final List<HeadCellInfo> headCellInfos = new ArrayList<>(10);

    public List<HeadCellInfo> getHeadCellInfos() {
        return headCellInfos;
    }

    public void addHeadCellInfos(HeadCellInfo... headCellInfo) {
        headCellInfos.addAll(Arrays.asList(headCellInfo));
    }
}
