/*
 * Tests how TaxDataAlgoServiceHelper recomputes a tax data row from its source rows under
 * DELETE_TAX_MERGER. In the rows from TaxDataFixture, the source that carries both export and
 * import records is the one taken out. The remaining sources are recombined item by item:
 * BY_SRC_PROPORTION items are summed, and NONE_SPLIT items take the latest month. The tax item
 * keeps only what the remaining sources hold. The batch form takes sources per tax data id and
 * leaves rows without sources untouched, and an item with no configuration fails the record.
 */
package kd.sit.sitbp.business.algo;

import static kd.sit.sitbp.business.algo.TaxDataFixture.CATEGORY;
import static kd.sit.sitbp.business.algo.TaxDataFixture.EXPORTED;
import static kd.sit.sitbp.business.algo.TaxDataFixture.IMPORTED;
import static kd.sit.sitbp.business.algo.TaxDataFixture.LATEST_ITEM;
import static kd.sit.sitbp.business.algo.TaxDataFixture.SRC_DATA;
import static kd.sit.sitbp.business.algo.TaxDataFixture.SUM_ITEM;
import static kd.sit.sitbp.business.algo.TaxDataFixture.TAX_DATA;
import static kd.sit.sitbp.business.algo.TaxDataFixture.TAX_ITEM;
import static kd.sit.sitbp.business.algo.TaxDataFixture.row;
import static kd.sit.sitbp.business.algo.TaxDataFixture.value;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.Collections;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.sit.sitbp.common.entity.TaxTaskEntity;
import kd.sit.sitbp.common.enums.AlgoHandlerEnum;
import kd.sit.sitbp.common.enums.SplitAlgoEnum;
import kd.sit.sitbp.common.util.BaseResult;
import kd.sit.sitbp.common.util.BatchResult;

class TaxDataAlgoServiceHelperTest {

    @BeforeEach
    void seed() {
        TaxDataFixture.register();
    }

    @Test
    void theRolledBackSourceIsTakenOutAndTheOthersAreSummedOrTakenLatest() {
        // For the summed item, the tax data holds 180 = 100 imported + 50 later + 30 earlier.
        DynamicObject taxData = row(TAX_DATA, new Long[] {EXPORTED, IMPORTED},
                SUM_ITEM, 202401, "180", LATEST_ITEM, 202401, "late", TAX_ITEM, 202401, "18");
        DynamicObject imported = row(SRC_DATA, new Long[] {EXPORTED, IMPORTED},
                SUM_ITEM, 202401, "100", LATEST_ITEM, 202401, "first", TAX_ITEM, 202401, "10");
        DynamicObject later = row(SRC_DATA, new Long[] {EXPORTED}, SUM_ITEM, 202402, "50", LATEST_ITEM, 202402, "late");
        DynamicObject earlier = row(SRC_DATA, new Long[] {EXPORTED},
                SUM_ITEM, 202401, "30", LATEST_ITEM, 202401, "early", TAX_ITEM, 202401, "3");

        // The imported source has both export and import records, so it is the one removed.
        BaseResult<DynamicObject> result = TaxDataAlgoServiceHelper.dealTaxDataAndSrc(TaxDataFixture.task(false), taxData,
                Arrays.asList(imported, later, earlier), AlgoHandlerEnum.DELETE_TAX_MERGER);

        assertTrue(result.isSuccess());
        // Summed item: 180 minus the imported 100 leaves 50 + 30 = 80.
        assertEquals("80", value(taxData, SUM_ITEM));
        // Latest item: later (202402) wins over earlier (202401), giving "late".
        assertEquals("late", value(taxData, LATEST_ITEM));
        // The tax item comes only from earlier, the one remaining source with a value: 3.
        assertEquals("3", value(taxData, TAX_ITEM));
        // The removed source keeps its summed value but loses its tax item value.
        assertEquals("100", value(imported, SUM_ITEM));
        assertNull(value(imported, TAX_ITEM));
    }

    @Test
    void aBatchRecordWithoutSourcesIsLeftAsItIs() {
        // Only withSources has an entry in the source map, keyed by its id; withoutSources has
        // none.
        DynamicObject withSources = row(TAX_DATA, new Long[] {EXPORTED, IMPORTED}, SUM_ITEM, 202401, "130");
        DynamicObject withoutSources = row(TAX_DATA, new Long[] {EXPORTED}, SUM_ITEM, 202401, "40");
        DynamicObject imported = row(SRC_DATA, new Long[] {EXPORTED, IMPORTED}, SUM_ITEM, 202401, "100");
        DynamicObject earlier = row(SRC_DATA, new Long[] {EXPORTED}, SUM_ITEM, 202401, "30");

        BatchResult<DynamicObject> result = TaxDataAlgoServiceHelper.batchDealTaxDataAndSrc(TaxDataFixture.task(false),
                Arrays.asList(withSources, withoutSources),
                Collections.singletonMap(withSources.getLong("id"), Arrays.asList(imported, earlier)),
                AlgoHandlerEnum.DELETE_TAX_MERGER);

        assertTrue(result.isSuccess());
        // 130 minus the imported 100 leaves the remaining 30.
        assertEquals("30", value(withSources, SUM_ITEM));
        // Without sources the row stays at 40, and the batch still succeeds.
        assertEquals("40", value(withoutSources, SUM_ITEM));
    }

    @Test
    void anItemWithoutConfigurationFailsTheRecordAfterACategoryOverrideWins() {
        TaxTaskEntity task = TaxDataFixture.task(false);
        // LATEST_ITEM loses its configuration, while the category override switches SUM_ITEM to
        // NONE_SPLIT.
        task.getTaxItemMap().remove(LATEST_ITEM);
        task.getTaxItemSplitEntityMapMap().put(CATEGORY,
                Collections.singletonMap(SUM_ITEM, SplitAlgoEnum.NONE_SPLIT.getAlgoCode()));
        DynamicObject taxData = row(TAX_DATA, new Long[] {EXPORTED, IMPORTED},
                SUM_ITEM, 202401, "180", LATEST_ITEM, 202401, "x", TAX_ITEM, 202401, "18");
        DynamicObject imported = row(SRC_DATA, new Long[] {EXPORTED, IMPORTED}, SUM_ITEM, 202401, "100");
        DynamicObject first = row(SRC_DATA, new Long[] {EXPORTED}, SUM_ITEM, 202401, "30");
        DynamicObject second = row(SRC_DATA, new Long[] {EXPORTED}, SUM_ITEM, 202401, "50");

        // Fails because LATEST_ITEM has no configuration, yet the summed item has already been
        // changed, as the asserts below show.
        assertFalse(TaxDataAlgoServiceHelper.dealTaxDataAndSrc(task, taxData, Arrays.asList(imported, first, second),
                AlgoHandlerEnum.DELETE_TAX_MERGER).isSuccess());
        // Under the override's NONE_SPLIT, the summed item takes the value of a single source
        // instead of a sum: second's 50.
        assertEquals("50", value(taxData, SUM_ITEM));
        // LATEST_ITEM and TAX_ITEM keep their original values, "x" and "18".
        assertEquals("x", value(taxData, LATEST_ITEM));
        assertEquals("18", value(taxData, TAX_ITEM));
    }
}
