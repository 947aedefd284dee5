// Stand-in for the maker's modified ZXing client BeepManager: beeps and vibrates after a scan, as the share_been
// (beep) and share_vibritor (vibrate) settings say.
package com.google.zxing.client.android;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.os.Vibrator;

import com.common.tools.MyTool;

public final class BeepManager {

  private static final long VIBRATE_DURATION = 200L;

  private final Activity activity;
  private boolean playBeep;
  private boolean vibrate;

  public BeepManager(Activity activity) {
    this.activity = activity;
    updatePrefs();
  }

  public void updatePrefs() {
    playBeep = MyTool.getShareBoolean(activity, "share_been", true);
    vibrate = MyTool.getShareBoolean(activity, "share_vibritor", false);
  }

  public void playBeepSoundAndVibrate() {
    if (playBeep) {
      AudioManager audioManager = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
      audioManager.playSoundEffect(AudioManager.FX_KEY_CLICK, 1.0f);
    }
    if (vibrate) {
      Vibrator vibrator = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
      vibrator.vibrate(VIBRATE_DURATION);
    }
  }

}
