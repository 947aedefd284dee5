/*
 * Robolectric tests that drive the record editor (Add1HistoryActivity) through its type menu,
 * QuickAction popups, child activities and save button, then check the rows the history store
 * holds. The helpers open an editor, fill fields, click popup items by title, pass a finished
 * activity's result back to its caller, and read stored rows through DbFun. confirm ties these
 * together: it saves, checks that HistoryActivity was started with the saved record, and returns
 * the newest stored row. Within one test method every editor writes to the same database, so
 * stored counts add up across editors. The last-used type and an unsaved draft also carry over to
 * the next editor.
 */
package com.pridelin.barcode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Looper;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.google.zxing.client.result.ResultParser;
import com.google.zxing.client.result.WifiParsedResult;
import com.google.zxing.client.result.ParsedResultType;
import com.pridelin.barcode.db.DbFun;
import com.pridelin.barcode.dialog.MoreTypeDlg;
import com.pridelin.barcode.member.BarInfo;
import com.pridelin.barcode.member.NativeInfo;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Job 8: notes, barcodes, contacts, Wi-Fi networks, SMS and installed apps are made into codes and saved. */
@RunWith(RobolectricTestRunner.class)
public class CreateCodeJobTest {

    /**
     * Idles the main looper after setup so work posted while the editor starts has run before a
     * test reads its views.
     */
    private static Add1HistoryActivity openEditor() {
        Add1HistoryActivity add = Robolectric.buildActivity(Add1HistoryActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return add;
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /**
     * The label that shows the editor's current type; switchType and the tests compare it with
     * string resources.
     */
    private static String shownType(Activity activity) {
        return ((TextView) activity.findViewById(R.id.addhis_types)).getText().toString();
    }

    /** Clicks the item with this title in the QuickAction that is showing. */
    private static void choose(String title) {
        // Takes the most recently shown popup, so call this right after the click that opens the
        // menu. Each direct child of the content view is treated as a TextView item.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        ViewGroup items = (ViewGroup) popup.getContentView();
        for (int i = 0; i < items.getChildCount(); i++) {
            View item = items.getChildAt(i);
            if (title.equals(((TextView) item).getText().toString())) {
                item.performClick();
                // Choosing an item is expected to dismiss the popup.
                assertFalse(popup.isShowing());
                return;
            }
        }
        // Reached only when no item's text equals title.
        fail("no menu item " + title);
    }

    /**
     * Opens the type menu, picks the entry by its resource title, and checks that the type label
     * followed the choice.
     */
    private static void switchType(Add1HistoryActivity add, int titleId) {
        add.findViewById(R.id.addhis_typeslay).performClick();
        choose(add.getString(titleId));
        assertEquals(add.getString(titleId), shownType(add));
    }

    /** Hands the finished activity's result back to the one that started it, as Android would. */
    private static void returnTo(Activity caller, Activity finished) {
        assertTrue(finished.isFinishing());
        // Robolectric uses the intent the finished activity was started with to find the request
        // code the caller used, then calls the caller's onActivityResult with the result code and
        // data.
        shadowOf(caller).receiveResult(finished.getIntent(), shadowOf(finished).getResultCode(),
                shadowOf(finished).getResultIntent());
    }

    private static ArrayList<BarInfo> stored() {
        // selectAll(null) gives null when the table is empty, as DbFunTest checks, so null becomes
        // an empty list here and size() can be called safely.
        ArrayList<BarInfo> rows = new DbFun(RuntimeEnvironment.getApplication()).selectAll(null);
        return rows == null ? new ArrayList<BarInfo>() : rows;
    }

    /** Saves; the editor closes and the history opens with the record, which is the newest stored one. */
    private static BarInfo confirm(Add1HistoryActivity add) {
        // Clicking save must finish the editor and start HistoryActivity. The record passed in
        // EXTRA_SHARE_INFO has to match the first stored row, which selectAll returns newest
        // first.
        add.findViewById(R.id.addhis_confirm).performClick();
        assertTrue(add.isFinishing());
        Intent next = shadowOf(add).getNextStartedActivity();
        assertEquals(HistoryActivity.class.getName(), next.getComponent().getClassName());
        BarInfo shown = next.getParcelableExtra(HistoryActivity.EXTRA_SHARE_INFO);
        BarInfo row = stored().get(0);
        assertEquals(shown.id, row.id);
        assertEquals(shown.orgString, row.orgString);
        return row;
    }

    @Test
    public void notesBarcodesAndAppsBecomeRecords() throws Exception {
        // the history's add button opens the editor without a record
        HistoryActivity history = Robolectric.buildActivity(HistoryActivity.class).setup().get();
        // follow returns the activity that the history screen started, here the editor.
        history.findViewById(R.id.history_add).performClick();
        Add1HistoryActivity add = JobTestSupport.follow(history);
        // With no EXTRA_VALUE the editor creates a new record, and its default type is note.
        assertNull(add.getIntent().getParcelableExtra(Add1HistoryActivity.EXTRA_VALUE));
        assertEquals(add.getString(R.string.note), shownType(add));
        type(add, R.id.addhis_input, "会议室在三楼");
        BarInfo note = confirm(add);
        assertEquals(ParsedResultType.TEXT.toString(), note.typeString);
        assertEquals("会议室在三楼", note.barcodeString);
        // Notes are saved as QR_CODE records of parsed type TEXT.
        assertEquals(BarcodeFormat.QR_CODE.toString(), note.formatTypeString);

        add = openEditor();
        switchType(add, R.string.barcode);
        // A 13-digit number entered as a barcode is stored as a PRODUCT with format EAN_13.
        type(add, R.id.addhis_barcode, "6902538006100");
        BarInfo product = confirm(add);
        assertEquals(ParsedResultType.PRODUCT.toString(), product.typeString);
        assertEquals("6902538006100", product.barcodeString);
        assertEquals(BarcodeFormat.EAN_13.toString(), product.formatTypeString);

        // the editor opens on the type used last; an installed app is picked from the app list
        PackageInfo app = new PackageInfo();
        app.packageName = "com.example.notes";
        app.firstInstallTime = System.currentTimeMillis();
        app.applicationInfo = new ApplicationInfo();
        app.applicationInfo.packageName = app.packageName;
        app.applicationInfo.nonLocalizedLabel = "便签";
        // Registers a fake installed package with a label, so the app list has a known entry to
        // pick.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(app);
        add = openEditor();
        // The previous editor used the barcode type, so this editor reopens on it.
        assertEquals(add.getString(R.string.barcode), shownType(add));
        add.findViewById(R.id.addhis_more).performClick();
        choose(add.getString(R.string.share_app));
        AppListActivity apps = JobTestSupport.follow(add);
        ListView list = apps.findViewById(R.id.app_list);
        // The app list adapter is filled after the activity starts, so the test polls until it has
        // items.
        JobTestSupport.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        // position stays -1 when the package is not in the list, and then the lookup on the next
        // line cannot succeed.
        int position = -1;
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if ("com.example.notes".equals(((NativeInfo) list.getAdapter().getItem(i)).packString)) {
                position = i;
            }
        }
        assertEquals("便签", ((NativeInfo) list.getAdapter().getItem(position)).nameString);
        shadowOf(list).performItemClick(position);
        returnTo(add, apps);
        // Picking an app switches the editor back to note and fills in a market link, which is
        // parsed as URI.
        assertEquals(add.getString(R.string.note), shownType(add));
        BarInfo link = confirm(add);
        assertEquals(ParsedResultType.URI.toString(), link.typeString);
        assertEquals("market://details?id=com.example.notes", link.barcodeString);
        // Three rows: the note, the product and the app link.
        assertEquals(3, stored().size());
    }

    @Test
    public void contactsWifiAndSmsBecomeRecords() {
        Add1HistoryActivity add = openEditor();
        switchType(add, R.string.contact);
        type(add, R.id.addcontact_nameaa, "张三");
        // The phone layout already holds one row, so its first child's value field takes the
        // number.
        ViewGroup phones = add.findViewById(R.id.addhis_contact_phonelay);
        ((EditText) phones.getChildAt(0).findViewById(R.id.type_normal_value)).setText("13800138000");
        // a further field comes from the type list
        add.findViewById(R.id.addhis_addtype).performClick();
        // The add-type button starts MoreTypeDlg; index 3 of its list is the email entry.
        MoreTypeDlg types = JobTestSupport.follow(add);
        assertEquals(add.getString(R.string.contact_email), types.mListView.getAdapter().getItem(3));
        shadowOf(types.mListView).performItemClick(3);
        returnTo(add, types);
        ViewGroup mails = add.findViewById(R.id.addhis_contact_mailay);
        EditText mail = mails.getChildAt(0).findViewById(R.id.type_normal_value);
        // Masking with TYPE_MASK_CLASS keeps only the class bits, so the added email field must be
        // a plain text field.
        assertEquals(InputType.TYPE_CLASS_TEXT, mail.getInputType() & InputType.TYPE_MASK_CLASS);
        mail.setText("zs@example.com");
        BarInfo contact = confirm(add);
        assertEquals(ParsedResultType.ADDRESSBOOK.toString(), contact.typeString);
        // The MECARD fields come in the order name, phone, email, and each one ends with ';'.
        assertEquals("MECARD:N:张三;TEL:13800138000;EMAIL:zs@example.com;", contact.orgString);
        assertTrue(contact.barcodeString.contains("张三"));

        add = openEditor();
        switchType(add, R.string.wifi);
        type(add, R.id.addwifi_account, "Office");
        // The password holds ';' and ':', which are separators in a WIFI string.
        type(add, R.id.addwifi_password, "1234;56:78");
        add.findViewById(R.id.addwifi_type).performClick();
        choose("WEP");
        BarInfo wifi = confirm(add);
        assertEquals(ParsedResultType.WIFI.toString(), wifi.typeString);
        // Each separator inside the password is escaped with a backslash; in the Java literal
        // "\\;" is a single backslash followed by ';'.
        assertEquals("WIFI:S:Office;P:1234\\;56\\:78;T:WEP;", wifi.orgString);
        // Parsing the stored string with ZXing's ResultParser removes the escapes and gives back
        // the exact password.
        assertEquals("1234;56:78", ((WifiParsedResult) ResultParser.parseResult(
                new Result(wifi.orgString, null, null, BarcodeFormat.QR_CODE))).getPassword());

        add = openEditor();
        switchType(add, R.string.sms);
        type(add, R.id.addsms_number, "10086");
        type(add, R.id.addsms_content, "查询余额");
        BarInfo sms = confirm(add);
        assertEquals(ParsedResultType.SMS.toString(), sms.typeString);
        // An SMS is stored as SMSTO:number:body.
        assertEquals("SMSTO:10086:查询余额", sms.orgString);
        assertEquals(3, stored().size());
    }

    @Test
    public void emptyOrIncompleteFieldsShowTheirMessage() {
        Add1HistoryActivity add = openEditor();
        switchType(add, R.string.barcode);
        // Seven digits are too short, so the editor shows a toast and stays open.
        type(add, R.id.addhis_barcode, "1234567");
        add.findViewById(R.id.addhis_confirm).performClick();
        assertEquals(add.getString(R.string.barcode_length_more_than_8), ShadowToast.getTextOfLatestToast());
        assertFalse(add.isFinishing());
        // An empty barcode shows save_not_empty and closes the editor without saving anything.
        type(add, R.id.addhis_barcode, "");
        add.findViewById(R.id.addhis_confirm).performClick();
        assertEquals(add.getString(R.string.save_not_empty), ShadowToast.getTextOfLatestToast());
        assertTrue(add.isFinishing());

        add = openEditor();
        switchType(add, R.string.wifi);
        type(add, R.id.addwifi_password, "12345678");
        add.findViewById(R.id.addhis_confirm).performClick();
        // The account is checked before the password, so an empty account is reported even though
        // a password is set.
        assertEquals(add.getString(R.string.account_not_empty), ShadowToast.getTextOfLatestToast());
        type(add, R.id.addwifi_account, "Guest");
        type(add, R.id.addwifi_password, "");
        add.findViewById(R.id.addhis_confirm).performClick();
        assertEquals(add.getString(R.string.passwd_not_empty), ShadowToast.getTextOfLatestToast());
        assertFalse(add.isFinishing());
        // an open network needs no password, and its field is disabled
        add.findViewById(R.id.addwifi_type).performClick();
        choose(add.getString(R.string.none));
        assertFalse(add.findViewById(R.id.addwifi_password).isEnabled());
        assertEquals("WIFI:S:Guest;T:nopass;", confirm(add).orgString);

        add = openEditor();
        switchType(add, R.string.contact);
        type(add, R.id.addcontact_nameaa, "张三");
        add.findViewById(R.id.addhis_confirm).performClick();
        assertEquals(add.getString(R.string.nameAndTel_not_empty), ShadowToast.getTextOfLatestToast());
        assertFalse(add.isFinishing());

        add = openEditor();
        switchType(add, R.string.sms);
        add.findViewById(R.id.addhis_confirm).performClick();
        assertEquals(add.getString(R.string.save_not_empty), ShadowToast.getTextOfLatestToast());
        assertTrue(add.isFinishing());
        // Only the open network from this test was saved; the SMS editor with empty fields closed
        // without writing.
        assertEquals(1, stored().size());

        // leaving with unsaved text asks; keeping it brings the draft back next time
        add = openEditor();
        switchType(add, R.string.note);
        type(add, R.id.addhis_input, "草稿");
        // Pressing back with unsaved text shows a confirmation dialog instead of closing the
        // editor.
        add.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertFalse(add.isFinishing());
        // The cancel button of that dialog closes the editor without saving, but keeps the draft.
        ShadowDialog.getLatestDialog().findViewById(R.id.usrconfirm_cancel).performClick();
        assertTrue(add.isFinishing());
        // The next editor restores the draft's type and text, and the store still holds one row.
        add = openEditor();
        assertEquals(add.getString(R.string.note), shownType(add));
        assertEquals("草稿", ((EditText) add.findViewById(R.id.addhis_input)).getText().toString());
        assertEquals(1, stored().size());
    }

    @Test
    public void anEditedRecordTurnedWithTheScreenIsUpdatedNotAdded() {
        BarInfo info = new BarInfo();
        info.barcodeString = info.orgString = "会议室在三楼";
        info.typeString = ParsedResultType.TEXT.toString();
        info.formatTypeString = BarcodeFormat.QR_CODE.toString();
        info.time = System.currentTimeMillis();
        // The record is written straight to the store, so it has a real id that the editor can
        // update.
        info.id = new DbFun(RuntimeEnvironment.getApplication()).insertItem(info);
        ActivityController<Add1HistoryActivity> editor = Robolectric.buildActivity(Add1HistoryActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), Add1HistoryActivity.class)
                        .putExtra(Add1HistoryActivity.EXTRA_VALUE, info)).setup();
        // recreate stands in for turning the screen. The record the editor was opened with must
        // survive it, so that saving updates the row instead of inserting a new one.
        editor.recreate();
        type(editor.get(), R.id.addhis_input, "会议室在四楼");
        BarInfo row = confirm(editor.get());
        // Same id, new text, and still one row.
        assertEquals(info.id, row.id);
        assertEquals("会议室在四楼", row.orgString);
        assertEquals(1, stored().size());
    }

    @Test
    public void aCropThatReturnsNoPictureSaysDecodeFailed() {
        Add1HistoryActivity add = openEditor();
        add.findViewById(R.id.addhis_more).performClick();
        // decode_image starts a picker; the intent it started is answered with an image content
        // URI.
        choose(add.getString(R.string.decode_image));
        shadowOf(add).receiveResult(shadowOf(add).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://media/external/images/media/7")));
        // After the picker returns, the editor starts a crop request for the chosen image.
        Intent crop = shadowOf(add).getNextStartedActivity();
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        // The crop result only echoes the URI, which gives no picture to decode in the test
        // environment.
        shadowOf(add).receiveResult(crop, Activity.RESULT_OK, new Intent().setData(crop.getData()));
        // Decoding finishes after this call returns, so the test polls for the decode_failed
        // toast; the editor stays open.
        JobTestSupport.waitFor(() -> add.getString(R.string.decode_failed).equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(add.isFinishing());
    }
}
