/*
 * Contract for merging one source entry into a target, with implementations looked up by name
 * through the extension factory. genAlgorithm wraps the lookup in a BaseResult, genParams lets an
 * optional initializer fill the parameters from both objects, and merge returns its outcome as a
 * BaseResult.
 */
package kd.sit.sitbp.common.api;

import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.KDException;
import kd.bos.extension.ExtensionFactory;
import kd.sit.sitbp.common.util.BaseResult;

/**
 * 分录值合并算法，按名称登记在扩展工厂中（sumMerge、latestMerge）
 */
public interface MergeAlgorithm {

    /**
     * 来源分录的先后顺序值，latestMerge 取顺序值最大的来源
     */
    String PARAM_ORDER = "order";

    static BaseResult<MergeAlgorithm> genAlgorithm(String name) {
        MergeAlgorithm algorithm;
        try {
            algorithm = ExtensionFactory.getExtensionFacotry(MergeAlgorithm.class).getExtension(name);
        } catch (KDException ex) {
            // A failed lookup becomes a failed result whose message names the algorithm, instead
            // of an exception.
            return BaseResult.fail(ResManager.loadKDString("未找到名称为{0}的合并算法。", "MergeAlgorithm_0", "sit-sitbp-common", name));
        }
        return BaseResult.success(algorithm);
    }

    default void genParams(DynamicObject target, DynamicObject src, HashMap<String, Object> params, MergeAlgorithmParamInitializer initializer) {
        // Without an initializer, the params stay as the caller passed them.
        if (initializer != null) {
            initializer.initParams(target, src, params);
        }
    }

    BaseResult<DynamicObject> merge(DynamicObject target, DynamicObject src, Map<String, Object> params);
}
