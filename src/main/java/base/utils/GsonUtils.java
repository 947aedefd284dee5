/*
 * Turns JSON text into an object of a given class, using a fresh Gson instance per call.
 */
package base.utils;

import com.google.gson.Gson;

public class GsonUtils {

    /**
     * Null for null or unparsable input.
     */
    public static <T> T parseJSON(String json, Class<T> clazz) {
        try {
            return new Gson().fromJson(json, clazz);
        } catch (Exception e) {
            return null;
        }
    }
}
