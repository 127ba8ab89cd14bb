/*
 * Records a task step on tax data and its source data. handle does this for one tax data object
 * with its sources. handleBatch works over a batch result and returns the source rows that the
 * caller still has to save.
 */
package kd.sit.sitbp.common.api;

import java.util.Collection;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.sit.sitbp.common.entity.TaxTaskEntity;
import kd.sit.sitbp.common.util.BaseResult;
import kd.sit.sitbp.common.util.BatchResult;

/**
 * 计税任务引导环节处理：在个税数据及其来源数据上记录环节操作
 */
public interface TaxTaskGuideHandler {

    /**
     * 批量处理成功的个税数据，返回需要保存的来源数据
     */
    List<DynamicObject> handleBatch(TaxTaskEntity taxTask, BatchResult<DynamicObject> taxDataList, Map<Long, List<DynamicObject>> srcDataMap,
                                    DynamicObject taxTaskRecord);

    void initStatus(DynamicObject taxData);

    BaseResult<?> handle(TaxTaskEntity taxTask, DynamicObject taxData, Collection<DynamicObject> taxSrcData, DynamicObject taxTaskRecord);

    /**
     * 环节操作记录的默认值
     */
    long defaultTaxTaskRecordId();
}
