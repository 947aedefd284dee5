/*
 * Drives MainShareActivity through a whole gallery decode under Robolectric. pickAndCrop answers
 * the screen's pick request with a media URI. It then writes a PNG to the output URI named by the
 * crop request, answers that request, and waits for the screen to finish. The two tests check what
 * the finished screen started next. A picture holding a QR code should lead to the detail screen
 * and one stored row. A blank picture should lead to a failure toast, no stored rows and the
 * scanner. Both tests expect the cropped file to be gone afterwards.
 */
package com.pridelin.barcode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;

import com.common.tools.MyTool;
import com.pridelin.barcode.db.DbFun;
import com.pridelin.barcode.member.BarInfo;
import com.pridelin.barcode.ui.detail.DetailActivity;
import com.pridelin.barcode.ui.detail.DetailActivity_;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/** Job 3 of issue 10: decoding a picture from the gallery (pick, crop, decode, detail). */
@RunWith(RobolectricTestRunner.class)
public class DecodePictureJobTest {

    /**
     * Holds non-ASCII characters, so the round trip through DecodeTest.qr, which encodes with
     * UTF-8, and through the stored row checks multibyte text.
     */
    private static final String TEXT = "会员卡 No.20240817";

    /**
     * Opens MainShareActivity, answers its gallery pick with a picture and its crop request with the given picture
     * written where the cropper was told to write, and waits until the screen finishes.
     */
    private static MainShareActivity pickAndCrop(Bitmap cropped) throws Exception {
        // setup() runs create, start and resume, and the next lines expect the screen to have
        // started the gallery pick on its own during that cycle.
        MainShareActivity activity = Robolectric.buildActivity(MainShareActivity.class).setup().get();
        ShadowActivity screen = shadowOf(activity);

        // The pick has to be the first request for a result; the crop request only appears after
        // the pick result is received, so these two reads must stay in this order.
        Intent pick = screen.getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        screen.receiveResult(pick, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://media/external/images/media/42")));

        Intent crop = screen.getNextStartedActivityForResult().intent;
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        // The picture must be written at exactly the path the crop intent asks for, since the
        // reply below carries no data. mkdirs is needed because that folder may not exist yet in
        // the test file system.
        Uri output = crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        File file = new File(output.getPath());
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the decoder sees the generated modules exactly; the quality
            // argument is ignored for PNG.
            cropped.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        screen.receiveResult(crop, Activity.RESULT_OK, new Intent());
        // The screen's reaction to the crop result is not assumed to be synchronous, so the helper
        // polls until the activity is finishing before the caller reads what it started.
        JobTestSupport.waitFor(activity::isFinishing);
        return activity;
    }

    @Test
    public void pickedPictureIsDecodedSavedAndItsDetailOpens() throws Exception {
        MainShareActivity activity = pickAndCrop(DecodeTest.qr(TEXT));

        Intent next = shadowOf(activity).getNextStartedActivity();
        // The generated subclass DetailActivity_ is the expected target, so a launch that names
        // the base class would fail here.
        assertEquals(DetailActivity_.class.getName(), next.getComponent().getClassName());
        BarInfo shown = next.getParcelableExtra(DetailActivity.EXTRA_INFO);
        assertEquals(TEXT, shown.barcodeString);
        assertEquals("TEXT", shown.typeString);
        // selectAll(null) returns all stored rows; exactly one row shows the decode was saved
        // once, and the matching id shows the detail got the saved row itself.
        ArrayList<BarInfo> rows = new DbFun(activity).selectAll(null);
        assertEquals(1, rows.size());
        assertEquals(TEXT, rows.get(0).orgString);
        assertEquals(shown.id, rows.get(0).id);
        assertFalse(new File(MyTool.getCropPicPath()).exists()); // the cropped file is removed
    }

    @Test
    public void pictureWithoutCodeSaysSoAndOpensTheScanner() throws Exception {
        MainShareActivity activity = pickAndCrop(DecodeTest.blank());

        // The toast is the only message shown for a failed decode; the screen then moves on to the
        // live scanner.
        assertEquals(activity.getString(R.string.decode_failed), ShadowToast.getTextOfLatestToast());
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(CaptureActivityNew.class.getName(), next.getComponent().getClassName());
        // selectAll returns null rather than an empty list when the table is empty, so this
        // asserts that nothing was stored.
        assertNull(new DbFun(activity).selectAll(null));
        assertFalse(new File(MyTool.getCropPicPath()).exists());
    }
}
