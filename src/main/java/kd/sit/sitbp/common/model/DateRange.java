/*
 * Immutable pair of from and to dates, with nothing checking that from precedes to. The Date
 * objects are kept as passed, so changing one elsewhere changes the range.
 */
package kd.sit.sitbp.common.model;

import java.io.Serializable;
import java.util.Date;

/**
 * 日期范围，起止均可为空
 */
public class DateRange implements Serializable {

    private static final long serialVersionUID = 1L;

    private final Date from;

    private final Date to;

    public DateRange(Date from, Date to) {
        this.from = from;
        this.to = to;
    }

    public Date getFrom() {
        return from;
    }

    public Date getTo() {
        return to;
    }
}
