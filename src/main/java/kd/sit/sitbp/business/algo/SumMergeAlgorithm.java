/*
 * Adds each source entry's itemvalue into the target's itemvalue, both kept as decimal strings.
 */
package kd.sit.sitbp.business.algo;

import java.math.BigDecimal;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.utils.StringUtils;
import kd.sit.sitbp.common.api.MergeAlgorithm;
import kd.sit.sitbp.common.util.BaseResult;

/**
 * 求和合并：来源分录的值累加到目标分录
 */
public class SumMergeAlgorithm implements MergeAlgorithm {

    @Override
    public BaseResult<DynamicObject> merge(DynamicObject target, DynamicObject src, Map<String, Object> params) {
        String srcValue = src.getString("itemvalue");
        // An empty source leaves the target unchanged, and an empty target counts as zero. For
        // example, an empty target plus 1.50 gives 1.50, and adding 2.5 then gives 4.00.
        if (StringUtils.isEmpty(srcValue)) {
            return BaseResult.success(target);
        }
        String targetValue = target.getString("itemvalue");
        // Text that is not a number throws NumberFormatException rather than being skipped.
        BigDecimal sum = new BigDecimal(srcValue);
        if (!StringUtils.isEmpty(targetValue)) {
            sum = sum.add(new BigDecimal(targetValue));
        }
        target.set("itemvalue", sum.toPlainString());
        return BaseResult.success(target);
    }
}
