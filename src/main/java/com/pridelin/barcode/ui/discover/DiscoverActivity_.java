/*
 * Binds the Discover screen's views and click handlers each time content is set, then runs initUI.
 * onCreate makes this activity's OnViewChangedNotifier current, registers the activity with it,
 * runs the parent onCreate, puts back the earlier notifier and only then sets the layout. Every
 * setContentView variant notifies, so onViewChanged looks up llMainDiscover, routes the other
 * three items to parent click methods and calls initUI.
 */
package com.pridelin.barcode.ui.discover;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.pridelin.barcode.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class DiscoverActivity_
    extends DiscoverActivity
    implements HasViews, OnViewChangedListener
{

    public final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // init_ registers with whichever notifier is current, so the swap must come before it and
        // the restore after the parent onCreate.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Setting the layout here, after the parent onCreate, is what fires onViewChanged; the
        // bound views are null until then.
        setContentView(R.layout.ap_discover_activity);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // The cast is unchecked, and the result is null when the id is absent from the current
        // layout, which is why each lookup below is null-checked.
        return ((T) findViewById(id));
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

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
        // The cast throws ClassCastException if the layout gives this id something other than a
        // LinearLayout.
        llMainDiscover = ((LinearLayout) hasViews.internalFindViewById(R.id.llMainDiscover));
        View view_llMainHistory = hasViews.internalFindViewById(R.id.llMainHistory);
        View view_llMainSet = hasViews.internalFindViewById(R.id.llMainSet);
        View view_llMainVibrator = hasViews.internalFindViewById(R.id.llMainVibrator);

        if (view_llMainHistory!= null) {
            view_llMainHistory.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    DiscoverActivity_.this.llMainHistoryClicked();
                }
            });
        }
        if (view_llMainSet!= null) {
            view_llMainSet.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    DiscoverActivity_.this.llMainSetClicked();
                }
            });
        }
        if (view_llMainVibrator!= null) {
            view_llMainVibrator.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    DiscoverActivity_.this.llMainVibratorClicked();
                }
            });
        }
        // Runs last so initUI sees llMainDiscover already bound.
        initUI();
    }

}
