/*
 * Binds a list of scanned barcode history records (BarInfo) to list rows, and tracks which rows
 * the user has checked. A caller supplies records with setData. getView then builds each row: a
 * type label from getChType, a description that depends on the code type, a time label, a checkbox
 * and a favorite star. Checked rows are kept as position indices in cSelectIndexSet. Toggling a
 * checkbox reports the new count through OnCheckChangeListener and redraws the list. Toggling the
 * star writes the record back through DbFun.
 */
package com.pridelin.barcode.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.zxing.client.result.ParsedResultType;
import com.pridelin.barcode.R;
import com.pridelin.barcode.ctrl.Debugs;
import com.pridelin.barcode.ctrl.UrlGet;
import com.pridelin.barcode.db.DbFun;
import com.pridelin.barcode.member.BarInfo;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

public class HistoryAdapter extends BaseAdapter {
	
	/**
	 * Selection is stored by list position, not by record, so replacing the data with setData
	 * keeps the old indices until clearChecked is called.
	 */
	public ArrayList<BarInfo> cArrayList;
	public Set<Integer> cSelectIndexSet;
	public LayoutInflater cInflater;
	public Context mContext;
	public DbFun mDbFun;

	public OnCheckChangeListener changeListener;//用户点击勾选时接口
	/**
	 * The row parity that gets history_item_bk; setData picks it so that the last row always gets
	 * that background.
	 */
	public int mWhiteBkPosition;

	public HistoryAdapter(Context context){
		mDbFun = new DbFun(context);
		mContext=context;
		cSelectIndexSet = new HashSet<Integer>();
		cInflater = LayoutInflater.from(context);
	}
	
	/**
	 * A null array leaves mWhiteBkPosition unchanged, and getCount then reports 0. Example: with 4
	 * items the value is 1, so rows 1 and 3, including the last row 3, get history_item_bk; with 3
	 * items it is 0, so rows 0 and 2 do.
	 */
	public void setData(ArrayList<BarInfo> array){
		cArrayList = array;
		if (array != null) {
			if (array.size()%2 == 0) {
				mWhiteBkPosition = 1;
			}else {
				mWhiteBkPosition = 0;
			}
		}
	}
	
	public ArrayList<BarInfo> getData(){
		return cArrayList;
	}

	public void clearChecked(){
		cSelectIndexSet.clear();
		notifyDataSetChanged();
	}
	
	/**
	 * Acts as a toggle: a second call with the same index unchecks it. The listener is told the
	 * new count before the list redraws.
	 */
	public void addChecked(int index){
    	if (cSelectIndexSet.contains(index)){
    		cSelectIndexSet.remove(index);
    	} else {
    		cSelectIndexSet.add(index);
    	}
    	updateCount();
		notifyDataSetChanged();
	}

	public void updateCount(){
		if (changeListener != null){
			changeListener.onCheckChange(cSelectIndexSet.size());
		}
	}

	/**
	 * Replaces the set by reference instead of copying into it, and neither notifies the listener
	 * nor redraws; a null argument keeps the current set.
	 */
	public void setCheckedList(Set<Integer> checkedIndex){
		if (checkedIndex != null){
			cSelectIndexSet = checkedIndex;
		}
	}

	/**
	 * Adds every current position without clearing first; indices already checked stay single
	 * because the set ignores duplicates.
	 */
	public void selectAll(){
		int count = getCount();
		for (int i=0;i<count;i++)
			cSelectIndexSet.add(i);
		updateCount();
		notifyDataSetChanged();
	}

	public int getCheckCount(){
		return cSelectIndexSet.size();
	}

	/**
	 * Returns the live set, so changes made by the caller affect what getView shows.
	 */
	public Set<Integer> getCheckIndex(){
		return cSelectIndexSet;
	}

	public void setCheckChangeListener(OnCheckChangeListener listener){
		changeListener = listener;
	}
	
