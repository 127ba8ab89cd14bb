/*
 * Stand-in for the platform: the login module's date parsing ("yyyy-MM-dd").
 */
package kd.bos.login.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class DateUtils {

    private DateUtils() {
    }

    public static Date parseDate(String text) {
        try {
            return new SimpleDateFormat("yyyy-MM-dd").parse(text);
        } catch (ParseException ex) {
            throw new IllegalArgumentException(text, ex);
        }
    }
}
