/*
 * Guide step for importing declaration data. It writes the importoprecord field, seeded with
 * record id 1007, and updates only source rows whose export step is marked yes.
 */
package kd.sit.sitbp.business.taxtaskhandler;

import kd.bos.dataentity.entity.DynamicObject;
import kd.sit.sitbp.business.enums.TaxTaskGuideOpEnum;
import kd.sit.sitbp.common.entity.TaxTaskEntity;

/**
 * 导入申报表数据
 */
public class TaxTaskGuideImportHandler extends AbstractTaxTaskGuideHandler {

    public static final TaxTaskGuideImportHandler INSTANCE = new TaxTaskGuideImportHandler();

    @Override
    protected boolean srcStatusMatch(DynamicObject srcData, TaxTaskEntity taxTask) {
        // Local-calculation tasks need only the export flag. Other tasks also require that
        // feedback is not yet marked yes.
        if (taxTask.isLocalCal()) {
            return TaxTaskGuideOpEnum.isYes(srcData.getString("exportoprecord.optype"));

        } else {
            return TaxTaskGuideOpEnum.isYes(srcData.getString("exportoprecord.optype"))
                    && !TaxTaskGuideOpEnum.isYes(srcData.getString("feedbackoprecord.optype"));
        }
    }

    @Override
    public long defaultTaxTaskRecordId() {
        return 1007L;
    }

    @Override
    protected String getRecordFieldName() {
        return "importoprecord";
    }

}
