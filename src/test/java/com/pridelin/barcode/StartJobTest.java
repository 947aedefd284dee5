package com.pridelin.barcode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import appserver.AppServer;
import com.common.tools.BaseManager;
import com.common.tools.MyTool;
import com.pridelin.barcode.base.utils.CommonPrefs;
import com.pridelin.barcode.ui.pop.PrivacyPolicyPop;
import com.pridelin.barcode.ui.splash.Constants;
import com.pridelin.barcode.ui.splash.SplashActivity;
import com.pridelin.barcode.ui.splash.SplashActivity_;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Job 10: the first start (privacy policy, settings from the server, ad paths) ends on the main screen. */
@RunWith(RobolectricTestRunner.class)
public class StartJobTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private AppServer server;
    private File data;

    @Before
    public void setUp() throws IOException {
        data = tmp.newFolder("data");
        server = JobTestSupport.startServer(data);
        // Splash screens leave BaseManager's observers only when destroyed, and statics outlive a test.
        BaseManager.getInstance().deleteObservers();
        Constants.setUpdateBean(null);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Starts the activity the launcher intent resolves to, as the home screen would. */
    private static SplashActivity launch() throws ClassNotFoundException {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        ResolveInfo resolved = RuntimeEnvironment.getApplication().getPackageManager()
                .resolveActivity(launcher, 0);
        assertEquals(SplashActivity_.class.getName(), resolved.activityInfo.name);
        launcher.setClassName(resolved.activityInfo.packageName, resolved.activityInfo.name);
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        SplashActivity splash = (SplashActivity) Robolectric
                .buildActivity(Class.forName(resolved.activityInfo.name).asSubclass(Activity.class), launcher).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return splash;
    }

    /** Waits until the splash has opened its next screen and returns that screen's class name. */
    private static String nextScreen(SplashActivity splash) {
        JobTestSupport.waitFor(() -> shadowOf(splash).peekNextStartedActivity() != null);
        assertTrue(splash.isFinishing());
        return shadowOf(splash).getNextStartedActivity().getComponent().getClassName();
    }

    private void writeSettings(String json) throws IOException {
        Files.write(new File(data, "settings.json").toPath(), json.getBytes(StandardCharsets.UTF_8));
    }

    @Test
    public void firstStartShowsPolicyAndAcceptOpensScanner() throws Exception {
        SplashActivity splash = launch();

        PrivacyPolicyPop pop = splash.mPrivacyPolicyPop;
        assertNotNull(pop);
        assertTrue(pop.isShowing());
        TextView content = pop.getContentView().findViewById(R.id.tvPrivacyContent);
        assertTrue(content.getText().toString().contains("《隐私政策》"));
        // nothing happens until the user answers
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(splash).peekNextStartedActivity());
        assertNull(Constants.mUpdateBean);

        pop.getContentView().findViewById(R.id.tvPrivacyAgree).performClick();

        assertEquals(CaptureActivityNew.class.getName(), nextScreen(splash));
        assertTrue(CommonPrefs.hasAllowPrivacyPolicy());
        assertFalse(pop.isShowing());
        // the settings came from the server stand-in
        assertNotNull(Constants.mUpdateBean);
        assertEquals(0, Constants.mUpdateBean.getAdType());
    }

    @Test
    public void declineReachesTheObserversWithFalse() throws Exception {
        SplashActivity splash = launch();
        PrivacyPolicyPop pop = splash.mPrivacyPolicyPop;

        // The splash answers false with System.exit(0): take it off the observers (it was one) and listen in its place.
        BaseManager manager = BaseManager.getInstance();
        int observers = manager.countObservers();
        manager.deleteObserver(splash);
        assertEquals(observers - 1, manager.countObservers());
        List<Object> answers = new ArrayList<>();
        manager.addObserver((o, arg) -> answers.add(arg));

        pop.getContentView().findViewById(R.id.tvPrivacyDisagree).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(Collections.singletonList(Boolean.FALSE), answers);
        assertFalse(CommonPrefs.hasAllowPrivacyPolicy());
        assertNull(shadowOf(splash).peekNextStartedActivity());
        assertNull(Constants.mUpdateBean);
    }

    @Test
    public void laterStartsFollowTheSettingsAnswer() throws Exception {
        CommonPrefs.setAllowPrivacyPolicy(true);

        // ad type 1: the GDT stand-in reports no ad at once, its skip counter was shown
        writeSettings("{\"adType\":1,\"url\":\"\"}");
        SplashActivity splash = launch();
        assertNull(splash.mPrivacyPolicyPop);
        assertEquals(CaptureActivityNew.class.getName(), nextScreen(splash));
        assertNotNull(splash.splashAD);
        assertEquals(View.VISIBLE, splash.skipView.getVisibility());

        // ad type 2: the CSJ stand-in reports no ad at once, the SDK draws its own skip control
        writeSettings("{\"adType\":2,\"url\":\"\"}");
        splash = launch();
        assertEquals(CaptureActivityNew.class.getName(), nextScreen(splash));
        assertNotNull(splash.mTTAdNative);
        assertTrue(splash.mHasLoaded);
        assertEquals(View.GONE, splash.skipView.getVisibility());

        // an ad type this version does not know: no ad, straight on
        writeSettings("{\"adType\":3,\"url\":\"\"}");
        assertEquals(CaptureActivityNew.class.getName(), nextScreen(launch()));

        // the scanner start switched off: history is the start screen
        MyTool.setShareBoolean(splash, "share_open_camera", false);
        writeSettings("{\"adType\":0,\"url\":\"\"}");
        assertEquals(HistoryActivity.class.getName(), nextScreen(launch()));
        MyTool.setShareBoolean(splash, "share_open_camera", true);

        // a failed answer (the server can't read its settings) and an answer that is no settings object
        Constants.setUpdateBean(null);
        writeSettings("{broken");
        assertEquals(CaptureActivityNew.class.getName(), nextScreen(launch()));
        writeSettings("[1,2]");
        assertEquals(CaptureActivityNew.class.getName(), nextScreen(launch()));
        assertNull(Constants.mUpdateBean);
    }
}
