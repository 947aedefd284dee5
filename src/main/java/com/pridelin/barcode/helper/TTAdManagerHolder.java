/*
 * Starts the ad SDK a single time, guarded by a static flag, and hands out the SDK's manager.
 */
package com.pridelin.barcode.helper;

import android.content.Context;

import com.bytedance.sdk.openadsdk.TTAdConfig;
import com.bytedance.sdk.openadsdk.TTAdManager;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.pridelin.barcode.R;
import com.pridelin.barcode.ui.splash.Constants;

/**
 * Starts the CSJ (Pangle) ad SDK once and hands out its manager.
 */
public class TTAdManagerHolder {

    /**
     * Set after the first init, so later calls skip building and applying the configuration again.
     */
    private static boolean sInit;

    public static void init(Context context) {
        if (!sInit) {
            TTAdSdk.init(context, new TTAdConfig.Builder()
                    .appId(Constants.AD_ID_APP_CSJ)
                    .appName(context.getString(R.string.app_name))
                    .build());
            sInit = true;
        }
    }

    /**
     * Meant to be called after init; it simply returns whatever manager the SDK gives.
     */
    public static TTAdManager get() {
        return TTAdSdk.getAdManager();
    }
}
