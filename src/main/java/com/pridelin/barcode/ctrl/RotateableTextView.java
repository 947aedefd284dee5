/*
 * Text view that draws its content rotated by a degree value about its centre, on a square area
 * sized from the measured width. The angle is read from the degree XML attribute or set from code.
 */
package com.pridelin.barcode.ctrl;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.TextView;

import com.pridelin.barcode.R;

public class RotateableTextView extends TextView {
    public static final int DEFAULT_DEGREES = 0;

    public int mDegrees;

    public RotateableTextView(Context context) {
        super(context, null);
    }

    public RotateableTextView(Context context, AttributeSet attrs) {
        super(context, attrs, android.R.attr.textViewStyle);
        setGravity(android.view.Gravity.CENTER);
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.RotateTextView);
        // Falls back to 0 degrees when the attribute is absent; the TypedArray is recycled right
        // after.
        mDegrees = typedArray.getDimensionPixelSize(R.styleable.RotateTextView_degree,
                DEFAULT_DEGREES);
        typedArray.recycle();
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Makes the view square from its width: a measured 120 by 40 becomes 120 by 120.
        setMeasuredDimension(getMeasuredWidth(), getMeasuredWidth());
    }

    @Override
    public void onDraw(Canvas canvas) {
        canvas.save();
        canvas.translate(getCompoundPaddingLeft(), getExtendedPaddingTop());
        // Rotation happens after the padding shift, about the view's centre.
        canvas.rotate(mDegrees, getWidth() / 2.0f, getHeight() / 2.0f);
        super.onDraw(canvas);
        canvas.restore();
    }

    public void setDegrees(int degrees) {
        // Only stored; onDraw reads it on the next draw.
        mDegrees = degrees;
    }
}
