/*
 * Extends the field parameter container with settings for base-data fields: the referenced entity
 * id, the property shown, a display style code, and flags for fuzzy query and detail viewing. All
 * are plain get/set pairs. Until set, the flags are false, the style is 0 and the strings are
 * null.
 */
package kd.sit.sitbp.business.dynamic.grid;

/**
 * 基础资料字段参数容器
 */
public class BasedataFieldParamContainer extends FieldParamContainer {

    private String displayProp;

    private String baseEntityId;

    private int displayStyle;

    private boolean openFuzzyQuery;

    private boolean viewDetail;

    public String getDisplayProp() {
        return displayProp;
    }

    public void setDisplayProp(String displayProp) {
        this.displayProp = displayProp;
    }

    public String getBaseEntityId() {
        return baseEntityId;
    }

    public void setBaseEntityId(String baseEntityId) {
        this.baseEntityId = baseEntityId;
    }

    public int getDisplayStyle() {
        return displayStyle;
    }

    public void setDisplayStyle(int displayStyle) {
        this.displayStyle = displayStyle;
    }

    public boolean isOpenFuzzyQuery() {
        return openFuzzyQuery;
    }

    public void setOpenFuzzyQuery(boolean openFuzzyQuery) {
        this.openFuzzyQuery = openFuzzyQuery;
    }

    public boolean isViewDetail() {
        return viewDetail;
    }

    public void setViewDetail(boolean viewDetail) {
        this.viewDetail = viewDetail;
    }
}
