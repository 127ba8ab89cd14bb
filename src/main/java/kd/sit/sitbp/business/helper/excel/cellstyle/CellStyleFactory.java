/*
 * Builds Apache POI cell styles and fonts for a workbook. A style starts either fresh or as an
 * attribute-by-attribute copy of an existing style. It then passes through generators looked up by
 * name from the CellStyleGeneratorSupplier extension point, in the order given, and finally
 * through a CustomParamCellStyleGenerator fed with the caller's map, so the map's settings are
 * written last. A failed lookup is logged and that generator is skipped; cloneFont copies a font
 * and overrides chosen attributes from a map.
 */
package kd.sit.sitbp.business.helper.excel.cellstyle;

import java.util.Map;

import kd.bos.extension.ExtensionFactory;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.sit.sitbp.common.util.datatype.BaseDataConverter;

import org.apache.commons.collections.MapUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.Font;
import org.apache.poi.ss.usermodel.Workbook;

/**
 * 单元格样式工厂类
 */
public class CellStyleFactory {

    private static final Log log = LogFactory.getLog(CellStyleFactory.class);

    /**
     * Registry resolved once when the class loads; getGeneratorByName asks it for a supplier by
     * name.
     */
    private static final ExtensionFactory<CellStyleGeneratorSupplier> SUPPLIER_MAP = ExtensionFactory.getExtensionFacotry(CellStyleGeneratorSupplier.class);


    /**
     * @param wb Excel workbook
     * @param param  自定义单元格样式
     * @return 使用自定义参数进行渲染单元格样式
     */
    public static CellStyle generateCellStyle(Workbook wb, Map<String, Object> param, String generatorName) {
        // A new style is created in the workbook on every call, even when the same name and map
        // were used before.
        CellStyle cellStyle = wb.createCellStyle();
        if (!StringUtils.isEmpty(generatorName)) {
        	BaseCellStyleGenerator prevGenerator = getGeneratorByName(generatorName, param);
            if (prevGenerator != null) {
            	prevGenerator.decorate(cellStyle, wb);
            }
        }
        // The map is applied after the named generator on the same style, so its settings are the
        // last ones written.
        if (!MapUtils.isEmpty(param)) {
            new CustomParamCellStyleGenerator().ofParams(param).decorate(cellStyle, wb);
        }
        return cellStyle;
    }

    /**
     * Copies the source style into a new style of wb and then decorates the copy exactly as
     * decorate does; fromStyle itself is not modified here.
     */
    public static CellStyle cloneCellStyle(Workbook wb,CellStyle fromStyle, Map<String, Object> param, String ...generatorNames){
        CellStyle toStyle = wb.createCellStyle();
        toStyle.setAlignment(fromStyle.getAlignment());
        //边框和边框颜色
        toStyle.setBorderBottom(fromStyle.getBorderBottom());
        toStyle.setBorderLeft(fromStyle.getBorderLeft());
        toStyle.setBorderRight(fromStyle.getBorderRight());
        toStyle.setBorderTop(fromStyle.getBorderTop());
        toStyle.setTopBorderColor(fromStyle.getTopBorderColor());
        toStyle.setBottomBorderColor(fromStyle.getBottomBorderColor());
        toStyle.setRightBorderColor(fromStyle.getRightBorderColor());
        toStyle.setLeftBorderColor(fromStyle.getLeftBorderColor());

        //背景填充颜色
        toStyle.setFillBackgroundColor(fromStyle.getFillBackgroundColor());
        toStyle.setFillForegroundColor(fromStyle.getFillForegroundColor());

        //其他
        toStyle.setDataFormat(fromStyle.getDataFormat());
        toStyle.setFillPattern(fromStyle.getFillPattern());
        // The font is looked up in wb by the source style's font index, so fromStyle must belong
        // to the same workbook; the copy shares that font rather than owning a new one, so use
        // cloneFont to change it separately.
        toStyle.setFont(wb.getFontAt(fromStyle.getFontIndexAsInt()));
        toStyle.setHidden(fromStyle.getHidden());
        toStyle.setIndention(fromStyle.getIndention());
        toStyle.setLocked(fromStyle.getLocked());
        toStyle.setRotation(fromStyle.getRotation());
        toStyle.setVerticalAlignment(fromStyle.getVerticalAlignment());
        toStyle.setWrapText(fromStyle.getWrapText());

        decorate(wb, toStyle, param, generatorNames);
        return toStyle;
    }

