/*
 * Robolectric tests that call DbFun's add, update, select and delete methods the way the screens
 * do, and the FromData country lookup. setUp gives each test a fresh DbFun on the application
 * context. The duplicate test turns two shared boolean settings on and off. These settings decide
 * whether a repeated scan is merged into an existing row or saved as a new one, with separate
 * rules for products and other codes. The last test resets the FromData singleton and checks
 * lookups by EAN prefix, including inputs that return an empty string.
 */
package com.pridelin.barcode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.common.tools.MyTool;
import com.google.zxing.client.result.ParsedResultType;
import com.pridelin.barcode.db.DbFun;
import com.pridelin.barcode.db.FromData;
import com.pridelin.barcode.member.BarInfo;

import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The history store (DbFun) and the country-of-origin lookup (FromData), called the way the screens call them. */
@RunWith(RobolectricTestRunner.class)
public class DbFunTest {

    private Context context;
    private DbFun dbFun;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        dbFun = new DbFun(context);
    }

    /** A record as the scanner builds it (CaptureActivityNew.initBarcode). */
    private static BarInfo scanned(String text, ParsedResultType type, String format, long time) {
        BarInfo info = new BarInfo();
        info.orgString = text;
        info.barcodeString = text;
        info.typeString = type.toString();
        info.formatTypeString = format;
        info.time = time;
        return info;
    }

    @Test
    public void addUpdateEditAndDeleteRecords() {
        // A null third argument means there is no record being edited, so a new row is inserted
        // and its id is filled in.
        BarInfo saved = dbFun.addHistory(context, scanned("http://example.com/a", ParsedResultType.URI, "QR_CODE", 1000L), null);
        assertTrue(saved.id > 0);
        ArrayList<BarInfo> rows = dbFun.selectAll(null);
        assertEquals(1, rows.size());
        assertEquals(saved.id, rows.get(0).id);
        assertEquals("http://example.com/a", rows.get(0).barcodeString);
        assertEquals("URI", rows.get(0).typeString);
        // A new row starts with count 1, and isFavorite is stored as the string "0".
        assertEquals(1, rows.get(0).count);
        assertEquals("0", rows.get(0).isFavorite);

        // favourite star and own price, as DetailActivity and UpdateMypirceActivity store them
        BarInfo row = rows.get(0);
        row.isFavorite = "1";
        row.mypriceString = "12.5";
        // updateItem returns the number of rows changed, which is 1 for an existing id.
        assertEquals(1, dbFun.updateItem(row));
        row = dbFun.selectAll(null).get(0);
        assertEquals("1", row.isFavorite);
        assertEquals("12.5", row.mypriceString);

        // an edited record (Add1HistoryActivity with the record it was opened for) replaces that row
        BarInfo edited = scanned("new note text", ParsedResultType.TEXT, "QR_CODE", 2000L);
        // Passing the existing row as the third argument overwrites that row and keeps its id.
        BarInfo result = dbFun.addHistory(context, edited, row);
        assertEquals(saved.id, result.id);
        rows = dbFun.selectAll(null);
        assertEquals(1, rows.size());
        assertEquals("new note text", rows.get(0).barcodeString);
        assertEquals("TEXT", rows.get(0).typeString);

        BarInfo other = dbFun.addHistory(context, scanned("6901234567892", ParsedResultType.PRODUCT, "EAN_13", 3000L), null);
        assertEquals(2, dbFun.selectAll(null).size());
        // selectAll orders rows newest first, so the later product row comes before the note.
        assertEquals(other.id, dbFun.selectAll(null).get(0).id); // newest first

        dbFun.deleteItem(saved.id);
        rows = dbFun.selectAll(null);
        assertEquals(1, rows.size());
        assertEquals(other.id, rows.get(0).id);
        dbFun.deleteItem(other.id);
        // Once every row is deleted, selectAll returns null rather than an empty list.
        assertNull(dbFun.selectAll(null));
    }

    @Test
    public void duplicatesFollowTheDuplicateSettings() {
        // codes (not products): merged into the newest row unless share_dupliate_qrcode keeps them
        BarInfo first = dbFun.addHistory(context, scanned("http://example.com/b", ParsedResultType.URI, "QR_CODE", 1000L), null);
        MyTool.setShareBoolean(context, "share_dupliate_barcode", true); // the product setting does not apply here
        // The same URI text and type are merged into the first row: count goes from 1 to 2 and
        // time becomes the current clock time, which is later than 2000.
        BarInfo again = dbFun.addHistory(context, scanned("http://example.com/b", ParsedResultType.URI, "QR_CODE", 2000L), null);
        assertEquals(first.id, again.id);
        ArrayList<BarInfo> rows = dbFun.selectAll(null);
        assertEquals(1, rows.size());
        assertEquals(2, rows.get(0).count);
        assertTrue(rows.get(0).time > 2000L);

        // the same text read as another type is another entry
        dbFun.addHistory(context, scanned("http://example.com/b", ParsedResultType.TEXT, "QR_CODE", 3000L), null);
        // selectAll takes an SQL where clause; the same text exists as both URI and TEXT rows.
        assertEquals(2, dbFun.selectAll("org_barcode='http://example.com/b'").size());

        MyTool.setShareBoolean(context, "share_dupliate_qrcode", true);
        // With share_dupliate_qrcode on, a repeated URI gets its own row, giving two URI rows.
        BarInfo kept = dbFun.addHistory(context, scanned("http://example.com/b", ParsedResultType.URI, "QR_CODE", 4000L), null);
        assertNotEquals(first.id, kept.id);
        assertEquals(2, dbFun.selectAll("type='URI'").size());

        // products: merged unless share_dupliate_barcode keeps them; a kept one reuses the stored product details
        MyTool.setShareBoolean(context, "share_dupliate_barcode", false);
        BarInfo product = scanned("6901234567892", ParsedResultType.PRODUCT, "EAN_13", 5000L);
        product = dbFun.addHistory(context, product, null);
        product.displayString = "矿泉水";
        product.fromString = "中国";
        product.priceString = "2.00";
        dbFun.updateItem(product);
        // With share_dupliate_barcode off, the repeat scan is merged into the saved product row
        // and raises its count to 2.
        BarInfo merged = dbFun.addHistory(context, scanned("6901234567892", ParsedResultType.PRODUCT, "EAN_13", 6000L), null);
        assertEquals(product.id, merged.id);
        assertEquals(2, merged.count);
        assertEquals(1, dbFun.selectAll("type='PRODUCT'").size());

        MyTool.setShareBoolean(context, "share_dupliate_barcode", true);
        // With share_dupliate_barcode on, the repeat becomes a new row. It copies name, origin and
        // price from the stored product, but its count starts at 1.
        BarInfo second = dbFun.addHistory(context, scanned("6901234567892", ParsedResultType.PRODUCT, "EAN_13", 7000L), null);
        assertNotEquals(product.id, second.id);
        assertEquals(2, dbFun.selectAll("type='PRODUCT'").size());
        BarInfo copy = dbFun.selectAll("id=" + second.id).get(0);
        assertEquals("矿泉水", copy.displayString);
        assertEquals("中国", copy.fromString);
        assertEquals("2.00", copy.priceString);
        assertEquals(1, copy.count);
    }

    @Test
    public void countryOfOriginComesFromTheBundledTable() {
        // Clearing the singleton makes getInstance rebuild the table as it would on a first run.
        FromData.mFromData = null; // a fresh process: the table is copied out of res/raw on first use
        FromData fromData = FromData.getInstance(context);
        // Lookups go by the code's prefix and accept 13-digit and 8-digit codes; an unknown prefix
        // or any other length gives "".
        assertEquals("中国", fromData.getFromByEan("6901234567892"));
        assertEquals("日本", fromData.getFromByEan("4901234567894"));
        assertEquals("中国", fromData.getFromByEan("69012341")); // EAN-8
        assertEquals("美国", fromData.getFromByEan("0001234567895")); // lower bound of a range
        assertEquals("ISBN 书籍", fromData.getFromByEan("9787111213826"));
        assertEquals("", fromData.getFromByEan("1401234567890")); // prefix in no range
        assertEquals("", fromData.getFromByEan("690123")); // neither 8 nor 13 long
        assertEquals("", fromData.getFromByEan(""));
    }
}
