/*
 * Link span that draws its text in the red_FF5526 colour without underline and, on click, hands a
 * stored Intent to MyUtil.startNewActivity for BaseWebViewActivity, or falls back to URLSpan's
 * default handling when none was given.
 */
package com.pridelin.barcode.base.web;

import android.content.Intent;
import android.text.TextPaint;
import android.text.style.URLSpan;
import android.view.View;

import androidx.annotation.NonNull;

import com.pridelin.barcode.R;
import com.pridelin.barcode.base.utils.MyUtil;

/**
 * Description : 带 Intent 时点击打开 BaseWebViewActivity 的链接
 */
public class MyURLSpan extends URLSpan {
    public Intent mPutIntent;

    public MyURLSpan(String url, Intent putIntent) {
        super(url);
        mPutIntent = putIntent;
    }

    @Override
    public void updateDrawState(@NonNull TextPaint ds) {
        ds.setColor(MyUtil.getColor(R.color.red_FF5526));
        ds.setUnderlineText(false);
    }

    @Override
    public void onClick(View widget) {
        if (null != mPutIntent) {
            MyUtil.startNewActivity(mPutIntent, BaseWebViewActivity.class);
        } else {
            // Without an Intent, URLSpan opens its URL with the standard view action.
            super.onClick(widget);
        }
    }
}
