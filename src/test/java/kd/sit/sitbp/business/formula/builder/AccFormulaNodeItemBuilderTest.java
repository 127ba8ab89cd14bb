/*
 * Tests the accumulator formula builder, shared as BUILDER from AccFixture, whose helpers seed
 * accumulators, results, details, units, contexts and tasks. The editor tree is checked for which
 * accumulators of a category appear and which are shown. queryCalElements is checked to write
 * per-unit extra params: AC_RESULT, AC_ROLL_DETAIL and AC_DETAIL for a normal run, AC for
 * accumulators reached through a unit's taxCategoryIds, and a fail info when a unit's result runs
 * past the task period. resolveParams then copies the prepared value into a formula parameter map.
 */
package kd.sit.sitbp.business.formula.builder;

import static kd.sit.sitbp.business.acc.AccFixture.BUILDER;
import static kd.sit.sitbp.business.acc.AccFixture.CATEGORY;
import static kd.sit.sitbp.business.acc.AccFixture.accumulator;
import static kd.sit.sitbp.business.acc.AccFixture.context;
import static kd.sit.sitbp.business.acc.AccFixture.date;
import static kd.sit.sitbp.business.acc.AccFixture.detail;
import static kd.sit.sitbp.business.acc.AccFixture.result;
import static kd.sit.sitbp.business.acc.AccFixture.task;
import static kd.sit.sitbp.business.acc.AccFixture.unit;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.exception.KDBizException;
import kd.hr.hbp.business.service.formula.cal.vo.AddSumVO;
import kd.hr.hbp.business.service.formula.cal.vo.CalAllParamVO;
import kd.hr.hbp.business.service.formula.entity.item.CalItem;
import kd.hr.hbp.business.service.formula.entity.item.TreeNodeItem;
import kd.hr.hbp.business.service.formula.enums.DataTypeEnum;
import kd.sdk.sit.itc.common.AccumulatorInfo;
import kd.sit.sitbp.business.acc.AccFixture;
import kd.sit.sitbp.common.entity.TaxTaskEntity;
import kd.sit.sitbp.common.enums.CalFailTypeEnum;
import kd.sit.sitbp.common.model.TaxCalContext;
import kd.sit.sitbp.common.model.TaxCalUnit;

class AccFormulaNodeItemBuilderTest {

    @BeforeEach
    void setUp() {
        // Registers the fixture's entities before each test.
        AccFixture.register();
    }

    @Test
    void editorTreeListsTheCategorysAccumulatorsAndHidesDisabledOnes() {
        // A01 and A02 belong to CATEGORY, with A02 created with "0"; B01 is in category 20 and so
        // stays out of the tree.
        AccumulatorInfo income = accumulator("A01", CATEGORY, "1", null);
        accumulator("A02", CATEGORY, "0", null);
        accumulator("B01", 20L, "1", null);

        List<TreeNodeItem> nodes = BUILDER.rootWithAllNode(1L, "itc", CATEGORY, Collections.emptyMap());

        // The order is the AC root, then A01 by its unique code, then a node keyed AC_ with an id
        // one above that of A01.
        assertEquals(Arrays.asList("AC", income.getUniqueCode(), "AC_" + (income.getId() + 1)),
                nodes.stream().map(TreeNodeItem::getId).collect(Collectors.toList()));
        // The last node is listed but hidden.
        assertEquals(Arrays.asList(true, true, false),
                nodes.stream().map(TreeNodeItem::isShow).collect(Collectors.toList()));
        assertEquals(DataTypeEnum.NUM, ((CalItem) nodes.get(1)).getDataType());
    }

