/*
 * A horizontal slider with one button that snaps to one of several equal ranges across the view's
 * width, each range standing for one element of mSourceIntegers. setStartPointIndex supplies the
 * values, their count and the starting index. onMeasure uses them to build the ranges once and
 * place the button. Touches are turned into a range index by getPosition. A drag moves the button
 * under the finger, and a tap on the track jumps to the tapped range; both report the value at a
 * newly reached index to the listener, and a release animates the button to its range's target
 * with goToDest.
 */
package com.pridelin.barcode.ctrl;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.pridelin.barcode.R;
import com.pridelin.barcode.member.AdditonInfo;

import java.util.ArrayList;

public class FilterProgressView extends LinearLayout {

    /**
     * Width recorded in onMeasure when the ranges are built; touch x values are clamped against
     * it.
     */
    public int mWidth = 0;
    /**
     * Filled only once, by onMeasure, when it is still empty; indexes match those of
     * mSourceIntegers.
     */
    public ArrayList<RangInfo> mRangArrayList = null;
    public class RangInfo {
        public double index;
        public double startPoint;
        public double endPoint;
        public double targetPoint;
    }

    /**
     * The draggable button, the only child this view adds.
     */
    public ImageView mImageView = null;
    /**
     * True from a down that starts while no animation runs, until the finger moves into another
     * range than mTouchDownIndex.
     */
    public boolean mbClick = false;
    /**
     * Set on down when the touch lands inside the button's hit rectangle; only then does a move
     * drag the button.
     */
    public boolean mbBtnPressed = false;
    public boolean mbHasMove = false;
    /**
     * Range index under the finger at ACTION_DOWN; a move into another range cancels the tap.
     */
    public int mTouchDownIndex;

    public FilterProgressInterface mFilterProgressInterface = null;

    public int mHalfButtonSize;

    /**
     * True from goToDest until its animation ends; a down during this time is not taken as a tap.
     */
    public boolean mbAnimating = false;

    // current cursor position
    public int mLastPointIndex = 0;

    /**
     * Index whose range the button is put on when onMeasure builds the ranges.
     */
    public int mStartPointIndex = 0;

    public int mPointCount = 0;

    /**
     * Values reported to the listener, looked up by range index.
     */
    public Integer[] mSourceIntegers = null;

    public interface FilterProgressInterface {
        /**
         * Receives the element of mSourceIntegers at the new index, not the index itself.
         */
        public void progresshasChange(int value);
    }

    public FilterProgressView(Context context) {
        this(context, null);

    }

