// Stand-in for com.qq.e.ads.banner.AbstractBannerADListener (GDT/Tencent ad SDK): banner ad events.
package com.qq.e.ads.banner;

import com.qq.e.comm.util.AdError;

public abstract class AbstractBannerADListener {
    public abstract void onNoAD(AdError error);

    public abstract void onADReceiv();
}
