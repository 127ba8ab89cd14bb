/*
 * Holds shared state for one calculation run: app id, currency, accumulator info by id, units by
 * key in insertion order, and the fields needing base data conversion. Callers fill the maps
 * through the getters. taxFileIdsOf and calUnitFailByFileId then work across the units, and a
 * failure on one file marks every unit of that file.
 */
package kd.sit.sitbp.common.model;

import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import kd.sdk.sit.itc.common.AccumulatorInfo;
import kd.sdk.sit.sitbp.common.Pair;
import kd.sit.sitbp.common.entity.CurrencyEntity;
import kd.sit.sitbp.common.enums.CalFailTypeEnum;

/**
 * 算税上下文：应用、币别、启用的累加器及本次的算税单元
 */
public class TaxCalContext {

    private final String appId;

    private final CurrencyEntity currency;

    /** 累加器id -> 累加器信息 */
    private final Map<Long, AccumulatorInfo> accInfoMap = new HashMap<>(16);

    /** 算税单元键 -> 算税单元 */
    private final Map<String, TaxCalUnit> calUnitMap = new LinkedHashMap<>(16);

    /** 需按基础数据转换取值的计算项字段 */
    private final Set<String> baseDataConvertProps = new HashSet<>(8);

    public TaxCalContext(String appId, CurrencyEntity currency) {
        this.appId = appId;
        this.currency = currency;
    }

    public String getAppId() {
        return appId;
    }

    public CurrencyEntity getCurrency() {
        return currency;
    }

    public Map<Long, AccumulatorInfo> getAccInfoMap() {
        return accInfoMap;
    }

    public Map<String, TaxCalUnit> getCalUnitMap() {
        return calUnitMap;
    }

    public Set<String> getBaseDataConvertProps() {
        return baseDataConvertProps;
    }

    /**
     * 算税单元的个税档案业务id
     */
    public Set<Long> taxFileIdsOf(Set<String> unitKeys) {
        // The null filter drops unknown keys, and the set merges duplicate files. Keys a, b and x,
        // where a and b share file 7 and x is absent, give {7}.
        return unitKeys.stream().map(calUnitMap::get).filter(Objects::nonNull).map(TaxCalUnit::getTaxFileId)
                .collect(Collectors.toSet());
    }

    /**
     * 个税档案的所有算税单元失败
     */
    public void calUnitFailByFileId(Pair<CalFailTypeEnum, String> failInfo, Long taxFileId) {
        // equals is called on the argument, so a null taxFileId throws; a later failure on the
        // same unit replaces the earlier one.
        calUnitMap.values().stream().filter(unit -> taxFileId.equals(unit.getTaxFileId()))
                .forEach(unit -> unit.fail(failInfo));
    }

    /**
     * 计算项字段是否按所引用的基础数据取值：只有引用字段下的字段（含“.”）才可以
     */
    public boolean calItemUnicodeNeedBaseDataConvert(String prop) {
        // indexOf greater than 0 also rejects a prop starting with '.', so .x is never converted
        // even when listed.
        return prop.indexOf('.') > 0 && baseDataConvertProps.contains(prop);
    }
}
