/*
 * Shows the app's version name and offers an update check. A caller starts the screen for a result
 * with launch. onCreate reads the versionName from the PackageManager and sets the layout.
 * findView then looks up the views and calls bindView, which shows the version and attaches one
 * click handler to all three controls. That handler either returns to SettingActivity_ or runs a
 * lazily created UpdateUtil, whose manager, if any, is cancelled when the screen is destroyed.
 */
package com.pridelin.barcode;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pridelin.barcode.base.update.UpdateUtil;
import com.pridelin.barcode.ui.set.SettingActivity_;

/**
 * <p>
 * 介绍界面
 * </p>
 * @ClassName: com.pridelin.barcode.AboutActivity
 */

public class AboutActivity extends BaseActivity implements View.OnClickListener {

    public static final String TAG = AboutActivity.class.getSimpleName();

    /**
     * <p>
     * 跳转到介绍界面
     * </p>
     *
     * @param activity
     * @param requestCode
     * @Title: launch
     */
    public static void launch(final Activity activity, int requestCode) {
        // Uses an explicit intent to this class, and the requestCode comes back unchanged in the
        // caller's onActivityResult.
        Intent intent = new Intent();
        intent.setClass(activity, AboutActivity.class);
        activity.startActivityForResult(intent, requestCode);
    }

    public Context mContext;
    public ImageView mBackImageView;
    public TextView mCheckUpdateTextView;
    public TextView mVersionTextView;
    /**
     * Stays null if the package lookup fails, and the version TextView then receives null.
     */
    public String mCurrentVersionString;
    public UpdateUtil mUpdateUtil;
    public LinearLayout llBack;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Nothing in this class sets another result, so the caller always sees a cancel.
        setResult(RESULT_CANCELED);
        mContext = this;
        PackageManager pm = getPackageManager();
        try {
            // Flag 0 asks for no extra package details, because only versionName is read.
            mCurrentVersionString = pm.getPackageInfo(mContext.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // The layout must be set before findView, or every findViewById would return null.
        setContentView(R.layout.aboutactivity);
        findView();
    }

    private void findView() {
        mBackImageView = (ImageView)findViewById(R.id.about_back);
        mCheckUpdateTextView = (TextView)findViewById(R.id.about_checkupdate);
        mVersionTextView = (TextView)findViewById(R.id.about_version);
        llBack = (LinearLayout)findViewById(R.id.llBack);
        // bindView runs only after all four views are found, because it dereferences each of them.
        bindView();
    }

    private void bindView() {
        mVersionTextView.setText(mCurrentVersionString);
        mBackImageView.setOnClickListener(this);
        mCheckUpdateTextView.setOnClickListener(this);
        llBack.setOnClickListener(this);
    }

    @SuppressLint("NewApi")
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.about_back:
        case R.id.llBack:
        	// Going back brings the SettingActivity_ below to the top again (a new start only if
        	// there is none) and then closes this screen.
        	Intent it = new Intent();
        	it.setClass(AboutActivity.this, SettingActivity_.class);            
        	it.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(it);
        	finish();
            break;
        case R.id.about_checkupdate:
            // 检查更新
            if (mUpdateUtil == null) {
                // Created on the first tap only and then reused, so later taps call getUpdate on
                // the same instance and onDestroy can reach its manager.
                mUpdateUtil = new UpdateUtil(this);
            }
            mUpdateUtil.getUpdate();
            break;
        default:
            break;
        }
    }

    @Override
    public void onDestroy() {
        // 取消下载更新
        if (mUpdateUtil != null) {
            // The util and its manager can each be null, so both are checked before cancel is
            // called.
            if (mUpdateUtil.getManager() != null) {
                mUpdateUtil.getManager().cancel();
            }
        }
        super.onDestroy();
        
    }

}
