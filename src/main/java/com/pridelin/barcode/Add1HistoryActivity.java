/*
 * Lets the user build a new record in one of five editors (note, barcode, SMS, Wi-Fi, contact) and
 * save it through DbFun; showSelType shows one editor at a time and mSelecttype names it for the
 * confirm, back-key and retain paths. Content can come from a record passed to launch, from an
 * ACTION_SEND share (plain text, vCard extras or an image stream), from a draft kept in shared
 * preferences, or from a picked image that an external activity crops and DecodeAsync decodes off
 * the main thread. onCreate runs loadLayout, findView and bindView in that order, so every editor
 * has its views before any value is restored. A successful save opens another screen and finishes
 * this one.
 */
package com.pridelin.barcode;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.common.tools.MyTool;
import com.google.zxing.Result;
import com.google.zxing.client.android.DecodeHandler;
import com.google.zxing.client.android.result.ResultHandler;
import com.google.zxing.client.android.result.ResultHandlerFactory;
import com.google.zxing.client.result.ParsedResultType;
import com.pridelin.barcode.addqrcode.BarcodeManage;
import com.pridelin.barcode.addqrcode.BaseTypeManage;
import com.pridelin.barcode.addqrcode.ContactManage;
import com.pridelin.barcode.addqrcode.ContactManage.ChildInfo;
import com.pridelin.barcode.addqrcode.NoteManage;
import com.pridelin.barcode.addqrcode.SmsManage;
import com.pridelin.barcode.addqrcode.WifiManage;
import com.pridelin.barcode.ctrl.ActionItem;
import com.pridelin.barcode.ctrl.Debugs;
import com.pridelin.barcode.ctrl.QuickAction;
import com.pridelin.barcode.ctrl.UrlGet;
import com.pridelin.barcode.db.DbFun;
import com.pridelin.barcode.dialog.CtrlDialog;
import com.pridelin.barcode.dialog.MoreTypeDlg;
import com.pridelin.barcode.member.BarInfo;
import com.pridelin.barcode.ui.detail.DetailActivity;

import java.util.Collection;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import net.sourceforge.zbar.Config;
import net.sourceforge.zbar.ImageScanner;

