/*
 * Template base for tax-data split algorithms. Each target tax record is processed against its
 * source records item by item. Sources are first divided into valid and invalid by isValidSrcData.
 * Then, for each target item that has configuration, a split algorithm code and a passing
 * isValidDataItem check, each valid source receives a matching entry. Finally either
 * afterValueIsNull or doAlgo runs. Subclasses supply the validity checks and doAlgo, and may
 * override the hooks and the map getters. The task entity must be present in param under
 * PARA_TAXTASK.
 */
package kd.sit.sitbp.business.algo;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.util.CollectionUtils;
import kd.sit.sitbp.common.api.algo.AlgoHandler;
import kd.sit.sitbp.common.entity.TaxItemEntity;
import kd.sit.sitbp.common.entity.TaxTaskEntity;
import kd.sit.sitbp.common.enums.AlgoHandleResultEnum;
import kd.sit.sitbp.common.enums.CalTaxTypeEnum;
import kd.sit.sitbp.common.model.algo.TaxDataDynObjWrapper;
import kd.sit.sitbp.common.util.BaseResult;
import kd.sit.sitbp.common.util.BatchResult;

/**
 * @DESCRIPTION 拆分算法基类
 */
public abstract class TaxDataBaseAlgoHandler implements AlgoHandler<Long, TaxDataDynObjWrapper> {

    private static final Log LOGGER = LogFactory.getLog(TaxDataBaseAlgoHandler.class);

    /**
     * This key is used to pass the TaxTaskEntity in the param map. TaxDataAlgoServiceHelper fills
     * it and handleData reads it.
     */
    public static String PARA_TAXTASK = "para_taxTask";

    /**
     * The per-category override wins when it is non-empty. Otherwise the tax item's own split
     * algorithm is used, so a null override map is allowed. taxItem must be non-null.
     */
    private String getSplitAlgo(Map<Long, String> splitEntityMap, Long taxItemId, TaxItemEntity taxItem) {
        //取TaxItem的配置，作为默认兜底
        String splitAlgo = "";
        if (splitEntityMap != null) {
            splitAlgo = splitEntityMap.get(taxItemId);
        }
        if (StringUtils.isEmpty(splitAlgo)) {
            splitAlgo = taxItem.getSplitAlgo();
        }
        return splitAlgo;
    }

    /**
     * Returns null, not an empty result, when either input is empty. Each record is counted as a
     * success unless its single-record run reports failure.
     */
    public BatchResult<DynamicObject> handleData(List<TaxDataDynObjWrapper> taxDatas, Map<Long, List<TaxDataDynObjWrapper>> srcDataMap, Map<String, Object> param) {
        if (CollectionUtils.isEmpty(taxDatas) || CollectionUtils.isEmpty(srcDataMap)) {
            return null;
        }
        BatchResult<DynamicObject> batchResult = new BatchResult<>(true, new ArrayList<>(taxDatas.size()));
        for (TaxDataDynObjWrapper taxDataWrapper : taxDatas) {
            List<TaxDataDynObjWrapper> srcDataWrapperList = srcDataMap.get(taxDataWrapper.getData().getLong("id"));
            BaseResult baseResult = handleData(taxDataWrapper, srcDataWrapperList, param);
            if (baseResult != null && !baseResult.isSuccess()) {
                batchResult.addFailItem(taxDataWrapper.getData(), baseResult.getMessage());
            } else {
                batchResult.addSuccessResult(taxDataWrapper.getData());
            }
        }
        return batchResult;
    }

