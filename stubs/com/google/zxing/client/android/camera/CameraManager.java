// Stand-in for the maker's modified ZXing client CameraManager. The camera is a device: here the preview frame is a
// still picture, the PNG/JPEG file named by the system property "barcode.camera.frame", read each time a frame is
// asked for; with no such picture there is no frame. Like a real camera it won't open without the CAMERA permission.
package com.google.zxing.client.android.camera;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Process;
import android.view.SurfaceHolder;

import java.io.FileInputStream;
import java.io.IOException;

public final class CameraManager {

  public static final String FRAME_PROPERTY = "barcode.camera.frame";

  private final Context context;
  private boolean open;
  private boolean previewing;
  private boolean torch;

  public CameraManager(Context context) {
    this.context = context;
  }

  public void openDriver(SurfaceHolder holder) throws IOException {
    if (context.checkPermission(Manifest.permission.CAMERA, Process.myPid(), Process.myUid())
        != PackageManager.PERMISSION_GRANTED) {
      throw new IOException("Camera permission not granted");
    }
    open = true;
  }

  public boolean isOpen() {
    return open;
  }

  public void closeDriver() {
    stopPreview();
    open = false;
  }

  public void startPreview() {
    previewing = open;
  }

  public void stopPreview() {
    previewing = false;
  }

  public void setTorch(boolean newSetting) {
    torch = newSetting;
  }

  /** The current preview frame, or null when the preview is off or no picture is set. */
  public Bitmap getFrame() {
    String path = System.getProperty(FRAME_PROPERTY);
    if (!previewing || path == null || path.isEmpty()) {
      return null;
    }
    // read through a stream: BitmapFactory.decodeFile closes its descriptor in a way the JVM host refuses
    try (FileInputStream in = new FileInputStream(path)) {
      return BitmapFactory.decodeStream(in);
    } catch (IOException e) {
      return null;
    }
  }

}
