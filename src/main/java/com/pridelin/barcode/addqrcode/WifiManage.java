/*
 * Builds and edits a WIFI: QR payload from an account field, a password field and a security type
 * picked from a popup. getValue maps the shown type label to a token (WPA, WEP or nopass) and
 * escapes the text fields, saveResult validates the fields and stores the payload as a QR_CODE
 * history record through DbFun, and restoreValue parses a saved payload back into the views.
 * WIFI_TYPE is the shared label list that ties the popup, the token mapping and the validation
 * together.
 */
package com.pridelin.barcode.addqrcode;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.google.zxing.client.android.result.ResultHandler;
import com.google.zxing.client.android.result.ResultHandlerFactory;
import com.google.zxing.client.result.ResultParser;
import com.pridelin.barcode.R;
import com.pridelin.barcode.ctrl.ActionItem;
import com.pridelin.barcode.ctrl.Debugs;
import com.pridelin.barcode.ctrl.QuickAction;
import com.pridelin.barcode.db.DbFun;
import com.pridelin.barcode.member.BarInfo;

public class WifiManage extends BaseTypeManage implements View.OnClickListener{
	
	/**
	 * Field initialisers run after super(activity) returns, so mContext is read only once the
	 * superclass constructor has finished; index 2 is the "no password" entry that several methods
	 * test against.
	 */
	public final String[] WIFI_TYPE = new String[]{"WPA/WPA2","WEP",mContext.getString(R.string.none)};

	public EditText mAccountEditText, mPasswordEditText;
	public LinearLayout mMainLayout;
	public TextView mTypeTextView;
	public QuickAction qa;


	public WifiManage(Activity activity) {
		super(activity);
	}

	@Override
	public void findView() {
		mMainLayout = (LinearLayout) mContext.findViewById(R.id.addwifi_layout);
		mAccountEditText = (EditText) mContext.findViewById(R.id.addwifi_account);
		mPasswordEditText = (EditText) mContext.findViewById(R.id.addwifi_password);
		mTypeTextView = (TextView) mContext.findViewById(R.id.addwifi_type);
		bindView();
	}

	private void bindView() {
		// A fresh form starts with the WPA/WPA2 label.
		mTypeTextView.setText(WIFI_TYPE[0]);
		mTypeTextView.setOnClickListener(this);
	}

