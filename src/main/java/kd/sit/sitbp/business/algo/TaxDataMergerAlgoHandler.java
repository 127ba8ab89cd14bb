package kd.sit.sitbp.business.algo;

import com.google.common.collect.ImmutableMap;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.util.CollectionUtils;
import kd.sit.sitbp.common.api.MergeAlgorithm;
import kd.sit.sitbp.common.api.MergeAlgorithmParamInitializer;
import kd.sit.sitbp.common.entity.TaxItemEntity;
import kd.sit.sitbp.common.enums.CalTaxTypeEnum;
import kd.sit.sitbp.common.enums.SplitAlgoEnum;
import kd.sit.sitbp.common.model.algo.TaxDataDynObjWrapper;
import kd.sit.sitbp.common.util.BaseResult;

/**
 * Merge-style handler. For each item, the target value is cleared. Valid source values are cleared
 * too when the item's calc tax type matches CalTaxTypeEnum.fromTaxById. Entries from invalid
 * sources are then folded into the target by a MergeAlgorithm chosen from the split algorithm
 * code. Subclasses supply the parameter initializer that MergeAlgorithm.genParams uses for each
 * source.
 */
public abstract class TaxDataMergerAlgoHandler extends TaxDataBaseAlgoHandler {

    /**
     * The proportional split code maps to sumMerge and the no-split code maps to latestMerge. Any
     * other code looks up null, and the outcome then depends on MergeAlgorithm.genAlgorithm.
     */
    private static final Map<String, String> algoCodeMap = ImmutableMap.<String, String>builder()
            .put(SplitAlgoEnum.BY_SRC_PROPORTION.getAlgoCode(), "sumMerge")
            .put(SplitAlgoEnum.NONE_SPLIT.getAlgoCode(), "latestMerge")
            .build();

    @Override
    protected BaseResult<DynamicObject> doAlgo(DynamicObject taxDataItem, List<DynamicObject> validSrcDataItems, TaxDataDynObjWrapper taxDataWrapper, List<TaxDataDynObjWrapper> validSrcDataWrappers, List<TaxDataDynObjWrapper> invalidSrcDataWrappers, TaxItemEntity taxItem, String splitAlgoCode) {

        // The clearing runs first, so merging starts from an empty target value.
        dealValidData(taxDataItem, validSrcDataItems, taxItem);
        return mergeInvalidData(taxDataItem, invalidSrcDataWrappers, splitAlgoCode);
    }

    protected void dealValidData(DynamicObject taxDataItem, List<DynamicObject> validSrcDataItems, TaxItemEntity taxItem) {

        taxDataItem.set("itemvalue", null);
        if (CalTaxTypeEnum.fromTaxById(taxItem.getCaltaxtypeId())) {
            validSrcDataItems.forEach(obj -> obj.set("itemvalue", null));
        }
    }

    protected BaseResult<DynamicObject> mergeInvalidData(DynamicObject taxDataItem, List<TaxDataDynObjWrapper> invalidSrcDataWrappers, String splitAlgoCode) {

        // The item id is read from the target entry, so only invalid sources with an entry for the
        // same tax item take part.
        long taxItemId = taxDataItem.getLong("taxitem.id");
        List<DynamicObject> invalidSrcDataItems = new ArrayList<>(invalidSrcDataWrappers.size());
        for (TaxDataDynObjWrapper obj : invalidSrcDataWrappers) {
            DynamicObject entry = obj.getEntry(taxItemId);
            if (null != entry) {
                invalidSrcDataItems.add(entry);
            }
        }
        // With no invalid entries, the cleared target is returned and no algorithm is resolved.
        if (CollectionUtils.isEmpty(invalidSrcDataItems)) {
            return BaseResult.success(taxDataItem);
        }

        BaseResult<MergeAlgorithm> mergeAlgorithmResult = MergeAlgorithm.genAlgorithm(algoCodeMap.get(splitAlgoCode));
        if (!mergeAlgorithmResult.isSuccess()) {
            return BaseResult.fail(mergeAlgorithmResult.getMessage());
        }
        MergeAlgorithm mergeAlgorithm = mergeAlgorithmResult.getData();
        // One params map is shared across all sources. genParams fills it before each merge, so
        // values from earlier sources stay in it unless genParams overwrites them.
        HashMap<String, Object> params = new HashMap<>(4);
        for (int i = 0; i < invalidSrcDataItems.size(); i++) {
            DynamicObject srcItem = invalidSrcDataItems.get(i);
            if (srcItem != null) {
                // Each invalid entry is merged into taxDataItem in turn. For example, two entries
                // mean two genParams/merge rounds on the same target. The first failed merge is
                // returned as it is.
                mergeAlgorithm.genParams(taxDataItem, srcItem, params, getAlgoParamInitializer());
                BaseResult<DynamicObject> mergeResult = mergeAlgorithm.merge(taxDataItem, srcItem, params);
                if (!mergeResult.isSuccess()) {
                    return mergeResult;
                }
            }
        }
        return BaseResult.success(taxDataItem);
    }

    protected abstract MergeAlgorithmParamInitializer getAlgoParamInitializer();
}