	@Override
	public int getCount() {
		if(cArrayList== null){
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

	public class ViewHolder{
		public CheckBox selectBox;
		public TextView typeTextView;
		public TextView descTextView;
		public TextView timeTextView;
		public ImageView favoriteImageView;
		public ImageView forwordBkImageView;
	}
	
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if(convertView == null){
			holder = new ViewHolder();
			// Each row's child views are looked up once and cached in a ViewHolder tag, so
			// recycled rows reuse them.
			convertView = cInflater.inflate(R.layout.historyitem, parent, false);
			holder.selectBox = (CheckBox)convertView.findViewById(R.id.hitem_selected);
			holder.typeTextView = (TextView)convertView.findViewById(R.id.hitem_type);
			holder.descTextView = (TextView)convertView.findViewById(R.id.hitem_desc);
			holder.timeTextView = (TextView)convertView.findViewById(R.id.hitem_time);
			holder.favoriteImageView = (ImageView)convertView.findViewById(R.id.hitem_favorite);
			holder.forwordBkImageView = (ImageView)convertView.findViewById(R.id.hitem_checkbk);
			convertView.setTag(holder);
		}
		else{ holder = (ViewHolder)convertView.getTag();}
		
		if(position > cArrayList.size()){
	        return convertView;
        }
		final BarInfo info = getItem(position);
		if (position%2 == mWhiteBkPosition) {
			convertView.setBackgroundResource(R.drawable.history_item_bk);
		}else {
			convertView.setBackgroundResource(R.drawable.history_item_bk1);
		}
		// For product and ISBN codes the label prefers otherNameString, then displayString, then
		// the generic type name. The description always starts with the barcode and a newline,
		// followed by the price parts.
		if (info.typeString.equals(ParsedResultType.PRODUCT.toString()) ||
				info.typeString.equals(ParsedResultType.ISBN.toString())) {
			String barcodeString = "";
			if (!TextUtils.isEmpty(info.otherNameString)) {
				holder.typeTextView.setText(info.otherNameString);
				barcodeString = info.barcodeString+"\n";
			}else if (!TextUtils.isEmpty(info.displayString)) {
				holder.typeTextView.setText(info.displayString);
				barcodeString = info.barcodeString+"\n";
			}else {
				holder.typeTextView.setText(getChType(mContext, info.typeString, info.barcodeString));
				barcodeString = info.barcodeString+"\n";
			}
			boolean isHasPrice = false;
			if (!TextUtils.isEmpty(info.priceString)) {
				String priceString = UrlGet.getNumberFormat(mContext, info.priceString);
				// A price that formats to empty or "0" is shown as the no-price text, but it still
				// counts as present for the separator below.
				if (TextUtils.isEmpty(priceString) || priceString.equals("0")) {
					barcodeString += mContext.getString(R.string.sugguest_price)+mContext.getString(R.string.product_price_null);
				}else {
					barcodeString += mContext.getString(R.string.sugguest_price)+priceString;
				}
				isHasPrice = true;
			}
			if (!TextUtils.isEmpty(info.mypriceString)) {
				if (isHasPrice) {
					// A tab separates the two prices only when the suggested price was written.
					barcodeString += "\t";
				}
				barcodeString += (mContext.getString(R.string.my_price)+UrlGet.getNumberFormat(mContext, info.mypriceString));
			}
			holder.descTextView.setText(UrlGet.setColorForPrice(mContext, barcodeString));
		}else if (info.typeString.equals(ParsedResultType.Bill.toString())){
			holder.typeTextView.setText(getChType(mContext, info.typeString, info.barcodeString));
			String billString = info.barcodeString;
			// The barcode is split on '|' characters. Fields 2 to 7 are used only when at least 8
			// fields exist; otherwise the raw text is shown.
			String[] billArray = billString.split("\\|");
			if (billArray.length >= 8) {
				String billTime = billArray[2];
				String billMoney = billArray[3];
				String billCode = billArray[4];
				String billNumber = billArray[5];
				String billRecognize = billArray[6];
				String billPerson = billArray[7];
				// A 17-character time becomes its first 14 characters laid out as year-month-day
				// hour:minute:second; the last three characters are dropped.
				if (billTime.length() == 17) {
					billTime = billTime.substring(0, 4)+"-"+billTime.substring(4,6)+"-"+billTime.substring(6,8)+" "
							+billTime.substring(8, 10)+":"+billTime.substring(10, 12)+":"+billTime.substring(12, 14);
				}
				billString = mContext.getString(R.string.bill_time)+billTime
								+"；"+mContext.getString(R.string.bill_money)+billMoney+mContext.getString(R.string.yuan)
								+"；"+mContext.getString(R.string.bill_code)+billCode
								+"；"+mContext.getString(R.string.bill_number)+billNumber
								+"；"+mContext.getString(R.string.bill_recongize)+billRecognize
								+"；"+mContext.getString(R.string.bill_person)+billPerson;
			}
			holder.descTextView.setText(billString);
		}else if (info.typeString.equals(ParsedResultType.TRAIN.toString())){
			holder.typeTextView.setText(getChType(mContext, info.typeString, info.barcodeString));
			String showString;
			if (TextUtils.isDigitsOnly(info.barcodeString) && info.barcodeString.length() == 144) {
				showString = info.barcodeString.substring(2, 8);//长度是144，截取车次信息
			}else {
				showString = info.barcodeString;
			}
			holder.descTextView.setText(showString);
		}else {
			holder.typeTextView.setText(getChType(mContext, info.typeString, info.barcodeString));
			Debugs.e("star", "content:"+info.barcodeString);
			holder.descTextView.setText(info.barcodeString);
		}
		// Same day shows formatTime1. Otherwise isLastDate selects the yesterday text. Any other
		// day shows the formatTime2 string.
		if (UrlGet.formatTime2(System.currentTimeMillis()).equals(UrlGet.formatTime2(info.time))) {//当天
			holder.timeTextView.setText(UrlGet.formatTime1(info.time));
		}else if (UrlGet.isLastDate(info.time)) {//昨天
			holder.timeTextView.setText(mContext.getString(R.string.yesterday));
		}
		else {
			holder.timeTextView.setText(UrlGet.formatTime2(info.time));
		}
		
		if (cSelectIndexSet.contains(position)){
			holder.selectBox.setChecked(true);
			holder.forwordBkImageView.setBackgroundResource(R.drawable.btn_public_pressed);
		}else {
			holder.selectBox.setChecked(false);
			holder.forwordBkImageView.setBackgroundDrawable(null);
		}
		// The click listener is set again on every bind, because a recycled row must toggle its
		// new position, not the one it showed before.
		holder.selectBox.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				addChecked(position);
			}
		});
		// Only the exact string "1" shows the star as on; any other value shows it off.
		if (info.isFavorite.equals("1")) {
			holder.favoriteImageView.setBackgroundResource(R.drawable.select_star_on_manage);
		}else {
			holder.favoriteImageView.setBackgroundResource(R.drawable.select_star_off_manage);
		}
		holder.favoriteImageView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Only "0" turns on, and any other value becomes "0". The BarInfo in the list is
				// changed in place and then saved through mDbFun.
				if (info.isFavorite.equals("0")) {
					info.isFavorite = "1";
					((ImageView)v).setBackgroundResource(R.drawable.select_star_on_manage);
				}else {
					info.isFavorite = "0";
					((ImageView)v).setBackgroundResource(R.drawable.select_star_off_manage);
				}
				mDbFun.updateItem(info);
			}
		});
		return convertView;
	}
	
	/**
	 * Reads the first three characters as a number, so the text needs at least three characters;
	 * "025..." gives 25, which is in-store code. Returns "" when they are not all digits or no
	 * range matches, and the caller then keeps the product name.
	 */
	public static String getOtherTypeName(String barCodeString) {
		if (TextUtils.isEmpty(barCodeString) || !TextUtils.isDigitsOnly(barCodeString.subSequence(0, 3))) {
			return "";
		}
		// The ranges do not overlap (20–29, 40–49, 50–59, 200–299, 980, 981–983, 990–999), so at
		// most one assignment takes effect and their order does not change the result.
		String otherTypeName = "";
		String head = barCodeString.subSequence(0, 3).toString();
		int shopTypeCode = Integer.valueOf(head);
		//优惠券
		if ((shopTypeCode >= 50 && shopTypeCode <= 59) || 
				(990 <= shopTypeCode && shopTypeCode <= 999)) {
			otherTypeName = "优惠券";
		}
		//店内码
		if ((shopTypeCode >= 20 && shopTypeCode <= 29) || 
				(shopTypeCode >= 40 && shopTypeCode <= 49) ||
				(shopTypeCode >= 200 && shopTypeCode <= 299)) {
			otherTypeName = "店内码";
		}
		//应收票据
		if (shopTypeCode >= 980 && shopTypeCode <= 980) {
			otherTypeName = "应收票据";
		}
		//普通流通券
		if ((shopTypeCode >= 981 && shopTypeCode <= 983)) {
			otherTypeName = "普通流通券";
		}
		return otherTypeName;
	}
	
	/**
	 * Starts from the note text, which is returned for any type not matched below. Only PRODUCT
	 * consults the barcode prefix through getOtherTypeName; ISBN checks only whether the text
	 * starts with "977".
	 */
	public static String getChType(Context ct, String type, String text){
		String ret = ct.getString(R.string.note);
    	if (type.equals(ParsedResultType.PRODUCT.toString())){
    		String strProduct = ct.getString(R.string.type_product);
    		String otherTypeName = getOtherTypeName(text);
    		if (!TextUtils.isEmpty(otherTypeName)) {
				strProduct = otherTypeName;
			}
    		ret = strProduct;
    	} else if (type.equals(ParsedResultType.ISBN.toString())) {
    		if (text.startsWith("977")) {
				ret = ct.getString(R.string.continue_book);//连续出版物
			}else {
				ret = ct.getString(R.string.type_book);
			}
    	} else if (type.equals(ParsedResultType.URI.toString())) {
    		ret = ct.getString(R.string.type_url);
    	} else if (type.equals(ParsedResultType.EMAIL_ADDRESS.toString())) {
    		ret = ct.getString(R.string.type_email);
    	} else if (type.equals(ParsedResultType.ADDRESSBOOK.toString())) {
    		ret = ct.getString(R.string.type_contact);
    	} else if (type.equals(ParsedResultType.CALENDAR.toString())) {
    		ret = ct.getString(R.string.type_calendar);
    	} else if (type.equals(ParsedResultType.GEO.toString())) {
    		ret = ct.getString(R.string.type_map);
    	} else if (type.equals(ParsedResultType.SMS.toString())) {
    		ret = ct.getString(R.string.type_sms);
    	} else if (type.equals(ParsedResultType.TEL.toString())) {
    		ret = ct.getString(R.string.type_tel);
    	} else if (type.equals(ParsedResultType.Bill.toString())) {
    		ret = ct.getString(R.string.type_bill);
    	} else if (type.equals(ParsedResultType.TRAIN.toString())) {
    		ret = ct.getString(R.string.type_train);
    	} else if (type.equals(ParsedResultType.TEXT.toString())) {
    		ret = ct.getString(R.string.note);
    	} else if (type.equals(ParsedResultType.WIFI.toString())) {
    		ret = ct.getString(R.string.type_wifi);
    	}
    	return ret;
	}
	
	/**
	 * Returns the no_info text for a null or empty string, and the input unchanged otherwise.
	 */
	private String getDefaultString(String src){
		if (TextUtils.isEmpty(src)){
			return mContext.getString(R.string.no_info);
		} else {
			return src;
		}
	}

	/**
	 * Receives the number of checked rows after each toggle or select-all.
	 */
	public interface OnCheckChangeListener {
		void onCheckChange(int checkCount);
	}
}
