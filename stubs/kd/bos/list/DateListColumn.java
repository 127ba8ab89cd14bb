/*
 * Stand-in for the platform: a date column of a list, with its display format.
 */
package kd.bos.list;

public class DateListColumn extends AbstractListColumn {

    private String displayFormatString;

    public String getDisplayFormatString() {
        return displayFormatString;
    }

    public void setDisplayFormatString(String displayFormatString) {
        this.displayFormatString = displayFormatString;
    }
}
