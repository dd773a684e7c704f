package stubs;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.hardware.Camera;
import android.os.Handler;
import android.os.Looper;
import android.view.TextureView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowView;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;

/**
 * Stand-in (README, "Stand-ins") for the phone's camera device under the Camera1 API (a Robolectric
 * shadow of android.hardware.Camera, named in @Config(shadows = ...) or robolectric.properties):
 * focusing succeeds at once, and a picture taken is the JPEG file that the run names in the system
 * property {@value #PICTURE}; once the preview starts, that picture at the preview size goes to the
 * preview callback as an NV21 frame, and the preview surface ({@link Preview}) shows that picture.
 */
@Implements(Camera.class)
public class CameraDevice extends ShadowCamera {
    public static final String PICTURE = "stubs.camera.picture";

    @RealObject
    private Camera camera;

    @Implementation
    @Override
    protected void autoFocus(Camera.AutoFocusCallback callback) {
        callback.onAutoFocus(true, camera);
    }

    @Implementation
    @Override
    protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, Camera.PictureCallback jpeg) {
        byte[] picture;
        try {
            picture = Files.readAllBytes(Paths.get(System.getProperty(PICTURE)));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        if (shutter != null) {
            shutter.onShutter();
        }
        if (jpeg != null) {
            jpeg.onPictureTaken(picture, camera);
        }
    }

    @Implementation
    @Override
    protected void startPreview() {
        super.startPreview();
        new Handler(Looper.getMainLooper()).post(() -> {
            if (isPreviewing() && System.getProperty(PICTURE) != null) {
                invokePreviewCallback(frame());
            }
        });
    }

    private byte[] frame() {
        Camera.Size size = camera.getParameters().getPreviewSize();
        Bitmap picture = Bitmap.createScaledBitmap(BitmapFactory.decodeFile(System.getProperty(PICTURE)),
                size.width, size.height, true);
        int[] pixels = new int[size.width * size.height];
        picture.getPixels(pixels, 0, size.width, 0, 0, size.width, size.height);
        byte[] nv21 = new byte[pixels.length * 3 / 2];
        Arrays.fill(nv21, pixels.length, nv21.length, (byte) 128);
        for (int i = 0; i < pixels.length; i++) {
            int r = Color.red(pixels[i]), g = Color.green(pixels[i]), b = Color.blue(pixels[i]);
            nv21[i] = (byte) (((66 * r + 129 * g + 25 * b + 128) >> 8) + 16);
        }
        return nv21;
    }

    /** The camera's preview surface (a shadow of TextureView): it shows the picture at the view's size. */
    @Implements(TextureView.class)
    public static class Preview extends ShadowView {
        @RealObject
        private TextureView view;

        @Implementation
        protected Bitmap getBitmap() {
            String file = System.getProperty(PICTURE);
            if (file == null) {
                return null;
            }
            Bitmap picture = BitmapFactory.decodeFile(file);
            return view.getWidth() > 0 && view.getHeight() > 0
                    ? Bitmap.createScaledBitmap(picture, view.getWidth(), view.getHeight(), true) : picture;
        }
    }
}
