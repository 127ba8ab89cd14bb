/*
 * Tests the handler that rolls back an import on tax data rows and their source rows. The amount
 * on the tax row's sum item is split over its sources, and the amount of a source undone by the
 * rollback is subtracted from the tax row. The tax row and that source are stamped with the
 * rollback record and DECLARE status. A row whose split fails moves from the batch's successes to
 * its failures and is left unstamped, and so are its sources.
 */
package kd.sit.sitbp.business.taxtaskhandler;

import static kd.sit.sitbp.business.algo.TaxDataFixture.DONE;
import static kd.sit.sitbp.business.algo.TaxDataFixture.EXPORTED;
import static kd.sit.sitbp.business.algo.TaxDataFixture.IMPORTED;
import static kd.sit.sitbp.business.algo.TaxDataFixture.IMPORT_ROLLED_BACK;
import static kd.sit.sitbp.business.algo.TaxDataFixture.SRC_DATA;
import static kd.sit.sitbp.business.algo.TaxDataFixture.SUM_ITEM;
import static kd.sit.sitbp.business.algo.TaxDataFixture.TAX_DATA;
import static kd.sit.sitbp.business.algo.TaxDataFixture.row;
import static kd.sit.sitbp.business.algo.TaxDataFixture.value;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.store.DataStore;
import kd.sit.sitbp.business.algo.TaxDataFixture;
import kd.sit.sitbp.business.enums.TaxDataBizStatusEnum;
import kd.sit.sitbp.common.util.BatchResult;

class TaxTaskGuideImportRollbackHandlerTest {

    /**
     * Task record loaded under the fixture's IMPORT_ROLLED_BACK id before each test.
     */
    private DynamicObject record;

    @BeforeEach
    void seed() {
        TaxDataFixture.register();
        record = DataStore.load("sitbp_taxtaskrecord", IMPORT_ROLLED_BACK);
    }

    @Test
    void rollbackTakesTheImportedSourceOutAndStamps1008() {
        // Sum item for period 202401 is 130, made of the imported source's 100 and the reported
        // source's 30.
        DynamicObject taxData = row(TAX_DATA, new Long[] {EXPORTED, IMPORTED}, SUM_ITEM, 202401, "130");
        DynamicObject imported = row(SRC_DATA, new Long[] {EXPORTED, IMPORTED}, SUM_ITEM, 202401, "100");
        DynamicObject reported = row(SRC_DATA, new Long[] {EXPORTED, IMPORTED, null, DONE}, SUM_ITEM, 202401, "30");
        Map<Long, List<DynamicObject>> srcMap = new HashMap<>();
        srcMap.put(taxData.getLong("id"), Arrays.asList(imported, reported));

        List<DynamicObject> toSave = TaxTaskGuideImportRollbackHandler.INSTANCE.handleBatch(TaxDataFixture.task(true),
                new BatchResult<>(true, new ArrayList<>(Arrays.asList(taxData))), srcMap, record);

        // Both sources are returned for saving.
        assertEquals(2, toSave.size());
        // Removing the imported 100 leaves 130 - 100 = 30 on the tax row.
        assertEquals("30", value(taxData, SUM_ITEM));
        String declared = TaxDataBizStatusEnum.DECLARE.getCode();
        assertEquals(IMPORT_ROLLED_BACK.longValue(), taxData.getLong("importoprecord.id"));
        assertEquals(declared, taxData.getString("bizstatus"));
        assertEquals(IMPORT_ROLLED_BACK.longValue(), imported.getLong("importoprecord.id"));
        assertEquals(declared, imported.getString("bizstatus"));
        // The source whose record ids include DONE keeps its IMPORTED record.
        assertEquals(IMPORTED.longValue(), reported.getLong("importoprecord.id"));
    }

    @Test
    void aFailedDeleteLeavesTheRowUnstampedAndInTheFailures() {
        DynamicObject good = row(TAX_DATA, new Long[] {EXPORTED, IMPORTED}, SUM_ITEM, 202401, "100");
        DynamicObject bad = row(TAX_DATA, new Long[] {EXPORTED, IMPORTED}, SUM_ITEM, 202401, "100");
        // A non-numeric amount on this source makes the split fail for its tax row.
        DynamicObject badSrc = row(SRC_DATA, new Long[] {EXPORTED}, SUM_ITEM, 202401, "n/a");
        Map<Long, List<DynamicObject>> srcMap = new HashMap<>();
        srcMap.put(good.getLong("id"), Arrays.asList(row(SRC_DATA, new Long[] {EXPORTED, IMPORTED}, SUM_ITEM, 202401, "100")));
        // The bad row's sources are one without the sum item and the non-numeric source.
        srcMap.put(bad.getLong("id"), Arrays.asList(row(SRC_DATA, new Long[] {EXPORTED, IMPORTED}), badSrc));
        BatchResult<DynamicObject> rows = new BatchResult<>(true, new ArrayList<>(Arrays.asList(good, bad)));

        List<DynamicObject> toSave = TaxTaskGuideImportRollbackHandler.INSTANCE.handleBatch(TaxDataFixture.task(false),
                rows, srcMap, record);

        // Only the good row's sources are returned for saving.
        assertEquals(srcMap.get(good.getLong("id")), toSave);
        assertEquals(Arrays.asList(good), rows.successResult());
        // The failure is kept against the bad row, with the split-algorithm error text.
        assertTrue(rows.failResult().get(bad).getMessage().contains("拆分算法出现异常"));
        // The bad row keeps its IMPORTED record and gets no status, and its failing source is not
        // touched either.
        assertEquals(IMPORTED.longValue(), bad.getLong("importoprecord.id"));
        assertNull(bad.get("bizstatus"));
        assertNull(badSrc.get("bizstatus"));
    }
}
