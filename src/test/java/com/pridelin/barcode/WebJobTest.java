/*
 * Drives the app's ad page (AdActivity_), its general web page (BaseWebViewActivity) and two
 * BottomPopupWeb image savers in Robolectric. openAd starts the ad page with a url extra and idles
 * the main looper; back clicks its back view, asserts the page finishes and returns the class name
 * of the activity it started, or null. The tests check that each page loads its URL and that the
 * back target follows the isAd extra and the share_open_camera preference. They also cover how app
 * links and downloads are handed to other apps, how bad URLs close the web page with a toast, and
 * how an image url is written to the download folder.
 */
package com.pridelin.barcode;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.util.Base64;
import android.view.ViewGroup;
import android.widget.TextView;

import com.common.tools.MyTool;
import com.pridelin.barcode.base.utils.CommonPrefs;
import com.pridelin.barcode.base.utils.MyUtil;
import com.pridelin.barcode.base.web.BottomPopupWeb;
import com.pridelin.barcode.base.web.BaseWebViewActivity;
import com.pridelin.barcode.ui.ad.AdActivity_;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import razerdp.basepopup.BasePopupWindow;

/** Job 13: the ad page and the app's web page load their URL, and their back actions go where the code says. */
@RunWith(RobolectricTestRunner.class)
public class WebJobTest {

