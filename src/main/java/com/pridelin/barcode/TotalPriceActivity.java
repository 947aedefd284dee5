/*
 * Shows a summary of scanned items: a row for each item with name, unit price, count and line
 * total, plus the overall item count and price total. It can also copy, save or share the same
 * summary as text. The list comes from the launch intent or, after a configuration change, from
 * the RetailInfo returned by onRetainCustomNonConfigurationInstance. The setup chain is onCreate →
 * loadLayout → findView → bindView → setData. setData, getCopyText, getText and
 * PriceAdapter.getPrice all pick a price the same way: the user's own mypriceString when the flag
 * allows it and it is non-empty, else priceString, else none.
 */
package com.pridelin.barcode;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.pridelin.barcode.ctrl.Debugs;
import com.pridelin.barcode.ctrl.UrlGet;
import com.pridelin.barcode.member.BarInfo;

import java.util.ArrayList;
import java.util.Iterator;

public class TotalPriceActivity extends BaseActivity implements View.OnClickListener {

	public static final String TAG=TotalPriceActivity.class.getSimpleName();
	public ImageView mCopyImageView;
	public ImageView mShareImageView;
	public ImageView mSaveImageView;
	public ListView mListView;
	public Button mPriceTabButton;
	public PriceAdapter adapter;
	public ArrayList<BarInfo> mArrayList;

	/**
	 * Decides whether the user's own price beats the listed price; it is passed to the adapter and
	 * to the text builders so the screen and the exported text agree.
	 */
	public boolean mbUseMyPriceIfExist=true;
	public LinearLayout mListFooterViewLayout;
	public Context mContext;
	/**
	 * Extra key shared by launch and onCreate.
	 */
	public static String EXTRA_DATA = "data";

	public static void launch(Context context, ArrayList<BarInfo> arrayList) {
		Intent intent = new Intent();
		intent.setClass(context, TotalPriceActivity.class);
		intent.putExtra(EXTRA_DATA, arrayList);
		context.startActivity(intent);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		// The retained list takes priority over the intent, so the list passed to
		// onRetainCustomNonConfigurationInstance is reused after rotation.
		if (getLastCustomNonConfigurationInstance() != null) {
			RetailInfo info = (RetailInfo) getLastCustomNonConfigurationInstance();
			mArrayList = info.infos;
		} else {

			Intent intent = getIntent();
			if (intent == null) {

				finish();
			}

			mArrayList = intent.getParcelableArrayListExtra(EXTRA_DATA);

			if (mArrayList == null) {
				finish();
			}
		}

		// The layout is built only after mArrayList is resolved, because bindView passes it
		// straight to setData.
		loadLayout();
	}

	private void findView() {

		mListView = (ListView) findViewById(R.id.totalprice_list);
		mCopyImageView = (ImageView) findViewById(R.id.totalprice_copy);
		mShareImageView = (ImageView) findViewById(R.id.totalprice_share);
		mSaveImageView = (ImageView) findViewById(R.id.totalprice_save);
		mPriceTabButton = (Button) findViewById(R.id.totalprice_btn_price);

		bindView();
	}

	/**
	 * Sums count and price × count over all items. Example: "3.5" ×2, "1" ×3 and a priceless item
	 * ×1 give count 6 and total 10.0. An item whose price fails to parse is skipped by continue,
	 * but its count has already been added.
	 */
	private void setData(ArrayList<BarInfo> arrayList) {
		// The footer view is inflated once and kept in a field, so later calls reuse the same
		// view.
		if(mListFooterViewLayout==null) {
			mListFooterViewLayout = (LinearLayout) LayoutInflater.from(mContext).inflate(R.layout.totalprice_footview, null);
		}

		mListView.addFooterView(mListFooterViewLayout);
		adapter.setData(arrayList);

		Double total = 0.0;

		String priceString;
		double priceNumber = 0;

		final TextView totalTextView = (TextView) findViewById(R.id.totalprice_price);
		final TextView countTextView = (TextView) findViewById(R.id.totalprice_count);
		int count=0;
		adapter.setShowMyPriceIfExist(mbUseMyPriceIfExist);
		for (BarInfo barInfo : arrayList) {
			count=count+barInfo.count;
			if (mbUseMyPriceIfExist && !TextUtils.isEmpty(barInfo.mypriceString)) {
				priceString = barInfo.mypriceString;
			}else if (!TextUtils.isEmpty(barInfo.priceString)) {
				priceString = barInfo.priceString;
			}else {
				priceString = "";
			}
			if (!TextUtils.isEmpty(priceString)) {
				try {
					// The currency unit string is removed before parsing, e.g. "3.5" followed by
					// the yuan string becomes 3.5.
					priceNumber = Double.valueOf(priceString.replace(
							getString(R.string.yuan), ""));
					total = total + priceNumber * barInfo.count;
					Debugs.e(TAG, priceNumber + ":" + barInfo.count +":" + total);
				} catch (Exception e) {
					continue;
				}

			}

		}
		countTextView.setText(String.valueOf(count)+getString(R.string.count));
		// The total is formatted by UrlGet.getNumberFormat, and the " " + yuan suffix is then
		// removed so the label holds only the number.
		totalTextView.setText(getString(R.string.total_price1)+" "+UrlGet.getNumberFormat(mContext,
				String.valueOf(total)).replace(" "+getString(R.string.yuan), ""));
		
		
		// The footer was added above before the adapter is set, which older ListView versions
		// require.
		mListView.setAdapter(adapter);
		

	}

