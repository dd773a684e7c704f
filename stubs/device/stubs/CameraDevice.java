package stubs;

import android.hardware.Camera;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowCamera;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Paths;

/**
 * Stand-in (README, "Stand-ins") for the phone's camera device under the Camera1 API (a Robolectric
 * shadow of android.hardware.Camera, named in @Config(shadows = ...) or robolectric.properties):
 * focusing succeeds at once, and a picture taken is the JPEG file that the run names in the system
 * property {@value #PICTURE}.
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
}
