/*
 * Shows a centred loading dialog with no dim behind it and an optional message. The constructor
 * inflates the layout and sets window attributes. setLoadText and setBackground change state that
 * show() applies each time it runs: it hides the message when empty and sets the background
 * drawable while isSetBg is true.
 */
package com.pridelin.barcode.dialog;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pridelin.barcode.R;

public class LoadingDialog extends Dialog {
	public WindowManager.LayoutParams lp;
	public Context mContext;
	public TextView loadtext;
	public LayoutInflater inflater = null;
	
	public boolean isSetBg=true;

	public LoadingDialog(Context context) {
		super(context,R.style.LoadingDialog);
		mContext = context;
		inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View views = inflater.inflate(R.layout.ap_base_progress_loading, null);
		loadtext = (TextView) views.findViewById(R.id.tvLoading);
		container = (LinearLayout) views.findViewById(R.id.progress_container);
		setContentView(views);
		lp = this.getWindow().getAttributes();
		lp.gravity = Gravity.CENTER;
		lp.dimAmount = 0.0f; // 去背景遮罩
		lp.alpha = 1.0f;
		setCanceledOnTouchOutside(false);
		this.getWindow().setAttributes(lp);
	}

	/**
	 * Lets touches outside the dialog reach the windows beneath and turns off dimming.
	 */
	public void setCanOutSideClick() {
		Window dialogWindow = this.getWindow();
		dialogWindow.setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL,
				WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
		dialogWindow.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);

	}

	public void setLoadText(String text) {
		loadtext.setText(text);
	}
	
	public LinearLayout container=null;
			
	/**
	 * Takes effect on the next show(); passing false does not remove a background already applied.
	 */
	public void setBackground(boolean b){
		isSetBg=b;
	}

	@Override
	public void show() {
		try {
			// Recomputed on every show, so clearing the text later hides the label again.
			if (TextUtils.isEmpty(loadtext.getText())) {
				loadtext.setVisibility(View.GONE);
			} else {
				loadtext.setVisibility(View.VISIBLE);
			}
			if (isSetBg)
				container.setBackgroundResource(R.drawable.ap_base_loading_bg);
			super.show();
		} catch (Exception e) {
			e.printStackTrace();

		}
	}

	
}
