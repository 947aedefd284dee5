/*
 * An Android screen that lets the user choose a logo for a QR code, shows the code with that logo
 * laid over it, and returns the result to the caller. launch packs the bar data, the addition data
 * and an optional PNG of the current code into an Intent. findView restores that state, or state
 * retained across a rotation, and fills two icon pickers. The pickers are built-in names and
 * custom pictures kept through DbFun. A pick goes through setImageByLogoName, which either runs
 * EncodeAsync in the background to build the plain code and then combines the logo, or combines
 * straight onto the plain code it already has. Confirming runs saveData, which stores the addition
 * in the database when the logo changed and sends back the image, BarInfo and AdditonInfo.
 */
package com.pridelin.barcode;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PixelFormat;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;

import com.pridelin.barcode.ctrl.Debugs;
import com.pridelin.barcode.ctrl.IconSelectView;
import com.pridelin.barcode.ctrl.UrlGet;
import com.pridelin.barcode.db.DbFun;
import com.pridelin.barcode.dialog.ImageSelectDialog;
import com.pridelin.barcode.member.AdditonInfo;
import com.pridelin.barcode.member.BarInfo;
import com.pridelin.barcode.member.CustomLogoInfo;
import com.pridelin.barcode.member.QrInfo;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;

public class AddIconActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Intent keys. launch writes the EXTRA_ keys and findView reads them. saveData writes
     * RESULT_IMAGE, RESULT_NULL_LOGO, RESULT_BARINFO and RESULT_ADDTION.
     */
    public static final String EXTRA_INFO = "barinfo";
    public static final String EXTRA_ADDITION = "addition";
    public static final String EXTRA_QRIMAGE = "qrimage";
    public static final String RESULT_IMAGE = "result_image";
    public static final String RESULT_BARINFO = "result_barinfo";
    public static final String RESULT_ADDTION = "result_addtion";
    public static final String RESULT_CANCEL_CUSTOM = "result_cancel_custom";
    public static final String RESULT_CANCEL_ADDTIONID = "result_cancel_addtionId";
    public static final String RESULT_NULL_LOGO = "null_logo";

    public IconSelectView mDefalutIconSelectView;
    public IconSelectView mCustomIconSelectView;
    public TextView mEncodeFailedTextView;
    public TextView mMaskTextView;
    public ProgressBar mProgressBar;
    public LinearLayout mConfirmLayout;
    public ImageView mShowImageView;
    public int mLastSelect;

    public Button mRightTab;

    public Button mLeftTab;


    /**
     * Built-in logo names for the default picker; the first entry is the empty name.
     */
    public ArrayList<String> mDefaultArrayList;

    /**
     * Custom picker entries: the add-picture entry, an empty-name entry, the pictures stored in
     * DbFun, then the edit entry last. removeItem deletes from this list, and it is kept across
     * rotation.
     */
    public ArrayList<CustomLogoInfo> mCustomArrayList;


    public BarInfo mBarInfo;
    public AdditonInfo mAdditonInfo;
    /**
     * The bitmap that is shown and returned. It holds the plain code right after an encode, and
     * the combined code after combinLogo.
     */
    public Bitmap mQrImageBitmap;
    public DbFun mDbFun;
    /**
     * The plain encoded code without a logo. Every logo combine starts from it, so switching logos
     * does not encode again.
     */
    public Bitmap mQrNoLogoBitmap;
    /**
     * Set by checkChange. saveData only returns a result when this is true.
     */
    public boolean mbChange = false;
    /**
     * True while the default tab is visible; onKeyDown and onTouchEvent only touch edit mode when
     * it is false.
     */
    public boolean mbDefaultMode = true;
    /**
     * The latest encode task; startEncode cancels the previous one before starting another.
     */
    public EncodeAsync mEncodeAsync;
    public Activity mContext;
    /**
     * The logo the screen started with, or the one kept across rotation. checkChange and saveData
     * compare against it.
     */
    public String mLastLogoString;

    /**
     * The bitmap is sent as PNG bytes at quality 100, and findView decodes them again. The caller
     * gets the result in onActivityResult under requestCode.
     */
    public static void launch(Activity context, BarInfo barInfo, Bitmap qrImageBitmap, AdditonInfo additonInfo, int requestCode) {
        Intent it = new Intent();
        it.setClass(context, AddIconActivity.class);
        it.putExtra(EXTRA_INFO, barInfo);
        it.putExtra(EXTRA_ADDITION, additonInfo);
        it.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        if (qrImageBitmap!=null){
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            qrImageBitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
            byte[] bytes = baos.toByteArray();
            it.putExtra(EXTRA_QRIMAGE, bytes);
        }
        context.startActivityForResult(it,requestCode);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set first so that leaving by the cancel button or back key reports a cancel; saveData
        // replaces it with RESULT_OK only when it has a result.
        setResult(RESULT_CANCELED);
        mContext = this;
        // requestWindowFeature must come before setContentView, which loadLayout calls below.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        Window window = getWindow();
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        window.setFormat(PixelFormat.RGBA_8888);
        loadLayout();
    }


    private void loadLayout() {
        // The landscape layout is used only in landscape; every other orientation gets the
        // portrait layout.
        if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {// 横屏
            setContentView(R.layout.addiconactivity_land);
        } else if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT)// 竖屏
            setContentView(R.layout.addiconactivity);
        else
            setContentView(R.layout.addiconactivity);
        // Views are bound only after the layout for the current orientation is set.
        findView();
    }

    /**
     * Compares against the starting logo. For example, with mLastLogoString "heart_l", a curlogo
     * of "boy_l" sets mbChange true and "heart_l" sets it false. Because only the latest pick
     * counts, picking away and then back clears the flag.
     */
    private void checkChange(String curlogo) {
        if (!(mLastLogoString.equals(curlogo))) {
            Debugs.e("stra", "logo change");
            mbChange = true;
        } else {
            Debugs.e("stra", "logo not change");
            mbChange = false;
        }
    }

    /**
     * Records the pick as logoString, loads its image and overlays it on mQrNoLogoBitmap at
     * QR_IMG_ICON size. The last argument is the same digits-only test that findView uses to open
     * the custom tab. It needs mQrNoLogoBitmap, which setImageByLogoName makes sure of.
     */
    private void combinLogo(String url) {
        checkChange(url);
        mAdditonInfo.logoString = url;
        Bitmap bitmap = UrlGet.getImage(mContext, url);
        mQrImageBitmap = UrlGet.combinBitmap(mQrNoLogoBitmap, bitmap, EncodeActivity.QR_IMG_ICON, EncodeActivity.QR_IMG_ICON, TextUtils.isDigitsOnly(mAdditonInfo.logoString));
        mShowImageView.setImageBitmap(mQrImageBitmap);

    }

    @SuppressLint("NewApi")
    private void startEncode(boolean combin, String logoName) {
        // Cancelling the older task makes its onPostExecute return early, so a slow earlier encode
        // cannot overwrite a newer one.
        if (this.mEncodeAsync != null && !this.mEncodeAsync.isCancelled())
            this.mEncodeAsync.cancel(true);
        // From HONEYCOMB on, the thread pool executor lets the encode run at once instead of
        // queuing behind other AsyncTasks on the serial executor.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            mEncodeAsync = new EncodeAsync(combin);
            mEncodeAsync.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, logoName);
        } else {
            mEncodeAsync = new EncodeAsync(combin);
            mEncodeAsync.execute(logoName);
        }
    }

    private void setImageByLogoName(String logoName) {
        // The plain code without a logo is encoded once. Until it exists, or while an encode has
        // not finished, encode first and combine the logo in onPostExecute; afterwards, combine
        // directly.
        if (mQrNoLogoBitmap == null || mEncodeAsync != null && mEncodeAsync.getStatus() != AsyncTask.Status.FINISHED) {
            startEncode(true, logoName);
        } else {
            combinLogo(logoName);
        }
    }

    private void findView() {
        mDbFun = new DbFun(mContext);
        // The same array feeds the default picker through setSource further down.
        String[] defaultLogos = new String[]{"", "boy_l", "girl_l",
                "heart_l", "weixin_l", "callme_l", "email_l", "laba_l",
                "sms_l", "wifi_l"};
        mDefaultArrayList = UrlGet.stringsToArraylist(defaultLogos);
        mMaskTextView = (TextView) findViewById(R.id.addicon_mask);
        mEncodeFailedTextView = (TextView) findViewById(R.id.addicon_failed);

        mProgressBar = (ProgressBar) findViewById(R.id.addicon_progress);
        mConfirmLayout = (LinearLayout) findViewById(R.id.addicon_confirm);
        mShowImageView = (ImageView) findViewById(R.id.addicon_image);
        mDefalutIconSelectView = (IconSelectView) findViewById(R.id.addicon_defaultContainer);
        // A default pick also refreshes the custom picker with the same name, which keeps both
        // pickers' selection in step.
        mDefalutIconSelectView.setCallBack(new IconSelectView.IconSelectedCallBack() {
            @Override
            public void reset() {
            }

            @Override
            public void iconSelected(String iconsName) {
                Debugs.e("stra", "goto refresh custom");
                mCustomIconSelectView.refresh(iconsName);
                setImageByLogoName(iconsName);
            }

            @Override
            public void removeString(String removeString) {

            }
        });
        mCustomIconSelectView = (IconSelectView) findViewById(R.id.addicon_customContainer);
        mCustomIconSelectView.setCallBack(new IconSelectView.IconSelectedCallBack() {

            @Override
            public void reset() {
            }

            @Override
            public void iconSelected(String iconsName) {
                // The add-picture entry opens the image chooser instead of acting as a logo.
                if (iconsName.equals("ic_addpic_pic")) {
                    selectImage();
                } else {
                    Debugs.e("stra", "goto refresh default");
                    mDefalutIconSelectView.refresh(iconsName);
                    setImageByLogoName(iconsName);
                }
            }

            @Override
            public void removeString(String removeString) {
                // An edit-mode delete from the custom picker removes the picture from the list,
                // its file and the database.
                removeItem(removeString);
            }
        });
        Button cancelBtn = (Button) findViewById(R.id.addicon_cancel);
        mLeftTab = (Button) findViewById(R.id.addicon_tab_default);
        mRightTab = (Button) findViewById(R.id.addicon_tab_custom);

        mLeftTab.setOnClickListener(this);
        mRightTab.setOnClickListener(this);
        mConfirmLayout.setOnClickListener(this);
        cancelBtn.setOnClickListener(this);

        RetainInfo retainInfo = null;
        // Non-null only when this instance replaces one destroyed by a configuration change. The
        // list, flags and shown bitmap are then taken from it instead of the Intent.
        // mQrNoLogoBitmap is not kept, so the first pick after a rotation encodes again.
        if (getLastCustomNonConfigurationInstance() != null) {
            retainInfo = (RetainInfo) getLastCustomNonConfigurationInstance();
            mBarInfo = retainInfo.barInfo;
            mAdditonInfo = retainInfo.additionInfo;
            mQrImageBitmap = retainInfo.qrbitmap;
            mbDefaultMode = retainInfo.bMode;
            mbChange = retainInfo.bChange;
            mCustomArrayList = retainInfo.customLogoInfos;
        } else {
            String[] customs = new String[]{"ic_addpic_pic", "", "ic_edit_pic"};
            CustomLogoInfo defaultItem0 = new CustomLogoInfo();
            defaultItem0.nameString = customs[0];
            CustomLogoInfo defaultItem1 = new CustomLogoInfo();
            defaultItem1.nameString = customs[1];
            CustomLogoInfo defaultItem2 = new CustomLogoInfo();
            defaultItem2.nameString = customs[2];
            mCustomArrayList = new ArrayList<CustomLogoInfo>();
            mCustomArrayList.add(defaultItem0);
            mCustomArrayList.add(defaultItem1);
            mCustomArrayList.addAll(mDbFun.selectAllCustomPic());
            mCustomArrayList.add(defaultItem2);
            Intent intent = getIntent();
            mBarInfo = intent.getParcelableExtra(EXTRA_INFO);
            mAdditonInfo = intent.getParcelableExtra(EXTRA_ADDITION);
            byte[] bytes = intent.getByteArrayExtra(EXTRA_QRIMAGE);
            // launch() only adds the image extra when a bitmap was given
            mQrImageBitmap = bytes == null ? null : BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
            // Chooses the starting tab. With no logo or "boy_l" it opens the default tab; with a
            // digits-only string such as "12" it opens the custom tab.
            if (mAdditonInfo == null || TextUtils.isEmpty(mAdditonInfo.logoString)) {
                mbDefaultMode = true;
            } else {
                if (TextUtils.isDigitsOnly(mAdditonInfo.logoString)) {
                    mbDefaultMode = false;
                } else {
                    mbDefaultMode = true;
                }

            }

        }

        // performClick runs onClick, so the tab visibility and backgrounds are set by the same
        // code as a user tap.
        if (mbDefaultMode) {
            mLeftTab.performClick();
        } else {
            mRightTab.performClick();
        }
        String defaultSelect = "";
        if (mAdditonInfo != null && !TextUtils.isEmpty(mAdditonInfo.logoString)) {
            defaultSelect = mAdditonInfo.logoString;
        }
        // A rotated instance keeps the original starting logo, so a change made before rotation
        // still counts as a change.
        if (retainInfo == null) {
            mLastLogoString = defaultSelect;
        } else {
            mLastLogoString = retainInfo.lastLogoString;
        }
        // Both pickers get the same selected name so they highlight the same logo.
        mDefalutIconSelectView.setSource(UrlGet.stringsToArraylist(defaultLogos), defaultSelect, true);
        mCustomIconSelectView.setCustomSource(mCustomArrayList, defaultSelect, false);

        // With a logo already set, or after a rotation that kept a bitmap, the passed or retained
        // bitmap is shown as is. Otherwise the plain code is encoded. mAdditonInfo must exist before that, because
        // the encoder and combinLogo use it.
        if ((mAdditonInfo != null && !TextUtils.isEmpty(mAdditonInfo.logoString)) || (retainInfo != null && mQrImageBitmap != null)) {
            mShowImageView.setImageBitmap(mQrImageBitmap);
            mMaskTextView.setVisibility(View.GONE);
        } else {
            if (mAdditonInfo == null) {
                mAdditonInfo = new AdditonInfo();
            }
            startEncode(false, "");
        }
    }

    /**
     * An empty path only shows a toast. Otherwise the picture is stored in the database and shown
     * in the custom picker.
     */
    private void addCustomItem(String filePath) {
        if (TextUtils.isEmpty(filePath)) {
            Toast.makeText(mContext, "add customItem is null,focus ", Toast.LENGTH_SHORT).show();
            return;
        }
        mDbFun.addCustomPic(mContext, filePath);
        mCustomIconSelectView.addItem(filePath);
    }

    private void removeItem(String removeItem) {
        if (TextUtils.isEmpty(removeItem)) {
            return;
        }
        // Takes the first entry with a matching name. The file and the database row are deleted
        // even when no list entry matched.
        CustomLogoInfo removeInfo = null;
        for (int i = 0; i < mCustomArrayList.size(); i++) {
            CustomLogoInfo info = mCustomArrayList.get(i);
            if (info.nameString.equals(removeItem)) {
                removeInfo = info;
                break;
            }
        }
        mCustomArrayList.remove(removeInfo);
        UrlGet.deleteImageFile(removeItem);
        mDbFun.deleteCustomPic(removeItem);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.addicon_cancel:
                finish();
                break;
            // The tab cases only switch which picker is visible and the tab backgrounds; the
            // current logo is left as it is.
            case R.id.addicon_tab_custom:
                mbDefaultMode = false;
                mDefalutIconSelectView.setVisibility(View.INVISIBLE);
                mCustomIconSelectView.setVisibility(View.VISIBLE);
                mRightTab.setBackgroundResource(R.drawable.addicon_tabselect_btn);
                mLeftTab.setBackgroundResource(R.drawable.addicon_tabnormal_btn);
                break;
            case R.id.addicon_tab_default:
                mbDefaultMode = true;
                mDefalutIconSelectView.setVisibility(View.VISIBLE);
                mCustomIconSelectView.setVisibility(View.INVISIBLE);
                mRightTab.setBackgroundResource(R.drawable.addicon_tabnormal_btn);
                mLeftTab.setBackgroundResource(R.drawable.addicon_tabselect_btn);
                break;
            case R.id.addicon_confirm:
                saveData();
                break;

        }

    }

    /**
     * Returns a result only if a logo and a bitmap exist and the last pick differed from the
     * starting logo. For example, starting at "heart_l" and confirming "boy_l" writes the database
     * and returns RESULT_OK. Picking "boy_l" and then "heart_l" leaves mbChange false, so the
     * screen closes with the cancel set in onCreate.
     */
    private void saveData() {
        if (mAdditonInfo != null && mAdditonInfo.logoString != null && mQrImageBitmap != null && mbChange) {
            Debugs.e("sar", "save data");
            if (!(mLastLogoString.equals(mAdditonInfo.logoString))) {
                // A bar with no addition id yet gets a new addition row, and its id is linked to
                // the bar. Otherwise the existing row is updated.
                if (TextUtils.isEmpty(mBarInfo.addtionString)) {
                    long additionId = mDbFun.addAddtion(mContext, mAdditonInfo);
                    mBarInfo.addtionString = String.valueOf(additionId);
                    mDbFun.updateItemOfAddion(mBarInfo, additionId);
                } else {
                    mDbFun.updateAddtion(mContext, mAdditonInfo, mBarInfo.addtionString);
                }
            }
            Intent intent = new Intent();
            if (mQrImageBitmap != null) {
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                mQrImageBitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
                byte[] bytes = baos.toByteArray();
                intent.putExtra(RESULT_IMAGE, bytes);
            }
            // Tells the caller whether the chosen logo is the empty name.
            intent.putExtra(RESULT_NULL_LOGO, TextUtils.isEmpty(mAdditonInfo.logoString));
            intent.putExtra(RESULT_BARINFO, mBarInfo);
            intent.putExtra(RESULT_ADDTION, mAdditonInfo);
            setResult(RESULT_OK, intent);
        }
        // finish runs on every path, with or without a result.
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // On the custom tab in edit mode, back only leaves edit mode and is consumed. Otherwise
        // the default back handling closes the screen as a cancel.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (!mbDefaultMode) {
                if (mCustomIconSelectView.getEditMode()) {
                    mCustomIconSelectView.setEditMode(false);
                    return true;
                }
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    private void selectImage() {
        // The request code must match the case in onActivityResult.
        ImageSelectDialog.launch(mContext, ImageSelectDialog.REQUEST_PHOTO);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful photo pick is handled. The bitmap is saved to a file by saveImage2,
        // and the returned path becomes a new custom entry. An IOException shows a toast and adds
        // nothing.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case ImageSelectDialog.REQUEST_PHOTO:
                    if (data != null) {
                        // The picked image arrives as a Bitmap under RESULT_PHOTO.
                        Bitmap logoBitmap = data.getParcelableExtra(ImageSelectDialog.RESULT_PHOTO);
                        Debugs.e("addicon", "icon:" + "width:" + logoBitmap.getWidth() + ";" + "height:" + logoBitmap.getHeight());
                        try {
                            String url = UrlGet.saveImage2(mContext, logoBitmap);
                            addCustomItem(url);
                        } catch (IOException e) {
                            e.printStackTrace();
                            Toast.makeText(mContext, getString(R.string.save_failed), Toast.LENGTH_SHORT).show();
                        }
                    }
                    break;

                default:
                    break;
            }
        }

    }


    @Nullable
    @Override
    public Object onRetainCustomNonConfigurationInstance() {
        // Hands the same objects to the next instance for findView to read. The running encode and
        // mQrNoLogoBitmap are not included.
        RetainInfo retainInfo = new RetainInfo();
        retainInfo.additionInfo = mAdditonInfo;
        retainInfo.barInfo = mBarInfo;
        retainInfo.qrbitmap = mQrImageBitmap;
        retainInfo.lastLogoString = mLastLogoString;
        retainInfo.bChange = mbChange;
        retainInfo.bMode = mbDefaultMode;
        retainInfo.customLogoInfos = mCustomArrayList;
        return retainInfo;
    }


    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The Activity receives touches that no view consumed. Releasing such a touch on the
        // custom tab ends edit mode.
        switch (event.getAction()) {
            case MotionEvent.ACTION_UP:
                if (!mbDefaultMode) {
                    mCustomIconSelectView.setEditMode(false);
                }
                break;
        }
        return super.onTouchEvent(event);
    }

    /**
     * Holds the state passed from onRetainCustomNonConfigurationInstance to findView across a
     * configuration change.
     */
    public class RetainInfo {
        public AdditonInfo additionInfo;
        public BarInfo barInfo;
        public Bitmap qrbitmap;
        public boolean bChange;
        public String lastLogoString;
        public boolean bMode;
        public  ArrayList<CustomLogoInfo> customLogoInfos;
    }

    /**
     * Its parameter is the logo name to combine after encoding. doInBackground writes the bitmaps
     * straight into the activity fields and returns null, so onPostExecute reads mQrImageBitmap
     * rather than its argument.
     */
    public class EncodeAsync extends AsyncTask<String, Void, Bitmap> {
        public boolean cbCombin;
        public String cLogoString;

        public EncodeAsync(boolean bCombin) {
            this.cbCombin = bCombin;

        }

        @Override
        public void onPostExecute(Bitmap bitmap) {
            super.onPostExecute(bitmap);
            // A cancelled task leaves the UI alone because a newer task owns it.
            if (isCancelled()) {
                return;
            }
            Debugs.e("star", "aaaaaaa encode");
            // A failed encode shows the failure text and the mask and stops before any combine.
            if (mQrImageBitmap == null) {
                mEncodeFailedTextView.setVisibility(View.VISIBLE);
                mMaskTextView.setVisibility(View.VISIBLE);
                mProgressBar.setVisibility(View.GONE);
                return;
            }
            // Checks the name this task was started for. findView's first encode passes "", which
            // matches a starting logo of "" and leaves mbChange false.
            checkChange(cLogoString);
            mMaskTextView.setVisibility(View.GONE);
            mShowImageView.setImageBitmap(mQrImageBitmap);
            mProgressBar.setVisibility(View.GONE);
            if (cbCombin) {
                combinLogo(cLogoString);
            }
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            // Runs on the UI thread before the encode and covers the image with the mask and
            // progress bar.
            mProgressBar.setVisibility(View.VISIBLE);
            mMaskTextView.setVisibility(View.VISIBLE);
        }

        @Override
        public Bitmap doInBackground(String... params) {
            // Stored for onPostExecute, which combines this name once the plain code exists.
            cLogoString = params[0];
            QrInfo qrInfo = EncodeActivity.generateEncodeImg(mContext, EncodeActivity.QR_IMG_WIDTH, mBarInfo, mAdditonInfo, true, true, null);
            mQrNoLogoBitmap = (qrInfo == null || qrInfo.qrBitmap == null) ? null : qrInfo.qrBitmap;
            // The shown bitmap becomes the plain code until a combine replaces it.
            mQrImageBitmap = mQrNoLogoBitmap;
            return null;
        }

    }
}
