// Stand-in for com.hjq.bar.TitleBar (hjq TitleBar): a bar with a left part (back arrow and text),
// a centred title and a right part, each reporting its clicks to an OnTitleBarListener.
package com.hjq.bar;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.content.res.AppCompatResources;

public class TitleBar extends FrameLayout {
    private final TextView mLeftView;
    private final TextView mTitleView;
    private final TextView mRightView;

    public TitleBar(Context context) {
        this(context, null);
    }

    /**
     * This stub only hands attrs to FrameLayout and reads none of the XML attributes, unlike hjq
     * TitleBar, which can take its title, left and right texts and icons from them.
     */
    public TitleBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setMinimumHeight(dp(48));
        setBackgroundColor(Color.WHITE);
        mLeftView = addPart(Gravity.START | Gravity.CENTER_VERTICAL, 14);
        mLeftView.setCompoundDrawablesRelativeWithIntrinsicBounds(
                AppCompatResources.getDrawable(context, androidx.appcompat.R.drawable.abc_ic_ab_back_material), null, null, null);
        mTitleView = addPart(Gravity.CENTER, 17);
        mRightView = addPart(Gravity.END | Gravity.CENTER_VERTICAL, 14);
    }

    private TextView addPart(int gravity, int textSizeSp) {
        TextView view = new TextView(getContext());
        view.setGravity(Gravity.CENTER_VERTICAL);
        view.setPadding(dp(12), 0, dp(12), 0);
        view.setTextColor(Color.BLACK);
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSizeSp);
        view.setSingleLine();
        addView(view, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT, gravity));
        return view;
    }

    private int dp(int value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    public TitleBar setTitle(CharSequence title) {
        mTitleView.setText(title);
        return this;
    }

    public TitleBar setLeftTitle(CharSequence text) {
        mLeftView.setText(text);
        return this;
    }

    public TitleBar setOnTitleBarListener(OnTitleBarListener listener) {
        mLeftView.setOnClickListener(v -> listener.onLeftClick(this));
        mTitleView.setOnClickListener(v -> listener.onTitleClick(this));
        mRightView.setOnClickListener(v -> listener.onRightClick(this));
        return this;
    }
}
