/*
 * Resolves calculation items for social-insurance formulas by business key. A unique code is a
 * prefix, an underscore and a code: uniCode builds it and bizCode splits it back. getResolverBy
 * picks the implementation whose prefix matches. Implementations are registered through
 * ServiceLoader and fill a map that the caller passes in to genCalItemVO.
 */
package kd.sdk.sit.sitbp.business.internal.spi;

import java.util.Map;
import java.util.ServiceLoader;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hbp.business.service.formula.cal.vo.CalItemVO;
import kd.sdk.sit.hcsi.common.BaseCalParam;
import kd.sdk.sit.sitbp.common.Pair;

/**
 * 社保计算项唯一编码解析：唯一编码为“业务标识_编码”，每个业务标识一个解析器
 */
public interface ISInsurCalItemUniCodeResolverService {

    String SEPARATOR = "_";

    /**
     * 业务标识，即唯一编码前缀
     */
    String uniCodePrefix();

    default String uniCode(String code) {
        return uniCodePrefix() + SEPARATOR + code;
    }

    /**
     * 为编码装配计算项VO，以唯一编码为键放入uniqueCodeCalItemMap
     */
    void genCalItemVO(DynamicObject formulaDynamicObj, Set<String> codes, Map<String, CalItemVO> uniqueCodeCalItemMap,
                      BaseCalParam param);

    /**
     * 按业务标识取已注册的解析器，没有时返回null
     */
    static ISInsurCalItemUniCodeResolverService getResolverBy(String bizKey) {
        // Loads the providers afresh on every call and returns the first match in iteration order,
        // so when two providers share a prefix, loader order decides which one is used.
        for (ISInsurCalItemUniCodeResolverService resolver : ServiceLoader.load(ISInsurCalItemUniCodeResolverService.class)) {
            if (resolver.uniCodePrefix().equals(bizKey)) {
                return resolver;
            }
        }
        return null;
    }

    /**
     * 拆分唯一编码为（业务标识，编码），如 II_1001 为（II，1001）；无分隔符时业务标识为空串
     */
    static Pair<String, String> bizCode(String uniCode) {
        // Splits at the first underscore only, so A_B_C gives (A, B_C). A null uniCode throws
        // NullPointerException here.
        int index = uniCode.indexOf(SEPARATOR);
        if (index < 0) {
            return new Pair<>("", uniCode);
        }
        return new Pair<>(uniCode.substring(0, index), uniCode.substring(index + SEPARATOR.length()));
    }
}
