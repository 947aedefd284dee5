/*
 * Handles the plain-text note form: one input field whose trimmed text is saved as a QR_CODE
 * history entry and can be put back for editing. findView must run before the other methods, since
 * it binds mInputEditText.
 */
package com.pridelin.barcode.addqrcode;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.google.zxing.client.android.result.ResultHandler;
import com.google.zxing.client.android.result.ResultHandlerFactory;
import com.pridelin.barcode.R;
import com.pridelin.barcode.ctrl.Debugs;
import com.pridelin.barcode.db.DbFun;
import com.pridelin.barcode.member.BarInfo;

public class NoteManage extends BaseTypeManage {

	public EditText mInputEditText;

	public NoteManage(Activity context) {
		super(context);
	}
	@Override
	public void findView() {
		mInputEditText = (EditText) mContext.findViewById(R.id.addhis_input);
		bindView();
	}

	/**
	 * A blank note finishes the activity without a message and returns null. Otherwise zxing's
	 * handler derives the display contents and type that are stored with the raw text.
	 */
	@Override
	public BarInfo saveResult(DbFun dbFun, BarInfo barInfo) {
		String note = getValue().trim();
		if(TextUtils.isEmpty(note)){
			mContext.finish();
			return null;
		}
		Debugs.e("star", "text:"+note);
		Result rawResult = new Result(note,null, null, BarcodeFormat.QR_CODE);
		ResultHandler resultHandler = ResultHandlerFactory.makeResultHandler(mContext, rawResult);
		Debugs.e("star", "confirm:"+resultHandler.getDisplayContents()+";"+resultHandler.getType());
		BarInfo newInfo = new BarInfo();
		newInfo.orgString = rawResult.getText();
		newInfo.barcodeString = resultHandler.getDisplayContents().toString();
		newInfo.typeString = resultHandler.getType().toString();
		newInfo.formatTypeString = rawResult.getBarcodeFormat().toString();
		newInfo.time = System.currentTimeMillis();
		return dbFun.addHistory(mContext, newInfo, barInfo);
	}
	@Override
	public String getValue() {
		return mInputEditText.getText().toString().trim();
	}
	/**
	 * Clears any existing text, then appends, so the field ends up holding exactly text.
	 */
	@Override
	public void restoreValue(String text) {
		Debugs.e("star", "notemanage restore");
		if(!TextUtils.isEmpty(mInputEditText.getText().toString())){
			mInputEditText.setText("");
		}
		mInputEditText.append(text);
	}
	private void bindView() {
		
	}
	@Override
	public void setVisiable(boolean show) {
		if(show){
			mInputEditText.setVisibility(View.VISIBLE);
		}else{
			mInputEditText.setVisibility(View.GONE);
		}
		
	}
	/**
	 * mHasAddListener makes this run once; removing first prevents a second registration of the
	 * same watcher.
	 */
	@Override
	public void addTextWatchListener() {
		if(!mHasAddListener){
			mHasAddListener = true;
			removeTextWatchListener();
			mInputEditText.addTextChangedListener(this);
		}
	}
	@Override
	public void removeTextWatchListener() {
		try{
			mInputEditText.removeTextChangedListener(this);
		}catch (Exception e) {
		}
	}

}
