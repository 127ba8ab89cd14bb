package kd.sit.sitbp.common.model.algo;

import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * 个税数据包装：分录行按个税项目索引
 */
public class TaxDataDynObjWrapper {

    private static final String ENTRY = "entryentity";

    private final DynamicObject data;

    private final Map<Long, DynamicObject> entryMap = new LinkedHashMap<>();

    /** 净额算法 */
    private String netTaxAlgo;

    public TaxDataDynObjWrapper(DynamicObject data) {
        this.data = data;
        data.getDynamicObjectCollection(ENTRY).forEach(entry -> entryMap.put(entry.getLong("taxitem.id"), entry));
    }

    public DynamicObject getData() {
        return data;
    }

    public Map<Long, DynamicObject> getEntryMap() {
        return entryMap;
    }

    public DynamicObject getEntry(Long taxItemId) {
        return entryMap.get(taxItemId);
    }

    /**
     * 新增一行分录，field 为个税项目字段
     */
    public DynamicObject addNewEntry(String field, Long value) {
        DynamicObject entry = data.getDynamicObjectCollection(ENTRY).addNew();
        entry.set(field, value);
        entryMap.put(value, entry);
        return entry;
    }

    public void setNetTaxAlgo(String netTaxAlgo) {
        this.netTaxAlgo = netTaxAlgo;
    }
}
