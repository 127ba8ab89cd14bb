/*
 * Runs the same undo-import merge as its parent, except that a source is valid when it has been
 * imported but not yet reported. It checks the report record instead of the feedback record; item
 * validation and merge order are inherited.
 */
package kd.sit.sitbp.business.algo;

import kd.bos.dataentity.entity.DynamicObject;
import kd.sit.sitbp.business.enums.TaxTaskGuideOpEnum;
import kd.sit.sitbp.common.model.algo.TaxDataDynObjWrapper;

/**
 * 本地算税撤销导入：已导入未上报的来源数据删税后移出，其余来源数据合并回个税数据
 */
public class LocalCalDeleteTaxAlgoHandler extends DeleteTaxMergerAlgoHandler {

    @Override
    protected boolean isValidSrcData(TaxDataDynObjWrapper srcDataWrapper) {
        DynamicObject srcData = srcDataWrapper.getData();
        return TaxTaskGuideOpEnum.isYes(srcData.getString("importoprecord.optype"))
                && !TaxTaskGuideOpEnum.isYes(srcData.getString("reportoprecord.optype"));
    }
}
