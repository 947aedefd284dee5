package com.pridelin.barcode.member;

import android.graphics.Bitmap;

import com.pridelin.barcode.encode.QRCodeEncoder;

/**
 * An encoded picture together with the encoder that made it, kept for reuse.
 */
public class QrInfo {
    public Bitmap qrBitmap;
    public QRCodeEncoder encoder;
}
