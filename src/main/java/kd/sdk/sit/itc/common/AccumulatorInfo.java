/*
 * Describes one accumulator's configuration: the member items it sums, a sign and a proportion for
 * each item, the cycle dates, precision and rounding, the update strategy and an optional
 * restart-add policy code. The member-code set and the two per-item maps start empty and have no
 * setters, so callers fill them in place through their getters. reAddPloy resolves the policy code
 * against the extension factory each time it is called. reAddPloyCode has only a setter.
 */
package kd.sdk.sit.itc.common;

import java.io.Serializable;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import kd.bos.exception.KDException;
import kd.bos.extension.ExtensionFactory;
import kd.sdk.sit.itc.business.internal.spi.IAccRestartAddPloyService;

/**
 * 累加器信息
 */
public class AccumulatorInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long id;

    /** 计算项唯一编码 */
    private String uniqueCode;

    /** 个税分类 */
    private long taxCategoriesId;

    /** 是否生成累加明细 */
    private boolean bsed;

    /** 更新策略：1 项目更新即累加，2 计算后累加，3 使用时更新 */
    private String updateStrategy;

    /** 重置累加策略编码 */
    private String reAddPloyCode;

    private int instanceNum;

    /**
     * The start and end dates are stored as given; nothing here checks that the start comes before
     * the end.
     */
    private Date cycleStartDate;

    private Date cycleEndDate;

    /** 累加项目的唯一编码 */
    private Set<String> memberUniqueCodeSet = new HashSet<>();

    /**
     * scale and roundingMode are only stored here; callers apply them to values. roundingMode is
     * null until it is set.
     */
    private int scale;

    private RoundingMode roundingMode;

    /** 累加项目 -> 是否加（否则减） */
    private Map<String, Boolean> itemIsAddMap = new HashMap<>();

    /** 累加项目 -> 累加比例 */
    private Map<String, BigDecimal> itemProportionMap = new HashMap<>();

    /**
     * 重置累加策略，未配置时为null
     */
    public IAccRestartAddPloyService reAddPloy() {
        // Looks up the extension registered under reAddPloyCode on every call, with no caching. A
        // KDException from the factory is caught and turns into null, which callers must treat as
        // no policy.
        try {
            return ExtensionFactory.getExtensionFacotry(IAccRestartAddPloyService.class).getExtension(reAddPloyCode);
        } catch (KDException ex) {
            return null;
        }
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getUniqueCode() {
        return uniqueCode;
    }

    public void setUniqueCode(String uniqueCode) {
        this.uniqueCode = uniqueCode;
    }

    public long getTaxCategoriesId() {
        return taxCategoriesId;
    }

    public void setTaxCategoriesId(long taxCategoriesId) {
        this.taxCategoriesId = taxCategoriesId;
    }

    public boolean isBsed() {
        return bsed;
    }

    public void setBsed(boolean bsed) {
        this.bsed = bsed;
    }

    public String getUpdateStrategy() {
        return updateStrategy;
    }

    public void setUpdateStrategy(String updateStrategy) {
        this.updateStrategy = updateStrategy;
    }

    public void setReAddPloyCode(String reAddPloyCode) {
        this.reAddPloyCode = reAddPloyCode;
    }

    public int getInstanceNum() {
        return instanceNum;
    }

    public void setInstanceNum(int instanceNum) {
        this.instanceNum = instanceNum;
    }

    public Date getCycleStartDate() {
        return cycleStartDate;
    }

    public void setCycleStartDate(Date cycleStartDate) {
        this.cycleStartDate = cycleStartDate;
    }

    public Date getCycleEndDate() {
        return cycleEndDate;
    }

    public void setCycleEndDate(Date cycleEndDate) {
        this.cycleEndDate = cycleEndDate;
    }

    /**
     * Returns the live set, not a copy, so additions made through it change this object; the two
     * map getters below work the same way.
     */
    public Set<String> getMemberUniqueCodeSet() {
        return memberUniqueCodeSet;
    }

    public int getScale() {
        return scale;
    }

    public void setScale(int scale) {
        this.scale = scale;
    }

    public RoundingMode getRoundingMode() {
        return roundingMode;
    }

    public void setRoundingMode(RoundingMode roundingMode) {
        this.roundingMode = roundingMode;
    }

    public Map<String, Boolean> getItemIsAddMap() {
        return itemIsAddMap;
    }

    public Map<String, BigDecimal> getItemProportionMap() {
        return itemProportionMap;
    }
}