    @Test
    void periodValuesRollBackTheSamePeriodAndFailAFileCalculatedOutOfOrder() {
        AccumulatorInfo acc = accumulator("A01", CATEGORY, "1", null);
        // The result for file 501 holds 500 over January to March, with details for February (200)
        // and March (120).
        DynamicObject rolled = result(501L, acc, 202401, "500", "2024-01-01", "2024-03-31");
        detail(rolled, "2024-02-01", "2024-02-29", "200");
        DynamicObject samePeriod = detail(rolled, "2024-03-01", "2024-03-31", "120");
        // The result for file 502 already runs to April, past the March task.
        DynamicObject later = result(502L, acc, 202401, "300", "2024-01-01", "2024-04-30");
        detail(later, "2024-04-01", "2024-04-30", "90");
        TaxCalContext context = context(acc);
        TaxCalUnit first = unit(context, "u1", 501L, null);
        TaxCalUnit second = unit(context, "u2", 502L, null);
        TaxTaskEntity task = task("2024-03-01", "2024-03-31", acc);

        BUILDER.queryCalElements(context, task, context.getCalUnitMap(), Collections.singleton(acc.getUniqueCode()));

        DynamicObject result = ((Map<String, DynamicObject>) first.getExtraParam("AC_RESULT")).get(acc.getUniqueCode());
        // Worked example: the March detail, which falls in the task's own period, is rolled back,
        // so 500 - 120 = 380, and the actual start date reads 2024-02-01.
        assertEquals(0, new BigDecimal("380").compareTo(result.getBigDecimal("resultvalue")));
        assertEquals(date("2024-02-01"), result.getDate("actualstartdate"));
        // The rolled-back March detail is handed over under AC_ROLL_DETAIL.
        assertEquals(samePeriod.getPkValue(), ((Map<String, DynamicObject>) first.getExtraParam("AC_ROLL_DETAIL"))
                .get(acc.getUniqueCode()).getPkValue());
        DynamicObject newDetail = ((Map<String, DynamicObject>) first.getExtraParam("AC_DETAIL"))
                .get(acc.getUniqueCode());
        // The new detail is numbered from the task start date as yyyyMMdd.
        assertEquals(20240301, newDetail.getInt("detailnum"));
        // The unit whose result reaches past the task gets no AC values and an order failure that
        // names the accumulator.
        assertNull(second.getExtraParam("AC"));
        assertEquals(CalFailTypeEnum.ACCUMULATOR_ORDER_FAIL, second.getFailInfo().getKey());
        assertTrue(second.getFailInfo().getValue().contains("A01累计收入"));

        CalAllParamVO paramVO = new CalAllParamVO();
        paramVO.getParamIdToParamMap().put("p1", new HashMap<>());
        // Accumulators are passed to resolveParams by id, but the value lands in the map under the
        // unique code.
        BUILDER.resolveParams(paramVO, Collections.singleton(String.valueOf(acc.getId())), context, task, CATEGORY,
                "p1", first);
        assertEquals(0, new BigDecimal("380").compareTo((BigDecimal) paramVO.getParamIdToParamMap().get("p1")
                .get(acc.getUniqueCode())));
    }

    @Test
    void anAccumulatorOfAnotherCategoryCountsOnlyForUnitsCarryingThatCategory() {
        AccumulatorInfo other = accumulator("B01", 20L, "1", null);
        // Both files have a result for B01, which is outside CATEGORY.
        result(501L, other, 202401, "70", "2024-01-01", "2024-02-29");
        result(502L, other, 202401, "80", "2024-01-01", "2024-02-29");
        TaxCalContext context = context(other);
        TaxCalUnit plain = unit(context, "u1", 501L, null);
        TaxCalUnit carrying = unit(context, "u2", 502L, null);
        // Only this unit carries category 20, so only it gets the values of B01.
        carrying.setSrcData("taxCategoryIds", Collections.singleton(20L));

        // No items are requested, yet the carrying unit still gets the value of B01.
        BUILDER.queryCalElements(context, task("2024-03-01", "2024-03-31", other), context.getCalUnitMap(),
                Collections.emptySet());

        assertTrue(((Map<?, ?>) plain.getExtraParam("AC_RESULT")).isEmpty());
        // AC is keyed first by category id and then by unique code.
        AddSumVO addSumVO = ((Map<Long, Map<String, AddSumVO>>) carrying.getExtraParam("AC")).get(20L)
                .get(other.getUniqueCode());
        assertEquals(0, new BigDecimal("80").compareTo(addSumVO.getOriginalValue()));
    }

    @Test
    void aDeletedAccumulatorStopsTheCalculation() {
        AccumulatorInfo acc = accumulator("A01", CATEGORY, "1", null);
        // The context is built without the accumulator that the task names, as happens for one
        // that was deleted, so querying throws.
        TaxCalContext context = context();
        unit(context, "u1", 501L, null);

        assertThrows(KDBizException.class, () -> BUILDER.queryCalElements(context,
                task("2024-03-01", "2024-03-31", acc), context.getCalUnitMap(), Collections.emptySet()));
    }
}
