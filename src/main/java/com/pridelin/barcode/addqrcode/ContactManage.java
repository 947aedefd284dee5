/*
 * Drives the contact form for building a contact QR code: a name field plus rows of phone,
 * company, address, email, URL and instant-messaging entries, each type kept in its own container.
 * findView must run first; it looks up the views, maps each row type to its container and adds one
 * fixed phone row. buildLayout adds rows and records them in mChildInfos, which getContactInfo
 * walks to serialize the form into MECARD text. restoreValue goes the other way, parsing MECARD or
 * vCard text back into rows. saveResult validates the form, wraps the MECARD string in a zxing
 * Result and hands the derived BarInfo to DbFun.
 */
package com.pridelin.barcode.addqrcode;

import android.app.Activity;
import android.text.InputType;
import android.text.TextUtils;
import android.text.method.DigitsKeyListener;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;
import android.widget.Toast;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.google.zxing.client.android.result.ResultHandler;
import com.google.zxing.client.android.result.ResultHandlerFactory;
import com.google.zxing.client.result.AbstractDoCoMoResultParser;
import com.google.zxing.client.result.AddressBookDoCoMoResultParser;
import com.google.zxing.client.result.VCardResultParser;
import com.pridelin.barcode.Add1HistoryActivity;
import com.pridelin.barcode.R;
import com.pridelin.barcode.ctrl.Debugs;
import com.pridelin.barcode.db.DbFun;
import com.pridelin.barcode.dialog.MoreTypeDlg;
import com.pridelin.barcode.member.BarInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;

public class ContactManage extends BaseTypeManage  implements OnClickListener{

	/**
	 * Header shown above the non-phone rows; isshowOther decides its visibility after every add or
	 * delete.
	 */
	public LinearLayout mOtherTitleLayout;
	public LinearLayout mUrlLayout;
	public LinearLayout mAdrLayout;
	public LinearLayout mCompanyLayout;
	public LinearLayout mMailLayout;
	public LinearLayout mPhoneLayout;
	public LinearLayout mQQLayout;
	public  LinearLayout mContactMainLayout ;
	public EditText mNameEditText;
	public LinearLayout mContactOtherLayout ;
	public Button mContactAddTypeButton;
	/**
	 * One entry per row on screen, in the order rows were added; getContactInfo serializes in this
	 * order, so it sets the field order of the MECARD string.
	 */
	public ArrayList<ChildInfo> mChildInfos;
	/**
	 * Maps each CONTACT_TYPE_* value to the container holding that type's rows; filled in
	 * bindView.
	 */
	public Map<Integer,ViewGroup> mContainerMap;
	/**
	 * Labels are read from resources when the object is constructed, so they follow the locale
	 * active at that time.
	 */
	public final String[] CONTACT_MORE_TYPES = {
			mContext.getString(R.string.contact_tel),
			mContext.getString(R.string.contact_company),
			mContext.getString(R.string.contact_address),
			mContext.getString(R.string.contact_email),
			mContext.getString(R.string.contact_url),
			mContext.getString(R.string.contact_icq)
	};
	
	/**
	 * Row types. These values key mContainerMap and ChildInfo.contacttype.
	 */
	public  final int CONTACT_TYPE_PHONE = 0;
	public  final int CONTACT_TYPE_CMP = 1;
	public  final int CONTACT_TYPE_ADR = 2;
	public  final int CONTACT_TYPE_MAIL = 3;
	public  final int CONTACT_TYPE_URL = 4;
	public  final int CONTACT_TYPE_QQ = 5;
	public ContactManage(Activity context) {
		super(context);
	}

