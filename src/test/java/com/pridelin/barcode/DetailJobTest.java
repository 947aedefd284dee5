/*
 * Exercises the detail screen end to end under Robolectric, with an AppServer started before each
 * test and stopped after it. Records are stored through DbFun.addHistory and then opened through
 * DetailActivity.launch from a throwaway host activity. The tests wait until the content container
 * has children. The menu helpers click the action button, idle the main looper so the popup shows,
 * and click one popup item. One test checks that each record type shows its key text. A second
 * runs every menu action on a text record, and a third checks the type-specific open and edit
 * actions.
 */
package com.pridelin.barcode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import appserver.AppServer;
import com.common.tools.MyTool;
import com.google.zxing.client.result.ParsedResultType;
import com.pridelin.barcode.db.DbFun;
import com.pridelin.barcode.db.FromData;
import com.pridelin.barcode.member.BarInfo;
import com.pridelin.barcode.ui.detail.DetailActivity;
import com.pridelin.barcode.ui.detail.DetailActivity_;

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
import org.robolectric.shadows.ShadowDialog;

/** Job 5: the detail screen shows each type of record and runs the actions of its menu. */
@RunWith(RobolectricTestRunner.class)
public class DetailJobTest {

    private static final String WIFI = "WIFI:S:HomeNet;T:WPA;P:secret123;;";
    /**
     * The name is non-ASCII, and the contact insert intent is expected to carry it unchanged.
     */
    private static final String CONTACT = "MECARD:N:张三;TEL:13800138000;;";
    private static final String NOTE = "明天下午三点开会";

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * A TemporaryFolder is created fresh for each test, so every server instance starts from an
     * empty folder.
     */
    private AppServer server;
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void startServer() throws Exception {
        // the product view looks for Taobao items and the banner is fetched: both reach the stand-in
        server = JobTestSupport.startServer(tmp.newFolder());
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /**
     * Stores a record whose shown and original text are the same. The caller gets back whatever
     * addHistory returns, and later checks compare that object's id.
     */
    private BarInfo saved(ParsedResultType type, String content) {
        BarInfo info = new BarInfo();
        info.typeString = type.toString();
        info.barcodeString = content;
        info.orgString = content;
        info.formatTypeString = "QR_CODE";
        info.time = System.currentTimeMillis();
        return saved(info);
    }

    private BarInfo saved(BarInfo info) {
        return new DbFun(app).addHistory(app, info, null);
    }

    /** Opens the detail the way the scan result does, and waits for its content. */
    private static DetailActivity_ open(BarInfo info) {
        // A plain Activity serves as the launcher so launch gets a real context; follow then
        // builds the activity the host started.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        DetailActivity.launch(host, info);
        DetailActivity_ detail = JobTestSupport.follow(host);
        // The content is not assumed to be ready right after creation, so the helper polls until
        // llDetailMain has at least one child.
        JobTestSupport.waitFor(() -> detail.llDetailMain.getChildCount() > 0);
        return detail;
    }

    private View openMenu(DetailActivity_ detail) {
        detail.llDetailAction.performClick();
        // Idling the main looper runs the queued work that shows the popup before
        // getLatestPopupWindow is read.
        shadowOf(Looper.getMainLooper()).idle();
        PopupWindow popup = shadowOf(app).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        return popup.getContentView();
    }

    private void choose(DetailActivity_ detail, int action) {
        View item = openMenu(detail).findViewById(action);
        // performClick fires even on a hidden view, so the visibility check makes an item hidden
        // for this record type fail the test instead of being clicked anyway.
        assertEquals(View.VISIBLE, item.getVisibility());
        item.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String texts(View view) {
        StringBuilder out = new StringBuilder();
        collect(view, out);
        return out.toString();
    }

    /**
     * Depth-first walk that appends each visible TextView's text on its own line. A view that is
     * not visible stops the walk for its whole subtree, so text in hidden sections is never
     * counted.
     */
    private static void collect(View view, StringBuilder out) {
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
    public void eachTypeShowsItsView() {
        // 2 + 6 + 136 = 144 digits, the same length as DecodeTest.TRAIN; new char[136] is filled
        // with '\0', which replace turns into 136 zeros.
        String train = "00" + "123456" + new String(new char[136]).replace('\0', '0');
        // Each row holds the type to store, the stored text, and a piece that must appear in the
        // shown view. For Bill, the third field is expected to appear as date and time with
        // separators, without its last three digits.
        Object[][] cases = {
                {ParsedResultType.URI, "http://www.example.com/shop", "http://www.example.com/shop"},
                {ParsedResultType.TEXT, NOTE, NOTE},
                {ParsedResultType.WIFI, WIFI, "secret123"},
                {ParsedResultType.SMS, "SMSTO:10086:查询余额", "查询余额"},
                {ParsedResultType.ADDRESSBOOK, CONTACT, "13800138000"},
                {ParsedResultType.Bill, "01|02|20150312093005123|128.50|044001|12345678|ABCDEF|某公司",
                        "2015-03-12 09:30:05"},
                {ParsedResultType.TRAIN, train, "123456"},
        };
        for (Object[] c : cases) {
            DetailActivity_ detail = open(saved((ParsedResultType) c[0], (String) c[1]));
            String shown = texts(detail.llDetailMain);
            // The message carries the whole rendered text, so a failure shows what the view
            // actually displayed.
            assertTrue(c[0] + " shows " + shown, shown.contains((String) c[2]));
        }

        BarInfo product = new BarInfo();
        product.typeString = ParsedResultType.PRODUCT.toString();
        product.barcodeString = "6902538006100";
        product.orgString = product.barcodeString;
        product.displayString = "测试矿泉水";
        product.priceString = "2.5";
        product.time = System.currentTimeMillis();
        DetailActivity_ detail = open(saved(product));
        String shown = texts(detail.llDetailMain);
        // The stored price 2.5 is expected with two decimals and the currency suffix.
        assertTrue(shown, shown.contains("测试矿泉水") && shown.contains("2.50 元"));

        // a typed code that is not a number has no region
        assertEquals("", FromData.getInstance(app).getFromByEan("AB123456"));
    }

    @Test
    public void menuActionsOnATextRecord() throws Exception {
        BarInfo info = saved(ParsedResultType.TEXT, NOTE);
        DetailActivity_ detail = open(info);

        // The actions run one after another on the same open detail and the same single stored
        // row, so later checks depend on what earlier ones left.
        choose(detail, R.id.llCollect);
        // The favourite flag is stored as the string "1".
        assertEquals("1", new DbFun(app).selectAll(null).get(0).isFavorite);

        choose(detail, R.id.llCopy);
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(NOTE, clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        choose(detail, R.id.llSave);
        // Only the note-label prefix and the .txt suffix of the file name are fixed, so the filter
        // ignores what lies between; exactly one match means one save.
        File[] saved = new File(MyTool.getSavePath()).listFiles((dir, name) ->
                name.startsWith(app.getString(R.string.note) + "_") && name.endsWith(".txt"));
        assertEquals(1, saved.length);
        assertEquals(NOTE, new String(Files.readAllBytes(saved[0].toPath()), StandardCharsets.UTF_8));

        choose(detail, R.id.llShare);
        // Share wraps an ACTION_SEND intent in a chooser, and the inner intent is read from
        // EXTRA_INTENT.
        Intent chooser = shadowOf(detail).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(NOTE, send.getStringExtra(Intent.EXTRA_TEXT));

        choose(detail, R.id.llEdit);
        Intent edit = shadowOf(detail).getNextStartedActivity();
        assertEquals(Add1HistoryActivity.class.getName(), edit.getComponent().getClassName());
        // The edit screen receives the whole record as a parcel, and the matching id shows it is
        // the stored row.
        assertEquals(info.id, ((BarInfo) edit.getParcelableExtra(Add1HistoryActivity.EXTRA_VALUE)).id);

        choose(detail, R.id.llDel);
        // Delete waits for confirmation: the row is still stored until the dialog's confirm button
        // is clicked.
        assertEquals(1, new DbFun(app).selectAll(null).size());
        ShadowDialog.getLatestDialog().findViewById(R.id.usrconfirm_confirm).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(new DbFun(app).selectAll(null));
        // After the last record is deleted, the detail hands over to the scanner.
        assertEquals(CaptureActivityNew.class.getName(),
                shadowOf(detail).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void openAndEditActionsFollowTheType() {
        DetailActivity_ detail = open(saved(ParsedResultType.URI, "http://www.example.com/shop"));
        choose(detail, R.id.llLink);
        Intent view = shadowOf(detail).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(Uri.parse("http://www.example.com/shop"), view.getData());

        detail = open(saved(ParsedResultType.ADDRESSBOOK, CONTACT));
        choose(detail, R.id.llContact);
        Intent contact = shadowOf(detail).getNextStartedActivity();
        assertEquals(ContactsContract.Intents.Insert.ACTION, contact.getAction());
        assertEquals("张三", contact.getStringExtra(ContactsContract.Intents.Insert.NAME));

        detail = open(saved(ParsedResultType.WIFI, WIFI));
        choose(detail, R.id.llWifi);
        // The Wi-Fi action opens the system screen for adding networks.
        assertEquals(Settings.ACTION_WIFI_ADD_NETWORKS, shadowOf(detail).getNextStartedActivity().getAction());

        // links open by themselves: one that no installed app views leaves the detail alone
        MyTool.setShareBoolean(app, "share_open_url", true);
        // With share_open_url set, opening a URI record starts its link at once.
        // checkActivities(true) makes Robolectric throw when no activity resolves an intent, so
        // open returning normally shows the detail copes with a link nothing can view.
        shadowOf(app).checkActivities(true);
        open(saved(ParsedResultType.URI, "market://details?id=com.example.notes"));
        // Switched off again so the starts later in this test are not checked against installed
        // activities.
        shadowOf(app).checkActivities(false);

        BarInfo product = new BarInfo();
        product.typeString = ParsedResultType.PRODUCT.toString();
        product.barcodeString = "6902538006100";
        product.orgString = product.barcodeString;
        product.displayString = "测试矿泉水";
        product.priceString = "2.5";
        product.time = System.currentTimeMillis();
        detail = open(saved(product));
        choose(detail, R.id.llEdit);
        Intent edit = shadowOf(detail).getNextStartedActivity();
        // For a PRODUCT record, edit goes to the price editor instead of Add1HistoryActivity and
        // passes the record with its name.
        assertEquals(UpdateMypirceActivity.class.getName(), edit.getComponent().getClassName());
        BarInfo edited = edit.getParcelableExtra(UpdateMypirceActivity.EXTRA_DATA);
        assertEquals("测试矿泉水", edited.displayString);
    }
}
