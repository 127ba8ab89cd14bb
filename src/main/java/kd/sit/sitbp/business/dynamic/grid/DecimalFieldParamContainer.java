/*
 * Holds decimal-column parameters on top of the shared field settings: whether zero is shown,
 * whether null is allowed, scale, precision and a data scope string. Each is a plain field with a
 * getter and setter and starts as false, 0 or null.
 */
package kd.sit.sitbp.business.dynamic.grid;

/**
 * 小数字段参数容器
 */
public class DecimalFieldParamContainer extends FieldParamContainer {

    private boolean zeroShow;

    private boolean enableNull;

    /**
     * Scale and precision are stored as given; nothing here checks one against the other.
     */
    private int scale;

    private String dataScope;

    private int precision;

    public boolean isZeroShow() {
        return zeroShow;
    }

    public void setZeroShow(boolean zeroShow) {
        this.zeroShow = zeroShow;
    }

    public boolean isEnableNull() {
        return enableNull;
    }

    public void setEnableNull(boolean enableNull) {
        this.enableNull = enableNull;
    }

    public int getScale() {
        return scale;
    }

    public void setScale(int scale) {
        this.scale = scale;
    }

    public String getDataScope() {
        return dataScope;
    }

    public void setDataScope(String dataScope) {
        this.dataScope = dataScope;
    }

    public int getPrecision() {
        return precision;
    }

    public void setPrecision(int precision) {
        this.precision = precision;
    }
}
