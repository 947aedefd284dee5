/*
 * Opens DetailActivity for product and book records stored through DbFun. It checks what the
 * background lookup against the local AppServer draws, what it writes back to the history row, and
 * the item list with its more and refresh controls. Each test gives the server its own data
 * folder, so the items file can be rewritten during a test to change the server's answer. texts
 * and collect flatten the visible text for substring checks, and open waits until the lookup has
 * left its loading state.
 */
package com.pridelin.barcode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import appserver.AppServer;
import com.common.tools.MyTool;
import com.google.zxing.client.result.ParsedResultType;
import com.pridelin.barcode.db.DbFun;
import com.pridelin.barcode.helper.EanHelper;
import com.pridelin.barcode.member.BarInfo;
import com.pridelin.barcode.ui.detail.DetailActivity;
import com.pridelin.barcode.ui.detail.DetailActivity_;
import com.pridelin.barcode.ui.taobao.TaobaoActivity_;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Job 6: the detail of a product code fetches its name, origin and price, and its Taobao items. */
@RunWith(RobolectricTestRunner.class)
public class ProductJobTest {

    private static final String WATER = "农夫山泉 饮用天然水 550ml";

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private AppServer server;
    /**
     * This test's copy of the server data files; the refresh step rewrites items.json here.
     */
    private File data;
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        server = JobTestSupport.startServer(data = tmp.newFolder());
        MyTool.setShareBoolean(app, "share_from_web", true);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /**
     * Saves a record with only type, code and format set, leaving the name and price for the
     * lookup to fill. It returns the stored row with its id.
     */
    private BarInfo saved(ParsedResultType type, String code) {
        BarInfo info = new BarInfo();
        info.typeString = type.toString();
        info.barcodeString = code;
        info.orgString = code;
        info.formatTypeString = "EAN_13";
        info.time = System.currentTimeMillis();
        return new DbFun(app).addHistory(app, info, null);
    }

    /** Opens the detail as the scan result does and waits until the lookup has finished. */
    private static DetailActivity_ open(BarInfo info) {
        // A bare Activity acts as host so that launch builds the detail intent the scan result
        // uses; follow then starts that intent.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        DetailActivity.launch(host, info);
        DetailActivity_ detail = JobTestSupport.follow(host);
        // Children in llDetailMain mean the product layout is in place. The loading text being
        // gone means the lookup has answered, or was never made for a code that fails the check.
        JobTestSupport.waitFor(() -> detail.llDetailMain.getChildCount() > 0
                && !detail.getString(R.string.doing_get_info).contentEquals(detail.tvDetailNull.getText()));
        return detail;
    }

    private static String texts(View view) {
        StringBuilder out = new StringBuilder();
        collect(view, out);
        return out.toString();
    }

