package com.zoho.bcr.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;

import com.google.mlkit.common.sdkinternal.MlKitContext;
import com.zoho.android.cardscanner.R;
import com.zoho.bcr.AppTestBase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Arrays;

import stubs.MediaStoreImages;

/** The contact's image editor as the edit screen opens it: the card's face found, the crop saved to the thumbnail. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = MediaStoreImages.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EditImageActivityTest extends AppTestBase {

    @Before
    public void setUp() throws Exception {
        // Robolectric starts no content provider by itself: do what ML Kit's start-up provider does.
        MlKitContext.initializeIfNeeded(app);
    }

    /**
     * The screen loads the crop only once a face is found; the face's box is the first guess at the corners, which
     * edge detection replaces, and with no edge found they are the whole picture.
     */
    @Test
    public void doneSavesTheWholePictureToTheThumbnailPath() throws Exception {
        // A plain face on a dark ground, drawn small and enlarged smoothly, as a photo's shading would be.
        Bitmap small = Bitmap.createBitmap(200, 150, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(small);
        canvas.drawColor(Color.rgb(40, 40, 40));
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.rgb(220, 180, 150));
        canvas.drawOval(new RectF(70, 37.5f, 130, 112.5f), paint);
        paint.setColor(Color.rgb(40, 40, 40));
        canvas.drawRect(88.3f, 59f, 95.7f, 61.4f, paint);
        canvas.drawRect(104.3f, 59f, 111.7f, 61.4f, paint);
        paint.setColor(Color.rgb(30, 30, 30));
        canvas.drawOval(new RectF(86, 64, 98, 68.2f), paint);
        canvas.drawOval(new RectF(102, 64, 114, 68.2f), paint);
        paint.setColor(Color.rgb(160, 120, 100));
        canvas.drawOval(new RectF(98.2f, 81.6f, 101.8f, 83.4f), paint);
        paint.setColor(Color.rgb(120, 60, 60));
        canvas.drawOval(new RectF(95.2f, 93, 104.8f, 95.4f), paint);
        Bitmap photo = Bitmap.createScaledBitmap(small, 800, 600, true);
        File card = new File(app.getFilesDir(), "card.jpg");
        try (FileOutputStream out = new FileOutputStream(card)) {
            photo.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        File thumb = new File(app.getFilesDir(), "thumb.jpg");
        Intent intent = new Intent(app, EditImageActivity.class)
                .putExtra("filePath", card.getAbsolutePath())
                .putExtra("savefilePath", thumb.getAbsolutePath());

        Activity screen = Robolectric.buildActivity(EditImageActivity.class, intent).setup().get();
        await(() -> ShadowToast.getLatestToast() != null);
        assertEquals("onImageLoaded Success", ShadowToast.getTextOfLatestToast());
        tap(screen.findViewById(R.id.edit_btn));
        await(screen::isFinishing);

        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        String path = shadowOf(screen).getResultIntent().getStringExtra("filePath");
        assertEquals(thumb.getAbsolutePath(), path);
        Bitmap saved = BitmapFactory.decodeFile(path);
        assertEquals(800, saved.getWidth());
        assertEquals(600, saved.getHeight());
        // Not the face's box: the dark ground around the face is kept. And it is the saved crop, not the copy the
        // screen loaded.
        assertEquals(40, Color.red(saved.getPixel(20, 20)), 8);
        assertEquals(220, Color.red(saved.getPixel(400, 420)), 8);
        assertFalse(Arrays.equals(Files.readAllBytes(card.toPath()), Files.readAllBytes(thumb.toPath())));
    }
}
