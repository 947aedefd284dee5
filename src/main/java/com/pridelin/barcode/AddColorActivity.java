/*
 * Lets the user recolour a code image in four roles, foreground, background, ptColor and jbColor,
 * chosen as mColorMode 0 to 3, and returns the new colours and image. initDatas takes the bar and
 * colour info either from the retained state after a configuration change or from the launch
 * intent. Each colour from the palette or the RGB picker goes through setColor, which stores it,
 * repaints the four swatches and runs an EncodeAsync that rebuilds the preview off the main
 * thread, with at most one follow-up queued. Confirm writes the colour info to the database and
 * returns it with the bar info and a PNG image.
 */
package com.pridelin.barcode;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.pridelin.barcode.ctrl.ColorNoteView;
import com.pridelin.barcode.ctrl.ColorPickerView;
import com.pridelin.barcode.ctrl.Debugs;
import com.pridelin.barcode.ctrl.UrlGet;
import com.pridelin.barcode.db.DbFun;
import com.pridelin.barcode.helper.EanHelper;
import com.pridelin.barcode.member.AdditonInfo;
import com.pridelin.barcode.member.BarInfo;
import com.pridelin.barcode.member.QrInfo;

import java.io.ByteArrayOutputStream;

/**
 * <p>二维码颜色编辑</p>
 *
 */