	public void createWifiTypeActions(View v) {
		// A new popup is built on each click, with one item per WIFI_TYPE label.
		qa = new QuickAction(mContext, v);
		qa.setWidth(mContext.getResources().getDimensionPixelOffset(
				R.dimen.history_qa_more));
		qa.setAnimStyle(QuickAction.ANIM_AUTO);

		for (final String type : WIFI_TYPE) {
			ActionItem nextItem = new ActionItem();
			nextItem.setTitle(type);
			nextItem.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					qa.dismiss();
					mTypeTextView.setText(type);
					// Choosing the "none" label clears and disables the password field and moves
					// focus to the account, and any other choice enables the password again.
					if(WIFI_TYPE[2].equals(type)){
						mPasswordEditText.setText("");
						mPasswordEditText.setEnabled(false);
						mAccountEditText.requestFocus();
					}else{
						mPasswordEditText.setEnabled(true);
					}
				}
			});
			qa.addActionItem(nextItem);
		}
		qa.show();
	}

	/**
	 * Maps by label, not by index: the "none" label gives nopass, "WEP" gives WEP, and any other
	 * text, including an unexpected label, gives WPA.
	 */
	private String getWifiTypeToken(String type) {
		if(type.equals(WIFI_TYPE[2])){
			return "nopass";
		}else if(type.equals(WIFI_TYPE[1])){
			return "WEP";
		}else{
			return "WPA";
		}
	}

	/**
	 * Reverse of getWifiTypeToken. An empty token gives an empty label, and an unrecognised token
	 * falls back to the WPA label.
	 */
	private String getWifiTypeLabel(String type) {
		if(TextUtils.isEmpty(type)){
			return "";
		}else if(type.equals("WPA")){
			return WIFI_TYPE[0];
		}else if(type.equals("WEP")){
			return WIFI_TYPE[1];
		}else if(type.equals("nopass")){
			return WIFI_TYPE[2];
		}else {
			return WIFI_TYPE[0];
		}
	}

	@Override
	public BarInfo saveResult(DbFun dbFun, BarInfo history) {
		
		String wifi = getValue().trim();
		// getValue adds the WIFI: prefix only when the account or the password has text, so both
		// being empty ends up here, shows a message and closes the activity.
		if (!wifi.startsWith("WIFI:")) {
			Toast.makeText(mContext, mContext.getString(R.string.save_not_empty), Toast.LENGTH_SHORT).show();
			mContext.finish();
			return null;
		}
		// An empty account (password only) is reported, but the activity stays open for
		// correction.
		if(TextUtils.isEmpty(mAccountEditText.getText().toString().trim())){
			Toast.makeText(mContext, mContext.getString(R.string.account_not_empty), Toast.LENGTH_SHORT).show();
			return null;
		}
		String type = mTypeTextView.getText().toString();
		// A password is required unless the "none" type is selected.
		if(!WIFI_TYPE[2].equals(type)){
			if(TextUtils.isEmpty(mPasswordEditText.getText().toString())){
				Toast.makeText(mContext, mContext.getString(R.string.passwd_not_empty), Toast.LENGTH_SHORT).show();
				return null;
			}
		}
		Debugs.e("star", "text:"+wifi);
		Result rawResult = new Result(wifi, null, null, BarcodeFormat.QR_CODE);
        ResultHandler resultHandler = ResultHandlerFactory.makeResultHandler(mContext, rawResult);
        Debugs.e("star", "confirm:"+resultHandler.getDisplayContents()+";"+resultHandler.getType());
        BarInfo newInfo = new BarInfo();
        newInfo.orgString = rawResult.getText();
        newInfo.barcodeString = resultHandler.getDisplayContents().toString();
        newInfo.typeString = resultHandler.getType().toString();
        newInfo.formatTypeString = rawResult.getBarcodeFormat().toString();
        newInfo.time = System.currentTimeMillis();
        return dbFun.addHistory(mContext, newInfo,history);
	}

	@Override
	public String getValue() {
		String account = mAccountEditText.getText().toString();
		String passwd = mPasswordEditText.getText().toString();
		String type = getWifiTypeToken(mTypeTextView.getText().toString());
		String wifiString = "";
		// \ ; , : and " are escaped with a backslash, as the WIFI: format asks.
		if(!TextUtils.isEmpty(account)){
			// For example, account my;net with password p"w and type WPA gives
			// WIFI:S:my\;net;P:p\"w;T:WPA;.
			wifiString+="S:"+account.replaceAll("([\\\\;,:\"])", "\\\\$1")+";";
		}
		if(!TextUtils.isEmpty(passwd)){
			wifiString+="P:"+passwd.replaceAll("([\\\\;,:\"])", "\\\\$1")+";";
		}
		// Without S: or P: content, the result lacks the WIFI: prefix and is just "T:...;", which
		// saveResult rejects.
		if(!TextUtils.isEmpty(wifiString)){
			wifiString = "WIFI:"+wifiString;
		}
		// The type field is appended in every case, after the prefix decision.
		wifiString+="T:"+type+";";
		return wifiString;
	}

	@Override
	public void restoreValue(String value) {
		Debugs.e("star", "wifimanage restore:"+value);
		if(!TextUtils.isEmpty(value)){
			// Each field is read as the text after its prefix up to the ';' terminator. The
			// account is only overwritten when the payload has one, while the password is always
			// set from the payload.
			String account = ResultParser.matchSinglePrefixedField("S:", value, ';', false);
			if(!TextUtils.isEmpty(account)){
				mAccountEditText.setText(account);
			}
			mPasswordEditText.setText(ResultParser.matchSinglePrefixedField("P:", value, ';', false));
			String typeLabel = getWifiTypeLabel(
					ResultParser.matchSinglePrefixedField("T:", value, ';', false));
			// An empty T: field gives an empty label, which getValue later maps to WPA.
			mTypeTextView.setText(typeLabel);
			// Disables the password only when the restored type is "none".
			if(WIFI_TYPE[2].equals(typeLabel)){
				mPasswordEditText.setEnabled(false);
			}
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
		mAccountEditText.addTextChangedListener(this);
		mPasswordEditText.addTextChangedListener(this);
	}

	@Override
	public void onClick(View v) {
		// The type label is the only view registered with this click listener, in bindView.
		switch (v.getId()) {
		case R.id.addwifi_type:
			createWifiTypeActions(v);
			break;

		default:
			break;
		}
	}


	@Override
	public void removeTextWatchListener() {
		// Failures while detaching, such as fields not yet looked up, are swallowed.
		try {
			mAccountEditText.removeTextChangedListener(this);
			mPasswordEditText.removeTextChangedListener(this);
		} catch (Exception e) {
		}
	}

}
