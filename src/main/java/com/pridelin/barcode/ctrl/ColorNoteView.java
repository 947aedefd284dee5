/*
 * Draws one circle filled with the colour last passed to setColor, ringed by a white border that
 * scales with screen density. setColor stores the colour in the fill paint and asks for a redraw.
 */
package com.pridelin.barcode.ctrl;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Preview bubble filled with the colour being pressed in the ColorPickerView.
 */
public class ColorNoteView extends View {
    public Paint mPaint;
    public Paint mBorderPaint;

    public ColorNoteView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaint.setStyle(Paint.Style.FILL);
        mBorderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mBorderPaint.setStyle(Paint.Style.STROKE);
        mBorderPaint.setColor(Color.WHITE);
        // A 3 dp border: on a screen with density 2 the stroke is 6 px.
        mBorderPaint.setStrokeWidth(3 * context.getResources().getDisplayMetrics().density);
    }

    public void setColor(int color) {
        mPaint.setColor(color);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        int height = getHeight() - getPaddingTop() - getPaddingBottom();
        // The radius leaves room for the stroke inside the padded box. For example, a 100×80 px
        // content area with a 6 px stroke gives 40 − 6 = 34.
        float radius = Math.min(width, height) / 2f - mBorderPaint.getStrokeWidth();
        // Nothing is drawn when the view is too small to hold the border.
        if (radius <= 0) {
            return;
        }
        float cx = getPaddingLeft() + width / 2f;
        float cy = getPaddingTop() + height / 2f;
        // The fill is drawn first and the border on top, so the ring covers the fill's edge.
        canvas.drawCircle(cx, cy, radius, mPaint);
        canvas.drawCircle(cx, cy, radius, mBorderPaint);
    }
}
