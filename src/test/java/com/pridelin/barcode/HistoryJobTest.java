/*
 * Covers the history screen and the total-price screen it leads to, using records seeded straight
 * into the database through DbFun. Each test seeds rows a second apart, opens HistoryActivity and
 * idles the main looper so the list is filled. It then drives rows and buttons and checks both the
 * views and what stays stored. The totals test follows the history into TotalPriceActivity and
 * compares the copy, share and save output with one expected text. The last test saves a typed
 * note and follows the history, detail and encode screens, then decodes the shown picture with
 * ZXing to prove it holds the note.
 */
package com.pridelin.barcode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import appserver.AppServer;
import com.common.tools.MyTool;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.client.result.ParsedResultType;
import com.google.zxing.common.HybridBinarizer;
import com.pridelin.barcode.db.DbFun;
import com.pridelin.barcode.member.BarInfo;
import com.pridelin.barcode.ui.detail.DetailActivity;
import com.pridelin.barcode.ui.detail.DetailActivity_;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.Map;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Job 7: the history lists the records newest first, opens, deletes and totals them, and shows a saved record's picture. */
@RunWith(RobolectricTestRunner.class)
public class HistoryJobTest {

    /**
     * A fresh folder is created for each test, for the tests that start a server.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private AppServer server;

    @After
    public void stopServer() {
        // Only two tests start a server, so the field can still be null here.
        if (server != null) {
            server.stop();
        }
    }

    /** A stored record; the count and the own price go in through updateItem, as the detail screen stores them. */
    private static BarInfo seed(String code, ParsedResultType type, String name, String price, String myPrice,
            int count, long time) {
        BarInfo info = new BarInfo();
        info.barcodeString = code;
        info.orgString = code;
        info.typeString = type.toString();
        info.displayString = name;
        info.priceString = price;
        info.time = time;
        DbFun db = new DbFun(RuntimeEnvironment.getApplication());
        // updateItem gets the id that insertItem returned, so the count and own price land on the
        // row just inserted.
        info.id = db.insertItem(info);
        info.mypriceString = myPrice;
        info.count = count;
        db.updateItem(info);
        return info;
    }

    private static HistoryActivity openHistory() {
        HistoryActivity history = Robolectric.buildActivity(HistoryActivity.class).setup().get();
        // The list is not assumed to be filled by setup alone, so the looper is idled before rows
        // are read.
        shadowOf(Looper.getMainLooper()).idle();
        return history;
    }