	@Override
	public void findView() {
		mContactMainLayout = (LinearLayout) mContext.findViewById(R.id.addcontact_main);
		mContactAddTypeButton = (Button) mContext.findViewById(R.id.addhis_addtype);
		mOtherTitleLayout = (LinearLayout) mContext.findViewById(R.id.addcontact_otherTitle);
		mNameEditText = (EditText) mContext.findViewById(R.id.addcontact_nameaa);
		mPhoneLayout = (LinearLayout) mContext.findViewById(R.id.addhis_contact_phonelay);
		mMailLayout = (LinearLayout) mContext.findViewById(R.id.addhis_contact_mailay);
		mCompanyLayout = (LinearLayout) mContext.findViewById(R.id.addhis_contact_compantlay);
		mUrlLayout = (LinearLayout) mContext.findViewById(R.id.addhis_contact_netlay);
		mAdrLayout = (LinearLayout) mContext.findViewById(R.id.addhis_contact_adrlay);
		mQQLayout = (LinearLayout) mContext.findViewById(R.id.addhis_contact_QQ);
		bindView();
	}
	/**
	 * Must run after the views are found. The first phone row is built with isdel false, so its
	 * delete icon is hidden and the form starts with one phone field.
	 */
	private void bindView() {
		mContainerMap = new HashMap<Integer, ViewGroup>();
		mContainerMap.put(CONTACT_TYPE_ADR, mAdrLayout);
		mContainerMap.put(CONTACT_TYPE_CMP, mCompanyLayout);
		mContainerMap.put(CONTACT_TYPE_MAIL, mMailLayout);
		mContainerMap.put(CONTACT_TYPE_PHONE, mPhoneLayout);
		mContainerMap.put(CONTACT_TYPE_QQ, mQQLayout);
		mContainerMap.put(CONTACT_TYPE_URL, mUrlLayout);
		mChildInfos = new ArrayList<ChildInfo>();
		buildLayout(CONTACT_TYPE_PHONE, "", "", "", false);
		mContactAddTypeButton.setOnClickListener(this);
	}
	/**
	 * Replaces this manager, set in bindView, as the add-type button's click handler.
	 */
	public void setOnClickListener(OnClickListener listener) {
		mContactAddTypeButton.setOnClickListener(listener);
	}
	/**
	 * On an empty form it shows a toast and finishes the activity. With a name but no phone it
	 * only shows a toast, so the activity stays open for editing. Otherwise zxing's handler
	 * supplies the display contents and type for the record, which goes with the given barInfo to
	 * dbFun.addHistory, whose result is returned; null means nothing was saved.
	 */
	@Override
	public BarInfo saveResult(DbFun dbFun, BarInfo barInfo) {
		String contact = getValue();
		if(TextUtils.isEmpty(contact)){
			Toast.makeText(mContext,  mContext.getString(R.string.save_not_empty), Toast.LENGTH_SHORT).show();
			mContext.finish();
			return null;
		}else if(!isCorrect()){
			Toast.makeText(mContext,  mContext.getString(R.string.nameAndTel_not_empty), Toast.LENGTH_SHORT).show();
			return null;
		}
		Debugs.e("star", "text:"+contact);
		Result rawResult = new Result(contact,null, null, BarcodeFormat.QR_CODE);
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
	/**
	 * Example: name Ann and phone 123 give "MECARD:N:Ann;TEL:123;". An empty form yields "" with
	 * no prefix, which saveResult treats as nothing to save.
	 */
	@Override
	public String getValue() {
		String contactinfo = getContactInfo();
		if(!TextUtils.isEmpty(contactinfo)){
			contactinfo = "MECARD:"+contactinfo;
		}
		return contactinfo;
	}
	/**
	 * Rebuilds the form from stored text. Every container and mChildInfos are cleared first, so a
	 * text without TEL leaves no phone row at all. Text starting with MECARD: goes through the
	 * DoCoMo field parsers; other text is read as a vCard only if BEGIN:VCARD matches at its
	 * start. Any other text just leaves the rows cleared and the name field untouched.
	 */
	@Override
	public void restoreValue(String text) {
		Debugs.e("star", "contactmanage restore:"+text);
		if(TextUtils.isEmpty(text)){
			return;
		}
		Boolean hasVcard = false;
		Matcher m = VCardResultParser.BEGIN_VCARD.matcher(text);
		// The match must start at index 0; a BEGIN:VCARD later in the text does not count.
		if (m.find() && m.start() == 0) {
			hasVcard = true;
		}
		Set<Integer> mapkeys = mContainerMap.keySet();
		for(int key:mapkeys){
			mContainerMap.get(key).removeAllViews();
		}
		mChildInfos.clear();
		if(text.startsWith("MECARD:")){
			String[] names = AbstractDoCoMoResultParser.matchDoCoMoPrefixedField(
					"N:", text, true);
			// Only the first N: value is used, formatted by parseName.
			if(names != null && names.length != 0){
				String name = AddressBookDoCoMoResultParser.parseName(names[0]);
				mNameEditText.setText(name);
			}
			AbstractDoCoMoResultParser.matchSingleDoCoMoPrefixedField(
			        "SOUND:", text, true);
			// The first number fills a row without a delete icon, the rest are deletable.
			// buildLayout caps each type at three rows, so a fourth TEL value is dropped with a
			// toast.
			String[] phoneNumbers = AbstractDoCoMoResultParser.matchDoCoMoPrefixedField( "TEL:", text, true);
				if(phoneNumbers != null && phoneNumbers.length>0){
					mContainerMap.get(CONTACT_TYPE_PHONE).removeAllViews();
					int len = phoneNumbers.length;
					for(int i=0;i<len;i++){
						if(i==0){
							buildLayout(CONTACT_TYPE_PHONE, "", "", phoneNumbers[i], false);
						}else{
							buildLayout(CONTACT_TYPE_PHONE, "", "", phoneNumbers[i], true);
						}
					}
					
				}
				String[] emails = AbstractDoCoMoResultParser.matchDoCoMoPrefixedField("EMAIL:", text, true);
				if(emails!= null && emails.length>0){
					for(String email:emails){
						buildLayout(CONTACT_TYPE_MAIL, "", "", email, true);
					}
				}
				// NOTE values fill the instant-messaging rows, matching getQrTitle, which writes
				// those rows as NOTE; they are read untrimmed.
				String qqs[] = AbstractDoCoMoResultParser.matchDoCoMoPrefixedField("NOTE:", text, false);
				if(qqs!= null && qqs.length>0){
					for(String qq:qqs){
						buildLayout(CONTACT_TYPE_QQ, "", "", qq, true);
					}
				}
				String[] addresses = AbstractDoCoMoResultParser.matchDoCoMoPrefixedField(
				        "ADR:", text, true);
				if(addresses!= null && addresses.length>0){
					for(String address:addresses){
						buildLayout(CONTACT_TYPE_ADR, "", "", address, true);
					}
				}
				AbstractDoCoMoResultParser.matchSingleDoCoMoPrefixedField(
				        "BDAY:", text, true);
				String urls[] = AbstractDoCoMoResultParser.matchDoCoMoPrefixedField("URL:", text, true);
				if(urls!= null && urls.length>0){
					for(String url:urls){
						buildLayout(CONTACT_TYPE_URL, "", "", url, true);
					}
				}
				// TIL is the key getContactInfo writes for the title. Nulls become "" so the
				// company row gets plain strings, and the row is added only if either value is
				// non-empty.
				String org = AbstractDoCoMoResultParser.matchSingleDoCoMoPrefixedField("ORG:", text, true);
				String title = AbstractDoCoMoResultParser.matchSingleDoCoMoPrefixedField("TIL:", text, true);
				if(TextUtils.isEmpty(org)){
					org = "";
				}
				if(TextUtils.isEmpty(title)){
					title = "";
				}
				if(!TextUtils.isEmpty(org)||!TextUtils.isEmpty(title)){
					buildLayout(CONTACT_TYPE_CMP, org, title, "", true);
				}
		}else if(hasVcard){
			// put each known property on its own line so the vCard parser can match it
			String text2=text.replace("BEGIN:VCARD", "BEGIN:VCARD\r\n");
			String text3=text2.replaceAll("TEL:", "\r\nTEL:");
			String text4=text3.replaceAll("EMAIL:", "\r\nEMAIL:");
			String text5=text4.replaceAll("NOTE:", "\r\nNOTE:");
			String text6=text5.replaceAll("ADR:", "\r\nADR:");
			String text7=text6.replaceAll("ORG:", "\r\nORG:");
			String text8=text7.replaceAll("BDAY:", "\r\nBDAY:");
			String text9=text8.replaceAll("TITLE:", "\r\nTITLE:");
			String text10 = text9.replaceAll("URL:", "\r\nURL:");
			String text11 = text10.replaceAll("IMPP:", "\r\nIMPP:");
			String text12 = text11.replaceAll("TEL;", "\r\nTEL;");
	
			String text13 = text12.replace("END:VCARD", "\r\nEND:VCARD");
			
			// FN is preferred; only when it is absent is the structured N field read and formatted
			// into display form.
			List<List<String>> names = VCardResultParser.matchVCardPrefixedField("FN", text13, true, false);
			if(names == null){
				names = VCardResultParser.matchVCardPrefixedField("N", text13, true, false);
				VCardResultParser.formatNames(names);
			}
			String name[] = VCardResultParser.toPrimaryValues(names);
			if(names != null && name.length != 0){
				mNameEditText.setText(name[0]);
			}
			String[] phoneNumbers = VCardResultParser.toPrimaryValues(VCardResultParser.matchVCardPrefixedField("TEL",
                    text13, true, false)); 
			if(phoneNumbers != null && phoneNumbers.length>0){
				mContainerMap.get(CONTACT_TYPE_PHONE).removeAllViews();
				int len = phoneNumbers.length;
				for(int i=0;i<len;i++){
					if(i==0){
						buildLayout(CONTACT_TYPE_PHONE, "", "", phoneNumbers[i], false);
					}else{
						buildLayout(CONTACT_TYPE_PHONE, "", "", phoneNumbers[i], true);
					}
				}
			}
			String[] emails = VCardResultParser.toPrimaryValues(VCardResultParser.matchVCardPrefixedField("EMAIL", text13, true, false));
			if(emails!= null && emails.length>0){
				for(String email:emails){
					buildLayout(CONTACT_TYPE_MAIL, "", "", email, true);
				}
			}
			// Only one NOTE and one IMPP value are read; both go to the instant-messaging rows, so
			// a card with both gives two rows.
			String note = VCardResultParser.toPrimaryValue(VCardResultParser.matchSingleVCardPrefixedField("NOTE", text13, false, false));
			if(!TextUtils.isEmpty(note)){
				buildLayout(CONTACT_TYPE_QQ, "", "", note, true);
			}
			String impp = VCardResultParser.toPrimaryValue(VCardResultParser.matchSingleVCardPrefixedField("IMPP", text13, false, false));
			if(!TextUtils.isEmpty(impp)){
				buildLayout(CONTACT_TYPE_QQ, "", "", impp, true);
			}
			String[] addressess = VCardResultParser.toPrimaryValues(VCardResultParser.matchVCardPrefixedField("ADR", text13, true, true));
			if(addressess!= null && addressess.length>0){
				for(String address:addressess){
					buildLayout(CONTACT_TYPE_ADR, "", "", address, true);
				}
			}
			// Only the first URL is restored here, while the MECARD branch restores every URL
			// value.
			String mUrl = VCardResultParser.toPrimaryValue(VCardResultParser.matchSingleVCardPrefixedField("URL", text13, true, false));
			if(!TextUtils.isEmpty(mUrl)){
				buildLayout(CONTACT_TYPE_URL, "", "", mUrl, true);
			}
			List<String> orgs = VCardResultParser.matchSingleVCardPrefixedField("ORG", text13, true, true);
			List<String> titles = VCardResultParser.matchSingleVCardPrefixedField("TITLE", text13, true, false);
			String org = VCardResultParser.toPrimaryValue(orgs);
			String title = VCardResultParser.toPrimaryValue(titles);
			if(TextUtils.isEmpty(org)){
				org = "";
			}
			if(TextUtils.isEmpty(title)){
				title = "";
			}
			if(!TextUtils.isEmpty(org)||!TextUtils.isEmpty(title)){
				buildLayout(CONTACT_TYPE_CMP, org, title, "", true);
			}
		}
	}
	/**
	 * True only when the trimmed name and at least one trimmed phone row are non-empty.
	 * appendString returns "" for a blank value, so the emptiness tests work on the wrapped
	 * strings too.
	 */
	private boolean isCorrect() {
		EditText name = (EditText) mContext.findViewById(R.id.addcontact_nameaa);
		String nameStr = name.getText().toString().trim();
		nameStr = appendString("N", nameStr);
		if(!TextUtils.isEmpty(nameStr)){
			String contactinfo = "";
			for(ChildInfo info:mChildInfos){
				if(info.contacttype == CONTACT_TYPE_PHONE){
					EditText text = (EditText) info.childView.findViewById(R.id.type_normal_value);
					String value = text.getText().toString().trim();
					value = appendString(getQrTitle(info.contacttype), value);
					contactinfo +=value;
				}
			}
			if(TextUtils.isEmpty(contactinfo)){
				return false;
			}
			return true;
		}
		return false;
	}
	/**
	 * Writes the name, then each row in mChildInfos order; blank values add nothing. Company
	 * fields are looked up through the activity rather than the row view, and buildLayout allows
	 * only one company row.
	 */
	private String getContactInfo() {
		EditText name = (EditText) mContext.findViewById(R.id.addcontact_nameaa);
		String nameStr = name.getText().toString().trim();
		nameStr = appendString("N", nameStr);
		String contactinfo = "";
		contactinfo +=nameStr;
		for(ChildInfo info:mChildInfos){
			if(info.contacttype == CONTACT_TYPE_CMP){
				EditText cmp = (EditText) mContext.findViewById(R.id.type_cmp_name);
				String cmpText = cmp.getText().toString().trim();
				EditText title = (EditText) mContext.findViewById(R.id.type_cmp_title);
				String titleText = title.getText().toString().trim();
				contactinfo += appendString("ORG", cmpText);
				contactinfo += appendString("TIL", titleText);
			}else{
				EditText text = (EditText) info.childView.findViewById(R.id.type_normal_value);
				String value = text.getText().toString().trim();
				value = appendString(getQrTitle(info.contacttype), value);
				contactinfo += value;
			}
		}
		return contactinfo;
	
	}
	/**
	 * Returns "title:str;" for a non-empty str, e.g. ("TEL", "123") gives "TEL:123;", and ""
	 * otherwise, so a blank field leaves no key behind. \ : and ; in str are escaped with a
	 * backslash, as MECARD asks.
	 */
	private String appendString(String title,String str){
		if(!TextUtils.isEmpty(str)){
			title +=":"+str.replaceAll("([\\\\:;])", "\\\\$1")+";";
			return title;
		}else{
			return "";
		}
	}

	/**
	 * Hides or shows the whole contact form; GONE also frees its layout space.
	 */
	@Override
	public void setVisiable(boolean show) {
		if(show){
			mContactMainLayout.setVisibility(View.VISIBLE);
		}else{
			mContactMainLayout.setVisibility(View.GONE);
		}
	}

	
	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.addhis_addtype:
			// The type labels are offered in CONTACT_TYPE_* order.
			MoreTypeDlg.launch(mContext, mContext.getString(R.string.more_attri),
					new ArrayList<String>(Arrays.asList(CONTACT_MORE_TYPES)), Add1HistoryActivity.REQUEST_CONTACT_TYPE,true);
			break;

		default:
			break;
		}
	}
	/**
	 * Company has no case and gets an empty hint; buildLayout only asks for hints for the other
	 * types.
	 */
	private String getHint(int type){
		String info = "";
		switch (type) {
		case CONTACT_TYPE_PHONE:
			info = mContext.getString(R.string.contact_note_tel);
			break;
		case CONTACT_TYPE_ADR:
			info = mContext.getString(R.string.contact_note_address);
			break;
		case CONTACT_TYPE_MAIL:
			info = mContext.getString(R.string.contact_note_email);
			break;
		case CONTACT_TYPE_URL:
			info = mContext.getString(R.string.contact_note_url);
			break;
		case CONTACT_TYPE_QQ:
			info = mContext.getString(R.string.contact_note_im);
			break;
		default:
			break;
		}
		return info;
	}
	/**
	 * Phone rows get an empty label; buildLayout hides their tag anyway.
	 */
	private String getTagText(int type){
		String text = "";
		switch (type) {
		case CONTACT_TYPE_PHONE:
			break;
		case CONTACT_TYPE_CMP:
			text = mContext.getString(R.string.contact_tag_company);
			break;
		case CONTACT_TYPE_ADR:
			text = mContext.getString(R.string.contact_tag_address);
			break;
		case CONTACT_TYPE_MAIL:
			text = mContext.getString(R.string.contact_tag_email);
			break;
		case CONTACT_TYPE_URL:
			text = mContext.getString(R.string.contact_tag_url);
			break;
		case CONTACT_TYPE_QQ:
			text = mContext.getString(R.string.contact_tag_im);
			break;
		default:
			break;
		}
		return text;
	}
	/**
	 * Adds one row of the given type to its container and to mChildInfos. data1 and data2 fill a
	 * company row's name and title, data3 fills any other row, and isdel shows the delete icon. An
	 * unmapped type does nothing; a full container (one company row, or three of any other type)
	 * shows a toast and adds nothing.
	 */
	public void  buildLayout(final int type,String data1,String data2,String data3,boolean isdel){
		Debugs.e("star", "buildlayout"+type);
		final ViewGroup mLayout = mContainerMap.get(type);
		if(mLayout == null){
			return;
		}
		int number = mLayout.getChildCount();
		if(type == CONTACT_TYPE_CMP){
			if(number>0){
				Toast.makeText(mContext, mContext.getString(R.string.contact_out_max), Toast.LENGTH_SHORT).show();
				return;
			}
		}else{
			if(number>=3){
				Toast.makeText(mContext, mContext.getString(R.string.contact_out_max), Toast.LENGTH_SHORT).show();
				return;
			}
		}
		
		int layresId = R.layout.type_normal_template;
		if(type == CONTACT_TYPE_CMP){
			layresId =  R.layout.type_cmp_template;
		}
		final View  view = LayoutInflater.from(mContext).inflate(layresId, null);
		TextView text = (TextView) view.findViewById(R.id.type_normal_tag);
		text.setText(getTagText(type));
		// For English the tag is right-aligned at the fixed contact_en_width, so the labels line
		// up.
		String language = Locale.getDefault().getLanguage();
		if(!TextUtils.isEmpty(language) && language.equals("en")){
			Debugs.e("star", "language:"+language);
			text.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
			LayoutParams param = (LayoutParams) text.getLayoutParams();
			param.width = mContext.getResources().getDimensionPixelSize(R.dimen.contact_en_width);
			text.setLayoutParams(param);
		}
		// Only the first row of a type shows its tag; later rows use INVISIBLE, keeping the space
		// so values stay aligned. Phone tags are always GONE.
		if(number == 0){
			if(type == CONTACT_TYPE_PHONE){
				text.setVisibility(View.GONE);
				
			}else{
				text.setVisibility(View.VISIBLE);
			}
		}else{
			if(type == CONTACT_TYPE_PHONE){
				text.setVisibility(View.GONE);
			}else{
				text.setVisibility(View.INVISIBLE);
			}
		}
		if(type == CONTACT_TYPE_CMP){
			EditText edit = (EditText) view.findViewById(R.id.type_cmp_name);
			edit.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);
			EditText edit2 = (EditText) view.findViewById(R.id.type_cmp_title);
			edit2.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);
			edit.setSingleLine(true);
			edit2.setSingleLine(true);
			edit.setText(data1);
			edit2.setText(data2);
			// Removing before adding keeps this watcher registered once per field.
			edit.removeTextChangedListener(ContactManage.this);
			edit2.removeTextChangedListener(ContactManage.this);
			edit.addTextChangedListener(ContactManage.this);
			edit2.addTextChangedListener(ContactManage.this);
		}else{
			EditText edit = (EditText) view.findViewById(R.id.type_normal_value);
			edit.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);
			edit.setText(data3);
			edit.setHint(getHint(type));
			if(type == CONTACT_TYPE_PHONE){
				edit.setKeyListener(DigitsKeyListener.getInstance("0123456789"));
				edit.setInputType(InputType.TYPE_CLASS_PHONE);
			}
			if(type == CONTACT_TYPE_ADR){
				edit.setSingleLine(false);
			}else{
				edit.setSingleLine(true);
			}
			if(type == CONTACT_TYPE_MAIL || type == CONTACT_TYPE_URL){
				edit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
			}
			edit.removeTextChangedListener(ContactManage.this);
			edit.addTextChangedListener(ContactManage.this);
		}
		ImageView del = (ImageView) view.findViewById(R.id.type_normal_del);
		// Removes the row and its ChildInfo, then shows the tag on the first remaining row of that
		// type, since that row now leads the group. If no entry matches the view, the placeholder
		// ChildInfo is removed instead, which leaves the list unchanged.
		OnClickListener mOnClickListener = new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mLayout.removeView(view);
				ChildInfo childInfo = new ChildInfo();
				int number = mChildInfos.size();
				boolean findTag = false;
				for(int i=0;i<number;i++){
					ChildInfo info = mChildInfos.get(i);
					if(info.childView.equals(view)){
						childInfo = info;
					}else if(!findTag &&info.contacttype == type){
						// the first remaining entry of this type shows the tag
						findTag = true;
						TextView tag = (TextView) info.childView.findViewById(R.id.type_normal_tag);
						if(info.contacttype != CONTACT_TYPE_PHONE){
							tag.setVisibility(View.VISIBLE);
						}
					}
				}
				mChildInfos.remove(childInfo);
				if(isshowOther()){
					mOtherTitleLayout.setVisibility(View.VISIBLE);
				}else{
					mOtherTitleLayout.setVisibility(View.GONE);
				}
			}
		};
		del.setOnClickListener(mOnClickListener);
		if(isdel){
			del.setVisibility(View.VISIBLE);
		}else{
			del.setVisibility(View.GONE);
		}
		ChildInfo info = new ChildInfo();
		info.childView = view;
		info.contacttype = type;
		mChildInfos.add(info);
		// The other-fields header is refreshed after each add, so it appears as soon as a
		// non-phone row exists.
		mLayout.addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		if(isshowOther()){
			mOtherTitleLayout.setVisibility(View.VISIBLE);
		}else{
			mOtherTitleLayout.setVisibility(View.GONE);
		}
	}
	/**
	 * True if any row is not a phone row; an empty list gives false.
	 */
	private boolean isshowOther(){
		for(ChildInfo info:mChildInfos){
			if(info.contacttype != CONTACT_TYPE_PHONE){
				return true;
			}
		}
		return false;
	}
	/**
	 * Pairs an inflated row with its CONTACT_TYPE_* value; the delete listener finds entries by
	 * comparing childView.
	 */
	public class ChildInfo{
		public View childView;
		public int contacttype;
	}

	/**
	 * mHasAddListener lets this run once, and the remove call first guards against a duplicate
	 * registration on the name field. Row fields get the watcher in buildLayout.
	 */
	@Override
	public void addTextWatchListener() {
		if(!mHasAddListener){
			mHasAddListener = true;
			removeTextWatchListener();
			mNameEditText.addTextChangedListener(this);
		}
	}

	@Override
	public void removeTextWatchListener() {
		try{
			mNameEditText.removeTextChangedListener(this);
		}catch (Exception e) {
		}
	}
	/**
	 * Gives the MECARD key for a row type. Company maps to "" because getContactInfo writes its
	 * ORG and TIL keys itself; an unknown type also gives "".
	 */
	private String getQrTitle(int type){
		String title = "";
		switch (type) {
		case CONTACT_TYPE_PHONE:
			title = "TEL";
			break;
		case CONTACT_TYPE_CMP:

			break;
		case CONTACT_TYPE_ADR:
			title = "ADR";
			break;
		case CONTACT_TYPE_MAIL:
			title = "EMAIL";
			break;
		case CONTACT_TYPE_URL:
			title = "URL";
			break;
		case CONTACT_TYPE_QQ:
			title = "NOTE";
			break;
		}
		return title;
	}
	
	
}
