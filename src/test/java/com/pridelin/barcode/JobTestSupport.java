package com.pridelin.barcode;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import appserver.AppServer;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;

/** What the job tests share: the server stand-in on a free port, waiting for background work, following intents. */
public final class JobTestSupport {

    private JobTestSupport() {
    }

    /** Starts the server stand-in on a copy of its data files and points the JVM's http proxy at it. */
    public static AppServer startServer(File dataCopy) throws IOException {
        dataCopy.mkdirs();
        for (File file : new File("stubs/appserver/data").listFiles()) {
            Files.copy(file.toPath(), new File(dataCopy, file.getName()).toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        AppServer server = new AppServer(dataCopy, new File(dataCopy, "stats.log"));
        AppServer.pointProxyAt(server.start(0));
        return server;
    }

    /** Runs the main looper until the condition holds, letting background threads work (at most 10 s). */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not reached in 10 s");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Starts the activity that the given one started last, as Android would. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T follow(Activity from) {
        Intent next = shadowOf(from).getNextStartedActivity();
        if (next == null) {
            throw new AssertionError("no activity started by " + from.getClass().getSimpleName());
        }
        try {
            return (T) Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }
}
