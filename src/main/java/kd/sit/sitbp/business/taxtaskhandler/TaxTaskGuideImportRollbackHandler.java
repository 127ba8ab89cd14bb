/*
 * Rolls back a declaration import. handle first deletes the tax data and its source rows through
 * TaxDataAlgoServiceHelper, using the local-calculation delete or the merged delete depending on
 * the task type. Only if that delete succeeds does it run the shared step, which stamps
 * importoprecord (seeded with id 1008) and bizstatus.
 */
package kd.sit.sitbp.business.taxtaskhandler;

import java.util.Collection;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.sit.sitbp.business.algo.TaxDataAlgoServiceHelper;
import kd.sit.sitbp.business.enums.TaxTaskGuideOpEnum;
import kd.sit.sitbp.common.entity.TaxTaskEntity;
import kd.sit.sitbp.common.enums.AlgoHandlerEnum;
import kd.sit.sitbp.common.util.BaseResult;

/**
 * 导入申报表撤销
 */
public class TaxTaskGuideImportRollbackHandler extends AbstractTaxTaskGuideHandler {

    private static final Log LOGGER = LogFactory.getLog(TaxTaskGuideImportRollbackHandler.class);
    public static final TaxTaskGuideImportRollbackHandler INSTANCE = new TaxTaskGuideImportRollbackHandler();

    @Override
    public BaseResult<?> handle(TaxTaskEntity taxTask, DynamicObject taxData, Collection<DynamicObject> taxSrcData, DynamicObject taxTaskRecord) {
        // Cast to List because dealTaxDataAndSrc takes a List. handleBatch passes the list taken
        // from srcDataMap, so a missing entry arrives here as null.
        BaseResult<DynamicObject> result = this.doDelete(taxTask, taxData, (List)taxSrcData);
        if (!result.isSuccess()) {
            // Returning the failed result skips the record update, and handleBatch then moves this
            // row to the failures with the delete's status and message.
            return result;
        }
        return super.handle(taxTask, taxData, taxSrcData, taxTaskRecord);
    }

    @Override
    protected boolean srcStatusMatch(DynamicObject srcData, TaxTaskEntity taxTask) {
        // Local tasks may roll back source rows that are imported and not yet reported. Other
        // tasks may roll back rows that are imported and not yet fed back.
        if (taxTask.isLocalCal()) {
            return TaxTaskGuideOpEnum.isYes(srcData.getString("importoprecord.optype"))
                    && !TaxTaskGuideOpEnum.isYes(srcData.getString("reportoprecord.optype"));
        } else {
            return TaxTaskGuideOpEnum.isYes(srcData.getString("importoprecord.optype"))
                    && !TaxTaskGuideOpEnum.isYes(srcData.getString("feedbackoprecord.optype"));
        }
    }

    @Override
    public long defaultTaxTaskRecordId() {
        return 1008L;
    }

    @Override
    protected String getRecordFieldName() {
        return "importoprecord";
    }


    private BaseResult<DynamicObject> doDelete(TaxTaskEntity taxTask, DynamicObject taxData, List<DynamicObject> taxSrcData) {
        if (taxTask.isLocalCal()) {
            return TaxDataAlgoServiceHelper.dealTaxDataAndSrc(taxTask, taxData, taxSrcData, AlgoHandlerEnum.LOCAL_CAL_DELETE_TAX);
        }
        return TaxDataAlgoServiceHelper.dealTaxDataAndSrc(taxTask, taxData, taxSrcData, AlgoHandlerEnum.DELETE_TAX_MERGER);
    }

}
