/*
 * The screen reads its starting colour from the launch intent and splits it into slider positions
 * for red, green and blue. It repaints the preview square whenever a slider changes. Pressing
 * confirm packs the three slider values back into one colour, returns it and finishes. The caller
 * gets the colour in onActivityResult under RESULT_COLOR, keyed by the request code it passed to
 * launch.
 */
package com.pridelin.barcode;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.SeekBar;

/**
 * Free colour picker: one slider each for red, green and blue, starting at the given colour. OK
 * returns the colour as "select_color_result".
 */
public class ColorSelectRGBActvity extends BaseActivity implements SeekBar.OnSeekBarChangeListener,
        View.OnClickListener {

    public static final String EXTRA_COLOR = "extra_color";
    public static final String RESULT_COLOR = "select_color_result";

    public SeekBar mRedSeekBar;
    public SeekBar mGreenSeekBar;
    public SeekBar mBlueSeekBar;
    public View mPreviewView;

    public static void launch(Activity activity, int color, int requestCode) {
        Intent intent = new Intent();
        intent.setClass(activity, ColorSelectRGBActvity.class);
        intent.putExtra(EXTRA_COLOR, color);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set first, so leaving by Back or any path other than confirm reports RESULT_CANCELED
        // with no data.
        setResult(RESULT_CANCELED);
        setContentView(R.layout.colorselectrgbactivity);
        mRedSeekBar = (SeekBar) findViewById(R.id.colorrgb_red);
        mGreenSeekBar = (SeekBar) findViewById(R.id.colorrgb_green);
        mBlueSeekBar = (SeekBar) findViewById(R.id.colorrgb_blue);
        mPreviewView = findViewById(R.id.colorrgb_preview);

        // Black when the caller passes no colour. Each channel is 0 to 255; for example 0xFF336699
        // sets the sliders to 51, 102 and 153.
        int color = getIntent().getIntExtra(EXTRA_COLOR, Color.BLACK);
        mRedSeekBar.setProgress(Color.red(color));
        mGreenSeekBar.setProgress(Color.green(color));
        mBlueSeekBar.setProgress(Color.blue(color));
        mPreviewView.setBackgroundColor(getSelectColor());

        // Listeners are attached only after the initial setProgress calls, so those calls do not
        // reach onProgressChanged; the preview is painted once just above instead.
        mRedSeekBar.setOnSeekBarChangeListener(this);
        mGreenSeekBar.setOnSeekBarChangeListener(this);
        mBlueSeekBar.setOnSeekBarChangeListener(this);
        findViewById(R.id.colorrgb_confirm).setOnClickListener(this);
    }

    /**
     * Always opaque, so black is never 0, which the caller takes as no colour.
     */
    private int getSelectColor() {
        return Color.rgb(mRedSeekBar.getProgress(), mGreenSeekBar.getProgress(), mBlueSeekBar.getProgress());
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // fromUser is ignored, so drags and programmatic changes both repaint.
        mPreviewView.setBackgroundColor(getSelectColor());
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent();
        // The colour is read from the sliders at click time, so it matches what the preview shows.
        intent.putExtra(RESULT_COLOR, getSelectColor());
        setResult(RESULT_OK, intent);
        finish();
    }
}
