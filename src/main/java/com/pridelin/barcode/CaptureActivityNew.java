/*
 * Runs the scanning screen on top of the ZXing CaptureActivity base class. On creation it binds
 * the bottom bar, sends two signed statistics requests and asks for camera, storage, phone and
 * location permissions. The permission callbacks decide whether the camera is restarted, which
 * means setting hasSurface and calling onResume. They also schedule, once, the notification
 * request and the update check. Each decoded result goes from handleDecodeInternally to
 * initBarcode, which records an analytics event, may copy the text and stores the scan in history
 * before DetailActivity may open. The torch state lives in mbFlash and is applied again whenever
 * the preview surface is created.
 */
package com.pridelin.barcode;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.SurfaceHolder;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.azhon.appupdate.manager.DownloadManager;
import com.common.tools.MyTool;
import com.google.gson.JsonObject;
import com.google.zxing.client.android.CaptureActivity;
import com.google.zxing.client.android.result.ResultHandler;
import com.google.zxing.client.result.ParsedResultType;
import com.umeng.analytics.MobclickAgent;
import com.pridelin.barcode.base.permission.MyPermissionUtil;
import com.pridelin.barcode.base.permission.PermissionListen;
import com.pridelin.barcode.base.update.UpdateBean;
import com.pridelin.barcode.base.update.UpdatePopup;
import com.pridelin.barcode.base.utils.MyUtil;
import com.pridelin.barcode.ctrl.Debugs;
import com.pridelin.barcode.ctrl.UrlGet;
import com.pridelin.barcode.db.DbFun;
import com.pridelin.barcode.helper.DeviceHelper;
import com.pridelin.barcode.helper.SecurityHelper;
import com.pridelin.barcode.member.BarInfo;
import com.pridelin.barcode.ui.SettingPop;
import com.pridelin.barcode.ui.detail.DetailActivity;
import com.pridelin.barcode.ui.discover.DiscoverActivity_;
import com.pridelin.barcode.ui.set.SettingActivity_;
import com.pridelin.barcode.ui.splash.Constants;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The activity is its own PermissionListen, so the startup request in initPermission reports to
 * success and error below; later requests use anonymous listeners instead.
 */
public final class CaptureActivityNew extends CaptureActivity implements View.OnClickListener, PermissionListen {

    public static final String TAG = "CaptureActivityNew";
    public static final String ACTION_FROM_HISTORY = "ACTION_FROM_HISTORY";
    public ImageView mImgSwitch;
    public TextView mTvSwitch;
    /**
     * Current torch state as shown by the switch icon and label. toggleLight writes it and
     * resolveToggleLight applies it again after the surface is recreated.
     */
    public boolean mbFlash = false;
    public Activity mContext;
    public DbFun mDbFun;

    /**
     * Guards initOverRunPermission so the notification request and the delayed update check run at
     * most once per activity instance, even if both success and error are called.
     */
    public boolean booHasRunPermission = false;
    public MyPermissionUtil mPermissionUtil;
    public UpdatePopup mUpdatePopup;
    /**
     * The first camera failure reported by the base class is ignored; only a later one leads to a
     * camera permission request.
     */
    public boolean mBooHasFirstException = false;

    /**
     * Created lazily by statEnter and statModel; each stat method executes its own task field.
     */
    public EnterStatAsync mEnterStatAsync;
    public ModelStatAsync mModelStatAsync;
    public DeviceHelper mDeviceHelper;
    public SecurityHelper mSecurityHelper;
    public SettingPop mBasePopupView;

