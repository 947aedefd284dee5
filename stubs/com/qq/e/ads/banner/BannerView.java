// Stand-in for com.qq.e.ads.banner.BannerView (GDT/Tencent ad SDK): the ad service is not rebuilt, so
// the view stays empty and loadAD tells the listener onNoAD at once.
package com.qq.e.ads.banner;

import android.app.Activity;
import android.widget.FrameLayout;

import com.qq.e.comm.util.AdError;

public class BannerView extends FrameLayout {
    private AbstractBannerADListener listener;

    public BannerView(Activity activity, ADSize size, String appId, String posId) {
        super(activity);
    }

    /** Seconds between banner refreshes; there is nothing to refresh here. */
    public void setRefresh(int seconds) {
    }

    public void setADListener(AbstractBannerADListener listener) {
        this.listener = listener;
    }

    public void loadAD() {
        if (listener != null) {
            listener.onNoAD(new AdError("没有广告"));
        }
    }
}