	private void bindView() {
		// The adapter must exist before setData, which fills it and reads its price flag.
		adapter = new PriceAdapter(this);
		setData(mArrayList);

		mPriceTabButton.setOnClickListener(this);
		mCopyImageView.setOnClickListener(this);
		mShareImageView.setOnClickListener(this);
		mSaveImageView.setOnClickListener(this);

		
	}

	@Override
	public void onClick(View v) {

		// All three actions build their text with getCopyText and the same flag, so the output
		// matches the figures on screen.
		switch (v.getId()) {
			case R.id.totalprice_copy:
				UrlGet.ClipToBoard(mContext, this.getCopyText(mbUseMyPriceIfExist));

				Toast.makeText(mContext, getString(R.string.copy_success), Toast.LENGTH_SHORT).show();
				break;
			case R.id.totalprice_save:
				// Passes the summary text together with a file-name prefix made from the
				// total-price label plus "_" and a ".txt" extension.
				UrlGet.saveHistory(mContext, getCopyText(mbUseMyPriceIfExist), getString(R.string.total_price1)+"_",  ".txt");
				break;

			case R.id.totalprice_share:
				UrlGet.shareIntent(mContext, getString(R.string.mail_totalPrice_title), this.getCopyText(mbUseMyPriceIfExist));

			default:
				break;
		}
	}

	/**
	 * Reads the adapter's list rather than mArrayList and returns "" when it is null. The text is
	 * numbered lines "i. name price×count", a dashed separator, then the item count, the
	 * total-count label and the formatted total. Unlike setData, each price goes through
	 * getNumberFormat before it is parsed.
	 */
	private String getCopyText(boolean useMyPrice) {

		ArrayList<BarInfo> arrayList = adapter.getData();

		if (arrayList != null) {

			// i is incremented in the loop header, so continue still advances the numbering; by
			// then the line text and count are already added.
			int i = 1;

			String text = "";
			Double total = 0.0;

			int count = 0;

			BarInfo info;

			for (Iterator<BarInfo> iterator = arrayList.iterator(); iterator
					.hasNext(); i++) {

				info = iterator.next();

				text += i + ". " + getText(info, useMyPrice) + "\n";
				count += info.count;

				String priceString;

				if ( useMyPrice && !TextUtils.isEmpty(info.mypriceString)) {
					priceString = UrlGet.getNumberFormat(mContext, info.mypriceString);
				} else if (!TextUtils.isEmpty(info.priceString)) {
					priceString = UrlGet.getNumberFormat(mContext, info.priceString);
				} else {
					priceString = "";
				}
				if (!TextUtils.isEmpty(priceString)) {
					try {
						total = total
								+ (Double.valueOf(priceString.replace(
										getString(R.string.yuan), "")) * info.count);
					} catch (Exception e) {
						continue;
					}

				}

			}
			text += "---------------------------------\n";
			text += count
					+ getString(R.string.total_count_price)
					+ UrlGet.getNumberFormat(mContext, String.valueOf(total))
							.replace(" " + getString(R.string.yuan), "");

			return text;
		} else {

			return "";
		}
	}

	/**
	 * Returns one line: the other name if set, else the display name, else the barcode, then two
	 * spaces, the chosen price or "-", and "×count". Example: "Milk  " + formatted price + "×2".
	 */
	private String getText(BarInfo barInfo, boolean useMyPrice) {

		String text = "";
		if (!TextUtils.isEmpty(barInfo.otherNameString)) {

			text = barInfo.otherNameString + "  ";

		} else if (!TextUtils.isEmpty(barInfo.displayString)) {

			text = barInfo.displayString + "  ";

		} else {
			text = barInfo.barcodeString + "  ";
		}

		if (useMyPrice && !TextUtils.isEmpty(barInfo.mypriceString)) {
			text += UrlGet.getNumberFormat(mContext, barInfo.mypriceString);
		} else if (!TextUtils.isEmpty(barInfo.priceString)) {
			text += UrlGet.getNumberFormat(mContext, barInfo.priceString);
		} else {
			text += "-";
		}

		text += "×" + String.valueOf(barInfo.count);
		return text;

	}

