/*
 * One calculation unit: a tax file, the category being computed, and the wrapped tax data. It also
 * stores source values and extra params by key. A unit fails by storing a failure pair, and
 * getFailInfo stays null until then.
 */
package kd.sit.sitbp.common.model;

import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.entity.property.BasedataProp;
import kd.sdk.sit.sitbp.common.Pair;
import kd.sit.sitbp.common.enums.CalFailTypeEnum;
import kd.sit.sitbp.common.model.algo.TaxDataDynObjWrapper;

/**
 * 算税单元：一条个税数据在一个个税分类下的计算
 */
public class TaxCalUnit {

    /** 个税档案业务id */
    private final Long taxFileId;

    /** 本次计算的个税分类 */
    private final long calCatId;

    private final TaxDataDynObjWrapper taxData;

    private final Map<String, Object> srcData = new HashMap<>(4);

    private final Map<String, Object> extraParam = new HashMap<>(8);

    private Pair<CalFailTypeEnum, String> failInfo;

    public TaxCalUnit(Long taxFileId, long calCatId, TaxDataDynObjWrapper taxData) {
        this.taxFileId = taxFileId;
        this.calCatId = calCatId;
        this.taxData = taxData;
    }

    public Long getTaxFileId() {
        return taxFileId;
    }

    /**
     * Compares primitives, so the category must match exactly and null cannot occur.
     */
    public boolean isCurrentCalCat(long catId) {
        return calCatId == catId;
    }

    public TaxDataDynObjWrapper getTaxData() {
        return taxData;
    }

    /**
     * 基础数据中引用该实体的字段所指数据的id，没有这样的字段时为0
     */
    public long getIdFromBasic(String entityName) {
        // Needs setBasicData on the wrapper first; with null basic data the next line throws.
        DynamicObject basicData = taxData.getBasicData();
        // Scans properties in type order and returns on the first base data field whose base
        // entity matches, so if two fields match only the first counts.
        for (IDataEntityProperty property : basicData.getDataEntityType().getProperties()) {
            if (property instanceof BasedataProp && entityName.equals(((BasedataProp) property).getBaseEntityId())) {
                // Reads the referenced id through the property name plus the .id path.
                return basicData.getLong(property.getName() + ".id");
            }
        }
        return 0L;
    }

    public Object getSrcData(String key) {
        return srcData.get(key);
    }

    /**
     * A later value for the same key replaces the earlier one; both maps start empty, so get
     * returns null for unset keys.
     */
    public void setSrcData(String key, Object value) {
        srcData.put(key, value);
    }

    public Object getExtraParam(String key) {
        return extraParam.get(key);
    }

    public void setExtraParam(String key, Object value) {
        extraParam.put(key, value);
    }

    public Pair<CalFailTypeEnum, String> getFailInfo() {
        return failInfo;
    }

    /**
     * Replaces any earlier failure; passing null clears it.
     */
    public void fail(Pair<CalFailTypeEnum, String> failInfo) {
        this.failInfo = failInfo;
    }
}
