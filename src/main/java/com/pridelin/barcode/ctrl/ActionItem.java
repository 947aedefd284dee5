package com.pridelin.barcode.ctrl;

import android.view.View;

/**
 * One entry of a QuickAction menu: a title and what a click on it runs.
 */
public class ActionItem {
    public String mTitle;
    public View.OnClickListener mListener;

    public void setTitle(String title) {
        mTitle = title;
    }

    public String getTitle() {
        return mTitle;
    }

    public void setOnClickListener(View.OnClickListener listener) {
        mListener = listener;
    }

    public View.OnClickListener getOnClickListener() {
        return mListener;
    }
}
