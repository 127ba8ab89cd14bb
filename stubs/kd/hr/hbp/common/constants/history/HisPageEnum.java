/*
 * Stand-in for the platform: the value of a page's "hisPage" parameter that marks it as a page of
 * current data rather than of history versions.
 */
package kd.hr.hbp.common.constants.history;

public enum HisPageEnum {

    NOT_HIS_PAGE("notHisPage");

    private final String page;

    HisPageEnum(String page) {
        this.page = page;
    }

    public String getPage() {
        return page;
    }
}
