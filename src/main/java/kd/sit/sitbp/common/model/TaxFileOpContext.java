/*
 * Carries one tax file operation's key and options, per-entity extra info, and per-file key info
 * that services write into.
 */
package kd.sit.sitbp.common.model;

import java.util.HashMap;
import java.util.Map;

/**
 * 税档案操作上下文：操作编码、操作参数、各业务对象的附加信息及各档案的关键信息
 */
public class TaxFileOpContext {

    private final String opKey;

    private final Map<String, String> optionParas;

    /**
     * 业务对象编码 -> 该对象的附加信息
     */
    private final Map<String, Object> extraInfo = new HashMap<>();

    /**
     * 档案键 -> 关键信息
     */
    private final Map<Long, Map<String, Object>> keyInfos = new HashMap<>();

    public TaxFileOpContext(String opKey, Map<String, String> optionParas) {
        this.opKey = opKey;
        this.optionParas = optionParas;
    }

    public String getOpKey() {
        return opKey;
    }

    public String getOptionPara(String name) {
        // Reads optionParas directly, so a null map given to the constructor makes this throw.
        return optionParas.get(name);
    }

    public Map<String, Object> getExtraInfo() {
        return extraInfo;
    }

    /**
     * 取档案的关键信息，没有时新建
     *
     * @param fileKey 档案键
     * @return 关键信息，写入即进入上下文
     */
    public Map<String, Object> computeKeyInfoIfAbsent(long fileKey) {
        // Returns the same map on later calls for the key, so writes from different services build
        // up in one map per file.
        return keyInfos.computeIfAbsent(fileKey, key -> new HashMap<>());
    }

    public Map<String, Object> computeKeyInfoOfTaxFileIfAbsent(Long fileKey) {
        // Unboxes fileKey, so a null key throws.
        return computeKeyInfoIfAbsent(fileKey);
    }
}
