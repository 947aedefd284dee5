/*
 * Drives the manual barcode entry screen under Robolectric against a local AppServer and checks
 * what follows a confirm. It checks which detail screen opens and with which BarInfo extra, what
 * text that screen settles on, and what the history database holds. typeAndConfirm builds a fresh
 * input activity on each call, so several calls in one test share only the database.
 */
package com.pridelin.barcode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import appserver.AppServer;
import com.google.zxing.client.result.ParsedResultType;
import com.pridelin.barcode.db.DbFun;
import com.pridelin.barcode.member.BarInfo;
import com.pridelin.barcode.ui.detail.DetailActivity;
import com.pridelin.barcode.ui.detail.DetailActivity_;

import java.util.ArrayList;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Job 4: a barcode typed by hand is saved to history and its product detail opens. */
@RunWith(RobolectricTestRunner.class)
public class ManualInputJobTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Only the tests that need network lookups set this; inputRules never starts it, which is why
     * stopServer checks for null.
     */
    private AppServer server;

    @After
    public void stopServer() {
        if (server != null) {
            server.stop();
        }
    }

    /**
     * The main looper is idled after the click so posted work finishes before the caller reads the
     * toast, the started intent or the database.
     */
    private static ManualInputActivity typeAndConfirm(String code) {
        ManualInputActivity activity = Robolectric.buildActivity(ManualInputActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.manual_input)).setText(code);
        activity.findViewById(R.id.manual_confirm).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    @Test
    public void typedEan13OpensTheProductDetail() throws Exception {
        server = JobTestSupport.startServer(tmp.newFolder());
        ManualInputActivity input = typeAndConfirm("6902538006100");

        DetailActivity_ detail = JobTestSupport.follow(input);
        BarInfo shown = detail.getIntent().getParcelableExtra(DetailActivity.EXTRA_INFO);
        assertEquals("6902538006100", shown.barcodeString);
        assertEquals(ParsedResultType.PRODUCT.toString(), shown.typeString);

        // The title view may not exist until the background lookup returns and the product layout
        // is inflated, so the check tests for null before it compares the text.
        JobTestSupport.waitFor(() -> detail.findViewById(R.id.product_title) != null
                && "农夫山泉 饮用天然水 550ml".contentEquals(
                        ((TextView) detail.findViewById(R.id.product_title)).getText()));
        assertEquals(detail.getString(R.string.type_product) + ":6902538006100",
                detail.tvDetailTitleType.getText().toString());

        // One row shows two things: opening the detail added no second record, and the fetched
        // name was written back to the row with the same id.
        ArrayList<BarInfo> rows = new DbFun(detail).selectAll(null);
        assertEquals(1, rows.size());
        assertEquals(shown.id, rows.get(0).id);
        assertEquals("农夫山泉 饮用天然水 550ml", rows.get(0).displayString);
    }

    @Test
    public void typedCodeWithLettersIsShownAsNoProductCode() throws Exception {
        server = JobTestSupport.startServer(tmp.newFolder());
        DetailActivity_ detail = JobTestSupport.follow(typeAndConfirm("AB123456"));
        // Letters make the code fail the product check, so the detail shows the not-correct-EAN
        // message and does no lookup.
        JobTestSupport.waitFor(() -> detail.getString(R.string.not_correct_ean).contentEquals(detail.tvDetailNull.getText()));
    }

    @Test
    public void inputRules() {
        // fewer than 8 characters: a toast, nothing stored, nothing opened
        ManualInputActivity input = typeAndConfirm("1234567");
        assertEquals(input.getString(R.string.barcode_length_more_than_8), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(input).getNextStartedActivity());
        // selectAll returns null, not an empty list, when no row is stored, and this assertion
        // relies on that.
        assertNull(new DbFun(input).selectAll(null));

        // spaces are dropped, a 978 code is a book, and the same code again counts up the one record
        input = typeAndConfirm("978 7115 279460");
        BarInfo first = shadowOf(input).getNextStartedActivity().getParcelableExtra(DetailActivity.EXTRA_INFO);
        assertEquals("9787115279460", first.barcodeString);
        assertEquals(ParsedResultType.ISBN.toString(), first.typeString);
        // The same code typed again without spaces finds the existing record, so its count goes
        // from 1 to 2 and no second row is added.
        input = typeAndConfirm("9787115279460");
        ArrayList<BarInfo> rows = new DbFun(input).selectAll(null);
        assertEquals(1, rows.size());
        assertEquals(2, rows.get(0).count);
    }
}
