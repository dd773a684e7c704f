/*
 * Checks that the card-extraction screen, opened offline on a card image the test draws, finishes
 * with a result and a parsed contact. Before each test, setUp starts ML Kit's context and the scan
 * engine with the app's key, and records any init error code in initError. The test draws black
 * text on a white bitmap, saves it as a JPEG in the app's files, and opens the screen with that
 * path and the offline flag. It pumps the main looper until the screen finishes. It then reads the
 * result code, the contact that RecognitionService holds in a static field, and the preview path
 * in the result intent.
 */
package com.zoho.bcr.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Looper;

import com.google.mlkit.common.sdkinternal.MlKitContext;
import com.zoho.android.cardscanner.R;
import com.zoho.bcr.AppTestBase;
import com.zoho.bcr.abbyy.RecognitionService;
import com.zoho.scanner.listeners.RecognizerInitListener;
import com.zoho.scanner.model.BCRContact;
import com.zoho.scanner.zocr.ZohoScanEngine;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.concurrent.atomic.AtomicInteger;

import stubs.MediaStoreImages;

/** The extraction screen that the camera opens on a captured card, with the engine the camera starts. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = MediaStoreImages.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BusinessCardExtractionTest extends AppTestBase {
    /**
     * Error code passed to onInitError by the engine. It stays 0 if that callback never runs,
     * which makes the test's first assertion fail.
     */
    private final AtomicInteger initError = new AtomicInteger();

    @Before
    public void setUp() {
        // Robolectric starts no content provider by itself: do what ML Kit's start-up provider does.
        MlKitContext.initializeIfNeeded(app);
        // As the camera screen starts the engine, with the app's key.
        ZohoScanEngine.createInstance(app, app.getString(R.string.bcr_key), null).startEngine(app, new RecognizerInitListener() {
            @Override
            public void onInitSuccess(String message) {
            }

            @Override
            public void onInitError(String message, int errorCode) {
                initError.set(errorCode);
            }
        });
    }

    @Test
    public void anOfflineCardIsReadByTheFallbackOnceTheEngineRefusesItsLicence() throws Exception {
        // A 1000 by 600 white card with bold black lines at 60 to 64 px. Each line starts at x 60,
        // and each baseline sits 110 or 130 pixels below the one before (120, 230, 360, 470).
        Bitmap card = Bitmap.createBitmap(1000, 600, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(card);
        canvas.drawColor(Color.WHITE);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.BLACK);
        paint.setTypeface(Typeface.DEFAULT_BOLD);
        paint.setTextSize(64);
        canvas.drawText("Jane Doe", 60, 120, paint);
        paint.setTextSize(60);
        canvas.drawText("Acme Corp", 60, 230, paint);
        canvas.drawText("jane@acme.example", 60, 360, paint);
        canvas.drawText("800-234-7890", 60, 470, paint);
        // The screen takes a file path, not a bitmap, so the card is written as a JPEG at quality
        // 95. Try-with-resources closes the file before the screen reads it.
        File original = new File(app.getFilesDir(), "card_original.jpg");
        try (FileOutputStream out = new FileOutputStream(original)) {
            card.compress(Bitmap.CompressFormat.JPEG, 95, out);
        }
        Intent intent = new Intent(app, BusinessCardExtractionActivity.class)
                .putExtra("extra_original_image_path", original.getPath())
                .putExtra("extra_is_online", false);

        Activity screen = Robolectric.buildActivity(BusinessCardExtractionActivity.class, intent).setup().get();
        // Up to 3000 rounds, each advancing the main looper 50 ms and sleeping 20 ms of real time
        // (at most about 60 s of sleep), so background recognition can post back. The loop stops
        // as soon as the screen finishes.
        for (int i = 0; i < 3000 && !screen.isFinishing(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(20);
        }

        assertEquals(101, initError.get()); // "APP Key Error": the engine refused
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        BCRContact contact = RecognitionService.businessCardResult;
        // The card's full recognised text is the assertion message, so a misread shows what was
        // actually read.
        assertEquals(contact.getCardString(), "jane@acme.example", contact.getEmail().get(0).getEmail());
        assertEquals("800-234-7890", contact.getPhone().get(0).getPhone());
        // The offline fallback's parser takes e-mails and phones by pattern; name and company stay in the card's text.
        assertTrue(contact.getCardString(), contact.getCardString().contains("Jane Doe"));
        assertTrue(contact.getCardString(), contact.getCardString().contains("Acme Corp"));
        // The result intent must carry the path of a preview image that exists on disk.
        String preview = shadowOf(screen).getResultIntent().getStringExtra("result_card_path");
        assertTrue(preview, new File(preview).isFile());
    }
}