    private static final String PAGE = "http://m.app.example/page.html";

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * The caller's intent keeps its own extras, such as isAd, and this adds the class and url.
     * Idling runs the loading the page posts during setup.
     */
    private AdActivity_ openAd(Intent intent) {
        intent.setClass(app, AdActivity_.class).putExtra("url", PAGE);
        AdActivity_ ad = Robolectric.buildActivity(AdActivity_.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return ad;
    }

    /**
     * Clearing first means a null result proves the back click started nothing and only finished
     * the page.
     */
    private String back(AdActivity_ ad) {
        shadowOf(app).clearNextStartedActivities();
        ad.findViewById(R.id.llBack).performClick();
        assertTrue(ad.isFinishing());
        Intent next = shadowOf(app).getNextStartedActivity();
        return next == null ? null : next.getComponent().getClassName();
    }

    @Test
    public void adPageLoadsUrlAndBackOpensTheStartScreen() {
        AdActivity_ ad = openAd(new Intent());
        assertEquals(PAGE, ad.webView.getUrl());
        // With no isAd extra and the camera start preference unset, back opens the scanner screen.
        assertEquals(CaptureActivityNew.class.getName(), back(ad));
    }

    @Test
    public void adPageBackFollowsModeAndStartScreen() {
        // ad mode with the scanner start switched off: history
        MyTool.setShareBoolean(app, "share_open_camera", false);
        assertEquals(HistoryActivity.class.getName(), back(openAd(new Intent())));

        // not in ad mode: only finishes
        AdActivity_ page = openAd(new Intent().putExtra("isAd", false));
        assertEquals(PAGE, page.webView.getUrl());
        assertNull(back(page));
    }

    @Test
    public void adPageHandsAppLinksAndDownloadsToOtherApps() {
        AdActivity_ ad = openAd(new Intent());
        shadowOf(app).clearNextStartedActivities();
        // A market: link is taken out of the WebView (true, with the page url unchanged) and
        // started as an Intent whose data is that link.
        assertTrue(ad.webView.getWebViewClient().shouldOverrideUrlLoading(ad.webView, "market://details?id=x"));
        assertEquals(PAGE, ad.webView.getUrl());
        assertEquals("market://details?id=x", shadowOf(app).getNextStartedActivity().getDataString());

        // no installed app views the download: the page stays open
        shadowOf(app).checkActivities(true);
        shadowOf(ad.webView).getDownloadListener().onDownloadStart(PAGE + ".apk", "", "", "", 0);
        assertFalse(ad.isFinishing());
    }

    /**
     * Unlike openAd, this does not idle the looper, so assertions see the state right after setup.
     */
    private static BaseWebViewActivity openWeb(Intent intent) {
        intent.setClass(RuntimeEnvironment.getApplication(), BaseWebViewActivity.class);
        return Robolectric.buildActivity(BaseWebViewActivity.class, intent).setup().get();
    }

    @Test
    public void webPageLoadsUrlWithTitleAndBackFinishes() {
        BaseWebViewActivity web = openWeb(new Intent()
                .putExtra(CommonPrefs.KEY_WEBVIEW_URL, PAGE)
                .putExtra(CommonPrefs.KEY_TITLE_NAME_CENTER, "隐私政策")
                .putExtra(CommonPrefs.KEY_WEB_UA, CommonPrefs.VALUE_UA));
        assertEquals(PAGE, web.mBaseWebView.getUrl());
        // Passing KEY_WEB_UA with VALUE_UA makes the page append ",qrcode" to the WebView's user
        // agent.
        assertTrue(web.mBaseWebView.getSettings().getUserAgentString().endsWith(",qrcode"));
        ViewGroup titleBar = web.findViewById(R.id.titleBar);
        assertTrue(hasText(titleBar, "隐私政策"));
        assertFalse(web.isFinishing());

        // the title bar's left part is the back action
        titleBar.getChildAt(0).performClick();
        assertTrue(web.isFinishing());
    }

    @Test
    public void webPageWithoutHttpUrlCloses() {
        // With no url, the page finishes during setup and toasts its message; an ftp url fails the
        // http prefix check the same way.
        BaseWebViewActivity web = openWeb(new Intent());
        assertTrue(web.isFinishing());
        assertEquals("mWebUrl should not null !", ShadowToast.getTextOfLatestToast());

        web = openWeb(new Intent().putExtra(CommonPrefs.KEY_WEBVIEW_URL, "ftp://m.app.example/page.html"));
        assertTrue(web.isFinishing());
        assertEquals("mWebUrl should startsWith http !", ShadowToast.getTextOfLatestToast());
    }

    /** Saves through the popup's save button and takes the one file written to the download folder. */
    private static byte[] saved(BasePopupWindow popup) throws IOException {
        // Precondition: the download folder holds no other file, since the wait expects exactly
        // one. Deleting the file after reading leaves the folder empty for the next call.
        File dir = new File(MyUtil.getDownloadPath());
        popup.findViewById(R.id.tv_save_pic).performClick();
        JobTestSupport.waitFor(() -> dir.listFiles().length == 1);
        File file = dir.listFiles()[0];
        byte[] bytes = Files.readAllBytes(file.toPath());
        file.delete();
        return bytes;
    }

    @Test
    public void webImagesAreSavedAndAFailedDownloadClosesItsProgress() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Activity page = Robolectric.buildActivity(Activity.class).setup().get();
        byte[] jpeg = {(byte) 0xff, (byte) 0xd8, (byte) 0xff, (byte) 0xe0, 0, 0x10, 'J', 'F', 'I', 'F', 0, 1};
        // NO_WRAP keeps the Base64 on one line, so the data URL has no line breaks.
        String url = "data:image/jpeg;base64," + Base64.encodeToString(jpeg, Base64.NO_WRAP);
        BottomPopupWeb web = new BottomPopupWeb(page);
        web.setPicUrl(url);
        assertArrayEquals(jpeg, saved(web));
        // The second BottomPopupWeb, from another package, has to save the same bytes through the
        // same button id.
        com.pridelin.barcode.dialog.BottomPopupWeb other = new com.pridelin.barcode.dialog.BottomPopupWeb(page);
        other.setPicUrl(url);
        assertArrayEquals(jpeg, saved(other));

        int toasts = ShadowToast.shownToastCount();
        // This address fails to download; the new toast marks the failure, after which the popup's
        // progress dialog must be closed.
        web.setPicUrl("http://img.invalid/a.jpg");
        web.findViewById(R.id.tv_save_pic).performClick();
        JobTestSupport.waitFor(() -> ShadowToast.shownToastCount() > toasts);
        assertFalse(web.mDialog.isShowing());
    }

    /**
     * Checks only the direct children of the group, not nested ones. contentEquals compares the
     * characters of any CharSequence, so styled text matches too.
     */
    private static boolean hasText(ViewGroup group, String text) {
        for (int i = 0; i < group.getChildCount(); i++) {
            if (group.getChildAt(i) instanceof TextView
                    && text.contentEquals(((TextView) group.getChildAt(i)).getText())) {
                return true;
            }
        }
        return false;
    }
}
