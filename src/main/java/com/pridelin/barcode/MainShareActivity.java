/*
 * Lets the user pick a gallery image or share content in, crops the image through an external crop
 * activity, decodes a barcode from the cropped file on a background task and saves the result as a
 * note. onCreate builds the zbar scanner and views, and bindView opens the picker at once.
 * onActivityResult chains the pick into cropPhoto and the crop into DecodeAsync, which saves the
 * decoded text and opens the detail screen, or falls back to the capture screen. The confirm
 * button, the decode result and the back-key dialog all share mSelecttype, mOrgInfo and
 * mbSenderMode.
 */
package com.pridelin.barcode;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.common.tools.MyTool;
import com.google.zxing.Result;
import com.google.zxing.client.android.DecodeHandler;
import com.google.zxing.client.android.result.ResultHandler;
import com.google.zxing.client.android.result.ResultHandlerFactory;
import com.pridelin.barcode.addqrcode.BaseTypeManage;
import com.pridelin.barcode.addqrcode.NoteManage;
import com.pridelin.barcode.base.permission.MyPermissionUtil;
import com.pridelin.barcode.ctrl.Debugs;
import com.pridelin.barcode.ctrl.RotateLayout;
import com.pridelin.barcode.ctrl.UrlGet;
import com.pridelin.barcode.db.DbFun;
import com.pridelin.barcode.dialog.CtrlDialog;
import com.pridelin.barcode.member.BarInfo;
import com.pridelin.barcode.ui.detail.DetailActivity;

import java.io.File;

import net.sourceforge.zbar.Config;
import net.sourceforge.zbar.ImageScanner;

