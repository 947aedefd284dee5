/*
 * Builds code pictures with the ZXing writer and checks two readers of code text.
 * MainShareActivity.decodeImg turns a bitmap into a BarInfo typed by its parsed content.
 * Add1HistoryActivity fills its Wi-Fi and contact editors from a draft kept in shared preferences.
 * The constants and the picture, qr and blank helpers are package-visible so other tests, such as
 * DecodePictureJobTest, build their pictures the same way. editorWith must store both preferences
 * before the activity is built, because the assertions read the filled fields right after setup.
 */
package com.pridelin.barcode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.common.tools.MyTool;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.pridelin.barcode.member.BarInfo;

import java.util.EnumMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Reading a code out of a picture (MainShareActivity.decodeImg), and the Wi-Fi and contact editors of
 * Add1HistoryActivity filled from a code's text.
 */
@RunWith(RobolectricTestRunner.class)
public class DecodeTest {

    static final String URL = "http://www.example.com/page?id=7";
    static final String WIFI = "WIFI:S:HomeNet;T:WPA;P:secret123;;";
    static final String VCARD = "BEGIN:VCARD\nVERSION:3.0\nFN:Li Si\nTEL:13900000000\nEMAIL:li@example.com\nEND:VCARD";
    /**
     * The last digit is the EAN-13 check digit: odd positions 6+0+2+4+6+8 = 26, even positions
     * (9+1+3+5+7+9)×3 = 102, total 128, and (10 − 8) mod 10 = 2.
     */
    static final String EAN13 = "6901234567892";
    /**
     * Eight fields separated by '|'; decodeImg is expected to type this text as Bill and keep it
     * unchanged as barcodeString.
     */
    static final String BILL = "01|10|20200315143015123|256.00|044031900111|12345678|12345678901234567890|Zhang";
    static final String TRAIN;

    static {
        StringBuilder digits = new StringBuilder();
        // Digit i is (7i + 3) mod 10, giving 3, 0, 7, 4, 1, …; because 7 and 10 share no factor,
        // every block of ten digits uses each digit once, and the loop yields 144 of them.
        for (int i = 0; i < 144; i++) {
            digits.append((char) ('0' + (i * 7 + 3) % 10));
        }
        TRAIN = digits.toString();
    }

    /** The code drawn black on white with a white border, as a camera or gallery picture would hold it. */
    static Bitmap picture(String text, BarcodeFormat format, int width, int height) throws WriterException {
        // Hints are added only for QR: MARGIN 4 gives a four-module white border and UTF-8 lets
        // non-ASCII text survive; for EAN-13 the map stays empty and the writer's defaults apply.
        Map<EncodeHintType, Object> hints = new EnumMap<>(EncodeHintType.class);
        if (format == BarcodeFormat.QR_CODE) {
            hints.put(EncodeHintType.MARGIN, 4);
            hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
        }
        // The writer may return a matrix larger than the requested size when the code needs more
        // room, so the loops below use the matrix's own width and height, not the arguments.
        BitMatrix matrix = new MultiFormatWriter().encode(text, format, width, height, hints);
        int[] pixels = new int[matrix.getWidth() * matrix.getHeight()];
        for (int y = 0; y < matrix.getHeight(); y++) {
            for (int x = 0; x < matrix.getWidth(); x++) {
                // Row-major order: pixel (x, y) sits at index y × width + x, the layout
                // Bitmap.createBitmap(int[], w, h, config) reads.
                pixels[y * matrix.getWidth() + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
            }
        }
        return Bitmap.createBitmap(pixels, matrix.getWidth(), matrix.getHeight(), Bitmap.Config.ARGB_8888);
    }

    static Bitmap qr(String text) throws WriterException {
        return picture(text, BarcodeFormat.QR_CODE, 400, 400);
    }

    static Bitmap blank() {
        // A uniform white bitmap holds no code, so decodeImg is expected to return null for it.
        Bitmap bitmap = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.WHITE);
        return bitmap;
    }

    @Test
    public void picturesGiveRecordsOfTheirType() throws Exception {
        // decodeImg is static but takes a live activity and that activity's scanner field, so a
        // fully set-up activity is built first.
        MainShareActivity activity = Robolectric.buildActivity(MainShareActivity.class).setup().get();

        BarInfo url = MainShareActivity.decodeImg(activity, qr(URL), activity.scanner);
        assertEquals("URI", url.typeString);
        assertEquals(URL, url.barcodeString);
        assertEquals(URL, url.orgString);
        assertEquals("QR_CODE", url.formatTypeString);
        // Only a positive value is required; the exact timestamp is not checked.
        assertTrue(url.time > 0);

        BarInfo wifi = MainShareActivity.decodeImg(activity, qr(WIFI), activity.scanner);
        assertEquals("WIFI", wifi.typeString);
        assertEquals(WIFI, wifi.orgString);
        // For WIFI, barcodeString is a reformatted display text that keeps the network name and
        // password but drops the raw prefix, while orgString keeps the raw code text.
        assertTrue(wifi.barcodeString.contains("HomeNet"));
        assertTrue(wifi.barcodeString.contains("secret123"));
        assertFalse(wifi.barcodeString.startsWith("WIFI:"));

        BarInfo contact = MainShareActivity.decodeImg(activity, qr(VCARD), activity.scanner);
        assertEquals("ADDRESSBOOK", contact.typeString);
        assertEquals(VCARD, contact.orgString);
        assertTrue(contact.barcodeString.contains("Li Si"));
        assertTrue(contact.barcodeString.contains("13900000000"));

        // The 400×160 size gives a wide, short picture; EAN_13 is passed to the writer explicitly
        // because qr only draws QR codes.
        BarInfo product = MainShareActivity.decodeImg(activity, picture(EAN13, BarcodeFormat.EAN_13, 400, 160), activity.scanner);
        assertEquals("PRODUCT", product.typeString);
        assertEquals("EAN_13", product.formatTypeString);
        assertEquals(EAN13, product.barcodeString);

        BarInfo bill = MainShareActivity.decodeImg(activity, qr(BILL), activity.scanner);
        assertEquals("Bill", bill.typeString);
        assertEquals(BILL, bill.barcodeString);

        // The 144-digit text built in the static block is typed TRAIN, not TEXT.
        BarInfo train = MainShareActivity.decodeImg(activity, qr(TRAIN), activity.scanner);
        assertEquals("TRAIN", train.typeString);
        assertEquals(TRAIN, train.barcodeString);

        // null, not an empty record, is how decodeImg reports that no code was found.
        assertNull(MainShareActivity.decodeImg(activity, blank(), activity.scanner));
    }

