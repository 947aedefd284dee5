/*
 * Lets the user choose one of several stepped radioProgress values for a code, previews the
 * regenerated image and saves the change on confirm. launch() sends the BarInfo, the AdditonInfo
 * and the current image as PNG bytes. findView takes these from a RetainInfo after a configuration
 * change, or else from the intent. Each slider change stores the new radioProgress, regenerates
 * the QR image through EncodeActivity.generateEncodeImg, lays any logo over it and shows the
 * result. saveData compares radioProgress with the value on entry. Only when they differ does it
 * write through DbFun and return RESULT_OK with the updated objects and image.
 */
package com.pridelin.barcode;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.pridelin.barcode.ctrl.FilterProgressView;
import com.pridelin.barcode.ctrl.FilterProgressView.FilterProgressInterface;
import com.pridelin.barcode.ctrl.UrlGet;
import com.pridelin.barcode.db.DbFun;
import com.pridelin.barcode.member.AdditonInfo;
import com.pridelin.barcode.member.BarInfo;
import com.pridelin.barcode.member.QrInfo;

import java.io.ByteArrayOutputStream;

public class BorderChangeActivity extends BaseActivity implements
        OnClickListener {

    /**
     * Held as an Activity because it is passed to generateEncodeImg, UrlGet and DbFun.
     */
    private Activity mContext;

    private BarInfo mBarInfo;

    private QrInfo mQrInfo;

    private AdditonInfo mAdditonInfo;

    /**
     * The preview image. It starts as the caller's image, is replaced on each slider change, and
     * is both retained across rotation and returned.
     */
    private Bitmap mQrImageBitmap;

    public final static String EXTRA_INFO = "barinfo";

    public final static String EXTRA_ADDITION = "addition";

    public final static String EXTRA_QRIMAGE = "qrimage";

    /**
     * Result extras: this key carries the AdditonInfo, EXTRA_RESUTL_IMAGE the PNG bytes, and
     * EXTRA_RESULT_BARINFO the BarInfo, whose addtionString may have been newly set.
     */
    public static String EXTRA_RESULT_VALUE = "extra_result_value";

    public static String EXTRA_RESUTL_IMAGE = "extra_result_image";

    public static String EXTRA_RESULT_BARINFO = "extra_result_barinfo";

    private LinearLayout mConfirmLayout;

    private ImageView mEncodeImageView;

    private FilterProgressView mFilterProgressView;

    private Button mCancelButton;

    private DbFun mDbFun;

    /**
     * radioProgress as it was on entry, kept across rotation; saveData compares against it.
     */
    private int mLastProgerss;

    public static void launch(Activity context, BarInfo info, Bitmap bitmap,
                              AdditonInfo addition, int requestCode) {
        Intent intent = new Intent();
        intent.setClass(context, BorderChangeActivity.class);
        intent.putExtra(EXTRA_INFO, info);
        intent.putExtra(EXTRA_ADDITION, addition);
        // The bitmap travels as PNG bytes; when no bitmap is given the extra is absent and
        // findView leaves mQrImageBitmap null.
        if (bitmap != null) {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
            byte[] bytes = baos.toByteArray();
            intent.putExtra(EXTRA_QRIMAGE, bytes);
        }
        context.startActivityForResult(intent, requestCode);
    }

    /**
     * The seven stops the slider offers, 0 to 100 in steps of about 16 or 17. They are passed with
     * the current radioProgress to set the starting point.
     */
    private Integer[] mRadioValues = new Integer[]{
            0, 16, 33, 50, 67, 84, 100
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Canceled stays the result unless saveData() finds a change.
        setResult(RESULT_CANCELED);
        mContext = this;
        // These window requests come before setContentView in loadLayout; Android rejects
        // requestWindowFeature after content has been set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().setFormat(PixelFormat.RGBA_8888);
        loadLayout();
    }

    private void loadLayout() {
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            setContentView(R.layout.borderchangeactivity_land);
        } else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            setContentView(R.layout.borderchangeactivity);
        } else {
            setContentView(R.layout.borderchangeactivity);
        }
        findView();
    }

    private void findView() {
        mConfirmLayout = (LinearLayout) findViewById(R.id.addborder_confirm);
        mEncodeImageView = (ImageView) findViewById(R.id.addborder_img);
        mCancelButton = (Button) findViewById(R.id.addborder_cancel);
        mFilterProgressView = (FilterProgressView) findViewById(R.id.progress);

        // A RetainInfo is present only after a configuration change; it restores state without
        // decoding the intent's bytes again.
        if (getLastCustomNonConfigurationInstance() != null) {
            // restore the state kept across the configuration change
            RetainInfo info = (RetainInfo) getLastCustomNonConfigurationInstance();
            mBarInfo = info.barInfo;
            mAdditonInfo = info.additionInfo;
            mQrImageBitmap = info.qrbitmap;
            mLastProgerss = info.lastProgress;
        } else {
            Intent intent = getIntent();
            mBarInfo = intent.getParcelableExtra(EXTRA_INFO);
            mAdditonInfo = intent.getParcelableExtra(EXTRA_ADDITION);

            byte[] bytes = intent.getByteArrayExtra(EXTRA_QRIMAGE);
            mQrImageBitmap = bytes == null ? null : BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
            // Without this default, the radioProgress and logoString reads below would have no
            // object when the caller passed no addition.
            if (mAdditonInfo == null) {
                mAdditonInfo = new AdditonInfo();
            }
            // This is the value on entry, which saveData() compares against to decide whether
            // anything changed.
            mLastProgerss = mAdditonInfo.radioProgress;
        }
        mFilterProgressView.setStartPointIndex(mAdditonInfo.radioProgress,
                mRadioValues);
        bindView();
    }

    private void bindView() {
        mFilterProgressView
                .setFilterProgressInterface(new FilterProgressInterface() {

                    @Override
                    public void progresshasChange(int currentRadio) {
                        // Stored before regenerating, so generateEncodeImg builds from the new
                        // value; the previous mQrInfo is passed back in as its last argument.
                        mAdditonInfo.radioProgress = currentRadio;
                        // 更新
                        mQrInfo = EncodeActivity.generateEncodeImg(mContext, EncodeActivity.QR_IMG_WIDTH,
                                mBarInfo, mAdditonInfo, true, false,
                                mQrInfo);
                        Bitmap qrcodeBitmap;
                        // When no QrInfo comes back, a null code bitmap is passed on to
                        // combinBitmap.
                        if (mQrInfo == null) {
                            qrcodeBitmap = null;
                        } else {
                            qrcodeBitmap = mQrInfo.qrBitmap;
                        }

                        // 读取logo bitmap
                        Bitmap logo = null;
                        boolean logoIsProduct = false;
                        // A logo is loaded only for a non-empty logoString. logoIsProduct is true
                        // when it is all digits, so "12345" gives true and "logo.png" false.
                        if (!TextUtils.isEmpty(mAdditonInfo.logoString)) {
                            logo = UrlGet.getImage(mContext,
                                    mAdditonInfo.logoString);
                            logoIsProduct = TextUtils
                                    .isDigitsOnly(mAdditonInfo.logoString);
                        }
                        // The logo is overlaid at QR_IMG_ICON in both width and height.
                        mQrImageBitmap = UrlGet.combinBitmap(qrcodeBitmap, logo,
                                EncodeActivity.QR_IMG_ICON, EncodeActivity.QR_IMG_ICON, logoIsProduct);
                        mEncodeImageView.setImageBitmap(mQrImageBitmap);
                    }
                });
        // Until the slider first moves, the preview shows the image from the intent or from
        // retained state.
        mEncodeImageView.setImageBitmap(mQrImageBitmap);
        mConfirmLayout.setOnClickListener(this);
        mCancelButton.setOnClickListener(this);
    }

    @Override
    public Object onRetainCustomNonConfigurationInstance() {
        // Packs the four values findView restores; the bitmap is kept as an object rather than
        // re-encoded.
        RetainInfo retainInfo = new RetainInfo();
        retainInfo.additionInfo = mAdditonInfo;
        retainInfo.barInfo = mBarInfo;
        retainInfo.qrbitmap = mQrImageBitmap;
        retainInfo.lastProgress = mLastProgerss;
        return retainInfo;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Confirm may save and set a result before finishing; cancel only finishes, which
            // keeps RESULT_CANCELED.
            case R.id.addborder_confirm:
                // 1.save to db
                // 2.return value
                saveData();
                break;
            case R.id.addborder_cancel:
                finish();
                break;

            default:
                break;
        }
    }

    private void saveData() {
        // Example: entered at 33 and confirmed at 50, so it saves. If moved back to 33, nothing is
        // saved and the result stays canceled, even though the preview was regenerated.
        if (mLastProgerss != mAdditonInfo.radioProgress) {
            mDbFun = new DbFun(mContext);
            // With no linked addition record, a new row is inserted, its id is stored in
            // addtionString and the item is linked to it; otherwise the row named by addtionString
            // is updated.
            if (TextUtils.isEmpty(mBarInfo.addtionString)) {
                // insert first && uodate db;
                long additionId = mDbFun.addAddtion(mContext, mAdditonInfo);
                mBarInfo.addtionString = String.valueOf(additionId);
                mDbFun.updateItemOfAddion(mBarInfo, additionId);
            } else {
                // only update item of addition
                mDbFun.updateAddtion(mContext, mAdditonInfo,
                        mBarInfo.addtionString);
            }

            // 保存之后，返回此次item的数据库保存值，以便后面对此时的数据进行一些处理
            Intent intent = new Intent();
            intent.putExtra(EXTRA_RESULT_VALUE, mAdditonInfo);
            intent.putExtra(EXTRA_RESULT_BARINFO, mBarInfo);

            // result
            if (mQrImageBitmap != null) {
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                mQrImageBitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
                byte[] bytes = baos.toByteArray();
                intent.putExtra(EXTRA_RESUTL_IMAGE, bytes);
            }

            // Replaces the canceled result set in onCreate.
            setResult(RESULT_OK, intent);
        }
        // Finishes whether or not anything was saved.
        finish();
    }

    /**
     * Carries the screen's working state across a configuration change, filled by
     * onRetainCustomNonConfigurationInstance.
     */
    class RetainInfo {
        Bitmap qrbitmap;
        BarInfo barInfo;
        AdditonInfo additionInfo;
        int lastProgress;
    }
}
