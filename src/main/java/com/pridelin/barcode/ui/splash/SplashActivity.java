/*
 * Start-up screen that gates on the privacy policy, fetches the app config, optionally shows one
 * splash ad, then hands off to the main screen once. If the policy is not yet accepted, a
 * PrivacyPolicyPop is shown and the activity waits for BaseManager to notify it: true starts the
 * config fetch, false ends the process. The config's ad type picks no ad, the SplashAD path or the
 * TTAdNative path. Errors, timeouts, skips and dismissals converge on goToMainActivity, whose
 * isOpen flag turns later calls into no-ops, while canJump and mForceGoMain decide when coming
 * back to the activity should skip straight on.
 */
package com.pridelin.barcode.ui.splash;

import android.app.Activity;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.MainThread;

import base.utils.GsonUtils;
import base.utils.MyLogUtil;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAppDownloadListener;
import com.bytedance.sdk.openadsdk.TTSplashAd;
import com.common.tools.BaseManager;
import com.common.tools.MyTool;
import com.hjq.toast.ToastUtils;
import com.lzy.okgo.model.Response;
import com.qq.e.ads.splash.SplashAD;
import com.qq.e.ads.splash.SplashADListener;
import com.qq.e.comm.util.AdError;
import com.pridelin.barcode.BaseActivity;
import com.pridelin.barcode.CaptureActivityNew;
import com.pridelin.barcode.HistoryActivity;
import com.pridelin.barcode.R;
import com.pridelin.barcode.base.http.BaseResponseListen;
import com.pridelin.barcode.base.http.MyCallbackEncryption;
import com.pridelin.barcode.base.http.ServerApi;
import com.pridelin.barcode.base.update.UpdateBean;
import com.pridelin.barcode.base.utils.CommonPrefs;
import com.pridelin.barcode.helper.TTAdManagerHolder;
import com.pridelin.barcode.helper.WeakHandler;
import com.pridelin.barcode.ui.pop.PrivacyPolicyPop;

import java.util.Observable;
import java.util.Observer;

