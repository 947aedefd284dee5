/*
 * Manages a free-text barcode field on an add-record screen: findView looks up the field, its
 * container and a clear icon, then the inherited text watcher flags edits and shows the clear icon
 * only while text is present. saveResult checks the trimmed text, classifies it and stores it
 * through DbFun. findView must run first, since every view field is null until then.
 */
package com.pridelin.barcode.addqrcode;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.client.result.ParsedResultType;
import com.pridelin.barcode.R;
import com.pridelin.barcode.ctrl.Debugs;
import com.pridelin.barcode.db.DbFun;
import com.pridelin.barcode.member.BarInfo;

public class BarcodeManage extends BaseTypeManage implements View.OnClickListener{
	
	public EditText mBarcodeEditText;
	public LinearLayout mMainLayout;
	public ImageView mClearImageView;
	
	public BarcodeManage(Activity activity){
		super(activity);
	}
	

	public void findView(){
		mBarcodeEditText =(EditText)mContext.findViewById(R.id.addhis_barcode);
		mMainLayout = (LinearLayout)mContext.findViewById(R.id.addhis_barcodeMain);
		mClearImageView = (ImageView)mContext.findViewById(R.id.addhis_barcode_clear);
		bindView();
	}
	
	private void bindView(){
		mClearImageView.setOnClickListener(this);
	}
	
	
	public String getValue(){
		return mBarcodeEditText.getText().toString().trim();
	}

	public BarInfo saveResult(DbFun dbFun,BarInfo barInfo) {
		// Empty input shows a toast and closes the activity; input under 8 characters only shows a
		// toast and keeps it open; both return null so nothing is stored.
		String text = getValue();
		if (TextUtils.isEmpty(text)) {
			Toast.makeText(mContext, mContext.getString(R.string.save_not_empty), Toast.LENGTH_SHORT).show();
			mContext.finish();
			return null;
		}
		if(text.length() < 8){
			Toast.makeText(mContext, mContext.getString(R.string.barcode_length_more_than_8), Toast.LENGTH_SHORT).show();
			return null;
		}else{
			BarInfo info = new BarInfo();
			String type = ParsedResultType.PRODUCT.toString();
			// Only text of exactly 13 characters gets EAN_13, and a 978, 979 or 977 prefix also
			// makes it ISBN, so "9781234567897" is stored as ISBN/EAN_13 while "12345678" stays
			// PRODUCT with no format set here.
			if(text.length() == 13){
				if(text.startsWith("979")||text.startsWith("978")||text.startsWith("977")){
					type = ParsedResultType.ISBN.toString();
				}
				info.formatTypeString = BarcodeFormat.EAN_13.toString();
			}
			info.barcodeString = text;
			info.orgString = text;
			info.typeString = type;
			info.time = System.currentTimeMillis();
			return dbFun.addHistory(mContext, info, barInfo);
		}
	}


	@Override
	public void setVisiable(boolean visiable) {
		if(visiable){
			mBarcodeEditText.setVisibility(View.VISIBLE);
			mMainLayout.setVisibility(View.VISIBLE);
		}else{
			mBarcodeEditText.setVisibility(View.GONE);
			mMainLayout.setVisibility(View.GONE);
		}
	}


	@Override
	public void restoreValue(String value) {
		// Clearing first means append leaves the field equal to value rather than old text plus
		// value.
		if(!TextUtils.isEmpty(mBarcodeEditText.getText().toString())){
			mBarcodeEditText.setText("");
		}
		mBarcodeEditText.append(value);
		Debugs.e("star","barcode restore");
	}


	@Override
	public void addTextWatchListener() {
		if(!mHasAddListener){
			mHasAddListener = true;
			// Removing before adding keeps the watcher from being registered twice on the field.
			removeTextWatchListener();
			mBarcodeEditText.addTextChangedListener(this);
		}
	}
	
	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		super.onTextChanged(s, start, before, count);
		if(s.length() == 0){
			mClearImageView.setVisibility(View.GONE);
		}else{
			
			mClearImageView.setVisibility(View.VISIBLE);
		}
	}


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.addhis_barcode_clear:
			// Setting empty text fires onTextChanged while the watcher is attached, which hides
			// this icon again.
			mBarcodeEditText.setText("");
			break;
		}
	}


	@Override
	public void removeTextWatchListener() {
		try{
		mBarcodeEditText.removeTextChangedListener(this);
		}catch(Exception e){}
	}
}
