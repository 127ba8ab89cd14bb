/*
 * Checks WorkbookInfoGenerator, which turns list control metadata into a workbook description for
 * export. The generator named "multiHeadBillList" lays out a two-row header in which a column
 * group spans its remaining children. It leaves out ignored fields, the column marked invisible,
 * and the 姓名 column, for which the current user has a saved list setting. An empty generator name
 * or no sheets gives null, and an unregistered name raises a business error.
 */
package kd.sit.sitbp.business.helper.excel.model;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.context.RequestContext;
import kd.bos.exception.KDBizException;
import kd.bos.form.ControlTypes;
import kd.bos.orm.store.DataStore;

class WorkbookInfoGeneratorTest {

    /**
     * List metadata in single-quoted JSON: a grid with a plain column, a group of three combo
     * columns, two more plain columns and one column marked visible 0.
     */
    private static final String LIST = "{'type':'BillList','billFormId':'hcsi_sinsurfile','items':["
            + "{'type':'ListGridView','key':'gridview','items':["
            + "{'type':'ListColumn','listFieldKey':'number','caption':'档案编号'},"
            + "{'type':'ListColumnGroup','key':'paygroup','listFieldKey':'paygroup','name':'缴纳信息','items':["
            + "{'type':'ComboListColumn','listFieldKey':'instype','caption':'险种'},"
            + "{'type':'ComboListColumn','listFieldKey':'paystatus','caption':'缴纳状态'},"
            + "{'type':'ComboListColumn','listFieldKey':'paytype','caption':'缴纳方式'}]},"
            + "{'type':'ListColumn','listFieldKey':'name','caption':'姓名'},"
            + "{'type':'ListColumn','listFieldKey':'remark','caption':'备注'},"
            + "{'type':'ListColumn','listFieldKey':'hide','caption':'隐藏','visible':0}]}]}";

    @BeforeEach
    void seed() {
        DataStore.reset();
        // The current user id must match the user of the saved setting seeded below, or that
        // setting is not found.
        RequestContext.get().setCurrUserId(7L);
        // This saved setting for the name column is what keeps 姓名 out of the expected header.
        DataStore.seed("bos_user_config", "user", 7L, "key", "hcsi_sinsurfile",
                "setting", "[{'listFieldKey':'name','visible':10}]");
    }

    /**
     * Builds generator parameters with one sheet keyed by its name, whose value is the parsed
     * control tree.
     */
    private static Map<String, Object> sheet(String name) {
        Map<String, Object> param = new HashMap<>();
        param.put("fileName", "社保档案.xlsx");
        param.put("sheetInfos", Collections.singletonMap(name, ControlTypes.fromJsonString(LIST)));
        return param;
    }

    @Test
    void aColumnGroupSpansItsChildrenInATwoRowHeader() {
        Map<String, Object> param = sheet("档案");
        // Ignored fields are listed per sheet name. paytype drops out of the group, leaving it two
        // children.
        param.put("ignoreFields", Collections.singletonMap("档案", Collections.singletonList("paytype")));

        WorkbookInfo workbook = WorkbookInfoGenerator.generateWith("multiHeadBillList", param);

        assertEquals("社保档案.xlsx", workbook.getFileName());
        // Plain columns beside the group span both header rows (2x1), and the group spans its two
        // children in row 0 (1x2). The children sit in row 1 under the group, which pushes 备注 to
        // column 3.
        SheetInfo sheet = workbook.getSheetInfoList().get(0);
        assertEquals("档案", sheet.getDataKey());
        // Two header rows mean that body data starts at row index 2.
        assertEquals(2, sheet.getBodyRow());
        // caption row,col rowSpan x colSpan, row by row
        assertEquals("档案编号 0,0 2x1|缴纳信息 0,1 1x2|备注 0,3 2x1|险种 1,1 1x1|缴纳状态 1,2 1x1",
                sheet.getHeadCellBar().getHeadCellInfos().stream().map(cell -> cell.getDefaultDesc() + " "
                        + cell.getRowNum() + "," + cell.getColNum() + " " + cell.getRowSpan() + "x"
                        + cell.getColSpan()).collect(Collectors.joining("|")));
        // Index 3 is 险种, the first cell of the second row, and it keeps its field key as its value
        // property.
        assertEquals("instype", sheet.getHeadCellBar().getHeadCellInfos().get(3).getValueProp());
    }

    @Test
    void noNameOrNoSheetsGiveNoWorkbookAndAnUnknownGeneratorFails() {
        // An empty name or a map without sheetInfos gives null, while an unknown name with valid
        // sheets throws.
        assertNull(WorkbookInfoGenerator.generateWith("", sheet("档案")));
        assertNull(WorkbookInfoGenerator.generateWith("multiHeadBillList", new HashMap<>()));
        assertThrows(KDBizException.class, () -> WorkbookInfoGenerator.generateWith("pivot", sheet("档案")));
    }
}
