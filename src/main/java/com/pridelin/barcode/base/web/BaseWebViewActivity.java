/*
 * Full-screen web page host: the caller passes the URL, the left and centre title texts and an
 * optional user-agent suffix as Intent extras under the CommonPrefs keys. initData validates and
 * reads them, initNet adjusts the user agent and loads the page in the BaseWebView bound by
 * initView, and onDestroy tears that WebView down.
 */
package com.pridelin.barcode.base.web;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import base.utils.MyToastUtils;

import com.tencent.smtt.sdk.WebSettings;
import com.pridelin.barcode.R;
import com.pridelin.barcode.base.BaseTitleActivity;
import com.pridelin.barcode.base.utils.CommonPrefs;
import com.pridelin.barcode.base.utils.MyUtil;

public class BaseWebViewActivity extends BaseTitleActivity {
    public String mTitleNameLeft, mTitleNameCenter, mWebUrl, mWebUa;
    //X5内核的WebView
    public BaseWebView mBaseWebView;

    @Override
    public int getContentView() {
        return R.layout.activity_base_web_view;
    }

    @Override
    public String getTitleBackText() {
        return MyUtil.getString(mTitleNameLeft);
    }

    @Override
    public String getTitleCenter() {
        return MyUtil.getString(mTitleNameCenter);
    }

    @Override
    public void initView() {
        mBaseWebView = findViewById(R.id.baseWebView);
    }

    @Override
    public void initData() {
        Intent intent = getIntent();
        mWebUrl = intent.getStringExtra(CommonPrefs.KEY_WEBVIEW_URL);
        if (TextUtils.isEmpty(mWebUrl)) {
            MyToastUtils.show("mWebUrl should not null !");
            finish();
            return;
        } else if (!mWebUrl.startsWith("http")) {
            MyToastUtils.show("mWebUrl should startsWith http !");
            finish();
            return;
        }

        mTitleNameLeft = intent.getStringExtra(CommonPrefs.KEY_TITLE_NAME_LEFT);
        mTitleNameCenter = intent.getStringExtra(CommonPrefs.KEY_TITLE_NAME_CENTER);
        mWebUa = intent.getStringExtra(CommonPrefs.KEY_WEB_UA);
    }

    @Override
    public void initNet() {
        // Relies on initView and initData having run, so the WebView is bound and mWebUrl is set.
        // A UA extra of "qrcode" turns a default agent "X" into "X,qrcode".
        if (!MyUtil.isEmpty(mWebUa)) {
            WebSettings settings = mBaseWebView.getSettings();
            settings.setUserAgentString(settings.getUserAgentString() + "," + mWebUa);
        }

        mBaseWebView.loadUrl(mWebUrl);

        // loadUrl returns before the page has finished loading, so the success state is shown as
        // soon as loading starts.
        mBaseLoadService.showSuccess();
    }

    @Override
    public void onNetReload(View v) {
    }

    @Override
    public void onDestroy() {
        if (null != mBaseWebView) {
            mBaseWebView.destroy();
        }
        super.onDestroy();
    }
}
