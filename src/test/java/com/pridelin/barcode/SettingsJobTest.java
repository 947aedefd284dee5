/*
 * Robolectric tests of the settings screen SettingActivity_, the scanner's SettingPop popup and
 * AboutActivity, each against a JobTestSupport server in a fresh folder. A switch is checked by
 * clicking it and reading its stored boolean back with MyTool.getShareBoolean. A screen change is
 * checked by clearing the application's started-activity queue, clicking a view, idling the main
 * looper and reading the next started intent. Two tests follow a setting into other screens: the
 * splash's choice of start screen and ManualInputActivity's handling of a repeated code.
 * BaseManager's observers are removed before each test because its shared instance outlives a
 * test.
 */
package com.pridelin.barcode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import appserver.AppServer;
import com.common.tools.BaseManager;
import com.common.tools.MyTool;
import com.pridelin.barcode.base.utils.CommonPrefs;
import com.pridelin.barcode.base.web.BaseWebViewActivity;
import com.pridelin.barcode.db.DbFun;
import com.pridelin.barcode.member.BarInfo;
import com.pridelin.barcode.ui.SettingPop;
import com.pridelin.barcode.ui.feedback.FeedBackActivity_;
import com.pridelin.barcode.ui.set.SettingActivity_;
import com.pridelin.barcode.ui.splash.SplashActivity;
import com.pridelin.barcode.ui.splash.SplashActivity_;

import java.io.IOException;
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
import org.robolectric.shadows.ShadowToast;

/** Job 11: the settings screen, the scanner's settings popup and the about screen. */
@RunWith(RobolectricTestRunner.class)
public class SettingsJobTest {

    /**
     * SWITCHES, KEYS and DEFAULTS are parallel arrays: index i pairs a checkbox with its
     * preference key and its value before any click, e.g. index 2 is cbCameraOpen,
     * share_open_camera, true.
     */
    private static final int[] SWITCHES = {R.id.cbBarcode, R.id.cbQrcode, R.id.cbCameraOpen,
            R.id.cbContentFromWeb, R.id.cbOpenFromWebUrl};
    private static final String[] KEYS = {"share_dupliate_barcode", "share_dupliate_qrcode", "share_open_camera",
            "share_from_web", "share_open_url"};
    private static final boolean[] DEFAULTS = {false, false, true, true, false};

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private final Application app = RuntimeEnvironment.getApplication();
    private AppServer server;

