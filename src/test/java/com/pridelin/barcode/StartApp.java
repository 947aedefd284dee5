/*
 * Runs the app's start by hand in a paused-looper Robolectric sandbox, against an AppServer that
 * serves stubs/appserver/data and logs to target/stats.log, with the app's proxy pointed at it. It
 * launches SplashActivity_ with a launcher intent and gives it about two seconds of real time
 * while idling the main looper. If the splash started a screen, that screen is built from its
 * intent. The visible non-empty text of every window root is then printed, and the server is
 * stopped in all cases.
 */
package com.pridelin.barcode;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.TextView;

import appserver.AppServer;
import com.pridelin.barcode.ui.splash.SplashActivity_;

import java.io.File;
import java.lang.reflect.Field;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.LooperMode;

/**
 * The app's start in its host here: Robolectric creates MyApplication and starts SplashActivity_ as Android
 * would, with the server stand-in running, then prints the screen that comes up (activity and visible texts).
 * Not part of the test run: start it with  mvn -B test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class StartApp {

    @Test
    public void start() throws Exception {
        AppServer server = new AppServer(new File("stubs/appserver/data"), new File("target/stats.log"));
        // The value returned by start goes to pointProxyAt, so the app's requests reach this
        // server.
        AppServer.pointProxyAt(server.start(0));
        try {
            Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
            Activity activity = Robolectric.buildActivity(SplashActivity_.class, launch).setup().get();
            // Twenty rounds of a 100 ms sleep plus an idle give background work about 2 seconds to
            // post results, and each idle runs them on the paused main looper.
            for (int i = 0; i < 20; i++) {
                Thread.sleep(100);
                shadowOf(Looper.getMainLooper()).idle();
            }
            // Only the first started screen is followed; if none was started, the splash itself is
            // printed.
            Intent next = shadowOf(activity).getNextStartedActivity();
            if (next != null) {
                activity = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName())
                        .asSubclass(Activity.class), next).setup().get();
                shadowOf(Looper.getMainLooper()).idle();
            }
            System.out.println("== Screen: " + activity.getClass().getName());
            for (View root : roots()) {
                StringBuilder texts = new StringBuilder();
                collect(root, texts);
                System.out.println("-- window " + root.getClass().getSimpleName() + ":" + texts);
            }
        } finally {
            server.stop();
        }
    }

    @SuppressWarnings("unchecked")
    private static List<View> roots() throws Exception {
        // WindowManagerGlobal keeps the root view of each added window, such as the activity and
        // any popup, in the private field mViews, so reflection is used to read it.
        Field views = WindowManagerGlobal.class.getDeclaredField("mViews");
        views.setAccessible(true);
        return (List<View>) views.get(WindowManagerGlobal.getInstance());
    }

    private static void collect(View view, StringBuilder out) {
        // A view that is not visible is skipped together with its whole subtree.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append("\n   ").append(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }
}
