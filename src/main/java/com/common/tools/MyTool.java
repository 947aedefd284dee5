package com.common.tools;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.pridelin.barcode.MyApplication;

import java.io.File;

/**
 * Settings in the app's default preferences file, and the app's working folder on storage.
 */
public class MyTool {

    private static SharedPreferences getShare(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    public static boolean getShareBoolean(Context context, String key, boolean def) {
        return getShare(context).getBoolean(key, def);
    }

    public static void setShareBoolean(Context context, String key, boolean value) {
        getShare(context).edit().putBoolean(key, value).apply();
    }

    public static int getShareInt(Context context, String key, int def) {
        return getShare(context).getInt(key, def);
    }

    public static void setShareInt(Context context, String key, int value) {
        getShare(context).edit().putInt(key, value).apply();
    }

    public static String getShareString(Context context, String key, String def) {
        return getShare(context).getString(key, def);
    }

    public static void setShareString(Context context, String key, String value) {
        getShare(context).edit().putString(key, value).apply();
    }

    /**
     * The app's external files folder, or its internal files folder when no external storage is
     * mounted.
     */
    public static String getSavePath() {
        Context context = MyApplication.getInstance();
        File dir = context.getExternalFilesDir(null);
        if (dir == null) {
            dir = context.getFilesDir();
        }
        return dir.getPath();
    }

    /**
     * The cropped picture that MainShareActivity writes and then decodes.
     */
    public static String getCropPicPath() {
        return new File(getSavePath(), "barcode_crop.jpg").getPath();
    }
}
