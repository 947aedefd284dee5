/*
 * Builds and edits the SMSTO payload for an SMS QR code from a number field and a message field.
 * findView looks up the views, getValue joins the fields as "SMSTO:number:content", saveResult
 * turns that text into a QR_CODE history record through the ZXing result handler and DbFun, and
 * restoreValue splits a saved payload back into the two fields. Text watching on both fields is
 * guarded by the inherited mHasAddListener flag.
 */
package com.pridelin.barcode.addqrcode;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.google.zxing.client.android.result.ResultHandler;
import com.google.zxing.client.android.result.ResultHandlerFactory;
import com.pridelin.barcode.R;
import com.pridelin.barcode.ctrl.Debugs;
import com.pridelin.barcode.db.DbFun;
import com.pridelin.barcode.member.BarInfo;

public class SmsManage extends BaseTypeManage{
	
	public LinearLayout mMainLayout;
	public EditText mNumberEditText,mContentEditText;
	
	public SmsManage(Activity activity) {
		super(activity);
	}
	
	
	@Override
	public void findView() {
		mMainLayout = (LinearLayout) mContext.findViewById(R.id.addsms_layout);
		mNumberEditText = (EditText) mContext.findViewById(R.id.addsms_number);
		mContentEditText = (EditText) mContext.findViewById(R.id.addsms_content);
		bindView();
	}
	
	
	private void bindView(){
		
	}


	@Override
	public BarInfo saveResult(DbFun dbFun, BarInfo history) {
		
		// getValue returns an empty string only when both fields are blank; otherwise it carries
		// the SMSTO: prefix, so a number with no message still passes this check.
		String sms = getValue().trim();
		// With nothing to encode, the user is told and the activity is closed instead of staying
		// open.
		if(TextUtils.isEmpty(sms)){ 	
			Toast.makeText(mContext, mContext.getString(R.string.save_not_empty), Toast.LENGTH_SHORT).show();
			mContext.finish();
			return null;
		}
		Debugs.e("star", "text:"+sms);
		Result rawResult = new Result(sms, null, null, BarcodeFormat.QR_CODE);
        // The handler parses the raw text as a scan result, which gives the display text and
        // result type stored next to the raw string.
        ResultHandler resultHandler = ResultHandlerFactory.makeResultHandler(mContext, rawResult);
        Debugs.e("star", "confirm:"+resultHandler.getDisplayContents()+";"+resultHandler.getType());
        BarInfo newInfo = new BarInfo();
        newInfo.orgString = rawResult.getText();
        newInfo.barcodeString = resultHandler.getDisplayContents().toString();
        newInfo.typeString = resultHandler.getType().toString();
        newInfo.formatTypeString = rawResult.getBarcodeFormat().toString();
        newInfo.time = System.currentTimeMillis();
        // The existing history record is passed through to DbFun.addHistory, and its result is
        // returned to the caller.
        return dbFun.addHistory(mContext, newInfo,history);
	}

	@Override
	public String getValue() {
		String number = mNumberEditText.getText().toString().trim();
		String content = mContentEditText.getText().toString().trim();
		String smsString = "";
		// Either field may be blank: number "123" with no content gives "SMSTO:123:", and no
		// number with content "hi" gives "SMSTO::hi".
		if(!TextUtils.isEmpty(number) && !TextUtils.isEmpty(content)){
			smsString = number+":"+content;
		}else if(!TextUtils.isEmpty(number)){
			smsString = number+":";
		}else if(!TextUtils.isEmpty(content)){
			smsString = ":"+content;
		}
		if(!TextUtils.isEmpty(smsString)){
			return "SMSTO:"+smsString;
		}
		return smsString;
	}


	@Override
	public void restoreValue(String value) {
		Debugs.e("star", "smsmanage restore");
		if(TextUtils.isEmpty(value)){
			return;
		}
		// Drops the six-character "SMSTO:" prefix that getValue writes. The first ':' after it
		// splits number from content, so later colons stay in the message, and a body with no ':'
		// leaves both fields as they were.
		String body = value.substring(6);
		int index = body.indexOf(':');
		if(index>=0){
			String content = body.substring(index+1);
			String number = body.substring(0, index);
			mNumberEditText.setText(number);
			mContentEditText.setText(content);
		}
	}


	@Override
	public void setVisiable(boolean visible) {
		if(visible){
			mMainLayout.setVisibility(View.VISIBLE);
		}else{
			mMainLayout.setVisibility(View.GONE);
		}
	}


	@Override
	public void addTextWatchListener() {
		if(mHasAddListener){
			return;
		}
		mHasAddListener = true;
		// Detaching first keeps this watcher from being registered twice on either field.
		removeTextWatchListener();
		mNumberEditText.addTextChangedListener(this);
		mContentEditText.addTextChangedListener(this);
	}


	@Override
	public void removeTextWatchListener() {
		// Failures while detaching, such as fields not yet looked up, are swallowed.
		try {
			mNumberEditText.removeTextChangedListener(this);
			mContentEditText.removeTextChangedListener(this);
		} catch (Exception e) {
		}
	}

}
