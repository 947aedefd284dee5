/*
 * Sets up the app's shared libraries once per process and keeps a process-wide handle plus
 * orientation state. onCreate stores the instance in a static field, then runs the init steps in a
 * fixed order: logging, toasts, Hawk storage, analytics, image loading, the ad SDK, the X5 web
 * core, OkGo networking and LoadSir page states. Other code reaches the instance through
 * getInstance. setCurrentOrientation records a new orientation and raises a pending-change flag,
 * which callers read with getScrrenChange and clear with setScrrenChange.
 */
package com.pridelin.barcode;

import android.util.Log;

import androidx.multidex.MultiDexApplication;

import base.loadsir.EmptyCallback;
import base.loadsir.EmptyCallbackShowTop;
import base.loadsir.ErrorCallback;
import base.loadsir.ErrorCallbackShowTop;
import base.loadsir.LoadingCallback;
import base.loadsir.TimeoutCallback;
import base.loadsir.TimeoutCallbackShowTop;
import base.utils.MyLogUtil;

import com.hjq.toast.ToastUtils;
import com.kingja.loadsir.core.LoadSir;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.cookie.CookieJarImpl;
import com.lzy.okgo.cookie.store.DBCookieStore;
import com.lzy.okgo.model.HttpHeaders;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.orhanobut.hawk.Hawk;
import com.orhanobut.hawk.HawkBuilder;
import com.orhanobut.hawk.LogInterceptor;
import com.orhanobut.logger.AndroidLogAdapter;
import com.orhanobut.logger.Logger;
import com.tencent.smtt.sdk.QbSdk;
import com.umeng.analytics.MobclickAgent;
import com.pridelin.barcode.base.utils.CommonPrefs;
import com.pridelin.barcode.base.utils.MyUtil;
import com.pridelin.barcode.ctrl.Debugs;
import com.pridelin.barcode.helper.DeviceHelper;
import com.pridelin.barcode.helper.TTAdManagerHolder;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

public class MyApplication extends MultiDexApplication {

	/**
	 * Value for mCurrentOrientation; ORIENTATION_VIRICAL is the other value.
	 */
	public static final int ORIENTATION_HORIZON = 0;

	public static final int ORIENTATION_VIRICAL = 1;

	/**
	 * Holds ORIENTATION_HORIZON until setCurrentOrientation is first called.
	 */
	public int mCurrentOrientation = ORIENTATION_HORIZON;

	/**
	 * Raised by setCurrentOrientation and left set until a caller passes false to setScrrenChange.
	 */
	public boolean mScrrenChange = false;
	
	/**
	 * Assigned at the start of onCreate, so getInstance returns null only before the application
	 * object is created.
	 */
	public static MyApplication mApplication;

	/**
	 * Created lazily in initUmeng, where its metadata is passed to the analytics config.
	 */
	public DeviceHelper mDeviceHelper;

	@Override
	public void onCreate() {
		super.onCreate();

		// Assigned before any init step, so code reached from those steps can already use
		// getInstance.
		mApplication = this;

		initLogger();

		ToastUtils.init(this);

		initHawk();

		initUmeng();

		initImageLoader();

		initChuanShanJia();

		initX5();

		initOkGo();

		initLoadSir();
	}

	private void initLogger() {
		Logger.addLogAdapter(new AndroidLogAdapter());
	}

	private void initHawk() {
		// Hawk.init only returns a builder; storage is usable only after build() below.
		HawkBuilder hawkBuilder = Hawk.init(this);
		// Only in debug builds are Hawk's internal messages forwarded to MyLogUtil with a "HAWK: "
		// prefix.
		if (MyUtil.isDedug()) {
			hawkBuilder.setLogInterceptor(new LogInterceptor() {
				@Override
				public void onLog(String message) {
					MyLogUtil.i("HAWK: " + message);
				}
			});
		}
		hawkBuilder.build();
	}

	private void initChuanShanJia() {
		// 穿山甲
		TTAdManagerHolder.init(this);
	}
	
