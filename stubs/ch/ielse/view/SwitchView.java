// Stand-in for ch.ielse.view.SwitchView: an on/off switch. A tap asks the listener (toggleToOn /
// toggleToOff), which changes the state with toggleSwitch; setOpened changes it without asking.
package ch.ielse.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

public class SwitchView extends View {
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean mOpened;
    private OnStateChangedListener mListener = new OnStateChangedListener() {
        @Override
        public void toggleToOn(SwitchView view) {
            toggleSwitch(true);
        }

        @Override
        public void toggleToOff(SwitchView view) {
            toggleSwitch(false);
        }
    };

    public SwitchView(Context context) {
        this(context, null);
    }

    public SwitchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnClickListener(v -> {
            if (mOpened) {
                mListener.toggleToOff(this);
            } else {
                mListener.toggleToOn(this);
            }
        });
    }

    public void setOpened(boolean opened) {
        mOpened = opened;
        invalidate();
    }

    /**
     * Switches state at once and only redraws, whereas the library's SwitchView animates the knob
     * across when toggleSwitch is called.
     */
    public void toggleSwitch(boolean opened) {
        setOpened(opened);
    }

    public void setOnStateChangedListener(OnStateChangedListener listener) {
        mListener = listener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = resolveSize(dp(48), widthMeasureSpec);
        setMeasuredDimension(width, resolveSize(width * 7 / 12, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float w = getWidth(), h = getHeight(), r = h / 2;
        mPaint.setColor(mOpened ? 0xFF4EBB7F : 0xFFE3E3E3);
        canvas.drawRoundRect(0, 0, w, h, r, r, mPaint);
        mPaint.setColor(Color.WHITE);
        canvas.drawCircle(mOpened ? w - r : r, r, r - dp(2), mPaint);
    }

    private int dp(int value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    public interface OnStateChangedListener {
        void toggleToOn(SwitchView view);

        void toggleToOff(SwitchView view);
    }
}