    private static void collect(View view, StringBuilder out) {
        // Views that are hidden or gone are skipped along with all their children, so folded
        // sections add no text until they are shown.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            out.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    @Test
    public void knownProductShowsServerInfoAndTaobaoItems() throws Exception {
        DetailActivity_ detail = open(saved(ParsedResultType.PRODUCT, "6902538006100"));
        // origin and maker sit in the folded part under the name; a tap on the name unfolds it
        View folded = detail.llDetailMain.findViewById(R.id.product_orgmain);
        // At most two taps are made, in case the first tap folds the section instead of opening
        // it; the loop stops as soon as the section shows.
        for (int i = 0; i < 2 && folded.getVisibility() != View.VISIBLE; i++) {
            detail.llDetailMain.findViewById(R.id.product_titlemain).performClick();
        }

        String shown = texts(detail.llDetailMain);
        assertTrue(shown, shown.contains(WATER) && shown.contains("浙江")
                && shown.contains("农夫山泉股份有限公司") && shown.contains("2.00 元"));
        BarInfo row = new DbFun(app).selectAll(null).get(0);
        assertEquals(WATER, row.displayString);
        assertEquals("浙江", row.fromString);
        assertEquals("2.00", row.priceString);
        assertEquals("农夫山泉股份有限公司", row.supportString);

        // The item lookup ends separately from the product info, so its rows are awaited on their
        // own; the server's data gives two.
        JobTestSupport.waitFor(() -> detail.llTaobaoMain.getChildCount() == 2);
        String items = texts(detail.llTaobao);
        assertTrue(items, items.contains(WATER + " 24瓶整箱") && items.contains("36.90"));
        assertEquals(View.VISIBLE, detail.tvTaobaoMore.getVisibility());

        detail.tvTaobaoMore.performClick();
        TaobaoActivity_ taobao = JobTestSupport.follow(detail);
        String listed = texts(taobao.llTaobaoList);
        assertEquals(2, taobao.llTaobaoList.getChildCount());
        // collect puts a newline after each title, so the second check matches the plain name as a
        // whole line and not only as the start of the longer title.
        assertTrue(listed, listed.contains(WATER + " 24瓶整箱\n") && listed.contains(WATER + "\n"));

        // refresh looks the items up again and shows the new answer in place of the old one
        Files.write(new File(data, "items.json").toPath(), ("[{\"title\":\"" + WATER + "\"}]").getBytes(StandardCharsets.UTF_8));
        // The rewritten file holds a single item, so after refresh the row count drops from 2 to
        // 1. This shows that old rows are replaced and not appended.
        detail.BtnDetailRefresh.performClick();
        JobTestSupport.waitFor(() -> detail.llTaobaoMain.getChildCount() != 2);
        assertEquals(1, detail.llTaobaoMain.getChildCount());
    }

    @Test
    public void unknownOrMalformedCodes() {
        // a valid code the server does not know: no name is shown or stored, a web search is offered
        DetailActivity_ unknown = open(saved(ParsedResultType.PRODUCT, "6901234567892"));
        // The title block stays gone when the server returns no name.
        assertEquals(View.GONE, unknown.llDetailMain.findViewById(R.id.product_titlemain).getVisibility());
        JobTestSupport.waitFor(() -> unknown.llDetailMain.findViewById(R.id.btSearch).getVisibility() == View.VISIBLE);
        assertEquals(app.getString(R.string.app_detail_search, "6901234567892"),
                ((TextView) unknown.llDetailMain.findViewById(R.id.btSearch)).getText().toString());
        // isExist finds the row by code and type, and its null name shows the empty lookup wrote
        // nothing back.
        assertNull(new DbFun(app).isExist("6901234567892", ParsedResultType.PRODUCT.toString()).displayString);

        // an unknown book has nothing at all to show
        DetailActivity_ book = open(saved(ParsedResultType.ISBN, "9780000000002"));
        assertEquals(View.VISIBLE, book.tvDetailNull.getVisibility());
        assertEquals(app.getString(R.string.no_book_info), book.tvDetailNull.getText().toString());

        // a wrong check digit is not looked up
        DetailActivity_ wrong = open(saved(ParsedResultType.PRODUCT, "6902538006101"));
        // Under the EAN-13 rule, weights 1 and 3 on the first 12 digits give 20 + 3 × 20 = 80, so
        // the check digit must be 0, not 1. No lookup runs and the main area stays gone.
        assertEquals(View.VISIBLE, wrong.tvDetailNull.getVisibility());
        assertEquals(app.getString(R.string.not_correct_ean), wrong.tvDetailNull.getText().toString());
        assertEquals(View.GONE, wrong.llDetailMain.getVisibility());
        assertNull(new DbFun(app).isExist("6902538006101", ParsedResultType.PRODUCT.toString()).displayString);
    }

    @Test
    public void checkDigitsOfProductRecords() {
        // Each case holds a type, a code and the expected result of isCorrectProductFormat. In
        // this table only PRODUCT and ISBN records pass, and only when their length and check
        // digit fit.
        Object[][] cases = {
                {ParsedResultType.PRODUCT, "6902538006100", true},   // EAN-13
                {ParsedResultType.PRODUCT, "96385074", true},        // EAN-8
                {ParsedResultType.PRODUCT, "036000291452", true},    // UPC-A
                {ParsedResultType.ISBN, "9787115279460", true},
                {ParsedResultType.PRODUCT, "6902538006101", false},  // wrong check digit
                {ParsedResultType.PRODUCT, "96385075", false},
                {ParsedResultType.PRODUCT, "036000291453", false},
                {ParsedResultType.PRODUCT, "69025380061", false},    // 11 digits
                {ParsedResultType.PRODUCT, "690253800610X", false},
                {ParsedResultType.TEXT, "6902538006100", false},      // not a product record
        };
        for (Object[] c : cases) {
            BarInfo info = new BarInfo();
            info.typeString = c[0].toString();
            info.barcodeString = (String) c[1];
            // The message names the type and the code, so a failing case shows which entry broke.
            assertEquals(c[0] + " " + c[1], c[2], EanHelper.isCorrectProductFormat(info));
        }
    }
}
