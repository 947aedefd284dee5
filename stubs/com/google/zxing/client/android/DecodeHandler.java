// Stand-in for the maker's modified ZXing client DecodeHandler: decodes a still picture with zxing core (the ZBar
// scanner it takes is a native device library; its stand-in is accepted and not used).
package com.google.zxing.client.android;

import android.graphics.Bitmap;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.LuminanceSource;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import net.sourceforge.zbar.ImageScanner;

import java.util.EnumMap;
import java.util.EnumSet;
import java.util.Map;

public final class DecodeHandler {

  private static final Map<DecodeHintType,Object> HINTS = new EnumMap<>(DecodeHintType.class);

  static {
    HINTS.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
    HINTS.put(DecodeHintType.POSSIBLE_FORMATS, EnumSet.of(BarcodeFormat.QR_CODE, BarcodeFormat.EAN_13,
        BarcodeFormat.EAN_8, BarcodeFormat.UPC_A, BarcodeFormat.CODE_39, BarcodeFormat.CODE_128, BarcodeFormat.ITF,
        BarcodeFormat.PDF_417, BarcodeFormat.CODABAR));
  }

  private DecodeHandler() {
  }

  /** The code in the picture, or null when none is found (the picture is tried as it is, then inverted). */
  public static Result decode(Bitmap bitmap, ImageScanner scanner) {
    int width = bitmap.getWidth();
    int height = bitmap.getHeight();
    int[] pixels = new int[width * height];
    bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
    LuminanceSource source = new RGBLuminanceSource(width, height, pixels);
    MultiFormatReader reader = new MultiFormatReader();
    reader.setHints(HINTS);
    for (LuminanceSource candidate : new LuminanceSource[] {source, source.invert()}) {
      try {
        return reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(candidate)));
      } catch (ReaderException e) {
        // not found in this one
      } finally {
        reader.reset();
      }
    }
    return null;
  }

}
