/*
 * Shows one barcode record, a BarInfo passed in the launch intent, with a detail view built for
 * its type, plus a popup menu of actions on it: favourite, encode, copy, save as a text file,
 * delete, share, edit, and open link, Wi-Fi or contact. onCreate reads the intent and schedules
 * the banner ads. onResume starts ContentAsync, whose background step builds the view; for product
 * and ISBN codes it may query a server through createProductView and write the answer back with
 * DbFun before onPostExecute places the view and picks a status message. Changes to the record set
 * RESULT_OK so the caller can tell. TaoBao results, fallback links and ads load asynchronously and
 * reach the screen through @UiThread methods, SDK callbacks or the DlgHanlder.
 */
package com.pridelin.barcode.ui.detail;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import base.utils.GsonUtils;
import base.utils.MyLogUtil;
import base.utils.MyToastUtils;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.FilterWord;
import com.bytedance.sdk.openadsdk.TTAdDislike;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAppDownloadListener;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.common.tools.MyTool;
import com.google.gson.JsonObject;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.google.zxing.client.android.result.ResultHandler;
import com.google.zxing.client.android.result.ResultHandlerFactory;
import com.google.zxing.client.result.ParsedResultType;
import com.hjq.toast.ToastUtils;
import com.lzy.okgo.model.Response;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.qq.e.ads.banner.ADSize;
import com.qq.e.ads.banner.AbstractBannerADListener;
import com.qq.e.ads.banner.BannerView;
import com.qq.e.comm.util.AdError;
import com.umeng.analytics.MobclickAgent;
import com.pridelin.barcode.Add1HistoryActivity;
import com.pridelin.barcode.BaseActivity;
import com.pridelin.barcode.BuildConfig;
import com.pridelin.barcode.CaptureActivityNew;
import com.pridelin.barcode.EncodeActivity;
import com.pridelin.barcode.R;
import com.pridelin.barcode.UpdateMypirceActivity;
import com.pridelin.barcode.adapter.HistoryAdapter;
import com.pridelin.barcode.base.http.BaseResponseListen;
import com.pridelin.barcode.base.http.MyCallbackEncryption;
import com.pridelin.barcode.base.http.ServerApi;
import com.pridelin.barcode.base.update.UpdateBean;
import com.pridelin.barcode.base.utils.CommonPrefs;
import com.pridelin.barcode.base.utils.MyUtil;
import com.pridelin.barcode.ctrl.Debugs;
import com.pridelin.barcode.ctrl.UrlGet;
import com.pridelin.barcode.db.DbFun;
import com.pridelin.barcode.dialog.CtrlDialog;
import com.pridelin.barcode.helper.DensityUtil;
import com.pridelin.barcode.helper.DeviceHelper;
import com.pridelin.barcode.helper.EanHelper;
import com.pridelin.barcode.helper.HttpHelper;
import com.pridelin.barcode.helper.SecurityHelper;
import com.pridelin.barcode.helper.TTAdManagerHolder;
import com.pridelin.barcode.member.BarInfo;
import com.pridelin.barcode.member.ProductInfo;
import com.pridelin.barcode.storage.beans.AdBean;
import com.pridelin.barcode.storage.beans.BannerBeanMine;
import com.pridelin.barcode.storage.beans.TaoBaoData;
import com.pridelin.barcode.storage.beans.TaoBaoItem;
import com.pridelin.barcode.storage.beans.TaoBaoUrl;
import com.pridelin.barcode.ui.ad.AdActivity_;
import com.pridelin.barcode.ui.ad.DislikeDialog;
import com.pridelin.barcode.ui.splash.Constants;
import com.pridelin.barcode.ui.taobao.TaobaoActivity_;
import com.zhpan.bannerview.BannerViewPager;

import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.ap_detail_activity)
public class DetailActivity extends BaseActivity implements View.OnClickListener {

    public static final String TAG = DetailActivity.class.getSimpleName();
    @ViewById
    public LinearLayout llBack;
    @ViewById
    public TextView tvDetailTitle;
    @ViewById
    public TextView tvDetailTitleType;
    @ViewById
    public LinearLayout llDetailMain;
    @ViewById
    public TextView tvDetailNull;
    @ViewById
    public Button BtnDetailRefresh;
    @ViewById
    public LinearLayout llDetailAction;
    @ViewById
    public ImageView ivDetailAction;
    @ViewById
    public LinearLayout llTaobao;
    @ViewById
    public LinearLayout llTaobaoMain;
    @ViewById
    public TextView tvTaobaoTitle;
    @ViewById
    public TextView tvTaobaoMore;
    @ViewById
    public ImageView ivAdBanner;
    @ViewById
    public BannerViewPager<BannerBeanMine.BannerBean, CustomPageViewHolder> mBannerViewPager;
    /**
     * Shared slot for whichever third-party banner loadBannerAd picks: initBanner adds its
     * BannerView once, while the express-ad path clears the slot before each load and puts in the
     * rendered view on success. A dislike choice also empties it.
     */
    @ViewById
    FrameLayout mBannerContainer;

    /**
     * Set to this in onCreate and used as the Context or Activity for dialogs, toasts, helpers and
     * launched screens.
     */
    Activity mContext;
    /**
     * Rebuilt on every tap of llDetailAction; close() dismisses it before any menu action runs.
     */
    private PopupWindow popupWindow;


    /**
     * Bound by findView from the freshly inflated popup each time it opens, so they point at the
     * latest menu; llContact and llEdit, like llWifi and llLink below, are looked up only by the
     * type branches of setView.
     */
    private LinearLayout llCollect, llCode, llCopy, llSave, llDel, llShare,
            llContact, llEdit;
    private TextView tvCollect, tvCode, tvCopy, tvSave, tvDel, tvShare, tvEdit;
    private ImageView ivCollect;
    /**
     * Stays null until the menu is first opened; onPostExecute checks it before touching menu
     * entries.
     */
    private View contentView;
    private LinearLayout llWifi;
    private LinearLayout llLink;
    /**
     * onCreate overwrites this from the share_from_web preference, default true; when false,
     * createProductView returns an empty TextView instead of querying, and onPostExecute shows
     * need_set_connect_from_web for a record without a name.
     */
    private boolean mbGetContentFromWeb = true;// 如果在手机端有网络的情况下就查找产品信息
    // 否则，如果设为false
    // 就不进行获取(只针对未扫到的产品，不是扫到的，即新扫描的历史记录就不显示)
    private boolean mbShowEncodeContent = false;
    /**
     * Passed unchanged to DetailViewHelper.createProductView; nothing here changes it from 1.
     */
    private int mbProductShowDetail = 1;
    public static final String EXTRA_SHOWIMG = "extra_showimg";
    public static final String ACTION_FROM_HISTORY = "action_from_history";
    private DeviceHelper mDeviceHelper;
    private SecurityHelper mSecurityHelper;
    /**
     * Reset at the start of each doInBackground, set by createProductView when the server answer
     * has status 2, and read by onPostExecute after the worker finishes to show net_is_week.
     */
    private boolean mbTimeOut = false;
    private ImageLoader mImageLoader;
    private SimpleImageLoadingListener mSimpleImageLoadingListener;
    private DisplayImageOptions mDisplayOptTaobao;
    private DisplayImageOptions mDisplayOptAd;
    private HttpHelper mHttpHelper;
    /**
     * Filled by loadTaoBao from a successful search; setView shows at most its first two entries
     * and tvTaobaoMoreClicked hands the whole list on.
     */
    private ArrayList<TaoBaoItem> mTaoBaoItems;
    private AdBean mAdBeans[];
    /**
     * The term loadTaoBao searched with, otherNameString taking priority over displayString;
     * setView and tvTaobaoMoreClicked test whether it is empty to choose the title and
     * EXTRA_HAS_SEARCH.
     */
    private String searchString;
    private DbFun mDbFun;
    /**
     * The record shown and edited; set from EXTRA_INFO in onCreate and replaced by the edited copy
     * in onActivityResult. Most methods dereference it, which is why onCreate finishes when it is
     * missing.
     */
    private BarInfo mBarInfo;

