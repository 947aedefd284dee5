/*
 * Builds the detail views for a scanned or stored barcode. A product or book card is filled from a
 * BarInfo, a bill view from a pipe-separated string and a train view from a 144-digit string.
 * Wi-Fi, SMS and contact views come from text parsed by ZXing result handlers, and any other
 * content goes into a plain linkified text view. Bad bill or train data yields a format-error
 * view, while a failed Wi-Fi, SMS or contact parse returns null, so callers must handle both.
 * Product cards fold and unfold through showProductDetail, and a static flag shared by all cards
 * records the last toggle.
 */
package com.pridelin.barcode.ui.detail;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.google.zxing.client.android.result.AddressBookResultHandler;
import com.google.zxing.client.android.result.ResultHandler;
import com.google.zxing.client.android.result.ResultHandlerFactory;
import com.google.zxing.client.android.result.SMSResultHandler;
import com.google.zxing.client.android.result.WifiResultHandler;
import com.google.zxing.client.result.AddressBookParsedResult;
import com.google.zxing.client.result.ParsedResult;
import com.google.zxing.client.result.ParsedResultType;
import com.google.zxing.client.result.SMSParsedResult;
import com.google.zxing.client.result.WifiParsedResult;
import com.pridelin.barcode.R;
import com.pridelin.barcode.adapter.HistoryAdapter;
import com.pridelin.barcode.ctrl.AutoLinkTextView;
import com.pridelin.barcode.ctrl.UrlGet;
import com.pridelin.barcode.db.FromData;
import com.pridelin.barcode.helper.DeviceHelper;
import com.pridelin.barcode.member.BarInfo;

/**
 * Has only static members, so callers use it without creating an instance.
 */
public class DetailViewHelper {

	/**
	 * Shared by every product view built here, not kept per view; a click reads its own view's
	 * fold state instead.
	 */
	public static boolean isOpen = true;
	