	private void initX5() {
		// The callback only logs whether the X5 core loaded; core-init completion is ignored.
		QbSdk.PreInitCallback cb = new QbSdk.PreInitCallback() {
			@Override
			public void onViewInitFinished(boolean isX5Core) {
				Log.d("app", " onViewInitFinished is " + isX5Core);
			}

			@Override
			public void onCoreInitFinished() {
			}
		};
		//x5内核初始化接口
		QbSdk.initX5Environment(getApplicationContext(), cb);
	}

	public static MyApplication getInstance() {
		return mApplication;
	}

	public int getCurrentScrrenOrientation() {
		return mCurrentOrientation;
	}

	/**
	 * Every call marks a change as pending, even when the orientation value is the same as before.
	 */
	public void setCurrentOrientation(int orientation) {
		Debugs.e("star", "setCurrentOrientation:" + orientation);
		mCurrentOrientation = orientation;
		setScrrenChange(true);
	}

	public void setScrrenChange(boolean scrrenChange) {
		mScrrenChange = scrrenChange;
	}

	public boolean getScrrenChange() {
		return mScrrenChange;
	}

	public void initImageLoader() {

		// Loader threads run at minimum priority, memory keeps one size per image, disk cache file
		// names are MD5 hashes, and the most recently queued load runs first (LIFO).
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(this)
				.threadPriority(Thread.MIN_PRIORITY)
				.denyCacheImageMultipleSizesInMemory()
				.discCacheFileNameGenerator(new Md5FileNameGenerator())
				.tasksProcessingOrder(QueueProcessingType.LIFO)
				.build();
		ImageLoader.getInstance().init(config);
	}

	private void initUmeng() {
		// Reuses an existing helper, so the analytics config always gets a non-null object to read
		// metadata from.
		if (mDeviceHelper == null) {
			mDeviceHelper = new DeviceHelper();
		}

		MobclickAgent.setDebugMode(false);
		MobclickAgent.UMAnalyticsConfig config = new MobclickAgent.UMAnalyticsConfig(this, "YOUR_UMENG_APP_KEY", mDeviceHelper.getMetaData());
		MobclickAgent.startWithConfigure(config);
	}

	private void initOkGo() {
		// Nothing is put into these headers, so addCommonHeaders below adds no global header.
		HttpHeaders headers = new HttpHeaders();

		// Read, write and connect all use the same CommonPrefs.DEFAULT_MILLISECONDS timeout.
		OkHttpClient.Builder builder = new OkHttpClient.Builder();

		//配置读取超时时间，单位毫秒
		builder.readTimeout(CommonPrefs.DEFAULT_MILLISECONDS, TimeUnit.MILLISECONDS);
		//配置写入超时时间，单位毫秒
		builder.writeTimeout(CommonPrefs.DEFAULT_MILLISECONDS, TimeUnit.MILLISECONDS);
		//配置连接超时时间，单位毫秒
		builder.connectTimeout(CommonPrefs.DEFAULT_MILLISECONDS, TimeUnit.MILLISECONDS);

		//使用数据库保持cookie
		builder.cookieJar(new CookieJarImpl(new DBCookieStore(this)));

		// OkGo sends requests through the client built above, so its timeouts and database-backed
		// cookie store apply to every OkGo call.
		OkGo.getInstance().init(this)
				.setOkHttpClient(builder.build())
				.setCacheMode(CacheMode.NO_CACHE)	//设置缓存模式
				.setCacheTime(-1)	//缓存时间
				.setRetryCount(CommonPrefs.DEFAULT_RETRY_COUNT)						//设置网络请求重试次数
				.addCommonHeaders(headers);					//设置请求的全局公共头
	}

	private void initLoadSir() {
		// A page can switch only to callback types registered here; LoadingCallback is the
		// default, so a newly registered page starts in the loading state.
		LoadSir.beginBuilder()
				.addCallback(new ErrorCallback())
				.addCallback(new ErrorCallbackShowTop())
				.addCallback(new EmptyCallback())
				.addCallback(new EmptyCallbackShowTop())
				.addCallback(new LoadingCallback())
				.addCallback(new TimeoutCallback())
				.addCallback(new TimeoutCallbackShowTop())
				.setDefaultCallback(LoadingCallback.class)
				.commit();
	}

}
