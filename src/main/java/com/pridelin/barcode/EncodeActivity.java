/*
 * Shows a barcode or QR image built from the BarInfo passed in by launch, and lets the user give
 * it a title, restyle it in child activities, share it or save it. onCreate inflates a layout for
 * the current orientation and findView wires the views. It then either restores a RetainInfo kept
 * across a configuration change or starts EncodeAsync, which loads the stored styling record and
 * calls generateEncodeImg off the UI thread; onPostExecute hands over to setimage, which overlays
 * the logo and shows the result. mBarInfo, mAdditonInfo and the static mQrImageBitmap are shared
 * by these steps and are replaced when a child activity returns. Both the back key and the back
 * button run saveData, which stores a changed title, sets the result and finishes.
 */
package com.pridelin.barcode;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.client.result.ParsedResultType;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;
import com.pridelin.barcode.adapter.HistoryAdapter;
import com.pridelin.barcode.base.permission.MyPermissionUtil;
import com.pridelin.barcode.base.utils.MyUtil;
import com.pridelin.barcode.ctrl.Debugs;
import com.pridelin.barcode.ctrl.UrlGet;
import com.pridelin.barcode.db.DbFun;
import com.pridelin.barcode.dialog.MoreTypeDlg;
import com.pridelin.barcode.encode.QRCodeEncoder;
import com.pridelin.barcode.helper.EanHelper;
import com.pridelin.barcode.member.AdditonInfo;
import com.pridelin.barcode.member.BarInfo;
import com.pridelin.barcode.member.QrInfo;

import java.util.ArrayList;

/**
 * Acts as its own click and long-click listener for every toolbar button, so the handlers below
 * switch on the view id.
 */
public class EncodeActivity extends BaseActivity implements View.OnClickListener, View.OnLongClickListener {
    public static final String TAG = "encodeactivity";

    /**
     * Intent key under which launch stores the Parcelable BarInfo; findView reads it back with the
     * same key.
     */
    public static final String EXTRA_INFO = "extra_info";

    /**
     * Result key for the addition row id as a string; saveData sets it only when the record had no
     * addition row when encoding ran but has one by the time the screen closes.
     */
    public static final String RESULT_ENCODE = "result_encode";

    /**
     * Passed as useWidth by EncodeAsync, and also the width that one-dimensional barcodes are
     * scaled to in generateEncodeImg.
     */
    public static final int QR_IMG_WIDTH = 400;

    /**
     * Width and height passed to UrlGet.combinBitmap when the logo is laid over the code.
     */
    public static final int QR_IMG_ICON = 104;

    public Activity mContext;

    public MyPermissionUtil mPermissionUtil;

    public ProgressBar mProgressBar;

    public RelativeLayout mCenterLayout;

    public ImageView mEncodeImageView;

    public TextView mEncodeFailedTextView;

    /**
     * Request codes for the colour, logo and border activities; onActivityResult matches results
     * against these values.
     */
    public static final int REQUEST_ADDCOLOR = 2222;

    public static final int REQUEST_ADDICON = 3333;

    public static final int REQUEST_BORDER = 4444;

    public static final int REQUEST_ENCODE = 0x6f;

    /**
     * Static, so it outlives the instance: EncodeAsync writes it on a worker thread, the UI thread
     * reads it, child results replace it, and onDestroy clears it.
     */
    public static Bitmap mQrImageBitmap;

    /**
     * Styling record (title, logo, colours, radius) for the code; after EncodeAsync runs it is
     * never null, because a blank AdditonInfo is used when the database has none.
     */
    public AdditonInfo mAdditonInfo;

    /**
     * Set once an encoding pass finishes, even if it produced no bitmap; a recreated instance
     * reads it to decide whether it must encode again.
     */
    public boolean mbSuccess = false;

    /**
     * True once an encoding pass sees a non-empty addition id on the BarInfo; saveData uses it to
     * report a newly created id only once.
     */
    public boolean mbHasAddtion = false;

    public BarInfo mBarInfo;

    public DbFun mDbFun;

    public String mTitleString;

    public LinearLayout mBottomContainer;

    public LinearLayout mTopContainer;

    /**
     * Whether the top and bottom bars are hidden; toggled by taps in onTouchEvent and carried
     * across rotation in RetainInfo.
     */
    public boolean mbHideOthers;

    public EditText mTitleEditText;

    /**
     * Starts the screen for a result, so the caller's onActivityResult receives the RESULT_ENCODE
     * extra whenever saveData sets one.
     */
    public static void launch(Activity context, BarInfo barInfo,int request) {
        Intent intent = new Intent();
        intent.setClass(context, EncodeActivity.class);
        intent.putExtra(EXTRA_INFO, barInfo);
        context.startActivityForResult(intent, request);
    }

    /**
     * Encodes on a worker thread. The result travels through mQrImageBitmap, not through the
     * return value, so onPostExecute reads the field rather than its argument.
     */
    public class EncodeAsync extends AsyncTask<String, Void, Bitmap> {

