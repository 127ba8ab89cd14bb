/*
 * Serializable description of a tax task: id, year-month, task type code, local calculation flag,
 * source app and date range. It also holds accumulator ids, tax categories, and maps from category
 * to net algorithm, item to item configuration, and category and item to split code. Collections
 * start empty, so readers get empty collections rather than null unless a setter passes null.
 * Getters hand out the live collections, so callers fill them in place.
 */
package kd.sit.sitbp.common.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * 计税任务信息
 */
public class TaxTaskEntity implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long id;

    /** 所属年月 yyyyMM */
    private Integer yearMonth;

    /** 计税任务类型，见 TaxTaskTypeEnum */
    private String taxTaskType;

    /** 是否本地算税 */
    private boolean localCal;

    /** 来源应用 */
    private String fromAppId;

    private Date startDate;

    private Date endDate;

    /** 累加器 */
    private Set<Long> accSet = new HashSet<>();

    /** 个税分类 */
    private final List<DynamicObject> taxCategoryEntityList = new ArrayList<>();

    /** 个税分类 -> 净额算法 */
    private Map<Long, String> netTaxAlgoMap = new HashMap<>();

    /** 个税项目 -> 个税项目配置 */
    private Map<Long, TaxItemEntity> taxItemMap = new HashMap<>();

    /** 个税分类 -> 个税项目 -> 拆分算法编码 */
    private Map<Long, Map<Long, String>> taxItemSplitEntityMapMap = new HashMap<>();

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    /**
     * Same value as getYearMonth; both return the boxed field, which is null until set.
     */
    public Integer yearMonth() {
        return yearMonth;
    }

    public Integer getYearMonth() {
        return yearMonth;
    }

    public void setYearMonth(Integer yearMonth) {
        this.yearMonth = yearMonth;
    }

    public String getTaxTaskType() {
        return taxTaskType;
    }

    public void setTaxTaskType(String taxTaskType) {
        this.taxTaskType = taxTaskType;
    }

    public boolean isLocalCal() {
        return localCal;
    }

    public void setLocalCal(boolean localCal) {
        this.localCal = localCal;
    }

    public String getFromAppId() {
        return fromAppId;
    }

    public void setFromAppId(String fromAppId) {
        this.fromAppId = fromAppId;
    }

    public Date getStartDate() {
        return startDate;
    }

    public void setStartDate(Date startDate) {
        this.startDate = startDate;
    }

    public Date getEndDate() {
        return endDate;
    }

    public void setEndDate(Date endDate) {
        this.endDate = endDate;
    }

    /**
     * Returns the live set; after setAccSet replaces it, earlier references no longer affect the
     * task.
     */
    public Set<Long> getAccSet() {
        return accSet;
    }

    public void setAccSet(Set<Long> accSet) {
        this.accSet = accSet;
    }

    /**
     * No setter exists and the field is final, so the list changes only through the reference
     * returned here.
     */
    public List<DynamicObject> getTaxCategoryEntityList() {
        return taxCategoryEntityList;
    }

    public Map<Long, String> getNetTaxAlgoMap() {
        return netTaxAlgoMap;
    }

    public void setNetTaxAlgoMap(Map<Long, String> netTaxAlgoMap) {
        this.netTaxAlgoMap = netTaxAlgoMap;
    }

    public Map<Long, TaxItemEntity> getTaxItemMap() {
        return taxItemMap;
    }

    public void setTaxItemMap(Map<Long, TaxItemEntity> taxItemMap) {
        this.taxItemMap = taxItemMap;
    }

    /**
     * Lookup takes two steps; a category missing from the outer map gives null from get, not an
     * empty inner map.
     */
    public Map<Long, Map<Long, String>> getTaxItemSplitEntityMapMap() {
        return taxItemSplitEntityMapMap;
    }

    public void setTaxItemSplitEntityMapMap(Map<Long, Map<Long, String>> taxItemSplitEntityMapMap) {
        this.taxItemSplitEntityMapMap = taxItemSplitEntityMapMap;
    }
}
