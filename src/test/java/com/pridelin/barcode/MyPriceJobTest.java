/*
 * Checks the own-price flow end to end: a history record is stored with DbFun and its detail is
 * opened from a plain host activity. The action popup then leads to UpdateMypirceActivity, whose
 * result is handed back to the paused detail before the history list and TotalPriceActivity are
 * read. A second test gives TotalPriceActivity an intent directly, to pin down how price strings
 * are parsed and formatted. A third test checks the count fallback. The AppServer is started
 * before every test because the detail runs lookups when it opens.
 */
package com.pridelin.barcode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import appserver.AppServer;
import com.google.zxing.client.result.ParsedResultType;
import com.pridelin.barcode.db.DbFun;
import com.pridelin.barcode.member.BarInfo;
import com.pridelin.barcode.ui.detail.DetailActivity;
import com.pridelin.barcode.ui.detail.DetailActivity_;

import java.util.ArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Job 10: an own price and count set on a product show in its detail, its history row and the total price. */
@RunWith(RobolectricTestRunner.class)
public class MyPriceJobTest {

    private static final String WATER = "农夫山泉 饮用天然水 550ml";

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private AppServer server;
    /**
     * Robolectric's application context, used for DbFun, string resources, the popup shadow and
     * the clipboard service.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void startServer() throws Exception {
        // the detail looks for Taobao items of the product: they come from the stand-in
        server = JobTestSupport.startServer(tmp.newFolder());
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /**
     * Builds an unsaved product record. A null myPrice means no own price, and the code also
     * serves as the original text.
     */
    private static BarInfo product(String code, String name, String price, String myPrice, int count) {
        BarInfo info = new BarInfo();
        info.typeString = ParsedResultType.PRODUCT.toString();
        info.barcodeString = code;
        info.orgString = code;
        info.displayString = name;
        info.priceString = price;
        info.mypriceString = myPrice;
        info.count = count;
        info.time = System.currentTimeMillis();
        return info;
    }

    /**
     * Reads a view by child position, so it only sees rows the ListView has already laid out.
     */
    private static TextView row(ListView list, int position, int id) {
        return (TextView) list.getChildAt(position).findViewById(id);
    }

    @Test
    public void ownPriceAndCountReachHistoryAndTotal() {
        // addHistory returns the stored record, which carries the id that the detail and edit
        // screens work on.
        BarInfo info = new DbFun(app).addHistory(app, product("6902538006100", WATER, "2.00", null, 1), null);
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        DetailActivity.launch(host, info);
        // Kept as a controller so the detail can be paused and resumed around the result delivered
        // below.
        ActivityController<DetailActivity_> controller = Robolectric.buildActivity(DetailActivity_.class,
                shadowOf(host).getNextStartedActivity()).setup();
        DetailActivity_ detail = controller.get();
        // The product layout is added to llDetailMain only once the background lookup has
        // finished.
        JobTestSupport.waitFor(() -> detail.llDetailMain.getChildCount() > 0);

        detail.llDetailAction.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The action menu is a PopupWindow, so it is reached through the application shadow's
        // latest popup and not by a view lookup.
        PopupWindow menu = shadowOf(app).getLatestPopupWindow();
        menu.getContentView().findViewById(R.id.llEdit).performClick();
        // The intent is peeked, not taken, so follow can still consume it; receiveResult needs it
        // again below.
        Intent editIntent = shadowOf(detail).peekNextStartedActivity();
        UpdateMypirceActivity edit = JobTestSupport.follow(detail);
        ((EditText) edit.findViewById(R.id.updateprice_price)).setText("3.8");
        ((EditText) edit.findViewById(R.id.updateprice_count)).setText("3");
        edit.findViewById(R.id.updateprice_confirm).performClick();
        // Confirm saves and finishes the editor at once. The stored row keeps the text as typed,
        // 3.8, not the formatted 3.80.
        assertTrue(edit.isFinishing());

        BarInfo stored = new DbFun(app).selectAll(null).get(0);
        assertEquals("3.8", stored.mypriceString);
        assertEquals(3, stored.count);

        // back on the detail: the product view is drawn again with the own price and count
        controller.pause();
        // Robolectric does not pass results between activities, so the edit screen's result code
        // and intent are handed to the detail while it is paused; the resume then lets it redraw.
        shadowOf(detail).receiveResult(editIntent, shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());
        controller.resume();
        JobTestSupport.waitFor(() -> {
            TextView myPrice = detail.llDetailMain.findViewById(R.id.product_myprice);
            // The display formats the own price with two decimals and the unit, so 3.8 is shown as
            // 3.80 元.
            return myPrice != null && "3.80 元".contentEquals(myPrice.getText());
        });
        assertEquals(" x 3", ((TextView) detail.llDetailMain.findViewById(R.id.product_count)).getText().toString());

        HistoryActivity history = Robolectric.buildActivity(HistoryActivity.class).setup().get();
        ListView list = history.findViewById(R.id.history_list);
        // Idling lets the list adapter lay out its rows before row() reads child 0.
        shadowOf(Looper.getMainLooper()).idle();
        String desc = row(list, 0, R.id.hitem_desc).getText().toString();
        assertTrue(desc, desc.contains(app.getString(R.string.sugguest_price) + "2.00 元")
                && desc.contains(app.getString(R.string.my_price) + "3.80 元"));

        history.findViewById(R.id.history_selectall).performClick();
        // Select-all followed by total sends the selected records to TotalPriceActivity. The total
        // uses own price times count, 3.80 × 3 = 11.40, with a count of 3.
        history.findViewById(R.id.history_totalprice).performClick();
        TotalPriceActivity total = JobTestSupport.follow(history);
        assertEquals(app.getString(R.string.total_price1) + " 11.40",
                ((TextView) total.findViewById(R.id.totalprice_price)).getText().toString());
        assertEquals("3" + app.getString(R.string.count),
                ((TextView) total.findViewById(R.id.totalprice_count)).getText().toString());
    }