    private static View row(ListView list, int position) {
        // A ListView only has child views for visible rows, counted from the first visible one, so
        // the position is shifted by getFirstVisiblePosition; a row off screen gives null and
        // fails the assertion.
        View row = list.getChildAt(position - list.getFirstVisiblePosition());
        assertNotNull("row " + position + " is not shown", row);
        return row;
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private static void clickCheckBox(ListView list, int position) {
        ((CheckBox) row(list, position).findViewById(R.id.hitem_selected)).performClick();
        // Idling lets the button states update before the caller checks them.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static ArrayList<String> storedCodes() {
        ArrayList<String> codes = new ArrayList<String>();
        ArrayList<BarInfo> rows = new DbFun(RuntimeEnvironment.getApplication()).selectAll(null);
        // selectAll returns null when nothing is stored, which becomes an empty list here.
        if (rows != null) {
            for (BarInfo info : rows) {
                codes.add(info.barcodeString);
            }
        }
        return codes;
    }

    private static Result decode(Bitmap bitmap) throws Exception {
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        // getPixels with stride w fills the array row by row, the layout RGBLuminanceSource
        // expects.
        int[] pixels = new int[w * h];
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        Map<DecodeHintType, Object> hints = new EnumMap<DecodeHintType, Object>(DecodeHintType.class);
        // TRY_HARDER makes ZXing search more thoroughly, so a scaled picture is still found.
        hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
        // decode throws NotFoundException when no code is found, which fails the test instead of
        // returning null.
        return new MultiFormatReader().decode(
                new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(w, h, pixels))), hints);
    }

    @Test
    public void historyListsOpensAndDeletesRecords() throws Exception {
        server = JobTestSupport.startServer(tmp.newFolder());
        long now = System.currentTimeMillis();
        // Timestamps of 3, 2 and 1 seconds ago: the note is newest, so it must be row 0 and the
        // water product row 2.
        seed("6902538006100", ParsedResultType.PRODUCT, "农夫山泉", "2.5", null, 3, now - 3000);
        seed("9787115279460", ParsedResultType.ISBN, "Java编程", "40", null, 1, now - 2000);
        seed("会议室在三楼", ParsedResultType.TEXT, null, null, null, 1, now - 1000);

        HistoryActivity history = openHistory();
        ListView list = history.findViewById(R.id.history_list);
        assertEquals(3, list.getAdapter().getCount());
        // A text record shows its content in hitem_desc, while product and book rows show their
        // name in hitem_type and start hitem_desc with the code and a newline.
        assertEquals("会议室在三楼", text(row(list, 0), R.id.hitem_desc));
        assertEquals("Java编程", text(row(list, 1), R.id.hitem_type));
        assertEquals("农夫山泉", text(row(list, 2), R.id.hitem_type));
        assertTrue(text(row(list, 2), R.id.hitem_desc).startsWith("6902538006100\n"));
        // Delete stays disabled until a row is checked.
        assertFalse(history.findViewById(R.id.history_delete).isEnabled());

        // a row opens its detail, as a history record
        shadowOf(list).performItemClick(0);
        // peek leaves the intent queued, so follow can still build the detail from it.
        Intent toDetail = shadowOf(history).peekNextStartedActivity();
        assertEquals(DetailActivity.ACTION_FROM_HISTORY, toDetail.getAction());
        // The default here is true, so a false result means the extra was set to false explicitly,
        // not left out.
        assertFalse(toDetail.getBooleanExtra(DetailActivity.EXTRA_SHOWIMG, true));
        DetailActivity_ detail = JobTestSupport.follow(history);
        assertEquals(history.getString(R.string.capture_history), detail.tvDetailTitle.getText().toString());
        // A TEXT record opened from the history is titled as history and labelled as a note.
        assertEquals(history.getString(R.string.note), detail.tvDetailTitleType.getText().toString());

        // the checked rows are deleted after the confirmation
        clickCheckBox(list, 0);
        // Rows 0 and 2 are the note and the water product, so the book between them should be the
        // only record left.
        clickCheckBox(list, 2);
        assertTrue(history.findViewById(R.id.history_delete).isEnabled());
        history.findViewById(R.id.history_delete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.usrconfirm_confirm).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(history.getString(R.string.delete_suceess), ShadowToast.getTextOfLatestToast());
        ArrayList<String> left = storedCodes();
        assertEquals(1, left.size());
        assertEquals("9787115279460", left.get(0));
        // The list is refreshed after deletion: one row left, its box unchecked and delete
        // disabled again, so no stale selection survives.
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("Java编程", text(row(list, 0), R.id.hitem_type));
        assertFalse(((CheckBox) row(list, 0).findViewById(R.id.hitem_selected)).isChecked());
        assertFalse(history.findViewById(R.id.history_delete).isEnabled());
    }

    @Test
    public void checkedRecordsAreTotalledAndTheListCopiedSharedAndSaved() throws Exception {
        long now = System.currentTimeMillis();
        seed("6902538006100", ParsedResultType.PRODUCT, "农夫山泉", "2.5", null, 3, now - 3000);
        // The book has an own price of 35 against a catalogue price of 40.
        seed("9787115279460", ParsedResultType.ISBN, "Java编程", "40", "35", 1, now - 2000);

        HistoryActivity history = openHistory();
        history.findViewById(R.id.history_selectall).performClick();
        history.findViewById(R.id.history_totalprice).performClick();
        TotalPriceActivity total = JobTestSupport.follow(history);

        // the own price wins over the catalogue price: 35×1 + 2.5×3
        assertEquals("总价 42.50", text(total.getWindow().getDecorView(), R.id.totalprice_price));
        // The count is the sum of quantities, 1 + 3 = 4, not the number of records.
        assertEquals("4件", text(total.getWindow().getDecorView(), R.id.totalprice_count));
        // Rows follow the history order, newest first, so the book comes before the water. Each
        // line shows the price with two decimals and ×count, and the summary line ends the text
        // without a trailing newline.
        String list = "1. Java编程  35.00 元×1\n"
                + "2. 农夫山泉  2.50 元×3\n"
                + "---------------------------------\n"
                + "4件商品，总价：42.50";

        total.findViewById(R.id.totalprice_copy).performClick();
        ClipboardManager clipboard = (ClipboardManager) total.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(list, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals(total.getString(R.string.copy_success), ShadowToast.getTextOfLatestToast());

        total.findViewById(R.id.totalprice_share).performClick();
        Intent chooser = shadowOf(total).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("text/plain", send.getType());
        assertEquals("商品价格清单", send.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals(list, send.getStringExtra(Intent.EXTRA_TEXT));

        total.findViewById(R.id.totalprice_save).performClick();
        // Only the prefix and the .txt suffix of the name are fixed; exactly one match means one
        // save.
        File[] saved = new File(MyTool.getSavePath()).listFiles((dir, name) -> name.startsWith("总价_") && name.endsWith(".txt"));
        assertEquals(1, saved.length);
        assertEquals(list, new String(Files.readAllBytes(saved[0].toPath()), StandardCharsets.UTF_8));
        // The toast names the absolute path of the file just written.
        assertEquals("已保存到 " + saved[0].getAbsolutePath(), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void selectionAndPriceRules() {
        long now = System.currentTimeMillis();
        // Both records have a count of 2, and the newer one has no price at all.
        seed("6902538006100", ParsedResultType.PRODUCT, "农夫山泉", "2.5", null, 2, now - 2000);
        seed("6901234567892", ParsedResultType.PRODUCT, "无价商品", null, null, 2, now - 1000);

        HistoryActivity history = openHistory();
        ListView list = history.findViewById(R.id.history_list);
        Button selectAll = history.findViewById(R.id.history_selectall);

        // a box clicked twice is unchecked again
        clickCheckBox(list, 0);
        // One checked row is enough to enable the total-price button, and unchecking it disables
        // the button again.
        assertTrue(history.findViewById(R.id.history_totalprice).isEnabled());
        clickCheckBox(list, 0);
        assertFalse(history.findViewById(R.id.history_totalprice).isEnabled());

        // select all turns into select none, and back
        selectAll.performClick();
        // The same button toggles between select all and select none, and idling lets the list
        // redraw before the boxes are read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(history.getString(R.string.history_select_none), selectAll.getText().toString());
        assertTrue(((CheckBox) row(list, 1).findViewById(R.id.hitem_selected)).isChecked());
        selectAll.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(history.getString(R.string.history_select_all), selectAll.getText().toString());
        assertFalse(((CheckBox) row(list, 1).findViewById(R.id.hitem_selected)).isChecked());
        assertFalse(history.findViewById(R.id.history_delete).isEnabled());

        // cancelling the delete keeps every record
        selectAll.performClick();
        // Everything is selected again, and this time the delete is cancelled in the dialog.
        history.findViewById(R.id.history_delete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.usrconfirm_cancel).performClick();
        assertEquals(2, storedCodes().size());

        // a record without a price counts but adds nothing, and its row shows "-"
        history.findViewById(R.id.history_totalprice).performClick();
        // The selection survives the cancelled delete, so the total covers both records.
        TotalPriceActivity total = JobTestSupport.follow(history);
        shadowOf(Looper.getMainLooper()).idle();
        // 2.50 × 2 = 5.00. The record without a price adds nothing but its quantity still counts,
        // giving 2 + 2 = 4.
        assertEquals("总价 5.00", text(total.getWindow().getDecorView(), R.id.totalprice_price));
        assertEquals("4件", text(total.getWindow().getDecorView(), R.id.totalprice_count));
        ListView prices = total.findViewById(R.id.totalprice_list);
        // Row 0 is the record without a price, the newer one, matching the history's newest-first
        // order.
        View noPrice = row(prices, 0);
        assertEquals("无价商品", text(noPrice, R.id.temptotal_name));
        assertEquals("-", text(noPrice, R.id.temptotal_price));
        assertEquals("-", text(noPrice, R.id.temptotal_total));
        assertEquals("2.50", text(row(prices, 1), R.id.temptotal_price));
        assertEquals("5.00", text(row(prices, 1), R.id.temptotal_total));
    }

    @Test
    public void savedRecordOpensItsPictureInShareMode() throws Exception {
        server = JobTestSupport.startServer(tmp.newFolder());
        Add1HistoryActivity add = Robolectric.buildActivity(Add1HistoryActivity.class).setup().get();
        ((EditText) add.findViewById(R.id.addhis_input)).setText("会议室在三楼");
        // Confirming the typed text stores a record, finishes the editor and starts the history.
        add.findViewById(R.id.addhis_confirm).performClick();
        assertTrue(add.isFinishing());

        Intent toHistory = shadowOf(add).getNextStartedActivity();
        assertEquals(HistoryActivity.class.getName(), toHistory.getComponent().getClassName());
        // CLEAR_TOP means an already running history is brought forward with the screens above it
        // closed.
        assertTrue((toHistory.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        // The history is built from that exact intent, since what it carries is what makes it open
        // the new record at once.
        ActivityController<HistoryActivity> controller = Robolectric.buildActivity(HistoryActivity.class, toHistory)
                .setup();
        HistoryActivity history = controller.get();
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = history.findViewById(R.id.history_list);
        assertEquals("会议室在三楼", text(row(list, 0), R.id.hitem_desc));

        // the saved record's detail opens at once and goes on to its code picture
        Intent toDetail = shadowOf(history).peekNextStartedActivity();
        // Here the default is false, so true shows the extra was set.
        assertTrue(toDetail.getBooleanExtra(DetailActivity.EXTRA_SHOWIMG, false));
        DetailActivity_ detail = JobTestSupport.follow(history);
        // The detail itself starts the encode screen, so a second follow reaches it.
        EncodeActivity encode = JobTestSupport.follow(detail);
        ImageView image = encode.findViewById(R.id.encode_image);
        // The picture is not assumed to be ready at start, so the test waits until the ImageView
        // holds a bitmap.
        JobTestSupport.waitFor(() -> image.getDrawable() instanceof BitmapDrawable);
        Result code = decode(((BitmapDrawable) image.getDrawable()).getBitmap());
        assertEquals("会议室在三楼", code.getText());
        assertEquals(BarcodeFormat.QR_CODE, code.getBarcodeFormat());

        // a recreated history does not open the detail again
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        // The queue was cleared just before, so any start after recreate would show up. recreate
        // rebuilds the history with the same intent, and it must not open the detail again.
        controller.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(controller.get()).getNextStartedActivity());
    }
}
