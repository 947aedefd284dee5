/*
 * One tab of the bottom menu. AndroidAnnotations generates the subclass that inflates the layout,
 * binds llMainDiscover by id and wires each Clicked method to the view whose id matches its name.
 */
package com.pridelin.barcode.ui.discover;

import android.content.Intent;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pridelin.barcode.BaseActivity;
import com.pridelin.barcode.CaptureActivityNew;
import com.pridelin.barcode.HistoryActivity;
import com.pridelin.barcode.R;
import com.pridelin.barcode.ui.set.SettingActivity_;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

/**
 * The discover tab: a title above the shared bottom menu.
 */
@EActivity(R.layout.ap_discover_activity)
public class DiscoverActivity extends BaseActivity {

    /**
     * Bound after the layout is inflated, so it is usable only from initUI onwards.
     */
    @ViewById
    public LinearLayout llMainDiscover;

    @AfterViews
    public void initUI() {
        // Highlights this tab's label, the tab's second child, in the shared bottom menu.
        ((TextView) llMainDiscover.getChildAt(1)).setTextColor(getResources().getColor(R.color.menu_text_selected));
    }

    @Click
    public void llMainHistoryClicked() {
        // Tab switches start the target without animation and finish this screen, so tabs replace
        // each other rather than stacking up.
        Intent intent = new Intent();
        intent.setClass(this, HistoryActivity.class);
        startActivity(intent);
        overridePendingTransition(0,0);
        finish();
    }

    @Click
    public void llMainSetClicked() {
        Intent intent = new Intent();
        intent.setClass(this, SettingActivity_.class);
        startActivity(intent);
        overridePendingTransition(0,0);
        finish();
    }

    @Click
    public void llMainVibratorClicked() {
        // The capture screen is started through its own launcher, and unlike the other tabs no
        // overridePendingTransition follows.
        CaptureActivityNew.launch(this);
        finish();
    }
}
