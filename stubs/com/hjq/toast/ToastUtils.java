// Stand-in for com.hjq.toast.ToastUtils (hjq Toast): shows a short Toast from any thread.
package com.hjq.toast;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

public final class ToastUtils {
    private static Application sApplication;
    private static Handler sHandler;

    public static void init(Application application) {
        sApplication = application;
        sHandler = new Handler(Looper.getMainLooper());
    }

    public static void show(CharSequence text) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            // Each call makes a new Toast, so quick calls queue one after another instead of
            // replacing the text on screen as hjq Toast does.
            Toast.makeText(sApplication, text, Toast.LENGTH_SHORT).show();
        } else {
            sHandler.post(() -> Toast.makeText(sApplication, text, Toast.LENGTH_SHORT).show());
        }
    }
}
