/*
 * Shows a toast through the ToastUtils library's static show call.
 */
package base.utils;

import com.hjq.toast.ToastUtils;

public class MyToastUtils {

    public static void show(String msg) {
        ToastUtils.show(msg);
    }
}