    @Before
    public void setUp() throws IOException {
        server = JobTestSupport.startServer(tmp.newFolder("data"));
        // BaseManager.getInstance() returns one shared instance, so observers left by activities
        // from earlier tests would still be notified here.
        BaseManager.getInstance().deleteObservers();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private static SettingActivity_ openSettings() {
        return Robolectric.buildActivity(SettingActivity_.class).setup().get();
    }

    /**
     * The queue is cleared first so the returned intent belongs to this click. Idling runs
     * anything the click posted to the main looper. The result is null if the click started
     * nothing.
     */
    private Intent clickAndGetStarted(Activity activity, int id) {
        shadowOf(app).clearNextStartedActivities();
        activity.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void switchesAreStoredAndShownAgain() {
        SettingActivity_ settings = openSettings();
        for (int i = 0; i < SWITCHES.length; i++) {
            CheckBox box = settings.findViewById(SWITCHES[i]);
            // The key is the assertion message, so a failure names the switch.
            assertEquals(KEYS[i], DEFAULTS[i], box.isChecked());
            box.performClick();
            // Reading with the default as fallback means a click that stored nothing returns the
            // default and fails the check.
            assertEquals(KEYS[i], !DEFAULTS[i], MyTool.getShareBoolean(app, KEYS[i], DEFAULTS[i]));
        }

        // A second, new settings screen must show the flipped values, which shows the boxes are
        // loaded from the stored preferences.
        SettingActivity_ again = openSettings();
        for (int i = 0; i < SWITCHES.length; i++) {
            assertEquals(KEYS[i], !DEFAULTS[i], ((CheckBox) again.findViewById(SWITCHES[i])).isChecked());
        }
    }

    @Test
    public void scannerSwitchOffStartsOnHistory() throws Exception {
        // This click flips share_open_camera from its default of true to false.
        openSettings().findViewById(R.id.cbCameraOpen).performClick();
        // With the policy already accepted, the splash shows no policy popup and moves straight
        // on.
        CommonPrefs.setAllowPrivacyPolicy(true);

        shadowOf(app).clearNextStartedActivities();
        SplashActivity splash = Robolectric.buildActivity(SplashActivity_.class).setup().get();
        // peek leaves the intent in the queue, so getNextStartedActivity below still returns it.
        JobTestSupport.waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        assertEquals(HistoryActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    /**
     * One call is one manual entry: a new ManualInputActivity, the code typed, then confirmed.
     */
    private static ManualInputActivity typeAndConfirm(String code) {
        ManualInputActivity input = Robolectric.buildActivity(ManualInputActivity.class).setup().get();
        ((EditText) input.findViewById(R.id.manual_input)).setText(code);
        input.findViewById(R.id.manual_confirm).performClick();
        return input;
    }

    /**
     * Counts rows whose barcodeString equals code; a null result from selectAll, which means an
     * empty table, counts as zero.
     */
    private static int rowsOf(Context context, String code) {
        int rows = 0;
        ArrayList<BarInfo> all = new DbFun(context).selectAll(null);
        for (BarInfo info : all == null ? new ArrayList<BarInfo>() : all) {
            if (code.equals(info.barcodeString)) {
                rows++;
            }
        }
        return rows;
    }

    @Test
    public void duplicateSwitchKeepsRepeatedScans() {
        // off (the default): the same product again counts up its one record
        typeAndConfirm("6901234567892");
        typeAndConfirm("6901234567892");
        assertEquals(1, rowsOf(app, "6901234567892"));

        // cbBarcode stores share_dupliate_barcode as true, after which a third entry of the same
        // code adds a second row.
        openSettings().findViewById(R.id.cbBarcode).performClick();
        typeAndConfirm("6901234567892");
        assertEquals(2, rowsOf(app, "6901234567892"));
    }

    @Test
    public void scannerPopupSwitchesStoreTheirKeys() {
        CaptureActivityNew capture = Robolectric.buildActivity(CaptureActivityNew.class).setup().get();
        // Idling lets the popup's posted show run before isShowing is checked.
        capture.findViewById(R.id.layout_capture_setting).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        SettingPop pop = capture.mBasePopupView;
        assertTrue(pop.isShowing());

        // Parallel arrays as above; share_been starts true, so its click stores false, while the
        // other three store true.
        int[] switches = {R.id.setting_repeat, R.id.setting_copy, R.id.setting_sound, R.id.setting_shake};
        String[] keys = {"share_bulk", "share_copy", "share_been", "share_vibritor"};
        boolean[] defaults = {false, false, true, false};
        for (int i = 0; i < switches.length; i++) {
            pop.getContentView().findViewById(switches[i]).performClick();
            assertEquals(keys[i], !defaults[i], MyTool.getShareBoolean(app, keys[i], defaults[i]));
        }
    }

    @Test
    public void aboutShowsVersionAndAsksTheServer() {
        SettingActivity_ settings = openSettings();
        // The version entry opens AboutActivity while the settings screen stays open behind it.
        Intent about = clickAndGetStarted(settings, R.id.tvVersion);
        assertEquals(AboutActivity.class.getName(), about.getComponent().getClassName());
        assertFalse(settings.isFinishing());

        // The captured intent is replayed to build AboutActivity as the system would start it.
        AboutActivity activity = Robolectric.buildActivity(AboutActivity.class, about).setup().get();
        assertEquals("3.2.8", ((TextView) activity.findViewById(R.id.about_version)).getText().toString());

        // the stand-in's settings carry no update url
        activity.findViewById(R.id.about_checkupdate).performClick();
        String latest = activity.getString(R.string.about_version_latest);
        // The update check answers later, so the test polls the latest toast until it shows the
        // about_version_latest string.
        JobTestSupport.waitFor(() -> latest.equals(ShadowToast.getTextOfLatestToast()));

        // The back control both starts SettingActivity_ and finishes the about screen.
        Intent back = clickAndGetStarted(activity, R.id.about_back);
        assertEquals(SettingActivity_.class.getName(), back.getComponent().getClassName());
        assertTrue(activity.isFinishing());
        // the open settings screen comes back to the top and stays open on the about cancel
        assertTrue((back.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        // Delivers a canceled result for the about intent to the settings screen, which must stay
        // open on it.
        shadowOf(settings).receiveResult(about, Activity.RESULT_CANCELED, null);
        assertFalse(settings.isFinishing());
    }

    @Test
    public void rateShareFeedbackAndPolicyOpenTheirScreens() {
        SettingActivity_ settings = openSettings();

        // Rating opens a VIEW intent on the store page for this app's package.
        Intent rate = clickAndGetStarted(settings, R.id.tvRate);
        assertEquals(Intent.ACTION_VIEW, rate.getAction());
        assertEquals("market://details?id=com.pridelin.barcode", rate.getDataString());

        // Sharing wraps an ACTION_SEND intent in a chooser; the inner intent, taken from
        // EXTRA_INTENT, carries the mail_content text.
        Intent chooser = clickAndGetStarted(settings, R.id.tvShare);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals(settings.getString(R.string.mail_content), share.getStringExtra(Intent.EXTRA_TEXT));

        // The mail entry opens the in-app feedback screen.
        Intent feedback = clickAndGetStarted(settings, R.id.tvMail);
        assertEquals(FeedBackActivity_.class.getName(), feedback.getComponent().getClassName());

        // The policy opens BaseWebViewActivity, with its address and centered title passed as
        // extras under CommonPrefs keys.
        Intent policy = clickAndGetStarted(settings, R.id.tvPrivacyPolicy);
        assertEquals(BaseWebViewActivity.class.getName(), policy.getComponent().getClassName());
        assertEquals("http://m.app.example/privacy", policy.getStringExtra(CommonPrefs.KEY_WEBVIEW_URL));
        assertEquals(settings.getString(R.string.app_privacy_policy), policy.getStringExtra(CommonPrefs.KEY_TITLE_NAME_CENTER));
        // None of the four entries finishes the settings screen.
        assertFalse(settings.isFinishing());
    }
}
