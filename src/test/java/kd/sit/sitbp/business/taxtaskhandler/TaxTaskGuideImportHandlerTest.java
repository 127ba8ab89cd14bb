/*
 * Tests the handler applied when a tax task's import step runs on tax data rows and their source
 * rows. Rows come from TaxDataFixture, built with the task record ids passed to row, and the
 * handler stamps the import record and business status onto the tax row and onto qualifying source
 * rows. handleBatch takes the batch of tax rows, a map from tax row id to its source rows, and the
 * import record, and returns the source rows to save.
 */
package kd.sit.sitbp.business.taxtaskhandler;

import static kd.sit.sitbp.business.algo.TaxDataFixture.DONE;
import static kd.sit.sitbp.business.algo.TaxDataFixture.EXPORTED;
import static kd.sit.sitbp.business.algo.TaxDataFixture.IMPORTED;
import static kd.sit.sitbp.business.algo.TaxDataFixture.SRC_DATA;
import static kd.sit.sitbp.business.algo.TaxDataFixture.TAX_DATA;
import static kd.sit.sitbp.business.algo.TaxDataFixture.row;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.store.DataStore;
import kd.sit.sitbp.business.algo.TaxDataFixture;
import kd.sit.sitbp.business.enums.TaxDataBizStatusEnum;
import kd.sit.sitbp.common.util.BatchResult;
import kd.sit.sitbp.common.util.GlobalParam;

class TaxTaskGuideImportHandlerTest {

    /**
     * Task record loaded under the fixture's IMPORTED id before each test.
     */
    private DynamicObject record;

    @BeforeEach
    void seed() {
        // Seeds the fixture entities and records that row and task rely on.
        TaxDataFixture.register();
        record = DataStore.load("sitbp_taxtaskrecord", IMPORTED);
    }

    @Test
    void importStampsTheRecordAndStatusOnTheRowAndItsExportedSourcesNotFedBack() {
        DynamicObject taxData = row(TAX_DATA, new Long[] {EXPORTED});
        DynamicObject exported = row(SRC_DATA, new Long[] {EXPORTED});
        DynamicObject notExported = row(SRC_DATA, new Long[] {});
        DynamicObject fedBack = row(SRC_DATA, new Long[] {EXPORTED, null, DONE});
        List<DynamicObject> srcs = Arrays.asList(exported, notExported, fedBack);

        // Non-local task; the source map is keyed by the tax row's id.
        List<DynamicObject> toSave = TaxTaskGuideImportHandler.INSTANCE.handleBatch(TaxDataFixture.task(false),
                new BatchResult<>(true, new ArrayList<>(Collections.singletonList(taxData))),
                Collections.singletonMap(taxData.getLong("id"), srcs), record);

        // Every source row of the tax row is returned for saving, including the ones left
        // unchanged.
        assertEquals(srcs, toSave);
        String imported = TaxDataBizStatusEnum.IMPORT.getCode();
        assertEquals(IMPORTED.longValue(), taxData.getLong("importoprecord.id"));
        assertEquals(imported, taxData.getString("bizstatus"));
        assertEquals(IMPORTED.longValue(), exported.getLong("importoprecord.id"));
        assertEquals(imported, exported.getString("bizstatus"));
        // A source that was never exported gets no import record.
        assertNull(notExported.get("importoprecord"));
        // A source whose record ids include DONE keeps a null status.
        assertNull(fedBack.get("bizstatus"));
    }

    @Test
    void aLocalTaskIgnoresFeedbackAndOption2KeepsTheRowRecord() {
        DynamicObject taxData = row(TAX_DATA, new Long[] {EXPORTED});
        DynamicObject fedBack = row(SRC_DATA, new Long[] {EXPORTED, null, DONE});
        // The feedback rollback option is global, so it is removed straight after handle to keep
        // it out of other tests.
        GlobalParam.set("feedbackRollback_option", "2");

        // Local task, so the fed-back state of the source does not exclude it.
        TaxTaskGuideImportHandler.INSTANCE.handle(TaxDataFixture.task(true), taxData, Collections.singletonList(fedBack), record);
        GlobalParam.remove("feedbackRollback_option");

        // Under option "2" the tax row gets no import record but is still set to DECLARE.
        assertNull(taxData.get("importoprecord"));
        assertEquals(TaxDataBizStatusEnum.DECLARE.getCode(), taxData.getString("bizstatus"));
        assertEquals(IMPORTED.longValue(), fedBack.getLong("importoprecord.id"));
        assertEquals(TaxDataBizStatusEnum.DECLARE.getCode(), fedBack.getString("bizstatus"));
        // initStatus on its own sets the row back to IMPORT.
        TaxTaskGuideImportHandler.INSTANCE.initStatus(taxData);
        assertEquals(TaxDataBizStatusEnum.IMPORT, TaxDataBizStatusEnum.getStatusEnum(taxData));
    }
}
