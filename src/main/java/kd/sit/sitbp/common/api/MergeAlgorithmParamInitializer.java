/*
 * Implementations write into the params map handed over by the merging code for the current target
 * and source pair.
 */
package kd.sit.sitbp.common.api;

import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * 合并算法参数初始化：每合并一行来源分录前填充参数
 */
public interface MergeAlgorithmParamInitializer {

    void initParams(DynamicObject target, DynamicObject src, Map<String, Object> params);
}
