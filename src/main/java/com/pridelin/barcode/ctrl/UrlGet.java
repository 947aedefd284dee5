package com.pridelin.barcode.ctrl;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaScannerConnection;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.Base64;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.common.tools.MyTool;
import com.google.gson.Gson;
import com.google.zxing.client.result.ParsedResultType;
import com.pridelin.barcode.EncodeActivity;
import com.pridelin.barcode.R;
import com.pridelin.barcode.adapter.HistoryAdapter;
import com.pridelin.barcode.member.BarInfo;
import com.pridelin.barcode.member.NativeInfo;
import com.pridelin.barcode.member.ProductInfo;
import com.pridelin.barcode.storage.beans.AdBean;
import com.pridelin.barcode.storage.beans.TaoBaoUrl;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.io.Writer;
import java.net.HttpURLConnection;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Random;

/**
 * Static helpers shared by the screens: clipboard, sharing, text files and pictures in the save folder, price and
 * time formatting, and the blocking network calls of PROTOCOL.md (callers run those off the UI thread).
 */
public class UrlGet {

	private static final int PRICE_COLOR = 0xffff8800;

	private static final int TIMEOUT = 10 * 1000;

	private static final String TAOBAO_URL = "http://qrcode.app.example/qrcode/taobao/url";

	/*************************************** 文本 *****************************************/

	public static void ClipToBoard(Context context, String text) {
		ClipboardManager cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
		cm.setPrimaryClip(ClipData.newPlainText(null, text));
	}

	/**
	 * The text of a record for copy, save and share. Products and books list the name, barcode, origin, maker and
	 * prices that are set; bills get their fields labelled as in the history list; everything else is the
	 * displayed content. With bWithType the type label comes first.
	 */
	public static String CopyResult(Context context, BarInfo info, boolean bWithType) {
		String text;
		if (info.typeString.equals(ParsedResultType.PRODUCT.toString())
				|| info.typeString.equals(ParsedResultType.ISBN.toString())) {
			boolean isProduct = info.typeString.equals(ParsedResultType.PRODUCT.toString());
			StringBuilder sb = new StringBuilder();
			if (!TextUtils.isEmpty(info.otherNameString)) {
				sb.append(info.otherNameString).append("\n");
			} else if (!TextUtils.isEmpty(info.displayString)) {
				sb.append(info.displayString).append("\n");
			}
			sb.append(context.getString(R.string.barcode)).append("：").append(info.barcodeString);
			if (!TextUtils.isEmpty(info.fromString)) {
				sb.append("\n").append(context.getString(isProduct ? R.string.product_from : R.string.book_from))
						.append("：").append(info.fromString);
			}
			if (!TextUtils.isEmpty(info.supportString)) {
				sb.append("\n").append(context.getString(isProduct ? R.string.product_support : R.string.book_support))
						.append("：").append(info.supportString);
			}
			if (!TextUtils.isEmpty(info.priceString)) {
				sb.append("\n").append(context.getString(R.string.sugguest_price))
						.append(getNumberFormat(context, info.priceString));
			}
			if (!TextUtils.isEmpty(info.mypriceString)) {
				sb.append("\n").append(context.getString(R.string.my_price))
						.append(getNumberFormat(context, info.mypriceString));
			}
			text = sb.toString();
		} else if (info.typeString.equals(ParsedResultType.Bill.toString())) {
			text = info.barcodeString;
			String[] billArray = info.barcodeString.split("\\|");
			if (billArray.length >= 8) {
				String billTime = billArray[2];
				if (billTime.length() == 17) {
					billTime = billTime.substring(0, 4) + "-" + billTime.substring(4, 6) + "-" + billTime.substring(6, 8)
							+ " " + billTime.substring(8, 10) + ":" + billTime.substring(10, 12) + ":"
							+ billTime.substring(12, 14);
				}
				text = context.getString(R.string.bill_time) + billTime
						+ "\n" + context.getString(R.string.bill_money) + billArray[3] + context.getString(R.string.yuan)
						+ "\n" + context.getString(R.string.bill_code) + billArray[4]
						+ "\n" + context.getString(R.string.bill_number) + billArray[5]
						+ "\n" + context.getString(R.string.bill_recongize) + billArray[6]
						+ "\n" + context.getString(R.string.bill_person) + billArray[7];
			}
		} else {
			text = info.barcodeString;
		}
		if (bWithType) {
			text = HistoryAdapter.getChType(context, info.typeString, info.barcodeString) + "\n" + text;
		}
		return text;
	}

