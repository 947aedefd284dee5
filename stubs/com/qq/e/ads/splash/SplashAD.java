// Stand-in for com.qq.e.ads.splash.SplashAD (GDT/Tencent ad SDK): the ad service is not rebuilt, so
// fetching loads no ad and tells the listener onNoAD at once.
package com.qq.e.ads.splash;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.qq.e.comm.util.AdError;

public class SplashAD {
    private final SplashADListener listener;

    public SplashAD(Activity activity, View skipContainer, String appId, String posId,
                    SplashADListener listener, int fetchDelay) {
        this.listener = listener;
    }

    public void fetchAndShowIn(ViewGroup container) {
        listener.onNoAD(new AdError("没有广告"));
    }
}
