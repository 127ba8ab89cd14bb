/*
 * Applies a map of named settings to a POI cell style. Each key picks a style property, and its
 * value is turned into a string and parsed into what POI expects. The class is also its own
 * supplier, and each supply call hands out a new instance with empty params, so ofParams must be
 * called on that instance before decorate. Keys that match no case are ignored.
 */
package kd.sit.sitbp.business.helper.excel.cellstyle;

import java.util.HashMap;
import java.util.Map;

import kd.sit.sitbp.common.util.datatype.BaseDataConverter;

import org.apache.poi.ss.usermodel.BorderStyle;
import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.FillPatternType;
import org.apache.poi.ss.usermodel.HorizontalAlignment;
import org.apache.poi.ss.usermodel.VerticalAlignment;
import org.apache.poi.ss.usermodel.Workbook;

/**
 * 自定义参数单元格样式生成器：alignment、verticalAlignment、border、fillPattern 取 POI 枚举名，
 * fillForegroundColor 取颜色索引，dataFormat 取格式串，wrapText 取布尔值，font 取字体参数（见 CellStyleFactory.cloneFont）
 */
public class CustomParamCellStyleGenerator extends BaseCellStyleGenerator implements CellStyleGeneratorSupplier {

    /**
     * Starts empty, so decorate changes nothing until ofParams is given a non-empty map.
     */
    private Map<String, Object> params = new HashMap<>(0);

    public CustomParamCellStyleGenerator ofParams(Map<String, Object> params) {
        // A null argument becomes an empty map. A given map is kept by reference, so later changes
        // to it show up in decorate.
        this.params = params == null ? new HashMap<>(0) : params;
        return this;
    }

    @Override
    public BaseCellStyleGenerator supply() {
        // Returns a new instance rather than this, so each caller gets its own params.
        return new CustomParamCellStyleGenerator();
    }

    @Override
    @SuppressWarnings("unchecked")
    public void decorate(CellStyle cellStyle, Workbook wb) {
        for (Map.Entry<String, Object> entry : params.entrySet()) {
            // Every value is first turned into a string; only the font branch uses the raw value,
            // casting it to a map.
            String value = BaseDataConverter.toString(entry.getValue());
            switch (entry.getKey()) {
                case "alignment":
                    // Enum valueOf needs the exact constant name, for example CENTER; any other
                    // text throws IllegalArgumentException. The same holds for the vertical
                    // alignment, border and fill pattern branches.
                    cellStyle.setAlignment(HorizontalAlignment.valueOf(value));
                    break;
                case "verticalAlignment":
                    cellStyle.setVerticalAlignment(VerticalAlignment.valueOf(value));
                    break;
                case "border":
                    // One border style is set on all four sides.
                    BorderStyle border = BorderStyle.valueOf(value);
                    cellStyle.setBorderTop(border);
                    cellStyle.setBorderBottom(border);
                    cellStyle.setBorderLeft(border);
                    cellStyle.setBorderRight(border);
                    break;
                case "fillPattern":
                    cellStyle.setFillPattern(FillPatternType.valueOf(value));
                    break;
                case "fillForegroundColor":
                    // The current colour index is passed as the fallback for the short conversion.
                    cellStyle.setFillForegroundColor(BaseDataConverter.convert(value, Short.class,
                            cellStyle.getFillForegroundColor()));
                    break;
                case "dataFormat":
                    // getFormat returns the index of the format string and registers it in the
                    // workbook if it is new.
                    cellStyle.setDataFormat(wb.createDataFormat().getFormat(value));
                    break;
                case "wrapText":
                    // The current wrap flag is passed as the fallback for the boolean conversion.
                    cellStyle.setWrapText(BaseDataConverter.convert(value, Boolean.class, cellStyle.getWrapText()));
                    break;
                case "font":
                    // 在当前字体的副本上修改，不影响共用该字体的其他样式
                    cellStyle.setFont(CellStyleFactory.cloneFont(wb.getFontAt(cellStyle.getFontIndexAsInt()), wb,
                            (Map<String, Object>) entry.getValue()));
                    break;
                default:
                    break;
            }
        }
    }
}
