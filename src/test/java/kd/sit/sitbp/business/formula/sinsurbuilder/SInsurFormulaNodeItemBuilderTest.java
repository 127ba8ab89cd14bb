/*
 * Checks the formula node builders for social-insurance data. The item builder turns seeded
 * insurance items into a root node followed by item nodes, and per-node conditions decide each
 * node's visibility. The job-level builder turns configured child entities into nodes under their
 * root. The same builders are found again as unique-code resolvers by prefix. Each test seeds the
 * in-memory DataStore itself, calls a builder's rootWithAllNode and inspects the returned
 * TreeNodeItem list.
 */
package kd.sit.sitbp.business.formula.sinsurbuilder;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.TextProp;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.store.DataStore;
import kd.hr.hbp.business.service.formula.entity.item.CalItem;
import kd.hr.hbp.business.service.formula.entity.item.TreeNodeItem;
import kd.hr.hbp.business.service.formula.enums.DataTypeEnum;
import kd.sdk.sit.sitbp.business.internal.spi.ISInsurCalItemUniCodeResolverService;
import kd.sdk.sit.sitbp.common.Pair;
import kd.sdk.sit.sitbp.common.SInsurFormulaConditionDTO;
import kd.sdk.sit.sitbp.common.SInsurFormulaEntity;
import kd.sit.sitbp.common.enums.CalDataTypeEnum;

class SInsurFormulaNodeItemBuilderTest {

    @Test
    void insuranceItemsAreListedInGroupOrderAndOnlyAuthorizedOnesShown() {
        DataStore.register("sitbs_insuranceitem", new TextProp("name"), new TextProp("number"),
                new BasedataProp("group", "sitbs_insuranceitemgroup"), new BasedataProp("datatype", "sitbs_datatype"),
                new TextProp("country"), new TextProp("status"), new TextProp("enable"));
        // Group "02" is seeded before "01", yet the expected list starts with the group 01 items,
        // so nodes follow group order and not insertion order.
        Object second = DataStore.seed("sitbs_insuranceitemgroup", "number", "02").getPkValue();
        Object first = DataStore.seed("sitbs_insuranceitemgroup", "number", "01").getPkValue();
        Object base = item("养老基数", "001", second, 1L, "1").getPkValue();
        item("医疗基数", "002", second, 1L, "1");
        item("停用项目", "001", first, 1L, "0");
        item("他国项目", "002", first, 2L, "1");
        // Only the "II" entry carries a filter. The "JL" entry maps to null, and the builder has
        // to cope with that because the test expects normal output.
        Map<String, List<QFilter>> nodeFilters = new HashMap<>();
        nodeFilters.put("II", Collections.singletonList(new QFilter("number", "=", "001")));
        nodeFilters.put("JL", null);
        Map<String, SInsurFormulaConditionDTO> conditions = Collections.singletonMap("II",
                new SInsurFormulaConditionDTO(1L, nodeFilters));

        List<TreeNodeItem> nodes = new ISInsurItemFormulaNodeItemBuilderService()
                .rootWithAllNode(new SInsurFormulaEntity("II", "", "社保项目"), Collections.emptyList(), conditions);

        assertEquals(Arrays.asList("社保项目", "停用项目", "他国项目", "养老基数", "医疗基数"),
                nodes.stream().map(TreeNodeItem::getName).collect(Collectors.toList()));
        // Only the root and 养老基数 are shown. 养老基数 passes the number = 001 filter and is enabled,
        // 停用项目 has the same number but enable "0", and the other two have number 002. Hidden items
        // still stay in the list.
        assertEquals(Arrays.asList(true, false, false, true, false),
                nodes.stream().map(TreeNodeItem::isShow).collect(Collectors.toList()));
        // Index 3 is 养老基数. Its unique code joins the node prefix and the record's primary key with
        // an underscore, its parent is the root id, and its money data type comes from the
        // CalDataTypeEnum id seeded in item().
        CalItem item = (CalItem) nodes.get(3);
        assertEquals("II_" + base, item.getUniCode());
        assertEquals("II", item.getParentId());
        assertEquals(DataTypeEnum.MONEY, item.getDataType());
    }

    @Test
    void jobLevelAndOccupationNodesComeFromTheirConfiguredChildren() {
        // Given a root and one configured child, the job-level builder returns exactly two nodes,
        // and it accepts an empty condition map.
        List<TreeNodeItem> nodes = new ISInsurJobLevelInfoFormulaNodeItemBuilderService().rootWithAllNode(
                new SInsurFormulaEntity("JL", "", "职级信息"),
                Collections.singletonList(new SInsurFormulaEntity("joblevel", "JL", "职级")), Collections.emptyMap());

        assertEquals(2, nodes.size());
        assertEquals("JL", nodes.get(0).getId());
        // A child id is the root id, an underscore and the child's own id, and the child's parent
        // is the root.
        assertEquals("JL_joblevel", nodes.get(1).getId());
        assertEquals("JL", nodes.get(1).getParentId());
    }

    @Test
    void eachPrefixFindsItsBuilderAsResolverAndCodesSplitBack() {
        // Resolvers are looked up by the two-letter prefix. A prefix with no builder gives null
        // rather than an exception.
        assertInstanceOf(ISInsurItemFormulaNodeItemBuilderService.class,
                ISInsurCalItemUniCodeResolverService.getResolverBy("II"));
        assertInstanceOf(ISInsurOccInfoFormulaNodeItemBuilderService.class,
                ISInsurCalItemUniCodeResolverService.getResolverBy("OC"));
        assertNull(ISInsurCalItemUniCodeResolverService.getResolverBy("XX"));

        // The code built by the occupation builder splits back into its prefix and "occ_type". The
        // value keeps its own underscore, so bizCode must not cut at every underscore.
        String uniCode = new ISInsurOccInfoFormulaNodeItemBuilderService().uniCodeResolver().uniCode("occ_type");
        Pair<String, String> bizCode = ISInsurCalItemUniCodeResolverService.bizCode(uniCode);
        assertEquals("OC", bizCode.getKey());
        assertEquals("occ_type", bizCode.getValue());
        // A code without any prefix still gives a pair, with an empty key.
        assertEquals("", ISInsurCalItemUniCodeResolverService.bizCode("plain").getKey());
    }

    /**
     * Seeds one insurance item with status "C" and the money data type, enabled or disabled as
     * asked. It returns the row so tests can read its primary key.
     */
    private static DynamicObject item(String name, String number, Object group, Long country, String enable) {
        return DataStore.seed("sitbs_insuranceitem", "name", name, "number", number, "group", group,
                "datatype", CalDataTypeEnum.MONEY.getId(), "country", country, "status", "C", "enable", enable);
    }
}
