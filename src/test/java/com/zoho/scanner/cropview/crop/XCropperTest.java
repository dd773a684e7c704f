/*
 * Checks the crop editor end to end with native graphics. The first test draws a JPEG of a skewed
 * blue card with a red top band and loads it with its four corners given. It then rotates, filters
 * and saves it, and checks the saved bitmap's size and colours. The second test runs the document
 * filter alone on a grey page. Loading, filtering and saving answer through listeners, so each
 * helper stores the answer in an AtomicReference and polls it with await while main-looper work
 * runs.
 */
package com.zoho.scanner.cropview.crop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.os.Looper;

import com.zoho.scanner.cropview.filter.XImageFilter;

import georegression.struct.point.Point2D_F32;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Supplier;

/**
 * The crop editor from four given corners, with rotation and a filter: what the library offers beyond the app's
 * crop screen (CropViewActivityTest), which loads with edge detection and saves.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class XCropperTest {

    /**
     * Polls up to 800 times. Each pass advances the paused main looper by 20 ms of virtual time,
     * then sleeps 25 ms of real time so background threads can finish. If no value appears after
     * about 20 s, it returns null, and the caller's assertion then fails.
     */
    private static <T> T await(Supplier<T> value) throws InterruptedException {
        for (int i = 0; i < 800 && value.get() == null; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(25);
        }
        return value.get();
    }

    /** A grey photo with a card seen at an angle: the card is blue with a red band along its top edge. */
    private static File photo(Activity activity) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(800, 600, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.GRAY);
        Paint paint = new Paint();
        paint.setColor(Color.BLUE);
        // The card's corners run clockwise from top left; the test passes the same four points as
        // the crop corners.
        canvas.drawPath(quad(120, 80, 680, 120, 720, 540, 80, 500), paint);
        paint.setColor(Color.RED);
        // The band shares the card's top edge and reaches about 60 pixels down each side: from y
        // 80 to 140 on the left and from 120 to 180 on the right.
        canvas.drawPath(quad(120, 80, 680, 120, 683, 180, 115, 140), paint);
        File file = new File(activity.getFilesDir(), "photo.jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // JPEG is lossy, which is why the colour checks below allow a few levels of
            // difference.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
        }
        return file;
    }

    private static Path quad(float... xy) {
        Path path = new Path();
        path.moveTo(xy[0], xy[1]);
        for (int i = 2; i < xy.length; i += 2) {
            path.lineTo(xy[i], xy[i + 1]);
        }
        path.close();
        return path;
    }

    private static XCropper cropper(Activity activity) {
        XCropper cropper = new XCropper(activity);
        cropper.setCropPointsMovable(false);
        activity.setContentView(cropper);
        cropper.setLifeCycleListener(() -> true);
        return cropper;
    }

    private static String load(XCropper cropper, File file, List<Point2D_F32> corners) throws Exception {
        AtomicReference<String> loaded = new AtomicReference<>();
        cropper.setImageToCrop(file.getAbsolutePath(), corners, 0, 1, new ZImageCropProgressListener.ImageLoadedListener() {
            @Override
            public void imageLoadedSuccess() {
                // Success is recorded as an empty string, so load returns an empty string on
                // success, the failure message on failure, and null on timeout.
                loaded.set("");
            }

            @Override
            public void imageLoadedFailed(String message) {
                loaded.set(message);
            }
        }, 1, false);
        return await(loaded::get);
    }

    private static CroppedImageInfo save(XCropper cropper) throws Exception {
        AtomicReference<CroppedImageInfo> saved = new AtomicReference<>();
        AtomicReference<String> failed = new AtomicReference<>();
        cropper.saveCrop(true, new ZImageCropProgressListener.ImageCroppedListener() {
            @Override
            public void imageCroppedSuccess(CroppedImageInfo info) {
                saved.set(info);
            }

            @Override
            public void imageCroppedFailed(String message) {
                failed.set(message);
            }
        });
        // Waits for either callback, since only one of them fires; a failure message then fails
        // the test at once instead of surfacing as a null result.
        await(() -> saved.get() != null || failed.get() != null ? "" : null);
        assertNull(failed.get());
        return saved.get();
    }

    @Test
    public void theCardFromFourCornersIsStraightenedRotatedFilteredAndSaved() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        File file = photo(activity);
        XCropper cropper = cropper(activity);
        List<Point2D_F32> corners = new ArrayList<>(Arrays.asList(new Point2D_F32(120, 80),
                new Point2D_F32(680, 120), new Point2D_F32(720, 540), new Point2D_F32(80, 500)));
        assertEquals("", load(cropper, file, corners));

        // Rotates before filtering and saving, which is why the saved image comes out turned and
        // reports 90 degrees.
        cropper.rotate90Clockwise();
        AtomicReference<String> filtered = new AtomicReference<>();
        // Filtering also runs asynchronously, so its listener's answer is awaited in the same way
        // as the load's.
        cropper.setConvert(2, 1, new ZImageCropProgressListener.ImageFilterListener() {
            @Override
            public void imageFilterSuccess() {
                filtered.set("");
            }

            @Override
            public void imageFilterFailed() {
                filtered.set("failed");
            }
        });
        assertEquals("", await(filtered::get));
        CroppedImageInfo info = save(cropper);

        assertNotNull(info);
        assertEquals(90, info.getRotatedDegree());
        Bitmap saved = BitmapFactory.decodeFile(info.getSavedPath());
        // The card's top edge (560 wide) and left edge (420 high), turned a quarter clockwise.
        assertEquals(420, saved.getWidth(), 3);
        // With these corners, the top edge spans (120,80) to (680,120), about 561 pixels long, and
        // the left edge is about 422, both within 3 of the expected sizes.
        assertEquals(560, saved.getHeight(), 3);
        // Only the card is kept, grey: its red top band now runs down the right side, the blue body
        // fills the rest, and no background is left at the corners.
        int band = saved.getPixel(saved.getWidth() - 15, saved.getHeight() / 2);
        int card = saved.getPixel(15, saved.getHeight() / 2);
        // Grey means equal red and blue channels, within 3 levels, for both the band and the body.
        assertEquals(Color.red(band), Color.blue(band), 3);
        assertEquals(Color.red(card), Color.blue(card), 3);
        // The band and body must still differ by more than 30 levels, so the filter keeps the
        // contrast between them.
        assertTrue(Math.abs(Color.red(band) - Color.red(card)) > 30);
        assertEquals(Color.red(card), Color.red(saved.getPixel(15, 15)), 10);
        assertEquals(Color.red(card), Color.red(saved.getPixel(15, saved.getHeight() - 15)), 10);
        // The top-right corner must match the band, which confirms the turn went clockwise rather
        // than the other way.
        assertEquals(Color.red(band), Color.red(saved.getPixel(saved.getWidth() - 15, 15)), 10);
    }

    @Test
    public void theDocumentFilterKeepsAGreyPageGreyBesideARedMark() {
        Bitmap page = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(page);
        canvas.drawColor(Color.GRAY);
        Paint paint = new Paint();
        paint.setColor(Color.RED);
        canvas.drawRect(20, 20, 40, 40, paint);
        XImageFilter filter = new XImageFilter();
        filter.setBitmap(page);
        // Pixel (150,150) lies far from the red square drawn at 20 to 40, so it samples only the
        // grey page.
        int grey = filter.setConvertImage(XImageFilter.IMAGE_DOCUMENT_ENHANCED).getPixel(150, 150);
        // All three channels must agree within 6 levels, so the enhancement adds no colour cast to
        // the page.
        assertEquals(Color.red(grey), Color.green(grey), 6);
        assertEquals(Color.green(grey), Color.blue(grey), 6);
    }
}
