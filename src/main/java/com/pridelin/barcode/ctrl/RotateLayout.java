/*
 * Hosts one child view and shows it turned by a whole-degree angle, for use from code or inflated
 * from XML. Measuring swaps the child's width and height at 90 and 270 degrees, layout places the
 * child in the layout's bounds rotated about their centre, and drawing rotates the canvas back by
 * the same angle. The rotation matrix built in onLayout is shared with touch dispatch, which maps
 * each event's coordinates through it before the child sees them. Calling setAngle flags the
 * cached bounds as stale and requests a new layout.
 */
package com.pridelin.barcode.ctrl;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

public class RotateLayout extends ViewGroup{
    
    /**
     * The single child that is measured, laid out and drawn rotated; set by the two-argument
     * constructor or taken from the first inflated child.
     */
    public View view;
    public int angle;

    /**
     * Rotation about the layout's centre, rebuilt in onLayout and reused by dispatchTouchEvent.
     */
    public final Matrix layoutTransitionMatrix = new Matrix();
    /**
     * Rounded child bounds, cached between layouts while neither the size nor the angle changes.
     */
    public final Rect viewRectRotated = new Rect();
    public final RectF layoutRectF = new RectF();
    public final RectF layoutRectFRotated = new RectF();
    public final float[] touchPoint = new float[2];
    public final float[] childTouchPoint = new float[2];
    /**
     * Starts true so the first onLayout computes the child's bounds even when the changed flag is
     * false.
     */
    public boolean angleChanged = true;

	public RotateLayout(Context context,  View view) {
		super(context);
		addView(view);
		this.view = view;
		Debugs.e("star", "RotateLayout create");
	}

    public RotateLayout(Context context) {
        super(context);
    }

    public RotateLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // ViewGroup skips its own drawing by default; clearing that flag lets the overridden
        // drawing run.
        setWillNotDraw(false);
    }
    
    public View getView(){
    	return this.view;
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        Debugs.e("star", "onFinishInflate");
        View child = getChildAt(0);
        if (child != null) {
            view = child;
            Debugs.e("star", "RotateLayout onfinishinflate not null");
        }
        Debugs.e("star", "RotateLayout onfinishinflate is null");
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    	Debugs.e("star", "onMeasure");
    	Debugs.e("star", "RotateLayout view: " + view);
        // at 90/270 degrees the child is measured with width and height swapped
        if (Math.abs(angle % 180) == 90) {
            measureChild(view, heightMeasureSpec, widthMeasureSpec);
            // Math.abs covers negative angles, since -90 % 180 is -90 in Java; 270 % 180 gives 90,
            // so 270 also swaps.
            setMeasuredDimension(view.getMeasuredHeight(), view.getMeasuredWidth());
        } else {
            measureChild(view, widthMeasureSpec, heightMeasureSpec);
            setMeasuredDimension(view.getMeasuredWidth(), view.getMeasuredHeight());
        }
    }

    @Override
    public void onLayout(boolean changed, int l, int t, int r, int b) {
        if (changed || angleChanged) {
            int layoutWidth = r - l;
            int layoutHeight = b - t;
            Debugs.e("star", "onLayout:" + layoutWidth + ":" + layoutHeight);
            layoutRectF.set(0, 0, layoutWidth, layoutHeight);
            // Example: a 200 by 100 layout rotated 90 degrees about (100, 50) maps to left 50, top
            // -50, right 150, bottom 150, a 100 by 200 slot centred on the layout.
            layoutTransitionMatrix.setRotate(angle, layoutRectF.centerX(), layoutRectF.centerY());
            layoutTransitionMatrix.mapRect(layoutRectFRotated, layoutRectF);
            layoutRectFRotated.round(viewRectRotated);
            angleChanged = false;
        }
        // Runs on every pass, reusing the cached rectangle when nothing changed.
        view.layout(viewRectRotated.left, viewRectRotated.top, viewRectRotated.right, viewRectRotated.bottom);
    }

    public void setAngle(int angle) {
        this.angle = angle;
        angleChanged = true;
        // Layout must run again so the child's bounds and the shared matrix pick up the new angle.
        requestLayout();
    }


    @Override
    public void dispatchDraw(Canvas canvas) {
        canvas.save();
        // Turns the child's rotated slot back onto this layout's area, so the child appears
        // rotated by the angle.
        canvas.rotate(-angle, getWidth()/2.0f, getHeight()/2.0f);
        super.dispatchDraw(canvas);
        canvas.restore();
    }

    @Override
    public ViewParent invalidateChildInParent(final int[] location, final Rect dirty) {
        // Repaints the whole layout, because the child's dirty rectangle is given in unrotated
        // child coordinates.
        invalidate();
        return super.invalidateChildInParent(location, dirty);
    }
    
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // map the touch point into the rotated child's coordinates
        touchPoint[0] = event.getX();
        touchPoint[1] = event.getY();
        // The matrix is set only in onLayout, so it is identity until the first layout. The event
        // is moved in place for the dispatch and moved back afterwards.
        layoutTransitionMatrix.mapPoints(childTouchPoint, touchPoint);
        event.setLocation(childTouchPoint[0], childTouchPoint[1]);
        boolean handled = super.dispatchTouchEvent(event);
        event.setLocation(touchPoint[0], touchPoint[1]);
        return handled;
    }
    

    
    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new LayoutParams(this.getContext(), attrs);
    }

    @Override
    public boolean checkLayoutParams(LayoutParams p) {
        // Accepts any ViewGroup.LayoutParams, since LayoutParams here is the base class.
        return p instanceof LayoutParams;
    }

    @Override
    public LayoutParams generateLayoutParams(LayoutParams p) {
        return new LayoutParams(p);
    }

}