    /**
     * @param wb Excel workbook
     * @param param  自定义单元格样式
     * @param generatorNames 单元格样式生成器的扩展名
     * @return 使用自定义参数进行渲染单元格样式
     */
    public static CellStyle generateCellStyle(Workbook wb, Map<String, Object> param, String ...generatorNames) {
    	// A call with exactly one name string binds to the single-name overload above, because
    	// Java tries fixed arity before varargs; both produce the same result.
    	CellStyle cellStyle = wb.createCellStyle();
    	decorate(wb, cellStyle, param, generatorNames);
        return cellStyle;
    }

    public static void decorate(Workbook wb, CellStyle cellStyle, Map<String, Object> param, String[] generatorNames) {
        // Names run in array order and null or empty names are skipped; for example {"a", "", "b"}
        // runs a, then b, then the map step.
        if (generatorNames != null) {
            for (String name : generatorNames) {
                if (!StringUtils.isEmpty(name)) {
                	BaseCellStyleGenerator prevGenerator = getGeneratorByName(name, param);
                    if (prevGenerator != null) {
                    	prevGenerator.decorate(cellStyle, wb);
                    }
                }
            }
        }
        // A null or empty map skips the parameter step entirely.
        if (param != null && param.size() > 0) {
            new CustomParamCellStyleGenerator().ofParams(param).decorate(cellStyle, wb);
        }
    }

    private static BaseCellStyleGenerator getGeneratorByName(String name, Map<String, Object> param) {
    	CellStyleGeneratorSupplier extension;
    	try {
			// A lookup that throws is logged and yields null, which callers treat as skipping this
			// generator.
			extension = SUPPLIER_MAP.getExtension(name);
		} catch (Exception e) {
			log.error("CellStyleFactory getGeneratorByName error:", e);
			return null;
		}
		BaseCellStyleGenerator supply = extension.supply();
        // A supplied CustomParamCellStyleGenerator receives the same map, so with a non-empty map
        // those parameters are applied once by it and once more by the final map step in decorate.
        if (supply instanceof CustomParamCellStyleGenerator) {
        	((CustomParamCellStyleGenerator) supply).ofParams(param);
        }
        return supply;
    }

    /**
     * Copies nine font attributes into a new font of wb, then lets fontParams override any of them
     * by key.
     */
    public static Font cloneFont(Font font,Workbook wb,Map<String, Object> fontParams){
        Font newFont = wb.createFont();
        newFont.setBold(     font.getBold());
        newFont.setColor(    font.getColor());
        newFont.setItalic(   font.getItalic());
        newFont.setCharSet(  font.getCharSet());
        newFont.setTypeOffset(font.getTypeOffset());
        newFont.setFontHeight(font.getFontHeight());

        newFont.setFontName( font.getFontName());
        newFont.setStrikeout(font.getStrikeout());
        newFont.setUnderline(font.getUnderline());
        // 传参
        if (fontParams != null && fontParams.size() >0){
        	for (Map.Entry<String, Object> entry : fontParams.entrySet()) {
				// Keys are matched exactly and case-sensitively, and unknown keys are ignored.
				// Each value is converted to the setter's type, with the source font's value
				// passed as the fallback argument.
				switch (entry.getKey()) {
				case "bold":
					newFont.setBold(BaseDataConverter.convert(entry.getValue(), Boolean.class, font.getBold()));
					break;
				case "color":
					newFont.setColor(BaseDataConverter.convert(entry.getValue(), Short.class, font.getColor()));
					break;
				case "italic":
					newFont.setItalic(BaseDataConverter.convert(entry.getValue(), Boolean.class, font.getItalic()));
					break;
				case "charSet":
					newFont.setCharSet(BaseDataConverter.convert(entry.getValue(), Integer.class, font.getCharSet()));
					break;
				case "typeOffset":
					newFont.setTypeOffset(BaseDataConverter.convert(entry.getValue(), Short.class, font.getTypeOffset()));
					break;
				// POI font heights are in twentieths of a point, so a value of 240 means 12 pt.
				case "fontHeight":
					newFont.setFontHeight(BaseDataConverter.convert(entry.getValue(), Short.class, font.getFontHeight()));
					break;
				case "fontName":
					newFont.setFontName(BaseDataConverter.convert(entry.getValue(), String.class, font.getFontName()));
					break;
				case "strikeout":
					newFont.setStrikeout(BaseDataConverter.convert(entry.getValue(), Boolean.class, font.getStrikeout()));
					break;
				case "underline":
					newFont.setUnderline(BaseDataConverter.convert(entry.getValue(), Byte.class, font.getUnderline()));
					break;
				default:
					break;
				}
			}
        }
        return newFont;
    }
}
