/*
 * Adds the field-only settings to the shared column settings: fixed flag, visibility string,
 * Features switches and the must-input flag. The text, decimal and combo containers extend it.
 * Features stays null until it is set, for example with the result of
 * EntryParamContainerBaseHelper.createInitFeature.
 */
package kd.sit.sitbp.business.dynamic.grid;

import kd.bos.entity.Features;

/**
 * 字段参数容器
 */
public abstract class FieldParamContainer extends EntryParamContainer {

    private boolean fixed;

    private String visible;

    private Features features;

    private boolean mustInput;

    public boolean isFixed() {
        return fixed;
    }

    public void setFixed(boolean fixed) {
        this.fixed = fixed;
    }

    public String getVisible() {
        return visible;
    }

    public void setVisible(String visible) {
        this.visible = visible;
    }

    public Features getFeatures() {
        return features;
    }

    public void setFeatures(Features features) {
        this.features = features;
    }

    public boolean isMustInput() {
        return mustInput;
    }

    public void setMustInput(boolean mustInput) {
        this.mustInput = mustInput;
    }
}
