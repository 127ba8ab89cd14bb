/*
 * Checks CellStyleFactory, which builds POI cell styles and fonts from name-value parameter maps
 * through named generators. It can also clone a style or font and apply new parameters on top. The
 * tests confirm that clones leave their source untouched and that an unknown generator or an
 * unconvertible value is skipped rather than fatal.
 */
package kd.sit.sitbp.business.helper.excel.cellstyle;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.HashMap;
import java.util.Map;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.BorderStyle;
import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.Font;
import org.apache.poi.ss.usermodel.HorizontalAlignment;
import org.apache.poi.ss.usermodel.Workbook;
import org.junit.jupiter.api.Test;

class CellStyleFactoryTest {

    private final Workbook wb = new HSSFWorkbook();

    /**
     * Takes alternating names and values; an odd count fails when it reaches the missing value.
     */
    private static Map<String, Object> params(Object... nameValues) {
        Map<String, Object> params = new HashMap<>();
        for (int i = 0; i < nameValues.length; i += 2) {
            params.put((String) nameValues[i], nameValues[i + 1]);
        }
        return params;
    }

    /**
     * Fonts are looked up by the style's index in this workbook, so styles and fonts must come
     * from the same workbook.
     */
    private Font fontOf(CellStyle style) {
        return wb.getFontAt(style.getFontIndexAsInt());
    }

    @Test
    void aClonedStyleGetsABoldFontAndItsOwnAlignment() {
        CellStyle body = CellStyleFactory.generateCellStyle(wb, params("border", "THIN", "alignment", "LEFT"),
                "customParam");

        // The nested "font" map sets bold and a fontHeight given as a string, which is converted.
        // In POI's twentieths of a point, 240 is 12 points.
        CellStyle head = CellStyleFactory.cloneCellStyle(wb, body, params("alignment", "CENTER",
                "font", params("bold", true, "fontHeight", "240")));

        assertEquals(HorizontalAlignment.CENTER, head.getAlignment());
        // The border carries over from the cloned style, while the alignment is replaced.
        assertEquals(BorderStyle.THIN, head.getBorderTop());
        assertTrue(fontOf(head).getBold());
        assertEquals(240, fontOf(head).getFontHeight());
        // The source style keeps its alignment and its non-bold font, so the clone got a font of
        // its own rather than changing the shared one.
        assertEquals(HorizontalAlignment.LEFT, body.getAlignment());
        assertFalse(fontOf(body).getBold());

        // 未登记的生成器名称记日志后跳过，其余生成器和参数照常生效
        CellStyle misspelt = CellStyleFactory.generateCellStyle(wb, params("alignment", "RIGHT"), "customParm",
                "customParam");
        assertEquals(HorizontalAlignment.RIGHT, misspelt.getAlignment());
    }

    @Test
    void aFontValueThatDoesNotConvertKeepsTheSourceValue() {
        // The source font is 10 points, which POI stores as 200 twentieths.
        Font source = wb.createFont();
        source.setFontName("宋体");
        source.setFontHeightInPoints((short) 10);

        Font font = CellStyleFactory.cloneFont(source, wb, params("fontHeight", "tall", "italic", "1",
                "fontName", "黑体", "size", 20));

        // "tall" does not convert, so the height stays at the source's 200, and the extra "size"
        // entry does not change it either.
        assertEquals(200, font.getFontHeight());
        // The string "1" is accepted as true for italic, and the new font name applies to the
        // clone only.
        assertTrue(font.getItalic());
        assertEquals("黑体", font.getFontName());
        assertEquals("宋体", source.getFontName());
    }
}