    /**
     * @desc 使用模板方法模式，这个方法执行的主体顺序基本不变
     */
    @Override
    public BaseResult<DynamicObject> handleData(TaxDataDynObjWrapper taxDataWrapper, List<TaxDataDynObjWrapper> srcDataWrapperList, Map<String, Object> param) {
        // No sources means nothing to split, so the call succeeds with null data.
        if (taxDataWrapper == null || CollectionUtils.isEmpty(srcDataWrapperList)) {
            return BaseResult.success(null);
        }
        try {
            TaxTaskEntity taxTaskEntity = (TaxTaskEntity) param.get(PARA_TAXTASK);
            Map<Long, String> netTaxAlgoMap = getNetTaxAlgoMap(param, taxTaskEntity);

            Map<Long, TaxItemEntity> taxItemMap = getTaxItemMap(param, taxTaskEntity);
            Map<Long, Map<Long, String>> splitAlgoMap = taxTaskEntity.getTaxItemSplitEntityMapMap();

            DynamicObject taxData = taxDataWrapper.getData();
            Map<Long, DynamicObject> taxDataEntryMap = taxDataWrapper.getEntryMap();
            if (CollectionUtils.isEmpty(taxDataEntryMap)) {
                return BaseResult.success(taxData);
            }
            // When taxcategory.id reads 0, the raw taxcategory value is used as the id instead.
            // The id selects both the split override map and the net tax algorithm.
            long taxCategoryId = taxData.getLong("taxcategory.id") == 0L ? taxData.getLong("taxcategory") : taxData.getLong("taxcategory.id");
            Map<Long, String> splitEntityMap = splitAlgoMap.get(taxCategoryId);
            List<TaxDataDynObjWrapper> validSrcDataWrappers = new ArrayList<>(srcDataWrapperList.size());
            List<TaxDataDynObjWrapper> invalidSrcDataWrappers = new ArrayList<>(srcDataWrapperList.size());
            for (TaxDataDynObjWrapper srcDataWrapper : srcDataWrapperList) {
                if (isValidSrcData(srcDataWrapper)) {
                    validSrcDataWrappers.add(srcDataWrapper);
                } else {
                    invalidSrcDataWrappers.add(srcDataWrapper);
                }
            }
            // The hook runs once per record, after the sources have been divided and before any
            // item is processed.
            beforeLoopTaxDataItem(taxDataWrapper, validSrcDataWrappers, invalidSrcDataWrappers);

            //遍历个税数据分录行
            for (Map.Entry<Long, DynamicObject> taxDataEntry : taxDataEntryMap.entrySet()) {
                Long taxItemId = taxDataEntry.getKey();
                DynamicObject taxDataItem = taxDataEntry.getValue();
                TaxItemEntity taxItem = taxItemMap.get(taxItemId);
                // Items without a TaxItemEntity or without a resolvable split algorithm fail the
                // record; items rejected by isValidDataItem are skipped.
                if (taxItem == null) {
                    return BaseResult.fail(AlgoHandleResultEnum.TAXITEM_CONFIG_FAIL
                            .loadKDString(taxData.get("taxfile.number"), (taxData.get("taxfile.employee.name")), taxDataItem.getString("taxitem.name")));
                }
                if (!isValidDataItem(taxDataItem, taxItem)) {
                    continue;
                }
                String splitAlgo = getSplitAlgo(splitEntityMap, taxItemId, taxItem);
                if (StringUtils.isEmpty(splitAlgo)) {
                    return BaseResult.fail(AlgoHandleResultEnum.SPLIT_CONFIG_FAIL.loadKDString(taxData.get("taxfile.number")
                            , taxData.get("taxfile.employee.name")
                            , taxDataItem.getString("taxitem.name")));
                }
                //生成有效数据分录的srcDataItems
                List<DynamicObject> validSrcDataItems = new ArrayList<>(validSrcDataWrappers.size());
                for (TaxDataDynObjWrapper validSrcDataWrapper : validSrcDataWrappers) {
                    DynamicObject srcDataItem = validSrcDataWrapper.getEntry(taxItemId);
                    // A valid source missing this tax item gets a new entry. That entry copies the
                    // target's entryyearmonth and is marked NOFEEDBACK, so doAlgo always sees one
                    // entry per valid source. The change is made on the source wrapper.
                    if (srcDataItem == null) {
                        srcDataItem = validSrcDataWrapper.addNewEntry("taxitem", taxItemId);
                        srcDataItem.set("entryyearmonth", taxDataItem.get("entryyearmonth"));
                        srcDataItem.set("datadirect", CalTaxTypeEnum.NOFEEDBACK.getCode());
                    }
                    validSrcDataItems.add(srcDataItem);
                }
                // The list is empty only when there are no valid sources, and then the item is
                // left as it is.
                if (CollectionUtils.isEmpty(validSrcDataItems)) {
                    continue;
                }

                if (isValueNull(taxDataItem)) {
                    afterValueIsNull(taxDataItem, validSrcDataItems, taxItem);
                } else {
                    // The net tax algorithm is set on the wrapper before each doAlgo call, keyed
                    // by tax category.
                    taxDataWrapper.setNetTaxAlgo(netTaxAlgoMap.get(taxCategoryId));
                    BaseResult<DynamicObject> itemResult = doAlgo(taxDataItem, validSrcDataItems, taxDataWrapper, validSrcDataWrappers, invalidSrcDataWrappers, taxItem, splitAlgo);
                    // The first failing item stops the run. Items processed earlier keep their
                    // changes.
                    if (!itemResult.isSuccess()) {
                        return BaseResult.fail(itemResult.getMessage());
                    }
                }
            }
            return BaseResult.success(taxData);
        } catch (Exception e) {
            LOGGER.error("Trace By Alex", e);
            return BaseResult.fail(ResManager.loadKDString("拆分算法出现异常，请联系管理员查看日志。", "TaxDataBaseAlgoHandler_0", "sit-sitbp-business"));
        }
    }

    /**
     * Both a null and an empty itemvalue count as a missing value.
     */
    protected boolean isValueNull(DynamicObject taxDataItem) {
        return StringUtils.isEmpty(taxDataItem.getString("itemvalue"));
    }

    protected void afterValueIsNull(DynamicObject taxDataItem, List<DynamicObject> validSrcDataItems, TaxItemEntity taxItem) {

    }

    /**
     * By default this and getTaxItemMap read from the task and ignore param. Overrides may take
     * them from param instead.
     */
    protected Map<Long, String> getNetTaxAlgoMap(Map<String, Object> param, TaxTaskEntity taxTaskEntity) {
        return taxTaskEntity.getNetTaxAlgoMap();
    }

    protected Map<Long, TaxItemEntity> getTaxItemMap(Map<String, Object> param, TaxTaskEntity taxTaskEntity) {
        return taxTaskEntity.getTaxItemMap();
    }

    /**
     * @desc 在循环个税数据分录行前调用的扩展点
     */
    protected void beforeLoopTaxDataItem(TaxDataDynObjWrapper taxDataWrapper, List<TaxDataDynObjWrapper> validSrcDataWrappers, List<TaxDataDynObjWrapper> invalidSrcDataWrappers) {
    }

    protected abstract boolean isValidSrcData(TaxDataDynObjWrapper srcDataWrapper);

    /**
     * @desc 如果是不是合法的个税条目行，不用再走校验算法等校验逻辑了
     */
    protected abstract boolean isValidDataItem(DynamicObject taxDataItem, TaxItemEntity taxItem);

    /**
     * @param validSrcDataItems      有效的srcData
     * @param invalidSrcDataWrappers 无效的srcData
     */
    protected abstract BaseResult<DynamicObject> doAlgo(DynamicObject taxDataItem, List<DynamicObject> validSrcDataItems, TaxDataDynObjWrapper taxDataWrapper, List<TaxDataDynObjWrapper> validSrcDataWrappers, List<TaxDataDynObjWrapper> invalidSrcDataWrappers, TaxItemEntity taxItem, String splitAlgoCode);

}
