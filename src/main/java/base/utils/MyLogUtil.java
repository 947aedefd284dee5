/*
 * Writes error and info messages to the Android log, all under the one tag "barcode".
 */
package base.utils;

import android.util.Log;

public class MyLogUtil {
    public static final String TAG = "barcode";

    public static void e(String msg) {
        Log.e(TAG, msg);
    }

    public static void i(String msg) {
        Log.i(TAG, msg);
    }
}