        @Override
        public Bitmap doInBackground(String... params) {
            // The lookup key may be an empty string when the barcode has no styling yet; a null
            // result is replaced below so later code can read fields safely.
            mAdditonInfo = mDbFun.getAddtionById(mBarInfo.addtionString);
            if (!TextUtils.isEmpty(mBarInfo.addtionString)) {
                mbHasAddtion = true;
            }
            if (null == mAdditonInfo) {
                mAdditonInfo = new AdditonInfo();
            }
            // The stored title is kept here so that setimage can put it into the title field on
            // the UI thread.
            mTitleString = mAdditonInfo.titleString;
            // bHasIcon is true, so the encoder gets no logo; createLogoQrImage overlays it later.
            // A null savedQrInfo makes generateEncodeImg build a new encoder.
            QrInfo qrInfo = generateEncodeImg(mContext, QR_IMG_WIDTH, mBarInfo, mAdditonInfo, true, false, null);
            mQrImageBitmap = qrInfo == null ? null : qrInfo.qrBitmap;
            return null;
        }

        @Override
        public void onPostExecute(Bitmap result) {
            super.onPostExecute(result);
            mProgressBar.setVisibility(View.GONE);
            mbSuccess = true;
            setimage();
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            setBottomEnable(false);
            mTitleEditText.setVisibility(View.GONE);
            mProgressBar.setVisibility(View.VISIBLE);
        }

    }

    @Override
    public void onDestroy() {
        mQrImageBitmap = null;
        super.onDestroy();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        // Requests a 32-bit RGBA window format before any content is inflated.
        getWindow().setFormat(PixelFormat.RGBA_8888);
        loadLayout();
        // Permission helper used by the share and save buttons.
        mPermissionUtil = new MyPermissionUtil(this,null);
    }

