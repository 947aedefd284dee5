/*
 * Binds one banner page: the layout holds a cover ImageView, and onBind loads the item's cover URL
 * into it through the shared image loader.
 */
package com.pridelin.barcode.ui.detail;

import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.pridelin.barcode.R;
import com.pridelin.barcode.storage.beans.BannerBeanMine;
import com.zhpan.bannerview.holder.ViewHolder;

/**
 * One banner page: the banner's cover picture. Page clicks are handled by the pager.
 */
public class CustomPageViewHolder implements ViewHolder<BannerBeanMine.BannerBean> {

    @Override
    public int getLayoutId() {
        return R.layout.item_banner_page;
    }

    @Override
    public void onBind(View itemView, BannerBeanMine.BannerBean data, int position, int size) {
        ImageView imageView = (ImageView) itemView.findViewById(R.id.ivBannerCover);
        // ImageLoader must be initialised before any page binds, and the picture loads
        // asynchronously into the view.
        ImageLoader.getInstance().displayImage(data.getCover(), imageView);
    }
}
