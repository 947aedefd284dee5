/*
 * Collects device and app details as strings from system settings, Build fields, network
 * interfaces and the package manager. Lookups that can fail return "" (or "none" for the network
 * type) instead of throwing, so callers can put the results straight into request parameters.
 * getUdid joins the Android ID with the manufacturer and model and hashes them through
 * SecurityHelper, giving one fixed-length identifier.
 */
package com.pridelin.barcode.helper;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;
import android.util.DisplayMetrics;

import com.pridelin.barcode.MyApplication;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;
import java.util.Locale;

/**
 * Device identity and environment, for statistics and request parameters. Nothing here needs
 * READ_PHONE_STATE.
 */
public class DeviceHelper {

    /**
     * Created lazily by getInstance and shared by every caller of it.
     */
    private static DeviceHelper mInstance;

    public DeviceHelper() {
    }

    /**
     * Synchronized so that two threads making the first call at the same time do not each create
     * an instance.
     */
    public static synchronized DeviceHelper getInstance() {
        if (mInstance == null) {
            mInstance = new DeviceHelper();
        }
        return mInstance;
    }

    public String getAndroidId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /**
     * The IMEI needs READ_PHONE_STATE, so the Android ID stands in for it.
     */
    public String getDeviceId(Context context) {
        return getAndroidId(context);
    }

    /**
     * The hardware address of wlan0, or "" when the system does not give it.
     */
    public String getMacAddress(Context context) {
        try {
            // Looks only for the interface named wlan0, and the first match ends the search
            // whether or not it reports an address.
            for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                if (!"wlan0".equalsIgnoreCase(ni.getName())) {
                    continue;
                }
                byte[] mac = ni.getHardwareAddress();
                if (mac == null) {
                    // An interface without a hardware address gives "" at once; the search does
                    // not go on to other interfaces.
                    return "";
                }
                StringBuilder builder = new StringBuilder();
                for (byte b : mac) {
                    if (builder.length() > 0) {
                        builder.append(':');
                    }
                    // b & 0xff turns the signed byte into 0 to 255, so byte -1 prints as "FF" with
                    // no sign extension, and %02X keeps leading zeros, e.g. "0A:1B:...".
                    builder.append(String.format("%02X", b & 0xff));
                }
                return builder.toString();
            }
        } catch (Exception e) {
            // Any failure while enumerating interfaces falls through to the "" below.
            e.printStackTrace();
        }
        return "";
    }

    /**
     * The UMENG_CHANNEL meta-data of the application, or "" when it is absent.
     */
    public String getMetaData() {
        // Reads through the application instance rather than a caller's context, so it takes no
        // parameter.
        Context context = MyApplication.getInstance();
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(
                    context.getPackageName(), PackageManager.GET_META_DATA);
            // The key is checked before toString so that a missing key gives "" rather than a
            // NullPointerException; a non-string value such as a number comes back as its text.
            if (info.metaData != null && info.metaData.get("UMENG_CHANNEL") != null) {
                return info.metaData.get("UMENG_CHANNEL").toString();
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return "";
    }

    public String getUdid(SecurityHelper securityHelper, Context context) {
        // Concatenated with no separator, e.g. ID "abc", manufacturer "X" and model "Y1" hash the
        // text "abcXY1"; a null Android ID would be appended as "null".
        return securityHelper.getMd5String(getAndroidId(context) + Build.MANUFACTURER + Build.MODEL);
    }

    public String getDeviceModel() {
        return Build.MODEL;
    }

    public String getDeviceSystemVer() {
        return Build.VERSION.RELEASE;
    }

    /**
     * The first IPv4 address that is not a loopback one, or "".
     */
    public String getLocalIP(Context context) {
        try {
            for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress address : Collections.list(ni.getInetAddresses())) {
                    // Skips loopback and IPv6 addresses; when several addresses qualify, the order
                    // of the interfaces decides which one is returned.
                    if (!address.isLoopbackAddress() && address instanceof Inet4Address) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    public String getAppVer(Context context, String packageName) {
        try {
            // Returns the versionName of the named package, which need not be this app; an unknown
            // package gives "".
            return context.getPackageManager().getPackageInfo(packageName, 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    /**
     * Width and height in pixels, e.g. "1080*1920".
     */
    public String getResolution(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        return dm.widthPixels + "*" + dm.heightPixels;
    }

    /**
     * "WIFI", "MOBILE" and so on, or "none" when offline.
     */
    public String getNetWorkType(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo is null when there is no default network, and the isConnected check
        // also turns a network that is still connecting into "none".
        NetworkInfo info = cm.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return "none";
        }
        return info.getTypeName();
    }

    public String getLand() {
        // Language code only, e.g. "en", with no country part.
        return Locale.getDefault().getLanguage();
    }

    /**
     * The non-empty items, one a line; "" for a null array.
     */
    public static String getStringByArrays(String[] items) {
        StringBuilder builder = new StringBuilder();
        if (items != null) {
            for (String item : items) {
                // Null and empty items are skipped before the separator test, so no blank lines or
                // trailing newline appear: {"a", "", null, "b"} gives "a\nb".
                if (item == null || item.length() == 0) {
                    continue;
                }
                if (builder.length() > 0) {
                    builder.append('\n');
                }
                builder.append(item);
            }
        }
        return builder.toString();
    }
}
