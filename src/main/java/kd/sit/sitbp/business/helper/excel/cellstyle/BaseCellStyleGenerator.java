package kd.sit.sitbp.business.helper.excel.cellstyle;

import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.Workbook;

/**
 * 单元格样式生成器
 */
public abstract class BaseCellStyleGenerator {

    /**
     * 将样式设置写入单元格样式
     *
     * @param cellStyle 单元格样式
     * @param wb Excel workbook
     */
    public abstract void decorate(CellStyle cellStyle, Workbook wb);
}
