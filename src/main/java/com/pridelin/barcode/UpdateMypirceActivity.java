/*
 * Edit screen for one scanned item's name, own price and count. The item arrives as a BarInfo
 * extra through launch or, after a configuration change, in a RetainInfo that also holds the
 * unsaved field text. Any edit to the three fields sets mbChange through the TextWatcher
 * callbacks. On confirm, an edited item has all three fields written back, is saved through
 * DbFun.updateItem and is returned under DetailActivity.EXTRA_ADDBACK with RESULT_OK. Without
 * edits the screen finishes with the RESULT_CANCELED set in findView.
 */
package com.pridelin.barcode;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.pridelin.barcode.ctrl.Debugs;
import com.pridelin.barcode.db.DbFun;
import com.pridelin.barcode.member.BarInfo;
import com.pridelin.barcode.ui.detail.DetailActivity;

public class UpdateMypirceActivity extends BaseActivity implements
		View.OnClickListener, TextWatcher {

	public EditText mPriceEditText;
	public EditText mCountEditText;
	public BarInfo mBarInfo;
	public LinearLayout mConfirmButton;
	public EditText mTitleEditText;
	/**
	 * Set by onTextChanged; checked on confirm to decide whether anything is saved or returned.
	 */
	public boolean mbChange = false;
	public static final String TAG = UpdateMypirceActivity.class
			.getSimpleName();

	public Context mContext;
	public static final String EXTRA_DATA = "data";

	/**
	 * The caller gets the edited item back in onActivityResult under requestCode.
	 */
	public static void launch(Activity activity, BarInfo barInfo, int requestCode) {

		Intent intent = new Intent();

		intent.putExtra(EXTRA_DATA, barInfo);
		intent.setClass(activity, UpdateMypirceActivity.class);
		activity.startActivityForResult(intent, requestCode);

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Landscape uses the _land layout; portrait and any other value use the default one.
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {

			setContentView(R.layout.updatemypriceactivity_land);

		} else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {

			setContentView(R.layout.updatemypriceactivity);
		} else {

			setContentView(R.layout.updatemypriceactivity);
		}
		mContext = this;

		findView();
	}

	private void findView() {

		// Defaults the result to canceled, so leaving without a saved edit reports no change.
		setResult(RESULT_CANCELED);

		mPriceEditText = (EditText) findViewById(R.id.updateprice_price);
		mCountEditText = (EditText) findViewById(R.id.updateprice_count);
		mConfirmButton = (LinearLayout) findViewById(R.id.updateprice_confirm);
		mTitleEditText = (EditText) findViewById(R.id.updateprice_title);

		bindView();

	}

	private void bindView() {
		String title = "";
		String price = "";
		String countString = "";

		// After rotation the fields are filled from the retained text rather than from BarInfo, so
		// unsaved edits survive.
		if (getLastCustomNonConfigurationInstance() != null) {

			RetainInfo retainInfo = (RetainInfo) getLastCustomNonConfigurationInstance();
			mBarInfo = retainInfo.info;
			title = retainInfo.titleString;
			price = retainInfo.priceString;
			countString = retainInfo.countString;

		} else {
			Intent intent = getIntent();
			if (intent == null) {

				finish();

			}

			mBarInfo = intent
					.getParcelableExtra(UpdateMypirceActivity.EXTRA_DATA);
			if (mBarInfo == null) {

				finish();
			}

			// The title falls back to the display name, else stays empty; the barcode is not used
			// here.
			if (!TextUtils.isEmpty(mBarInfo.otherNameString)) {

				title = mBarInfo.otherNameString;

			} else if (!TextUtils.isEmpty(mBarInfo.displayString)) {

				title = mBarInfo.displayString;

			}

			// Only the user's own price is prefilled; the listed priceString is not shown for
			// editing.
			price = mBarInfo.mypriceString;

			countString = String.valueOf(mBarInfo.count);
		}

		mPriceEditText.requestFocus();
		mTitleEditText.append(title);
		mPriceEditText.setText(price);
		mCountEditText.setText(countString);
		// Listeners are attached after the fields are filled, so the prefill itself does not set
		// mbChange.
		mPriceEditText.addTextChangedListener(this);
		mCountEditText.addTextChangedListener(this);
		mTitleEditText.addTextChangedListener(this);
		mConfirmButton.setOnClickListener(this);

	}

	public class RetainInfo {

		public BarInfo info;
		public String titleString;
		public String countString;
		public String priceString;
	}

	@Override
	public void onClick(View v) {

		if (v.getId() == R.id.updateprice_confirm) {

			if (mbChange) {
				DbFun fun = new DbFun(mContext);
				// Once any field has changed, all three fields are copied back, including
				// unchanged ones.
				mBarInfo.otherNameString = mTitleEditText.getText().toString();
				Debugs.e(TAG, "upda:name:" + mBarInfo.otherNameString);

				mBarInfo.mypriceString = mPriceEditText.getText().toString();

				String countStr = mCountEditText.getText().toString();

				int count;
				// An empty count, 0 or one that is not a whole number is stored as 1. Other numbers are
				// kept as typed.
				if (TextUtils.isEmpty(countStr)) {

					count = 1;

				} else {

					try {
						// "3" gives 3; "2.5" or "abc" throws and becomes 1.
						count = Integer.valueOf(countStr);
					} catch (NumberFormatException e) {
						count = 1;
					}
					if (count == 0) {

						count = 1;
					}
				}

				mBarInfo.count = count;

				// The result is set before finish(), so it is delivered to the caller with the
				// edited item.
				Intent intent = new Intent();
				intent.putExtra(DetailActivity.EXTRA_ADDBACK, mBarInfo);
				setResult(RESULT_OK, intent);
				fun.updateItem(mBarInfo);
			}
			this.finish();

		}

	}

	@Override
	public Object onRetainCustomNonConfigurationInstance() {

		// Captures the live field text as well as the item, so the next instance can restore
		// exactly what was typed.
		RetainInfo info = new RetainInfo();
		info.info = this.mBarInfo;
		info.titleString = this.mTitleEditText.getText().toString();
		info.priceString = this.mPriceEditText.getText().toString();
		info.countString = this.mCountEditText.getText().toString();

		return info;
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		mbChange = true;

	}

	@Override
	public void afterTextChanged(Editable s) {

	}

	@Override
	public void onDestroy() {

		// Listeners are removed before super.onDestroy; any exception is ignored so
		// super.onDestroy still runs.
		try {
			mPriceEditText.removeTextChangedListener(this);
			mCountEditText.removeTextChangedListener(this);
			mTitleEditText.removeTextChangedListener(this);

		} catch (Exception e) {
		}
		super.onDestroy();
	}

}
