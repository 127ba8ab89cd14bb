/*
 * Base for tax-task guide steps that stamp a task record onto a tax data row and onto its matching
 * source rows. handleBatch walks the successful rows of a BatchResult, looks up each row's source
 * rows by the row id, and calls handle. A failed handle moves that row to the failures; a success
 * adds its source rows to the returned list. handle delegates to setOpRecord, which writes the
 * field named by getRecordFieldName, recomputes bizstatus, and copies both onto the source rows
 * that pass srcStatusMatch.
 */
package kd.sit.sitbp.business.taxtaskhandler;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.util.CollectionUtils;
import kd.sit.sitbp.business.api.SitAppReportService;
import kd.sit.sitbp.business.enums.TaxDataBizStatusEnum;
import kd.sit.sitbp.business.enums.TaxTaskGuideOpEnum;
import kd.sit.sitbp.common.api.TaxTaskGuideHandler;
import kd.sit.sitbp.common.entity.TaxTaskEntity;
import kd.sit.sitbp.common.util.BaseResult;
import kd.sit.sitbp.common.util.BatchResult;
import kd.sit.sitbp.common.util.GlobalParam;

public abstract class AbstractTaxTaskGuideHandler implements TaxTaskGuideHandler {

    private static final Log LOGGER = LogFactory.getLog(AbstractTaxTaskGuideHandler.class);

    @Override
    public List<DynamicObject> handleBatch(TaxTaskEntity taxTask, BatchResult<DynamicObject> taxDataList, Map<Long, List<DynamicObject>> srcDataMap,
                                           DynamicObject taxTaskRecord) {
        List<DynamicObject> successResult = taxDataList.successResult();
        // Initial capacity assumes about three source rows per successful tax row; the ArrayList
        // grows past that if needed.
        List<DynamicObject> result = new ArrayList<>(successResult.size() * 3);
        for (DynamicObject taxData : successResult) {
            long taxDataId = taxData.getLong("id");
            List<DynamicObject> srcDataTemp = srcDataMap.get(taxDataId);

            //debug
            StringBuilder stringBuilder = new StringBuilder();
            if (srcDataTemp != null) {
                srcDataTemp.forEach(obj -> stringBuilder.append(obj.getString("id")).append(','));
            }
            //debug

            BaseResult<?> handle = this.handle(taxTask, taxData, srcDataTemp, taxTaskRecord);
            if (!handle.isSuccess()) {
                // The row takes the status and message returned by handle, and continue keeps its
                // source rows out of the result.
                taxDataList.successItemToFail(taxData, handle.getStatus(), handle.getMessage());
                continue;
            }
            // A tax row with no map entry (null) or an empty list adds nothing, so the result
            // holds only source rows of tax rows that handled successfully.
            if (!CollectionUtils.isEmpty(srcDataTemp)) {
                result.addAll(srcDataTemp);
            }
        }
        return result;
    }

    @Override
    public void initStatus(DynamicObject taxData) {
        // Seeds the record field with the subclass's default record id, for example 1007 for
        // import or 1008 for import rollback.
        taxData.set(this.getRecordFieldName(), this.defaultTaxTaskRecordId());
    }


    @Override
    public BaseResult<?> handle(TaxTaskEntity taxTask, DynamicObject taxData, Collection<DynamicObject> taxSrcData, DynamicObject taxTaskRecord) {
        //更新引导状态
        this.setOpRecord(this.getRecordFieldName(), taxData, taxSrcData, taxTaskRecord, taxTask);
        return BaseResult.success(null);
    }

    protected DynamicObject cloneTaxTaskRecord(TaxTaskEntity taxTask, DynamicObject original, TaxTaskGuideOpEnum opEnum) {
        // The report service is looked up by the task's source app id, so the clone comes from
        // that app's implementation.
        SitAppReportService sitAppService = SitAppReportService.lookUpSitAppReportService(taxTask.getFromAppId());
        return sitAppService.cloneTaxTaskRecord(original, opEnum);
    }

    protected void setOpRecord(String recordFieldName, DynamicObject taxData, Collection<DynamicObject> taxSrcData, DynamicObject taxTaskRecord, TaxTaskEntity taxTask) {
        String option = (String) GlobalParam.get("feedbackRollback_option");
        // When the global feedbackRollback_option is "2", the tax row keeps its current record.
        // Any other value overwrites it. Source rows below are updated in either case.
        if (!StringUtils.equals("2", option)) {
            taxData.set(recordFieldName, taxTaskRecord);
        }
        //更新业务状态
        TaxDataBizStatusEnum statusEnum = TaxDataBizStatusEnum.getStatusEnum(taxData);
        taxData.set("bizstatus", statusEnum.getCode());
        //推送数据更新
        if (taxSrcData != null) {
            for (DynamicObject srcData : taxSrcData) {
                // Source rows that fail the match keep both their record and their bizstatus
                // unchanged.
                if (this.srcStatusMatch(srcData, taxTask)) {
                    srcData.set(recordFieldName, taxTaskRecord);
                    srcData.set("bizstatus", statusEnum.getCode());
                }
            }
        }
    }

    /**
     * Decides for each source row whether it is in a state this step may update.
     */
    protected abstract boolean srcStatusMatch(DynamicObject srcData, TaxTaskEntity taxTask);

    /**
     * Name of the op-record field written on both the tax row and its source rows.
     */
    protected abstract String getRecordFieldName();


}