    private Bitmap mEncodeBitmap;
    /**
     * The launch intent's action: null for launch(Context, BarInfo) and ACTION_FROM_HISTORY for
     * the history launch. Empty picks the capture title and makes Back open CaptureActivityNew;
     * otherwise Back finishes.
     */
    private String mActionFromHistoryString;

    /**
     * 24 × 60 × 60 × 1000 = 86,400,000 ms. createProductView asks the server again only when the
     * stored productTime is older than this; a productTime of 0 always qualifies.
     */
    private final long ONE_DAY = 24 * 60 * 60 * 1000;// ms

    private TaoBaoUrl taoBaoUrl;
    private TTNativeExpressAd mTTAd;
    private TTAdNative mTTAdNative;
    /**
     * Request codes for the edit screens; onActivityResult treats both alike and reads the edited
     * BarInfo from EXTRA_ADDBACK.
     */
    public static final int REQUEST_ADD = 100;// 添加内容请求
    private final int REQUEST_UPDATE = 101;// 更新内容请求
    /**
     * Dialog id for showDlg; it shares the value 100 with REQUEST_ADD, but the two are never
     * compared with each other.
     */
    private final int DLG_DELETE = 100;
    private BannerView mBannerViewGdt;

    /**
     * Set when an edit returns a new record; onResume clears it and rebuilds the detail view once.
     */
    private boolean bChange = false;
    /**
     * Taken just before render() so the render callbacks can log how many ms rendering took.
     */
    private long startTime = 0L;
    /**
     * Never reset, so the download-active log appears at most once per activity.
     */
    private boolean mHasShowDownloadActive = false;

    /**
     * Created in onCreate on the main thread, so its messages are handled there even when sent
     * from ContentAsync's worker thread.
     */
    DlgHanlder mDlgHanlder;
    public static final String EXTRA_INFO = "extra_info";
    public static final String EXTRA_ADDBACK = "extra_addback";

    /**
     * Opens the detail screen for a fresh scan; with no action set, the screen shows the capture
     * title and Back leads to CaptureActivityNew. info and info.typeString must be non-null.
     */
    public static void launch(Context context, BarInfo info) {
        Intent mIntent = new Intent();
        mIntent.setClass(context, DetailActivity_.class);
        mIntent.putExtra(EXTRA_INFO, info);
        context.startActivity(mIntent);
        // 如果设置了打开URL，直接打开URL
        boolean bOpenUrl = MyTool.getShareBoolean(context, "share_open_url", false);
        // Only URI records with the share_open_url preference on also hand the code to an
        // ACTION_VIEW viewer, started right after the detail screen.
        if (bOpenUrl && info.typeString.equals(ParsedResultType.URI.toString())) {
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            Uri url_web = android.net.Uri.parse(info.barcodeString);
            intent.setData(url_web);
            try {
                context.startActivity(intent);
            } catch (ActivityNotFoundException e) {
                // No installed app views this link: the detail alone opens.
            }
        }
    }

    /**
     * Opens the detail from history for a result: the ACTION_FROM_HISTORY action gives the history
     * title and makes Back finish, and showImg makes initUI open the encode screen at once. The
     * caller gets RESULT_OK if the record was changed, deleted or given encode text, otherwise
     * RESULT_CANCELED.
     */
    public static void launch(Activity context, BarInfo info, int requestCode, boolean showImg) {
        Intent mIntent = new Intent();
        mIntent.setClass(context, DetailActivity_.class);
        mIntent.setAction(ACTION_FROM_HISTORY);
        mIntent.putExtra(EXTRA_INFO, info);
        mIntent.putExtra(EXTRA_SHOWIMG, showImg);
        context.startActivityForResult(mIntent, requestCode);
    }

