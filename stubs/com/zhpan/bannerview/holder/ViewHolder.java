// Stand-in for com.zhpan.bannerview.holder.ViewHolder<T> (BannerViewPager 2.x): binds one page.
package com.zhpan.bannerview.holder;

import android.view.View;

public interface ViewHolder<T> {
    /** The page layout, inflated by the pager. */
    int getLayoutId();

    void onBind(View itemView, T data, int position, int size);
}
