// Stand-in for com.bytedance.sdk.openadsdk.TTAdManager (Pangle/CSJ ad SDK): makes ad loaders.
package com.bytedance.sdk.openadsdk;

import android.content.Context;

public class TTAdManager {
    public TTAdNative createAdNative(Context context) {
        return new TTAdNative();
    }

    /** The SDK asks for its optional permissions here; this stand-in needs none. */
    public void requestPermissionIfNecessary(Context context) {
    }
}
