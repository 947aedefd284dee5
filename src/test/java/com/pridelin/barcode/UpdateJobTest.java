/*
 * Runs the app's update offer end to end in Robolectric against the local server that
 * JobTestSupport.startServer returns for a temporary data folder. setUp writes settings.json,
 * whose url field names the apk path, and an apk whose bytes are not a signed app, then clears the
 * static state the update path keeps between runs. Each test waits for the UpdatePopup, checks its
 * texts through shownPopup and clicks confirm. It then waits for one new toast, which marks the
 * end of the download, and checks that the popup is closed, no file is kept and no install
 * activity started.
 */
package com.pridelin.barcode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import appserver.AppServer;
import com.common.tools.BaseManager;
import com.pridelin.barcode.base.permission.MyPermissionUtil;
import com.pridelin.barcode.base.update.UpdatePopup;
import com.pridelin.barcode.base.utils.CommonPrefs;
import com.pridelin.barcode.base.utils.MyUtil;
import com.pridelin.barcode.ui.splash.Constants;
import com.pridelin.barcode.ui.splash.SplashActivity_;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;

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

/** Job 12: a settings answer with an update url offers the update, downloads it and checks its signature. */
@RunWith(RobolectricTestRunner.class)
public class UpdateJobTest {

    /**
     * The url written into settings.json; the test later compares popup.mUrlApk with it to show
     * that the popup took its address from the settings answer.
     */
    private static final String APK_URL = "http://qrcode.app.example/qrcode/download/app.apk";

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private final Application app = RuntimeEnvironment.getApplication();
    private AppServer server;
    private File data;

    @Before
    public void setUp() throws IOException {
        data = tmp.newFolder("data");
        server = JobTestSupport.startServer(data);
        Files.write(new File(data, "settings.json").toPath(),
                ("{\"adType\":0,\"url\":\"" + APK_URL + "\"}").getBytes(StandardCharsets.UTF_8));
        // an apk that is not signed like the app
        Files.write(new File(data, "app.apk").toPath(), "PK not the app".getBytes(StandardCharsets.UTF_8));
        // Static state outlives a test, so it is reset here: leftover observers, a cached update
        // bean or a true IS_APK_DOWN_NO_OK would let one test see another's result. The flag has
        // to start false so that the check at 110 proves this run set it.
        BaseManager.getInstance().deleteObservers();
        Constants.setUpdateBean(null);
        CommonPrefs.IS_APK_DOWN_NO_OK = false;
    }

    @After
    public void tearDown() {
        // Stops the server so the next test's setUp can start a fresh one on its own folder.
        server.stop();
    }

    /**
     * Asserts the popup is visible and shows the update title and question, then returns the same
     * popup so callers can assert and assign in one step.
     */
    private static UpdatePopup shownPopup(UpdatePopup popup) {
        assertTrue(popup.isShowing());
        assertEquals("版本更新", ((TextView) popup.getContentView().findViewById(R.id.usrconfirm_title)).getText().toString());
        assertEquals("发现新版本，是否立即更新？",
                ((TextView) popup.getContentView().findViewById(R.id.usrconfirm_body)).getText().toString());
        return popup;
    }

    @Test
    public void aboutCheckOffersUpdateAndRefusesForeignSignature() {
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        about.findViewById(R.id.about_checkupdate).performClick();
        // The update check answers asynchronously after the click, so the test polls until the
        // popup both exists and is showing.
        JobTestSupport.waitFor(() -> about.mUpdateUtil.mUpdatePopup != null && about.mUpdateUtil.mUpdatePopup.isShowing());
        UpdatePopup popup = shownPopup(about.mUpdateUtil.mUpdatePopup);

        // storage refused for good: opening the settings from the dialog is no grant
        MyPermissionUtil permission = new MyPermissionUtil(about, popup);
        permission.showSettingDialog(about, Arrays.asList(Manifest.permission.WRITE_EXTERNAL_STORAGE));
        permission.mAlertDialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs whatever the settings button posted, so the null check below
        // sees the settled state: no download manager means no download started.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(popup.getDownloadManager());

        // Clearing here makes the check at 109 see only activities started by the confirm click,
        // such as an install screen.
        shadowOf(app).clearNextStartedActivities();
        // Baseline count: waiting for the count to rise is how the test knows the download has
        // ended with a message.
        int toasts = ShadowToast.shownToastCount();
        popup.getContentView().findViewById(R.id.usrconfirm_confirm).performClick();
        JobTestSupport.waitFor(() -> ShadowToast.shownToastCount() > toasts);

        // downloaded from the stand-in, then refused: deleted, not installed
        assertEquals("java.lang.Exception: apk signature mismatch", ShadowToast.getTextOfLatestToast());
        assertFalse(popup.isShowing());
        // The failed install still keeps the url, so a second confirm can download again.
        assertEquals(APK_URL, popup.mUrlApk);
        assertFalse(new File(MyUtil.getDownloadPath(), "jianzhi.apk").exists());
        assertNull(popup.mDownloadApkFile);
        assertNull(shadowOf(app).getNextStartedActivity());
        assertTrue(CommonPrefs.IS_APK_DOWN_NO_OK);

        // checking again offers the same popup, and confirming downloads again
        about.findViewById(R.id.about_checkupdate).performClick();
        // The check reuses the same popup object rather than building a new one, so waiting on
        // this instance is enough.
        JobTestSupport.waitFor(popup::isShowing);
        int before = ShadowToast.shownToastCount();
        popup.getContentView().findViewById(R.id.usrconfirm_confirm).performClick();
        JobTestSupport.waitFor(() -> ShadowToast.shownToastCount() > before);
        // Same mismatch message on the retry, so a refused apk leaves nothing that blocks or skips
        // a second download.
        assertEquals("java.lang.Exception: apk signature mismatch", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void scannerOffersTheUpdateFromTheStartSettings() throws Exception {
        // Accepting the privacy policy and granting every permission up front lets the splash
        // screen go straight on to the scanner without prompting.
        CommonPrefs.setAllowPrivacyPolicy(true);
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.ACCESS_FINE_LOCATION);
        shadowOf(app).clearNextStartedActivities();
        SplashActivity_ splash = Robolectric.buildActivity(SplashActivity_.class).setup().get();
        JobTestSupport.waitFor(() -> shadowOf(splash).peekNextStartedActivity() != null);
        CaptureActivityNew capture = JobTestSupport.follow(splash);

        // the check runs 5 s after the scanner's permission round
        JobTestSupport.waitFor(() -> capture.booHasRunPermission);
        assertNull(capture.mUpdatePopup);
        // The check is posted with a 5 s delay, so the main looper's clock is moved forward by
        // exactly that much; before this, mUpdatePopup is still null.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        UpdatePopup popup = shownPopup(capture.mUpdatePopup);

        // no such file on the server: the download fails and nothing is installed
        new File(data, "app.apk").delete();
        shadowOf(app).clearNextStartedActivities();
        int toasts = ShadowToast.shownToastCount();
        popup.getContentView().findViewById(R.id.usrconfirm_confirm).performClick();
        JobTestSupport.waitFor(() -> ShadowToast.shownToastCount() > toasts);
        assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().contains("404"));
        assertNull(popup.mDownloadApkFile);
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
