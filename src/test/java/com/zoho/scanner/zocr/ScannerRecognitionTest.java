/*
 * Checks barcode recognition as the app requests it. setUp starts ML Kit and then the scan engine
 * with the app's key from resources. The test encodes a vCard as a QR code with ZXing and paints
 * it into a bitmap. It then asks the recognition manager to read the bitmap while a local
 * StubServer records analytics. createInstance and startEngine must run before any request,
 * because requests reach the engine through ZohoScanEngine.getInstance().
 */
package com.zoho.scanner.zocr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;

import com.google.mlkit.common.sdkinternal.MlKitContext;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.zoho.android.cardscanner.R;
import com.zoho.scanner.barcode.model.BarcodeData;
import com.zoho.scanner.listeners.RecognizerInitListener;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Supplier;

import stubs.MediaStoreImages;
import stubs.ScannerAnalyticsServer;
import stubs.StubServer;

/** The scanner's recognition as the app calls it: the engine started with the app's key, then a request. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class, shadows = MediaStoreImages.class) // a bare application, so that only the part under test starts (BCRApplication starts them all)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ScannerRecognitionTest {
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Robolectric starts no content provider by itself: do what ML Kit's start-up provider does.
        MlKitContext.initializeIfNeeded(app);
        // Neither start-up outcome is checked here; a failed start shows only through the
        // recognition assertions.
        ZohoScanEngine.createInstance(app, app.getString(R.string.bcr_key), null).startEngine(app, new RecognizerInitListener() {
            @Override
            public void onInitSuccess(String message) {
            }

            @Override
            public void onInitError(String message, int errorCode) {
            }
        });
    }

    /**
     * Polls up to 6000 times, running all queued main-looper work and sleeping 50 ms each time.
     * That is about five minutes of real time before it gives up and returns null.
     */
    private static <T> T await(Supplier<T> value) throws InterruptedException {
        for (int i = 0; i < 6000 && value.get() == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        return value.get();
    }

    private RecognitionResult recognizeBarcode(Object image) throws InterruptedException {
        AtomicReference<RecognitionResult> result = new AtomicReference<>();
        RecognitionIntent<Object> intent = new RecognitionIntent<>(image, 0, app);
        // The result callback stores the answer in the reference, and await hands it back, or null
        // on timeout.
        ZohoScanEngine.getInstance().getRecognitionManager(app).recognizeBarcode(intent, result::set);
        return await(result::get);
    }

    @Test
    public void aVCardQrCodeInAStillImageGivesItsContactAndTheEventReachesAnalytics() throws Exception {
        String vcard = "BEGIN:VCARD\nVERSION:3.0\nN:Doe;Jane\nFN:Jane Doe\nORG:Acme Corp\nTEL;TYPE=WORK:+1 555 0100\n"
                + "EMAIL:jane@acme.example\nEND:VCARD";
        // The matrix is already scaled to 600 by 600, so each cell maps to one pixel: true cells
        // become black and the rest white.
        BitMatrix matrix = new QRCodeWriter().encode(vcard, BarcodeFormat.QR_CODE, 600, 600);
        Bitmap qr = Bitmap.createBitmap(600, 600, Bitmap.Config.ARGB_8888);
        for (int y = 0; y < 600; y++) {
            for (int x = 0; x < 600; x++) {
                qr.setPixel(x, y, matrix.get(x, y) ? Color.BLACK : Color.WHITE);
            }
        }

        // The server starts before the request so the analytics event has somewhere to go. The
        // finally block stops it even if waiting throws.
        StubServer server = StubServer.start();
        ScannerAnalyticsServer analytics = ScannerAnalyticsServer.register(server);
        RecognitionResult result;
        List<String> events;
        try {
            result = recognizeBarcode(qr);
            // Waits until the analytics server has received at least one payload, giving the list,
            // or null after the timeout.
            events = await(() -> analytics.payloads().isEmpty() ? null : analytics.payloads());
        } finally {
            server.stop();
        }

        assertNotNull(result);
        assertTrue(result.isSuccess());
        BarcodeData barcode = (BarcodeData) result.getResult();
        assertEquals("QR_CODE", barcode.getFormat());
        assertEquals(vcard, barcode.getContent());
        // The contact name comes back as an array, and the first entry holds the FN value.
        assertEquals("Jane Doe", barcode.getBarcodeContactInfoData().getName()[0]);
        assertEquals("Acme Corp", barcode.getBarcodeContactInfoData().getOrg());
        assertEquals("jane@acme.example", barcode.getBarcodeContactInfoData().getEmail()[0]);
        assertNotNull(events);
        // The payload itself is the assertion message, so a mismatch prints what was actually
        // sent.
        assertTrue(events.get(0), events.get(0).contains("\"event\":\"BAR_CODE_RECOGNITION\""));
    }
}