public class AddColorActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Extra keys shared with callers: launch writes the first three and saveData writes the three
     * result keys.
     */
    public static String EXTRA_ADDTION = "extra_addtion";
    public static String EXTRA_BARINFO = "extra_barinfo";
    public static String EXTRA_IMAGE = "extra_image";
    public static String EXTRA_RESULT_VALUE = "extra_result_value";
    public static String EXTRA_RESUTL_IMAGE = "extra_result_image";
    public static String EXTRA_RESULT_BARINFO = "extra_result_barinfo";

    /**
     * The bar and colour info go in as parcelables, and the image is added only when img is
     * non-null, as lossless PNG bytes at quality 100. FLAG_ACTIVITY_CLEAR_TOP closes any
     * activities above an existing instance of this screen in the task.
     */
    public static void launch(Activity activity, BarInfo barInfo, AdditonInfo additonInfo, Bitmap img, int requestCode) {
        Intent intent = new Intent();
        intent.setClass(activity, AddColorActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra(EXTRA_ADDTION, additonInfo);
        intent.putExtra(EXTRA_BARINFO, barInfo);
        if (img != null) {
            ByteArrayOutputStream outStream = new ByteArrayOutputStream();
            img.compress(Bitmap.CompressFormat.PNG, 100, outStream);
            byte[] byteArray = outStream.toByteArray();
            intent.putExtra(EXTRA_IMAGE, byteArray);
        }

        activity.startActivityForResult(intent,requestCode);
    }

    public ImageView mLeftTabButton;
    public ImageView mRightTabButton;
    /**
     * Set once any encode finishes without being cancelled; saveData writes to the database only
     * when it is true.
     */
    public boolean mbChange = false;
    public ImageView mPtTabButton;
    public ImageView mResetImageView;
    public ImageView mJbTabButton;
    public LinearLayout mBgContainer;
    public LinearLayout mFgContainer;
    public LinearLayout mPtContainer;
    public LinearLayout mJbContainer;
    /**
     * 0 is foreground, 1 background, 2 ptColor and 3 jbColor; this selects which AdditonInfo field
     * setColor and the reset button act on.
     */
    public int mColorMode;
    public BarInfo mBarInfo;
    public Bitmap mEncodeBitmap;
    public AdditonInfo mAdditonInfo;
    public ImageView mEncodeImageView;
    public ColorPickerView mColorPickerView;
    public ImageView mColorCustomImageView;
    public LinearLayout mConfirmLayout;
    public Activity mContext;
    /**
     * False only when loadLayout found a landscape configuration; initDatas then widens the
     * background and foreground swatches.
     */
    public boolean mIsPortaint = true;
    public ColorNoteView mNoteImageView;
    /**
     * The task currently running or last run; it is cancelled on Back and on a configuration
     * change while mbEncoding is true.
     */
    public EncodeAsync mEncodeAsync;
    /**
     * Holds at most one pending task. A newer pick replaces an older one waiting here, so only the
     * latest colour is encoded next.
     */
    public EncodeAsync mNextEncodeAsync;
    public ProgressBar mProgressBar;
    /**
     * True from onPreExecute until onPostExecute or onCancelled; setColor uses it to choose
     * between running a task and queuing one.
     */
    public boolean mbEncoding = false;
    public DbFun mDbFun;
    public boolean mIsBarcode;
    public FrameLayout mMaskFrameLayout;
    /**
     * Holds the result of the last generateEncodeImg call and is passed back into the next one.
     */
    public QrInfo mQrInfo;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        // Cancel and Back leave this result in place, so the caller sees RESULT_CANCELED unless
        // saveData replaces it.
        setResult(RESULT_CANCELED);
        // requestWindowFeature must be called before setContentView, which loadLayout does next.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().setFormat(PixelFormat.RGBA_8888);
        loadLayout();
    }

    private void loadLayout() {
        mIsPortaint = true;
        // Landscape uses its own layout, while portrait and undefined orientations share the
        // default one.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            setContentView(R.layout.addcoloractivity_land);
            mIsPortaint = false;
        } else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            setContentView(R.layout.addcoloractivity);
        } else {
            setContentView(R.layout.addcoloractivity);
        }

        findView();
    }

    private void findView() {
        mResetImageView = (ImageView)findViewById(R.id.addcolor_reset);
        mBgContainer = (LinearLayout)findViewById(R.id.addcolor_bgcontainer);
        mFgContainer = (LinearLayout)findViewById(R.id.addcolor_fgcontainer);
        mPtContainer = (LinearLayout)findViewById(R.id.addcolor_ptcontainer);
        mJbContainer = (LinearLayout)findViewById(R.id.addcolor_jbcontainer);
        mConfirmLayout = (LinearLayout)findViewById(R.id.addcolor_confirm);

        mLeftTabButton = (ImageView)findViewById(R.id.addcolor_tab_default);
        mRightTabButton = (ImageView)findViewById(R.id.addcolor_tab_custom);
        mPtTabButton = (ImageView)findViewById(R.id.addcolor_tab_pt);
        mJbTabButton = (ImageView)findViewById(R.id.addcolor_tab_jb);
        mMaskFrameLayout = (FrameLayout)findViewById(R.id.addcolor_mask);
        // onPreExecute shows the mask while an encode runs, and it is hidden again when the encode
        // ends.
        mMaskFrameLayout.setVisibility(View.GONE);

        mEncodeImageView = (ImageView)findViewById(R.id.addcolor_encodeImage);
        mNoteImageView = (ColorNoteView)findViewById(R.id.addcolor_note);

        mColorPickerView = (ColorPickerView)findViewById(R.id.addcolor_picker);
        mProgressBar = (ProgressBar)findViewById(R.id.addcolor_progress);
        
        mColorCustomImageView = (ImageView)findViewById(R.id.addicon_colorpicker);
        bindView();
    }

    private void bindView() {
        Button cancelButton = (Button)findViewById(R.id.addcolor_cancel);
        cancelButton.setOnClickListener(this);
        mLeftTabButton.setOnClickListener(this);
        mRightTabButton.setOnClickListener(this);
        mConfirmLayout.setOnClickListener( this);
        mPtTabButton.setOnClickListener( this);
        mJbTabButton.setOnClickListener(this);
        mResetImageView.setOnClickListener(this);
        mColorCustomImageView.setOnClickListener(this);
        // initDatas needs every view found above, and it sets mColorMode before any tap can
        // arrive.
        initDatas();
        // Sixteen fixed, fully opaque ARGB swatches (alpha 0xff) offered by the picker, which also
        // receives the orientation flag.
        Integer[] srcIntegers = new Integer[] { 0xff33b5e5, 0xff0099cc, 0xff99cc00,
                0xff669900, 0xffff4444, 0xffcc0000, 0xffffbb33, 0xffff8800,
                0xffaa66cc, 0xff9933cc, 0xff000000, 0xff555555, 0xff999999,
                0xffaaaaaa, 0xffeeeeee, 0xffffffff };
        mColorPickerView.setSource(
                UrlGet.integersToArraylist(srcIntegers), UrlGet.isPortaint(mContext));
        // colorSelected only previews the colour in the note view; colorDisSelected applies it
        // through setColor, which hides the note again.
        mColorPickerView.setColorSelectedCallBack(new ColorPickerView.ColorPickCallBack() {
            @Override
            public void colorSelected(int color) {
                mNoteImageView.setVisibility(View.VISIBLE);
                mNoteImageView.setColor(color);
            }

            @Override
            public void colorDisSelected(int color) {
                setColor(color);
            }
        });
    }

    @SuppressLint("NewApi")
	private void setColor(int color) {
        mNoteImageView.setVisibility(View.GONE);
        // Example: in mode 1 a pick of 0xff99cc00 becomes backGoundColor. A mode outside 0 to 3
        // changes no field, but the swatches are still repainted and an encode still runs.
        if (mColorMode == 0) {
            mAdditonInfo.forgourndColor = color;
        } else if (mColorMode == 1) {
            mAdditonInfo.backGoundColor = color;
        } else if (mColorMode == 2) {
            mAdditonInfo.ptColor = color;
        } else if (mColorMode == 3) {
            mAdditonInfo.jbColor = color;
        }
        setResetVisiable(mColorMode);
        setColorContainerColor(mAdditonInfo);
        // Only one encode runs at a time. While one is running, the colour is stored and the
        // swatches are repainted, and the new image is built once that encode finishes.
        if (!mbEncoding) {
            boolean bShowProgress = false;
            // Long content gets a progress bar: an orgString of 141 characters shows it, and one
            // of 140 does not.
            if (mBarInfo.orgString.length() > 140) {
                bShowProgress = true;
            }

            // From Honeycomb on, execute alone runs tasks one after another, so the thread pool
            // executor is named explicitly.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                mEncodeAsync = new EncodeAsync(color, mColorMode, bShowProgress);
                mEncodeAsync.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "");
            } else {
                mEncodeAsync = new EncodeAsync(color, mColorMode, bShowProgress);
                mEncodeAsync.execute("");
            }
        } else {
            // Not started here; onPostExecute of the running task starts it. It replaces any task
            // already queued.
            mNextEncodeAsync = new EncodeAsync(color, mColorMode, mBarInfo.orgString.length() > 140);
        }
    }

    /**
     * Builds the preview bitmap for one colour change.
     */
    public class EncodeAsync extends AsyncTask<String, Void, Bitmap> {
        /**
         * Mode and colour are captured when the task is created, so a later tab change does not
         * alter which field this task sets.
         */
        public int cColorMode;
        public int cTempColor;
        public boolean cbShowProgress = false;

        public EncodeAsync(int color, int mode, boolean bShowProgress) {
            cColorMode = mode;
            cTempColor = color;
            cbShowProgress = bShowProgress;
        }

        @Override
        public void onPostExecute(Bitmap result) {
            super.onPostExecute(result);
            if (!isCancelled()) {
                // A finished, uncancelled encode marks the data as changed, so confirm will save
                // it.
                mbChange = true;
                mEncodeBitmap = result;
                mEncodeImageView.setImageBitmap(result);
                Debugs.e("star", "show result");
                if (mNextEncodeAsync != null) {
                    // a colour picked during this encode is newer and stays stored
                } else if (cColorMode == 0) {
                    mAdditonInfo.forgourndColor = cTempColor;
                } else if (cColorMode == 1) {
                    mAdditonInfo.backGoundColor = cTempColor;
                } else if (cColorMode == 2) {
                    mAdditonInfo.ptColor = cTempColor;
                } else if (cColorMode == 3) {
                    mAdditonInfo.jbColor = cTempColor;
                }
            }
            mMaskFrameLayout.setVisibility(View.GONE);
            mProgressBar.setVisibility(View.GONE);
            // Cleared before the queued task starts; that task's onPreExecute sets it again.
            mbEncoding = false;
            if (mNextEncodeAsync != null) {
                mEncodeAsync = mNextEncodeAsync;
                mNextEncodeAsync = null;
                mEncodeAsync.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "");
            }
        }

        @Override
        public void onCancelled() {
            mMaskFrameLayout.setVisibility(View.GONE);
            mProgressBar.setVisibility(View.GONE);
            mbEncoding = false;
            // Cancelling also drops any queued pick, so Back or a configuration change ends all
            // encoding.
            mNextEncodeAsync = null;
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            mMaskFrameLayout.setVisibility(View.VISIBLE);
            // The mask covers the screen for every encode, and the bar appears only for long
            // content.
            if (cbShowProgress) {
                mProgressBar.setVisibility(View.VISIBLE);
            }
            mbEncoding = true;
        }

        @Override
        public Bitmap doInBackground(String... params) {
        	boolean customLogo = false; 
            // This is the same object as mAdditonInfo, not a copy, so the colour is written into
            // the shared info on the background thread before encoding.
            AdditonInfo additonInfo = mAdditonInfo;
            if (cColorMode == 0) {
                additonInfo.forgourndColor = cTempColor;
            } else if (cColorMode == 1) {
                additonInfo.backGoundColor = cTempColor;
            } else if (cColorMode == 2) {
                additonInfo.ptColor = cTempColor;
            } else if (cColorMode == 3) {
                additonInfo.jbColor = cTempColor;
            }
            // mQrInfo goes in and comes back; a null result leaves qrBitmap null for combinBitmap.
            mQrInfo = EncodeActivity.generateEncodeImg(mContext,
                    EncodeActivity.QR_IMG_WIDTH, mBarInfo, additonInfo, true, false, mQrInfo);
            Bitmap  qrBitmap = mQrInfo == null ? null : mQrInfo.qrBitmap;
            Bitmap logoBitmap = null;
        	// An empty or null logoString skips the logo, and combinBitmap then receives null for
        	// it.
        	if(!TextUtils.isEmpty(mAdditonInfo.logoString)){
        		logoBitmap = UrlGet.getImage(mContext, mAdditonInfo.logoString);
                // customLogo is true only when logoString is made of digits alone. Any other
                // non-empty value still loads an image.
                if (TextUtils.isDigitsOnly(mAdditonInfo.logoString)) {
                	customLogo = true;
                }
        	}
            
            return UrlGet.combinBitmap(qrBitmap, logoBitmap, EncodeActivity.QR_IMG_ICON, EncodeActivity.QR_IMG_ICON, customLogo);
        }
    }

	private void setMode(int mode) {
        // All four tabs are first reset to the normal background, so exactly one shows as selected
        // for modes 0 to 3 and none for any other value.
        mColorMode = mode;

        mLeftTabButton.setBackgroundResource(R.drawable.addicon_tabnormal_btn);
        mRightTabButton.setBackgroundResource(R.drawable.addicon_tabnormal_btn);
        mPtTabButton.setBackgroundResource(R.drawable.addicon_tabnormal_btn);
        mJbTabButton.setBackgroundResource(R.drawable.addicon_tabnormal_btn);
        if (mode == 0) {
            mLeftTabButton.setBackgroundResource(R.drawable.addicon_tabselect_btn);
        } else if (mode == 1) {
            mRightTabButton.setBackgroundResource(R.drawable.addicon_tabselect_btn);
        } else if (mode == 2) {
            mPtTabButton.setBackgroundResource(R.drawable.addicon_tabselect_btn);
        } else if (mode == 3) {
            mJbTabButton.setBackgroundResource(R.drawable.addicon_tabselect_btn);
        }
        setResetVisiable(mode);
    }

	private void setResetVisiable(int mode) {
        // The reset button is hidden when the colour is 0 or equals a fixed reference: Color.BLACK
        // for foreground, Color.WHITE for background, and the stored forgourndColor for ptColor
        // and jbColor. Example: in mode 2, a foreground of 0xffcc0000 and a ptColor of 0xffcc0000
        // hide it.
        if (mode == 0) {
            int color = mAdditonInfo.forgourndColor;
            if (color == 0 || color == Color.BLACK) {
                mResetImageView.setVisibility(View.GONE);
            } else {
                mResetImageView.setVisibility(View.VISIBLE);
            }
        } else if (mode == 1) {
            int color = mAdditonInfo.backGoundColor;
            if (color == 0 || color == Color.WHITE) {
                mResetImageView.setVisibility(View.GONE);
            } else {
                mResetImageView.setVisibility(View.VISIBLE);
            }
        } else if (mode == 2) {
            int color = mAdditonInfo.ptColor;
            if (color == 0 || color == mAdditonInfo.forgourndColor) {
                mResetImageView.setVisibility(View.GONE);
            } else {
                mResetImageView.setVisibility(View.VISIBLE);
            }
        } else if (mode == 3) {
            int color = mAdditonInfo.jbColor;
            if (color == 0 || color == mAdditonInfo.forgourndColor) {
                mResetImageView.setVisibility(View.GONE);
            } else {
                mResetImageView.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Carries the screen's state across a configuration change. It is filled in
     * onRetainCustomNonConfigurationInstance and read back in initDatas.
     */
    public class RetainInfo {
        public BarInfo barInfo;
        public Bitmap qrbitmap;
        public AdditonInfo additionInfo;
        public boolean bChange;
        public int colorMode;
    }

    private void initDatas() {
        mColorMode = 0;
        // Retained state takes priority over the intent, so after a rotation the colours, image,
        // change flag and selected tab survive instead of being reloaded from the launch extras.
        if (getLastCustomNonConfigurationInstance() != null) {
            RetainInfo retainInfo = (RetainInfo)getLastCustomNonConfigurationInstance();
            mBarInfo = retainInfo.barInfo;
            mAdditonInfo = retainInfo.additionInfo;
            mEncodeBitmap = retainInfo.qrbitmap;
            mbChange = retainInfo.bChange;
            mColorMode = retainInfo.colorMode;
        } else {
            Intent intent = getIntent();
            mBarInfo = intent.getParcelableExtra(EXTRA_BARINFO);
            mAdditonInfo = intent.getParcelableExtra(EXTRA_ADDTION);
            // The starting image comes from EncodeActivity's static mQrImageBitmap.
            mEncodeBitmap = EncodeActivity.mQrImageBitmap;
        }
        // A missing extra yields a fresh AdditonInfo, so later field writes never hit null.
        if (mAdditonInfo == null) {
            mAdditonInfo = new AdditonInfo();
        }
        setColorContainerColor(mAdditonInfo);
        mEncodeImageView.setImageBitmap(mEncodeBitmap);
        setMode(mColorMode);
        LinearLayout.LayoutParams linearParams;
        mIsBarcode = false;
        // For a product-format code only foreground and background are offered. The other two
        // swatches are hidden, and in landscape the remaining two take the color_tab_width
        // dimension.
        if(EanHelper.isCorrectProductFormat(mBarInfo)){
            mIsBarcode = true;
            mPtContainer.setVisibility(View.GONE);
            mJbContainer.setVisibility(View.GONE);
            if (!mIsPortaint) {
                linearParams =(LinearLayout.LayoutParams) mBgContainer.getLayoutParams();
                linearParams.width = getResources().getDimensionPixelSize(R.dimen.color_tab_width);
                mBgContainer.setLayoutParams(linearParams);
                linearParams =(LinearLayout.LayoutParams) mFgContainer.getLayoutParams();
                linearParams.width = getResources().getDimensionPixelSize(R.dimen.color_tab_width);
                mFgContainer.setLayoutParams(linearParams);
            }
        }
    }

    private void setColorContainerColor(AdditonInfo additionInfo) {
        if(additionInfo == null){
            return;
        }
        // 0 means unset: background falls back to white, foreground to black, and the other two to
        // the resolved foreground. Example: a foreground of 0 and a ptColor of 0 paint the ptColor
        // swatch black.
        int bgColor = additionInfo.backGoundColor == 0 ? Color.WHITE : additionInfo.backGoundColor;
        int fgColor = additionInfo.forgourndColor == 0 ? Color.BLACK : additionInfo.forgourndColor;
        int ptColor = additionInfo.ptColor == 0 ? fgColor : additionInfo.ptColor;
        int jbColor = additionInfo.jbColor == 0 ? fgColor : additionInfo.jbColor;

        mBgContainer.setBackgroundColor(bgColor);
        mFgContainer.setBackgroundColor(fgColor);
        mPtContainer.setBackgroundColor(ptColor);
        mJbContainer.setBackgroundColor(jbColor);
    }

    private void saveData() {
        // Without a finished encode nothing is saved, and the earlier RESULT_CANCELED stays.
        if (!mbChange) {
            finish();
        } else {
            mDbFun = new DbFun(mContext);
            // With no addition id yet, a new row is added, its id is stored as text in the bar
            // info and the item is linked to it. Otherwise the existing row named by addtionString
            // is updated.
            if (TextUtils.isEmpty(mBarInfo.addtionString)) {
                long addtionId = mDbFun.addAddtion(mContext,mAdditonInfo);
                mBarInfo.addtionString = String.valueOf(addtionId);
                mDbFun.updateItemOfAddion(mBarInfo, addtionId);
            } else {
                mDbFun.updateAddtion(mContext, mAdditonInfo, mBarInfo.addtionString);
            }

            Intent intent = new Intent();
            intent.putExtra(EXTRA_RESULT_VALUE, mAdditonInfo);
            intent.putExtra(EXTRA_RESULT_BARINFO, mBarInfo);
            // The image is returned as PNG bytes only when one exists.
            if(mEncodeBitmap != null){
                ByteArrayOutputStream outStream = new ByteArrayOutputStream();
                mEncodeBitmap.compress(Bitmap.CompressFormat.PNG, 100, outStream);
                byte[] byteArray = outStream.toByteArray();
                intent.putExtra(EXTRA_RESUTL_IMAGE, byteArray);
            }

            setResult(RESULT_OK, intent);
            finish();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.addcolor_cancel:
            finish();
            break;
        case R.id.addcolor_confirm:
            saveData();
            break;
        case R.id.addcolor_tab_default:
            setMode(0);
            break;
        case R.id.addcolor_tab_custom:
            setMode(1);
            break;
        case R.id.addcolor_tab_pt:
            setMode(2);
            break;
        case R.id.addcolor_tab_jb:
            setMode(3);
            break;
        case R.id.addcolor_reset:
            // Colour 0 means unset, so it takes setColor's normal path and the swatch falls back
            // to its default.
            setColor(0);
            break;
        case R.id.addicon_colorpicker:
            // The picker starts from the colour the current swatch shows, using the same fallbacks
            // as setColorContainerColor. Example: mode 3 with a foreground of 0 and a jbColor of 0
            // starts at black.
            int defaultColor = 0;
            if (mColorMode == 0) {
                defaultColor = mAdditonInfo.forgourndColor;
                if (defaultColor == 0) {
                    defaultColor = Color.BLACK;
                }
            } else if (mColorMode == 1) {
                defaultColor = mAdditonInfo.backGoundColor;
                if (defaultColor == 0) {
                    defaultColor = Color.WHITE;
                }
            } else if (mColorMode == 2) {
                int fgColor = mAdditonInfo.forgourndColor;
                if (fgColor == 0) {
                    fgColor = Color.BLACK;
                }
                defaultColor = mAdditonInfo.ptColor;
                if (defaultColor == 0) {
                    defaultColor = fgColor;
                }
            } else if (mColorMode == 3) {
                int fgColor = mAdditonInfo.forgourndColor;
                if (fgColor == 0) {
                    fgColor = Color.BLACK;
                }
                defaultColor = mAdditonInfo.jbColor;
                if (defaultColor == 0) {
                    defaultColor = fgColor;
                }
            }
            // 5654: 选色请求码
            ColorSelectRGBActvity.launch(mContext, defaultColor, 5654);
            break;
        default:
            break;
        }
    }

    @Override
    public Object onRetainCustomNonConfigurationInstance() {
        // A running encode is cancelled because its callbacks update this instance's views; the
        // new instance starts from the retained image.
        if (mbEncoding && mEncodeAsync != null) {
            mEncodeAsync.cancel(true);
        }

        RetainInfo retainInfo = new RetainInfo();
        retainInfo.additionInfo = mAdditonInfo;
        retainInfo.barInfo = mBarInfo;
        retainInfo.qrbitmap = mEncodeBitmap;
        retainInfo.bChange = mbChange;
        retainInfo.colorMode = mColorMode;
        return retainInfo;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back during an encode only cancels it. super is skipped, so this press does not close
        // the screen, and onCancelled hides the mask. Without a running task, Back behaves
        // normally.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && mbEncoding) {
            if (mEncodeAsync != null) {
                mEncodeAsync.cancel(true);
                return false;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @SuppressLint("NewApi")
	@Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Applies only a successful answer to request 5654 that carries data. A missing
        // RESULT_COLOR extra reads as 0, which resets the current colour.
        if (resultCode == RESULT_OK && requestCode == 5654 && data != null) {
            int color = data.getIntExtra(ColorSelectRGBActvity.RESULT_COLOR, 0);
            // Like a swatch: the colour is stored, the swatches are repainted and one encode runs.
            setColor(color);
        }
    }
}