    /**
     * Starts on the index from AdditonInfo until setStartPointIndex replaces it.
     */
    public FilterProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);


        mImageView = new ImageView(context);
        mImageView.setImageResource(R.drawable.btn_style);
        int buttonSize = context.getResources().getDimensionPixelSize(
                R.dimen.progress_button);
        mHalfButtonSize = buttonSize / 2;
        LayoutParams params = new LayoutParams(buttonSize,
                buttonSize);
        this.addView(mImageView, params);


        mRangArrayList = new ArrayList<RangInfo>();
        mPointCount = 0;
        mStartPointIndex = mLastPointIndex = AdditonInfo.DEFAULT_RADIOPROGRESS;

    }


    /**
     * value is searched for in sourceIntegers; its position is the start. When it is absent, the
     * middle element is used, e.g. 25 in {10,20,30,40} gives 2.
     */
    public void setStartPointIndex(int value, Integer[] sourceIntegers) {
        int startIndex = sourceIntegers.length/2;
        for (int i = 0 ; i < sourceIntegers.length; i ++) {
            // Integer is unboxed here, so this compares values, not references.
            if (sourceIntegers[i] == value) {
                startIndex = i;
                break;
            }

        }
        this.mSourceIntegers = sourceIntegers;
        // onMeasure builds ranges only while the list is empty, so a count set after that first
        // build does not change the ranges.
        mPointCount = sourceIntegers.length;
        mStartPointIndex = mLastPointIndex = startIndex;
    }
    @Override
    public boolean onTouchEvent(MotionEvent event) {

        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            Debugs.e("str","ACTION_DOWN");
            int xPos = (int) event.getX();
            int yPos = (int) event.getY();

            Rect hitRect = new Rect();
            // The hit rectangle is in this view's coordinates, the same ones event.getX/getY use,
            // since the button is a direct child.
            mImageView.getHitRect(hitRect);
            if (hitRect.contains(xPos, yPos)) {
                Debugs.e("star", "contain in");
                mbBtnPressed = true;
            } else {
                Debugs.e("star", "not contain in");
                mbBtnPressed = false;
            }
            // x is clamped to half a button from each edge. This keeps the left margin (x -
            // mHalfButtonSize) between 0 and mWidth minus the button width.
            int currentX = xPos < mHalfButtonSize ? mHalfButtonSize : xPos;
            currentX = currentX > mWidth - mHalfButtonSize ? mWidth - mHalfButtonSize : currentX;
            mTouchDownIndex = getPosition(currentX);

            if (mbAnimating == true) {
                mbClick = false;
            } else {
                mbClick = true;
            }
            mbHasMove = false;

        } else if (MotionEvent.ACTION_MOVE == event.getAction()) {
                mbHasMove = true;
                LayoutParams layoutParams = (LayoutParams) mImageView.getLayoutParams();
                int currentX = (int) event.getX();
                currentX = currentX < mHalfButtonSize ? mHalfButtonSize : currentX;
                currentX = currentX > mWidth - mHalfButtonSize ? mWidth - mHalfButtonSize : currentX;
                int position = getPosition(currentX);

                // With ranges 100 px wide, moving from x 90 to 110 crosses from index 0 to 1 and
                // ends the tap.
                if (position != mTouchDownIndex) {
                    mbClick = false;
                }
                if (mbBtnPressed) {
                    layoutParams.leftMargin = currentX - mHalfButtonSize;
                    mImageView.setLayoutParams(layoutParams);

                    // A callback fires only when the index changes, so dragging within one range
                    // reports nothing.
                    if (mLastPointIndex != position && mSourceIntegers != null) {
                        mLastPointIndex = position;
                        Debugs.e("star", "current index:" + mLastPointIndex);

                        if (mFilterProgressInterface != null) {
                            mFilterProgressInterface.progresshasChange(mSourceIntegers[position]);
                        }


                    }
                }

        } else if (MotionEvent.ACTION_UP == event.getAction() ) {
                Debugs.e("str","ACTION_UP");
                int xPos = (int) event.getX();
                xPos = xPos < mHalfButtonSize ? mHalfButtonSize : xPos;
                xPos = xPos > mWidth - mHalfButtonSize ? mWidth - mHalfButtonSize : xPos;
                int curPos = getPosition(xPos);
                // A release past all ranges falls back to index 0 through getPosition.
                RangInfo rangInfo = mRangArrayList.get(curPos);
                // A press on the button with no move does nothing on release, since the tap branch
                // below is not reached.
                if (mbBtnPressed == true) {
                    if (mbHasMove == true) {
                        goToDest(rangInfo.targetPoint, xPos - mHalfButtonSize);
                    }

                } else if (mbClick == true) {
                    if (mLastPointIndex != curPos && mSourceIntegers != null) {
                        mLastPointIndex = curPos;
                        Debugs.e("star", "current index:" + mLastPointIndex);
                        if ( mFilterProgressInterface != null) {
                            mFilterProgressInterface.progresshasChange(mSourceIntegers[curPos]);
                        }

                    }
                    goToDest(rangInfo.targetPoint, mImageView.getLeft());
                }
                // Cleared so the next gesture starts by checking the hit rectangle again.
                mbBtnPressed = false;

        }
        return true;


    }

    public void setFilterProgressInterface(FilterProgressInterface filterProgressInterface) {
        this.mFilterProgressInterface = filterProgressInterface;
    }

    /**
     * The index is clamped to the list, e.g. 7 with four ranges becomes 3. The button is placed at
     * once, with no animation, no callback and no change to mLastPointIndex.
     */
    public void gotoDestByIndex(int index) {
        if (index >= mRangArrayList.size()) {
            index = mRangArrayList.size() - 1;
        }
        if (index < 0) {
            index = 0;
        }
        RangInfo rangInfo = mRangArrayList.get(index);
        LayoutParams layoutParams = (LayoutParams) mImageView.getLayoutParams();
        layoutParams.leftMargin = (int)rangInfo.targetPoint;
        mImageView.setLayoutParams(layoutParams);
    }

    /**
     * Slides the button from left position x to targetPoint over 300 ms. With x 85 and a target of
     * 130 it moves 45 px right.
     */
    public void goToDest(double targetPoint,
            final int x) {
        Debugs.e("star","up:" + targetPoint + ";getleft:" + mImageView.getLeft()+";x"+x);
        TranslateAnimation move = new TranslateAnimation(
                0, (float) (targetPoint - x), 0, 0);
        move.setDuration(300);
        move.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
                // Setting the margin to x first makes the translation start from where the finger
                // released or the button stood.
                LayoutParams layoutParams = (LayoutParams) mImageView.getLayoutParams();
                layoutParams.leftMargin = x;
                mImageView.setLayoutParams(layoutParams);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                int left = (int) targetPoint;
                int top = mImageView.getTop();
                int right = left + mImageView.getWidth();
                int bottom = top + mImageView.getHeight();
                mImageView.clearAnimation();
                // This places the button at the target with layout(), and clearAnimation() first
                // stops the finished translation from being applied on top of it. The margin keeps
                // the target for later layouts.
                ((LayoutParams) mImageView.getLayoutParams()).leftMargin = left;
                mImageView.layout(left, top, right, bottom);

                // Lets the next down count as a tap again.
                mbAnimating = false;
            }
        });

        mbAnimating = true;
        mImageView.startAnimation(move);
    }

    /**
     * Returns the index of the range with startPoint < xPos <= endPoint, or 0 when none matches,
     * such as x 0 or past the last range.
     */
    private int getPosition(int xPos) {

        int index = 0;
        for (int i = 0 ; i < mRangArrayList.size(); i ++) {
            RangInfo rangInfo = mRangArrayList.get(i);
            if (rangInfo.startPoint < xPos && rangInfo.endPoint >= xPos) {
                index = i;
                break;
            }
        }

        return index;
    }


    @Override
    public void onLayout(boolean changed, int l, int t, int r,
            int b) {
        super.onLayout(changed, l, t, r, b);

    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // Only the size of the spec is used; its mode is ignored.
        int width = MeasureSpec.getSize(widthMeasureSpec);

        // Ranges are built on the first measure only; later measures keep both them and mWidth.
        if (mRangArrayList.size() == 0) {
            mWidth = width;
            // Each range is two units wide. Width 400 with four points gives unit 50 and ranges of
            // 100. With a 40 px button the targets are 30, 130, 230 and 330.
            double unitPoint = width * 1.0 / (mPointCount * 2);

            double currentTarget = 0;
            double currentPoint = 0;
            int i = 0;
            for ( i = 0 ; i < mPointCount; i ++) {
                RangInfo rangInfo = new RangInfo();
                rangInfo.index = i;
                rangInfo.startPoint = currentPoint;
                // centre the button inside this range
                currentTarget = (unitPoint * 2.0 - mHalfButtonSize * 2) / 2.0 + currentPoint;
                // Keeps the target at 0 when the button is wider than a range.
                if (currentTarget < 0) {
                    currentTarget = 0;
                }
                rangInfo.targetPoint = currentTarget;
                currentPoint = currentPoint + unitPoint * 2.0;
                rangInfo.endPoint = currentPoint;

                Debugs.e("star", "total:" + mWidth + ";start:" + rangInfo.startPoint + ";end:" + rangInfo.endPoint
                        + ";target:" + rangInfo.targetPoint);
                mRangArrayList.add(rangInfo);
                // The button is moved as soon as the starting index's range exists.
                if (mStartPointIndex == i ) {
                    gotoDestByIndex(i);
                }
            }


        }

    }

}
