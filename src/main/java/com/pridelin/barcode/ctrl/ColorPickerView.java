/*
 * The colours given to setSource are laid out on two lines, filled row by row, and the view sizes
 * itself so each cell is square. Drawing and touch hit-testing both use getCellSize, so a touch
 * maps to the swatch drawn under it. mPressIndex remembers the swatch last reported as selected,
 * so moving within that swatch reports nothing new. Release reports colorDisSelected for that
 * remembered swatch, wherever the finger lifts.
 */
package com.pridelin.barcode.ctrl;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;

/**
 * Square colour swatches in two rows (portrait) or two columns (landscape). Pressing a swatch
 * reports colorSelected, moving onto another reports that one, and releasing reports
 * colorDisSelected for the swatch under the finger.
 */
public class ColorPickerView extends View {

    public interface ColorPickCallBack {
        void colorSelected(int color);

        void colorDisSelected(int color);
    }

    public ArrayList<Integer> mColors = new ArrayList<Integer>();
    public boolean mIsPortrait = true;
    /**
     * Stays at 1 by 1 until setSource, which keeps the divisions in onMeasure and getCellSize
     * valid before any colours are given.
     */
    public int mRows = 1;
    public int mColumns = 1;
    /**
     * -1 means no swatch is pressed.
     */
    public int mPressIndex = -1;
    public ColorPickCallBack mCallBack;
    public Paint mFillPaint;
    public Paint mBorderPaint;

    public ColorPickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mFillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mFillPaint.setStyle(Paint.Style.FILL);
        // A thin grey edge keeps white swatches visible on a light background.
        mBorderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mBorderPaint.setStyle(Paint.Style.STROKE);
        mBorderPaint.setColor(Color.LTGRAY);
        mBorderPaint.setStrokeWidth(context.getResources().getDisplayMetrics().density);
    }

    public void setSource(ArrayList<Integer> colors, boolean portrait) {
        mColors = colors;
        mIsPortrait = portrait;
        int lines = 2;
        // Ceiling division: 7 colours give (7 + 1) / 2 = 4 per line, so portrait is 2 rows by 4
        // columns, with the last cell empty.
        int perLine = (colors.size() + lines - 1) / lines;
        if (portrait) {
            mRows = lines;
            mColumns = perLine;
        } else {
            mRows = perLine;
            mColumns = lines;
        }
        // requestLayout because the grid shape changes the measured size; invalidate because the
        // colours change.
        requestLayout();
        invalidate();
    }

    public void setColorSelectedCallBack(ColorPickCallBack callBack) {
        mCallBack = callBack;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Portrait fills the width and takes the height the rows need; landscape the other way round.
        if (mIsPortrait) {
            int width = MeasureSpec.getSize(widthMeasureSpec);
            // For example, a width of 400 px with 4 columns gives 100 px cells and asks for 200 px
            // of height for 2 rows. resolveSize lets an exact or smaller limit from the parent
            // win.
            int cell = width / mColumns;
            setMeasuredDimension(width, resolveSize(cell * mRows, heightMeasureSpec));
        } else {
            int height = MeasureSpec.getSize(heightMeasureSpec);
            int cell = height / mRows;
            setMeasuredDimension(resolveSize(cell * mColumns, widthMeasureSpec), height);
        }
    }

    private int getCellSize() {
        // Taking the smaller fit keeps cells square even when the parent gave a size other than
        // the one asked for.
        return Math.min(getWidth() / mColumns, getHeight() / mRows);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int cell = getCellSize();
        if (cell <= 0) {
            return;
        }
        // A tenth of a cell is left on each side, so 100 px cells give 80 px swatches.
        float gap = cell / 10f;
        for (int i = 0; i < mColors.size(); i++) {
            // The index runs row by row in both orientations. In landscape with 2 columns, colour
            // 3 sits at row 1, column 1.
            int row = i / mColumns;
            int column = i % mColumns;
            float left = column * cell + gap;
            float top = row * cell + gap;
            float right = (column + 1) * cell - gap;
            float bottom = (row + 1) * cell - gap;
            mFillPaint.setColor(mColors.get(i));
            canvas.drawRect(left, top, right, bottom, mFillPaint);
            canvas.drawRect(left, top, right, bottom, mBorderPaint);
        }
    }

    private int indexAt(float x, float y) {
        int cell = getCellSize();
        // Negative coordinates are rejected here because casting, say, -0.5 to int gives 0, which
        // would hit the first row or column.
        if (cell <= 0 || x < 0 || y < 0) {
            return -1;
        }
        int column = (int) (x / cell);
        int row = (int) (y / cell);
        if (column >= mColumns || row >= mRows) {
            return -1;
        }
        int index = row * mColumns + column;
        // The last line can be short: with 7 colours, index 7 lies outside the list.
        return index < mColors.size() ? index : -1;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int index = indexAt(event.getX(), event.getY());
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                // Only a change of swatch is reported, so sliding within one cell fires once.
                // Sliding off the grid keeps the last pressed swatch.
                if (index >= 0 && index != mPressIndex) {
                    mPressIndex = index;
                    if (mCallBack != null) {
                        mCallBack.colorSelected(mColors.get(index));
                    }
                }
                // Returning true on DOWN is what makes the view receive the MOVE and UP events
                // that follow.
                return true;
            case MotionEvent.ACTION_UP:
                if (mPressIndex >= 0 && mCallBack != null) {
                    // Reports the swatch last reported as selected, even when the finger lifts
                    // outside the grid.
                    mCallBack.colorDisSelected(mColors.get(mPressIndex));
                }
                mPressIndex = -1;
                return true;
            case MotionEvent.ACTION_CANCEL:
                // A cancelled gesture clears the press without reporting a release.
                mPressIndex = -1;
                return true;
        }
        return super.onTouchEvent(event);
    }
}
