package com.pridelin.barcode.encode;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;
import com.google.zxing.qrcode.encoder.ByteMatrix;
import com.google.zxing.qrcode.encoder.Encoder;

import java.util.Arrays;
import java.util.EnumMap;
import java.util.Map;

/**
 * Draws the text of a ZXing ENCODE intent ("ENCODE_DATA", "ENCODE_FORMAT") as a code picture. QR codes are drawn
 * module by module so that the corners, position markers, gradient and logo can be styled; other formats come
 * from MultiFormatWriter. The intent is read once, so one encoder is reused for every restyling of the same code.
 */
public class QRCodeEncoder {

	private static final int WHITE = 0xffffffff;
	private static final int BLACK = 0xff000000;
	private static final int QUIET_ZONE = 4;

	private final int dimension;
	private final int rectWidth;
	private final String contents;
	private BarcodeFormat format;

	/**
	 * Only plain text is encoded ("ENCODE_TYPE" is always "TEXT_TYPE"), so useVCard has nothing to act on.
	 */
	public QRCodeEncoder(Activity activity, Intent intent, int dimension, int rectWidth, boolean useVCard) {
		this.dimension = dimension;
		this.rectWidth = rectWidth;
		contents = intent.getStringExtra("ENCODE_DATA");
		format = BarcodeFormat.QR_CODE;
		String formatString = intent.getStringExtra("ENCODE_FORMAT");
		if (formatString != null) {
			try {
				format = BarcodeFormat.valueOf(formatString);
			} catch (IllegalArgumentException e) {
				// an unknown name keeps QR_CODE
			}
		}
	}

	/**
	 * Colours of 0 are unset: the background becomes white, the modules black, the position markers take the
	 * module colour and there is no gradient. radio rounds the module corners from 0 (squares) to 100 (circles),
	 * except in the three position markers.
	 * A non-null logo is drawn at the centre. 1D formats use only the background and foreground colours.
	 */
	public Bitmap encodeAsBitmap(ErrorCorrectionLevel level, int bgColor, int fgColor, Bitmap logo, int radio,
			int ptColor, int jbColor, int jbType) throws WriterException {
		if (contents == null || contents.length() == 0) {
			throw new WriterException("Found empty contents");
		}
		int bg = bgColor == 0 ? WHITE : bgColor;
		int fg = fgColor == 0 ? BLACK : fgColor;
		Map<EncodeHintType, Object> hints = null;
		String encoding = guessAppropriateEncoding(contents);
		if (encoding != null) {
			hints = new EnumMap<EncodeHintType, Object>(EncodeHintType.class);
			hints.put(EncodeHintType.CHARACTER_SET, encoding);
		}
		if (format != BarcodeFormat.QR_CODE) {
			return encode1D(hints, bg, fg);
		}

		ByteMatrix matrix = Encoder.encode(contents, level, hints).getMatrix();
		int n = matrix.getWidth();
		int module = Math.max(1, dimension / (n + 2 * QUIET_ZONE));
		int size = Math.max(dimension, (n + 2 * QUIET_ZONE) * module);
		int offset = (size - n * module) / 2;
		float radius = module / 2f * Math.max(0, Math.min(100, radio)) / 100f;
		int[] pixels = new int[size * size];
		Arrays.fill(pixels, bg);
		for (int y = 0; y < n; y++) {
			for (int x = 0; x < n; x++) {
				if (matrix.get(x, y) != 1) {
					continue;
				}
				boolean marker = (x < 7 && y < 7) || (x >= n - 7 && y < 7) || (x < 7 && y >= n - 7);
				for (int dy = 0; dy < module; dy++) {
					for (int dx = 0; dx < module; dx++) {
						// Position markers stay square: rounded ones are no longer found by decoders.
						if (!marker && !insideRoundedSquare(dx + 0.5f, dy + 0.5f, module, radius)) {
							continue;
						}
						int px = offset + x * module + dx;
						int py = offset + y * module + dy;
						int color;
						if (marker && ptColor != 0) {
							color = ptColor;
						} else if (jbColor != 0) {
							color = gradient(fg, jbColor, px, py, size, jbType);
						} else {
							color = fg;
						}
						pixels[py * size + px] = color;
					}
				}
			}
		}
		Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
		bitmap.setPixels(pixels, 0, size, 0, 0, size, size);
		if (logo != null) {
			// The same share of the picture as EncodeActivity's 104 px logo on a 400 px code.
			int logoSize = size * 26 / 100;
			int left = (size - logoSize) / 2;
			Canvas canvas = new Canvas(bitmap);
			canvas.drawBitmap(logo, null, new Rect(left, left, left + logoSize, left + logoSize),
					new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
		}
		return bitmap;
	}

	/**
	 * Bars rectWidth wide (wider when the code needs it) and half as high.
	 */
	private Bitmap encode1D(Map<EncodeHintType, Object> hints, int bg, int fg) throws WriterException {
		BitMatrix result = new MultiFormatWriter().encode(contents, format, rectWidth, rectWidth / 2, hints);
		int width = result.getWidth();
		int height = result.getHeight();
		int[] pixels = new int[width * height];
		for (int y = 0; y < height; y++) {
			int row = y * width;
			for (int x = 0; x < width; x++) {
				pixels[row + x] = result.get(x, y) ? fg : bg;
			}
		}
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
		return bitmap;
	}

	/**
	 * Whether the point (x, y) of a module of side size lies inside the square whose corners are rounded by
	 * radius (radius size/2 gives a circle).
	 */
	private static boolean insideRoundedSquare(float x, float y, int size, float radius) {
		if (radius <= 0) {
			return true;
		}
		float cx = Math.max(radius, Math.min(size - radius, x));
		float cy = Math.max(radius, Math.min(size - radius, y));
		float ddx = x - cx;
		float ddy = y - cy;
		return ddx * ddx + ddy * ddy <= radius * radius;
	}

	/**
	 * jbType 0 runs from the top-left corner (from) to the bottom-right corner (to); any other type runs from the
	 * centre outwards.
	 */
	private static int gradient(int from, int to, int x, int y, int size, int jbType) {
		float t;
		if (jbType == 0) {
			t = (x + y) / (2f * Math.max(1, size - 1));
		} else {
			float half = size / 2f;
			t = (float) (Math.hypot(x - half, y - half) / Math.hypot(half, half));
		}
		t = Math.max(0f, Math.min(1f, t));
		int a = Math.round(((from >>> 24) & 0xff) + (((to >>> 24) & 0xff) - ((from >>> 24) & 0xff)) * t);
		int r = Math.round(((from >> 16) & 0xff) + (((to >> 16) & 0xff) - ((from >> 16) & 0xff)) * t);
		int g = Math.round(((from >> 8) & 0xff) + (((to >> 8) & 0xff) - ((from >> 8) & 0xff)) * t);
		int b = Math.round((from & 0xff) + ((to & 0xff) - (from & 0xff)) * t);
		return (a << 24) | (r << 16) | (g << 8) | b;
	}

	/**
	 * UTF-8 for text beyond Latin-1, so Chinese content survives; null lets ZXing use its default.
	 */
	private static String guessAppropriateEncoding(CharSequence contents) {
		for (int i = 0; i < contents.length(); i++) {
			if (contents.charAt(i) > 0xFF) {
				return "UTF-8";
			}
		}
		return null;
	}
}