	/**
	 * Writes content to namePrefix + time + ext in the save folder and toasts where it went.
	 */
	public static void saveHistory(Context context, String content, String namePrefix, String ext) {
		File file = new File(getSaveDir(), namePrefix
				+ new SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault()).format(new Date()) + ext);
		try {
			Writer writer = new OutputStreamWriter(new FileOutputStream(file), StandardCharsets.UTF_8);
			writer.write(content);
			writer.close();
			Toast.makeText(context, context.getString(R.string.urlget_save_to, file.getAbsolutePath()),
					Toast.LENGTH_LONG).show();
		} catch (IOException e) {
			Toast.makeText(context, context.getString(R.string.urlget_save_failed), Toast.LENGTH_SHORT).show();
		}
	}

	public static void shareIntent(Context context, String title, String content) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_SUBJECT, title);
		intent.putExtra(Intent.EXTRA_TEXT, content);
		Intent chooser = Intent.createChooser(intent, title);
		if (!(context instanceof Activity)) {
			chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(chooser);
	}

	public static void showKeyboar(Context context, EditText editText) {
		InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
	}

	public static void closeKeyboard(Context context, View view) {
		if (view == null) {
			return;
		}
		InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
	}

	/**
	 * Whether text, measured with the view's paint, is wider than width pixels.
	 */
	public static boolean stringOutOfWidth(TextView textView, String text, int width) {
		return textView.getPaint().measureText(text) > width;
	}

	/*************************************** 价格 *****************************************/

	/**
	 * "12.5" gives "12.50 元" (two decimals, a space, the currency word); "" for an empty price and "0" for a zero
	 * price. A price already carrying the currency word is read without it. Text that is not a number comes back
	 * unchanged.
	 */
	public static String getNumberFormat(Context context, String price) {
		if (TextUtils.isEmpty(price)) {
			return "";
		}
		String yuan = context.getString(R.string.yuan);
		double value;
		try {
			value = Double.parseDouble(price.replace(yuan, "").trim());
		} catch (NumberFormatException e) {
			return price;
		}
		if (value == 0) {
			return "0";
		}
		return String.format(Locale.US, "%.2f", value) + " " + yuan;
	}

	/**
	 * Colours every price in a history description: the text after each price label up to the next tab, line
	 * break or end.
	 */
	public static CharSequence setColorForPrice(Context context, String text) {
		SpannableString span = new SpannableString(text);
		String[] labels = new String[] { context.getString(R.string.sugguest_price), context.getString(R.string.my_price) };
		for (String label : labels) {
			int index = text.indexOf(label);
			while (index >= 0) {
				int start = index + label.length();
				int end = start;
				while (end < text.length() && text.charAt(end) != '\t' && text.charAt(end) != '\n') {
					end++;
				}
				span.setSpan(new ForegroundColorSpan(PRICE_COLOR), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				index = text.indexOf(label, end);
			}
		}
		return span;
	}

	/**
	 * Colours the number of a formatted price ("4.00 元"), leaving the currency word plain.
	 */
	public static CharSequence setColorForPrice2(Context context, String price) {
		SpannableString span = new SpannableString(price);
		int end = price.indexOf(" " + context.getString(R.string.yuan));
		if (end < 0) {
			end = price.length();
		}
		span.setSpan(new ForegroundColorSpan(PRICE_COLOR), 0, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		return span;
	}

	/*************************************** 时间 *****************************************/

	public static String formatTime1(long time) {
		return new SimpleDateFormat("HH:mm", Locale.getDefault()).format(new Date(time));
	}

	public static String formatTime2(long time) {
		return new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(new Date(time));
	}

	public static boolean isLastDate(long time) {
		Calendar calendar = Calendar.getInstance();
		calendar.add(Calendar.DAY_OF_MONTH, -1);
		return formatTime2(calendar.getTimeInMillis()).equals(formatTime2(time));
	}

	/*************************************** 图片 *****************************************/

	/**
	 * A digits-only name is a custom logo stored by saveImage2; any other name is a drawable of the app. Null for
	 * "" or a name that is not found.
	 */
	public static Bitmap getImage(Context context, String logoName) {
		if (TextUtils.isEmpty(logoName)) {
			return null;
		}
		if (TextUtils.isDigitsOnly(logoName)) {
			return BitmapFactory.decodeFile(new File(getLogoDir(), logoName + ".png").getAbsolutePath());
		}
		Resources res = context.getResources();
		int id = res.getIdentifier(logoName, "drawable", context.getPackageName());
		if (id == 0) {
			return null;
		}
		Drawable drawable = res.getDrawable(id);
		if (drawable instanceof BitmapDrawable) {
			return ((BitmapDrawable) drawable).getBitmap();
		}
		int w = drawable.getIntrinsicWidth() > 0 ? drawable.getIntrinsicWidth() : EncodeActivity.QR_IMG_ICON;
		int h = drawable.getIntrinsicHeight() > 0 ? drawable.getIntrinsicHeight() : EncodeActivity.QR_IMG_ICON;
		Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		drawable.setBounds(0, 0, w, h);
		drawable.draw(canvas);
		return bitmap;
	}

	/**
	 * Draws logo, scaled to w×h, at the centre of a copy of code. A custom (photo) logo gets a white rounded
	 * frame so its edge stands apart from the modules. A null logo gives code back.
	 */
	public static Bitmap combinBitmap(Bitmap code, Bitmap logo, int w, int h, boolean customLogo) {
		if (code == null || logo == null) {
			return code;
		}
		Bitmap result = code.copy(Bitmap.Config.ARGB_8888, true);
		Canvas canvas = new Canvas(result);
		int left = (result.getWidth() - w) / 2;
		int top = (result.getHeight() - h) / 2;
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
		if (customLogo) {
			int border = Math.max(2, w / 16);
			paint.setColor(Color.WHITE);
			canvas.drawRoundRect(new RectF(left - border, top - border, left + w + border, top + h + border),
					border * 2, border * 2, paint);
		}
		canvas.drawBitmap(logo, null, new Rect(left, top, left + w, top + h), paint);
		return result;
	}

	/**
	 * The QR scaled to rectWidth square, centred on a useWidth square filled with bgColor.
	 */
	public static Bitmap createTargetQrBitmap(Bitmap qr, int useWidth, int rectWidth, int bgColor) {
		Bitmap result = Bitmap.createBitmap(useWidth, useWidth, Bitmap.Config.ARGB_8888);
		result.eraseColor(bgColor);
		int left = (useWidth - rectWidth) / 2;
		new Canvas(result).drawBitmap(Bitmap.createScaledBitmap(qr, rectWidth, rectWidth, false), left, left, null);
		return result;
	}

	/**
	 * The code with the title on one line below it, on the code's background colour (its top-left pixel). The
	 * text is black, or white on a dark background, and shrinks to fit the width.
	 */
	public static Bitmap createLogoAndTitleBitmap(Context context, Bitmap code, String title, boolean isProduct) {
		int width = code.getWidth();
		int bgColor = code.getPixel(0, 0);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setTextSize(width / (isProduct ? 14f : 12f));
		int padding = width / 20;
		float textWidth = paint.measureText(title);
		if (textWidth > width - 2 * padding) {
			paint.setTextSize(paint.getTextSize() * (width - 2 * padding) / textWidth);
		}
		Paint.FontMetrics fm = paint.getFontMetrics();
		int textHeight = (int) Math.ceil(fm.descent - fm.ascent);
		Bitmap result = Bitmap.createBitmap(width, code.getHeight() + textHeight + padding, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(result);
		canvas.drawColor(bgColor);
		canvas.drawBitmap(code, 0, 0, null);
		int luminance = (Color.red(bgColor) * 299 + Color.green(bgColor) * 587 + Color.blue(bgColor) * 114) / 1000;
		paint.setColor(Color.alpha(bgColor) > 0x80 && luminance < 0x80 ? Color.WHITE : Color.BLACK);
		paint.setTextAlign(Paint.Align.CENTER);
		canvas.drawText(title, width / 2f, code.getHeight() - fm.ascent, paint);
		return result;
	}

	/**
	 * Scaled to width, keeping the aspect ratio; not filtered, so bars stay sharp.
	 */
	public static Bitmap scaleBitmap(Bitmap bitmap, int width) {
		int height = Math.max(1, bitmap.getHeight() * width / bitmap.getWidth());
		return Bitmap.createScaledBitmap(bitmap, width, height, false);
	}

	public static Bitmap scaleBitmap(Bitmap bitmap, int width, int height) {
		return Bitmap.createScaledBitmap(bitmap, width, height, true);
	}

	/**
	 * Saves a PNG into the save folder and adds it to the gallery. Returns its path, or "" on failure. With
	 * showDialog the user is told where it went (or that it failed).
	 */
	public static String saveImg(Context context, Bitmap bitmap, boolean showDialog) {
		if (bitmap == null) {
			return "";
		}
		File file = new File(getSaveDir(), System.currentTimeMillis() + ".png");
		try {
			FileOutputStream fos = new FileOutputStream(file);
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
			fos.close();
		} catch (IOException e) {
			if (showDialog) {
				Toast.makeText(context, context.getString(R.string.urlget_save_failed), Toast.LENGTH_SHORT).show();
			}
			return "";
		}
		MediaScannerConnection.scanFile(context, new String[] { file.getAbsolutePath() }, null, null);
		if (showDialog) {
			Toast.makeText(context, context.getString(R.string.urlget_save_to, file.getAbsolutePath()),
					Toast.LENGTH_LONG).show();
		}
		return file.getAbsolutePath();
	}

	/**
	 * Stores a custom logo and returns its name (the time in milliseconds, digits only), as getImage and
	 * deleteImageFile take it.
	 */
	public static String saveImage2(Context context, Bitmap bitmap) throws IOException {
		String name = String.valueOf(System.currentTimeMillis());
		FileOutputStream fos = new FileOutputStream(new File(getLogoDir(), name + ".png"));
		try {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
		} finally {
			fos.close();
		}
		return name;
	}

	public static void deleteImageFile(String name) {
		new File(getLogoDir(), name + ".png").delete();
	}

	public static void doSelectImageFromLoacal(Activity activity, int requestCode) {
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		intent.setType("image/*");
		try {
			activity.startActivityForResult(Intent.createChooser(intent, activity.getString(R.string.choose_image)),
					requestCode);
		} catch (Exception e) {
			Toast.makeText(activity, activity.getString(R.string.not_found_app), Toast.LENGTH_SHORT).show();
		}
	}

	private static File getSaveDir() {
		File dir = new File(MyTool.getSavePath());
		dir.mkdirs();
		return dir;
	}

	private static File getLogoDir() {
		File dir = new File(MyTool.getSavePath(), "logo");
		dir.mkdirs();
		return dir;
	}

	/*************************************** 其他 *****************************************/

	public static boolean hasSdcard(Context context) {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	public static boolean isPortaint(Context context) {
		return context.getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE;
	}

	public static ArrayList<Integer> integersToArraylist(Integer[] integers) {
		return new ArrayList<Integer>(Arrays.asList(integers));
	}

	public static ArrayList<String> stringsToArraylist(String[] strings) {
		return new ArrayList<String>(Arrays.asList(strings));
	}

	/**
	 * The apps the user installed (system apps left out), with label, package, icon and first install time.
	 */
	public static ArrayList<NativeInfo> getInstalledApp(Context context) {
		PackageManager pm = context.getPackageManager();
		ArrayList<NativeInfo> list = new ArrayList<NativeInfo>();
		for (PackageInfo packageInfo : pm.getInstalledPackages(0)) {
			ApplicationInfo appInfo = packageInfo.applicationInfo;
			if (appInfo == null || (appInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0) {
				continue;
			}
			NativeInfo info = new NativeInfo();
			info.nameString = appInfo.loadLabel(pm).toString();
			info.packString = packageInfo.packageName;
			info.iconDrawable = appInfo.loadIcon(pm);
			info.time = packageInfo.firstInstallTime;
			list.add(info);
		}
		return list;
	}

	/*************************************** 网络 *****************************************/

	/**
	 * The first IPv4 address of an interface that is up, preferring one that is not the loopback; "" when there
	 * is none (offline).
	 */
	public static String getLocalIpAddress() {
		String loopback = "";
		try {
			List<NetworkInterface> interfaces = Collections.list(NetworkInterface.getNetworkInterfaces());
			for (NetworkInterface networkInterface : interfaces) {
				if (!networkInterface.isUp()) {
					continue;
				}
				for (InetAddress address : Collections.list(networkInterface.getInetAddresses())) {
					if (!(address instanceof Inet4Address)) {
						continue;
					}
					if (!address.isLoopbackAddress()) {
						return address.getHostAddress();
					}
					if (loopback.length() == 0) {
						loopback = address.getHostAddress();
					}
				}
			}
		} catch (Exception e) {
			// no interfaces: offline
		}
		return loopback;
	}

	public static String getLocalMacAddress(Context context) {
		try {
			WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
			WifiInfo info = wifi.getConnectionInfo();
			if (info != null && info.getMacAddress() != null) {
				return info.getMacAddress();
			}
		} catch (Exception e) {
			// no Wi-Fi service or no permission
		}
		return "";
	}

	/**
	 * A seed for encodeData, 0..7.
	 */
	public static int getRandId() {
		return new Random().nextInt(8);
	}

	public static String encodeData(String barcode, int seed) {
		try {
			return "code=" + URLEncoder.encode(barcode, "utf-8") + "&seed=" + seed;
		} catch (UnsupportedEncodingException e) {
			return "code=" + barcode + "&seed=" + seed;
		}
	}

	/**
	 * The ma= value of the product lookup: URL-safe Base64 of the UTF-8 query, without padding or line breaks.
	 * key and mode are not used by this plain form.
	 */
	public static String convertData(String data, String key, int mode) {
		return Base64.encodeToString(data.getBytes(StandardCharsets.UTF_8),
				Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP);
	}

	/**
	 * nStatus 0 with the fields when the product is known, 1 when it is not or the lookup fails, 2 on a timeout.
	 */
	public static ProductInfo getProductInfos(Context context, String url) {
		ProductInfo info = new ProductInfo();
		info.nStatus = 1;
		try {
			JSONObject json = new JSONObject(httpGet(url));
			info.nStatus = json.optInt("status", 1);
			if (info.nStatus == 0) {
				info.name = json.optString("name");
				info.place = json.optString("place");
				info.price = json.optString("price");
				info.supplier = json.optString("supplier");
			}
		} catch (SocketTimeoutException e) {
			info.nStatus = 2;
		} catch (Exception e) {
			info.nStatus = 1;
		}
		return info;
	}

	public static AdBean[] getAdBeanList(Context context, String url) {
		try {
			return new Gson().fromJson(httpGet(url), AdBean[].class);
		} catch (Exception e) {
			return null;
		}
	}

	public static TaoBaoUrl getTaoBaoUrl(Context context) {
		try {
			return new Gson().fromJson(httpGet(TAOBAO_URL), TaoBaoUrl.class);
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * Fire-and-forget statistics request; the answer and any error are ignored.
	 */
	public static void stat(Context context, String url) {
		try {
			httpGet(url);
		} catch (Exception e) {
			// statistics are best effort
		}
	}

	/**
	 * Blocking GET of a plain URL (so http.proxyHost applies); the body as UTF-8. Anything but 200 is an error.
	 */
	public static String httpGet(String url) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		try {
			conn.setRequestMethod("GET");
			conn.setConnectTimeout(TIMEOUT);
			conn.setReadTimeout(TIMEOUT);
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				throw new IOException("HTTP " + conn.getResponseCode());
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int len;
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
			in.close();
			return new String(out.toByteArray(), StandardCharsets.UTF_8);
		} finally {
			conn.disconnect();
		}
	}
}
