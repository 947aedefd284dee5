/*
 * Drives the code picture screen end to end under Robolectric. Each test seeds a record into the
 * database, starts EncodeActivity on it and waits for the picture. It then walks the colour, logo,
 * border, title, save and share screens through clicks, touches and hand-built activity results.
 * Checks decode the shown or saved bitmap with ZXing to confirm the content still reads, look for
 * exact pixel colours and read back the style row that the stored record points to.
 */
package com.pridelin.barcode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Looper;
import android.os.Parcel;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.common.tools.MyTool;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.client.result.ParsedResultType;
import com.google.zxing.common.HybridBinarizer;
import com.pridelin.barcode.ctrl.ColorPickerView;
import com.pridelin.barcode.ctrl.FilterProgressView;
import com.pridelin.barcode.ctrl.IconSelectView;
import com.pridelin.barcode.ctrl.UrlGet;
import com.pridelin.barcode.db.DbFun;
import com.pridelin.barcode.dialog.ImageSelectDialog;
import com.pridelin.barcode.dialog.MoreTypeDlg;
import com.pridelin.barcode.member.AdditonInfo;
import com.pridelin.barcode.member.BarInfo;
import com.pridelin.barcode.member.CustomLogoInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** Job 9: a record's code picture is shown, styled (colour, logo, border, title), stored, saved and shared. */
@RunWith(RobolectricTestRunner.class)
public class CodePictureJobTest {

    /**
     * Non-ASCII text, so the QR path has to carry multi-byte characters intact.
     */
    private static final String NOTE = "会议室在三楼";

    /**
     * Inserts a record and keeps the id that insertItem returns, which stored and storedStyle
     * later look up; type and format are kept as enum names.
     */
    private static BarInfo seed(String code, ParsedResultType type, BarcodeFormat format) {
        BarInfo info = new BarInfo();
        info.barcodeString = code;
        info.orgString = code;
        info.typeString = type.toString();
        info.formatTypeString = format.toString();
        info.time = System.currentTimeMillis();
        info.id = new DbFun(RuntimeEnvironment.getApplication()).insertItem(info);
        return info;
    }