import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.ap_splash_activity)
public class SplashActivity extends BaseActivity implements SplashADListener, WeakHandler.IHandler, Observer {
    public static final String TAG = "SplashActivity ";
    public static final String SKIP_TEXT = "点击跳过 %d";
    @ViewById
    public ViewGroup mSplashContainer;
    @ViewById
    public ImageView splashHolder;
    @ViewById
    public TextView skipView;
    public PrivacyPolicyPop mPrivacyPolicyPop;
    /**
     * True while the activity is resumed; when the ad is dismissed while paused, next sets it so
     * that the following onResume moves on.
     */
    public boolean canJump = false;
    /**
     * Set by the first goToMainActivity call so later callbacks cannot start the main screen a
     * second time.
     */
    public boolean isOpen = false;
    public SplashAD splashAD;
    /**
     * Built with this activity as its IHandler, so the delayed MSG_GO_MAIN comes back to
     * handleMsg.
     */
    public final WeakHandler mHandler = new WeakHandler(this);
    public TTAdNative mTTAdNative;
    /**
     * Set in onStop once the policy is accepted; the next onResume then goes to the main screen
     * instead of resuming the splash.
     */
    public boolean mForceGoMain;
    /**
     * Set by every TTAdNative outcome (error, timeout or load) so the fallback message does not
     * navigate as well.
     */
    public boolean mHasLoaded;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered before the popup is shown so the accept or decline notification from
        // BaseManager reaches update.
        BaseManager.getInstance().addObserver(this);
        if (!CommonPrefs.hasAllowPrivacyPolicy()) {
            if (mPrivacyPolicyPop == null) {
                mPrivacyPolicyPop = new PrivacyPolicyPop(this);
                mPrivacyPolicyPop.setPopupGravity(Gravity.CENTER);
            }
            mPrivacyPolicyPop.showPopupWindow();
        } else {
            getSetting();
        }
    }

    /**
     * Fetches the upgrade config and branches on its ad type; a failed request or an unparsable
     * body moves on with no ad.
     */
    private void getSetting() {
        ServerApi.getUpgrade("http://qrcode.app.example/qrcode/android?AppUpgrade").execute(new MyCallbackEncryption(new BaseResponseListen<String>() {
            /**
             * 0 无广告，直接进入主界面
             *
             * 1 广点通
             *
             * 2 穿山甲
             */
            @Override
            public void onSuccess(String response) {
                UpdateBean updateBean = GsonUtils.parseJSON(response, UpdateBean.class);
                if (updateBean == null) {
                    MyLogUtil.e("SplashActivity mUpdateBean is null !");
                    goToMainActivity();
                    return;
                }
                // Stored before branching so screens started later read the same config through
                // Constants.getUpdateBean.
                Constants.setUpdateBean(updateBean);
                switch (updateBean.getAdType()) {
                    case 0:
                        goToMainActivity();
                        break;
                    case 1:
                        // The SplashAD path takes skipView as its skip control, so it is shown
                        // only here; the TTAdNative path hides it.
                        skipView.setVisibility(View.VISIBLE);
                        toGdt();
                        break;
                    case 2:
                        skipView.setVisibility(View.GONE);
                        mTTAdNative = TTAdManagerHolder.get().createAdNative(SplashActivity.this);
                        // The fallback is queued before the load starts: if nothing has reported
                        // back within AD_TIME_OUT (3000 ms), handleMsg moves on; a load that
                        // succeeds at 1200 ms sets mHasLoaded and removes the message first.
                        mHandler.sendEmptyMessageDelayed(Constants.MSG_GO_MAIN, Constants.AD_TIME_OUT);
                        loadSplashAd();
                        break;
                    default:
                        // An ad type this version does not know shows no ad.
                        goToMainActivity();
                        break;
                }
            }

            @Override
            public void onError(Response<String> response) {
                goToMainActivity();
            }
        }));
    }

    @Override
    public void handleMsg(Message msg) {
        switch (msg.what) {
            case Constants.MSG_GO_MAIN:
                // Skipped once any TTAdNative callback has run, since that callback already
                // navigated or is showing the ad.
                if (!mHasLoaded) {
                    goToMainActivity();
                }
                break;
            default:
                break;
        }
    }

    public void toGdt() {
        fetchSplashAD(this, mSplashContainer, skipView, Constants.APPID, Constants.SplashPosID, this, 0);
    }

    /**
     * 拉取开屏广告
     *
     * @param activity      展示广告的activity
     * @param adContainer   展示广告的大容器
     * @param skipContainer 自定义的跳过按钮
     * @param appId         应用ID
     * @param posId         广告位ID
     * @param adListener    广告状态监听器
     * @param fetchDelay    拉取广告的超时时长
     */
    private void fetchSplashAD(Activity activity, ViewGroup adContainer, View skipContainer,
                               String appId, String posId, SplashADListener adListener, int fetchDelay) {
        // fetchAndShowIn loads the ad and attaches it to adContainer; results come back through
        // this activity's SplashADListener methods.
        splashAD = new SplashAD(activity, skipContainer, appId, posId, adListener, fetchDelay);
        splashAD.fetchAndShowIn(adContainer);
    }

    @Override
    public void onADExposure() {

    }

    @Override
    public void onADPresent() {
        Log.i("AD_BARCODE", "SplashADPresent");
        splashHolder.setVisibility(View.INVISIBLE); // 广告展示后隐藏预设的开屏图片
    }

    @Override
    public void onADClicked() {
        Log.i("AD_BARCODE", "SplashADClicked");
    }

    /**
     * 倒计时回调，返回广告还将被展示的剩余时间。
     *
     * @param millisUntilFinished 剩余毫秒数
     */
    @Override
    public void onADTick(long millisUntilFinished) {
        Log.i("AD_BARCODE", "SplashADTick " + millisUntilFinished + "ms");

        // Rounds to the nearest whole second: 2600 ms shows 3, 1400 ms shows 1, and 400 ms shows
        // 0.
        skipView.setText(String.format(SKIP_TEXT, Math.round(millisUntilFinished / 1000f)));
    }

    @Override
    public void onADDismissed() {
        Log.i("AD_BARCODE", "SplashADDismissed");
        // Dismissal does not navigate directly, because next defers the move while the activity is
        // not resumed.
        next();
    }

    /**
     * 广告加载失败回调
     */
    @Override
    public void onNoAD(AdError error) {
        Log.i(
                "AD_BARCODE",
                String.format("LoadSplashADFail, ErrorMsg=%s", error.getErrorMsg()));
        goToMainActivity();
    }

    private void next() {
        // Trace: the first onResume sets canJump true; an ad click pauses the activity and clears
        // it; a dismissal while away finds false and sets true; on return, onResume sees true and
        // goes to the main screen. A dismissal while the activity is in front finds true and goes
        // at once.
        if (canJump) {
            goToMainActivity();
        } else {
            canJump = true;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Cleared so a dismissal that arrives while the activity is in the background is deferred
        // rather than acted on.
        canJump = false;
    }


    @Override
    public void onStop() {
        super.onStop();
        // Only after acceptance, so leaving and returning while the policy popup is unanswered
        // keeps the popup instead of jumping past it.
        if (CommonPrefs.hasAllowPrivacyPolicy()) {
            mForceGoMain = true;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The manager is a singleton: it must not keep the finished splash as an observer.
        BaseManager.getInstance().deleteObserver(this);
    }

    @Override
    public void onResume() {
        // Pending MSG_GO_MAIN is removed before navigating so the fallback cannot fire afterwards;
        // canJump is then set so a later dismissal navigates at once.
        if (canJump || mForceGoMain) {
            if (mHandler != null) {
                mHandler.removeCallbacksAndMessages(null);
            }
            goToMainActivity();
        }
        canJump = true;
        super.onResume();
    }

    /**
     * 屏蔽返回键和Home键
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Consumes these keys so a key press does not leave the splash while the ad or popup is
        // showing.
        if ((keyCode == KeyEvent.KEYCODE_BACK) || (keyCode == KeyEvent.KEYCODE_HOME)) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @UiThread
    public void goToMainActivity() {
        // isOpen is set first so a reentrant call from another callback during the launch is
        // ignored; share_open_camera, default true as on the settings screen, picks the capture
        // screen over history.
        if (!isOpen) {
            isOpen = true;
            if (MyTool.getShareBoolean(this, "share_open_camera", true)) {
                CaptureActivityNew.launch(this);
            } else {
                HistoryActivity.launch(this);
            }
            // Ad views are removed from the container before the activity finishes.
            mSplashContainer.removeAllViews();
            finish();
        }
    }

    private void loadSplashAd() {
        //设置广告参数
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(Constants.AD_ID_SPLASH_CSJ)
                .setSupportDeepLink(true)
                .setImageAcceptedSize(1080, 1920)
                .build();

        //加载广告
        mTTAdNative.loadSplashAd(adSlot, new TTAdNative.SplashAdListener() {
            @Override
            @MainThread
            public void onError(int code, String message) {
                Log.d(TAG,message);
                // Error and timeout both set mHasLoaded, so the queued fallback does nothing if it
                // fires later.
                mHasLoaded = true;
                Log.d(TAG, "onError: " + message);
                goToMainActivity();
            }

            @Override
            @MainThread
            public void onTimeout() {
                mHasLoaded = true;
                Log.d(TAG, "开屏广告加载超时");
                goToMainActivity();
            }

            @Override
            @MainThread
            public void onSplashAdLoad(TTSplashAd ad) {
                Log.d(TAG, "开屏广告请求成功");
                splashHolder.setVisibility(View.INVISIBLE);
                mHasLoaded = true;
                // A loaded ad cancels the fallback message so the 3000 ms limit does not cut the
                // shown ad short; navigation then waits for skip or time-over.
                mHandler.removeCallbacksAndMessages(null);
                if (ad == null) {
                    goToMainActivity();
                    Log.e(TAG, "ad is null ");
                    return;
                }
                //获取SplashView
                View view = ad.getSplashView();
                // Without a splash view there is nothing to show, so the splash moves on.
                if (view != null) {
                    mSplashContainer.removeAllViews();
                    //把SplashView 添加到ViewGroup中
                    mSplashContainer.addView(view);
                } else {
                    goToMainActivity();
                }
                //设置SplashView的交互监听器
                ad.setSplashInteractionListener(new TTSplashAd.AdInteractionListener() {
                    @Override
                    public void onAdClicked(View view, int type) {
                        Log.d(TAG, "onAdClicked");
                    }

                    @Override
                    public void onAdShow(View view, int type) {
                        Log.d(TAG, "onAdShow");
                    }

                    @Override
                    public void onAdSkip() {
                        Log.d(TAG, "onAdSkip");
                        goToMainActivity();
                    }

                    @Override
                    public void onAdTimeOver() {
                        Log.d(TAG, "onAdTimeOver");
                        goToMainActivity();
                    }
                });
                // 下载类广告
                if (ad.getInteractionType() == 4) {
                    ad.setDownloadListener(new TTAppDownloadListener() {
                        public boolean hasShow = false;

                        @Override
                        public void onIdle() {

                        }

                        @Override
                        public void onDownloadActive(long totalBytes, long currBytes, String fileName, String appName) {
                            if (!hasShow) {
                                hasShow = true;
                            }
                        }

                        @Override
                        public void onDownloadPaused(long totalBytes, long currBytes, String fileName, String appName) {
                            ToastUtils.show("下载暂停...");
                        }

                        @Override
                        public void onDownloadFailed(long totalBytes, long currBytes, String fileName, String appName) {
                            ToastUtils.show("下载失败...");
                        }

                        @Override
                        public void onDownloadFinished(long totalBytes, String fileName, String appName) {
                        }

                        @Override
                        public void onInstalled(String fileName, String appName) {
                        }
                    });
                }
            }
        }, Constants.AD_TIME_OUT);
    }

    @Override
    public void update(Observable o, Object arg) {
        if (o instanceof BaseManager) {
            if (arg instanceof Boolean) {
                // Only Boolean notifications from BaseManager act: true starts the config fetch,
                // false ends the whole process through System.exit(0) rather than only finishing
                // the activity.
                if ((Boolean) arg) {
                    getSetting();
                } else {
                    System.exit(0);
                }
            }
        }
    }
}