    /** Add1HistoryActivity opened on a kept draft of the given editor type (3 Wi-Fi, 4 contact) and text. */
    private static Add1HistoryActivity editorWith(int type, String text) {
        // Each call overwrites the draft type and text left by the previous one, so every editor
        // opened below sees only its own values.
        Context context = RuntimeEnvironment.getApplication();
        MyTool.setShareInt(context, "share_addbacktype", type);
        MyTool.setShareString(context, "share_add_value", text);
        return Robolectric.buildActivity(Add1HistoryActivity.class).setup().get();
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static String text(Add1HistoryActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Reads one field of the index-th row added to a container; the assertions expect rows in the
     * order the values appear in the code text.
     */
    private static String rowValue(Add1HistoryActivity activity, int container, int index, int id) {
        return text(((ViewGroup) activity.findViewById(container)).getChildAt(index), id);
    }

    @Test
    public void wifiAndContactEditorsFillFromCodeText() {
        Add1HistoryActivity wifi = editorWith(3, WIFI);
        assertEquals(View.VISIBLE, wifi.findViewById(R.id.addwifi_layout).getVisibility());
        assertEquals(wifi.getString(R.string.wifi), text(wifi, R.id.addhis_types));
        assertEquals("HomeNet", text(wifi, R.id.addwifi_account));
        assertEquals("secret123", text(wifi, R.id.addwifi_password));
        // The raw type WPA is shown as WPA/WPA2.
        assertEquals("WPA/WPA2", text(wifi, R.id.addwifi_type));
        assertTrue(wifi.findViewById(R.id.addwifi_password).isEnabled());

        Add1HistoryActivity open = editorWith(3, "WIFI:S:Guest;T:nopass;;");
        assertEquals("Guest", text(open, R.id.addwifi_account));
        // T:nopass maps to the none type, an empty password and a disabled password field, unlike
        // the WPA case above.
        assertEquals(open.getString(R.string.none), text(open, R.id.addwifi_type));
        assertEquals("", text(open, R.id.addwifi_password));
        assertFalse(open.findViewById(R.id.addwifi_password).isEnabled());

        Add1HistoryActivity mecard = editorWith(4,
                "MECARD:N:Zhang,San;TEL:13800138000;TEL:01012345678;EMAIL:zs@example.com;ORG:Acme;TIL:Engineer;;");
        assertEquals(View.VISIBLE, mecard.findViewById(R.id.addcontact_main).getVisibility());
        assertEquals(mecard.getString(R.string.contact), text(mecard, R.id.addhis_types));
        // The MECARD N field holds last,first and the editor is expected to show first last, so
        // Zhang,San becomes San Zhang.
        assertEquals("San Zhang", text(mecard, R.id.addcontact_nameaa));
        // Each TEL field gets its own phone row, so two TEL entries give two rows, in the order
        // they appear.
        assertEquals(2, ((ViewGroup) mecard.findViewById(R.id.addhis_contact_phonelay)).getChildCount());
        assertEquals("13800138000", rowValue(mecard, R.id.addhis_contact_phonelay, 0, R.id.type_normal_value));
        assertEquals("01012345678", rowValue(mecard, R.id.addhis_contact_phonelay, 1, R.id.type_normal_value));
        assertEquals("zs@example.com", rowValue(mecard, R.id.addhis_contact_mailay, 0, R.id.type_normal_value));
        // ORG and TIL fill the name and the title of the same company row.
        assertEquals("Acme", rowValue(mecard, R.id.addhis_contact_compantlay, 0, R.id.type_cmp_name));
        assertEquals("Engineer", rowValue(mecard, R.id.addhis_contact_compantlay, 0, R.id.type_cmp_title));

        Add1HistoryActivity vcard = editorWith(4, VCARD);
        assertEquals("Li Si", text(vcard, R.id.addcontact_nameaa));
        // The vCard has one TEL line, so exactly one phone row is expected.
        assertEquals(1, ((ViewGroup) vcard.findViewById(R.id.addhis_contact_phonelay)).getChildCount());
        assertEquals("13900000000", rowValue(vcard, R.id.addhis_contact_phonelay, 0, R.id.type_normal_value));
        assertEquals("li@example.com", rowValue(vcard, R.id.addhis_contact_mailay, 0, R.id.type_normal_value));
    }
}
