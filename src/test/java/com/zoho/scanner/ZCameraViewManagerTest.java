/*
 * Exercises the scanner's camera views under Robolectric with native graphics, where the
 * CameraDevice shadow supplies frames from a picture file named by a system property. The first
 * test draws a vCard QR code into a JPEG, starts ZohoScanEngine, attaches a ZCameraViewManager,
 * fires the texture-available callback itself, and pumps the main looper until the barcode
 * callback fires. The other two tests check that a caption is shown on a CameraXManager and that
 * starting the edge engine registers the card-scan receiver.
 */
package com.zoho.scanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.SurfaceTexture;
import android.os.Looper;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.zoho.android.cardscanner.R;
import com.zoho.scanner.listeners.RecognizerInitListener;
import com.zoho.scanner.model.BarcodeDataModel;
import com.zoho.scanner.xcamera.CameraXManager;
import com.zoho.scanner.zocr.ZohoScanEngine;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicReference;

import stubs.CameraDevice;

/** The camera's live barcode reading, with the camera device handing over a picture file (captures: ZCameraTest). */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class, shadows = CameraDevice.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ZCameraViewManagerTest {

    /**
     * Searches depth-first in child order and returns the first TextureView found, or null if
     * there is none.
     */
    public static TextureView findTexture(View view) {
        if (view instanceof TextureView) {
            return (TextureView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextureView found = findTexture(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void aQrCodeInTheLiveFramesGivesItsContact() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        shadowOf(activity.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_ANY, true);
        String vcard = "BEGIN:VCARD\nVERSION:3.0\nN:Doe;Jane\nFN:Jane Doe\nORG:Acme Corp\nEMAIL:jane@acme.example\nEND:VCARD";
        BitMatrix matrix = new QRCodeWriter().encode(vcard, BarcodeFormat.QR_CODE, 480, 480);
        // The white 640x480 picture holds the 480x480 code at x offset 80, which centres it
        // horizontally: (640 - 480) / 2 = 80.
        Bitmap picture = Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888);
        new Canvas(picture).drawColor(Color.WHITE);
        for (int y = 0; y < 480; y++) {
            for (int x = 0; x < 480; x++) {
                picture.setPixel(x + 80, y, matrix.get(x, y) ? Color.BLACK : Color.WHITE);
            }
        }
        File file = new File(activity.getFilesDir(), "camera.jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            picture.compress(Bitmap.CompressFormat.JPEG, 95, out);
        }
        // The shadow reads the file path from this property, so it is set before the camera
        // starts.
        System.setProperty(CameraDevice.PICTURE, file.getAbsolutePath());
        // As the app starts the scanner: the engine (and with it the barcode reader), then the camera.
        ZohoScanEngine.createInstance(activity.getApplication(), activity.getString(R.string.bcr_key), null)
                .startEngine(activity.getApplication(), new RecognizerInitListener() {
                    @Override
                    public void onInitSuccess(String message) {
                    }

                    @Override
                    public void onInitError(String message, int errorCode) {
                    }
                });

        AtomicReference<BarcodeDataModel> barcode = new AtomicReference<>();
        ZCameraViewManager camera = new ZCameraViewManager(activity);
        // The first decoded barcode is stored in the reference that the loop below polls.
        camera.setBarcodeResultCallback(barcode::set);
        camera.setCameraMode(3);
        activity.setContentView(camera);
        camera.start();
        TextureView texture = findTexture(camera);
        assertNotNull(texture);
        // Robolectric provides no real surface, so the test calls the view's listener itself with
        // a SurfaceTexture at 480x640.
        texture.getSurfaceTextureListener().onSurfaceTextureAvailable(new SurfaceTexture(0), 480, 640);
        // Up to 400 rounds of idling the main looper and sleeping 25 ms, about 10 seconds, ending
        // early once a barcode arrives.
        for (int i = 0; i < 400 && barcode.get() == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }

        assertNotNull(barcode.get());
        assertEquals("QR_CODE", barcode.get().getFormat());
        assertEquals(vcard, barcode.get().getContent());
        // The name and email come from the vCard's FN and EMAIL lines.
        assertEquals("Jane Doe", barcode.get().getBarcodeContactInfoData().getName()[0]);
        assertEquals("jane@acme.example", barcode.get().getBarcodeContactInfoData().getEmail()[0]);
    }

    @Test
    public void aCameraBuiltFromLayoutAttributesShowsItsCaption() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // An empty attribute set goes through the constructor used when the view is inflated from
        // a layout.
        CameraXManager camera = new CameraXManager(activity, Robolectric.buildAttributeSet().build());
        camera.setCameraMode(2);
        camera.setCaptionTitle("Hold still");
        ArrayList<View> shown = new ArrayList<>();
        // findViewsWithText collects views whose text contains the caption, and exactly one match
        // means it appears once.
        camera.findViewsWithText(shown, "Hold still", View.FIND_VIEWS_WITH_TEXT);
        assertEquals(1, shown.size());
    }

    @Test
    public void startingTheEdgeEngineStartsTheReceivers() {
        android.app.Application app = RuntimeEnvironment.getApplication();
        // The engine is shared by the whole process: other tests may have created and started it.
        ZohoScanEngine engine = ZohoScanEngine.createInstance(app, app.getString(R.string.bcr_key), null);
        engine.startEdgeEngine(app, new RecognizerInitListener() {
            @Override
            public void onInitSuccess(String message) {
            }

            @Override
            public void onInitError(String message, int errorCode) {
            }
        });
        // The check passes only if the receiver can be looked up by its full class name after the
        // edge engine has started.
        assertNotNull(engine.getRecognizerInstance("com.zoho.scanner.card.receiver.ZCardScanReceiver"));
    }
}
