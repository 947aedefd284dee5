/*
 * The static helpers resolve resources, storage paths, file URIs and screen launches through the
 * MyApplication instance, so they can be called without an activity. Of the helpers, only
 * installApk and hideSoftKeyboard take a context or activity from the caller. Paths point into the
 * app-specific storage folders. File URIs become FileProvider content URIs from Android 7 on, with
 * the package name as the authority. Activities started from the application context get the
 * new-task flag.
 */
package com.pridelin.barcode.base.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.hardware.Camera;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;
import android.view.inputmethod.InputMethodManager;

import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.pridelin.barcode.BuildConfig;
import com.pridelin.barcode.MyApplication;
import com.pridelin.barcode.base.web.BaseWebViewActivity;

import java.io.File;

/**
 * Helpers that work on the application context.
 */
public class MyUtil {

    private static Context getContext() {
        return MyApplication.getInstance();
    }

    public static int getColor(int colorRes) {
        return ContextCompat.getColor(getContext(), colorRes);
    }

    public static String getString(int resId) {
        return getContext().getString(resId);
    }

    /**
     * "" for null, otherwise the string itself.
     */
    public static String getString(String s) {
        return s == null ? "" : s;
    }

    public static boolean isEmpty(String s) {
        return TextUtils.isEmpty(s);
    }

    public static int getDeviceWidth() {
        return getContext().getResources().getDisplayMetrics().widthPixels;
    }

    public static int getDeviceHeight() {
        return getContext().getResources().getDisplayMetrics().heightPixels;
    }

    /**
     * The app's download folder on external storage, or inside its files folder when no external
     * storage is mounted. Created when missing.
     */
    public static String getDownloadPath() {
        File dir = getContext().getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
        if (dir == null) {
            dir = new File(getContext().getFilesDir(), "download");
        }
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir.getPath();
    }

    public static String getDownPicFileName() {
        // A millisecond timestamp keeps the names apart; a time of 1234 ms gives IMG_1234.jpg. Two
        // calls within the same millisecond give the same name.
        return "IMG_" + System.currentTimeMillis() + ".jpg";
    }

    /**
     * Has the media scanner pick up the saved picture, so the gallery shows it.
     */
    public static void notifyImg(String path) {
        // With null MIME types the scanner takes the type from the file extension. With no
        // callback, completion is not reported.
        MediaScannerConnection.scanFile(getContext(), new String[]{path}, null, null);
    }

    public static Uri getFileUri(String path) {
        File file = new File(path);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return FileProvider.getUriForFile(getContext(), getPackageName(), file);
        }
        return Uri.fromFile(file);
    }

    public static String getPackageName() {
        return getContext().getPackageName();
    }

    public static void installApk(Context context, String authorities, File apk) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // Lets a plain, non-activity context start the installer.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Uri uri;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            uri = FileProvider.getUriForFile(context, authorities, apk);
            // The installer app reads the APK through the content URI, so it needs this read
            // grant.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            uri = Uri.fromFile(apk);
        }
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        context.startActivity(intent);
    }

    public static void hideSoftKeyboard(Activity activity) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Uses the decor view's window token, so the keyboard is hidden whichever view has focus.
        imm.hideSoftInputFromWindow(activity.getWindow().getDecorView().getWindowToken(), 0);
    }

    /**
     * Some systems report the camera permission as granted while refusing the camera, so this
     * opens it once to see.
     */
    public static boolean isCameraPermission() {
        Camera camera = null;
        try {
            // Camera.open throws when the camera is refused or in use. On a device without a back
            // camera it returns null, the next call throws, and the result is false. Setting the
            // parameters back checks that the camera is really usable.
            camera = Camera.open();
            camera.setParameters(camera.getParameters());
            return true;
        } catch (Exception e) {
            return false;
        } finally {
            // Released on both paths, since a camera left open stays locked for every other user.
            if (camera != null) {
                camera.release();
            }
        }
    }

    public static boolean isDedug() {
        return BuildConfig.isDedug;
    }

    public static void openNewWebApp(String ua, String title, String url) {
        // Packs the user agent, title and url under the CommonPrefs keys, then opens
        // BaseWebViewActivity from the application context.
        Intent intent = new Intent();
        intent.putExtra(CommonPrefs.KEY_WEB_UA, ua);
        intent.putExtra(CommonPrefs.KEY_TITLE_NAME_CENTER, title);
        intent.putExtra(CommonPrefs.KEY_WEBVIEW_URL, url);
        startNewActivity(intent, BaseWebViewActivity.class);
    }

    public static void openNewWebSystem(String url) {
        // Hands the address to whatever app handles ACTION_VIEW for it. startActivity throws
        // ActivityNotFoundException when no such app exists.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        getContext().startActivity(intent);
    }

    /**
     * Starts from the application context, hence the new-task flag.
     */
    public static void startNewActivity(Intent intent, Class<?> cls) {
        intent.setClass(getContext(), cls);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        getContext().startActivity(intent);
    }
}
