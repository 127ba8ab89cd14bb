/*
 * Stand-in for the platform: inline style of a floating page.
 */
package kd.bos.form;

public class StyleCss {

    private String width;

    public String getWidth() {
        return width;
    }

    public void setWidth(String width) {
        this.width = width;
    }
}
