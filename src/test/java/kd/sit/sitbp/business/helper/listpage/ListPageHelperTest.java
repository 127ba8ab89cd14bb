/*
 * Checks how ListPageHelper turns a registered list layout for hcsi_sinsurfile and the current
 * user's saved column settings into column entities, a default sort order and sets of visible
 * columns. seed() clears the store, makes user 7 the current user, registers LIST as the layout
 * and stores that user's column config. Every test therefore reads the same metadata and the same
 * personal settings.
 */
package kd.sit.sitbp.business.helper.listpage;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.context.RequestContext;
import kd.bos.form.FormMetadataCache;
import kd.bos.orm.store.DataStore;
import kd.sit.sitbp.common.util.datatype.DataTypeEnum;

class ListPageHelperTest {

    /**
     * The layout nests a column group inside the grid, so startdate, createtime, amount and enable
     * sit one level down. One column has no listFieldKey and card is a CardListColumn; neither
     * appears among the expected default columns.
     */
    private static final String LIST = "{'type':'BillList','items':[{'type':'ListGridView','key':'gridview','items':["
            + "{'type':'ListColumn','listFieldKey':'number','caption':'编码','seq':1,'columnOrder':true,'order':'ASC','sortType':'ASC'},"
            + "{'type':'ListColumn','listFieldKey':'name','caption':'姓名','seq':2,'order':'DESC','sortType':'DESC'},"
            + "{'type':'ListColumnGroup','key':'grp','items':["
            + "{'type':'DateListColumn','listFieldKey':'startdate','caption':'生效日期','displayFormatString':'yyyy/MM',"
            + "'columnOrder':true,'order':'DESC','sortType':'DESC'},"
            + "{'type':'TimeListColumn','listFieldKey':'createtime','caption':'创建时间'},"
            + "{'type':'DecimalListColumn','listFieldKey':'amount','caption':'金额'},"
            + "{'type':'CheckBoxListColumn','listFieldKey':'enable','caption':'启用'}]},"
            + "{'type':'CardListColumn','listFieldKey':'card','caption':'卡片'},"
            + "{'type':'ListColumn','caption':'无字段'},"
            + "{'type':'ListColumn','listFieldKey':'remark','caption':'备注'}]}]}";

    @BeforeEach
    void seed() {
        DataStore.reset();
        RequestContext.get().setCurrUserId(7L);
        FormMetadataCache.registerListMeta("hcsi_sinsurfile", LIST);
        // The setting gives remark visible 10 and name visible 1, and the second test shows the
        // lookup view and the full list read these two values differently.
        DataStore.seed("bos_user_config", "user", 7L, "key", "hcsi_sinsurfile",
                "setting", "[{'listFieldKey':'remark','visible':10},{'listFieldKey':'name','visible':1}]");
    }

    @Test
    void columnsTypesAndSortOrderOfTheListLeaveOutTheHiddenColumn() {
        List<ColumnEntity> columns = ListPageHelper.getColumnEntitiesOf("hcsi_sinsurfile");

        // Columns follow seq, with the group's columns kept in place; remark, card and the keyless
        // column are not in the result.
        assertEquals("number,name,startdate,createtime,amount,enable",
                columns.stream().map(ColumnEntity::getListFieldKey).collect(Collectors.joining(",")));
        ColumnEntity date = columns.get(2);
        assertEquals(DataTypeEnum.DATE, date.getDataType());
        assertEquals("yyyy/MM", date.getDisplayFormatString());
        // createtime has no display format in the layout, yet it comes back with yyyy-MM-dd.
        assertEquals("yyyy-MM-dd", columns.get(3).getDisplayFormatString());
        assertEquals(DataTypeEnum.BIG_DECIMAL, columns.get(4).getDataType());
        // The check-box column enable is typed STRING and flagged as a combo column.
        assertEquals(DataTypeEnum.STRING, columns.get(5).getDataType());
        assertTrue(columns.get(5).getComboListColumn());
        // name has a sort type but is not a sorting column
        assertEquals("number ASC,startdate DESC", ListPageHelper.getOrderFromMetaCfg("hcsi_sinsurfile").toString());
    }

    @Test
    void theLookupViewAndTheFullListReadVisibilityTheirOwnWay() {
        // The result is sorted before comparing so its iteration order does not matter; fseq
        // appears in both results although the layout has no such column.
        assertEquals("[fseq, name]", ListPageHelper.getUserListColumnsVisible("hcsi_sinsurfile", false).stream()
                .sorted().collect(Collectors.toList()).toString());
        assertEquals("[fseq, remark]", ListPageHelper.getUserListColumnsVisible("hcsi_sinsurfile", true).stream()
                .sorted().collect(Collectors.toList()).toString());
        // With both flags false, one column more than the six default columns is returned.
        assertEquals(7, ListPageHelper.getColumnEntitiesOf("hcsi_sinsurfile", false, false).size());
        // An unknown form gives an empty list.
        assertTrue(ListPageHelper.getColumnEntitiesOf("hcsi_unknown").isEmpty());
    }
}
