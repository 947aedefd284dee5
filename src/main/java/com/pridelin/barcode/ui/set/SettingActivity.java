/*
 * Settings screen that shows five boolean preferences as checkboxes and writes each toggle
 * straight back through MyTool. It also routes taps to rating, sharing, feedback, the privacy
 * policy, the about screen and the bottom tabs. Preferences are read once in initUI after the
 * views are bound, and from then on each checkbox handler owns the write for its key. Tab taps
 * start the target screen and finish this one, while the about screen is started for a result that
 * can close this one as well.
 */
package com.pridelin.barcode.ui.set;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.common.tools.MyTool;
import com.pridelin.barcode.AboutActivity;
import com.pridelin.barcode.BaseActivity;
import com.pridelin.barcode.CaptureActivityNew;
import com.pridelin.barcode.HistoryActivity;
import com.pridelin.barcode.R;
import com.pridelin.barcode.base.utils.CommonPrefs;
import com.pridelin.barcode.base.utils.MyUtil;
import com.pridelin.barcode.base.web.BaseWebViewActivity;
import com.pridelin.barcode.ctrl.UrlGet;
import com.pridelin.barcode.ui.discover.DiscoverActivity_;
import com.pridelin.barcode.ui.feedback.FeedBackActivity_;
import com.pridelin.barcode.ui.pop.PrivacyPolicyPop;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.CheckedChange;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.ap_set_activity)
public class SettingActivity extends BaseActivity {
    /**
     * Request code passed to AboutActivity.launch and matched in onActivityResult; both uses read
     * this one field, so they stay equal.
     */
    public final int REQUEST_ABOUT = 101;
    @ViewById
    public ImageView ivSet;
    @ViewById
    public TextView tvSet;
    @ViewById
    public CheckBox cbBarcode;
    @ViewById
    public CheckBox cbQrcode;
    @ViewById
    public CheckBox cbCameraOpen;
    @ViewById
    public CheckBox cbContentFromWeb;
    @ViewById
    public CheckBox cbOpenFromWebUrl;
    /**
     * Set in onCreate to the activity itself and used as the Context for preference reads and
     * writes and for launching screens.
     */
    public Activity mContext;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
    }

    @AfterViews
    public void initUI() {
        ivSet.setImageResource(R.drawable.capture_user_selected);
        tvSet.setTextColor(getResources().getColor(R.color.menu_text_selected));

        // These keys must match the handlers below and every other reader exactly as spelled, or a
        // toggle would be stored under one key and read from another.
        boolean dbarcode = MyTool.getShareBoolean(mContext, "share_dupliate_barcode", false);
        boolean dqrcode = MyTool.getShareBoolean(mContext, "share_dupliate_qrcode", false);
        boolean camera = MyTool.getShareBoolean(mContext, "share_open_camera", true);
        boolean webContent = MyTool.getShareBoolean(mContext, "share_from_web", true);
        boolean openWeb = MyTool.getShareBoolean(mContext, "share_open_url", false);

        cbBarcode.setChecked(dbarcode);
        cbQrcode.setChecked(dqrcode);
        cbCameraOpen.setChecked(camera);
        cbContentFromWeb.setChecked(webContent);
        cbOpenFromWebUrl.setChecked(openWeb);
    }

    /**
     * Each change handler persists its box's new state at once, so there is no save step and
     * leaving the screen keeps whatever was last toggled.
     */
    @CheckedChange(R.id.cbBarcode)
    public void checkedChangeOnBarcodeBoX(CompoundButton compoundButton, boolean isChecked) {
        MyTool.setShareBoolean(mContext, "share_dupliate_barcode", isChecked);
    }

    @CheckedChange(R.id.cbQrcode)
    public void checkedChangeOnQrcodeBoX(CompoundButton compoundButton, boolean isChecked) {
        MyTool.setShareBoolean(mContext, "share_dupliate_qrcode", isChecked);
    }

    @CheckedChange(R.id.cbCameraOpen)
    public void checkedChangeOnCameraOpeneBoX(CompoundButton compoundButton, boolean isChecked) {
        MyTool.setShareBoolean(mContext, "share_open_camera", isChecked);
    }

    @CheckedChange(R.id.cbContentFromWeb)
    public void checkedChangeOnContentFromWebBoX(CompoundButton compoundButton, boolean isChecked) {
        MyTool.setShareBoolean(mContext, "share_from_web", isChecked);
    }

    @CheckedChange(R.id.cbOpenFromWebUrl)
    public void checkedChangeOnOpenFromWebUrlBoX(CompoundButton compoundButton, boolean isChecked) {
        MyTool.setShareBoolean(mContext, "share_open_url", isChecked);
    }

    @Click
    public void tvRateClicked() {
        Uri uri = Uri.parse("market://details?id=com.pridelin.barcode");
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        // A market: URI opens only if some app handles it; without one, startActivity throws
        // ActivityNotFoundException, which the catch turns into a short toast instead of a crash.
        try {
            startActivity(intent);
        } catch (Exception e) {
            Toast.makeText(SettingActivity.this, getString(R.string.not_found_app), Toast.LENGTH_SHORT).show();
        }
    }

    @Click
    public void tvShareClicked() {
        UrlGet.shareIntent(mContext, getString(R.string.mail_title), getString(R.string.mail_content));
    }

    @Click
    public void tvMailClicked() {
        Intent intent = new Intent();
        intent.setClass(this, FeedBackActivity_.class);
        startActivity(intent);
    }

    @Click
    public void tvPrivacyPolicyClicked() {
        // The web view screen takes its user agent, centered title and page URL from these extras;
        // unlike the tab handlers, this method does not call finish.
        Intent intent = new Intent();
        intent.putExtra(CommonPrefs.KEY_WEB_UA, CommonPrefs.VALUE_UA);
        intent.putExtra(CommonPrefs.KEY_TITLE_NAME_CENTER, MyUtil.getString(R.string.app_privacy_policy));
        intent.putExtra(CommonPrefs.KEY_WEBVIEW_URL, PrivacyPolicyPop.PRIVACY_POLICY_URL);
        MyUtil.startNewActivity(intent, BaseWebViewActivity.class);
    }

    @Click
    public void tvVersionClicked() {
        // This screen stays open below; onActivityResult decides on the About result.
        AboutActivity.launch(mContext, REQUEST_ABOUT);
    }

    @Click
    public void llMainDiscoverClicked() {
        // Bottom tabs replace this screen: the target starts, overridePendingTransition(0,0) drops
        // the switch animation, and finish removes settings from the back stack so Back does not
        // return here.
        Intent intent = new Intent();
        intent.setClass(this, DiscoverActivity_.class);
        startActivity(intent);
        overridePendingTransition(0,0);
        finish();
    }

    @Click
    public void llMainHistoryClicked() {
        Intent intent = new Intent();
        intent.setClass(this, HistoryActivity.class);
        startActivity(intent);
        overridePendingTransition(0,0);
        finish();
    }

    @Click
    public void llMainVibratorClicked() {
        // CaptureActivityNew.launch does the start; only finish is added here, with no transition
        // override.
        CaptureActivityNew.launch(this);
        finish();

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK from the about request closes settings; a cancel, or any other request
        // code, leaves the screen open.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case REQUEST_ABOUT: {
                    finish();
                    break;
                }
            }
        }
    }
}
