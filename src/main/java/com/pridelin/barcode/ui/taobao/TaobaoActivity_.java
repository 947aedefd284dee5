/*
 * Connects TaobaoActivity to its layout. onCreate lets the parent read its extras while this
 * activity's notifier is current, then sets ap_taobao_activity. The resulting onViewChanged binds
 * the title and list views and runs initUI.
 */
package com.pridelin.barcode.ui.taobao;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pridelin.barcode.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class TaobaoActivity_
    extends TaobaoActivity
    implements HasViews, OnViewChangedListener
{

    public final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        // The parent onCreate must finish before setContentView, so that mTaoBaoItems and
        // mbHasSearch are filled when initUI reads them.
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        setContentView(R.layout.ap_taobao_activity);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return ((T) findViewById(id));
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    /**
     * Any later setContentView rebinds both views to the new content and runs initUI again,
     * filling the fresh list.
     */
    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        tvTaobaoListTitle = ((TextView) hasViews.internalFindViewById(R.id.tvTaobaoListTitle));
        llTaobaoList = ((LinearLayout) hasViews.internalFindViewById(R.id.llTaobaoList));
        // Called after both lookups, since initUI writes into both views.
        initUI();
    }

}