	@Override
	public RetailInfo onRetainCustomNonConfigurationInstance() {

		RetailInfo info = new RetailInfo();
		info.infos = this.mArrayList;
		return info;
	}

	private void loadLayout() {
		// Landscape uses the _land layout; portrait and any other orientation value use the
		// default layout.
		if (getResources().getConfiguration().orientation ==
				Configuration.ORIENTATION_LANDSCAPE) {
			setContentView(R.layout.totalpriceactivity_land);
		} else if (getResources().getConfiguration().orientation ==
				Configuration.ORIENTATION_PORTRAIT) {
			setContentView(R.layout.totalpriceactivity);
		} else {
			setContentView(R.layout.totalpriceactivity);
		}
		findView();
	}

	/**
	 * Builds rows from cArrayList using a view holder; getCount returns 0 while no list is set, so
	 * the list shows nothing instead of failing.
	 */
	public class PriceAdapter extends BaseAdapter {

		public Context cContext;
		public ArrayList<BarInfo> cArrayList;
		public LayoutInflater inflater;

		public PriceAdapter(Context context) {
			super();
			this.inflater = LayoutInflater.from(context);
			cContext = context;
		}


		public void setData(ArrayList<BarInfo> data) {
			cArrayList = data;
		}

		public ArrayList<BarInfo> getData() {
			return cArrayList;
		}

		@Override
		public int getCount() {
			if (cArrayList == null) {
				return 0;
			}
			return cArrayList.size();
		}

		@Override
		public BarInfo getItem(int position) {
			return cArrayList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup root) {
			ViewHolder holder;
			// Recycled rows reuse the holder stored in the tag, avoiding findViewById on every
			// bind.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = inflater.inflate(R.layout.totalprice_item, root,
						false);
				holder.nameTextView = (TextView) convertView
						.findViewById(R.id.temptotal_name);
				holder.countTextView = (TextView) convertView
						.findViewById(R.id.temptotal_count);
				holder.priceTextView = (TextView) convertView
						.findViewById(R.id.temptotal_price);
				holder.totalpriceTextView = (TextView) convertView
						.findViewById(R.id.temptotal_total);
				convertView.setTag(holder);
			} else {

				holder = (ViewHolder) convertView.getTag();
			}

			final BarInfo item = getItem(position);

			if (!TextUtils.isEmpty(item.otherNameString)) {

				holder.nameTextView.setText(item.otherNameString);

			} else if (!TextUtils.isEmpty(item.displayString)) {

				holder.nameTextView.setText(item.displayString);

			} else {
				holder.nameTextView.setText(item.barcodeString);

			}
			holder.countTextView.setText(String.valueOf(item.count));

			// The chosen price is formatted before the empty check, so the row shows dashes only
			// when the formatted string is empty.
			String priceString = getPrice(item);

			priceString = UrlGet.getNumberFormat(mContext, priceString);

			if (TextUtils.isEmpty(priceString)) {

				holder.priceTextView.setText("-");
				holder.totalpriceTextView.setText("-");
				// The name turns red for an item with no price; the other branch resets it to dark
				// grey, so a recycled row does not keep the red.
				holder.nameTextView.setTextColor(0xffcc0000);

			} else {
				holder.nameTextView.setTextColor(0xff2b2b2b);
				holder.priceTextView.setText(priceString.replace(
						getString(R.string.yuan), "").trim());

				String lineTotalText = "";

				try {
					// If the price fails to parse, lineTotalText stays "" and the total cell is
					// left blank.
					double lineTotal = Double.valueOf(priceString.replace(
							getString(R.string.yuan), ""))
							* item.count;
					lineTotalText = UrlGet.getNumberFormat(mContext, String.valueOf(lineTotal));

				} catch (Exception e) {

				}

				holder.totalpriceTextView.setText(lineTotalText
						.replace(getString(R.string.yuan), "").trim());

			}

			return convertView;

		}

		/**
		 * Set from setData with the activity's flag before the adapter is attached.
		 */
		public boolean cbShowMyPriceIfExist=true;

		public void setShowMyPriceIfExist(boolean show){
			cbShowMyPriceIfExist=show;
		}

		/**
		 * Same priority as in the activity: own price, then listed price, then "".
		 */
		private String getPrice(BarInfo barInfo){
			String priceString;
			if (cbShowMyPriceIfExist && !TextUtils.isEmpty(barInfo.mypriceString)) {
				priceString = barInfo.mypriceString;
			} else if (!TextUtils.isEmpty(barInfo.priceString)) {
				priceString = barInfo.priceString;
			} else {
				priceString = "";
			}

			return priceString;
		}

		public class ViewHolder {

			public TextView nameTextView;
			public TextView countTextView;
			public TextView priceTextView;
			public TextView totalpriceTextView;
		}

	}

	/**
	 * Carries the item list across a configuration change.
	 */
	public class RetailInfo {

		public ArrayList<BarInfo> infos;
	}

}