    /** EncodeActivity as the detail screen starts it, once its picture is shown. */
    private static EncodeActivity open(BarInfo info) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EncodeActivity.class)
                .putExtra(EncodeActivity.EXTRA_INFO, info);
        // setup runs create, start and resume; encoding goes on after that, hence the wait on
        // mbSuccess.
        EncodeActivity encode = Robolectric.buildActivity(EncodeActivity.class, intent).setup().get();
        JobTestSupport.waitFor(() -> encode.mbSuccess);
        return encode;
    }

    private static Bitmap picture(Activity encode) {
        // Assumes the picture view holds a BitmapDrawable; any other drawable fails the cast.
        return ((BitmapDrawable) ((ImageView) encode.findViewById(R.id.encode_image)).getDrawable())
                .getBitmap();
    }

    private static Result decode(Bitmap bitmap) throws Exception {
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        int[] pixels = new int[w * h];
        // Pixels come out as ARGB ints, the form RGBLuminanceSource reads.
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        Map<DecodeHintType, Object> hints = new EnumMap<DecodeHintType, Object>(DecodeHintType.class);
        hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
        // TRY_HARDER makes the reader search more thoroughly; a picture with no readable code
        // throws NotFoundException and fails the test.
        return new MultiFormatReader().decode(
                new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(w, h, pixels))), hints);
    }

    private static boolean hasColor(Bitmap bitmap, int color) {
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        int[] pixels = new int[w * h];
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        for (int pixel : pixels) {
            // The match is exact on all four channels, so a blended edge pixel close to the colour
            // does not count.
            if (pixel == color) {
                return true;
            }
        }
        return false;
    }

    private static void touch(View view, int action, float x, float y) {
        // Down and event times are 0 and there is no meta state; only action and position are set.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
    }

    /** Picks the colour of the picker's first row at this column. */
    private static void pickColumn(AddColorActivity color, int column) {
        ColorPickerView picker = color.findViewById(R.id.addcolor_picker);
        // Cells are square, with the side of the smaller fit; the touch lands at the centre of the
        // chosen column in the first row. With a 100-pixel cell, column 4 is touched at x 450, y
        // 50.
        int cell = Math.min(picker.getWidth() / picker.mColumns, picker.getHeight() / picker.mRows);
        touch(picker, MotionEvent.ACTION_DOWN, cell * column + cell / 2f, cell / 2f);
        touch(picker, MotionEvent.ACTION_UP, cell * column + cell / 2f, cell / 2f);
    }

    private static int swatch(Activity color, int id) {
        // A swatch shows its colour as a ColorDrawable background.
        return ((ColorDrawable) color.findViewById(id).getBackground()).getColor();
    }

    private static void tap(View view, float x, float y) {
        touch(view, MotionEvent.ACTION_DOWN, x, y);
        touch(view, MotionEvent.ACTION_UP, x, y);
        // Idling the main looper runs the click that the up event posts before the caller checks
        // anything.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Hands the finished activity's result back to the one that started it, as Android would. */
    private static void returnTo(Activity caller, Activity finished) {
        assertTrue(finished.isFinishing());
        // The finished screen's starting intent lets the shadow find the request code the caller
        // used, so the caller's onActivityResult sees the right request.
        shadowOf(caller).receiveResult(finished.getIntent(), shadowOf(finished).getResultCode(),
                shadowOf(finished).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static BarInfo stored(long id) {
        // A linear scan of every row; the AssertionError names the id when the record has been
        // deleted.
        for (BarInfo row : new DbFun(RuntimeEnvironment.getApplication()).selectAll(null)) {
            if (row.id == id) {
                return row;
            }
        }
        throw new AssertionError("record " + id + " is gone");
    }

    /** The style row the stored record points at, or null. */
    private static AdditonInfo storedStyle(long id) {
        // addtionString links a record to its style row; null here means no style was stored.
        return new DbFun(RuntimeEnvironment.getApplication()).getAddtionById(stored(id).addtionString);
    }

    private static File newestPng() {
        File newest = null;
        for (File file : new File(MyTool.getSavePath()).listFiles((dir, name) -> name.endsWith(".png"))) {
            // The >= lets a later-listed file win a tie in modification time.
            if (newest == null || file.lastModified() >= newest.lastModified()) {
                newest = file;
            }
        }
        assertNotNull("no picture saved", newest);
        return newest;
    }

    private static AddIconActivity openLogos(EncodeActivity encode) {
        // Waiting for the progress bar to go means the logo tiles have loaded.
        encode.findViewById(R.id.encode_btn_logo).performClick();
        AddIconActivity icon = JobTestSupport.follow(encode);
        JobTestSupport.waitFor(() -> icon.mProgressBar.getVisibility() == View.GONE);
        return icon;
    }

    @Test
    public void textShowsAQrCodeAndAProductABarcode() throws Exception {
        // A text record becomes a QR code with the border button shown and the title button
        // hidden.
        EncodeActivity encode = open(seed(NOTE, ParsedResultType.TEXT, BarcodeFormat.QR_CODE));
        Result code = decode(picture(encode));
        assertEquals(NOTE, code.getText());
        assertEquals(BarcodeFormat.QR_CODE, code.getBarcodeFormat());
        assertEquals(encode.getString(R.string.qr_titile_show),
                ((TextView) encode.findViewById(R.id.encode_toptitle)).getText().toString());
        assertEquals(View.VISIBLE, encode.findViewById(R.id.encode_btn_borderchange).getVisibility());
        assertEquals(View.GONE, encode.findViewById(R.id.encode_btn_title).getVisibility());
        assertTrue(encode.findViewById(R.id.encode_btn_save).isEnabled());

        // A 13-digit product number becomes an EAN-13 barcode, which flips both buttons: title on,
        // border off.
        encode = open(seed("6902538006100", ParsedResultType.PRODUCT, BarcodeFormat.EAN_13));
        code = decode(picture(encode));
        assertEquals("6902538006100", code.getText());
        assertEquals(BarcodeFormat.EAN_13, code.getBarcodeFormat());
        assertEquals(encode.getString(R.string.barcode_title_show),
                ((TextView) encode.findViewById(R.id.encode_toptitle)).getText().toString());
        assertEquals(View.GONE, encode.findViewById(R.id.encode_btn_borderchange).getVisibility());
        assertEquals(View.VISIBLE, encode.findViewById(R.id.encode_btn_title).getVisibility());

        // A 12-digit UPC-A number must read back as UPC_A.
        encode = open(seed("012345678905", ParsedResultType.PRODUCT, BarcodeFormat.UPC_A));
        assertEquals(BarcodeFormat.UPC_A, decode(picture(encode)).getBarcodeFormat());
    }

    @Test
    public void colourLogoAndBorderChangeThePictureAndAreStored() throws Exception {
        BarInfo record = seed(NOTE, ParsedResultType.TEXT, BarcodeFormat.QR_CODE);
        EncodeActivity encode = open(record);

        // colour: a swatch for the modules, the RGB chooser for the background
        encode.findViewById(R.id.encode_btn_color).performClick();
        AddColorActivity color = JobTestSupport.follow(encode);
        shadowOf(Looper.getMainLooper()).idle();
        ColorPickerView picker = color.findViewById(R.id.addcolor_picker);
        // A zero cell would mean the picker has no size yet; the idle above lets layout run.
        int cell = Math.min(picker.getWidth() / picker.mColumns, picker.getHeight() / picker.mRows);
        assertTrue(cell > 0);
        touch(picker, MotionEvent.ACTION_DOWN, cell * 4 + cell / 2f, cell / 2f);
        // Pressing shows the note before the pick is committed on release.
        assertEquals(View.VISIBLE, color.findViewById(R.id.addcolor_note).getVisibility());
        touch(picker, MotionEvent.ACTION_UP, cell * 4 + cell / 2f, cell / 2f);
        JobTestSupport.waitFor(() -> !color.mbEncoding);
        // The fifth column of the first row is 0xffff4444.
        assertEquals(0xffff4444,
                ((ColorDrawable) color.findViewById(R.id.addcolor_fgcontainer).getBackground()).getColor());
        color.findViewById(R.id.addcolor_tab_custom).performClick();
        color.findViewById(R.id.addicon_colorpicker).performClick();
        ColorSelectRGBActvity rgb = JobTestSupport.follow(color);
        // The RGB chooser opens at the background's blue of 255; dropping it to 0xcc with red and
        // green unchanged gives 0xffffffcc.
        assertEquals(255, rgb.mBlueSeekBar.getProgress());
        rgb.mBlueSeekBar.setProgress(0xcc);
        rgb.findViewById(R.id.colorrgb_confirm).performClick();
        returnTo(color, rgb);
        assertEquals(0xffffffcc, swatch(color, R.id.addcolor_bgcontainer));
        JobTestSupport.waitFor(() -> !color.mbEncoding);
        color.findViewById(R.id.addcolor_confirm).performClick();
        returnTo(encode, color);
        Bitmap shown = picture(encode);
        assertTrue(hasColor(shown, 0xffff4444));
        assertTrue(hasColor(shown, 0xffffffcc));
        // No opaque black remains, so the default dark modules were all recoloured.
        assertFalse(hasColor(shown, 0xff000000));
        assertEquals(NOTE, decode(shown).getText());
        // Confirming the colour screen writes both colours to the record's style row.
        AdditonInfo style = storedStyle(record.id);
        assertEquals(0xffff4444, style.forgourndColor);
        assertEquals(0xffffffcc, style.backGoundColor);

        // logo: a built-in tile
        AddIconActivity icon = openLogos(encode);
        IconSelectView tiles = icon.findViewById(R.id.addicon_defaultContainer);
        // Tile 1 is the built-in logo named boy_l.
        assertEquals("boy_l", tiles.getAdapter().getItem(1));
        shadowOf(tiles).performItemClick(1);
        icon.findViewById(R.id.addicon_confirm).performClick();
        returnTo(encode, icon);
        assertEquals(Activity.RESULT_OK, shadowOf(icon).getResultCode());
        assertEquals("boy_l", storedStyle(record.id).logoString);

        // border: the slider's fourth stop rounds the modules by half
        encode.findViewById(R.id.encode_btn_borderchange).performClick();
        BorderChangeActivity border = JobTestSupport.follow(encode);
        shadowOf(Looper.getMainLooper()).idle();
        FilterProgressView slider = border.findViewById(R.id.progress);
        assertEquals(7, slider.mRangArrayList.size());
        FilterProgressView.RangInfo stop = slider.mRangArrayList.get(3);
        // Taps the middle of the fourth stop's span, index 3.
        tap(slider, (float) ((stop.startPoint + stop.endPoint) / 2), slider.getHeight() / 2f);
        border.findViewById(R.id.addborder_confirm).performClick();
        returnTo(encode, border);
        shown = picture(encode);
        assertEquals(NOTE, decode(shown).getText());
        assertTrue(hasColor(shown, 0xffff4444));

        // Storing the border leaves the earlier logo and colours in the same row.
        style = storedStyle(record.id);
        assertEquals(50, style.radioProgress);
        assertEquals("boy_l", style.logoString);
        assertEquals(0xffff4444, style.forgourndColor);
        assertEquals(0xffffffcc, style.backGoundColor);
    }

    @Test
    public void aCustomPictureBecomesTheLogo() throws Exception {
        BarInfo record = seed(NOTE, ParsedResultType.TEXT, BarcodeFormat.QR_CODE);
        EncodeActivity encode = open(record);
        AddIconActivity icon = openLogos(encode);
        icon.findViewById(R.id.addicon_tab_custom).performClick();
        IconSelectView custom = icon.findViewById(R.id.addicon_customContainer);
        assertEquals(View.VISIBLE, custom.getVisibility());
        // Tile 0 of the custom grid opens the picture chooser.
        shadowOf(custom).performItemClick(0);

        // the picture comes from the gallery and is cropped
        ImageSelectDialog select = JobTestSupport.follow(icon);
        // List entry 0 starts a chooser wrapping ACTION_GET_CONTENT.
        shadowOf(select.mListView).performItemClick(0);
        Intent gallery = shadowOf(select).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, gallery.getAction());
        assertEquals(Intent.ACTION_GET_CONTENT,
                ((Intent) gallery.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
        // The gallery answer hands back a content URI, which the dialog passes on to the crop
        // action.
        shadowOf(select).receiveResult(gallery, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://media/external/images/media/7")));
        Intent crop = shadowOf(select).getNextStartedActivity();
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        // a crop app may answer larger than asked: the logo is kept at 104 x 104
        Bitmap photo = Bitmap.createBitmap(196, 196, Bitmap.Config.ARGB_8888);
        photo.eraseColor(0xff3366cc);
        // The crop comes back as a bitmap under the data extra.
        shadowOf(select).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", photo));
        returnTo(icon, select);

        // Exactly one custom picture row results, and its file is logo/ plus nameString plus .png
        // under the save path.
        ArrayList<CustomLogoInfo> pictures = new DbFun(icon).selectAllCustomPic();
        assertEquals(1, pictures.size());
        String name = pictures.get(0).nameString;
        assertEquals(104, BitmapFactory.decodeFile(new File(MyTool.getSavePath(), "logo/" + name + ".png").getPath()).getWidth());
        // The new picture appears as tile 2 of the custom grid.
        assertEquals(name, custom.getAdapter().getItem(2));
        shadowOf(custom).performItemClick(2);
        icon.findViewById(R.id.addicon_confirm).performClick();
        returnTo(encode, icon);
        assertEquals(name, storedStyle(record.id).logoString);
        assertEquals(NOTE, decode(picture(encode)).getText());
    }

    @Test
    public void pickersLeftWithoutAPictureOrListReportCanceled() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // Any activity can launch the chooser; 137 is the request code it answers to.
        ImageSelectDialog.launch(host, 137);
        ImageSelectDialog select = JobTestSupport.follow(host);
        shadowOf(select.mListView).performItemClick(0);
        shadowOf(select).receiveResult(shadowOf(select).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://media/external/images/media/7")));
        // the crop app answers OK with no picture
        shadowOf(select).receiveResult(shadowOf(select).getNextStartedActivity(), Activity.RESULT_OK, new Intent());
        // An OK from the crop with no picture still ends as RESULT_CANCELED.
        assertTrue(select.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(select).getResultCode());

        // MoreTypeDlg started with no list closes at once.
        assertTrue(Robolectric.buildActivity(MoreTypeDlg.class).setup().get().isFinishing());

        // a slider built in code lays out its stops too
        FilterProgressView slider = new FilterProgressView(host);
        slider.setStartPointIndex(20, new Integer[] {10, 20, 30});
        // Measuring at an exact width of 600 lays out one stop per given value, here three.
        slider.measure(View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY), 0);
        assertEquals(3, slider.mRangArrayList.size());
    }

    @Test
    public void pictureIsSavedSharedAndTitled() throws Exception {
        // Saving needs both storage permissions granted.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        BarInfo record = seed(NOTE, ParsedResultType.TEXT, BarcodeFormat.QR_CODE);
        EncodeActivity encode = open(record);

        encode.findViewById(R.id.encode_btn_save).performClick();
        File saved = newestPng();
        // The toast names the saved file's absolute path.
        assertEquals("已保存到 " + saved.getAbsolutePath(), ShadowToast.getTextOfLatestToast());
        assertEquals(NOTE, decode(BitmapFactory.decodeFile(saved.getAbsolutePath())).getText());

        // On a device the app's files lie inside the external storage that file_paths.xml shares; Robolectric keeps
        // them apart, and FileProvider keeps the roots of an earlier test.
        File appFiles = new File(MyTool.getSavePath());
        ShadowEnvironment.setExternalStorageDirectory(appFiles.getParentFile().getParentFile().getParentFile().toPath());
        ReflectionHelpers.<Map<?, ?>>getStaticField(FileProvider.class, "sCache").clear();
        encode.findViewById(R.id.encode_btn_share).performClick();
        Intent chooser = null;
        // Drains every started activity and keeps the last chooser, skipping other intents started
        // along the way.
        for (Intent started; (started = shadowOf(encode).getNextStartedActivity()) != null; ) {
            if (Intent.ACTION_CHOOSER.equals(started.getAction())) {
                chooser = started;
            }
        }
        assertNotNull("nothing shared", chooser);
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/*", send.getType());
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", stream.getScheme());
        // The provider authority is the package name.
        assertEquals(encode.getPackageName(), stream.getAuthority());
        // The URI's last segment is the file name inside the save folder.
        File shared = new File(appFiles, stream.getLastPathSegment());
        assertEquals(NOTE, decode(BitmapFactory.decodeFile(shared.getAbsolutePath())).getText());

        // the title is kept in the record's style when the screen is left
        ((EditText) encode.findViewById(R.id.encode_title)).setText("前台");
        encode.findViewById(R.id.encode_back).performClick();
        assertTrue(encode.isFinishing());
        AdditonInfo style = storedStyle(record.id);
        assertEquals("前台", style.titleString);
        // The caller gets RESULT_OK with the style row's id under RESULT_ENCODE.
        assertEquals(Activity.RESULT_OK, shadowOf(encode).getResultCode());
        assertEquals(style.idString, shadowOf(encode).getResultIntent().getStringExtra(EncodeActivity.RESULT_ENCODE));
        // and shown under the picture the next time
        assertEquals("前台", ((EditText) open(stored(record.id)).findViewById(R.id.encode_title)).getText().toString());
    }

    @Test
    public void unchangedStylesStoreNothingAndATitleAsksHowToSave() throws Exception {
        BarInfo record = seed(NOTE, ParsedResultType.TEXT, BarcodeFormat.QR_CODE);
        EncodeActivity encode = open(record);
        Bitmap plain = picture(encode);

        encode.findViewById(R.id.encode_btn_color).performClick();
        Activity color = JobTestSupport.follow(encode);
        // Leaving the colour screen with cancel answers RESULT_CANCELED.
        color.findViewById(R.id.addcolor_cancel).performClick();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(color).getResultCode());
        returnTo(encode, color);
        encode.findViewById(R.id.encode_btn_borderchange).performClick();
        Activity border = JobTestSupport.follow(encode);
        border.findViewById(R.id.addborder_confirm).performClick();
        // Confirming the border screen with the slider unmoved still counts as cancelled, as does
        // confirming the logo screen with no tile picked.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(border).getResultCode());
        returnTo(encode, border);
        AddIconActivity icon = openLogos(encode);
        icon.findViewById(R.id.addicon_confirm).performClick();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(icon).getResultCode());
        returnTo(encode, icon);
        encode.findViewById(R.id.encode_back).performClick();
        assertTrue(encode.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(encode).getResultCode());
        // With no change at all, no style row is made.
        assertNull(storedStyle(record.id));

        // with a title, saving offers picture and title or the picture alone
        encode = open(record);
        ((EditText) encode.findViewById(R.id.encode_title)).setText("前台");
        encode.findViewById(R.id.encode_btn_save).performClick();
        MoreTypeDlg modes = JobTestSupport.follow(encode);
        // The adapter's first entry is the save_title_mode_full string, which is picked next.
        assertEquals(2, modes.mListView.getAdapter().getCount());
        assertEquals(encode.getString(R.string.save_title_mode_full), modes.mListView.getAdapter().getItem(0));
        shadowOf(modes.mListView).performItemClick(0);
        returnTo(encode, modes);
        Bitmap saved = BitmapFactory.decodeFile(newestPng().getAbsolutePath());
        assertEquals(plain.getWidth(), saved.getWidth());
        // Same width as the plain picture but taller, as the title is added to it.
        assertTrue(saved.getHeight() > plain.getHeight());
    }

    @Test
    public void aColourPickedDuringAnEncodeWinsAndBackStopsAnEncode() {
        EncodeActivity encode = open(seed(NOTE, ParsedResultType.TEXT, BarcodeFormat.QR_CODE));
        encode.findViewById(R.id.encode_btn_color).performClick();
        AddColorActivity color = JobTestSupport.follow(encode);
        shadowOf(Looper.getMainLooper()).idle();
        pickColumn(color, 4);
        assertTrue(color.mbEncoding);
        // The second pick lands while the first encode is still running; the later colour must be
        // what ends up in the style, the swatch and the picture.
        pickColumn(color, 0);
        JobTestSupport.waitFor(() -> !color.mbEncoding);
        // 0xff33b5e5 is the first column's colour.
        assertEquals(0xff33b5e5, color.mAdditonInfo.forgourndColor);
        assertEquals(0xff33b5e5, swatch(color, R.id.addcolor_fgcontainer));
        assertTrue(hasColor(color.mEncodeBitmap, 0xff33b5e5));

        pickColumn(color, 4);
        // Back during an encode stops it and hides the mask, but leaves the colour screen open.
        color.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        JobTestSupport.waitFor(() -> !color.mbEncoding);
        assertEquals(View.GONE, color.findViewById(R.id.addcolor_mask).getVisibility());
        assertFalse(color.isFinishing());
    }

    @Test
    public void aLongTitleWithLineBreaksIsCutToOneLine() {
        EncodeActivity encode = open(seed(NOTE, ParsedResultType.TEXT, BarcodeFormat.QR_CODE));
        EditText title = encode.findViewById(R.id.encode_title);
        // Two line breaks around a run of 400 W characters, far wider than the picture.
        title.setText("前台\n" + new String(new char[400]).replace('\0', 'W') + "\n");
        String shown = title.getText().toString();
        // Line breaks are removed, joining the lines, and the text is cut until it fits the big
        // picture width.
        assertTrue(shown, shown.startsWith("前台W") && !shown.contains("\n"));
        assertFalse(UrlGet.stringOutOfWidth(title, shown, encode.getResources().getDimensionPixelSize(R.dimen.encode_img_big)));
    }

    @Test
    public void logoAndColourEditsSurviveARotation() throws Exception {
        BarInfo record = seed(NOTE, ParsedResultType.TEXT, BarcodeFormat.QR_CODE);
        ActivityController<EncodeActivity> screen = Robolectric.buildActivity(EncodeActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), EncodeActivity.class).putExtra(EncodeActivity.EXTRA_INFO, record)).setup();
        JobTestSupport.waitFor(() -> screen.get().mbSuccess);
        EncodeActivity encode = screen.get();

        // a logo picked before the logo screen turns is still saved
        encode.findViewById(R.id.encode_btn_logo).performClick();
        // as on a device, the logo screen gets a copy of the record, not the picture screen's own
        Parcel parcel = Parcel.obtain();
        shadowOf(encode).getNextStartedActivity().writeToParcel(parcel, 0);
        // Rewinding with setDataPosition lets createFromParcel read the intent from the start.
        parcel.setDataPosition(0);
        ActivityController<AddIconActivity> logos = Robolectric.buildActivity(AddIconActivity.class,
                Intent.CREATOR.createFromParcel(parcel)).setup();
        JobTestSupport.waitFor(() -> logos.get().mProgressBar.getVisibility() == View.GONE);
        shadowOf((IconSelectView) logos.get().findViewById(R.id.addicon_defaultContainer)).performItemClick(1);
        // recreate rebuilds the logo screen between the tile pick and the confirm.
        logos.recreate();
        logos.get().findViewById(R.id.addicon_confirm).performClick();
        returnTo(encode, logos.get());
        assertEquals("boy_l", storedStyle(record.id).logoString);

        // the style row made before the picture screen turns is the one its title goes to
        encode.findViewById(R.id.encode_btn_color).performClick();
        AddColorActivity color = JobTestSupport.follow(encode);
        shadowOf(Looper.getMainLooper()).idle();
        pickColumn(color, 4);
        JobTestSupport.waitFor(() -> !color.mbEncoding);
        color.findViewById(R.id.addcolor_confirm).performClick();
        returnTo(encode, color);
        // recreate rebuilds the picture screen, so encode must be fetched again from the
        // controller before its title is set.
        screen.recreate();
        encode = screen.get();
        ((EditText) encode.findViewById(R.id.encode_title)).setText("前台");
        encode.findViewById(R.id.encode_back).performClick();
        AdditonInfo style = storedStyle(record.id);
        assertEquals("前台", style.titleString);
        assertEquals(0xffff4444, style.forgourndColor);
        assertEquals("boy_l", style.logoString);
    }
}
