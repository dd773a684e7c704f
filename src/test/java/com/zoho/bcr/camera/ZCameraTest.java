/*
 * Robolectric tests of the camera screen, using a stub camera device that hands back a saved
 * solid-blue JPEG. setUp grants the camera and storage permissions, writes that picture, adds an
 * accelerometer, builds the screen and reports its preview surface as available. The capture tests
 * tap a control, wait for the next screen the camera starts, and check that the image paths in
 * that intent hold the blue picture. The motion test feeds accelerometer readings through tilt and
 * reads the preview's edge-search flag after each phase.
 */
package com.zoho.bcr.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.SurfaceTexture;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.view.TextureView;
import android.view.View;

import com.zoho.android.cardscanner.R;
import com.zoho.bcr.AppTestBase;
import com.zoho.bcr.activities.BusinessCardExtractionActivity;
import com.zoho.bcr.activities.CropViewActivity;
import com.zoho.scanner.ZCameraViewManagerTest;
import com.zoho.scanner.camera.ZCameraView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import stubs.CameraDevice;

/** The camera screen as the app opens it: a card captured in auto-edge mode and in manual mode. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {CameraDevice.class, CameraDevice.Preview.class})
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ZCameraTest extends AppTestBase {
    // The screen under test, built fresh in setUp, with its preview surface already reported as
    // available.
    private ZCamera camera;

    @Before
    public void setUp() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_ANY, true);
        // A flat 640x480 picture in rgb(30, 90, 200), so a saved copy can be recognised by its
        // centre pixel even after scaling or JPEG loss.
        Bitmap card = Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888);
        new Canvas(card).drawColor(Color.rgb(30, 90, 200));
        File file = new File(app.getFilesDir(), "camera.jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            card.compress(Bitmap.CompressFormat.JPEG, 95, out);
        }
        // Set before the screen is built, so the stub camera already has the card to deliver at
        // the first capture.
        System.setProperty(CameraDevice.PICTURE, file.getAbsolutePath());
        // Added before the screen is built, so the screen's listeners and tilt's getDefaultSensor
        // lookup both reach this sensor.
        shadowOf(app.getSystemService(SensorManager.class)).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));

        camera = Robolectric.buildActivity(ZCamera.class).setup().get();
        TextureView texture = ZCameraViewManagerTest.findTexture(camera.getWindow().getDecorView());
        assertNotNull(texture);
        // Robolectric creates no real surface, so the listener is called by hand with a 480x640
        // portrait size to let the preview start.
        texture.getSurfaceTextureListener().onSurfaceTextureAvailable(new SurfaceTexture(0), 480, 640);
    }

    // After the tap, this polls up to 400 rounds of idling the looper and sleeping 25 ms, about 10
    // seconds in all, and fails if no screen has been started by then.
    private Intent nextActivityAfterClicking(int id) throws InterruptedException {
        // What the start opened (e.g. the app lock of a fresh install) is not the capture's.
        while (shadowOf(camera).getNextStartedActivity() != null) {
            shadowOf(Looper.getMainLooper()).idle();
        }
        tap(camera.findViewById(id));
        Intent next = null;
        for (int i = 0; i < 400 && next == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
            next = shadowOf(camera).getNextStartedActivity();
        }
        assertNotNull(next);
        return next;
    }

    // The decoded centre pixel must be near red 30 and blue 200, each within 10 to allow for JPEG
    // loss. A file that doesn't decode fails with its path as the message.
    private static void assertIsTheCard(String path) {
        Bitmap saved = BitmapFactory.decodeFile(path);
        assertNotNull(path, saved);
        int center = saved.getPixel(saved.getWidth() / 2, saved.getHeight() / 2);
        assertEquals(30, Color.red(center), 10);
        assertEquals(200, Color.blue(center), 10);
    }

    /** The screen starts in auto-edge mode; with no document edge found, the whole picture goes to extraction. */
    @Test
    public void anAutoEdgeCaptureSavesTheOriginalAndPreviewForExtraction() throws Exception {
        Intent next = nextActivityAfterClicking(R.id.camera_capture_layout);

        assertEquals(BusinessCardExtractionActivity.class.getName(), next.getComponent().getClassName());
        assertIsTheCard(next.getStringExtra("extra_original_image_path"));
        assertIsTheCard(next.getStringExtra("extra_preview_image_path"));
    }

    /** One accelerometer reading: gravity along z, and x pushing the phone sideways. */
    private void tilt(float x) {
        SensorManager sensors = app.getSystemService(SensorManager.class);
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER)).setValues(new float[]{x, 0f, 9.8f}).build());
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Auto-edge mode looks for the card's edges while the phone is held still, and stops while it moves. */
    @Test
    public void movingThePhoneStopsTheEdgeSearchAndHoldingItStillStartsItAgain() throws Exception {
        // The texture is nested inside the ZCameraView, so the loop walks up its parents to reach
        // the view whose edge flag is read.
        View view = ZCameraViewManagerTest.findTexture(camera.getWindow().getDecorView());
        while (!(view instanceof ZCameraView)) {
            view = (View) view.getParent();
        }
        ZCameraView preview = (ZCameraView) view;
        // Two rounds show that the search starts again after the phone moves, not just that it
        // starts once.
        for (int still = 0; still < 2; still++) {
            // Twelve readings at x = 0, then 600 ms of both wall-clock and looper time and one
            // more reading, give the screen a run of still samples before the flag is read.
            for (int i = 0; i < 12; i++) {
                tilt(0f);
            }
            Thread.sleep(600);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
            tilt(0f);
            assertTrue(preview.isEdgeEnable());

            // A sideways reading of 50, far from the still readings of 0, must switch the search
            // off.
            tilt(50f);
            assertFalse(preview.isEdgeEnable());
        }
    }

    @Test
    public void aManualModeCaptureOpensTheCropScreenOnThePicture() throws Exception {
        // In manual mode the capture comes from a different control, camera_capture_btn, and the
        // picture goes to the crop screen instead of extraction.
        tap(camera.findViewById(R.id.camera_manual_auto_container));

        Intent next = nextActivityAfterClicking(R.id.camera_capture_btn);

        assertEquals(CropViewActivity.class.getName(), next.getComponent().getClassName());
        assertIsTheCard(next.getStringExtra("cardPath"));
    }
}
