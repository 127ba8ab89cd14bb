/*
 * Entry points that run a named split or merge algorithm over tax data records and their source
 * records. A handler is resolved from the AlgoHandlerEnum code, and the rows are wrapped as
 * TaxDataDynObjWrapper. The task travels to the handler in the param map under PARA_TAXTASK. The
 * batch form starts with every record marked successful and moves a record to the failure list
 * only when its handler reports failure.
 */
package kd.sit.sitbp.business.algo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.util.CollectionUtils;
import kd.sit.sitbp.common.api.algo.AlgoHandler;
import kd.sit.sitbp.common.entity.TaxTaskEntity;
import kd.sit.sitbp.common.enums.AlgoHandlerEnum;
import kd.sit.sitbp.common.model.algo.TaxDataDynObjWrapper;
import kd.sit.sitbp.common.util.BaseResult;
import kd.sit.sitbp.common.util.BatchResult;

public class TaxDataAlgoServiceHelper {
    private static final Log LOGGER = LogFactory.getLog(TaxDataAlgoServiceHelper.class);

    /**
     * @param taxData       个税表
     */
    public static BaseResult<DynamicObject> dealTaxDataAndSrc(TaxTaskEntity taxTaskEntity, DynamicObject taxData, List<DynamicObject> srcDataList, AlgoHandlerEnum algoHandlerEnum) {
        // If the algorithm code resolves to no handler, the lookup's message is passed back as a
        // failure and no data is touched. srcDataList must be non-null, since its size is read
        // next.
        BaseResult<AlgoHandler> algoHandlerResult = AlgoHandler.genAlgoHandler(algoHandlerEnum.getAlgoCode());
        if (!algoHandlerResult.isSuccess()) {
            return BaseResult.fail(algoHandlerResult.getMessage());
        }
        List<TaxDataDynObjWrapper> srcDataWrappers = new ArrayList<>(srcDataList.size());
        srcDataList.forEach(obj -> srcDataWrappers.add(new TaxDataDynObjWrapper(obj)));

        Map<String, Object> param = new HashMap<>(2);
        param.put(TaxDataBaseAlgoHandler.PARA_TAXTASK, taxTaskEntity);

        return algoHandlerResult.getData().handleData(new TaxDataDynObjWrapper(taxData), srcDataWrappers, param);

    }

    /**
     * With an empty record list or an empty source map, the result holds all records as successes
     * and nothing is processed.
     */
    public static BatchResult<DynamicObject> batchDealTaxDataAndSrc(TaxTaskEntity taxTaskEntity, List<DynamicObject> taxDataList, Map<Long, List<DynamicObject>> srcDataMap, AlgoHandlerEnum algoHandlerEnum) {
        BatchResult<DynamicObject> batchResult = new BatchResult<>(true, (new ArrayList<>(taxDataList)));
        if (CollectionUtils.isEmpty(taxDataList) || CollectionUtils.isEmpty(srcDataMap)) {
            return batchResult;
        }
        for (DynamicObject taxData : taxDataList) {
            // Sources are matched to each record by its id; a record without sources gets an empty
            // list. A handler is resolved again for every record.
            BaseResult<DynamicObject> baseResult = dealTaxDataAndSrc(taxTaskEntity, taxData, srcDataMap.getOrDefault(taxData.getLong("id"), new ArrayList<>(0)), algoHandlerEnum);
            if (baseResult != null && !baseResult.isSuccess()) {
                batchResult.successItemToFail(taxData, baseResult.getMessage());
            }
        }
        return batchResult;
    }
}
