/*
 * Popup that shows the update title and body strings with confirm and cancel buttons, passing each
 * button click to an optional callback.
 */
package com.pridelin.barcode.ctrl;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.pridelin.barcode.R;

import razerdp.basepopup.BasePopupWindow;

public class UpdatePop extends BasePopupWindow implements View.OnClickListener {
	public Button mConfirmButton;

	public Button mCancelButton;

	public TextView mTitleTextView;

	public TextView mBodyTextView;

	public Context mContext;

	public ConfirmWindow.OnBtnClick mBtnClick;

	/**
	 * With no listener set, button clicks do nothing.
	 */
	public void setBtnClickListener(ConfirmWindow.OnBtnClick click) {
		mBtnClick = click;
	}

	public UpdatePop(Context context) {
		super(context);
		// The content view must be set before the findViewById lookups below, which search it.
		setContentView(onCreateContentView());
		mContext = context;
		String title = mContext.getString(R.string.about_update_title);
		String body = mContext.getString(R.string.about_update_content);

		mTitleTextView = (TextView) findViewById(R.id.usrconfirm_title);
		mBodyTextView = (TextView) findViewById(R.id.usrconfirm_body);
		
		mConfirmButton = (Button) findViewById(R.id.usrconfirm_confirm);
		mCancelButton = (Button) findViewById(R.id.usrconfirm_cancel);
		mConfirmButton.setOnClickListener(this);
		mCancelButton.setOnClickListener(this);

		mTitleTextView.setText(title);
		mBodyTextView.setText(body);

	}

	public View onCreateContentView() {
		return createPopupById(R.layout.userconfirmactivity);
	}

	@Override
	public void onClick(View v) {
		// The id picks which callback method runs; clicks from other views are ignored.
		switch (v.getId()) {
		case R.id.usrconfirm_confirm:
			if (mBtnClick != null) {
				mBtnClick.onConfirmClick();
			}
			break;
		case R.id.usrconfirm_cancel:
			if (mBtnClick != null) {
				mBtnClick.onCancelClick();
			}
			break;
		default:
			break;
		}
	}
}
