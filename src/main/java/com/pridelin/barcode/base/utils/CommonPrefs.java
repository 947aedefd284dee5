/*
 * Keeps shared keys and defaults for the app's web screens and requests, persists the
 * privacy-policy consent flag through Hawk, and builds a JSON object of device and app details;
 * initParamsEncryption takes that object and drops its "F" entry.
 */
package com.pridelin.barcode.base.utils;

import android.os.Build;

import com.orhanobut.hawk.Hawk;
import com.pridelin.barcode.BuildConfig;
import com.pridelin.barcode.MyApplication;
import com.pridelin.barcode.helper.DeviceHelper;

import java.util.Locale;

import org.json.JSONObject;

public class CommonPrefs {
    public static final String KEY_HAS_ALLOW_PRIVACY_POLICY = "hasAllowPrivacyPolicy";

    public static final String KEY_WEBVIEW_URL = "BaseWebViewUrl";
    public static final String KEY_TITLE_NAME_LEFT = "titleNameLeft";
    public static final String KEY_TITLE_NAME_CENTER = "titleNameCenter";
    public static final String KEY_WEB_UA = "webUa";
    public static final String VALUE_UA = "qrcode";

    public static final int DEFAULT_RETRY_COUNT = 0;
    public static final long DEFAULT_MILLISECONDS = 30000;

    public static final int SERVER_CODE_RESPONSE_SUCCESS = 0;

    /**
     * 资源是否下载失败，默认false
     */
    public static boolean IS_APK_DOWN_NO_OK = false;

    /**
     * 标记已执行过 X5:ReceivedSslError
     */
    public static boolean HAS_RUN_OTHER_RECEIVED_SSL = false;


    /**
     * Stored through Hawk, so the choice survives app restarts; hasAllowPrivacyPolicy reads it
     * back.
     */
    public static void setAllowPrivacyPolicy(boolean isAllow){
        Hawk.put(KEY_HAS_ALLOW_PRIVACY_POLICY, isAllow);
    }

    /**
     * Returns false until setAllowPrivacyPolicy has been called at least once.
     */
    public static boolean hasAllowPrivacyPolicy(){
        return Hawk.get(KEY_HAS_ALLOW_PRIVACY_POLICY, false);
    }

    /**
     * 公共参数，去掉 "F" 字段
     */
    public static JSONObject initParamsEncryption() {
        JSONObject jsonObject = initJSONData();
        // initJSONData adds "F" last, so if an exception cut the build short the key is absent and
        // remove simply finds nothing.
        if (jsonObject.length() > 0) {
            jsonObject.remove("F");
        }
        return jsonObject;
    }

    public static JSONObject initJSONData() {
        JSONObject object = null;
        try {
            object = new JSONObject();
            // putOpt skips null values, so an identifier the DeviceHelper cannot supply leaves its
            // key out instead of storing null.
            object.putOpt("Imei", DeviceHelper.getInstance().getDeviceId(MyApplication.getInstance()));
            object.putOpt("Sku", BuildConfig.APPLICATION_ID);
            object.putOpt("VerName", BuildConfig.VERSION_NAME);
            object.putOpt("VerCode", BuildConfig.VERSION_CODE);
            object.putOpt("AndroidId", DeviceHelper.getInstance().getAndroidId(MyApplication.getInstance()));
            object.putOpt("DeviceMac", DeviceHelper.getInstance().getMacAddress(MyApplication.getInstance()));
            object.putOpt("Vendor", android.os.Build.MANUFACTURER);
            object.putOpt("UnitType", android.os.Build.PRODUCT);
            // Screen size as width*height, e.g. a width of 1080 and a height of 2340 give
            // "1080*2340".
            object.putOpt("Pixel", MyUtil.getDeviceWidth() + "*" + MyUtil.getDeviceHeight());
            object.putOpt("Sdk", android.os.Build.VERSION.SDK_INT);
            // Language and country joined by a dash, e.g. "en-US"; a locale without a country
            // yields "en-".
            object.putOpt("Lan", Locale.getDefault().getLanguage() + "-" + Locale.getDefault().getCountry());
            object.putOpt("Ch", DeviceHelper.getInstance().getMetaData());
            object.putOpt("F", "p");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return object;
    }
}
