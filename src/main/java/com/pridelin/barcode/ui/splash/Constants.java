/*
 * Holds fixed ad placement IDs and splash timing, plus the one shared UpdateBean that the splash
 * screen fills from the server config for later readers.
 */
package com.pridelin.barcode.ui.splash;

import com.pridelin.barcode.base.update.UpdateBean;

public class Constants {
    public static final String AD_ID_APP_CSJ = "YOUR_CSJ_APP_ID";//广告APPID
    public static final String AD_ID_BANNER_CSJ = "YOUR_CSJ_BANNER_ID";// banner广告ID
    public static final String AD_ID_SPLASH_CSJ = "YOUR_CSJ_SPLASH_ID";// 开屏广告ID

    public static final String APPID = "YOUR_GDT_APP_ID";
    public static final String NativePosID = "YOUR_GDT_NATIVE_POS_ID";
    public static final String NativeVideoPosID = "YOUR_GDT_NATIVE_VIDEO_POS_ID";
    public static final String SplashPosID = "YOUR_GDT_SPLASH_POS_ID";
    public static final String BannerPosID = "YOUR_GDT_BANNER_POS_ID";
    public static final String InterteristalPosID = "YOUR_GDT_INTERSTITIAL_POS_ID";
    public static final String APPWallPosID = "YOUR_GDT_APP_WALL_POS_ID";
    public static final String GridAppWallPosID = "YOUR_GDT_APP_WALL_POS_ID";

    /**
     * Milliseconds; the splash uses it both as the delay of the fallback MSG_GO_MAIN message and
     * as the TTAdNative load timeout, so the two limits move together.
     */
    public static final int AD_TIME_OUT = 3000;
    public static final int MSG_GO_MAIN = 1;

    public static UpdateBean mUpdateBean;

    public static void setUpdateBean(UpdateBean updateBean) {
        Constants.mUpdateBean = updateBean;
    }

    /**
     * Lazily creates an empty UpdateBean when none is set, so callers get a non-null bean even
     * before, or without, a successful config fetch.
     */
    public static UpdateBean getUpdateBean() {
        if (mUpdateBean == null) {
            mUpdateBean = new UpdateBean();
        }
        return mUpdateBean;
    }
}