    /**
     * FLAG_ACTIVITY_CLEAR_TOP removes any activities above an existing instance of this screen in
     * the task, so the scanner does not stack on itself.
     */
    public static void launch(Context context) {
        Intent intent = new Intent();
        intent.setClass(context, CaptureActivityNew.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.e("zz", "onCreate: CaptureActivityNew");
        // mContext must be set first: bindView passes it to DbFun, and the stat methods and tasks
        // read it.
        mContext = this;
        bindView();
        statEnter();
        statModel();

        // Runs last, so the views exist when a camera grant leads to initResetZxing.
        initPermission();
    }


    /*************************************** 权限 *****************************************/

    /**
     * 授权
     */
    private void initPermission() {
        mPermissionUtil = new MyPermissionUtil(this, this);
        // Results arrive in this class's success and error methods.
        mPermissionUtil.requestPermission(Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.ACCESS_FINE_LOCATION);
    }

    /**
     * 权限允许成功回调
     */
    @Override
    public void success(List<String> grantedPermissions) {
        // Only a camera grant restarts the scanner; storage, phone or location grants alone do
        // not.
        if (grantedPermissions.contains(Manifest.permission.CAMERA)) {
            initResetZxing();
        }
        // Called from both success and error, so the update check is scheduled whatever the user
        // granted.
        initOverRunPermission();
    }

    @Override
    public void error(List<String> deniedPermission) {
        initOverRunPermission();
    }

    private void initOverRunPermission() {
        if (!booHasRunPermission) {
            booHasRunPermission = true;
            mPermissionUtil.requestNotification();
            // 检查更新
            resolveUpgrade();
        }
    }


    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        super.surfaceCreated(holder);
        resolveToggleLight();
    }

    private void resolveToggleLight() {
        // Does nothing without a surface or while the torch is off. booIsTrigger is false, so
        // mbFlash keeps its value and the torch is switched back on.
        if (!hasSurface) {
            return;
        }
        if (!mbFlash) {
            return;
        }
        toggleLight(mbFlash, false);
    }


    @Override
    public void handleDecodeInternally(com.google.zxing.Result rawResult, ResultHandler resultHandler, Bitmap barcode, boolean booIsAllowLaunch) {
        // The base class handles the result first; the scan is then saved to history even when
        // booIsAllowLaunch is false, and only the detail screen is skipped.
        super.handleDecodeInternally(rawResult, resultHandler, barcode, booIsAllowLaunch);
        Debugs.e(TAG, "handleDecodeInternally");
        BarInfo barInfo = initBarcode(rawResult, resultHandler);

        if (booIsAllowLaunch) {
            DetailActivity.launch(mContext, barInfo);
        }
    }


    /*************************************** 相机权限 start *****************************************/

    @Override
    public void displayFrameworkBugMessageAndExit() {
        // Replaces the base class's exit on camera errors: the first call only sets the flag, and
        // each later call goes to getCameraPermission without the torch.
        if (!mBooHasFirstException) {
            mBooHasFirstException = true;
            return;
        }
        getCameraPermission(false);
    }

