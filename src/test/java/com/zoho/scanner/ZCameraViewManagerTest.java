package com.zoho.scanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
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

import com.zoho.scanner.listeners.ZCameraCallback;
import com.zoho.scanner.model.ImageBitmapModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.atomic.AtomicReference;

import stubs.CameraDevice;

/** The camera screen's capture in manual mode, with the camera device handing over a picture file. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class, shadows = CameraDevice.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ZCameraViewManagerTest {

    private static TextureView findTexture(View view) {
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
    public void aManualCaptureDeliversThePreviewAndThePicture() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        shadowOf(activity.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_ANY, true);
        Bitmap picture = Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888);
        new Canvas(picture).drawColor(Color.rgb(200, 40, 40));
        File file = new File(activity.getFilesDir(), "camera.jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            picture.compress(Bitmap.CompressFormat.JPEG, 95, out);
        }
        System.setProperty(CameraDevice.PICTURE, file.getAbsolutePath());

        AtomicReference<ImageBitmapModel> captured = new AtomicReference<>();
        AtomicReference<ImageBitmapModel> preview = new AtomicReference<>();
        AtomicReference<String> failed = new AtomicReference<>();
        ZCameraViewManager camera = new ZCameraViewManager(activity);
        camera.setImageCaptureCallback(new ZCameraCallback.CameraImageCallback() {
            @Override
            public void onImageCaptured(ImageBitmapModel imageModel) {
                captured.set(imageModel);
            }

            @Override
            public void onImageFailed(String errorMessage) {
                failed.set(errorMessage);
            }

            @Override
            public void onPreviewImageCaptured(ImageBitmapModel imageModel) {
                preview.set(imageModel);
            }
        });
        camera.setCameraMode(1);
        camera.setAspectRatio("4:3");
        activity.setContentView(camera);
        camera.start();
        // The display makes the preview surface available.
        TextureView texture = findTexture(camera);
        assertNotNull(texture);
        texture.getSurfaceTextureListener().onSurfaceTextureAvailable(new SurfaceTexture(0), 480, 640);

        camera.captureImage();
        for (int i = 0; i < 400 && captured.get() == null && failed.get() == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }

        assertNull(failed.get());
        assertNotNull(preview.get());
        Bitmap image = captured.get().getUnCroppedBitmap();
        assertEquals(640, image.getWidth());
        assertEquals(480, image.getHeight());
        int center = image.getPixel(320, 240);
        assertEquals(200, Color.red(center), 8);
        assertEquals(40, Color.green(center), 8);
    }
}
