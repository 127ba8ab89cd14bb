/*
 * Stand-in for the platform: the HR date helpers; the latest date a record may run to.
 */
package kd.hr.hbp.common.util;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class HRDateTimeUtils {

    private HRDateTimeUtils() {
    }

    public static Date getSysMaxDate() {
        return new GregorianCalendar(2999, Calendar.DECEMBER, 31).getTime();
    }
}
