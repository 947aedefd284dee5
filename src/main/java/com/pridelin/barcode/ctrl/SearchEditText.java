/*
 * Edit field that drops its focus whenever a key event reaches it before the input method, then
 * handles the key as usual.
 */
package com.pridelin.barcode.ctrl;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.EditText;

public class SearchEditText extends EditText{

	public SearchEditText(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	public SearchEditText(Context context) {
		super(context);
	}

	public SearchEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event) {
        Log.i("fuck", "onKeyPreIme  isFocused "+isFocused());
        // Runs on any key, for example back while the soft keyboard is open.
        clearFocus();
        return super.onKeyPreIme(keyCode, event);
    }

}
