/*
 * Lists the Taobao items passed in the starting intent as inflated rows under a title. onCreate
 * reads the serialized item list and the search flag and builds the image options. initUI runs
 * once the views are bound: it adjusts the title and appends one row per item via createItemView,
 * whose button opens the item's URL with ACTION_VIEW.
 */
package com.pridelin.barcode.ui.taobao;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.pridelin.barcode.BaseActivity;
import com.pridelin.barcode.R;
import com.pridelin.barcode.storage.beans.TaoBaoItem;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

import java.util.ArrayList;

/**
 * Every Taobao item found for a product, shown like the first two on the detail screen.
 */
@EActivity(R.layout.ap_taobao_activity)
public class TaobaoActivity extends BaseActivity {

    /**
     * Key for an ArrayList of TaoBaoItem passed as a Serializable extra.
     */
    public static final String EXTRA_ITEMS = "extra_taobao_items";
    /**
     * True when a product name was searched; false gives the title for items found without one.
     */
    public static final String EXTRA_HAS_SEARCH = "extra_taobao_has_search";

    @ViewById
    public TextView tvTaobaoListTitle;
    @ViewById
    public LinearLayout llTaobaoList;

    public ArrayList<TaoBaoItem> mTaoBaoItems;
    public boolean mbHasSearch;
    public DisplayImageOptions mDisplayOptTaobao;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Runs inside the binding subclass's onCreate before its setContentView, so these fields
        // are set before initUI reads them.
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        // Null when the extra is absent; initUI then adds no rows.
        mTaoBaoItems = (ArrayList<TaoBaoItem>) intent.getSerializableExtra(EXTRA_ITEMS);
        // Defaults to true, so a missing flag leaves the layout's title in place.
        mbHasSearch = intent.getBooleanExtra(EXTRA_HAS_SEARCH, true);
        // The shop drawable stands in while loading, for an empty URL and on failure; loaded
        // images are kept in memory and on disc.
        mDisplayOptTaobao = new DisplayImageOptions.Builder()
                .showStubImage(R.drawable.ap_detail_shop)
                .showImageForEmptyUri(R.drawable.ap_detail_shop)
                .showImageOnFail(R.drawable.ap_detail_shop).cacheInMemory(true)
                .cacheOnDisc(true).build();
    }

    @AfterViews
    public void initUI() {
        if (!mbHasSearch)
            tvTaobaoListTitle.setText(getString(R.string.ap_taobao_null_title));
        if (mTaoBaoItems == null)
            return;
        for (TaoBaoItem taoBaoItem : mTaoBaoItems) {
            ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            llTaobaoList.addView(createItemView(taoBaoItem), lp);
        }
    }

    /**
     * Inflating with a null parent drops the row layout's own params, which is why initUI passes
     * explicit match-parent by wrap-content params to addView.
     */
    View createItemView(final TaoBaoItem taoBaoItem) {
        View view = LayoutInflater.from(this).inflate(
                R.layout.ap_detail_activity_taobao_item, null);
        ImageView ivTaobao = (ImageView) view.findViewById(R.id.ivTaobao);
        TextView tvName = (TextView) view.findViewById(R.id.tvName);
        TextView tvPrice = (TextView) view.findViewById(R.id.tvPrice);
        Button btnLook = (Button) view.findViewById(R.id.btnLook);

        // Loads asynchronously; the row appears at once with the stub image.
        ImageLoader.getInstance().displayImage(taoBaoItem.pict_url, ivTaobao, mDisplayOptTaobao);
        tvName.setText(taoBaoItem.title);
        // Turned into text first, so a numeric price is never taken as a string resource id.
        tvPrice.setText(taoBaoItem.zk_final_price + "");

        btnLook.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An item with an empty or null link leaves the button doing nothing.
                if (!TextUtils.isEmpty(taoBaoItem.item_url)) {
                    Uri uri = Uri.parse(taoBaoItem.item_url);
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    startActivity(intent);
                }
            }
        });
        return view;
    }
}