    @Test
    public void totalsParseTheFormattedPrices() {
        ArrayList<BarInfo> items = new ArrayList<>();
        items.add(product("6902538006100", "水", "9", "2.5", 3));    // own price wins: 7.50
        items.add(product("6920152400012", "面", "4元", null, 1));   // currency word dropped: 4.00
        items.add(product("6901939621608", "可乐", "abc", null, 1)); // not a number: counted, not priced
        items.add(product("6901028075831", null, null, null, 2));   // no price: "-"
        Intent intent = new Intent(app, TotalPriceActivity.class).putExtra(TotalPriceActivity.EXTRA_DATA, items);
        TotalPriceActivity total = Robolectric.buildActivity(TotalPriceActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        // The own price 2.5 × 3 gives 7.50, and 4 × 1 gives 4.00, for a sum of 11.50. The price
        // that does not parse and the missing price add nothing, yet all four counts are summed: 3
        // + 1 + 1 + 2 = 7.
        assertEquals(app.getString(R.string.total_price1) + " 11.50",
                ((TextView) total.findViewById(R.id.totalprice_price)).getText().toString());
        assertEquals("7" + app.getString(R.string.count),
                ((TextView) total.findViewById(R.id.totalprice_count)).getText().toString());

        ListView list = total.findViewById(R.id.totalprice_list);
        assertEquals("2.50", row(list, 0, R.id.temptotal_price).getText().toString());
        assertEquals("7.50", row(list, 0, R.id.temptotal_total).getText().toString());
        assertEquals("4.00", row(list, 1, R.id.temptotal_total).getText().toString());
        // A row whose price does not parse keeps an empty subtotal instead of 0.00.
        assertEquals("", row(list, 2, R.id.temptotal_total).getText().toString());
        assertEquals("-", row(list, 3, R.id.temptotal_price).getText().toString());
        // A record with no name shows its barcode in the name column.
        assertEquals("6901028075831", row(list, 3, R.id.temptotal_name).getText().toString());

        total.findViewById(R.id.totalprice_copy).performClick();
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        String copied = clipboard.getPrimaryClip().getItemAt(0).getText().toString();
        // Clipboard lines are numbered from 1. Each shows the formatted unit price, or the raw
        // text when it does not parse, followed by ×count.
        assertTrue(copied, copied.startsWith(
                "1. 水  2.50 元×3\n2. 面  4.00 元×1\n3. 可乐  abc×1\n4. 6901028075831  -×2\n"));
        assertTrue(copied, copied.endsWith("7" + app.getString(R.string.total_count_price) + "11.50"));
    }

    @Test
    public void aCountThatIsNoWholeNumberIsStoredAsOne() {
        BarInfo info = new DbFun(app).addHistory(app, product("6902538006100", WATER, "2.00", null, 2), null);
        UpdateMypirceActivity edit = Robolectric.buildActivity(UpdateMypirceActivity.class,
                new Intent(app, UpdateMypirceActivity.class).putExtra(UpdateMypirceActivity.EXTRA_DATA, info)).setup().get();
        ((EditText) edit.findViewById(R.id.updateprice_price)).setText("3.8");
        ((EditText) edit.findViewById(R.id.updateprice_count)).setText("-");
        // "-" is not a whole number, so the count falls back to 1 even though the record had 2;
        // the price is still saved.
        edit.findViewById(R.id.updateprice_confirm).performClick();
        assertTrue(edit.isFinishing());
        BarInfo stored = new DbFun(app).selectAll(null).get(0);
        assertEquals("3.8", stored.mypriceString);
        assertEquals(1, stored.count);
    }
}
