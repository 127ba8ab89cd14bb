/*
 * Stand-in for the platform: the login module's JSON serialization, handed on to fastjson.
 */
package kd.bos.login.actions;

import com.alibaba.fastjson.JSON;

public class SerializationUtils {

    private SerializationUtils() {
    }

    public static String toJsonString(Object value) {
        return JSON.toJSONString(value);
    }
}
