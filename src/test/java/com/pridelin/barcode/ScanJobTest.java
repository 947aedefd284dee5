/*
 * Robolectric tests of the scanner screen, CaptureActivityNew, which here reads its frames from a
 * QR image of URL. Setup writes that image to a temporary file and passes its path to
 * CameraManager through a system property. Each test starts a JobTestSupport server in a fresh
 * folder and grants the permissions the scanner asks for. The teardown clears the property and
 * stops the server. The tests poll with JobTestSupport.waitFor until the scan's effect appears: a
 * started DetailActivity_ intent, a database row, clipboard text or the torch label and field.
 */
package com.pridelin.barcode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.widget.TextView;

import appserver.AppServer;
import com.common.tools.MyTool;
import com.google.zxing.client.android.camera.CameraManager;
import com.pridelin.barcode.db.DbFun;
import com.pridelin.barcode.member.BarInfo;
import com.pridelin.barcode.ui.detail.DetailActivity;
import com.pridelin.barcode.ui.detail.DetailActivity_;

import java.io.File;
import java.io.FileOutputStream;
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
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

/** Job 2 of issue 10: scanning with the camera (a QR picture stands in for the camera's frames). */
@RunWith(RobolectricTestRunner.class)
public class ScanJobTest {

    /**
     * Content encoded in the QR frame; the tests expect it back unchanged as the detail's
     * barcodeString, the row's orgString and the clipboard text.
     */
    private static final String URL = "http://www.example.com/scan?id=42";

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private AppServer server;
    private Application app;

    @Before
    public void setUp() throws Exception {
        // A fresh server folder per test keeps data written by one test away from the next.
        server = JobTestSupport.startServer(tmp.newFolder("server"));
        app = RuntimeEnvironment.getApplication();
        // the permissions the scanner asks for on start
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.ACCESS_FINE_LOCATION);
        File frame = tmp.newFile("frame.png");
        try (FileOutputStream out = new FileOutputStream(frame)) {
            // PNG keeps the QR modules lossless; Bitmap.compress ignores the quality argument of
            // 100 for PNG.
            DecodeTest.qr(URL).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Set after the file is fully written and closed, so the scanner never sees a partial
        // image.
        System.setProperty(CameraManager.FRAME_PROPERTY, frame.getPath());
    }

    @After
    public void tearDown() {
        // System properties are JVM-wide and would outlive this test, so the frame path is removed
        // before the server stops.
        System.clearProperty(CameraManager.FRAME_PROPERTY);
        server.stop();
    }

    /** The started intents so far that open DetailActivity_. */
    private static ArrayList<Intent> detailIntents(ArrayList<Intent> seen) {
        // Drains the whole started-activity queue, so each call consumes what it sees; intents for
        // other screens are dropped, and the caller's list keeps the matches across repeated
        // polls.
        Intent next;
        while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            // An implicit intent has a null component; checking it first avoids a
            // NullPointerException on getClassName.
            if (next.getComponent() != null && next.getComponent().getClassName().equals(DetailActivity_.class.getName())) {
                seen.add(next);
            }
        }
        return seen;
    }

    @Test
    public void scannedCodeIsSavedAndItsDetailOpens() {
        // setup() runs create, start and resume; the frame is decoded after that, so the test
        // waits below instead of asserting at once.
        CaptureActivityNew activity = Robolectric.buildActivity(CaptureActivityNew.class).setup().get();
        ArrayList<Intent> detail = new ArrayList<>();
        // The list is filled by the condition itself, so once the wait ends detail.get(0) is the
        // first detail intent seen.
        JobTestSupport.waitFor(() -> !detailIntents(detail).isEmpty());

        BarInfo shown = detail.get(0).getParcelableExtra(DetailActivity.EXTRA_INFO);
        assertEquals(URL, shown.barcodeString);
        assertEquals("URI", shown.typeString);
        assertEquals("QR_CODE", shown.formatTypeString);
        // selectAll(null) returns every row; a size of one shows the scan was stored exactly once.
        ArrayList<BarInfo> rows = new DbFun(activity).selectAll(null);
        assertEquals(1, rows.size());
        assertEquals(URL, rows.get(0).orgString);
        assertEquals("URI", rows.get(0).typeString);
        // The detail screen must show the row just saved, matched by its database id.
        assertEquals(rows.get(0).id, shown.id);
        // the statistics sent on start keep the device's identifiers out of the log
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(CaptureActivityNew.TAG)) {
            // The log message is the assertion message, so a failing line is printed in full.
            assertFalse(item.msg, item.msg.contains("imei"));
        }
        // share_copy is off by default: nothing copied
        assertFalse(((ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE)).hasPrimaryClip());
    }

    @Test
    public void torchSwitchTurnsTheLightOnAndOff() {
        // Without a frame nothing is decoded, so no result can take the screen away between the
        // two clicks.
        System.clearProperty(CameraManager.FRAME_PROPERTY); // nothing to scan
        CaptureActivityNew activity = Robolectric.buildActivity(CaptureActivityNew.class).setup().get();
        // The clicks wait until booHasRunPermission turns true, so they come after the activity's
        // permission step has run.
        JobTestSupport.waitFor(() -> activity.booHasRunPermission);
        TextView label = activity.findViewById(R.id.tv_switch);
        // cameraManager is read by reflection, and its torch field is checked after each click
        // alongside the label.
        Object camera = ReflectionHelpers.getField(activity, "cameraManager");

        // The first click must show the label's on text and set torch to true; the second click
        // must reverse both.
        activity.findViewById(R.id.layout_switch).performClick();
        JobTestSupport.waitFor(() -> "灯光 - 开".equals(label.getText().toString()));
        assertTrue((Boolean) ReflectionHelpers.getField(camera, "torch"));

        activity.findViewById(R.id.layout_switch).performClick();
        JobTestSupport.waitFor(() -> "灯光 - 关".equals(label.getText().toString()));
        assertFalse((Boolean) ReflectionHelpers.getField(camera, "torch"));
    }

    @Test
    public void continuousModeSavesWithoutDetailAndAutoCopyCopies() {
        // Both preferences are written before the activity is built, so the scanner already sees
        // them when it starts.
        MyTool.setShareBoolean(app, "share_bulk", true);
        MyTool.setShareBoolean(app, "share_copy", true);
        CaptureActivityNew activity = Robolectric.buildActivity(CaptureActivityNew.class).setup().get();
        DbFun dbFun = new DbFun(activity);
        // selectAll(null) gives null while the table is empty, as the other tests expect, so a
        // non-null result means the scan was saved.
        JobTestSupport.waitFor(() -> dbFun.selectAll(null) != null);

        // With share_bulk on, no detail screen is started and the scanner stays open for the next
        // code.
        assertTrue(detailIntents(new ArrayList<>()).isEmpty());
        assertFalse(activity.isFinishing());
        assertEquals(URL, dbFun.selectAll(null).get(0).orgString);
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertNotNull(clipboard.getPrimaryClip());
        assertEquals(URL, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }
}
