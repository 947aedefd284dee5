/*
 * Shows a caller-supplied list of strings in a centred panel over a translucent backdrop and
 * returns the tapped index. launch packs the title, items and title flag into the intent, and
 * onCreate reads them and sizes the panel. findview binds the title, the cancel button and,
 * through bindView, the list. onItemClick returns the position under EXTRA_OTHERS with RESULT_OK.
 * Cancel, a tap outside the panel or an empty item list finish without setting a result, so the
 * caller gets RESULT_CANCELED.
 */
package com.pridelin.barcode.dialog;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.pridelin.barcode.R;

import java.util.ArrayList;

public class MoreTypeDlg extends Activity implements OnItemClickListener {
	public String mTitleString;
	public ArrayList<String> mArrayList;
	public ListView mListView;

	public final static int REQUEST_SAVE_IMAGE = 0x4030;
	public static final String EXTRA_TITLE = "extra_title";
	public static final String EXTRA_MORESOURCE = "extra_moresource";

	public static final String EXTRA_OTHERS = "extra_other"; // Int
	
	/**
	 * Read with a default of true; false hides the title bar and makes the window full screen.
	 */
	public static final String EXTRA_HAS_TITLE = "extra_has_title";

	/**
	 * Entries appear in items order, so the returned index points into that list.
	 */
	public static void launch(Activity preActivity, String title,
			ArrayList<String> items, int requestCode, boolean hasTitle) {
		Intent intent = new Intent();
		intent.setClass(preActivity, MoreTypeDlg.class);
		intent.putExtra(EXTRA_TITLE, title);
		intent.putExtra(EXTRA_MORESOURCE, items);
		intent.putExtra(EXTRA_HAS_TITLE, hasTitle);
		preActivity.startActivityForResult(intent, requestCode);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		final Intent intent = getIntent();
		if (intent == null)
			finish();

		boolean hasTitle = intent.getBooleanExtra(EXTRA_HAS_TITLE, true);
		
		// Window features must be requested before setContentView, which happens further down.
		if (!hasTitle) {
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
					WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}
		// An absent or empty list ends the activity before any view is built.
		mArrayList = intent.getStringArrayListExtra(EXTRA_MORESOURCE);
		if (mArrayList == null || mArrayList.size() == 0) {
			finish();
			return;
		}
		mTitleString = intent.getStringExtra(EXTRA_TITLE);
		final View view = LayoutInflater.from(this).inflate(
				R.layout.moretypedlg, null);
		
		Display dis = ((WindowManager) getSystemService(Context.WINDOW_SERVICE))
				.getDefaultDisplay();
		int width = dis.getWidth();
		int height = dis.getHeight();
		// The shorter screen side, minus padding on both sides, gives the panel width so it fits
		// in either orientation.
		width = width > height ? height : width;
		
		LinearLayout ll = new LinearLayout(this);
		ll.setGravity(Gravity.CENTER);
		int padding = getResources().getDimensionPixelOffset(R.dimen.capture_setting_padding);
		ll.addView(view, new ViewGroup.LayoutParams(width -padding*2 , LayoutParams.WRAP_CONTENT));
		
		ll.setBackgroundColor(0x99000000);
		
		setContentView(ll);

		findview();
		
		// A tap outside the panel's hit rectangle closes the dialog with no result; every touch is
		// consumed.
		ll.setOnTouchListener(new OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					int x = (int) event.getX();
					int y = (int) event.getY();
					
					 Rect frame = new Rect();
					 view.getHitRect(frame);
					 
					 if(!frame.contains(x, y)) {
						 finish();
					 }
				}
				
				return true;
			}
		});
	}

	private void findview() {
		mListView = (ListView) findViewById(R.id.moretype_list);
		TextView titleTextView = (TextView) findViewById(R.id.moretype_title);

		titleTextView.setText(mTitleString);

		Button cancelBut = (Button) findViewById(R.id.moretype_cancel);
		cancelBut.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		bindView();
	}

	private void bindView() {
		// The addtype_item layout must contain a TextView with id addtype_item1, which the adapter
		// fills with each string.
		ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(this,
				R.layout.addtype_item, R.id.addtype_item1);
		for (String item : mArrayList)
			arrayAdapter.add(item);
		mListView.setAdapter(arrayAdapter);
		mListView.setOnItemClickListener(this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The position is stored as an int, so callers read it with getIntExtra.
		Intent intent = new Intent();
		intent.putExtra(EXTRA_OTHERS, position);
		setResult(RESULT_OK, intent);
		finish();
	}

}