public class Add1HistoryActivity extends BaseActivity implements OnClickListener {
	public static final String TAG = Add1HistoryActivity.class.getSimpleName();
	/**
	 * Request codes, matched in onActivityResult; REQUEST_CONTACT_TYPE is public and its result
	 * adds a contact row of the type carried in MoreTypeDlg.EXTRA_OTHERS.
	 */
	private final static int REQUEST_APP = 100;
	private final static int REQUEST_PHOTO = 101;
	public final static int REQUEST_CONTACT_TYPE = 102;
	public final static String EXTRA_VALUE = "extra_value";
	/**
	 * SEL_* values are what mSelecttype and the share_addtype and share_addbacktype preferences
	 * hold; showSelType and getBaseTypeManage map them to editors and return null for anything
	 * else.
	 */
	private final static int SEL_NOTE = 0;
	private final static int SEL_BARCODE = 1;
	private final static int SEL_SMS = 2;
	private final static int SEL_WIFI = 3;
	private final static int SEL_CONTACT = 4;
	/**
	 * Used as the request code for the crop activity, whose returned bitmap is decoded in
	 * onActivityResult.
	 */
	private final static int RESULT_CROPPHOTO = 104;
	/**
	 * Gates the rewrite of media-document URIs into MediaStore image URIs in cropPhoto.
	 */
	private final boolean isKitKat = Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
	private Activity mContext;
	private NoteManage mNoteManage;
	private BarcodeManage mBarcodeManage;
	private WifiManage mWifiManage;
	private SmsManage mSmsManage;
	private ContactManage mContactManage;
	private DbFun mDbFun;
	private QuickAction qa;
	/**
	 * The record being edited, or null for a new one; it is handed to saveResult on every save
	 * path and carried across configuration changes.
	 */
	private BarInfo mOrgInfo;
	private int mSelecttype;
	/**
	 * Shares the value 100 with REQUEST_APP, but dialog ids and request codes reach different
	 * callbacks.
	 */
	private final static int DLG_SAVERESULT = 100;
	private ImageView mMoreImageView;
	private FrameLayout mTypeToggleFrameLayout;
	private TextView mShowTypeTextView;
	private LinearLayout mDoneLayout;
	private ProgressBar mProgressBar;
	private DecodeAsync mDecodeAsync;
	private Boolean mbFromHistoryIn;
	/**
	 * Stays null when the native library or ZBar setup fails; it is then passed to
	 * DecodeHandler.decode as it is.
	 */
	private ImageScanner scanner;
	/**
	 * bindView finds the record under EXTRA_VALUE, opens the note editor and fills it with the
	 * record's barcodeString.
	 */
	public static void launch(Activity activity,BarInfo barInfo,int reqcode) {
		Intent intent = new Intent(activity, Add1HistoryActivity.class);
		intent.putExtra(EXTRA_VALUE, barInfo);
		activity.startActivityForResult(intent, reqcode);
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext=this;
		// The caller sees a cancelled result unless a later step sets another one.
		setResult(RESULT_CANCELED);
		loadLayout();
	}
	/**
	 * Loads the iconv native library before any ImageScanner is created, retrying with an absolute
	 * path; if both attempts fail the error is swallowed and loadLayout leaves scanner null.
	 */
	static
	{
	try { 
		System.loadLibrary("iconv"); 
		 } catch (UnsatisfiedLinkError e) { 
			 try {
				 System.load("/data/data/com.pridelin.barcode/lib/libiconv.so");  
			}catch(UnsatisfiedLinkError ex){
				 
			}
		 } 	
	}
	private void loadLayout(){
		 try
		 {
		 // Both Exception and UnsatisfiedLinkError are caught, so a missing native scanner does
		 // not stop the screen from loading.
		 scanner = new ImageScanner();
		 scanner.setConfig(0, Config.X_DENSITY, 3);
		 scanner.setConfig(0, Config.Y_DENSITY, 3);
		 }catch (Exception e) {
			 scanner=null;
			 
		 }catch(UnsatisfiedLinkError ex)
		 {
			 scanner=null;
		 }
		// Landscape picks the _land layout; portrait and any other orientation use the default
		// one. Both layouts must define the same ids, because findView looks up the same ids
		// either way.
		if (getResources().getConfiguration().orientation ==  
                Configuration.ORIENTATION_LANDSCAPE) {
			setContentView(R.layout.addhistoryactivity_land);
		} else if (getResources().getConfiguration().orientation ==  
                Configuration.ORIENTATION_PORTRAIT){
			setContentView(R.layout.addhistoryactivity);
		}
		else
		{
			setContentView(R.layout.addhistoryactivity);
		}
		findView();
	}
	/**
	 * Creates the five editors and calls each one's findView before bindView, since restoreValue
	 * and addTextWatchListener in bindView work on those views.
	 */
	private void findView(){
		mDbFun=new DbFun(mContext);
		mProgressBar=(ProgressBar)findViewById(R.id.addhistory_progress);
		mDoneLayout=(LinearLayout)findViewById(R.id.addhis_confirm);
		mTypeToggleFrameLayout=(FrameLayout)findViewById(R.id.addhis_typeslay);
		mMoreImageView=(ImageView)findViewById(R.id.addhis_more);
		mShowTypeTextView=(TextView)findViewById(R.id.addhis_types);
		mBarcodeManage=new BarcodeManage(mContext);
		mNoteManage=new NoteManage(mContext);
		mWifiManage=new WifiManage(mContext);
		mSmsManage=new SmsManage(mContext);
		mContactManage=new ContactManage(mContext);
		
		mBarcodeManage.findView();
		mNoteManage.findView();
		mWifiManage.findView();
		mSmsManage.findView();
		mContactManage.findView();
		bindView();
	}
	/**
	 * Chooses the starting content in this order: state retained across a configuration change, a
	 * record passed in the intent, an ACTION_SEND share, a saved draft (share_addbacktype not -1),
	 * and finally an empty editor of the last used type (share_addtype, note by default).
	 */
	private void bindView(){
			mDoneLayout.setOnClickListener(this);
			mTypeToggleFrameLayout.setOnClickListener(this);
			mMoreImageView.setOnClickListener(this);
			mSelecttype=MyTool.getShareInt(mContext,"share_addtype", 0);
			if(getLastCustomNonConfigurationInstance()!=null)
			{
				RetainInfo retainInfo=(RetainInfo)getLastCustomNonConfigurationInstance();
				mSelecttype=retainInfo.selType;
				mOrgInfo=retainInfo.orgInfo;
				mbSenderMode=retainInfo.senderMode;
				// The restored value is set before the watcher is attached, so the watcher only
				// sees edits made after restoring; every branch below keeps this order.
				BaseTypeManage baseTypeManage=showSelType(mSelecttype,false);
				baseTypeManage.restoreValue(retainInfo.baseTypeManage.getValue());
				baseTypeManage.addTextWatchListener();
			}
			else
			{
				Intent in=getIntent();
				if(in!=null)
				{
					// A passed-in record always opens in the note editor, whatever type was last
					// used.
					mOrgInfo =in.getParcelableExtra(EXTRA_VALUE);
					if(mOrgInfo!=null)
						mSelecttype=SEL_NOTE;
				}
				if(mOrgInfo==null)
				{
					// With no intent the action is an empty string; a null action is also safe,
					// since ACTION_SEND.equals(null) is false.
					String action=in!=null?in.getAction():"";
					if(Intent.ACTION_SEND.equals(action))
					{
						senderAction(in);
					}
					else
					{
						// A value of -1 means no draft; the back dialog's cancel button stores the
						// current text and type here.
						int btype=MyTool.getShareInt(mContext,"share_addbacktype", -1);
						if(btype!=-1)
						{
							mSelecttype=btype;
							String strtext=MyTool.getShareString(mContext, "share_add_value", "");
							BaseTypeManage typeBackManage=showSelType(mSelecttype,false);
							typeBackManage.restoreValue(strtext);
							typeBackManage.addTextWatchListener();
						}
						else {
							BaseTypeManage baseTypeManage=showSelType(mSelecttype,false);
							baseTypeManage.addTextWatchListener();
						}
					}
				}
				else
				{
					BaseTypeManage baseTypeManage=showSelType(mSelecttype,false);
					baseTypeManage.restoreValue(mOrgInfo.barcodeString);
					baseTypeManage.addTextWatchListener();
				}
			}
	}
	/**
	 * True once a share intent has been handled; it stops saves from updating the type and draft
	 * preferences and is carried through RetainInfo.
	 */
	private Boolean mbSenderMode=false;
	@SuppressLint("NewApi")
	private void senderAction(Intent intent){
		String orignString="";
		String action=intent!=null?intent.getAction():"";
		if(Intent.ACTION_SEND.equals(action))
		{
			String type=intent.getType();
			mbSenderMode=true;
			mOrgInfo=null;
			Debugs.e(TAG, "type:"+type);
				if("text/plain".equals(type))
				{
					String	text=intent.getStringExtra(Intent.EXTRA_TEXT);
					// A missing or empty EXTRA_TEXT leaves the note empty.
					orignString=(!TextUtils.isEmpty(text))?text:orignString;
					BaseTypeManage baseTypeManage=showSelType(SEL_NOTE,false);
					baseTypeManage.restoreValue(orignString);
					baseTypeManage.addTextWatchListener();
				}
				else if("text/x-vcard".equals(type))
				{
					Debugs.e(TAG, "type:test");
					String nameString="";
					String phoneString="";
					String emailString="";
					String addressString="";
					String orgString="";
					Bundle bd=intent.getExtras();
					if(bd!=null)
					{
						 // Copies only the extras whose keys are contact data item types, each
						 // through toString; other keys are only logged.
						 Set<String> keys = bd.keySet();  
						  Iterator<String> it = keys.iterator();  
						  while(it.hasNext()){  
						    String key = it.next();  
						    Debugs.e(TAG,"["+key+"="+bd.get(key)+"]"); 
						    if(key.equals("vnd.android.cursor.item/name"))
						    		nameString=bd.get(key).toString();
						    if(key.equals("vnd.android.cursor.item/phone_v2"))
						    	phoneString=bd.get(key).toString();
						    if(key.equals("vnd.android.cursor.item/email_v2"))
						    	emailString=bd.get(key).toString();
						    if(key.equals("vnd.android.cursor.item/postal-address_v2"))
						    	addressString=bd.get(key).toString();
						    if(key.equals("vnd.android.cursor.item/organization"))
						    	orgString=bd.get(key).toString();
						  } 
					}
					ContactManage contactManage=(ContactManage)showSelType(SEL_CONTACT,false);
					contactManage.addTextWatchListener();
					// A contact name is required; without one a toast is shown and nothing is
					// saved.
					if(!TextUtils.isEmpty(nameString))
					{
						contactManage.mNameEditText.setText(nameString);
						// contact edit types: 0 phone, 1 organization, 2 address, 3 email
						if(!TextUtils.isEmpty(emailString))
							contactManage.buildLayout(contactManage.CONTACT_TYPE_MAIL, "", "", "", false);
						// Rows are built here for mail, address and organisation only; the loop
						// below fills a phone row only if mChildInfos already holds one.
						if(!TextUtils.isEmpty(addressString))
							contactManage.buildLayout(contactManage.CONTACT_TYPE_ADR, "", "", "", false);
						if(!TextUtils.isEmpty(orgString))
							contactManage.buildLayout(contactManage.CONTACT_TYPE_CMP, "", "", "", false);
						// Each row gets the matching value by its contact type; organisation rows
						// use the type_cmp_name field, the others type_normal_value.
						for(ChildInfo childInfo:contactManage.mChildInfos)
						{
							if(childInfo.contacttype==contactManage.CONTACT_TYPE_PHONE&&!TextUtils.isEmpty(phoneString))
									((EditText)childInfo.childView.findViewById(R.id.type_normal_value)).setText(phoneString);
							if(childInfo.contacttype==contactManage.CONTACT_TYPE_MAIL&&!TextUtils.isEmpty(emailString))
								((EditText)childInfo.childView.findViewById(R.id.type_normal_value)).setText(emailString);
							if(childInfo.contacttype==contactManage.CONTACT_TYPE_ADR&&!TextUtils.isEmpty(addressString))
								((EditText)childInfo.childView.findViewById(R.id.type_normal_value)).setText(addressString);
							if(childInfo.contacttype==contactManage.CONTACT_TYPE_CMP&&!TextUtils.isEmpty(orgString))
								((EditText)childInfo.childView.findViewById(R.id.type_cmp_name)).setText(orgString);
						}
						// Saves at once; on success this opens the share screen and finishes, so
						// the user does not confirm a shared contact.
						onClickConfirm();
					}
					else
					{
						Toast.makeText(mContext, getString(R.string.toast_share_contact_fault), Toast.LENGTH_LONG).show();
					}
				}
				else
				{
					// Any other MIME type is treated as an image stream: the note editor is shown
					// as a fallback, then the image is cropped and decoded.
					Uri uri = intent.getParcelableExtra(Intent.EXTRA_STREAM);
					showSelType(SEL_NOTE,false);
					if(uri!=null)
					{
						cropPhoto(uri);
					}
				}
			
		}
	}
	/**
	 * Requires a non-null URI; cropPhoto checks for null before calling it.
	 */
	public static boolean isMediaDocument(Uri uri) {
		return "com.android.providers.media.documents".equals(uri.getAuthority());
	}
	@TargetApi(Build.VERSION_CODES.KITKAT)
	public void cropPhoto(Uri uri) {
		if (uri == null) {
			return;
		}
		// file: URIs go to cropCameraImg, which asks for a 96-pixel JPEG instead of 196 pixels.
		if (uri.toString().startsWith("file")) {
			cropCameraImg(uri);
			return;
		}
		if (isKitKat && isMediaDocument(uri)) {
			String wholeID = DocumentsContract.getDocumentId(uri);
			String id = wholeID.split(":")[1];
			Uri contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
			uri = Uri.parse(contentUri + "/" + id);
		}
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("outputX", 196);
		intent.putExtra("outputY", 196);
		intent.putExtra("crop", "true");
		if(Build.MANUFACTURER.equals("HUAWEI"))
		{
			intent.putExtra("aspectX", 9998);
			intent.putExtra("aspectY", 9999);
		}
		else
		{
			intent.putExtra("aspectX", 1);
			intent.putExtra("aspectY", 1);
		}

		intent.putExtra("scale", true);

		// 图像不进行人脸识别
		intent.putExtra("noFaceDetection", true);

		// Makes the crop activity return the bitmap in the "data" extra, which onActivityResult
		// reads.
		intent.putExtra("return-data", true);
		// If no activity handles the crop action, the exception is caught and only a toast is
		// shown.
		try {
			mContext.startActivityForResult(intent, RESULT_CROPPHOTO);
		} catch (Exception ex) {
			Toast.makeText(mContext, getString(R.string.not_found_crop), Toast.LENGTH_SHORT).show();

		}
	}
	/**
	 * Same crop request as cropPhoto, but with a JPEG output format and a 96-pixel output size.
	 */
	public void cropCameraImg(Uri uri) {
		Intent in = new Intent("com.android.camera.action.CROP");
		in.setDataAndType(uri, "image/*");
		in.putExtra("outputFormat", "JPEG");
		in.putExtra("outputX", 96);
		in.putExtra("outputY", 96);
		in.putExtra("crop", "true");
		if(Build.MANUFACTURER.equals("HUAWEI"))
		{
			in.putExtra("aspectX", 9998);
			in.putExtra("aspectY", 9999);
		}
		else
		{
			in.putExtra("aspectX", 1);
			in.putExtra("aspectY", 1);
		}

		in.putExtra("scale", true);

		// 图像不进行人脸识别
		in.putExtra("noFaceDetection", true);

		in.putExtra("return-data", true);
		try {
			mContext.startActivityForResult(in, RESULT_CROPPHOTO);
		} catch (Exception ex) {
			Toast.makeText(mContext, getString(R.string.not_found_crop), Toast.LENGTH_SHORT).show();

		}
	}
	private void saveIntent(BarInfo info,int value){
		Intent in=new Intent();
		in.putExtra(DetailActivity.EXTRA_ADDBACK, info);
		setResult(RESULT_OK, in);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.addhis_confirm:
			onClickConfirm();
			break;
		case R.id.addhis_more:
			createMoreItems(v);
			break;
		case R.id.addhis_typeslay:
			createActionItems(v);
			break;
		default:
			break;
		}
	}
	/**
	 * saveResult returns null when nothing is saved, and then the screen stays open. On success
	 * outside sender mode, the type is remembered as the next default and any draft is cleared
	 * before the share screen opens.
	 */
	public void onClickConfirm(){
		BarInfo barInfo=getBaseTypeManage(mSelecttype).saveResult(mDbFun,mOrgInfo);
		if(!mbSenderMode&&barInfo!=null)
		{
			MyTool.setShareInt(mContext, "share_addtype", mSelecttype);
			MyTool.setShareString(mContext, "share_add_value", "");
			MyTool.setShareInt(mContext,"share_addbacktype", -1);
		}
		if(barInfo!=null)
		{
			HistoryActivity.launchShareMode(mContext, barInfo);
			finish();
		}
	}
	/**
	 * Hides all five editors, then shows the requested one and updates the title and mSelecttype.
	 * checkState true attaches the text watcher, which is used when the user switches editors. An
	 * unknown type leaves every editor hidden, keeps mSelecttype and returns null.
	 */
	private BaseTypeManage showSelType(int type,boolean checkState){
		mBarcodeManage.setVisiable(false);
		mNoteManage.setVisiable(false);
		mWifiManage.setVisiable(false);
		mSmsManage.setVisiable(false);
		mContactManage.setVisiable(false);
		switch (type) {
		case SEL_NOTE:
			mNoteManage.setVisiable(true);
			mShowTypeTextView.setText(getString(R.string.note));
			mSelecttype=type;
			if(checkState)
				mNoteManage.addTextWatchListener();
			return mNoteManage;
		case SEL_BARCODE:
			mBarcodeManage.setVisiable(true);
			mShowTypeTextView.setText(getString(R.string.barcode));
			mSelecttype=type;
			if(checkState)
				mBarcodeManage.addTextWatchListener();
			return mBarcodeManage;
		case SEL_SMS:
			mSmsManage.setVisiable(true);
			mShowTypeTextView.setText(getString(R.string.sms));
			mSelecttype=type;
			if(checkState)
				mSmsManage.addTextWatchListener();
			return mSmsManage;
		case SEL_WIFI:
			mWifiManage.setVisiable(true);
			mShowTypeTextView.setText(getString(R.string.wifi));
			mSelecttype=type;
			if(checkState)
				mWifiManage.addTextWatchListener();
			return mWifiManage;
		case SEL_CONTACT:
			mContactManage.setVisiable(true);
			mShowTypeTextView.setText(getString(R.string.contact));
			mSelecttype=type;
			if(checkState)
				mContactManage.addTextWatchListener();
			return mContactManage;
		default:
			break;
		}
		return null;
	}
	/**
	 * Same mapping as showSelType but without changing any views; it is used by the save, back-key
	 * and retain paths.
	 */
	private BaseTypeManage getBaseTypeManage(int type){
		switch (type) {
		case SEL_NOTE:
				return mNoteManage;
		case SEL_BARCODE:
				return mBarcodeManage;
		case SEL_SMS:
			return mSmsManage;
		case SEL_WIFI:
			return mWifiManage;
		case SEL_CONTACT:
			return mContactManage;
		default:
			break;
		}
		return null;
	}
	/**
	 * Carries the current editor across a configuration change. After recreation, the type, the
	 * edited record, the sender mode and getValue() are read back.
	 */
	public class RetainInfo{
		public BaseTypeManage baseTypeManage;
		public int selType;
		public BarInfo orgInfo;
		public Boolean senderMode;
	}
	@Override
	public RetainInfo onRetainCustomNonConfigurationInstance() {
		RetainInfo info=new RetainInfo();
		BaseTypeManage baseTypeManage=getBaseTypeManage(mSelecttype);
		info.baseTypeManage=baseTypeManage;
		info.selType=mSelecttype;
		info.orgInfo=mOrgInfo;
		info.senderMode=mbSenderMode;
		if(baseTypeManage instanceof ContactManage)
		{
			ContactManage manage=(ContactManage)baseTypeManage;
			Map<Integer, ViewGroup> mContainerMap=manage.mContainerMap;
			if(mContainerMap!=null)
			{
				Collection<ViewGroup> emailgroupCol=mContainerMap.values();
				for(ViewGroup vg:emailgroupCol)
				{
					 
				}
			}
		}
		return info;
	}
	 /**
	  * Static and called from DecodeAsync's background thread. It returns null when DecodeHandler
	  * finds no code. typeString holds the parsed result type that later picks the editor, and
	  * orgString holds the raw text restored into it. The display text is copied to the clipboard
	  * when share_copy is set.
	  */
	 public static BarInfo decodeImg(Activity activity,Bitmap bitmap,ImageScanner scanner) {
	        Result rawResult = DecodeHandler.decode(bitmap,scanner);
	        BarInfo barInfo=null;
	        if (rawResult != null) {
	        	Debugs.e(TAG, "decode img successed");
	            ResultHandler resultHandler = ResultHandlerFactory
	                    .makeResultHandler(activity, rawResult);
	            CharSequence displayText = resultHandler.getDisplayContents();
	             barInfo=new BarInfo();
	             barInfo.barcodeString=displayText.toString();
	             barInfo.typeString=resultHandler.getType().toString();
	             barInfo.formatTypeString=rawResult.getBarcodeFormat().toString();
	             barInfo.time=System.currentTimeMillis();
	             barInfo.orgString=rawResult.getText();
	             Debugs.e(TAG, "org text:"+rawResult.getText());
	             if(MyTool.getShareBoolean(activity, "share_copy", false))
					UrlGet.ClipToBoard(activity,barInfo.barcodeString);
	        }
	        return barInfo;
	    }
	    
	@SuppressLint("NewApi")
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Results other than RESULT_OK are ignored, including a cancelled crop.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case REQUEST_APP:
				String httpAdress = "market://details?id=" + data.getStringExtra(AppListActivity.EXTRA_APP);
				Debugs.e(TAG, "pack:" + httpAdress);
				showSelType(SEL_NOTE,true);
				String oldString = mNoteManage.getValue();
				mNoteManage.restoreValue(oldString + httpAdress + " ");
				break;
			case REQUEST_PHOTO:
				Uri uri = data.getData();
				if (uri != null) {
					cropPhoto(uri);
				}
				break;
			case RESULT_CROPPHOTO:
					// A crop without extras gives a null bitmap; doInBackground then returns null
					// and the decode_failed toast is shown.
					if(data==null)
						return;
					Bitmap bitmap = data.getExtras() == null ? null : data.getExtras().getParcelable("data");
					// From Honeycomb on, executeOnExecutor with THREAD_POOL_EXECUTOR runs the
					// decode on the shared thread pool.
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
						mDecodeAsync=new DecodeAsync();
						mDecodeAsync.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, bitmap );
					} else {
						mDecodeAsync=new DecodeAsync();
						mDecodeAsync.execute(bitmap);
					}
				break;
			case REQUEST_CONTACT_TYPE:
				ContactManage contactManage = (ContactManage) getBaseTypeManage(SEL_CONTACT);
				// If the extra is missing, -1 is passed to buildLayout as the type.
				int type = data.getIntExtra(MoreTypeDlg.EXTRA_OTHERS, -1);
				contactManage.buildLayout(type, "", "", "",true);
				break;
			default:
				break;
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (getBaseTypeManage(mSelecttype).isChange()) {
				showDialog(DLG_SAVERESULT);
				return true;
			}
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	@Override
	protected Dialog onCreateDialog(int id) {
		switch (id) {
		case DLG_SAVERESULT: {
			CtrlDialog.Builder builder = new CtrlDialog.Builder(this);
			// Cancel keeps the current text and type as a draft that bindView restores on the next
			// visit; confirm discards them by setting share_addbacktype to -1.
			builder.setTitle(getString(R.string.dialog_tip)).setMessage(getString(R.string.delete_current_content))
					.setNegativeButton(getString(R.string.cancel),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
									String selString=getBaseTypeManage(mSelecttype).getValue();
									MyTool.setShareString(mContext, "share_add_value", selString);
									MyTool.setShareInt(mContext,"share_addbacktype", mSelecttype);
									Debugs.e(TAG, "backtype:"+mSelecttype);
									finish();
								}
							})
					.setPositiveButton(getString(R.string.confirm),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
									MyTool.setShareInt(mContext,"share_addbacktype", -1);
									finish();
								}
							});
			return builder.create();
		}
		default:
			return super.onCreateDialog(id);
		}
	}
	/**
	 * Closes the keyboard, then anchors a type menu to the tapped view, pulled up by a negative
	 * top margin. qa is overwritten on each call, so each item's listener dismisses the most
	 * recent menu.
	 */
	private void createActionItems(View actionView) {
		UrlGet.closeKeyboard(mContext, getCurrentFocus());
		qa = new QuickAction(mContext, actionView);
		int marginTop = getResources().getDimensionPixelOffset(R.dimen.history_pop_margin);
		qa.setMarginTop(-marginTop);
		qa.setWidth(getResources().getDimensionPixelOffset(R.dimen.history_qa_more));
		qa.setAnimStyle(QuickAction.ANIM_AUTO);
		ActionItem noteItem = new ActionItem();
		noteItem.setTitle(getString(R.string.note));
		// Handler for clicking action item
		noteItem.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				showSelType(SEL_NOTE,true);
				qa.dismiss();
			}
		});
		ActionItem barcodeItem = new ActionItem();
		barcodeItem.setTitle(getString(R.string.barcode));

		barcodeItem.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				showSelType(SEL_BARCODE,true);
				qa.dismiss();
			}
		});
		ActionItem contactItem = new ActionItem();
		contactItem.setTitle(getString(R.string.contact));

		contactItem.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				showSelType(SEL_CONTACT,true);
				qa.dismiss();
			}
		});
		ActionItem wifiItem = new ActionItem();
		wifiItem.setTitle(getString(R.string.wifi));

		wifiItem.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				showSelType(SEL_WIFI,true);
				qa.dismiss();
			}
		});
		ActionItem smsItem = new ActionItem();
		smsItem.setTitle(getString(R.string.sms));

		smsItem.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				showSelType(SEL_SMS,true);
				qa.dismiss();
			}
		});

		qa.addActionItem(noteItem);
		qa.addActionItem(barcodeItem);
		qa.addActionItem(contactItem);
		qa.addActionItem(wifiItem);
		qa.addActionItem(smsItem);
		qa.show();
	}
	/**
	 * Offers three actions: pick an app to link (REQUEST_APP); pick an image to crop and decode
	 * (REQUEST_PHOTO); leave without saving, which clears the draft.
	 */
	private void createMoreItems(View showView) {
		qa = new QuickAction(mContext, showView);
		int marginTop = getResources().getDimensionPixelOffset(R.dimen.history_pop_margin);
		qa.setMarginTop(-marginTop);
		qa.setWidth(getResources().getDimensionPixelOffset(R.dimen.history_qa_more));
		qa.setAnimStyle(QuickAction.ANIM_AUTO);

		ActionItem shareItem = new ActionItem();
		shareItem.setTitle(getString(R.string.share_app));
		// Handler for clicking action item
		shareItem.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				qa.dismiss();
				AppListActivity.launch(mContext, REQUEST_APP);
			}
		});

		ActionItem decodeItem = new ActionItem();
		decodeItem.setTitle(getString(R.string.decode_image));

		decodeItem.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				qa.dismiss();
				UrlGet.doSelectImageFromLoacal(mContext, REQUEST_PHOTO);
			}
		});
		ActionItem notsaveItem = new ActionItem();
		notsaveItem.setTitle(getString(R.string.not_save));

		notsaveItem.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				qa.dismiss();
				MyTool.setShareInt(mContext,"share_addbacktype", -1);
				finish();
			}
		});
		qa.addActionItem(shareItem);
		qa.addActionItem(decodeItem);
		qa.addActionItem(notsaveItem);
		qa.show();
	}
	/**
	 * Inner class that shows the progress bar while decoding and then saves the result, using this
	 * activity's fields.
	 */
	public class DecodeAsync extends AsyncTask<Bitmap, Void, BarInfo> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			mProgressBar.setVisibility(View.VISIBLE);
		}

		@Override
		protected void onPostExecute(BarInfo result) {
			super.onPostExecute(result);
			mProgressBar.setVisibility(View.GONE);
			if(result!=null){
				// Picks the editor from the parsed type: WIFI, SMS, ADDRESSBOOK, PRODUCT or ISBN
				// map to their editors and any other type falls back to note; for example a WIFI
				// result opens SEL_WIFI.
				int selType=SEL_NOTE;
				if(result.typeString.equals(ParsedResultType.WIFI.toString()))
					selType=SEL_WIFI;
				else if(result.typeString.equals(ParsedResultType.SMS.toString()))
					selType=SEL_SMS;
				else if(result.typeString.equals(ParsedResultType.ADDRESSBOOK.toString()))
					selType=SEL_CONTACT;
				else if(result.typeString.equals(ParsedResultType.PRODUCT.toString())||result.typeString.equals(ParsedResultType.ISBN.toString()))
					selType=SEL_BARCODE;
				
				showSelType(selType,true);
				// Restores the raw decoded text (orgString), not the display text.
				getBaseTypeManage(selType).restoreValue(result.orgString);
				BaseTypeManage baseTypeManage=getBaseTypeManage(mSelecttype);
				// Saves without user confirmation; unlike onClickConfirm, success opens
				// DetailActivity instead of the share screen.
				BarInfo barInfo=baseTypeManage.saveResult(mDbFun,mOrgInfo);
				if(!mbSenderMode&&barInfo!=null)
				{
					MyTool.setShareInt(mContext, "share_addtype", mSelecttype);
					MyTool.setShareString(mContext, "share_add_value", "");
					MyTool.setShareInt(mContext,"share_addbacktype", -1);
				}
				if(barInfo!=null)
				{
					DetailActivity.launch(mContext, barInfo);
					finish();
				}
			}
			else
			{
				Toast.makeText(mContext, getString(R.string.decode_failed), Toast.LENGTH_SHORT).show();
			}
		}

		@Override
		protected BarInfo doInBackground(Bitmap... params) {
			BarInfo barInfo=null;
			Bitmap bitmap=params[0];
			if(bitmap!=null){
				int time=1;
				for(int i=0;i<time;i++){
					barInfo=decodeImg(mContext,bitmap,scanner);
					if(barInfo!=null)
						break;
				}
			}
			return barInfo;
		}

	}
	@Override
	protected void onDestroy() {
		// Detaches all five watchers and cancels any running decode; with cancel(true), AsyncTask
		// calls onCancelled instead of onPostExecute, so no save runs on a destroyed activity.
		mNoteManage.removeTextWatchListener();
		mBarcodeManage.removeTextWatchListener();
		mWifiManage.removeTextWatchListener();
		mSmsManage.removeTextWatchListener();
		mContactManage.removeTextWatchListener();
		if(mDecodeAsync!=null)
			mDecodeAsync.cancel(true);
		super.onDestroy();
	}
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Runs the share handling again for the new intent; getIntent() still returns the original
		// one, because setIntent is not called.
		senderAction(intent);
	}
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		// Input is restored from RetainInfo in bindView() instead.
	}
	
}
