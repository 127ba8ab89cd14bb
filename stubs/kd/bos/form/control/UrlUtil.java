/*
 * Stand-in for the platform: url helpers of the form controls.
 */
package kd.bos.form.control;

public class UrlUtil {

    private UrlUtil() {
    }

    /** The value of the query parameter, or null when the url has none of that name. */
    public static String getParam(String url, String name) {
        if (url == null || url.indexOf('?') < 0) {
            return null;
        }
        for (String pair : url.substring(url.indexOf('?') + 1).split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0 && pair.substring(0, eq).equals(name)) {
                return pair.substring(eq + 1);
            }
        }
        return null;
    }
}
