/*
 * Adapts the tax-data merge to undoing an import by overriding the parent's hooks. It decides
 * which source data is valid, accepts every data item and supplies each source entry's year-month
 * as the merge order.
 */
package kd.sit.sitbp.business.algo;

import kd.bos.dataentity.entity.DynamicObject;
import kd.sit.sitbp.business.enums.TaxTaskGuideOpEnum;
import kd.sit.sitbp.common.api.MergeAlgorithm;
import kd.sit.sitbp.common.api.MergeAlgorithmParamInitializer;
import kd.sit.sitbp.common.entity.TaxItemEntity;
import kd.sit.sitbp.common.model.algo.TaxDataDynObjWrapper;

/**
 * 撤销导入：已导入未反馈的来源数据删税后移出，其余来源数据合并回个税数据
 */
public class DeleteTaxMergerAlgoHandler extends TaxDataMergerAlgoHandler {

    @Override
    protected boolean isValidSrcData(TaxDataDynObjWrapper srcDataWrapper) {
        DynamicObject srcData = srcDataWrapper.getData();
        // Valid only when the import record's op type is yes and the feedback record's op type is
        // not yes.
        return TaxTaskGuideOpEnum.isYes(srcData.getString("importoprecord.optype"))
                && !TaxTaskGuideOpEnum.isYes(srcData.getString("feedbackoprecord.optype"));
    }

    @Override
    protected boolean isValidDataItem(DynamicObject taxDataItem, TaxItemEntity taxItem) {
        return true;
    }

    /**
     * 来源分录按所属年月排先后
     */
    @Override
    protected MergeAlgorithmParamInitializer getAlgoParamInitializer() {
        // Puts entryyearmonth under PARAM_ORDER for each source, for order-aware algorithms to
        // compare.
        return (target, src, params) -> params.put(MergeAlgorithm.PARAM_ORDER, src.getInt("entryyearmonth"));
    }
}
