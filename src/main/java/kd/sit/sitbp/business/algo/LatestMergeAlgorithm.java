/*
 * Keeps in the target the itemvalue of the source with the highest order seen so far, tracking
 * that order in the shared params map across calls.
 */
package kd.sit.sitbp.business.algo;

import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.sit.sitbp.common.api.MergeAlgorithm;
import kd.sit.sitbp.common.util.BaseResult;

/**
 * 取最新合并：目标分录取顺序值最大的来源分录的值，顺序值相同时取后合并的
 */
public class LatestMergeAlgorithm implements MergeAlgorithm {

    private static final String LATEST_ORDER = "latestOrder";

    @Override
    @SuppressWarnings({"unchecked", "rawtypes"})
    public BaseResult<DynamicObject> merge(DynamicObject target, DynamicObject src, Map<String, Object> params) {
        Comparable order = (Comparable) params.get(PARAM_ORDER);
        Comparable latestOrder = (Comparable) params.get(LATEST_ORDER);
        // A tie or a missing order lets the source overwrite. For orders 202301, 202303 and 202302
        // merged in turn, the target ends with the 202303 value. A null order is stored too, so
        // the next source also wins. The params map must be shared across all sources of one
        // target.
        if (order == null || latestOrder == null || order.compareTo(latestOrder) >= 0) {
            target.set("itemvalue", src.get("itemvalue"));
            params.put(LATEST_ORDER, order);
        }
        return BaseResult.success(target);
    }
}