    private void getCameraPermission(final boolean booSetLight) {
        // Returns at once if the camera is already marked as running. With booSetLight true (torch
        // button) only CAMERA is requested and the torch is toggled afterwards; with false,
        // storage permissions are requested too.
        if (hasSurface) {
            return;
        }
        MyPermissionUtil permissionUtil = new MyPermissionUtil(this, new PermissionListen() {
            @Override
            public void success(List<String> grantedPermissions) {
                // The success callback alone does not decide: MyUtil.isCameraPermission is
                // checked, and if it fails the settings dialog is shown through the
                // mPermissionUtil created in initPermission.
                if (MyUtil.isCameraPermission()) {
                    initResetZxing();

                    if (booSetLight) {
                        // Flips the stored state, so with mbFlash false the torch goes on.
                        toggleLight(mbFlash, true);
                    }
                } else {
                    mPermissionUtil.showSettingDialog(mContext, grantedPermissions);
                }
            }

            @Override
            public void error(List<String> deniedPermission) {
            }
        });
        if (booSetLight) {
            permissionUtil.requestPermission(Manifest.permission.CAMERA);
        } else {
            permissionUtil.requestPermission(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
    }

    private void initResetZxing() {
        // Marks the surface as ready and calls onResume directly, so the resume-time setup runs
        // again with hasSurface now true.
        hasSurface = true;
        onResume();
    }

    /*************************************** 相机权限 end *****************************************/

    private BarInfo initBarcode(com.google.zxing.Result rawResult, ResultHandler resultHandler) {
        // Fills a BarInfo from the handler's display text and parsed type, the barcode format, the
        // current time and the raw decoded text.
        CharSequence displayContents = resultHandler.getDisplayContents();
        BarInfo barInfo = new BarInfo();
        barInfo.barcodeString = displayContents.toString();
        barInfo.typeString = resultHandler.getType().toString();
        barInfo.formatTypeString = rawResult.getBarcodeFormat().toString();
        barInfo.time = System.currentTimeMillis();
        barInfo.orgString = rawResult.getText();

        Debugs.e("star", "initBarcode" + barInfo.orgString);
        Debugs.e("star", "initBarcode");
        try {
            Map<String, String> params = new HashMap<>();
            String org = "";
            // The raw text goes into the event only for URI or TEXT results; other types send an
            // empty "org". The event id is the type name plus "1", for example "URI1".
            if(barInfo.typeString.equals(ParsedResultType.URI.toString())
                    || barInfo.typeString.equals(ParsedResultType.TEXT.toString())){
                org = barInfo.orgString;
            }
            params.put("org",org);
            MobclickAgent.onEvent(this,barInfo.typeString+"1",params);
        } catch (Exception e) {
            Debugs.e("star", "aaaaaaaaa");
        }
        Debugs.e(TAG, "org text:" + rawResult.getText());
        // The "share_copy" preference defaults to false; when set, the display text, not the raw
        // text, goes to the clipboard.
        boolean booIsAutoCopy = MyTool.getShareBoolean(mContext, "share_copy", false);
        if (booIsAutoCopy) {
            UrlGet.ClipToBoard(mContext, barInfo.barcodeString);
        }
        // The BarInfo returned by addHistory, not the one built here, is what
        // handleDecodeInternally passes to DetailActivity.
        return mDbFun.addHistory(mContext, barInfo, null);
    }

    /**
     * 绑定控件
     */
    private void bindView() {
        // DbFun is created here, so bindView must run before any decode reaches initBarcode.
        mDbFun = new DbFun(mContext);
        mImgSwitch = (ImageView) this.findViewById(R.id.img_switch);
        mTvSwitch = (TextView) this.findViewById(R.id.tv_switch);

        this.findViewById(R.id.layout_switch).setOnClickListener(this);

        this.findViewById(R.id.llMainHistory).setOnClickListener(this);
        this.findViewById(R.id.layout_capture_picture).setOnClickListener(this);
        this.findViewById(R.id.layout_capture_manual).setOnClickListener(this);
        this.findViewById(R.id.llMainSet).setOnClickListener(this);
        this.findViewById(R.id.llMainDiscover).setOnClickListener(this);
        this.findViewById(R.id.llMainVibrator).setOnClickListener(this);

        this.findViewById(R.id.layout_capture_setting).setOnClickListener(this);
    }

    public void setSound(boolean booEnable) {
        // Writes the preference first, then calls beepManager.updatePrefs so the base class picks
        // up the new sound setting at once.
        MyTool.setShareBoolean(mContext, "share_been", booEnable);
        beepManager.updatePrefs();
    }

    public void setShake(boolean booEnable) {
        // Same as setSound, for the "share_vibritor" preference.
        MyTool.setShareBoolean(mContext, "share_vibritor", booEnable);
        beepManager.updatePrefs();
    }

    private void showSetting(View v) {
        // The popup is built once, anchored at the bottom, and reused on later taps.
        if (mBasePopupView == null) {
            mBasePopupView = new SettingPop(this);
            mBasePopupView.setPopupGravity(Gravity.BOTTOM);
        }
        mBasePopupView.showPopupWindow(v);
    }


    /*************************************** 应用更新 start *****************************************/
    private void resolveUpgrade() {
        Handler handler = new Handler();
        // The check waits 5000 ms on a Handler bound to the calling thread's looper. When it runs
        // it returns early if the activity is closing or destroyed, if no UpdateBean is stored, or
        // if its URL is empty.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (isFinishing() || isDestroyed()) {
                    return;
                }
                UpdateBean updateBean = Constants.getUpdateBean();
                if (updateBean == null) {
                    return;
                }
                if (TextUtils.isEmpty(updateBean.getUrl())) {
                    return;
                }
                initUpdateDialog(updateBean);
            }
        }, 5000L);
    }

    private void initUpdateDialog(UpdateBean updateBean) {
        try {
            // The download manager singleton is released before the popup is shown; any exception
            // is printed and ignored.
            DownloadManager.getInstance().release();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The popup is created with the first bean passed in; later calls show that same popup
        // again.
        if (mUpdatePopup == null) {
            mUpdatePopup = new UpdatePopup(mContext, updateBean);
            mUpdatePopup.setPopupGravity(Gravity.CENTER);
        }
        mUpdatePopup.showPopupWindow();
    }

    /*************************************** 应用更新 end *****************************************/


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.layout_capture_manual: // 手动输入
                ManualInputActivity.launch(mContext);
                break;
            case R.id.layout_capture_picture: // 解析本地图片
                // The picture screen opens with request code 100 only after storage permissions
                // are granted; a denial does nothing.
                MyPermissionUtil permissionUtil = new MyPermissionUtil(this, new PermissionListen() {
                    @Override
                    public void success(List<String> grantedPermissions) {
                        MainShareActivity.launch(mContext, null, 100);
                    }

                    @Override
                    public void error(List<String> deniedPermission) {
                    }
                });
                permissionUtil.requestPermission(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
                break;
            case R.id.layout_capture_setting: // 设置
                showSetting(v);
                break;
            case R.id.llMainHistory: // 历史
                HistoryActivity.launch(mContext);
                break;
            case R.id.layout_switch: // 灯光切换
                // Without a running camera the tap goes through getCameraPermission(true), which
                // toggles the torch only once the camera check passes.
                if (!hasSurface) {
                    getCameraPermission(true);
                    return;
                }
                toggleLight(mbFlash, true);
                break;
            case R.id.llMainDiscover: // 发现
                Intent intent = new Intent();
                intent.setClass(this, DiscoverActivity_.class);
                startActivity(intent);
                break;
            case R.id.llMainSet: // 设置
                intent = new Intent();
                intent.setClass(this, SettingActivity_.class);
                startActivity(intent);
                break;
        }
    }

    /**
     * booIsTrigger true flips booIsFlash, false sets it as given. For example, toggleLight(false,
     * true) sets mbFlash true, shows turn_open with the "on" label and calls setTorch(true). Any
     * exception is printed and ignored, possibly after the icon and label have already changed.
     */
    public void toggleLight(boolean booIsFlash, boolean booIsTrigger) {
        try {
            if (booIsTrigger) {
                mbFlash = !booIsFlash;
            } else {
                mbFlash = booIsFlash;
            }

            if (mbFlash) {
                mImgSwitch.setImageResource(R.mipmap.turn_open);
                mTvSwitch.setText("灯光 - 开");
            } else {
                mImgSwitch.setImageResource(R.mipmap.turn_off);
                mTvSwitch.setText("灯光 - 关");
            }
            cameraManager.setTorch(mbFlash);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /*************************************** 统计 start *****************************************/
    public void statEnter() {
        // The entry type is always 0 here.
        int type = 0;
        Debugs.d(TAG, "statEnter type" + type);
        if(mEnterStatAsync == null){
            mEnterStatAsync = new EnterStatAsync();
        }
        if(mDeviceHelper == null){
            mDeviceHelper = new DeviceHelper();
        }
        if(mSecurityHelper == null){
            mSecurityHelper = new SecurityHelper();
        }

        StringBuilder builder = new StringBuilder("http://stats.example/qrcode/fi/userstat?");
        // The query is a JSON object of device and app details plus fixed product fields,
        // serialized with Gson.
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("udid", mDeviceHelper.getUdid(mSecurityHelper, mContext));
        jsonObject.addProperty("model", mDeviceHelper.getDeviceModel());
        jsonObject.addProperty("sysver", mDeviceHelper.getDeviceSystemVer());
        jsonObject.addProperty("type", type);
        jsonObject.addProperty("mac_id", mDeviceHelper.getMacAddress(this));
        jsonObject.addProperty("android_id", mDeviceHelper.getAndroidId(this));
        jsonObject.addProperty("version", mDeviceHelper.getAppVer(this, this.getPackageName()));
        jsonObject.addProperty("channel", mDeviceHelper.getMetaData());
        jsonObject.addProperty("resolution", mDeviceHelper.getResolution(this));
        jsonObject.addProperty("imei", mDeviceHelper.getDeviceId(this));
        jsonObject.addProperty("ip", mDeviceHelper.getLocalIP(this));
        jsonObject.addProperty("p_version", 108);
        jsonObject.addProperty("product", "tui");
        jsonObject.addProperty("packageName", "");
        String query = jsonObject.toString();
        // 签名：md5(参数 + 后缀)
        String sign = mSecurityHelper.getMd5String(query + "_SIGN_SUFFIX_PLACEHOLDER");
        try {
            // If encoding fails, the exception is printed and the raw JSON is used as the query.
            query = URLEncoder.encode(query, "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // Produces "...userstat?q=<encoded JSON>&v=<md5>".
        String url = builder.append("q=").append(query).append("&v=").append(sign).toString();
        // the query carries the device's identifiers: only the address goes to the log
        Debugs.e(TAG, "statEnter url:" + builder.substring(0, builder.indexOf("?")));
        // On API 11 and later the task runs on the thread pool, so it runs in parallel with the
        // statModel task and does not wait in the default serial queue.
        if (Build.VERSION.SDK_INT>= Build.VERSION_CODES.HONEYCOMB) {
            mEnterStatAsync.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,url);
        } else {
            mEnterStatAsync.execute(url);
        }
    }

    public void statModel() {
        if(mModelStatAsync == null){
            mModelStatAsync = new ModelStatAsync();
        }
        if(mDeviceHelper == null){
            mDeviceHelper = new DeviceHelper();
        }
        if(mSecurityHelper == null){
            mSecurityHelper = new SecurityHelper();
        }

        // Same build, sign and encode scheme as statEnter, with shorter keys, plus network type
        // and language, and without the type and product fields.
        StringBuilder builder = new StringBuilder("http://stats.example/qrcode/count/statInfo?");
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("udid", mDeviceHelper.getUdid(mSecurityHelper, mContext));
        jsonObject.addProperty("model", mDeviceHelper.getDeviceModel());
        jsonObject.addProperty("sv", mDeviceHelper.getDeviceSystemVer());
        jsonObject.addProperty("c", mDeviceHelper.getMetaData());
        jsonObject.addProperty("imei", mDeviceHelper.getDeviceId(this));
        jsonObject.addProperty("aid", mDeviceHelper.getAndroidId(this));
        jsonObject.addProperty("mac", mDeviceHelper.getMacAddress(this));
        jsonObject.addProperty("v", mDeviceHelper.getAppVer(this, this.getPackageName()));
        jsonObject.addProperty("nw", mDeviceHelper.getNetWorkType(this));
        jsonObject.addProperty("ip", mDeviceHelper.getLocalIP(this));
        jsonObject.addProperty("lang", mDeviceHelper.getLand());
        jsonObject.addProperty("resolution", mDeviceHelper.getResolution(this));
        String query = jsonObject.toString();
        String sign = mSecurityHelper.getMd5String(query + "_SIGN_SUFFIX_PLACEHOLDER");
        try {
            query = URLEncoder.encode(query, "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        String url = builder.append("q=").append(query).append("&v=").append(sign).toString();
        Debugs.e(TAG, "statModel url:" + builder.substring(0, builder.indexOf("?")));
        if (Build.VERSION.SDK_INT>= Build.VERSION_CODES.HONEYCOMB) {
            mModelStatAsync.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,url);
        } else {
            mModelStatAsync.execute(url);
        }
    }

    /**
     * Both task classes pass their single URL to UrlGet.stat on a background thread; no result is
     * returned to the activity.
     */
    public class ModelStatAsync extends AsyncTask<String, Integer, Void> {
        @Override
        public Void doInBackground(String... params) {
            String url = params[0];
            UrlGet.stat(mContext,url);
            return null;
        }
    }

    public class EnterStatAsync extends AsyncTask<String, Integer, Void> {
        @Override
        public Void doInBackground(String... params) {
            String url = params[0];
            UrlGet.stat(mContext,url);
            return null;
        }
    }
    /*************************************** 统计 end *****************************************/
}