@SuppressLint("NewApi")
@SuppressWarnings("deprecation")
public class MainShareActivity extends BaseActivity implements
        View.OnClickListener {
    public Activity mContext;
    public NoteManage mNoteManage;
    /**
     * Request codes 101 and 104 let onActivityResult tell the gallery pick from the crop result.
     * SEL_NOTE is the only type id the selector methods map, and it equals the int default of
     * mSelecttype.
     */
    public final int REQUEST_PHOTO = 101;
    public final int SEL_NOTE = 0;
    public final int RESULT_CROPPHOTO = 104;


    /**
     * Worked out once per instance. cropPhoto converts media-document URIs only when this is true,
     * because DocumentsContract needs API 19.
     */
    public final boolean isKitKat = Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;

    /**
     * Path of the cropped picture that DecodeAsync reads. deleteFile removes it after decoding and
     * again in onDestroy.
     */
    public String mPicSavePath;
    public Toast mToast;
    public ProgressBar mProgressBar;
    /**
     * Kept so onDestroy can cancel a decode that is still running.
     */
    public DecodeAsync mDecodeAsync;
    public LinearLayout mDoneLayout;
    public LinearLayout mImageLayout;

    /**
     * Starts at 0, which is SEL_NOTE, so getBaseTypeManage(mSelecttype) returns the note manager
     * even before showSelType runs. Nothing here sets it to any other value.
     */
    public int mSelecttype;
    /**
     * Null when building or configuring the zbar scanner threw; it is then passed to
     * DecodeHandler.decode as it is.
     */
    public ImageScanner scanner;
    public static final String TAG = MainShareActivity.class.getSimpleName();

    public DbFun mDbFun;
    /**
     * Record passed to saveResult. Within this class the only assignment is the reset to null in
     * senderAction.
     */
    public BarInfo mOrgInfo;
    public static final String EXTRA_VALUE = "extra_value";
    public MyApplication myApplication;
    /**
     * Dialog id for the back-key confirmation built in onCreateDialog.
     */
    public final int DLG_SAVERESULT = 100;

    // Load iconv for zbar, falling back to the app's own lib directory
    static {
        try {
            System.loadLibrary("iconv");
        } catch (UnsatisfiedLinkError e) {
            try {
                System.load("/data/data/com.pridelin.barcode/lib/libiconv.so");
            } catch (UnsatisfiedLinkError e1) {
            }
        }
    }

    /**
     * Starts this screen for a result and puts the record in the intent under EXTRA_VALUE.
     */
    public static void launch(Activity activity, BarInfo barInfo, int requestCode) {
        Intent intent = new Intent(activity, MainShareActivity.class);
        intent.putExtra(EXTRA_VALUE, barInfo);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        myApplication = MyApplication.getInstance();
        mContext = this;
        // Nothing in this class sets another result, so callers started through launch() always
        // see a cancel.
        setResult(RESULT_CANCELED);
        setContentView(R.layout.mainshareactivity);

        // Set before loadLayout, because loadLayout ends by opening the picker, and the crop
        // result is decoded from this path.
        mPicSavePath = MyTool.getCropPicPath();
        loadLayout();
    }


    private void loadLayout() {
        // Any exception while creating or configuring the scanner leaves it null instead of
        // failing onCreate.
        try {
            scanner = new ImageScanner();
            scanner.setConfig(0, Config.X_DENSITY, 3);
            scanner.setConfig(0, Config.Y_DENSITY, 3);
        } catch (Exception e) {
            scanner = null;
        }
        findView();
    }

    /**
     * DbFun and NoteManage are created here, so they exist before bindView opens the picker and
     * before any result comes back.
     */
    private void findView() {
        mDbFun = new DbFun(mContext);
        mProgressBar = (ProgressBar) this
                .findViewById(R.id.addhistory_progress);

        mDoneLayout = (LinearLayout) this.findViewById(R.id.addhis_confirm);
        mImageLayout = (LinearLayout) this.findViewById(R.id.addhis_image);
        mNoteManage = new NoteManage(mContext);

        mNoteManage.findView();

        bindView();
    }

    private void bindView() {
        mDoneLayout.setOnClickListener(this);
        mImageLayout.setOnClickListener(this);
        // Opens the gallery at once, so the screen starts in image-pick mode without a tap.
        selectImage();
    }

    @SuppressLint("NewApi")
    private void senderAction(Intent intent) {
        String action = intent == null ? "" : intent.getAction();
        if (Intent.ACTION_SEND.equals(action)) {
            String type = intent.getType();
            mbSenderMode = true;
            mOrgInfo = null;

            if ("text/plain".equals(type)) {
                String sharedText = intent
                        .getStringExtra(Intent.EXTRA_TEXT);
                // Null or empty text becomes "", so restoreValue always gets a string.
                if (TextUtils.isEmpty(sharedText)) {
                    sharedText = "";
                }
                // false keeps showSelType from adding the watcher; it is added only after
                // restoreValue has filled in the text.
                BaseTypeManage baseTypeManage = showSelType(SEL_NOTE, false);
                baseTypeManage.restoreValue(sharedText);
                baseTypeManage.addTextWatchListener();
            } else {
                // If the stream URI is null, only the note editor is shown.
                Uri uri = intent.getParcelableExtra(Intent.EXTRA_STREAM);
                showSelType(SEL_NOTE, false);
                if (uri != null) {
                    cropPhoto(uri);
                }
            }

        }
    }

    public Boolean mbSenderMode = false;

    /**
     * True only for the media provider's documents authority; cropPhoto uses this to decide
     * whether to rewrite the URI.
     */
    public static boolean isMediaDocument(Uri uri) {
        return "com.android.providers.media.documents".equals(uri.getAuthority());
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    public void cropPhoto(Uri uri) {
        if (uri == null) return;
        if (uri.toString().startsWith("file")) {
            cropCameraImg(uri);
            return;
        }
        Debugs.e(TAG, "cropPhoto:" + uri);
        if (isKitKat && isMediaDocument(uri)) {
            String id = DocumentsContract.getDocumentId(uri);
            String[] split = id.split(":");
            id = split[1];
            uri = Uri.parse(MediaStore.Images.Media.EXTERNAL_CONTENT_URI + "/" + id);
        }
        Debugs.e(TAG, "cropPhoto:" + uri);

        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        // That manufacturer's crop screen gets different aspect extras; every other device gets a
        // 1:1 square.
        if(Build.MANUFACTURER.equals("HUAWEI")) {
            intent.putExtra("aspectX", 9998);
            intent.putExtra("aspectY", 9999);
        } else {
            intent.putExtra("aspectX", 1);
            intent.putExtra("aspectY", 1);
        }
        intent.putExtra("outputX", 196);
        intent.putExtra("outputY", 196);
        // With return-data false the cropper writes to EXTRA_OUTPUT instead of putting a bitmap in
        // the result, which is why the crop case in onActivityResult ignores data.
        intent.putExtra("return-data", false);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, getCropImageUri());
        try {
            Debugs.e(TAG, "cropPhoto:RESULT_CROPPHOTO");
            // mContext is this activity, so the result comes back to onActivityResult here as
            // RESULT_CROPPHOTO.
            mContext.startActivityForResult(intent, RESULT_CROPPHOTO);
        } catch (Exception e) {
            Toast.makeText(mContext, getString(R.string.not_found_crop), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Same crop request, used for file: URIs, but with a 96x96 output size and no document-URI
     * rewrite.
     */
    public void cropCameraImg(Uri uri) {
        Debugs.e(TAG, "cropCameraImg:" + uri);
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("outputX", 96);
        intent.putExtra("outputY", 96);
        intent.putExtra("crop", "true");
        if (Build.MANUFACTURER.equals("HUAWEI")) {
            intent.putExtra("aspectX", 9998);
            intent.putExtra("aspectY", 9999);
        } else {
            intent.putExtra("aspectX", 1);
            intent.putExtra("aspectY", 1);
        }
        intent.putExtra("return-data", false);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, getCropImageUri());
        try {
            mContext.startActivityForResult(intent, RESULT_CROPPHOTO);
        } catch (Exception e) {
            Toast.makeText(mContext, getString(R.string.not_found_crop), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Crop output target: barcode_crop.jpg under MyTool.getSavePath().
     */
    private Uri getCropImageUri() {
        return Uri.fromFile(new File(MyTool.getSavePath(),"barcode_crop.jpg"));
    }
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.addhis_confirm:
                onClickConfirm();
                break;
            case R.id.addhis_image:
                selectImage();
                break;
            default:
                break;
        }

    }

    private void selectImage() {
        Debugs.e(TAG, "takePhoto:");
        Intent i = new Intent(Intent.ACTION_PICK, null);
        i.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        startActivityForResult(i, REQUEST_PHOTO);
    }



    /**
     * Saves the current note through its type manager. A null return means nothing was saved, and
     * the screen stays open. Outside sender mode, a successful save also records the type and
     * clears the stored draft and back-type. The history screen then opens in share mode and this
     * one finishes.
     */
    public void onClickConfirm() {
        BaseTypeManage manage = getBaseTypeManage(mSelecttype);
        BarInfo barinfo = manage.saveResult(mDbFun, mOrgInfo);
        if (!mbSenderMode && barinfo != null) {
            MyTool.setShareInt(mContext, "share_addtype", mSelecttype);
            MyTool.setShareString(mContext, "share_add_value", "");
            MyTool.setShareInt(mContext, "share_addbacktype", -1);
        }
        if (barinfo != null) {
            HistoryActivity.launchShareMode(mContext, barinfo);
            finish();
        }
    }

    /**
     * Hides the note manager, then shows it again and records mSelecttype only when id is
     * SEL_NOTE. Any other id leaves it hidden and returns null. bListener decides whether the text
     * watcher is attached here.
     */
    private BaseTypeManage showSelType(int id, boolean bListener) {
        mNoteManage.setVisiable(false);
        switch (id) {
            case SEL_NOTE:
                mNoteManage.setVisiable(true);
                mSelecttype = id;
                if (bListener) {
                    mNoteManage.addTextWatchListener();
                }
                return mNoteManage;
            default:
                break;
        }
        return null;
    }

    /**
     * Maps a type id to its manager without changing visibility; only SEL_NOTE maps, and any other
     * id gives null.
     */
    private BaseTypeManage getBaseTypeManage(int id) {
        switch (id) {
            case SEL_NOTE:
                return mNoteManage;
            default:
                break;
        }
        return null;
    }

    @Override
    public boolean deleteFile(String path) {
        try {
            if (!TextUtils.isEmpty(path)) {
                File f = new File(path);
                if (f.isFile() && f.exists()) {
                    f.delete();
                    return true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Decodes one bitmap with DecodeHandler and the given zbar scanner and turns a hit into a
     * BarInfo. barcodeString holds the display text, orgString the raw text, typeString the parsed
     * type and formatTypeString the barcode format. Returns null when nothing decodes. When the
     * "share_copy" preference is set (false by default), the display text is also copied to the
     * clipboard. It is static, so DecodeAsync calls it from its worker thread and passes the
     * activity in.
     */
    public static BarInfo decodeImg(Activity activity, Bitmap bitmap, ImageScanner scanner) {

        Debugs.e(TAG, "decodeImg");

        Log.i("zx", "开始图片解码... ");
        Result zxResult = DecodeHandler.decode(bitmap, scanner);

        if (zxResult != null) {
            Debugs.e(TAG, "decode img successed");

            Log.i("zx", "zxResult: " + zxResult.getText());
            ResultHandler resultHandler = ResultHandlerFactory
                    .makeResultHandler(activity, zxResult);
            CharSequence result = resultHandler.getDisplayContents();

            BarInfo barinfo = new BarInfo();
            barinfo.barcodeString = result.toString();
            barinfo.typeString = resultHandler.getType().toString();
            barinfo.formatTypeString = zxResult.getBarcodeFormat().toString();
            barinfo.time = System.currentTimeMillis();
            barinfo.orgString = zxResult.getText();
            Debugs.e(TAG, "org text:" + zxResult.getText());
            if (MyTool.getShareBoolean(activity, "share_copy", false)) {
                UrlGet.ClipToBoard(activity, barinfo.barcodeString);
            }
            return barinfo;
        } else {
            Debugs.e(TAG, "rawResult == null");
            Log.i("zx", "zxResult is null");
        }
        return null;
    }

    @SuppressLint("NewApi")
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case REQUEST_PHOTO:
                    Debugs.e(TAG, "REQUEST_PHOTO");
                    Uri picUri = data.getData();
                    if (picUri != null) {
                        cropPhoto(picUri);
                    }
                    break;
                case RESULT_CROPPHOTO:
                    Debugs.e(TAG, "RESULT_CROPPHOTO");
                    // From API 11, the thread pool executor runs this decode without waiting
                    // behind other AsyncTasks on the serial default executor.
                    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                        mDecodeAsync = new DecodeAsync();
                        mDecodeAsync.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    } else {
                        mDecodeAsync = new DecodeAsync();
                        mDecodeAsync.execute();
                    }
                    break;
                default:
                    break;
            }
        }

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            BaseTypeManage baseTypeManage = getBaseTypeManage(mSelecttype);
            if (baseTypeManage.isChange()) {
                showDialog(DLG_SAVERESULT);
                return true;
            }
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public Dialog onCreateDialog(int id) {
        switch (id) {
            case DLG_SAVERESULT:
                CtrlDialog.Builder alert = new CtrlDialog.Builder(this);
                alert.setTitle(getString(R.string.dialog_tip))
                        .setMessage(getString(R.string.delete_current_content))
                        .setNegativeButton(getString(R.string.cancel),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                        BaseTypeManage baseTypeManage = getBaseTypeManage(mSelecttype);
                                        String value = baseTypeManage.getValue();
                                        MyTool.setShareString(mContext,
                                                "share_add_value", value);
                                        MyTool.setShareInt(mContext,
                                                "share_addbacktype",
                                                mSelecttype);
                                        Debugs.e(TAG, "backtype:" + mSelecttype);
                                        finish();
                                    }
                                })
                        .setPositiveButton(getString(R.string.confirm),
                                new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                        MyTool.setShareInt(mContext,
                                                "share_addbacktype", -1);
                                        finish();
                                    }
                                });
                return alert.create();
        }
        return super.onCreateDialog(id);
    }

    @Override
    public void onDestroy() {
        // Order on teardown: detach the text watcher, cancel any running decode, then remove the
        // cropped picture file.
        mNoteManage.removeTextWatchListener();
        if (mDecodeAsync != null) {
            mDecodeAsync.cancel(true);
        }
        deleteFile(mPicSavePath);
        super.onDestroy();
    }

    /**
     * Decodes the cropped file off the main thread. doInBackground loads the bitmap from
     * mPicSavePath, so execute is called with no arguments.
     */
    public class DecodeAsync extends AsyncTask<Bitmap, Void, BarInfo> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            Debugs.e(TAG, "onPreExecute:");
            mProgressBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected void onPostExecute(BarInfo result) {
            super.onPostExecute(result);
            Debugs.e(TAG, "onPostExecute:");
            try {
                mProgressBar.setVisibility(View.GONE);
                if (result != null) {
                    Debugs.e(TAG, "onPostExecute:result != null");
                    showSelType(SEL_NOTE, true);
                    getBaseTypeManage(SEL_NOTE).restoreValue(result.orgString);
                    BarInfo barinfo = getBaseTypeManage(mSelecttype).saveResult(mDbFun, mOrgInfo);
                    if (!mbSenderMode && barinfo != null) {
                        MyTool.setShareInt(mContext, "share_addtype", mSelecttype);
                        MyTool.setShareString(mContext, "share_add_value", "");
                        MyTool.setShareInt(mContext, "share_addbacktype", -1);
                    }
                    if (barinfo != null) {
                        DetailActivity.launch(mContext, barinfo);
                        finish();
                    }
                } else {
                    Debugs.e(TAG, "onPostExecute:result == null");
                    CaptureActivityNew.launch(mContext);
                    showOriToast(getString(R.string.decode_failed));
                    finish();
                }
            } catch (Exception e) {
                e.printStackTrace();
                new MyPermissionUtil(MainShareActivity.this, null).requestPermission(Manifest.permission.CAMERA);
                showOriToast(getString(R.string.decode_failed));
            }
            deleteFile(mPicSavePath);
        }

        @Override
        protected BarInfo doInBackground(Bitmap... arg0) {
            Debugs.e(TAG, "doInBackground");
            Bitmap bitmap = null;
            try {
                Debugs.e(TAG, "doInBackground " + mPicSavePath);
                bitmap = BitmapFactory.decodeFile(mPicSavePath);
            } catch (Exception e) {
                try {
                    Debugs.e(TAG, "doInBackground file to bitmap Exception ");
                    bitmap = null;
                } catch (Exception e1) {
                    e1.printStackTrace();
                    return null;
                }
            }
            try {
                Debugs.e(TAG, "doInBackground execute");
                if (bitmap != null) {
                    Debugs.e(TAG, "doInBackground execute bitmap != null");
                    return decodeImg(mContext, bitmap, scanner);
                } else {
                    Debugs.e(TAG, "doInBackground execute bitmap == null");
                    return null;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        senderAction(intent);
    }

    /**
     * Cancels any earlier toast so only one shows. When MyApplication reports portrait, the toast
     * view is wrapped in a RotateLayout turned 90 degrees and placed at the right edge, centred
     * vertically and 100 pixels in. Otherwise a plain toast is shown.
     */
    private void showOriToast(String str) {
        if (mToast != null) {
            mToast.cancel();
        }
        Debugs.e("showOriToast", "" + myApplication.getCurrentScrrenOrientation() + "|1");
        if (myApplication.getCurrentScrrenOrientation() == Configuration.ORIENTATION_PORTRAIT) {
            mToast = Toast.makeText(mContext, str, Toast.LENGTH_SHORT);
            View view = mToast.getView();
            RotateLayout rotate = new RotateLayout(mContext, view);
            rotate.setAngle(90);
            mToast.setView(rotate);
            mToast.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT, 100, 0);
            mToast.show();
        } else {
            mToast = Toast.makeText(mContext, str, Toast.LENGTH_SHORT);
            mToast.show();
        }
    }

}
