/*
 * Drives the crop screen under Robolectric with native graphics, so bitmaps are really drawn,
 * encoded and decoded. The test writes a synthetic JPEG capture and launches the screen with that
 * file's path as the "cardPath" extra. It waits for the loading dialog to close, taps proceed,
 * then waits for the screen to finish. The checks are: an OK result that points back at the same
 * path, file bytes that differ from the capture, and a decoded image still 800 by 600 with grey at
 * a corner and blue at the centre.
 */
package com.zoho.bcr.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;

import com.zoho.android.cardscanner.R;
import com.zoho.bcr.AppTestBase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Arrays;

/** The crop screen as the camera screen opens it after a manual capture. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CropViewActivityTest extends AppTestBase {

    /** The edge detector finds no document, so the crop keeps the whole picture and saves it over the capture. */
    @Test
    public void savingWithNoEdgeFoundReturnsTheWholePictureUnderTheCapturePath() throws Exception {
        // A grey photo with a blue card seen at an angle.
        Bitmap photo = Bitmap.createBitmap(800, 600, Bitmap.Config.ARGB_8888);
        // The canvas draws straight into the photo's pixels, so what is painted below is what gets
        // compressed.
        Canvas canvas = new Canvas(photo);
        canvas.drawColor(Color.GRAY);
        // The corners (120,80), (680,120), (720,540) and (80,500) make a skewed quadrilateral
        // rather than an axis-aligned box, and the centre (400,300) lies inside it, which the last
        // pixel checks rely on.
        Path card = new Path();
        card.moveTo(120, 80);
        card.lineTo(680, 120);
        card.lineTo(720, 540);
        card.lineTo(80, 500);
        card.close();
        Paint paint = new Paint();
        paint.setColor(Color.BLUE);
        canvas.drawPath(card, paint);
        File file = new File(app.getFilesDir(), "capture.jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // Quality 90 JPEG is lossy, which is why the colour checks below allow a tolerance of
            // 3 per channel.
            photo.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // The capture's bytes are kept so the test can show later that the screen rewrote the file
        // rather than leaving it as it was.
        byte[] captured = Files.readAllBytes(file.toPath());

        Activity screen = Robolectric.buildActivity(CropViewActivity.class,
                new Intent(app, CropViewActivity.class).putExtra("cardPath", file.getAbsolutePath())).setup().get();
        // This is read right after setup, while the loading dialog is still the latest one shown;
        // the test fails here if none was shown.
        Dialog progress = ShadowDialog.getLatestDialog();
        assertNotNull(progress);
        // The crop loads in the background, so proceed is only tapped once the dialog has gone and
        // the crop is ready.
        await(() -> !progress.isShowing());
        assertFalse(progress.isShowing());
        tap(screen.findViewById(R.id.proceed_btn));
        // Saving may finish after the tap returns, so the test polls until finish() has been
        // called.
        await(screen::isFinishing);

        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        String path = shadowOf(screen).getResultIntent().getStringExtra("cardPath");
        assertEquals(file.getAbsolutePath(), path);
        // The saved crop, written over the capture: all of the picture, background and card.
        assertFalse(Arrays.equals(captured, Files.readAllBytes(file.toPath())));
        Bitmap saved = BitmapFactory.decodeFile(path);
        assertEquals(800, saved.getWidth());
        assertEquals(600, saved.getHeight());
        // (5,5) lies outside the drawn card and (400,300) inside it, so a whole-picture crop must
        // keep grey at the first and blue (red 0, blue 255) at the second.
        int background = saved.getPixel(5, 5);
        int inside = saved.getPixel(400, 300);
        assertEquals(Color.red(Color.GRAY), Color.red(background), 3);
        assertEquals(Color.blue(Color.GRAY), Color.blue(background), 3);
        assertEquals(0, Color.red(inside), 3);
        assertEquals(255, Color.blue(inside), 3);
    }
}
