/*
 * Shows a web page in a WebView, taking its address from the "url" intent extra. onCreate reads
 * the extras and builds the loading dialog; initUI, called once the views are bound, sets up the
 * WebView, its clients and the download listener and starts the load. The loading dialog and the
 * progress bar track each page load. The back control closes the screen and, for an ad, first
 * opens either the scanner or the history screen, chosen by a saved preference.
 */
package com.pridelin.barcode.ui.ad;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.URLUtil;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.common.tools.MyTool;
import com.pridelin.barcode.BaseActivity;
import com.pridelin.barcode.CaptureActivityNew;
import com.pridelin.barcode.HistoryActivity;
import com.pridelin.barcode.R;
import com.pridelin.barcode.dialog.LoadingDialog;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.ap_ad_activity)
public class AdActivity extends BaseActivity {

    /**
     * Views are bound by the AdActivity_ subclass, so they are null until its onViewChanged runs.
     */
    @ViewById
    public WebView webView;
    @ViewById
    public ImageView ivBack;
    @ViewById
    public TextView tvBack;
    @ViewById
    public TextView tvClose;
    @ViewById
    public ProgressBar pbLoad;

    /**
     * Set from the static mUrl when the instance is built, before onCreate reads the new extra, so
     * at first it holds what an earlier instance left there, or null; onPageFinished then sets it
     * to each finished page's address.
     */
    public String backUrl = mUrl;
    /**
     * Static, so it is shared by every instance and outlives this one.
     */
    public static String mUrl;
    public Activity mContext;
    public LoadingDialog loadingDialog;

    public boolean isAd = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        loadingDialog = new LoadingDialog(this);
        loadingDialog.setCanOutSideClick();
        Intent intent = getIntent();
        mUrl = intent.getStringExtra("url");
        // Without an isAd extra the screen counts as an ad, which changes where back leads.
        isAd = intent.getBooleanExtra("isAd", true);
    }

    @SuppressLint("SetJavaScriptEnabled")
    @AfterViews
    public void initUI() {
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setUseWideViewPort(true);// 设置此属性，可任意比例缩放。
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setDefaultTextEncodingName("utf-8");

        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);

        webView.setDownloadListener(new MyWebViewDownLoadListener());
        removeSearchBoxImpl();
        webView.loadUrl(mUrl);
        webView.setWebViewClient(new WebViewClient() {
            @SuppressWarnings("deprecation")
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Web links, including redirects, stay in this same WebView. Other schemes (store,
                // phone, mail) go to the app that views them, if one is installed.
                if (!URLUtil.isNetworkUrl(url)) {
                    try {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                    } catch (ActivityNotFoundException e) {
                        // No app takes this link: the page stays as it is.
                    }
                    return true;
                }
                view.loadUrl(url);
                return true;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);

                // Each page start, redirects included, shows the dialog unless it is already up,
                // so it is never shown twice.
                if (!loadingDialog.isShowing())
                    loadingDialog.show();
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                backUrl = url;
                // Not dismissed once the activity is finishing, since its window may be gone.
                if (!isFinishing() && loadingDialog.isShowing()) {
                    loadingDialog.dismiss();

                }

            }

            // On a load error only the dialog is closed; backUrl and the progress bar are left as
            // they are.
            @Override
            public void onReceivedError(WebView view, int errorCode,
                                        String description, String failingUrl) {
                if (loadingDialog.isShowing())
                    loadingDialog.dismiss();
            }
        });

        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // The dialog only covers the start of a load: past 20 percent it is dismissed even
                // if the page is not done, and the bar carries on alone. For example, at 35 the
                // dialog closes and the bar stays visible; at 100 the bar is hidden.
                if (newProgress > 20 && !isFinishing() && loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }

                pbLoad.setProgress(newProgress);
                if (newProgress == 100) {
                    pbLoad.setVisibility(View.GONE);
                } else {
                    pbLoad.setVisibility(View.VISIBLE);
                }

            }
        });
    }


    /**
     * Wired to the llBack view by AdActivity_. For an ad it opens the scanner when
     * share_open_camera is true or unset, else the history screen; otherwise it only closes this
     * screen.
     */
    @Click
    public void llBackClicked() {

        if (isAd) {
            if (MyTool.getShareBoolean(mContext, "share_open_camera", Boolean.TRUE)) {
                CaptureActivityNew.launch(this);
            } else {
                    HistoryActivity.launch(mContext);
            }
        }
        finish();
    }

    public class MyWebViewDownLoadListener implements DownloadListener {

        private MyWebViewDownLoadListener() {
        }

        @Override
        public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
            // Downloads are not handled in the page. The URL goes out as an ACTION_VIEW intent,
            // which no installed app may take; then the page stays as it is.
            final Uri uri = Uri.parse(url);
            final Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            try {
                startActivity(intent);
            } catch (ActivityNotFoundException e) {
            }
        }
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public void removeSearchBoxImpl() {
        if (hasHoneycomb() && !hasJellyBeanMR1()) {
            // Removes the internal searchBoxJavaBridge_ object that WebView
            // exposes on API 11 to 16.
            webView.removeJavascriptInterface("searchBoxJavaBridge_");
        }
    }

    /**
     * With hasJellyBeanMR1 this selects API 11 to 16: on 16 this is true and the other false, so
     * the bridge is removed; on 17 both are true and nothing happens.
     */
    private boolean hasHoneycomb() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
    }

    private boolean hasJellyBeanMR1() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1;
    }
}
