// Stand-in for com.bytedance.sdk.openadsdk.TTAdSdk (Pangle/CSJ ad SDK): the ad service is not rebuilt;
// getAdManager gives a manager whose ad requests load nothing.
package com.bytedance.sdk.openadsdk;

import android.content.Context;

public class TTAdSdk {
    private static final TTAdManager sAdManager = new TTAdManager();

    public static TTAdManager init(Context context, TTAdConfig config) {
        return sAdManager;
    }

    public static TTAdManager getAdManager() {
        return sAdManager;
    }
}
