package kd.sdk.sit.itc.business.internal.spi;

import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.sdk.sit.itc.common.AccumulatorInfo;
import kd.sdk.sit.sitbp.common.Pair;

/**
 * 累加器重置累加策略：决定本期计入哪一条子累加结果，按策略编码登记在扩展工厂中
 */
public interface IAccRestartAddPloyService {

    /**
     * 累加结果的子唯一标识
     */
    String getSonUniqueStr(DynamicObject accResult);

    /**
     * 本期的子唯一标识及新建累加结果时要填的字段值；返回null时不按策略处理
     */
    Pair<String, Map<String, Object>> getSonUniqueInfo(AccumulatorInfo accInfo, List<DynamicObject> validAccResults,
                                                       DynamicObject basicData);
}
