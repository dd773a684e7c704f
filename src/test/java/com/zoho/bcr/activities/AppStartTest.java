package com.zoho.bcr.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.os.Looper;

import androidx.fragment.app.Fragment;

import com.zoho.android.cardscanner.R;
import com.zoho.bcr.AppTestBase;
import com.zoho.bcr.camera.ZCamera;
import com.zoho.bcr.fragments.OnBoardingFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The app's start from its launcher: BCRApplication, then InitActivity and the screen it leads to. */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest extends AppTestBase {
    @Test
    public void theFirstStartShowsTheOnboardingAndGetStartedOpensTheCamera() {
        InitActivity init = Robolectric.buildActivity(InitActivity.class).setup().get();
        Fragment onboarding = init.getSupportFragmentManager().findFragmentById(R.id.onboard_container);
        assertTrue(onboarding instanceof OnBoardingFragment);

        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        tap(onboarding.getView().findViewById(R.id.skip_btn)); // the last page, which shows Get started
        tap(onboarding.getView().findViewById(R.id.get_start_btn));
        shadowOf(Looper.getMainLooper()).idle();

        Intent next = shadowOf(init).getNextStartedActivity();
        assertNotNull(next);
        // A first start opens the camera (the start-with-camera setting is on until the user turns it off).
        assertEquals(ZCamera.class.getName(), next.getComponent().getClassName());
        assertTrue(init.getSharedPreferences("onboard", 0).getBoolean("onboardshow", false));
    }
}
