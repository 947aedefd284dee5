/*
 * Robolectric tests of two flows. In the first, plain text sent to the app with ACTION_SEND
 * resolves through the manifest to Add1HistoryActivity, fills its input, is saved as a TEXT row on
 * confirm, and is passed to HistoryActivity. In the second, each of the four tab screens opens the
 * other three from the bottom bar and marks its own tab's label. The tab helper builds a screen,
 * clears the started-activity queue, clicks one tab, idles the main looper and returns the class
 * name of the screen that was started.
 */
package com.pridelin.barcode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.google.zxing.client.result.ParsedResultType;
import com.pridelin.barcode.db.DbFun;
import com.pridelin.barcode.member.BarInfo;
import com.pridelin.barcode.ui.discover.DiscoverActivity_;
import com.pridelin.barcode.ui.set.SettingActivity_;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Job 14: text shared into the app becomes a note, and the bottom tab bar moves between the four tabs. */
@RunWith(RobolectricTestRunner.class)
public class ShareIntoAppJobTest {

    /**
     * A non-ASCII note; it must come back unchanged from the input field and from the stored row.
     */
    private static final String NOTE = "周六上午十点 小区门口集合";

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void sharedTextBecomesANote() throws Exception {
        // setPackage limits resolution to this app, so the query lists only the app's own targets.
        Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, NOTE)
                .setPackage(app.getPackageName());
        List<ResolveInfo> targets = app.getPackageManager().queryIntentActivities(send, 0);
        // Exactly one of the app's activities must accept a text/plain send.
        assertEquals(1, targets.size());
        assertEquals(Add1HistoryActivity.class.getName(), targets.get(0).activityInfo.name);
        // The resolved class makes the intent explicit, as the system would deliver it.
        send.setClassName(app, targets.get(0).activityInfo.name);

        Add1HistoryActivity add = Robolectric.buildActivity(Add1HistoryActivity.class, send).setup().get();
        assertEquals(NOTE, ((EditText) add.findViewById(R.id.addhis_input)).getText().toString());
        // Nothing is stored before the confirm click; an empty table makes selectAll return null.
        assertNull(new DbFun(app).selectAll(null));

        // Cleared so the next started intent is the one caused by the confirm click.
        shadowOf(app).clearNextStartedActivities();
        add.findViewById(R.id.addhis_confirm).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        ArrayList<BarInfo> rows = new DbFun(app).selectAll(null);
        assertEquals(1, rows.size());
        assertEquals(NOTE, rows.get(0).barcodeString);
        assertEquals(ParsedResultType.TEXT.toString(), rows.get(0).typeString);
        Intent history = shadowOf(app).getNextStartedActivity();
        assertEquals(HistoryActivity.class.getName(), history.getComponent().getClassName());
        // HistoryActivity receives the saved row under EXTRA_SHARE_INFO, matched to the database
        // by id.
        BarInfo shown = history.getParcelableExtra(HistoryActivity.EXTRA_SHARE_INFO);
        assertEquals(rows.get(0).id, shown.id);
        assertTrue(add.isFinishing());
    }

    /** Opens the tab screen, clicks one tab and returns the screen it started; all but the scanner close behind them. */
    private String tab(Class<? extends Activity> screen, int tabId) {
        Activity activity = Robolectric.buildActivity(screen).setup().get();
        // Startup work posted to the main looper runs first, and the queue is then cleared so only
        // the tab click's intent remains.
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(app).clearNextStartedActivities();
        activity.findViewById(tabId).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Every screen except CaptureActivityNew must finish when a tab is clicked; the scanner
        // stays open.
        assertEquals(screen != CaptureActivityNew.class, activity.isFinishing());
        return shadowOf(app).getNextStartedActivity().getComponent().getClassName();
    }

    private int selected() {
        return app.getResources().getColor(R.color.menu_text_selected);
    }

    private static int labelColor(Activity screen, int tabId) {
        // Expects each tab to be a ViewGroup whose second child is its label TextView, and returns
        // that label's current text color.
        return ((TextView) ((ViewGroup) screen.findViewById(tabId)).getChildAt(1)).getCurrentTextColor();
    }

    @Test
    public void tabBarMovesBetweenTheFourTabs() {
        String scan = CaptureActivityNew.class.getName();
        String history = HistoryActivity.class.getName();
        String discover = DiscoverActivity_.class.getName();
        String set = SettingActivity_.class.getName();

        // Each screen is checked against its three other tabs; clicking a screen's own tab is not
        // tested.
        assertEquals(history, tab(CaptureActivityNew.class, R.id.llMainHistory));
        assertEquals(discover, tab(CaptureActivityNew.class, R.id.llMainDiscover));
        assertEquals(set, tab(CaptureActivityNew.class, R.id.llMainSet));

        assertEquals(scan, tab(HistoryActivity.class, R.id.llMainVibrator));
        assertEquals(discover, tab(HistoryActivity.class, R.id.llMainDiscover));
        assertEquals(set, tab(HistoryActivity.class, R.id.llMainSet));

        assertEquals(scan, tab(DiscoverActivity_.class, R.id.llMainVibrator));
        assertEquals(history, tab(DiscoverActivity_.class, R.id.llMainHistory));
        assertEquals(set, tab(DiscoverActivity_.class, R.id.llMainSet));

        assertEquals(scan, tab(SettingActivity_.class, R.id.llMainVibrator));
        assertEquals(history, tab(SettingActivity_.class, R.id.llMainHistory));
        assertEquals(discover, tab(SettingActivity_.class, R.id.llMainDiscover));

        // each tab screen marks its own tab's label
        assertEquals(selected(), labelColor(Robolectric.buildActivity(HistoryActivity.class).setup().get(), R.id.llMainHistory));
        Activity discoverScreen = Robolectric.buildActivity(DiscoverActivity_.class).setup().get();
        assertEquals(selected(), labelColor(discoverScreen, R.id.llMainDiscover));
        // The other tab's label must differ, so the match above can't come from every label having
        // the selected color.
        assertNotEquals(selected(), labelColor(discoverScreen, R.id.llMainHistory));
        assertEquals(selected(), labelColor(Robolectric.buildActivity(SettingActivity_.class).setup().get(), R.id.llMainSet));
    }
}