	/**
	 * Returns a filled product or book card, or a bare TextView tagged "allempty" when every data
	 * row ends up hidden. mbProductShowDetail only decides whether isOpen is reset to true and is
	 * passed on to showProductDetail.
	 */
	public static View createProductView(final Activity mContext, BarInfo bi,
			final int mbProductShowDetail) {
		View productView;

		productView= LayoutInflater.from(mContext).inflate(
				R.layout.producttemplate, null);
		String fromcontryName;
		String mSupportStr = "";
		// Any type other than PRODUCT, ISBN included, gets the book labels for origin and
		// supplier.
		if (bi.typeString.equals(ParsedResultType.PRODUCT.toString())) {
			fromcontryName = mContext.getString(R.string.product_from);
			mSupportStr = mContext.getString(R.string.product_support);
		} else {
			fromcontryName = mContext.getString(R.string.book_from);
			mSupportStr = mContext.getString(R.string.book_support);
		}

		String fromStr = bi.fromString;
		// Only products with no stored origin look it up by barcode. A failed lookup falls back to
		// the "not located" string, so the origin row still shows. In this branch the tag is also
		// relabelled as a country.
		if (TextUtils.isEmpty(fromStr)
				&& bi.typeString.equals(ParsedResultType.PRODUCT.toString())) {
			FromData mFromData = FromData.getInstance(mContext);
			fromStr = mFromData.getFromByEan(bi.barcodeString);
			if (TextUtils.isEmpty(fromStr)) {
				fromStr = mContext.getString(R.string.cp_not_locate);
			}
			fromcontryName = mContext.getString(R.string.cp_country);
		}
		TextView contryView = (TextView) productView
				.findViewById(R.id.product_from);
		LinearLayout fromContain = (LinearLayout) productView
				.findViewById(R.id.product_fromcontain);
		// For a book with an empty origin the row is hidden, so the "-" from getDefaultText below
		// appears only if the row is visible.
		fromContain.setVisibility(TextUtils.isEmpty(fromStr) ? View.GONE
				: View.VISIBLE);
		contryView.setText(getDefaultText(fromStr));

		TextView mSupportView = (TextView) productView
				.findViewById(R.id.product_supportfrom);
		LinearLayout mSupportContainer = (LinearLayout) productView
				.findViewById(R.id.product_supplaycontain);
		mSupportContainer
				.setVisibility(TextUtils.isEmpty(bi.supportString) ? View.GONE
						: View.VISIBLE);
		mSupportView.setText(getDefaultText(bi.supportString));

		// Set when neither origin nor supplier shows, which leaves nothing under the title to
		// fold.
		boolean both_null = false;
		if (fromContain.getVisibility() == View.GONE
				&& mSupportContainer.getVisibility() == View.GONE)
			both_null = true;

		LinearLayout titleContain = (LinearLayout) productView
				.findViewById(R.id.product_titlemain);

		// With no title at all, the title row is hidden and the details are shown expanded with
		// the up arrow, with no click listener attached.
		if (TextUtils.isEmpty(bi.displayString) &&
				TextUtils.isEmpty(bi.otherNameString)) {
			titleContain.setVisibility(View.GONE);
			showProductDetail(productView, 0, mbProductShowDetail);
		} else {
			if (both_null) {
				// State 2 expands the details but clears the arrow, and no listener is attached
				// because there is nothing to fold.
				showProductDetail(productView, 2, mbProductShowDetail);
			} else {
				// A card with a title and at least one of origin or supplier starts folded (state
				// 1) and gets a toggle listener.
				showProductDetail(productView, 1, mbProductShowDetail);
				// The flag is reset only when mbProductShowDetail is 0; otherwise the state left
				// by an earlier view carries over (clicks do not depend on it).
				if (mbProductShowDetail == 0){
					isOpen = true;
				}
				final View finalView = productView;
				titleContain.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Each click folds this view if its details show and unfolds it otherwise,
						// and flips the shared flag.
						if (finalView.findViewById(R.id.product_orgmain).getVisibility() == View.VISIBLE) {
							showProductDetail(finalView, 1,
									mbProductShowDetail);
							isOpen = false;
						} else {
							showProductDetail(finalView, 0,
									mbProductShowDetail);
							isOpen = true;
						}
					}

				});
			}
			TextView titleView = (TextView) productView
					.findViewById(R.id.product_title);
			// otherNameString wins over displayString, the same order getShareTitle uses.
			if (!TextUtils.isEmpty(bi.otherNameString)) {
				titleView.setText(bi.otherNameString);
			}else if(!TextUtils.isEmpty(bi.displayString)){
				titleView.setText(bi.displayString);
			}
		}

		TextView priceView = (TextView) productView
				.findViewById(R.id.product_price);
		LinearLayout priceContain = (LinearLayout) productView
				.findViewById(R.id.product_pricecontain);
		// The row is hidden when priceString is empty. Otherwise the formatted price shows, and a
		// formatted result that is empty or exactly "0" is replaced by the no-price text.
		priceContain.setVisibility(TextUtils.isEmpty(bi.priceString) ? View.GONE
				: View.VISIBLE);
		String retailPriceStr = UrlGet.getNumberFormat(mContext,
				bi.priceString);
		if (TextUtils.isEmpty(retailPriceStr) || retailPriceStr.equals("0")) {
			retailPriceStr = mContext.getResources().getString(
					R.string.product_price_null);
		}

		priceView.setText(retailPriceStr);

		TextView countView = (TextView) productView
				.findViewById(R.id.product_count);

		// A count of 3, for example, shows as " x 3".
		countView.setText(" x " + String.valueOf(bi.count));
		
		ImageView priceImageView = (ImageView) productView.findViewById(R.id.ivPriceMsg);
		// Each tap inflates and shows a new popup anchored below the tapped icon.
		priceImageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showPopupWindow(mContext, v);
			}
		});
		
		LinearLayout myPriceContain = (LinearLayout) productView
				.findViewById(R.id.product_mypricemain);
		TextView mypriceView = (TextView) productView
				.findViewById(R.id.product_myprice);
		// The user's own price row is hidden when mypriceString is empty. Otherwise it shows the
		// number formatted by getNumberFormat and then coloured by setColorForPrice2.
		myPriceContain.setVisibility(TextUtils.isEmpty(bi.mypriceString) ? View.GONE
				: View.VISIBLE);
		mypriceView.setText(UrlGet.setColorForPrice2(mContext,
				UrlGet.getNumberFormat(mContext, bi.mypriceString)));

		TextView tvFromCountryName = (TextView) productView
				.findViewById(R.id.product_fromtag);
		tvFromCountryName.setText(fromcontryName);

		TextView tvSuportFromName = (TextView) productView
				.findViewById(R.id.product_supporttag);
		tvSuportFromName.setText(mSupportStr);

		// Only these five rows are checked; the count row and the price icon do not count. When
		// all five are hidden, the inflated card is dropped and callers can detect the empty
		// result by the "allempty" tag.
		if (fromContain.getVisibility() == View.GONE
				&& mSupportContainer.getVisibility() == View.GONE
				&& titleContain.getVisibility() == View.GONE
				&& priceContain.getVisibility() == View.GONE
				&& myPriceContain.getVisibility() == View.GONE) {
			TextView tvNULL = new TextView(mContext);
			tvNULL.setTag("allempty");
			productView = tvNULL;
		}

		return productView;
	}

	/**
	 * Splits on a literal '|' (escaped because split takes a regex) and needs at least 7 fields.
	 * Fields 0 and 1 are not shown, fields 2 to 6 fill the view, and field 7 is optional.
	 * String.split drops trailing empty fields, so a record ending in empty fields can fall below
	 * 7 and get the format-error view.
	 */
	public static View createBillView(Activity mContext, String dataStr) {
		View billView;
		String[] billArr = dataStr.split("\\|");
		if (billArr.length >= 7) {
			billView= LayoutInflater.from(mContext).inflate(
					R.layout.billtemplate, null);
			String time = billArr[2];
			String cost = billArr[3];
			String code = billArr[4];
			String number = billArr[5];
			String re = billArr[6];
			String file = billArr.length > 7 ? billArr[7] : "";

			// Only a 17-character time is reformatted: its first 14 characters become "YYYY-MM-DD
			// hh:mm:ss" and the last 3 are dropped. Any other length is shown unchanged.
			if (time.length() == 4 + 2 + 2 + 2 + 2 + 2 + 3) {
				time = time.substring(0, 4) + "-" + time.substring(4, 6) + "-"
						+ time.substring(6, 8) + " " + time.substring(8, 10)
						+ ":" + time.substring(10, 12) + ":"
						+ time.substring(12, 14);
			}

			TextView billTime = (TextView) billView
					.findViewById(R.id.bill_time);
			billTime.setText(time);

			TextView billCost = (TextView) billView
					.findViewById(R.id.bill_money);
			billCost.setText(cost);

			TextView billCode = (TextView) billView
					.findViewById(R.id.bill_code);
			billCode.setText(code);

			TextView billNumber = (TextView) billView
					.findViewById(R.id.bill_number);
			billNumber.setText(number);

			TextView billRe = (TextView) billView.findViewById(R.id.bill_re);
			billRe.setText(re);

			TextView billFile = (TextView) billView
					.findViewById(R.id.bill_contact);
			billFile.setText(file);

		} else {
			return getNullTextView(mContext);
		}

		return billView;
	}

	/**
	 * Accepts only strings of exactly 144 characters that are all digits, and anything else gets
	 * the format-error view. The length check also rules out the empty string, which isDigitsOnly
	 * would accept.
	 */
	public static View createTrainView(Activity mContext, String dataStr) {
		View trainView;
		if (dataStr.length() == 144 && TextUtils.isDigitsOnly(dataStr)) {
			trainView = LayoutInflater.from(mContext).inflate(
					R.layout.traintemplate, null);
			// Characters at indexes 2 through 7, six digits in all, are shown as the train number.
			String train = dataStr.subSequence(2, 8).toString();
			TextView trainNumber = (TextView) trainView
					.findViewById(R.id.train_number);
			trainNumber.setText(train);
		} else {
			return getNullTextView(mContext);
		}

		return trainView;
	}

	/**
	 * Wraps the text in a ZXing Result tagged QR_CODE and lets ResultHandlerFactory pick a
	 * handler. Unlike the bill and train builders, this returns null when the text does not parse
	 * as Wi-Fi, so callers must check for null.
	 */
	public static View createWifiView(Activity mContext, String dataStr) {
		View wifiView;
		ResultHandler resultHandler = ResultHandlerFactory.makeResultHandler(mContext,
				new Result(dataStr, null, null, BarcodeFormat.QR_CODE));
		if (!(resultHandler instanceof WifiResultHandler)) {
			return null;
		}
		ParsedResult result = resultHandler.getResult();
		if (!(result instanceof WifiParsedResult)) {
			return null;
		}
		WifiParsedResult wifiResult = (WifiParsedResult) result;
		wifiView = LayoutInflater.from(mContext).inflate(R.layout.wifitemplate, null);

		TextView accountTxt = (TextView) wifiView
				.findViewById(R.id.wifi_account);
		TextView psdTxt = (TextView) wifiView
				.findViewById(R.id.wifi_psd);
		TextView typeTxt = (TextView) wifiView
				.findViewById(R.id.wifi_type);
		
		accountTxt.setText(wifiResult.getSsid());
		psdTxt.setText(wifiResult.getPassword());
		// The encryption text comes straight from the parsed result, for example "WPA", with no
		// translation.
		typeTxt.setText(wifiResult.getNetworkEncryption());
		return wifiView;
	}
	
	/**
	 * Parses the text the same way as createWifiView and returns null unless it yields an SMS
	 * result.
	 */
	public static View createSmsView(Activity mContext, String dataStr) {
		View smsView;
		ResultHandler resultHandler = ResultHandlerFactory.makeResultHandler(mContext,
				new Result(dataStr, null, null, BarcodeFormat.QR_CODE));
		if (!(resultHandler instanceof SMSResultHandler)) {
			return null;
		}
		ParsedResult result = resultHandler.getResult();
		if (!(result instanceof SMSParsedResult)) {
			return null;
		}
		SMSParsedResult smsResult = (SMSParsedResult) result;
		smsView = LayoutInflater.from(mContext).inflate(R.layout.smstemplate, null);

		TextView numberTxt = (TextView) smsView
				.findViewById(R.id.sms_number);
		TextView contentTxt = (TextView) smsView
				.findViewById(R.id.sms_content);
		String[] numbers = smsResult.getNumbers();
		// Only the first recipient is shown, and an empty number array shows an empty field
		// instead of failing.
		String num = numbers.length == 0 ? "" : numbers[0];
		numberTxt.setText(num);
		contentTxt.setText(smsResult.getBody());
		return smsView;
	}

	/**
	 * Parses the text as an address book entry and returns null otherwise. Address, email, name
	 * and phone lists are joined into single strings by DeviceHelper.getStringByArrays, and only
	 * the first URL is kept.
	 */
	public static View createContactView(Activity mContext, String dataStr) {
		View contactView = null;
		ResultHandler resultHandler = ResultHandlerFactory.makeResultHandler(mContext,
				new Result(dataStr, null, null, BarcodeFormat.QR_CODE));
		if (!(resultHandler instanceof AddressBookResultHandler)) {
			return null;
		}
		ParsedResult result = resultHandler.getResult();
		if (!(result instanceof AddressBookParsedResult)) {
			return null;
		}
		AddressBookParsedResult addressBook = (AddressBookParsedResult) result;
		contactView = LayoutInflater.from(mContext).inflate(R.layout.contacttemplate, null);
		String address = DeviceHelper.getStringByArrays(addressBook.getAddresses());
		String email = DeviceHelper.getStringByArrays(addressBook.getEmails());
		String name = DeviceHelper.getStringByArrays(addressBook.getNames());
		String phone = DeviceHelper.getStringByArrays(addressBook.getPhoneNumbers());
		String note = addressBook.getNote();
		String org = addressBook.getOrg();
		String title = addressBook.getTitle();
		String url = "";
		if (addressBook.getURLs() != null && addressBook.getURLs().length > 0) {
			url = addressBook.getURLs()[0];
		}
		TextView addressTxt = (TextView) contactView
				.findViewById(R.id.contact_address);
		// The row to hide is the TextView's grandparent. The layout must keep each contact text
		// exactly two levels below a LinearLayout row, or this cast throws ClassCastException.
		LinearLayout contactAddressLinearLayout = (LinearLayout) addressTxt
				.getParent().getParent();

		// Each of the eight fields follows the same rule: hide its row when empty, otherwise make
		// it visible and set the text.
		if (TextUtils.isEmpty(address)) {
			contactAddressLinearLayout.setVisibility(View.GONE);
		} else {
			contactAddressLinearLayout.setVisibility(View.VISIBLE);
			addressTxt.setText(address);
		}

		TextView emailTxt = (TextView) contactView
				.findViewById(R.id.contact_email);
		LinearLayout contactEmailLinearLayout = (LinearLayout) emailTxt
				.getParent().getParent();
		if (TextUtils.isEmpty(email)) {
			contactEmailLinearLayout.setVisibility(View.GONE);
		} else {
			contactEmailLinearLayout.setVisibility(View.VISIBLE);
			emailTxt.setText(email);
		}

		TextView nameTxt = (TextView) contactView
				.findViewById(R.id.contact_name);
		LinearLayout contactNameLinearLayout = (LinearLayout) nameTxt
				.getParent().getParent();
		if (TextUtils.isEmpty(name)) {
			contactNameLinearLayout.setVisibility(View.GONE);
		} else {
			contactNameLinearLayout.setVisibility(View.VISIBLE);
			nameTxt.setText(name);
		}

		TextView phoneTxt = (TextView) contactView
				.findViewById(R.id.contact_phone);
		LinearLayout contactPhoneLinearLayout = (LinearLayout) phoneTxt
				.getParent().getParent();
		if (TextUtils.isEmpty(phone)) {
			contactPhoneLinearLayout.setVisibility(View.GONE);
		} else {
			contactPhoneLinearLayout.setVisibility(View.VISIBLE);
			phoneTxt.setText(phone);
		}

		TextView cmpTxt = (TextView) contactView
				.findViewById(R.id.contact_cmp);
		LinearLayout contactCmpLinearLayout = (LinearLayout) cmpTxt
				.getParent().getParent();
		if (TextUtils.isEmpty(org)) {
			contactCmpLinearLayout.setVisibility(View.GONE);
		} else {
			contactCmpLinearLayout.setVisibility(View.VISIBLE);
			cmpTxt.setText(org);
		}

		TextView titleTxt = (TextView) contactView
				.findViewById(R.id.contact_title);
		LinearLayout contactTitleLinearLayout = (LinearLayout) titleTxt
				.getParent().getParent();
		if (TextUtils.isEmpty(title)) {
			contactTitleLinearLayout.setVisibility(View.GONE);
		} else {
			contactTitleLinearLayout.setVisibility(View.VISIBLE);
			titleTxt.setText(title);
		}

		TextView urlTxt = (TextView) contactView
				.findViewById(R.id.contact_url);
		LinearLayout contactUrlLinearLayout = (LinearLayout) urlTxt
				.getParent().getParent();
		if (TextUtils.isEmpty(url)) {
			contactUrlLinearLayout.setVisibility(View.GONE);
		} else {
			contactUrlLinearLayout.setVisibility(View.VISIBLE);
			urlTxt.setText(url);
		}

		TextView noteTxt = (TextView) contactView
				.findViewById(R.id.contact_note);
		LinearLayout contactNoteLinearLayout = (LinearLayout) noteTxt
				.getParent().getParent();
		if (TextUtils.isEmpty(note)) {
			contactNoteLinearLayout.setVisibility(View.GONE);
		} else {
			contactNoteLinearLayout.setVisibility(View.VISIBLE);
			noteTxt.setText(note);
		}
		return contactView;
	}
	
	/**
	 * Holds unrecognised content in an AutoLinkTextView at 16sp, left-aligned and clickable.
	 * 0xff2b2b2b is an ARGB colour with full alpha.
	 */
	public static View createOthersView(Activity mContext, String dataStr) {
		
		AutoLinkTextView textView = new AutoLinkTextView(mContext);
		textView.setText(dataStr);
		textView.setGravity(Gravity.LEFT);
		textView.setTextSize(TypedValue.COMPLEX_UNIT_SP,16);
		textView.setClickable(true);
		// The line_space dimension adds extra pixels between lines, and the multiplier of 1 keeps
		// normal spacing.
		textView.setLineSpacing(mContext.getResources()
				.getDimensionPixelOffset(R.dimen.line_space), 1);
		textView.setTextColor(0xff2b2b2b);
		int padding = (int) mContext.getResources().getDimension(
				R.dimen.detail_textpadding);
		// The top padding uses its own dimension, while left, right and bottom share
		// detail_textpadding.
		textView.setPadding(padding, mContext.getResources()
				.getDimensionPixelOffset(R.dimen.detail_textpadding_top),
				padding, padding);
		return textView;
	}
	
	/**
	 * Returned by the bill and train builders when the data does not match their format. It uses
	 * equal padding on all four sides.
	 */
	public static View getNullTextView(Activity mContext) {
		TextView nullTextView = new TextView(mContext);
		nullTextView.setText(mContext.getString(R.string.format_error));
		nullTextView.setTextColor(0xff2b2b2b);
		int padding = (int) mContext.getResources().getDimension(
				R.dimen.detail_textpadding);
		nullTextView.setPadding(padding, padding, padding, padding);
		return nullTextView;
	}
	
	/**
	 * Matches the enum names exactly, so "PRODUCT" or "ISBN" return true. A null typeStr throws
	 * NullPointerException.
	 */
	public static boolean isProductOrIsbn(String typeStr){
		return typeStr.equals(ParsedResultType.PRODUCT.toString())
				|| typeStr.equals(ParsedResultType.ISBN.toString());
	}
	
	/**
	 * States 0 and 2 expand the card, with 2 also clearing the arrow, and any other value folds
	 * it. Expanded titles allow up to 50 lines and folded ones 2.
	 */
	public static void showProductDetail(View rView, int state,
			int mbProductShowDetail) {
		TextView titleView = (TextView) rView.findViewById(R.id.product_title);
		if (state == 0 || state == 2) {
			titleView.setMaxLines(50);
			LinearLayout orgContainer = (LinearLayout) rView
					.findViewById(R.id.product_orgmain);
			orgContainer.setVisibility(View.VISIBLE);
			// State 2 is used when there is nothing to fold, so the arrow image is removed instead
			// of pointing up.
			if (state == 2) {
				((ImageView) rView.findViewById(R.id.product_forward))
						.setImageBitmap(null);
			} else {
				((ImageView) rView.findViewById(R.id.product_forward))
						.setImageResource(R.drawable.forward_up_content);
			}
		} else {
			titleView.setMaxLines(2);
			LinearLayout orgContainer = (LinearLayout) rView
					.findViewById(R.id.product_orgmain);
			orgContainer.setVisibility(View.GONE);
			((ImageView) rView.findViewById(R.id.product_forward))
					.setImageResource(R.drawable.forward_down_content);
		}
	}
	
	/**
	 * For a product or ISBN named "Tea", the title is "Tea_" followed by the qrrecord_list string.
	 * Other types use the label from HistoryAdapter.getChType plus "_". A product with no name
	 * gets the list string alone, with no underscore.
	 */
	public static String getShareTitle(Activity mContext, BarInfo bi) {
		String sharedTitle = "";
		if (bi.typeString.equals(ParsedResultType.PRODUCT.toString())
				|| bi.typeString.equals(ParsedResultType.ISBN.toString())) {
			if (!TextUtils.isEmpty(bi.otherNameString)) {
				sharedTitle = bi.otherNameString + "_";
			} else if(!TextUtils.isEmpty(bi.displayString)){
				sharedTitle = bi.displayString + "_";
			}
		} else {
			String barCodeType = HistoryAdapter.getChType(mContext,
					bi.typeString, bi.barcodeString);
			sharedTitle = barCodeType + "_";
		}
		sharedTitle += mContext.getString(R.string.qrrecord_list);
		return sharedTitle;
	}
	
	/**
	 * Null and empty both return "-", and any other text is returned unchanged.
	 */
	public static String getDefaultText(String text) {
		if (TextUtils.isEmpty(text)) {
			return "-";
		}
		return text;
	}
	
	/**
	 * The fourth constructor argument makes the popup focusable, and together with the background
	 * set below this lets a touch outside or the Back key dismiss it.
	 */
	public static void showPopupWindow(Activity mContext, View anchorView) {

		View contentView = LayoutInflater.from(mContext).inflate(
				R.layout.pop_window_item, null);

		final PopupWindow popupWindow = new PopupWindow(contentView,
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT, true);

		popupWindow.setTouchable(true);

		popupWindow.setTouchInterceptor(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {

				// 这里如果返回true的话，touch事件将被拦截
				// 拦截后 PopupWindow的onTouchEvent不被调用，这样点击外部区域无法dismiss
				return false;
			}
		});

		// 如果不设置PopupWindow的背景，有些版本就会出现一个问题：无论是点击外部区域还是Back键都无法dismiss弹框
		popupWindow.setBackgroundDrawable(new BitmapDrawable());

		// Shows the popup directly below the anchor, aligned with the anchor's left edge.
		popupWindow.showAsDropDown(anchorView);

	}
}
