package com.pridelin.barcode.ctrl;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.pridelin.barcode.R;

/**
 * A drop-down list of ActionItems shown under its anchor view. Each item's listener decides
 * itself whether to dismiss the menu.
 */
public class QuickAction extends PopupWindow {
    /**
     * The platform picks the drop-down animation by where the list opens (below or above the anchor).
     */
    public static final int ANIM_AUTO = 4;

    public Activity mContext;
    public View mAnchor;
    public LinearLayout mTrack;
    public int mMarginTop = 0;
    public int mAnimStyle = ANIM_AUTO;

    public QuickAction(Activity context, View anchor) {
        super(context);
        mContext = context;
        mAnchor = anchor;
        mTrack = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.quickaction, null);
        setContentView(mTrack);
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // Focusable with a background, so a touch outside or back closes the menu.
        setFocusable(true);
        setOutsideTouchable(true);
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    /**
     * Vertical offset from the anchor's bottom edge; a negative value raises the list over the anchor.
     */
    public void setMarginTop(int marginTop) {
        mMarginTop = marginTop;
    }

    public void setAnimStyle(int animStyle) {
        mAnimStyle = animStyle;
    }

    public void addActionItem(ActionItem item) {
        TextView itemView = (TextView) LayoutInflater.from(mContext).inflate(R.layout.quickaction_item, mTrack, false);
        itemView.setText(item.getTitle());
        itemView.setOnClickListener(item.getOnClickListener());
        mTrack.addView(itemView);
    }

    public void show() {
        setAnimationStyle(mAnimStyle == ANIM_AUTO ? -1 : mAnimStyle);
        showAsDropDown(mAnchor, 0, mMarginTop);
    }
}
