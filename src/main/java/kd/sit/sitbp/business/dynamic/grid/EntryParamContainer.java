/*
 * Base of the grid column parameter tree, holding the settings shared by field columns and column
 * groups: key, display name, fore and back colour, lock, width, hidden flag and text alignment.
 * FieldParamContainer and GroupParamContainer extend it, and a group can hold any mix of these as
 * children. Every value is stored as given, with no checks. Strings, width included, are kept as
 * text, and all values start as null or false.
 */
package kd.sit.sitbp.business.dynamic.grid;

/**
 * 表格列参数容器：字段与分组共有的设置
 */
public abstract class EntryParamContainer {

    private String key;

    private String name;

    private String foreColor;

    private String backColor;

    private String lock;

    private String width;

    private boolean hidden;

    private String textAlign;

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getForeColor() {
        return foreColor;
    }

    public void setForeColor(String foreColor) {
        this.foreColor = foreColor;
    }

    public String getBackColor() {
        return backColor;
    }

    public void setBackColor(String backColor) {
        this.backColor = backColor;
    }

    public String getLock() {
        return lock;
    }

    public void setLock(String lock) {
        this.lock = lock;
    }

    public String getWidth() {
        return width;
    }

    public void setWidth(String width) {
        this.width = width;
    }

    public boolean isHidden() {
        return hidden;
    }

    public void setHidden(boolean hidden) {
        this.hidden = hidden;
    }

    public String getTextAlign() {
        return textAlign;
    }

    public void setTextAlign(String textAlign) {
        this.textAlign = textAlign;
    }
}
