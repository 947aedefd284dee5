// Stand-in for com.zhpan.bannerview.holder.HolderCreator<VH> (BannerViewPager 2.x): makes one holder per page.
package com.zhpan.bannerview.holder;

public interface HolderCreator<VH extends ViewHolder> {
    VH createViewHolder();
}
