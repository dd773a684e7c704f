/*
 * Exercises the profile photo crop screen and the photo upload callback under Robolectric, with
 * native graphics so bitmaps are really drawn and read back. The first test writes a solid-colour
 * 300x200 PNG to app files and sets a current user. It then opens the screen with the file's URL,
 * waits until the crop view shows that colour, taps send, and reads the result from the shared
 * ImageUtilConfig instance. The second test calls UpdateProfileCallback's failure method directly
 * and checks that the error code reaches the PhotoUploadCallback.
 */
package com.zoho.accounts.zohoaccounts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;

import com.zoho.accounts.zohoaccounts.constants.PhotoUploadCallback;
import com.zoho.accounts.zohoaccounts.constants.PhotoVisibility;
import com.zoho.accounts.zohoutil.ImageUtilConfig;
import com.zoho.bcr.AppTestBase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.Map;

/** The profile photo crop screen, started with the photo's URL for the signed-in user. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ProfileCropActivityTest extends AppTestBase {
    /**
     * Draws the view into a bitmap of its own size and returns the centre pixel; the test polls
     * this until the photo has been drawn.
     */
    private static int shownCenter(PhotoCropView view) {
        Bitmap shown = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(shown));
        return shown.getPixel(shown.getWidth() / 2, shown.getHeight() / 2);
    }

    @Test
    public void thePhotoIsShownAndSendHandsItBackWithTheCropFrame() throws Exception {
        // One solid colour means the view's centre matches wherever the crop places the photo.
        Bitmap photo = Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888);
        new Canvas(photo).drawColor(Color.rgb(200, 40, 40));
        File file = new File(app.getFilesDir(), "photo.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            photo.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        IAMOAuth2SDK sdk = IAMOAuth2SDK.getInstance(app);
        // The screen is opened for a signed-in user; the finally block clears it again.
        sdk.setCurrentUser(new UserData("60000001", "ann@example.com", "ann", false, "us", "aaaserver.profile.READ",
                "https://accounts.zoho.com", true, null, false, false, "ann", ""));
        try {
            Activity screen = Robolectric.buildActivity(ProfileCropActivity.class,
                    new Intent(app, ProfileCropActivity.class).putExtra("imageUrl", Uri.fromFile(file).toString())).setup().get();
            PhotoCropView crop = screen.findViewById(R.id.crop_profile_ui);
            await(() -> shownCenter(crop) == Color.rgb(200, 40, 40));
            assertEquals(Color.rgb(200, 40, 40), shownCenter(crop));

            tap(screen.findViewById(R.id.send_image));
            assertTrue(screen.isFinishing());
            assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
            // The image handed back keeps the full 300 px width; only the frame describes the
            // crop.
            assertEquals(300, ImageUtilConfig.Companion.getInstance().getImage().getWidth());
            // The expected frame is the largest centred square of the 300x200 photo: side 200, x =
            // (300 - 200) / 2 = 50, y = 0.
            Map<String, Integer> frame = new HashMap<>();
            frame.put("x", 50);
            frame.put("y", 0);
            frame.put("width", 200);
            frame.put("height", 200);
            assertEquals(frame, ImageUtilConfig.Companion.getInstance().getImageCoordinates());
        } finally {
            // Runs even when an assertion fails, so the current user does not leak into later
            // tests.
            sdk.setCurrentUser(null);
        }
    }

    /** A photo upload whose token fetch fails tells the photo's caller that it failed. */
    @Test
    public void aPhotoUploadWhoseTokenFetchFailsIsReportedAsFailed() {
        // A one-element array lets the anonymous callback store the code the test reads back.
        IAMErrorCodes[] failed = new IAMErrorCodes[1];
        PhotoUploadCallback photo = new PhotoUploadCallback() {
            @Override
            public void onPhotoUploadInitiated() {
            }

            @Override
            public void onPhotoUploadComplete() {
            }

            @Override
            public void onPhotoUploadFailed(IAMErrorCodes errorCodes) {
                failed[0] = errorCodes;
            }
        };
        // onTokenFetchFailed is called directly, as a failed token fetch would; the one-byte array
        // is only a placeholder photo.
        new UpdateProfileCallback(app, new byte[]{1}, photo, PhotoVisibility.ONLY_ME, IAMOAuth2SDKImpl.Companion.getInstance(app))
                .onTokenFetchFailed(IAMErrorCodes.general_error);
        assertEquals(IAMErrorCodes.general_error, failed[0]);
    }
}
