/*
 * Text column parameters: the shared field settings plus a maximum length, which is 0 until set.
 */
package kd.sit.sitbp.business.dynamic.grid;

/**
 * 文本字段参数容器
 */
public class TextFieldParamContainer extends FieldParamContainer {

    private int maxLength;

    public int getMaxLength() {
        return maxLength;
    }

    public void setMaxLength(int maxLength) {
        this.maxLength = maxLength;
    }
}