    @SuppressLint("NewApi")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Default result; each later change to the record replaces it with RESULT_OK.
        setResult(RESULT_CANCELED);
        mContext = this;
        mDlgHanlder = new DlgHanlder(this);
        Intent mIntent = getIntent();
        // Without an intent or a record there is nothing to show, and later code dereferences
        // mBarInfo throughout.
        if (mIntent == null) {
            finish();
            return;
        }
        mbShowEncodeContent = mIntent.getBooleanExtra(EXTRA_SHOWIMG, false);
        mBarInfo = mIntent.getParcelableExtra(EXTRA_INFO);
        mActionFromHistoryString = mIntent.getAction();
        if (mBarInfo == null) {
            finish();
            return;
        }
        mbGetContentFromWeb = MyTool.getShareBoolean(mContext, "share_from_web", true);
        // The helpers must exist before any ad load, since loadBannerAdGdt uses mDeviceHelper and
        // mSecurityHelper.
        initHelper();
        loadBannerAd();
    }

    /**
     * Posts the banner work to the main thread's queue 10 ms later, so it can only run after
     * onCreate, including the layout binding, has returned. The own banner always loads; the
     * UpdateBean's adType then adds one third-party banner: 1 runs loadBannerAdGdt on a worker
     * thread, 2 runs loadBannerAdCsj, and any other value or a missing bean adds none. The refresh
     * button calls this again.
     */
    private void loadBannerAd() {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                initBannerMine();
                UpdateBean updateBean = Constants.getUpdateBean();
                if (updateBean == null) {
                    return;
                }
                switch (updateBean.getAdType()) {

                    case 1:
                        loadBannerAdGdt();
                        break;
                    case 2:
                        loadBannerAdCsj("");
                        break;
                }
            }
        }, 10);

    }


    /**
     * Backing list handed to the pager; it is cleared and refilled on each successful load.
     */
    private List<BannerBeanMine.BannerBean> mListBanner = new ArrayList<>();

    /**
     * 加载自有banner
     */
    private void initBannerMine() {
        // Requests the list through ServerApi.getAdBanner wrapped in MyCallbackEncryption and
        // parses the response string into BannerBeanMine with GsonUtils.
        ServerApi.getAdBanner().execute(new MyCallbackEncryption(new BaseResponseListen<String>() {
            @Override
            public void onSuccess(String response) {
                BannerBeanMine mBannerBeanMine = GsonUtils.parseJSON(response, BannerBeanMine.class);
                if (mBannerBeanMine == null) {
                    MyLogUtil.e(TAG + "mUpdateBean is null !");
                    mBannerViewPager.setVisibility(View.GONE);
                    return;
                }
                List<BannerBeanMine.BannerBean> mList = mBannerBeanMine.getBanner();
                // An empty or missing list hides the pager, the same as a parse failure or a
                // request error.
                if (mList == null || mList.size() <= 0) {
                    MyLogUtil.e(TAG + "banner mList is null !");
                    mBannerViewPager.setVisibility(View.GONE);
                    return;
                }
                mBannerViewPager.setVisibility(View.VISIBLE);
                mListBanner.clear();
                mListBanner.addAll(mList);

                mBannerViewPager.setInterval(3000)//设置幻灯片播放的时长
                        .setCanLoop(false)//是否可以循环
                        .setAutoPlay(true)//自动播放
                        .setIndicatorGravity(4)//设置指示器的位置
                        .setScrollDuration(1000)//翻页滚动动画的时长
                        .setHolderCreator(CustomPageViewHolder::new)//设置Holder
                        .setOnPageClickListener(position -> {
                            // The banner is read back from the pager's own list at the tapped
                            // position, so it matches the page shown. resourceType 1 and 2 open
                            // outLinkUrl through MyUtil.openNewWebApp with the banner title, 5
                            // through MyUtil.openNewWebSystem, and other values only show a toast.
                            BannerBeanMine.BannerBean bannerBean = mBannerViewPager.getList().get(position);
                            switch (bannerBean.getResourceType()) {
                                case 1:
                                case 2:
                                    MyUtil.openNewWebApp(CommonPrefs.VALUE_UA, bannerBean.getTitle(), bannerBean.getOutLinkUrl());
                                    break;
                                case 5:
                                    MyUtil.openNewWebSystem(bannerBean.getOutLinkUrl());
                                    break;
                                default:
                                    MyToastUtils.show("resourceType has no default !");
                                    break;
                            }
                        })
                        .create(mListBanner);
            }

            @Override
            public void onError(Response<String> response) {
                mBannerViewPager.setVisibility(View.GONE);
            }


        }));
    }


    /**
     * Runs once the views are bound, still inside the creation step and so before onResume. It
     * opens the encode screen at once when the launch asked for it, creates the DbFun used by
     * createProductView and the menu actions, sets the title from the launch action and shows the
     * type label from HistoryAdapter.getChType.
     */
    @AfterViews
    void initUI() {
        showEncodeLayout(mbShowEncodeContent);
        mDbFun = new DbFun(mContext);
        if (TextUtils.isEmpty(mActionFromHistoryString)) {
            tvDetailTitle.setText(getString(R.string.capture_vibrator));
        } else {
            tvDetailTitle.setText(getString(R.string.capture_history));
        }

        tvDetailTitleType.setText(HistoryAdapter.getChType(mContext, mBarInfo.typeString, mBarInfo.barcodeString));
    }

    /**
     * From a fresh scan Back opens CaptureActivityNew; from history it finishes. The delete dialog
     * leaves the screen through this same handler via performClick.
     */
    @Click
    void llBackClicked() {
        if (TextUtils.isEmpty(mActionFromHistoryString)) {
            CaptureActivityNew.launch(mContext);
        } else {
            finish();
        }
    }

    /**
     * Rebuilds the detail view and reloads the banners. executeOnExecutor with
     * THREAD_POOL_EXECUTOR lets this task run alongside other AsyncTasks, which plain execute
     * would queue one after another on API 11 and later.
     */
    @SuppressLint("NewApi")
    @Click
    void BtnDetailRefreshClicked() {
        if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
            new ContentAsync().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, mBarInfo.barcodeString);
        } else {
            new ContentAsync().execute(mBarInfo.barcodeString);
        }
        loadBannerAd();
    }

    @Click
    void llDetailActionClicked() {
        showPopupWindow(ivDetailAction);
    }

    /**
     * Inflates a new menu each time and shows it 10 dp below the action icon. The third
     * constructor argument makes the window focusable, the background drawable lets a tap outside
     * close it, and the touch interceptor returns false so touches reach the menu normally. The
     * activity window is dimmed to alpha 0.7 while the menu shows and restored to 1 on dismiss.
     */
    @SuppressWarnings("deprecation")
    private void showPopupWindow(View parent) {
        contentView = LayoutInflater.from(DetailActivity.this).inflate(
                R.layout.pop_action_window_item, null);

        popupWindow = new PopupWindow(contentView,
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT, true);

        popupWindow.setTouchable(true);
        popupWindow.setTouchInterceptor(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return false;
            }
        });

        popupWindow.setBackgroundDrawable(new BitmapDrawable());

        popupWindow.showAsDropDown(parent, 0, DensityUtil.dp2px(
                DetailActivity.this, 10));

        WindowManager.LayoutParams lp = DetailActivity.this.getWindow()
                .getAttributes();
        lp.alpha = 0.7f;
        DetailActivity.this.getWindow().setAttributes(lp);

        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                WindowManager.LayoutParams lp = DetailActivity.this.getWindow()
                        .getAttributes();
                lp.alpha = 1f;
                DetailActivity.this.getWindow().setAttributes(lp);
            }
        });

        // Entries are bound after showing; findView also wires their clicks to onClick and sets
        // the type-specific entries.
        findView(contentView);

    }

    /**
     * Dismisses the menu only when it exists and is showing, so a call with no menu open does
     * nothing.
     */
    public void close() {
        if (popupWindow != null && popupWindow.isShowing())
            popupWindow.dismiss();
    }

    /**
     * Binds the six entries every menu has and routes their clicks to onClick; setView then adds
     * the entries that depend on the record's type.
     */
    public void findView(View view) {

        llCollect = (LinearLayout) view.findViewById(R.id.llCollect);
        llCode = (LinearLayout) view.findViewById(R.id.llCode);
        llCopy = (LinearLayout) view.findViewById(R.id.llCopy);
        llSave = (LinearLayout) view.findViewById(R.id.llSave);
        llDel = (LinearLayout) view.findViewById(R.id.llDel);
        llShare = (LinearLayout) view.findViewById(R.id.llShare);

        tvCollect = (TextView) view.findViewById(R.id.tvCollect);
        tvCode = (TextView) view.findViewById(R.id.tvCode);
        tvCopy = (TextView) view.findViewById(R.id.tvCopy);
        tvSave = (TextView) view.findViewById(R.id.tvSave);
        tvDel = (TextView) view.findViewById(R.id.tvDel);
        tvShare = (TextView) view.findViewById(R.id.tvShare);

        ivCollect = (ImageView) view.findViewById(R.id.ivCollect);

        llCollect.setOnClickListener(this);
        llCode.setOnClickListener(this);
        llCopy.setOnClickListener(this);
        llSave.setOnClickListener(this);
        llDel.setOnClickListener(this);
        llShare.setOnClickListener(this);

        setView(view);
    }

    /**
     * Matches typeString against ParsedResultType names: product and ISBN get Edit and the product
     * labels, URI gets Link, Bill and TEXT get Edit labelled ap_detail_edit_msg, ADDRESSBOOK gets
     * Contact, WIFI gets Wi-Fi, and TRAIN, SMS, TEL, EMAIL_ADDRESS and unlisted types get no extra
     * entry.
     */
    @SuppressLint("NewApi")
    public void setView(View view) {
        if (mBarInfo.typeString.equals(ParsedResultType.PRODUCT.toString())
                || mBarInfo.typeString.equals(ParsedResultType.ISBN.toString())) {
            llEdit = (LinearLayout) view.findViewById(R.id.llEdit);
            llEdit.setVisibility(View.VISIBLE);
            llEdit.setOnClickListener(this);
            tvCollect.setText(getString(R.string.ap_detail_collect));
            tvCode.setText(getString(R.string.ap_detail_code));
            tvCopy.setText(getString(R.string.ap_detail_copy));
            tvSave.setText(getString(R.string.ap_detail_save));
            tvDel.setText(getString(R.string.ap_detail_del));
            tvShare.setText(getString(R.string.ap_detail_share));

        } else if (mBarInfo.typeString.equals(ParsedResultType.URI.toString())) {
            llLink = (LinearLayout) view.findViewById(R.id.llLink);
            llLink.setVisibility(View.VISIBLE);
            llLink.setOnClickListener(this);
        } else if (mBarInfo.typeString.equals(ParsedResultType.Bill.toString())
                || mBarInfo.typeString.equals(ParsedResultType.TEXT.toString())) {
            llEdit = (LinearLayout) view.findViewById(R.id.llEdit);
            llEdit.setVisibility(View.VISIBLE);
            llEdit.setOnClickListener(this);
            tvEdit = (TextView) view.findViewById(R.id.tvEdit);
            tvEdit.setText(getString(R.string.ap_detail_edit_msg));
        } else if (mBarInfo.typeString.equals(ParsedResultType.TRAIN
                .toString())) {

        } else if (mBarInfo.typeString.equals(ParsedResultType.ADDRESSBOOK
                .toString())) {
            llContact = (LinearLayout) view.findViewById(R.id.llContact);
            llContact.setVisibility(View.VISIBLE);
            llContact.setOnClickListener(this);
        } else if (mBarInfo.typeString.equals(ParsedResultType.WIFI.toString())) {
            llWifi = (LinearLayout) view.findViewById(R.id.llWifi);
            llWifi.setVisibility(View.VISIBLE);
            llWifi.setOnClickListener(this);
        } else if (mBarInfo.typeString.equals(ParsedResultType.SMS.toString())) {
        } else if (mBarInfo.typeString.equals(ParsedResultType.TEL.toString())) {
        } else if (mBarInfo.typeString.equals(ParsedResultType.EMAIL_ADDRESS
                .toString())) {
        }
        // Runs after the type branches, so a favourite's collect_cancel label replaces the
        // ap_detail_collect label set for products. onClick stores isFavorite as the string "1" or
        // "0".
        if ("1".equals(mBarInfo.isFavorite)) {
            ivCollect.setImageResource(R.drawable.ap_detail_collect_cancel);
            tvCollect.setText(getResources().getString(R.string.collect_cancel));
        }
    }

    /**
     * Closes the menu first, then acts on the tapped entry. Copy, Save and Share only read the
     * record; Favourite, Delete and Edit lead to RESULT_OK.
     */
    @SuppressLint("NewApi")
    @Override
    public void onClick(View v) {
        close();
        switch (v.getId()) {
            case R.id.llCode:
                showEncodeLayout(true);
                break;
            // Toggles between "1" and "0", shows a toast and stores the record with
            // mDbFun.updateItem; the menu picks up the new icon and label the next time it is
            // built.
            case R.id.llCollect:

                if ("1".equals(mBarInfo.isFavorite)) {
                    mBarInfo.isFavorite = "0";
                    Toast.makeText(mContext,
                            getString(R.string.collect_cancel_success),
                            Toast.LENGTH_SHORT).show();
                } else {
                    mBarInfo.isFavorite = "1";
                    Toast.makeText(mContext,
                            getString(R.string.collect_success),
                            Toast.LENGTH_SHORT).show();
                }
                setResult(RESULT_OK);
                mDbFun.updateItem(mBarInfo);
                break;

            // 打开WIFI、联系人、链接等按钮的事件
            case R.id.llWifi:
            case R.id.llContact:
            case R.id.llLink:
                // The raw text goes back through zxing's ResultHandlerFactory, which picks the
                // handler from the parsed text; handleButtonPress(0) runs that handler's first
                // action. A failure there is only logged.
                Result result = new Result(mBarInfo.orgString, null,
                        null, BarcodeFormat.QR_CODE);
                ResultHandler mResultHandler = ResultHandlerFactory.makeResultHandler(this, result);
                try {
                    mResultHandler.handleButtonPress(0);
                } catch (Exception e) {
                    Debugs.e("star", "error:" + e.toString());
                }
                break;
            case R.id.llCopy:
                // The copied text comes from UrlGet.CopyResult with false, the same text Save and
                // Share use.
                UrlGet.ClipToBoard(mContext, UrlGet.CopyResult(mContext, mBarInfo, false));
                Toast.makeText(mContext, getString(R.string.copy_success), Toast.LENGTH_SHORT).show();
                break;
            case R.id.llDel:
                showDlg(DLG_DELETE);
                break;
            // Product and ISBN records open UpdateMypirceActivity, others Add1HistoryActivity;
            // both come back through onActivityResult with the edited record.
            case R.id.llEdit:
                if (mBarInfo.typeString.equals(ParsedResultType.PRODUCT.toString())
                        || mBarInfo.typeString.equals(ParsedResultType.ISBN.toString())) {
                    UpdateMypirceActivity.launch(mContext, mBarInfo, REQUEST_UPDATE);
                } else {
                    Add1HistoryActivity.launch(mContext, mBarInfo, REQUEST_ADD);
                }
                break;
            // Writes the Copy text through UrlGet.saveHistory, passing the type label plus "_" and
            // ".txt" for the file name.
            case R.id.llSave:
                String content = UrlGet.CopyResult(mContext, mBarInfo, false);
                UrlGet.saveHistory(mContext, content, HistoryAdapter.getChType(mContext, mBarInfo.typeString, mBarInfo.barcodeString) + "_", ".txt");
                break;
            case R.id.llShare:
                String title = DetailViewHelper.getShareTitle(DetailActivity.this, mBarInfo);
                String shareContent = UrlGet.CopyResult(mContext, mBarInfo, false);
                UrlGet.shareIntent(this, title, shareContent);
                break;
        }
    }

    /**
     * Builds the detail view only when the content area is still empty (first showing, or an
     * earlier build returned null) or an edit set bChange. Returning from other screens, such as
     * the encode screen, keeps the current view and sends no new server query.
     */
    @SuppressLint("NewApi")
    @Override
    protected void onResume() {
        super.onResume();
        // bChange is cleared before the task starts, so one edit causes one rebuild.
        if (llDetailMain.getChildCount() == 0 || bChange) {
            bChange = false;
            if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
                new ContentAsync().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, mBarInfo.barcodeString);
            } else {
                new ContentAsync().execute(mBarInfo.barcodeString);
            }
        }
        Debugs.e("star", "detail onResume");
    }

    /**
     * Only true opens EncodeActivity, whose answer arrives in onActivityResult under
     * REQUEST_ENCODE.
     */
    private void showEncodeLayout(boolean bShow) {
        if (bShow) {
            EncodeActivity.launch(mContext, mBarInfo, EncodeActivity.REQUEST_ENCODE);
        }
    }

    /**
     * Runs on ContentAsync's worker thread and may block on the network. barcodeString needs at
     * least three characters, as its first three are read as the head number.
     */
    private View createProductView(String barcodeString) {
        Log.e("Test", "barcodeString:" + barcodeString);
        // A typed code may start with letters: it is in none of the ranges below.
        int headBarcode = !TextUtils.isDigitsOnly(barcodeString.subSequence(0, 3)) ? -1
                : Integer.valueOf(barcodeString.subSequence(0, 3).toString());
        // The head is the first three characters as a number, or -1 when they are not all digits.
        // "6901234567892" gives 690, in no range, so the lookup continues; "2001234567890" gives
        // 200 and "0501234567890" gives 50, and both return a plain TextView holding the code with
        // no lookup. The two-digit ranges can match only through a leading zero.
        if ((headBarcode >= 50 && headBarcode <= 59)
                || (headBarcode >= 20 && headBarcode <= 29)
                || (headBarcode >= 40 && headBarcode <= 49)

                || (headBarcode >= 200 && headBarcode <= 299)
                || (headBarcode >= 980 && headBarcode <= 980)
                || (headBarcode >= 981 && headBarcode <= 983)
                || (headBarcode >= 990 && headBarcode <= 999)

        ) {
            TextView mTextView = new TextView(mContext);
            mTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            mTextView.setTextColor(0xff2b2b2b);
            mTextView.setPadding(
                    getResources().getDimensionPixelSize(R.dimen.youhui_paddingleft),
                    getResources().getDimensionPixelSize(R.dimen.youhui_paddingtop), 0, 0);
            mTextView.setText(mBarInfo.barcodeString);

            return mTextView;
        }

        // A lookup is tried only when the name or the price is still empty; a record that has both
        // goes straight to DetailViewHelper.
        if (TextUtils.isEmpty(mBarInfo.displayString)
                || TextUtils.isEmpty(mBarInfo.priceString)) {
            ProductInfo info = new ProductInfo();
            // No lookup when web content is off, the device has no local IP address, or the code
            // fails EanHelper.isCorrectProductFormat; the empty TextView returned then lets
            // onPostExecute show a matching message.
            if (!mbGetContentFromWeb) {
                return new TextView(mContext);
            }
            if (TextUtils.isEmpty(UrlGet.getLocalIpAddress())
                    || !EanHelper.isCorrectProductFormat(mBarInfo)) {
                return new TextView(mContext);
            }
            Debugs.e(TAG, "");
            String targetUrlString = "";
            Debugs.e("star", "" + mBarInfo.productTime);
            // With productTime 0 or older than ONE_DAY the server is asked again; a record fetched
            // within the last day gets status 1 and keeps its stored data.
            if ((System.currentTimeMillis() - mBarInfo.productTime) > ONE_DAY) {

                // The request string is UrlGet.encodeData of the code with a random id, followed
                // by device details from DeviceHelper and the local MAC address plus the same id;
                // UrlGet.convertData turns it into the ma parameter.
                int randId = UrlGet.getRandId();
                String url = UrlGet.encodeData(
                        barcodeString,
                        randId);
                for (int i = 0; i < 8; i++) {
                    Log.e("star", "seed:" + i + ";;;;" + UrlGet.encodeData("", i));
                }
                url += "&udid=" + mDeviceHelper.getUdid(mSecurityHelper, mContext);
                url += "&model=" + mDeviceHelper.getDeviceModel() + ""
                        + mDeviceHelper.getDeviceSystemVer() + ""
                        + mDeviceHelper.getMetaData();
                url += "&imei=" + mDeviceHelper.getDeviceId(this) + ""
                        + mDeviceHelper.getAndroidId(mContext);
                url += "&mac=" + UrlGet.getLocalMacAddress(this) + "" + randId;

                Debugs.e("star", "url:" + url);

                targetUrlString = "http://qrcode.app.example/qrcode/bc/?ma="
                        + UrlGet.convertData(url, "", 0);
                Debugs.e("star", "targetUrlString:" + targetUrlString);
                // UrlGet.getProductInfos performs the request on this worker thread and reports
                // the outcome in nStatus, which this method treats as 0, 2 or anything else.
                info = UrlGet.getProductInfos(this, targetUrlString);
            } else {
                info.nStatus = 1;
            }
            // A name equal to the no_info string counts as no result, status 1.
            if (getString(R.string.no_info).equals(info.name))
                info.nStatus = 1;
            // Status 2 marks a timeout for onPostExecute and asks DlgHanlder to show the refresh
            // button on the main thread, unless the encode screen was requested at launch.
            if (info.nStatus == 2 && !mbShowEncodeContent) {
                mbTimeOut = true;
                mDlgHanlder.sendshowRefresh();
                return new TextView(mContext);
            }
            // On status 0 the name, place, price and supplier are copied in, productTime is
            // stamped so views within ONE_DAY reuse them without a query, the record is stored and
            // RESULT_OK set.
            if (info.nStatus == 0) {
                mBarInfo.displayString = info.name;
                mBarInfo.fromString = info.place;
                mBarInfo.priceString =  info.price;
                mBarInfo.supportString = info.supplier;
                mBarInfo.productTime = System.currentTimeMillis();
                mDbFun.updateItem(mBarInfo);
                setResult(RESULT_OK);
            }
        }

        // Every record that reaches here, with or without fresh data, is laid out by
        // DetailViewHelper.createProductView.
        return DetailViewHelper.createProductView(this, mBarInfo,
                mbProductShowDetail);
    }

    /**
     * Hides the action icon and disables its tap so the menu can't open; onPostExecute calls it
     * for the web-off, no-network and timeout cases.
     */
    @UiThread
    void closeDetailAction() {
        ivDetailAction.setVisibility(View.GONE);
        llDetailAction.setClickable(false);
    }

    /**
     * Reports a scan_fail event through MobclickAgent with the shown message as its failMsg
     * attribute.
     */
    void umengFailEvent(String failMsg) {
        HashMap<String, String> mHashMap = new HashMap<String, String>();
        mHashMap.put("failMsg", failMsg);
        MobclickAgent.onEvent(this, "scan_fail", mHashMap);
    }

    /**
     * Only RESULT_OK answers are handled. An edit's record replaces mBarInfo and sets bChange;
     * since onActivityResult runs before onResume, onResume then rebuilds the detail view from it.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            if (requestCode == REQUEST_ADD || requestCode == REQUEST_UPDATE) {
                if (data != null) {
                    BarInfo info = data.getParcelableExtra(EXTRA_ADDBACK);
                    if (info != null) {
                        bChange = true;
                        mEncodeBitmap = null;
                        this.mBarInfo = info;
                        initView();
                    }
                }
                // RESULT_OK is passed on even when no record came back, and this branch returns
                // before the super call.
                setResult(RESULT_OK);
                return;
            } else if (requestCode == EncodeActivity.REQUEST_ENCODE) {
                if (data != null) {
                    String encodeString = data.getStringExtra(EncodeActivity.RESULT_ENCODE);
                    if (!TextUtils.isEmpty(encodeString)) {
                        mBarInfo.addtionString = encodeString;
                        setResult(RESULT_OK);
                    }
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Only DLG_DELETE has a dialog. Confirming deletes the row by mBarInfo.id, reports RESULT_OK
     * and leaves through Back: from history the screen finishes, from a fresh scan
     * CaptureActivityNew opens.
     */
    private void showDlg(int dlgId) {

        if (dlgId == DLG_DELETE) {
            CtrlDialog.Builder dialog = new CtrlDialog.Builder(this);
            dialog.setTitle(getString(R.string.delete_tips))
                    .setMessage(
                            getString(R.string.delete_content))
                    .setNegativeButton(getString(R.string.cancel),
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            })
                    .setPositiveButton(getString(R.string.confirm),
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();

                                    mDbFun.deleteItem(mBarInfo.id);

                                    setResult(RESULT_OK);
                                    Toast.makeText(mContext,
                                            getString(R.string.delete_suceess),
                                            Toast.LENGTH_SHORT).show();
                                    llBack.performClick();
                                }
                            });
            dialog.create().show();

        }

    }

    /**
     * Creates each helper and display option set only if missing, so repeat calls change nothing.
     * Both option sets show their placeholder drawable while loading, for an empty URI and on
     * failure, and cache images in memory and on disk.
     */
    private void initHelper() {
        if (mDeviceHelper == null) {
            mDeviceHelper = new DeviceHelper();
        }

        if (mSecurityHelper == null) {
            mSecurityHelper = new SecurityHelper();
        }

        if (mImageLoader == null) {
            mImageLoader = ImageLoader.getInstance();
        }
        if (mSimpleImageLoadingListener == null) {
            mSimpleImageLoadingListener = new SimpleImageLoadingListener();
        }

        if (mDisplayOptTaobao == null) {
            mDisplayOptTaobao = new DisplayImageOptions.Builder()
                    .showStubImage(R.drawable.ap_detail_shop)
                    .showImageForEmptyUri(R.drawable.ap_detail_shop)
                    .showImageOnFail(R.drawable.ap_detail_shop).cacheInMemory(true)
                    .cacheOnDisc(true).build();
        }
        if (mDisplayOptAd == null) {
            mDisplayOptAd = new DisplayImageOptions.Builder()
                    .showStubImage(R.drawable.ad_banner_default)
                    .showImageForEmptyUri(R.drawable.ad_banner_default)
                    .showImageOnFail(R.drawable.ad_banner_default).cacheInMemory(true)
                    .cacheOnDisc(true).build();

        }
    }

    /**
     * Runs on a worker thread. The request carries a JSON object with the udid, viewType 4, the
     * app's version code and the local IP; its MD5 is taken before the JSON is URL-encoded, and
     * both are appended to the ad address. If the encoding throws, the raw JSON is sent.
     */
    @Background
    void loadBannerAdGdt() {
        if (mAdBeans == null) {


            String mAdString = "http://qrcode.app.example/qrcode/fi/ad?";

            JsonObject mJsonObject = new JsonObject();
            mJsonObject.addProperty("udid", mDeviceHelper.getUdid(mSecurityHelper, this));
            mJsonObject.addProperty("viewType", 4);
            mJsonObject.addProperty("version", BuildConfig.VERSION_CODE);
            mJsonObject.addProperty("product", "");
            mJsonObject.addProperty("", mDeviceHelper.getLocalIP(this));
            String requestInfo = mJsonObject.toString();
            String md5Seed = requestInfo + "";
            String needMd5string = mSecurityHelper.getMd5String(md5Seed);
            try {
                requestInfo = URLEncoder.encode(requestInfo, "utf-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }


            mAdString += "";
            mAdString += requestInfo;
            mAdString += "";
            mAdString += needMd5string;

            // A non-empty answer is shown by showAdBannerImg on the main thread; initBanner runs
            // either way.
            AdBean[] adBeans = UrlGet.getAdBeanList(this, mAdString);
            if (adBeans != null && adBeans.length > 0) {
                showAdBannerImg(adBeans);
            }
        }
        initBanner();
    }

    /**
     * Uses only the first bean: its icon appears when its ViewType is 4, and a tap opens its
     * DownloadUrl with ACTION_VIEW.
     */
    @UiThread
    void showAdBannerImg(final AdBean adBeans[]) {
        Debugs.d(TAG, "showAdBanner");
        if (adBeans.length > 0) {
            if (adBeans[0].ViewType == 4) {

                ivAdBanner.setVisibility(View.VISIBLE);
                String coloricon = adBeans[0].icon;

                mImageLoader.displayImage(coloricon,
                        ivAdBanner, mDisplayOptAd, mSimpleImageLoadingListener);

            }
            ivAdBanner.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent it = new Intent();
                    it.setAction(Intent.ACTION_VIEW);
                    it.setData(Uri.parse(adBeans[0].DownloadUrl));
                    startActivity(it);

                }
            });
        }

    }

    @UiThread
    void initBanner() {
        // The BannerView is built, given its listener and put into mBannerContainer only once;
        // later calls just load a new ad into it. The listener only logs.
        if (mBannerViewGdt == null) {
            mBannerViewGdt = new BannerView(this, ADSize.BANNER, "", "");
            mBannerViewGdt.setRefresh(30); //设置广告轮播时的刷新间隔。
            mBannerViewGdt.setADListener(new AbstractBannerADListener() {

                @Override
                public void onNoAD(AdError error) {
                    Log.i(
                            "AD_DEMO",
                            "BannerNoAD，ErrorMsg="
                                    + error.getErrorMsg());

                }

                @Override
                public void onADReceiv() {
                    Log.i("AD_DEMO", "ONBannerReceive");
                }
            });

            mBannerContainer.removeAllViews();
            mBannerContainer.addView(mBannerViewGdt);
        }
        mBannerViewGdt.loadAD();
    }


    /****
     * @method name: loadTaoBao;加载淘宝商品
     */
    @Background
    void loadTaoBao(View view) {
        // Runs on a worker thread. The term is otherNameString, or displayString when that is
        // empty, and nothing happens when both are empty. An answer with Code 0 and items fills
        // mTaoBaoItems for setView; otherwise the link template from UrlGet.getTaoBaoUrl is shown
        // through showTaoBaoUrl when the term is not empty. Any exception, such as one from a
        // missing nested field, is caught and logged.
        Debugs.e(TAG, "");

        if (mHttpHelper == null)
            mHttpHelper = new HttpHelper();
        try {
            if (!TextUtils.isEmpty(mBarInfo.displayString) ||
                    !TextUtils.isEmpty(mBarInfo.otherNameString)) {

                if (!TextUtils.isEmpty(mBarInfo.otherNameString))
                    searchString = mBarInfo.otherNameString;
                else if (!TextUtils.isEmpty(mBarInfo.displayString))
                    searchString = mBarInfo.displayString;

                TaoBaoData data = mHttpHelper.getTaoBaoSearch(this, searchString);

                if (data != null && data.Code == 0
                        && data.Data.results.n_tbk_item != null
                        && data.Data.results.n_tbk_item.size() > 0) {
                    mTaoBaoItems = data.Data.results.n_tbk_item;

                    setView();
                } else {
                    Debugs.e(TAG, "");
                    taoBaoUrl = UrlGet.getTaoBaoUrl(this);
                    if (taoBaoUrl != null
                            && !TextUtils.isEmpty(taoBaoUrl.taobaoUrl)) {
                        Debugs.e(TAG, "View.VISIBLE");
                        if (!searchString.equals(""))
                            showTaoBaoUrl(view, searchString);
                    }
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
            Debugs.e(TAG, "loadTaoBao Exception");
        }
    }

    /**
     * Runs on the main thread. Its local searchString is separate from the field. When the record
     * has no name, a button labelled with the barcode opens AdActivity_ with a url extra built
     * from the code and isAd false.
     */
    @UiThread
    void setSearchView(View view) {
        String searchString = "";
        if (!TextUtils.isEmpty(mBarInfo.displayString) ||
                !TextUtils.isEmpty(mBarInfo.otherNameString)) {

            if (!TextUtils.isEmpty(mBarInfo.otherNameString))
                searchString = mBarInfo.otherNameString;
            else if (!TextUtils.isEmpty(mBarInfo.displayString))
                searchString = mBarInfo.displayString;
        }
        // The view may be a plain TextView from createProductView, which has no btSearch, hence
        // the lookup check.
        if (searchString.equals("") && view.findViewById(R.id.btSearch) != null) {
            Button btSearch = (Button) view.findViewById(R.id.btSearch);
            btSearch.setVisibility(View.VISIBLE);
            btSearch.setText(String.format(getString(R.string.app_detail_search), mBarInfo.barcodeString));
            btSearch.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String URL = "" + mBarInfo.barcodeString;
                    Intent intent = new Intent(DetailActivity.this, AdActivity_.class);
                    intent.putExtra("url", URL);
                    intent.putExtra("isAd", false);
                    startActivity(intent);
                }
            });
        }
    }

    /**
     * Runs on the main thread after loadTaoBao found items. An empty search term switches the
     * title to ap_taobao_null_title.
     */
    @UiThread
    void setView() {

        if (mTaoBaoItems != null && mTaoBaoItems.size() > 0) {

            if (searchString.equals(""))
                tvTaobaoTitle.setText(getString(R.string.ap_taobao_null_title));

            llTaobao.setVisibility(View.VISIBLE);

            // Shows at most two rows: 5 items give 2 rows with More visible; 1 item gives 1 row
            // and hides More.
            int nCount = 2;
            if (mTaoBaoItems.size() < 2) {
                nCount = mTaoBaoItems.size();
                tvTaobaoMore.setVisibility(View.GONE);
            }
            // A refresh or a return from editing looks the items up again: they replace the old ones.
            llTaobaoMain.removeAllViews();
            for (int i = 0; i < nCount; i++) {
                ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
                final TaoBaoItem taoBaoItem = mTaoBaoItems.get(i);
                View view = createItemView(taoBaoItem);
                llTaobaoMain.addView(view, lp);
            }

        }
    }

    /**
     * Inflates one row: the picture through the ImageLoader with the shop placeholder, the title,
     * zk_final_price as text, and a Look button that opens item_url with ACTION_VIEW when it is
     * not empty.
     */
    View createItemView(final TaoBaoItem taoBaoItem) {
        View view = LayoutInflater.from(mContext).inflate(
                R.layout.ap_detail_activity_taobao_item, null);
        ImageView ivTaobao = (ImageView) view.findViewById(R.id.ivTaobao);
        TextView tvName = (TextView) view.findViewById(R.id.tvName);
        TextView tvPrice = (TextView) view.findViewById(R.id.tvPrice);
        Button btnLook = (Button) view.findViewById(R.id.btnLook);

        mImageLoader.displayImage(taoBaoItem.pict_url,
                ivTaobao, mDisplayOptTaobao, mSimpleImageLoadingListener);
        tvName.setText(taoBaoItem.title);
        tvPrice.setText(taoBaoItem.zk_final_price + "");

        btnLook.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (!TextUtils.isEmpty(taoBaoItem.item_url)) {
                    Uri uri = Uri.parse(taoBaoItem.item_url);
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    startActivity(intent);
                }
            }
        });
        return view;
    }

    /**
     * Opens the full list screen with every item found, and EXTRA_HAS_SEARCH true when the search
     * term is not empty.
     */
    @Click
    void tvTaobaoMoreClicked() {
        if (mTaoBaoItems != null && mTaoBaoItems.size() > 0) {
            Intent it = new Intent(this, TaobaoActivity_.class);

            it.putExtra(TaobaoActivity_.EXTRA_ITEMS, mTaoBaoItems);
            if (searchString.equals(""))
                it.putExtra(TaobaoActivity_.EXTRA_HAS_SEARCH, false);
            else
                it.putExtra(TaobaoActivity_.EXTRA_HAS_SEARCH, true);
            startActivity(it);
        }
    }

    /*****
     * 给淘宝找不到商品时提供一个淘宝广告找商品使用。
     *
     * @param code 搜索关键字
     */
    @UiThread
    void showTaoBaoUrl(View view, final String code) {
        // Runs on the main thread; view must contain ivTaoBaoUrl. Each tap logs taoclick, then
        // re-reads taoBaoUrl and replaces every "{key}" in its template with the search term
        // before opening it with ACTION_VIEW.
        ImageView ivTaoBao = (ImageView) view.findViewById(R.id.ivTaoBaoUrl);
        ivTaoBao.setVisibility(View.VISIBLE);
        ivTaoBao.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                MobclickAgent.onEvent(mContext, "taoclick");
                if (taoBaoUrl == null || TextUtils.isEmpty(taoBaoUrl.taobaoUrl)) {
                    return;
                }
                String linkTaobao = taoBaoUrl.taobaoUrl.replace("{key}", code);
                Uri uri = Uri.parse(linkTaobao);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intent);
            }
        });
    }


    /**
     * Clears the slot, then asks for one express banner with deep links allowed, express size 640
     * × 100 and image size 640 × 320, after TTAdManagerHolder's permission request. An error
     * leaves the slot empty; a loaded ad appears only after its render succeeds.
     */
    private void loadBannerAdCsj(String codeId) {
        mTTAdNative = TTAdManagerHolder.get().createAdNative(this);
        TTAdManagerHolder.get().requestPermissionIfNecessary(this);
        mBannerContainer.removeAllViews();
        AdSlot mAdSlot = new AdSlot.Builder()
                .setCodeId(codeId)
                .setSupportDeepLink(true)
                .setAdCount(1)
                .setExpressViewAcceptedSize(640, 100)
                .setImageAcceptedSize(640, 320)
                .build();
        mTTAdNative.loadBannerExpressAd(mAdSlot, new TTAdNative.NativeExpressAdListener() {
            @Override
            public void onError(int code, String message) {
                Log.i(TAG, "onError: load error : " + code + ", " + message);
                mBannerContainer.removeAllViews();
            }

            @Override
            public void onNativeExpressAdLoad(List<TTNativeExpressAd> ads) {
                if (ads == null || ads.size() == 0) {
                    return;
                }
                // A refresh loads a new ad: the one shown before is released first.
                if (mTTAd != null) {
                    mTTAd.destroy();
                }
                mTTAd = ads.get(0);

                bindAdListener(mTTAd);
                startTime = System.currentTimeMillis();
                mTTAd.render();

            }
        });
    }


    /**
     * * 设置广告的交互监听 *
     *
     * @param ad
     */
    private void bindAdListener(TTNativeExpressAd ad) {
        // Clicks and impressions are only logged. A failed render logs the ms since startTime and
        // shows the SDK message with its code; a successful one replaces the slot's content with
        // the rendered view.
        ad.setExpressInteractionListener(new TTNativeExpressAd.ExpressAdInteractionListener() {
            @Override
            public void onAdClicked(View view, int type) {
                Log.i(TAG, "");
            }

            @Override
            public void onAdShow(View view, int type) {
                Log.i(TAG, "");
            }

            @Override
            public void onRenderFail(View view, String msg, int code) {
                Log.e("ExpressView", "render fail:" + (System.currentTimeMillis() - startTime));
                ToastUtils.show(msg + " code:" + code);
            }

            @Override
            public void onRenderSuccess(View view, float width, float height) {
                Log.e("ExpressView", "render suc:" + (System.currentTimeMillis() - startTime));

                //返回view的宽高 单位 dp
                Log.i(TAG, "onRenderSuccess: 渲染成功");
                mBannerContainer.removeAllViews();
                mBannerContainer.addView(view);

            }
        });
        //dislike设置
        bindDislike(ad, false);
        // 只有下载类广告才设置下载监听
        if (ad.getInteractionType() != 4) {
            return;
        }

        ad.setDownloadListener(new TTAppDownloadListener() {
            @Override
            public void onIdle() {
                Log.i(TAG, "点击开始下载");
            }

            /**
             * @param totalBytes 下载总大小
             * @param currBytes 当前下载大小
             * @param fileName 下载文件的名字
             * @param appName 下载到app的名字
             */
            @Override
            public void onDownloadActive(long totalBytes, long currBytes, String fileName, String appName) {
                if (!mHasShowDownloadActive) {
                    mHasShowDownloadActive = true;
                    Log.i(TAG, "onDownloadActive下载中，点击暂停");
                }
            }

            /**
             * @param totalBytes 下载总大小
             * @param currBytes 当前下载大小
             * @param fileName 下载文件的名字
             * @param appName 下载到app的名字
             */
            @Override
            public void onDownloadPaused(long totalBytes, long currBytes, String fileName, String appName) {
                ToastUtils.show("");
            }

            /**
             * @param totalBytes 下载总大小
             * @param currBytes 当前下载大小
             * @param fileName 下载文件的名字
             * @param appName 下载到app的名字
             */
            @Override
            public void onDownloadFailed(long totalBytes, long currBytes, String fileName, String appName) {
                ToastUtils.show("下载失败，点击重新下载");
            }

            @Override
            public void onInstalled(String fileName, String appName) {
                MyLogUtil.e( "安装完成，点击图片打开");
            }

            /**
             * 下载完成
             * @param totalBytes 下载总大小
             * @param fileName 下载文件的名字
             * @param appName 下载到app的名字
             */
            @Override
            public void onDownloadFinished(long totalBytes, String fileName, String appName) {
                ToastUtils.show("");
            }
        });
    }

    /**
     * * 设置广告的不喜欢 *
     *
     * @param ad
     * @param customStyle 是否自定义样式，true:样式自定义
     */
    private void bindDislike(TTNativeExpressAd ad, boolean customStyle) {
        // Only called here with customStyle false, so the SDK's default dislike dialog is used;
        // picking a reason empties the banner slot. The custom branch needs filter words and
        // returns without a dialog when there are none.
        if (customStyle) {
            //使用自定义样式
            List<FilterWord> words = ad.getFilterWords();

            if (words == null || words.isEmpty()) {
                return;
            }
            final DislikeDialog dislikeDialog = new DislikeDialog(this, words);
            dislikeDialog.setOnDislikeItemClick(new DislikeDialog.OnDislikeItemClick() {
                @Override
                public void onItemClick(FilterWord filterWord) {
                    //点击选择，移除
                    ToastUtils.show("" + filterWord.getName());
                    mBannerContainer.removeAllViews();
                }
            });
            ad.setDislikeDialog(dislikeDialog);
            return;
        }

        //使用默认模板中默认dislike弹出样式
        ad.setDislikeCallback(this, new TTAdDislike.DislikeInteractionCallback() {
            @Override
            public void onSelected(int position, String value) {
                ToastUtils.show("" + value);
                //用户选择不喜欢原因后，移除广告展示
                mBannerContainer.removeAllViews();
            }

            @Override
            public void onCancel() {
                ToastUtils.show("");
            }
        });
    }

    /**
     * Releases the current express ad; an ad it replaced was already destroyed in
     * onNativeExpressAdLoad.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mTTAd != null) {
            mTTAd.destroy();
        }
    }

    /**
     * 异步显示本地内容
     */
    public class ContentAsync extends AsyncTask<String, Void, View> {

        /**
         * ContentAsync is started by onResume and the refresh button with the barcode as its
         * single argument. onPreExecute runs on the main thread: it clears the content area, hides
         * the refresh button and, for a product or ISBN code with no other type name and no
         * instance retained across a configuration change, shows "type:code" in the title and the
         * loading text.
         */
        @SuppressLint("")
        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            llDetailMain.removeAllViews();

            String orgString = mBarInfo.barcodeString;
            if (DetailViewHelper.isProductOrIsbn(mBarInfo.typeString)) {
                if (getLastCustomNonConfigurationInstance() == null) {
                    if (TextUtils.isEmpty(HistoryAdapter.getOtherTypeName(orgString))) {
                        tvDetailTitleType.setText(HistoryAdapter.getChType(mContext, mBarInfo.typeString, mBarInfo.barcodeString) + ":" + mBarInfo.barcodeString);
                        tvDetailNull.setVisibility(View.VISIBLE);
                        tvDetailNull.setText(getString(R.string.doing_get_info));
                    }
                    if (!EanHelper.isCorrectProductFormat(mBarInfo)) {
                    }
                }
            }

            BtnDetailRefresh.setVisibility(View.GONE);

        }

        /**
         * Picks the builder by typeString. WIFI, SMS and ADDRESSBOOK are built from orgString and
         * return null when it is empty; other types use the argument. For products, loadTaoBao
         * returns at once and searches on another worker thread, so its rows may appear before or
         * after onPostExecute.
         */
        @Override
        protected View doInBackground(String... contentStrings) {
            String contentString = contentStrings[0];

            View detailView = null;
            mbTimeOut = false;

            if (mBarInfo.typeString.equals(ParsedResultType.PRODUCT.toString()) ||
                    mBarInfo.typeString.equals(ParsedResultType.ISBN.toString())) {

                detailView = createProductView(contentString);
                loadTaoBao(detailView);
                setSearchView(detailView);

            } else if (mBarInfo.typeString.equals(ParsedResultType.Bill.toString())) {
                detailView = DetailViewHelper.createBillView(
                        DetailActivity.this, contentString);
            } else if (mBarInfo.typeString.equals(ParsedResultType.TRAIN
                    .toString())) {
                detailView = DetailViewHelper.createTrainView(
                        DetailActivity.this, contentString);
            } else if (mBarInfo.typeString.equals(ParsedResultType.WIFI
                    .toString())) {
                if (!TextUtils.isEmpty(mBarInfo.orgString)) {
                    detailView = DetailViewHelper.createWifiView(
                            DetailActivity.this, mBarInfo.orgString);
                }

            } else if (mBarInfo.typeString
                    .equals(ParsedResultType.SMS.toString())) {
                if (!TextUtils.isEmpty(mBarInfo.orgString)) {
                    detailView = DetailViewHelper.createSmsView(
                            DetailActivity.this, mBarInfo.orgString);
                }
            } else if (mBarInfo.typeString.equals(ParsedResultType.ADDRESSBOOK
                    .toString())) {
                if (!TextUtils.isEmpty(mBarInfo.orgString)) {
                    detailView = DetailViewHelper.createContactView(
                            DetailActivity.this, mBarInfo.orgString);
                }
            } else {
                detailView = DetailViewHelper.createOthersView(
                        DetailActivity.this, contentString);
            }

            return detailView;
        }

        /**
         * A null result leaves the area empty, so the next onResume tries again. Otherwise the
         * view replaces the content; for a product or ISBN code without another type name the
         * loading text is cleared and the title shows "type:code".
         */
        @SuppressLint("")
        @Override
        protected void onPostExecute(View result) {
            super.onPostExecute(result);
            if (result != null) {
                llDetailMain.removeAllViews();
                ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
                llDetailMain.addView(result, lp);
                llDetailMain.setVisibility(View.VISIBLE);

                if (DetailViewHelper.isProductOrIsbn(mBarInfo.typeString)) {
                    String str = HistoryAdapter.getOtherTypeName(mBarInfo.barcodeString);
                    if (TextUtils.isEmpty(str)) {
                        tvDetailNull.setText("");
                        tvDetailNull.setVisibility(View.GONE);
                        tvDetailTitleType.setText(HistoryAdapter.getChType(mContext, mBarInfo.typeString, mBarInfo.barcodeString) + ":" + mBarInfo.barcodeString);
                        String tag = "";
                        if (result.getTag() != null) {
                            tag = result.getTag().toString();
                        }
                        // Only the first matching case applies: a view tagged allempty, a code
                        // failing isCorrectProductFormat, web content off with no name, no local
                        // IP with no name, then a timeout. Each hides the content, shows its
                        // message and reports it with umengFailEvent; the last three also close
                        // the action menu.
                        if ("allempty".equals(tag)) {
                            llDetailMain.setVisibility(View.GONE);
                            tvDetailNull.setText(getString(R.string.no_book_info));
                            tvDetailNull.setVisibility(View.VISIBLE);
                            umengFailEvent(getString(R.string.no_book_info));
                            // 弹出菜单尚未创建时，其视图在打开时由setView设置
                            if (contentView != null) {
                                llEdit = (LinearLayout) contentView
                                        .findViewById(R.id.llEdit);
                                llEdit.setVisibility(View.VISIBLE);
                                llEdit.setOnClickListener(DetailActivity.this);
                                tvCollect.setText(getString(R.string.ap_detail_collect));
                                tvCode.setText(getString(R.string.ap_detail_code));
                                tvCopy.setText(getString(R.string.ap_detail_copy));
                                tvSave.setText(getString(R.string.ap_detail_save));
                                tvDel.setText(getString(R.string.ap_detail_del));
                                tvShare.setText(getString(R.string.ap_detail_share));
                            }
                        } else if (!EanHelper.isCorrectProductFormat(mBarInfo)) {
                            // 不正确条码
                            llDetailMain.setVisibility(View.GONE);
                            tvDetailNull.setText(getString(R.string.not_correct_ean));
                            tvDetailNull.setVisibility(View.VISIBLE);
                            umengFailEvent(getString(R.string.not_correct_ean));
                        } else if (!mbGetContentFromWeb && TextUtils.isEmpty(mBarInfo.displayString)) {
                            // 就不进行获取
                            llDetailMain.setVisibility(View.GONE);
                            tvDetailNull.setText(getString(R.string.need_set_connect_from_web));
                            tvDetailNull.setVisibility(View.VISIBLE);
                            umengFailEvent(getString(R.string.need_set_connect_from_web));
                            closeDetailAction();
                        } else if (TextUtils.isEmpty(UrlGet.getLocalIpAddress()) && TextUtils.isEmpty(mBarInfo.displayString)) {
                            // 无网络且无产品信息
                            llDetailMain.setVisibility(View.GONE);
                            tvDetailNull.setText(getString(R.string.no_web_connect));
                            tvDetailNull.setVisibility(View.VISIBLE);
                            umengFailEvent(getString(R.string.no_web_connect));
                            closeDetailAction();
                        } else if (mbTimeOut) {
                            // 链接 超时
                            llDetailMain.setVisibility(View.GONE);
                            tvDetailNull.setVisibility(View.VISIBLE);
                            tvDetailNull.setText(getString(R.string.net_is_week));
                            umengFailEvent(getString(R.string.net_is_week));
                            closeDetailAction();
                        }
                    }
                }
            }
        }
    }

    /***
     * 处理handler类
     */
    public static class DlgHanlder extends Handler {
        /**
         * Static, reaching the activity only through a WeakReference, so queued messages hold no
         * strong link to it. Built in onCreate on the main thread, it runs handleMessage there.
         */
        WeakReference<DetailActivity> mActivity;

        public DlgHanlder(DetailActivity activity) {
            this.mActivity = new WeakReference<DetailActivity>(activity);
        }

        /**
         * what 1 shows the no_web_connect toast and 2 shows the refresh button; other codes are
         * ignored.
         */
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            if (msg != null) {
                DetailActivity activity = mActivity.get();
                switch (msg.what) {
                    case 1:
                        Toast.makeText(activity, activity.getString(R.string.no_web_connect),
                                Toast.LENGTH_SHORT).show();
                        break;
                    case 2:
                        activity.BtnDetailRefresh.setVisibility(View.VISIBLE);
                        break;
                    default:
                        break;
                }
            }
        }

        /***
         * 显示无网络连接
         */
        public void sendConnectWebMsg() {
            Message msg = new Message();
            msg.what = 1;
            this.sendMessage(msg);
        }

        /**
         * Sent from createProductView's worker thread; the button change then happens on the main
         * thread.
         */
        public void sendshowRefresh() {
            Message msg = new Message();
            msg.what = 2;
            this.sendMessage(msg);
        }
    }

}