    private void loadLayout() {
        // Landscape gets its own layout; portrait and any other orientation use the portrait
        // layout. Both layouts must define every view id that findView looks up.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            setContentView(R.layout.encodeacitivty_land);

        } else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            setContentView(R.layout.encodeacitivty);
        } else {
            setContentView(R.layout.encodeacitivty);

        }
        findView();
    }

    @SuppressLint("NewApi")
    private void findView() {
        mDbFun = new DbFun(mContext);
        Intent intent = getIntent();
        if (intent == null) {
            finish();
        }
        intent.getAction();
        // Taken from the launch intent; it may be overwritten below by the value kept across a
        // configuration change.
        mBarInfo = intent.getParcelableExtra(EXTRA_INFO);

        mProgressBar = (ProgressBar) findViewById(R.id.encode_progress);

        mCenterLayout = (RelativeLayout) findViewById(R.id.encode_centerContainer);
        mTitleEditText = (EditText) findViewById(R.id.encode_title);
        mTopContainer = (LinearLayout) findViewById(R.id.top_container);
        mBottomContainer = (LinearLayout) findViewById(R.id.bottom_container);

        ImageView borderchangeBtn = (ImageView) findViewById(R.id.encode_btn_borderchange);
        ImageView titleBtn = (ImageView) findViewById(R.id.encode_btn_title);
        ImageView colorBtn = (ImageView) findViewById(R.id.encode_btn_color);
        ImageView logoBtn = (ImageView) findViewById(R.id.encode_btn_logo);
        ImageView shareBtn = (ImageView) findViewById(R.id.encode_btn_share);
        ImageView saveBtn = (ImageView) findViewById(R.id.encode_btn_save);
        LinearLayout back = (LinearLayout) findViewById(R.id.encode_back);
        // For product barcodes the title button is offered and the border button hidden; for every
        // other type it is the other way round.
        if (EanHelper.isCorrectProductFormat(mBarInfo)) {
            borderchangeBtn.setVisibility(View.GONE);
            titleBtn.setVisibility(View.VISIBLE);
        } else {
            borderchangeBtn.setVisibility(View.VISIBLE);
            titleBtn.setVisibility(View.GONE);
        }
        mEncodeImageView = (ImageView) findViewById(R.id.encode_image);

        mEncodeFailedTextView = (TextView) findViewById(R.id.encode_failed);

        back.setOnClickListener(this);
        titleBtn.setOnClickListener(this);
        colorBtn.setOnClickListener(this);
        logoBtn.setOnClickListener(this);
        shareBtn.setOnClickListener(this);
        saveBtn.setOnClickListener(this);
        borderchangeBtn.setOnClickListener(this);
        // A long press on any toolbar button shows its hint toast through onLongClick.
        titleBtn.setOnLongClickListener(this);
        colorBtn.setOnLongClickListener(this);
        logoBtn.setOnLongClickListener(this);
        shareBtn.setOnLongClickListener(this);
        saveBtn.setOnLongClickListener(this);
        borderchangeBtn.setOnLongClickListener(this);
        // Any editor action, such as the keyboard's done key, only closes the keyboard and
        // consumes the event.
        mTitleEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                UrlGet.closeKeyboard(mContext, mTitleEditText);
                return true;
            }
        });
        mbHideOthers = false;
        // A non-null value is the RetainInfo returned by onRetainCustomNonConfigurationInstance
        // before a configuration change. If that earlier pass had finished, all state is restored
        // and redrawn without encoding again; otherwise encoding starts over.
        if (null != getLastCustomNonConfigurationInstance()) {
            RetainInfo retainInfo = (RetainInfo) getLastCustomNonConfigurationInstance();
            if (retainInfo.hasSuccess) {
                mbSuccess = retainInfo.hasSuccess;
                mbHideOthers = retainInfo.bHideOther;
                mBarInfo = retainInfo.barInfo;
                mAdditonInfo = retainInfo.additonInfo;
                mbHasAddtion = retainInfo.hasAddtion;
                mQrImageBitmap = retainInfo.qrBitmap;
                mTitleString = retainInfo.titleString;
                setimage();
                // false applies the saved bar visibility at once, with no animation, on the
                // recreated screen.
                hideOthers(mbHideOthers, false);
            } else {
                // From API 11 the task goes to the thread-pool executor, so it does not wait
                // behind other AsyncTasks on the serial default; older releases only have execute.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                    EncodeAsync asyncTask = new EncodeAsync();
                    asyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "");
                } else {
                    EncodeAsync asyncTask = new EncodeAsync();
                    asyncTask.execute("");
                }
            }
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                EncodeAsync asyncTask = new EncodeAsync();
                asyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "");
            } else {
                EncodeAsync asyncTask = new EncodeAsync();
                asyncTask.execute("");
            }
        }
        // After 300 ms, focus moves from the title field to the centre layout, so the field does
        // not start out focused and its hint is shown.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {

            @Override
            public void run() {
                mTitleEditText.clearFocus();
                mCenterLayout.requestFocus();
            }
        }, 300);
        // The hint is cleared while the field has focus and restored when focus leaves it.
        mTitleEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    Debugs.e("star", "has focus");
                    mTitleEditText.setHint("");
                } else {
                    Debugs.e("star", "has not focus");
                    mTitleEditText.setHint(R.string.encode_title_hint);
                    mTitleEditText.invalidate();

                }

            }
        });
        mTitleEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                Debugs.e("star", s.toString());
                // Carriage-return/newline pairs are removed first and then single newlines, so the
                // title measured below is one line.
                String title = s.toString().replaceAll("\r\n", "");
                title = title.replaceAll("\n", "");
                // The limit is the encode_img_big dimension, the same width setimage uses to
                // display the image.
                int textWidth = getResources().getDimensionPixelSize(R.dimen.encode_img_big);
                // When the text is too wide, prefixes are tried from length minus one downward and
                // the first that fits is kept, with the cursor at its end. For example, a
                // 20-character title that overflows is tried at 19, then 18, and so on. The loop
                // only ends at the break. setText fires this watcher again, but by then the text
                // fits and nothing more is cut.
                if (UrlGet.stringOutOfWidth(mTitleEditText, title, textWidth)) {
                    int length = title.length();
                    for (int i = length - 1; i < length; i--) {
                        CharSequence prefix = title.subSequence(0, i);
                        if (!UrlGet.stringOutOfWidth(mTitleEditText, prefix.toString(), textWidth)) {
                            mTitleEditText.setText(prefix);
                            mTitleEditText.setSelection(i);
                            break;
                        }
                    }
                }

            }
        });

        // The heading names a barcode or a QR code, using the same product test as the buttons.
        TextView topTitleView = (TextView) findViewById(R.id.encode_toptitle);
        if (isProductOrIsbn()) {
            topTitleView.setText(getString(R.string.barcode_title_show));
        } else {
            topTitleView.setText(getString(R.string.qr_titile_show));
        }

    }

    private void setimage() {
        // For one-dimensional codes the view height is set to keep the bitmap's aspect ratio at
        // the display width. For example, a 400x200 bitmap shown 300 px wide gets a height of
        // 300*200/400 = 150 px. QR views keep their layout size.
        float imgWidth = mContext.getResources().getDimension(R.dimen.encode_img_big);
        if (null != mQrImageBitmap) {
            if (isProductOrIsbn()) {
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mEncodeImageView
                        .getLayoutParams();
                layoutParams.height = (int) (mQrImageBitmap.getHeight() * imgWidth * 1f / mQrImageBitmap
                        .getWidth());
                mEncodeImageView.setLayoutParams(layoutParams);
            }
        }
        // Puts the title loaded by EncodeAsync or restored from RetainInfo into the field, before
        // the logo is composited.
        mTitleEditText.setText(mTitleString);
        mTitleEditText.setSelected(false);
        createLogoQrImage();
        // On failure the toolbar stays disabled and the failure text is shown in place of the
        // image.
        if (null != mQrImageBitmap) {
            setBottomEnable(true);
            mTitleEditText.setVisibility(View.VISIBLE);
            mEncodeImageView.setImageBitmap(mQrImageBitmap);
        } else {
            setBottomEnable(false);
            mEncodeFailedTextView.setVisibility(View.VISIBLE);
        }
    }

    private void createLogoQrImage() {
        // The logo comes from UrlGet.getImage using logoString, and whether logoString is all
        // digits is passed as combinBitmap's last argument.
        Bitmap logoBitmap = UrlGet.getImage(mContext, mAdditonInfo.logoString);
        boolean customLogo = TextUtils.isDigitsOnly(mAdditonInfo.logoString);
        // Replaces the shared bitmap with the composite, so everything later (display, share,
        // save, child activities) uses the version with the logo.
        mQrImageBitmap = UrlGet.combinBitmap(mQrImageBitmap, logoBitmap, QR_IMG_ICON, QR_IMG_ICON, customLogo);
    }

    private void setBottomEnable(boolean enable) {
        // Enables or disables every direct child of the bottom bar; nested children are not
        // visited.
        int count = mBottomContainer.getChildCount();
        for (int i = 0; i < count; i++) {
            mBottomContainer.getChildAt(i).setEnabled(enable);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getAction();
        if (action == MotionEvent.ACTION_UP) {
            if (mTitleEditText.isFocused()) {
                Debugs.e("star", "key bbbbbbb");
                UrlGet.closeKeyboard(mContext, mTitleEditText);
                mTitleEditText.clearFocus();
                mCenterLayout.requestFocus();
                return true;
            }
            if (null == mQrImageBitmap) {
                return true;
            }
            mbHideOthers = !mbHideOthers;
            UrlGet.closeKeyboard(mContext, mTitleEditText);
            hideOthers(mbHideOthers, true);
        }
        return super.onTouchEvent(event);
    }

    private void hideOthers(boolean bHide, boolean bAnimate) {
        // The title field is disabled while the bars are hidden, so it cannot be edited in that
        // mode.
        if (bHide) {
            mTitleEditText.setEnabled(false);
        } else {
            mTitleEditText.setEnabled(true);
        }
        // Only an empty title is hidden and shown with the bars; a non-empty title stays on screen
        // beside the image. When the bars are shown with animation, the title is made visible
        // either way.
        boolean bTitleAnimate = TextUtils.isEmpty(mTitleEditText.getText().toString());
        if (bAnimate) {
            if (bHide) {
                // One Animation instance drives all views. Its end listener sets INVISIBLE,
                // because a view animation does not change visibility by itself. INVISIBLE rather
                // than GONE keeps the layout space, so the image does not move.
                Animation disAppearAnimation = AnimationUtils.loadAnimation(mContext, R.anim.disappear);
                if (bTitleAnimate) {
                    mTitleEditText.startAnimation(disAppearAnimation);
                }
                mBottomContainer.startAnimation(disAppearAnimation);
                mTopContainer.startAnimation(disAppearAnimation);
                disAppearAnimation.setAnimationListener(new Animation.AnimationListener() {

                    @Override
                    public void onAnimationStart(Animation animation) {
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        mBottomContainer.setVisibility(View.INVISIBLE);
                        mTopContainer.setVisibility(View.INVISIBLE);
                        if (bTitleAnimate) {
                            mTitleEditText.setVisibility(View.INVISIBLE);
                        }

                    }
                });
            } else {
                // Views are made visible first and then faded in, so the appear animation has
                // something to draw.
                mBottomContainer.setVisibility(View.VISIBLE);
                mTopContainer.setVisibility(View.VISIBLE);
                mTitleEditText.setVisibility(View.VISIBLE);
                Animation appearAnimation = AnimationUtils.loadAnimation(mContext, R.anim.appear);
                mBottomContainer.startAnimation(appearAnimation);
                mTopContainer.startAnimation(appearAnimation);
                if (bTitleAnimate) {
                    mTitleEditText.startAnimation(appearAnimation);
                }
            }
        } else {
            if (bHide) {
                mBottomContainer.setVisibility(View.INVISIBLE);
                mTopContainer.setVisibility(View.INVISIBLE);
                if (bTitleAnimate) {
                    mTitleEditText.setVisibility(View.INVISIBLE);
                }
            } else {
                mBottomContainer.setVisibility(View.VISIBLE);
                mTopContainer.setVisibility(View.VISIBLE);
                if (bTitleAnimate) {
                    mTitleEditText.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    /**
     * Uses additonInfo.radioProgress as the radius argument, so this overload needs a non-null
     * additonInfo; the full overload below accepts null.
     */
    public static QrInfo generateEncodeImg(Activity context, int useWidth, BarInfo barInfo, AdditonInfo additonInfo,
            boolean bHasIcon, boolean bHighCorectionLevel, QrInfo savedQrInfo) {
        return generateEncodeImg(context, useWidth, barInfo, additonInfo, bHasIcon, bHighCorectionLevel,
                additonInfo.radioProgress, savedQrInfo);
    }

    /**
     * Builds a ZXing-style ENCODE intent for QRCodeEncoder and returns the bitmap together with
     * its encoder. Error correction is L unless a logo is set or bHighCorectionLevel is true; then
     * it is H, the highest level, so a logo covering part of the symbol can still be read.
     */
    public static QrInfo generateEncodeImg(Activity context, int useWidth, BarInfo barInfo, AdditonInfo additonInfo,
            boolean bHasIcon, boolean bHighCorectionLevel, int additonRadio, QrInfo savedQrInfo) {
        ErrorCorrectionLevel errorCorrectionLevel = ErrorCorrectionLevel.L;
        Bitmap logoBitmap = null;
        int bgColor = 0;
        int fgColor = 0;
        int ptColor = 0;
        int jbColor = 0;
        if (null != additonInfo) {
            if (!TextUtils.isEmpty(additonInfo.logoString)) {
                errorCorrectionLevel = ErrorCorrectionLevel.H;
                logoBitmap = UrlGet.getImage(context, additonInfo.logoString);
            }
            // A colour of 0 means unset and is turned into white or black below. Because
            // Color.TRANSPARENT is also 0, a fully transparent background or foreground cannot be
            // chosen.
            bgColor = additonInfo.backGoundColor;
            fgColor = additonInfo.forgourndColor;
            ptColor = additonInfo.ptColor;
            jbColor = additonInfo.jbColor;
        }
        if (bHighCorectionLevel) {
            errorCorrectionLevel = ErrorCorrectionLevel.H;
        }
        QRCodeEncoder qrCodeEncoder = null;
        Bitmap qrBitmap;
        int rectWidth;
        boolean bProductOrIsbn = false;
        Intent intent = new Intent();
        intent.setAction("com.google.zxing.client.android.ENCODE");
        intent.putExtra("ENCODE_TYPE", "TEXT_TYPE");
        intent.putExtra("ENCODE_DATA", barInfo.orgString);
        intent.putExtra("ENCODE_FORMAT", BarcodeFormat.QR_CODE.toString());
        // A reused encoder keeps its own settings, so the intent built here is used only when a
        // new encoder is constructed.
        if (null != savedQrInfo) {
            qrCodeEncoder = savedQrInfo.encoder;
        }
        try {
            // For product and ISBN types the raw barcode digits replace orgString. A stored format
            // is used only when the digits validate for it: for example, EAN_8 needs isEan8 to be
            // true, and UPC_A is checked as an EAN-13 with a leading 0. The five named symbologies
            // are accepted unchecked. If no case matches, the format stays QR_CODE.
            if (barInfo.typeString.equals(ParsedResultType.PRODUCT.toString())
                    || barInfo.typeString.equals(ParsedResultType.ISBN.toString())) {
                bProductOrIsbn = true;
                intent.putExtra("ENCODE_DATA", barInfo.barcodeString);
                if (!TextUtils.isEmpty(barInfo.formatTypeString)) {
                    if (barInfo.formatTypeString.equals(BarcodeFormat.EAN_13.toString())
                            && EanHelper.isEan13(barInfo.barcodeString)) {
                        intent.putExtra("ENCODE_FORMAT", barInfo.formatTypeString);
                    } else if (barInfo.formatTypeString.equals(BarcodeFormat.EAN_8.toString())
                            && EanHelper.isEan8(barInfo.barcodeString)) {
                        intent.putExtra("ENCODE_FORMAT", barInfo.formatTypeString);
                    } else if (barInfo.formatTypeString.equals(BarcodeFormat.UPC_A.toString())
                            && EanHelper.isEan13("0" + barInfo.barcodeString)) {
                        intent.putExtra("ENCODE_FORMAT", barInfo.formatTypeString);
                    } else if (barInfo.formatTypeString.equals(BarcodeFormat.CODE_39.toString())
                            || barInfo.formatTypeString.equals(BarcodeFormat.CODE_128.toString())
                            || barInfo.formatTypeString.equals(BarcodeFormat.ITF.toString())
                            || barInfo.formatTypeString.equals(BarcodeFormat.PDF_417.toString())
                            || barInfo.formatTypeString.equals(BarcodeFormat.CODABAR.toString())) {
                        intent.putExtra("ENCODE_FORMAT", barInfo.formatTypeString);
                    }
                } else {
                    // With no stored format the type is inferred from the length. For example, 8
                    // valid digits give EAN_8, 13 give EAN_13, and 12 digits starting with 0 that
                    // validate as an EAN-13 after prefixing another 0 give UPC_A.
                    if (barInfo.barcodeString.length() == 8 && EanHelper.isEan8(barInfo.barcodeString)) {
                        intent.putExtra("ENCODE_FORMAT", BarcodeFormat.EAN_8.toString());
                    } else if (barInfo.barcodeString.length() == 13 && EanHelper.isEan13(barInfo.barcodeString)) {
                        intent.putExtra("ENCODE_FORMAT", BarcodeFormat.EAN_13.toString());
                    } else if (barInfo.barcodeString.length() == 12 && barInfo.barcodeString.startsWith("0")
                            && EanHelper.isEan13("0" + barInfo.barcodeString)) {
                        intent.putExtra("ENCODE_FORMAT", BarcodeFormat.UPC_A.toString());
                    }
                }
            }
            if (bgColor == 0) {
                bgColor = Color.WHITE;
            }
            if (fgColor == 0) {
                fgColor = Color.BLACK;
            }
            // One-dimensional codes pass the fixed rectWidth 246 to the encoder; QR codes use the
            // full useWidth.
            if (bProductOrIsbn) {
                rectWidth = 246;
            } else {
                rectWidth = useWidth;
            }

            if (qrCodeEncoder == null) {
                qrCodeEncoder = new QRCodeEncoder(context, intent, useWidth, rectWidth, false);
            }
            // When bHasIcon is true the logo is withheld here because the caller overlays it
            // later; the error level still stays H when a logo exists.
            qrBitmap = qrCodeEncoder.encodeAsBitmap(errorCorrectionLevel, bgColor, fgColor, bHasIcon ? null : logoBitmap,
                    additonRadio, ptColor, jbColor, 0);
            if (null != qrBitmap) {
                Debugs.e("star", "aaaaaaaaaa:" + qrBitmap.getWidth() + ";" + qrBitmap.getHeight());
            }
            if (null != qrBitmap) {
                if (bProductOrIsbn) {
                    // 1D output is scaled to QR_IMG_WIDTH. QR output is placed on a useWidth
                    // canvas filled with the background colour bgColor.
                    qrBitmap = UrlGet.scaleBitmap(qrBitmap, QR_IMG_WIDTH);
                } else {
                    qrBitmap = UrlGet.createTargetQrBitmap(qrBitmap, useWidth, rectWidth, bgColor);
                }
            }
            if (null != qrBitmap) {
                Debugs.e("star", "bbbbbbbbbb:" + qrBitmap.getWidth() + ";" + qrBitmap.getHeight());
            }
            // A null bitmap means encoding failed: a warning is logged, a toast is shown, and null
            // is returned so callers show the failure state.
            if (qrBitmap == null) {
                Log.w(TAG, "Could not encode barcode");

                Toast.makeText(context, context.getString(R.string.failed_encode), Toast.LENGTH_SHORT).show();
                return null;
            } else {
                // The encoder is returned with the bitmap so a caller can pass this QrInfo back as
                // savedQrInfo and redraw with new colours without building a new encoder.
                QrInfo info = new QrInfo();
                info.qrBitmap = qrBitmap;
                info.encoder = qrCodeEncoder;
                return info;
            }
        } catch (Exception e) {
            Log.w(TAG, "Could not encode barcode", e);
            return null;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            saveData();
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Writes the title only when it differs from the stored one. With no addition row yet, a new
     * row holding only the title is inserted and its id is linked to the barcode record; otherwise
     * the existing row's title is updated. For example, an unchanged empty title writes nothing.
     * The screen always closes at the end.
     */
    private void saveData() {
        String titleStringOld = (mAdditonInfo != null) ? mAdditonInfo.titleString : "";
        mTitleString = mTitleEditText.getText().toString();
        if (titleStringOld.equals(mTitleString) == false) {
            if (TextUtils.isEmpty(mBarInfo.addtionString)) {
                AdditonInfo additonInfo = new AdditonInfo();
                additonInfo.titleString = mTitleString;
                long addtionId = mDbFun.addAddtion(mContext, additonInfo);
                mBarInfo.addtionString = String.valueOf(addtionId);
                mDbFun.updateItemOfAddion(mBarInfo, addtionId);
            } else {
                mAdditonInfo.titleString = mTitleString;
                mDbFun.updateAddtion(mContext, mAdditonInfo, mBarInfo.addtionString);
            }
        }
        // The new id is reported only when encoding saw no addition row and one exists now,
        // whether it was created above or returned by a cancelled AddIconActivity.
        if (!(mbHasAddtion) && !TextUtils.isEmpty(mBarInfo.addtionString)) {
            Intent intent = new Intent();
            intent.putExtra(RESULT_ENCODE, mBarInfo.addtionString);
            setResult(RESULT_OK, intent);
        }
        finish();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.encode_back:
                saveData();
                break;
            case R.id.encode_btn_borderchange:
                // Child activities receive the current bitmap and styling; their results come back
                // through onActivityResult under the matching request code.
                BorderChangeActivity.launch(mContext, mBarInfo, mQrImageBitmap, mAdditonInfo, REQUEST_BORDER);
                break;
            case R.id.encode_btn_logo:
                AddIconActivity.launch(mContext, mBarInfo, mQrImageBitmap, mAdditonInfo, REQUEST_ADDICON);
                break;
            case R.id.encode_btn_title:
                // Moves focus to the title field, puts the cursor at the end and opens the
                // keyboard.
                mTitleEditText.requestFocus();
                mTitleEditText.setSelection(mTitleEditText.getText().length());
                UrlGet.showKeyboar(mContext, mTitleEditText);
                break;
            case R.id.encode_btn_color:
                AddColorActivity.launch(mContext, mBarInfo, mAdditonInfo, mQrImageBitmap, REQUEST_ADDCOLOR);
                break;
            case R.id.encode_btn_share:
                // Storage permission is requested and the image is written in the same click.
                // Without a title the plain image is saved; with one, a combined logo-and-title
                // bitmap is saved. The dialog flag is false, so saving is silent.
                mPermissionUtil.requestPermission(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
                String titleString = mTitleEditText.getText().toString().trim();
                String imagePath = "";
                if (TextUtils.isEmpty(titleString)) {
                    imagePath = SaveImg(false);
                } else {
                    boolean isProductFormat = isProductOrIsbn();
                    Bitmap titleQrBitmap = UrlGet.createLogoAndTitleBitmap(mContext, mQrImageBitmap, titleString,
                            isProductFormat);
                    imagePath = UrlGet.saveImg(mContext, titleQrBitmap, false);
                }
                // An empty path means nothing was written, so no share is offered.
                if (!TextUtils.isEmpty(imagePath)) {
                    shareImage(getShareTitle(), imagePath);
                }
                break;
            case R.id.encode_btn_save:
                mPermissionUtil.requestPermission(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
                // With no title the image is saved directly. Otherwise a dialog asks between the
                // full picture with its title and the image alone, and its choice returns under
                // request code 16432.
                if (TextUtils.isEmpty(mTitleEditText.getText().toString().trim())) {
                    SaveImg(true);
                } else {
                    ArrayList<String> saveArrayList = new ArrayList<String>();
                    saveArrayList.add(getString(R.string.save_title_mode_full));
                    saveArrayList.add(getString(R.string.save_title_mode_image));
                    MoreTypeDlg.launch(mContext, getString(R.string.save_title_mode), saveArrayList,
                            16432, false);
                }
                break;
            default:
                break;
        }
    }

    @SuppressLint("NewApi")
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            // The colour editor returns the new styling, the BarInfo and the rendered image as
            // bytes, which replace the shared state and the displayed bitmap.
            if (requestCode == REQUEST_ADDCOLOR) {
                if (data != null) {
                    mAdditonInfo = data.getParcelableExtra(AddColorActivity.EXTRA_RESULT_VALUE);
                    mBarInfo = data.getParcelableExtra(AddColorActivity.EXTRA_RESULT_BARINFO);
                    byte[] imageBytes = data.getByteArrayExtra(AddColorActivity.EXTRA_RESUTL_IMAGE);
                    mQrImageBitmap = BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.length);
                    mEncodeImageView.setImageBitmap(mQrImageBitmap);
                }
            } else if (requestCode == REQUEST_ADDICON) {
                if (data != null) {
                    mAdditonInfo = data.getParcelableExtra(AddIconActivity.RESULT_ADDTION);
                    Debugs.e("star", "logo nameString:" + mAdditonInfo.logoString);
                    mBarInfo = data.getParcelableExtra(AddIconActivity.RESULT_BARINFO);
                    byte[] imageBytes = data.getByteArrayExtra(AddIconActivity.RESULT_IMAGE);
                    // The flag defaults to true when the extra is missing. When the logo was
                    // removed, EncodeAsync runs again instead of using the returned bytes, and it
                    // reloads the styling from the database by the BarInfo's addition id.
                    boolean nullLogo = data.getBooleanExtra(AddIconActivity.RESULT_NULL_LOGO, true);
                    if (!nullLogo) {
                        mQrImageBitmap = BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.length);
                        mEncodeImageView.setImageBitmap(mQrImageBitmap);
                    } else {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                            EncodeAsync encodeAsync = new EncodeAsync();
                            encodeAsync.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "");
                        } else {
                            EncodeAsync encodeAsync = new EncodeAsync();
                            encodeAsync.execute("");
                        }
                    }
                }
            } else if (requestCode == REQUEST_BORDER) {
                // The border editor returns the same three values as the colour editor and is
                // handled the same way.
                mAdditonInfo = data.getParcelableExtra(BorderChangeActivity.EXTRA_RESULT_VALUE);
                mBarInfo = data.getParcelableExtra(BorderChangeActivity.EXTRA_RESULT_BARINFO);
                byte[] imageBytes = data.getByteArrayExtra(BorderChangeActivity.EXTRA_RESUTL_IMAGE);
                mQrImageBitmap = BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.length);
                mEncodeImageView.setImageBitmap(mQrImageBitmap);
            } else if (requestCode == 16432) {
                if (null != data) {
                    int type = data.getIntExtra(MoreTypeDlg.EXTRA_OTHERS, -1);
                    if (type >= 0) {
                        if (type == 0) {
                            boolean isProductFormat = isProductOrIsbn();
                            Debugs.e(
                                    "STAR",
                                    "AAA:" + mQrImageBitmap.getWidth() + ":height:"
                                            + mQrImageBitmap.getHeight());
                            Bitmap titleQrBitmap = UrlGet.createLogoAndTitleBitmap(mContext, mQrImageBitmap,
                                    mTitleEditText.getText().toString().trim(), isProductFormat);
                            UrlGet.saveImg(mContext, titleQrBitmap, true);
                        } else {
                            SaveImg(true);
                        }
                    }
                }
            }
        } else {
            // A cancelled logo editor can still return an addition id; it is stored on the BarInfo
            // so saveData links and reports it, and a blank styling record keeps mAdditonInfo
            // non-null.
            if (requestCode == REQUEST_ADDICON) {
                if (data != null) {
                    mBarInfo.addtionString = data.getStringExtra(AddIconActivity.RESULT_CANCEL_ADDTIONID);
                    if (null == mAdditonInfo) {
                        mAdditonInfo = new AdditonInfo();
                    }
                }
            }
        }
    }

    /**
     * Same product test as in findView; it decides the layout height, the heading and how titles
     * are composed.
     */
    private boolean isProductOrIsbn() {
        return EanHelper.isCorrectProductFormat(mBarInfo);
    }

    @Override
    public Object onRetainCustomNonConfigurationInstance() {
        RetainInfo retainInfo = new RetainInfo();
        retainInfo.bHideOther = mbHideOthers;
        retainInfo.barInfo = mBarInfo;
        retainInfo.additonInfo = mAdditonInfo;
        retainInfo.hasAddtion = mbHasAddtion;
        retainInfo.qrBitmap = mQrImageBitmap;
        retainInfo.titleString = mTitleEditText.getText().toString();
        retainInfo.hasSuccess = mbSuccess;
        return retainInfo;
    }

    /**
     * Holder passed from onRetainCustomNonConfigurationInstance to the next instance's findView;
     * each field mirrors one activity field.
     */
    public class RetainInfo {
        public boolean bHideOther;

        public BarInfo barInfo;

        public boolean hasAddtion;

        public AdditonInfo additonInfo;

        public String titleString;

        public Bitmap qrBitmap;

        public boolean hasSuccess;
    }

    /**
     * For products and ISBNs the prefix is otherNameString, or else displayString, or else
     * nothing; other types use the label from HistoryAdapter.getChType. For example,
     * otherNameString "Milk" gives "Milk_" followed by the qrrecord_list string.
     */
    private String getShareTitle() {
        String title = "";
        if (mBarInfo.typeString.equals(ParsedResultType.PRODUCT.toString())
                || mBarInfo.typeString.equals(ParsedResultType.ISBN.toString())) {
            if (!TextUtils.isEmpty(mBarInfo.otherNameString)) {
                title = mBarInfo.otherNameString + "_";
            } else if (!TextUtils.isEmpty(mBarInfo.displayString)) {
                title = mBarInfo.displayString + "_";
            }
        } else {
            title = HistoryAdapter.getChType(mContext, mBarInfo.typeString, mBarInfo.barcodeString) + "_";
        }
        return title + getString(R.string.qrrecord_list);
    }

    /**
     * Sends the saved file with ACTION_SEND through a chooser, granting URI read and write
     * permission so the receiving app can open it. If no app can take it, a toast is shown
     * instead.
     */
    private void shareImage(String title, String imagePath) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("image/*");
        intent.putExtra(Intent.EXTRA_SUBJECT, title);

        Uri uri = MyUtil.getFileUri(imagePath);
        Log.i(TAG, "【uri】" + uri);
        intent.putExtra(Intent.EXTRA_STREAM, uri);

        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        try {
            startActivity(Intent.createChooser(intent, getString(R.string.image_share)));
        } catch (Exception e) {
            Toast.makeText(this, getString(R.string.not_found_shareApp), Toast.LENGTH_SHORT)
                    .show();
        }
    }

    /**
     * Saves the bitmap without a title and returns the path UrlGet.saveImg reports; showDialog is
     * passed through unchanged.
     */
    private String SaveImg(boolean showDialog) {
        return UrlGet.saveImg(mContext, mQrImageBitmap, showDialog);
    }

    private void showToast(String info) {
        Toast toast = Toast.makeText(mContext, info, Toast.LENGTH_SHORT);
        toast.show();
    }

    @Override
    public boolean onLongClick(View v) {
        switch (v.getId()) {
            case R.id.encode_btn_borderchange:
                showToast(getString(R.string.toast_encode_style));
                break;
            case R.id.encode_btn_title:
                showToast(getString(R.string.toast_encode_title));
                break;
            case R.id.encode_btn_color:
                showToast(getString(R.string.toast_encode_color));
                break;
            case R.id.encode_btn_logo:
                showToast(getString(R.string.toast_encode_logo));
                break;
            case R.id.encode_btn_share:
                showToast(getString(R.string.toast_encode_share));
                break;
            case R.id.encode_btn_save:
                showToast(getString(R.string.toast_encode_save));
                break;
            default:
                break;
        }
        return true;
    }

}
