/*
 * Serializable period whose start and end dates stay null until set, with a scenario flag that
 * defaults to false. Setters keep the Date reference passed in, so changing that Date afterwards
 * also changes the period.
 */
package kd.sit.sitbp.common.entity;

import java.io.Serializable;
import java.util.Date;

/**
 * 计税期间：起止日期及是否为算税场景
 */
public class TaxPeriodEntity implements Serializable {

    private static final long serialVersionUID = 1L;

    private Date startDate;

    private Date endDate;

    /** 是否算税场景 */
    private boolean calSense;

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

    public boolean isCalSense() {
        return calSense;
    }

    public void setCalSense(boolean calSense) {
        this.calSense = calSense;
    }
}
