/*
 * Split and merge handlers are found by algorithm code through the extension factory. A handler
 * processes either one target with its source list, or a batch with sources grouped by key K.
 */
package kd.sit.sitbp.common.api.algo;

import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.KDException;
import kd.bos.extension.ExtensionFactory;
import kd.sit.sitbp.common.util.BaseResult;
import kd.sit.sitbp.common.util.BatchResult;

/**
 * 拆分/合并算法处理器，按算法编码登记在扩展工厂中
 */
public interface AlgoHandler<K, W> {

    /**
     * 按算法编码获取处理器
     */
    static BaseResult<AlgoHandler> genAlgoHandler(String algoCode) {
        AlgoHandler handler;
        try {
            // A lookup failure raises KDException, which becomes a failed result carrying a
            // localized message naming the code instead of being rethrown.
            handler = ExtensionFactory.getExtensionFacotry(AlgoHandler.class).getExtension(algoCode);
        } catch (KDException ex) {
            return BaseResult.fail(ResManager.loadKDString("未找到编码为{0}的算法处理器。", "AlgoHandler_0", "sit-sitbp-common", algoCode));
        }
        return BaseResult.success(handler);
    }

    BaseResult<DynamicObject> handleData(W data, List<W> srcDatas, Map<String, Object> param);

    BatchResult<DynamicObject> handleData(List<W> datas, Map<K, List<W>> srcDataMap, Map<String, Object> param);
}
