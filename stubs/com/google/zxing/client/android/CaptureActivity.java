// Stand-in for the maker's modified ZXing client CaptureActivity, the scanner screen's base: runs the camera while
// the preview surface exists and the screen is in front, decodes each preview frame on the main thread, and hands a
// hit to handleDecodeInternally (with allowLaunch false in continuous mode, setting share_bulk).
package com.google.zxing.client.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.common.tools.MyTool;
import com.google.zxing.Result;
import com.google.zxing.client.android.camera.CameraManager;
import com.google.zxing.client.android.result.ResultHandler;
import com.google.zxing.client.android.result.ResultHandlerFactory;
import com.pridelin.barcode.R;

public class CaptureActivity extends Activity implements SurfaceHolder.Callback {

  private static final long FRAME_DELAY_MS = 300L;
  private static final long BULK_MODE_SCAN_DELAY_MS = 1000L;

  protected boolean hasSurface;
  protected BeepManager beepManager;
  protected CameraManager cameraManager;

  private SurfaceHolder surfaceHolder;
  private final Handler handler = new Handler(Looper.getMainLooper());
  private final Runnable decodeFrame = new Runnable() {
    @Override
    public void run() {
      decodeFrame();
    }
  };

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.capture);
    beepManager = new BeepManager(this);
    cameraManager = new CameraManager(getApplication());
    surfaceHolder = ((SurfaceView) findViewById(R.id.preview_view)).getHolder();
    surfaceHolder.addCallback(this);
  }

  @Override
  protected void onResume() {
    super.onResume();
    beepManager.updatePrefs();
    if (hasSurface) {
      initCamera();
    }
  }

  @Override
  protected void onPause() {
    handler.removeCallbacks(decodeFrame);
    cameraManager.closeDriver();
    super.onPause();
  }

  @Override
  public void surfaceCreated(SurfaceHolder holder) {
    if (!hasSurface) {
      hasSurface = true;
      initCamera();
    }
  }

  @Override
  public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
  }

  @Override
  public void surfaceDestroyed(SurfaceHolder holder) {
    hasSurface = false;
  }

  private void initCamera() {
    if (cameraManager.isOpen()) {
      return;
    }
    try {
      cameraManager.openDriver(surfaceHolder);
    } catch (Exception e) {
      displayFrameworkBugMessageAndExit();
      return;
    }
    cameraManager.startPreview();
    restartPreviewAfterDelay(0L);
  }

  private void restartPreviewAfterDelay(long delayMS) {
    handler.removeCallbacks(decodeFrame);
    handler.postDelayed(decodeFrame, delayMS);
  }

  private void decodeFrame() {
    if (!cameraManager.isOpen()) {
      return;
    }
    Bitmap frame = cameraManager.getFrame();
    Result rawResult = frame == null ? null : DecodeHandler.decode(frame, null);
    if (rawResult == null) {
      restartPreviewAfterDelay(FRAME_DELAY_MS);
      return;
    }
    ResultHandler resultHandler = ResultHandlerFactory.makeResultHandler(this, rawResult);
    boolean bulkMode = MyTool.getShareBoolean(this, "share_bulk", false);
    handleDecodeInternally(rawResult, resultHandler, frame, !bulkMode);
  }

  /**
   * A code was found: beeps and vibrates as set. In continuous mode scanning goes on after a pause; otherwise it
   * starts again when the screen comes back to the front.
   */
  public void handleDecodeInternally(Result rawResult, ResultHandler resultHandler, Bitmap barcode,
                                     boolean allowLaunch) {
    // The ZXing client shows the decoded result on screen at this point; this stub only beeps or
    // vibrates, then rescans or closes the camera.
    beepManager.playBeepSoundAndVibrate();
    if (!allowLaunch) {
      restartPreviewAfterDelay(BULK_MODE_SCAN_DELAY_MS);
    } else {
      cameraManager.closeDriver();
    }
  }

  public void displayFrameworkBugMessageAndExit() {
    AlertDialog.Builder builder = new AlertDialog.Builder(this);
    builder.setTitle(getString(R.string.app_name));
    builder.setMessage("抱歉，相机出现问题，您可能需要重启设备。");
    builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
      @Override
      public void onClick(DialogInterface dialog, int which) {
        finish();
      }
    });
    builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
      @Override
      public void onCancel(DialogInterface dialog) {
        finish();
      }
    });
    builder.show();
  }

}
