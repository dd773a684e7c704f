/*
 * Drives app lock end to end, as a user would, under NewProcessRunner, with shadows for the camera
 * and biometrics. setUp grants permissions, adds the camera feature and marks onboarding as done,
 * so that openAppLockSettings can walk from the launcher through the camera, Settings and Privacy
 * to App lock. turnOn enables the lock with a passcode and three security questions and records
 * the answers in answers, which the forgotten-PIN test reads back. lockOnReturn simulates leaving
 * and returning, and page() idles the main looper before it looks up a fragment by tag. Each test
 * calls turnOn first, then screens.back() before lockOnReturn.
 */
package com.zoho.bcr.applock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.hardware.biometrics.BiometricManager;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.zoho.android.cardscanner.R;
import com.zoho.bcr.AppTestBase;
import com.zoho.bcr.NewProcessRunner;
import com.zoho.bcr.Screens;
import com.zoho.bcr.activities.InitActivity;
import com.zoho.bcr.activities.PrivacySecurityActivity;
import com.zoho.bcr.activities.SettingsActivity;
import com.zoho.bcr.camera.ZCamera;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBiometricManager;
import org.robolectric.shadows.ShadowBiometricPrompt;
import org.robolectric.shadows.ShadowFingerprintManager;

import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

import stubs.CameraDevice;

/** App lock as the user sets it up and meets it: from the camera, Settings, Privacy, App lock. */
@RunWith(NewProcessRunner.class)
@Config(shadows = {CameraDevice.class, CameraDevice.Preview.class, ShadowBiometricPrompt.class,
        ShadowBiometricManager.class, ShadowFingerprintManager.class})
public class AppLockTest extends AppTestBase {
    // Index i is the box for the i-th digit; enterDigits indexes it by position in the PIN, so
    // PINs may have at most six digits.
    private static final int[] DIGITS = {R.id.pin_1, R.id.pin_2, R.id.pin_3, R.id.pin_4, R.id.pin_5, R.id.pin_6};

    // Shared screen navigator for the helpers, created fresh in each setUp.
    private Screens screens;
    /** The security questions that the set-up stored, with the answers given. */
    private final Map<String, String> answers = new HashMap<>();

    @Before
    public void setUp() {
        screens = new Screens();
        // Granted up front, so no permission request interrupts the path from the launcher to the
        // camera.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_ANY, true);
        // Written before any screen starts, because InitActivity is only started later, in
        // openAppLockSettings.
        app.getSharedPreferences("onboard", 0).edit().putBoolean("onboardshow", true).commit();
    }

    /** From the launcher (onboarding done) to the camera, its Settings, Privacy, App lock. */
    private AppLockActivity openAppLockSettings() throws InterruptedException {
        screens.start(InitActivity.class);
        // Each tap starts the next screen, which screens.open then brings up; the taps must follow
        // the order camera, Settings, Privacy, App lock.
        tap(screens.open(ZCamera.class).findViewById(R.id.camera_settings_container));
        tap(screens.open(SettingsActivity.class).findViewById(R.id.security_btn));
        tap(screens.open(PrivacySecurityActivity.class).findViewById(R.id.app_lock_btn));
        return screens.open(AppLockActivity.class);
    }

    private static View page(Activity screen, String tag) {
        // Idling first lets the fragment transactions from the previous tap finish before the
        // lookup.
        idle();
        Fragment fragment = ((FragmentActivity) screen).getSupportFragmentManager().findFragmentByTag(tag);
        // Requiring a visible fragment, not just one that was added, fails on one left behind on
        // the back stack; the message names the tag.
        assertTrue(tag + " is not showing", fragment != null && fragment.isVisible());
        return fragment.getView();
    }

    private static void idle() {
        // Runs the tasks posted for the next half second, so short delays in the lock screens are
        // covered without waiting for real time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    private static void enterDigits(View page, String pin) {
        for (int i = 0; i < pin.length(); i++) {
            ((EditText) page.findViewById(DIGITS[i])).setText(pin.substring(i, i + 1));
        }
        idle();
    }

    private static void enterText(View page, int field, String text) {
        ((EditText) page.findViewById(field)).setText(text);
        // Text passcodes, unlike digits, are submitted by tapping unlock_txt.
        tap(page.findViewById(R.id.unlock_txt));
        idle();
    }

    /** A new passcode on the page of this tag, twice, then its hint. */
    private static void enterNewPasscode(Activity screen, String tag, String passcode) {
        View page = page(screen, tag);
        // Two rounds, entry and confirmation; digit-only passcodes go into the boxes and all
        // others into the text field.
        for (int i = 0; i < 2; i++) {
            if (passcode.matches("\\d+")) {
                enterDigits(page, passcode);
            } else {
                enterText(page, R.id.pin_pwd_et, passcode);
            }
        }
        // This hint is the one the lock shows as "Password hint: my hint" after three wrong PINs.
        enterText(page, R.id.pin_pwd_et, "my hint");
    }

    /** Turns app lock on with the chosen kind of passcode and three security questions. */
    private void turnOn(AppLockActivity settings, int option, String passcode) {
        SwitchCompat toggle = page(settings, "AppLockFragment").findViewById(R.id.app_lock_enable_or_disable_toggle_btn);
        // Marked pressed before the tap, as a real touch leaves the switch; the same is done when
        // turning the lock off.
        toggle.setPressed(true);
        tap(toggle);
        tap(page(settings, "AppLockOptionsFragment").findViewById(option));
        // Only the six-digit option has its own page; the four-digit PIN and the password both use
        // PinFragment.
        enterNewPasscode(settings, option == R.id.app_lock_opt_six_digit ? "SixDigitPinLockFragment" : "PinFragment", passcode);
        View questions = page(settings, "SecurityQuestionFragment");
        // Three questions: each is stored under the question text that was shown, with the answer
        // "answer 1", "answer 2" or "answer 3".
        for (int i = 1; i <= 3; i++) {
            answers.put(((TextView) questions.findViewById(R.id.securityQuestion)).getText().toString(), "answer " + i);
            ((EditText) questions.findViewById(R.id.answerField)).setText("answer " + i);
            tap(questions.findViewById(R.id.nextFab));
        }
        assertTrue(prefs().isAppLockEnable());
        assertTrue(PasswordUtils.isValidPasscode(app, passcode));
        // The set-up must end back on the main App lock page.
        page(settings, "AppLockFragment");
    }

    /** The user leaves the app and comes back: the lock screen that the app then opens. */
    private AppLockActivity lockOnReturn() throws InterruptedException {
        // Leaving and coming back should make the app open its lock screen, which open then
        // expects.
        screens.leave();
        screens.comeBack();
        return screens.open(AppLockActivity.class);
    }

    private AppLockPreferences prefs() {
        return AppLockPreferences.getInstance(app);
    }

    private static TextView text(Activity screen, int id) {
        return screen.findViewById(id);
    }

    private void assertNoLockAsked() {
        // Runs pending work first, so any start of the lock screen has been recorded before the
        // queue is drained.
        shadowOf(Looper.getMainLooper()).idle();
        // Drains every started activity; none may be the lock screen, and an empty queue passes.
        for (Intent next; (next = shadowOf(app).getNextStartedActivity()) != null; ) {
            assertNotEquals(AppLockActivity.class.getName(), next.getComponent().getClassName());
        }
    }

    @Test
    public void fourDigitPinLocksOnReturnOpensWithItAndFiveWrongOnesLockOutUntilTheServiceEndsIt() throws InterruptedException {
        turnOn(openAppLockSettings(), R.id.app_lock_opt_pin, "1234");
        assertEquals("FOUR_DIGIT", prefs().getPasswordType());

        // Back from the home screen, the app asks for the new PIN; the right one opens
        screens.back();
        AppLockActivity lock = lockOnReturn();
        enterDigits(page(lock, "PinFragment"), "1234");
        assertTrue(lock.isFinishing());
        assertFalse(prefs().isAppLockSessionExpired());
        screens.back();

        // It asks again on the next return; wrong PINs are refused and counted (the third shows the hint)
        lock = lockOnReturn();
        View pad = page(lock, "PinFragment");
        for (int i = 0; i < 3; i++) {
            // The same wrong PIN three times; the hint becomes visible after the third.
            enterDigits(pad, "0000");
        }
        assertFalse(lock.isFinishing());
        assertEquals(View.VISIBLE, pad.findViewById(R.id.hint_txt).getVisibility());
        assertEquals("Password hint: my hint", ((TextView) pad.findViewById(R.id.hint_txt)).getText().toString());
        enterDigits(pad, "0000");
        enterDigits(pad, "0000");

        // The fifth locks out: the message instead of the PIN pad, and the service that ends it
        assertEquals(View.GONE, lock.findViewById(R.id.app_lock_fragment_container).getVisibility());
        assertEquals(View.VISIBLE, lock.findViewById(R.id.app_lock_message_container).getVisibility());
        assertEquals("Wrong passcode. Try again in 1 minute(s)", text(lock, R.id.messageTv).getText().toString());
        Intent service;
        // Skips the other started services until AppLockService; if it was never started, service
        // ends up null and getComponent throws.
        do {
            service = shadowOf(app).getNextStartedService();
        } while (!AppLockService.class.getName().equals(service.getComponent().getClassName()));
        // Robolectric records started services without running them, so the test builds this one
        // from the captured intent and starts it.
        Robolectric.buildService(AppLockService.class, service).create().startCommand(0, 1);
        assertTrue(prefs().isAppLockBlockedForCertainTime());
        // A lock screen opened afresh from the same intent still shows the block, not the PIN pad.
        AppLockActivity reopened = Robolectric.buildActivity(AppLockActivity.class, lock.getIntent()).setup().get();
        assertEquals(View.GONE, reopened.findViewById(R.id.app_lock_fragment_container).getVisibility());
        // After 50 seconds, still inside the one-minute block.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(50));
        assertTrue(prefs().isAppLockBlockedForCertainTime());

        // A minute on, the service lifts the block and tells the lock screen, which shows the PIN pad again
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
        assertFalse(prefs().isAppLockBlockedForCertainTime());
        // The first lock screen, not the reopened one, gets its PIN pad back.
        assertEquals(View.VISIBLE, lock.findViewById(R.id.app_lock_fragment_container).getVisibility());
        enterDigits(page(lock, "PinFragment"), "1234");
        assertTrue(lock.isFinishing());
    }

    @Test
    public void oneBackspaceOnTheLockPadClearsOneDigitAndAWrongPinIsCountedAtOnce() throws InterruptedException {
        turnOn(openAppLockSettings(), R.id.app_lock_opt_pin, "1234");
        screens.back();
        AppLockActivity lock = lockOnReturn();
        View pad = page(lock, "PinFragment");
        // Fills pin_1 and pin_2, leaving the focus on the empty third box.
        enterDigits(pad, "12");

        // One press of the keyboard's backspace: down then up, to the field that has the focus (the empty third)
        lock.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
        lock.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DEL));
        idle();
        assertEquals("1", ((EditText) pad.findViewById(R.id.pin_1)).getText().toString());
        assertEquals("", ((EditText) pad.findViewById(R.id.pin_2)).getText().toString());

        // A wrong PIN is refused and its failure kept at once, not only at the fifth
        enterDigits(pad, "1999");
        assertFalse(lock.isFinishing());
        assertEquals(1, prefs().getPasswordAttempt());
    }

    @Test
    public void passwordChangedToSixDigitPinAfterItIsGivenThenRemoved() throws InterruptedException {
        AppLockActivity settings = openAppLockSettings();
        turnOn(settings, R.id.app_lock_opt_password, "open sesame");
        assertEquals("ALPHA_NUMERIC", prefs().getPasswordType());

        // Change: the current password first, then the new kind
        tap(page(settings, "AppLockFragment").findViewById(R.id.app_lock_opt_change_pwd));
        AppLockActivity ask = screens.open(AppLockActivity.class);
        // The current password has to be given before its kind can be changed.
        enterText(page(ask, "PinFragment"), R.id.pin_pwd_et, "open sesame");
        assertTrue(ask.isFinishing());
        // Returns the unlock result to the settings screen, which then shows the options page.
        screens.backWithResult();
        tap(page(settings, "AppLockOptionsFragment").findViewById(R.id.app_lock_opt_six_digit));
        enterNewPasscode(settings, "SixDigitPinLockFragment", "135790");
        assertEquals("SIX_DIGIT", prefs().getPasswordType());
        assertTrue(PasswordUtils.isValidPasscode(app, "135790"));
        // The old password stops working once the new PIN is saved.
        assertFalse(PasswordUtils.isValidPasscode(app, "open sesame"));
        page(settings, "AppLockFragment");
        // Back on the main page, the action bar title returns to the lock screen title.
        assertEquals(app.getString(R.string.lock_screen_title), String.valueOf(settings.getSupportActionBar().getTitle()));

        // The lock asks for the six digits
        screens.back();
        AppLockActivity lock = lockOnReturn();
        enterDigits(page(lock, "SixDigitPinLockFragment"), "135790");
        assertTrue(lock.isFinishing());
        screens.back();

        // Remove: App lock asks the PIN, then its switch turns the lock off
        tap(screens.top().findViewById(R.id.app_lock_btn));
        settings = screens.open(AppLockActivity.class);
        enterDigits(page(settings, "SixDigitPinLockFragment"), "135790");
        SwitchCompat toggle = page(settings, "AppLockFragment").findViewById(R.id.app_lock_enable_or_disable_toggle_btn);
        toggle.setPressed(true);
        tap(toggle);
        assertFalse(prefs().isAppLockEnable());
        // With the lock off, a later set-up starts from a new passcode.
        assertTrue(PasswordUtils.isNewPassword(app));
        screens.back();
        screens.leave();
        screens.comeBack();
        // With the lock removed, coming back must not ask for it.
        assertNoLockAsked();
    }

    @Test
    public void forgottenPinIsResetAfterTwoOfTheStoredQuestions() throws InterruptedException {
        turnOn(openAppLockSettings(), R.id.app_lock_opt_pin, "1234");
        screens.back();
        AppLockActivity lock = lockOnReturn();
        // Five wrong PINs bring up "Forgot passcode?".
        for (int i = 0; i < 5; i++) {
            enterDigits(page(lock, "PinFragment"), "0000");
        }
        TextView forgot = text(lock, R.id.reset_view);
        assertEquals(View.VISIBLE, forgot.getVisibility());
        assertEquals("Forgot passcode?", forgot.getText().toString());
        tap(forgot);

        View questions = page(lock, "SecurityQuestionFragment");
        String first = null;
        // Two questions are asked; each must be one stored at set-up, and the second must differ
        // from the first.
        for (int i = 0; i < 2; i++) {
            String asked = ((TextView) questions.findViewById(R.id.securityQuestion)).getText().toString();
            assertTrue(asked, answers.containsKey(asked));
            assertNotEquals(first, asked);
            first = asked;
            ((EditText) questions.findViewById(R.id.answerField)).setText(answers.get(asked));
            tap(questions.findViewById(R.id.nextFab));
        }
        // After the answers, the user picks the passcode kind again, here the four-digit PIN.
        tap(page(lock, "AppLockOptionsFragment").findViewById(R.id.app_lock_opt_pin));
        enterNewPasscode(lock, "PinFragment", "5678");

        assertTrue(lock.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(lock).getResultCode());
        assertTrue(PasswordUtils.isValidPasscode(app, "5678"));
        // A reset through the questions also lifts the block left by the five wrong PINs.
        assertFalse(prefs().isAppLockBlockedForCertainTime());
    }

    @Test
    public void timedAutoLockAsksOnlyAfterTheChosenTimeAway() throws InterruptedException {
        AppLockActivity settings = openAppLockSettings();
        turnOn(settings, R.id.app_lock_opt_pin, "1234");
        // Choosing one minute stores the timed mode with a 60000 ms interval.
        tap(page(settings, "AppLockFragment").findViewById(R.id.one_minute_container));
        assertTrue(prefs().isAppLockCertainTime());
        assertEquals(60000, prefs().getSessionIntervals());
        screens.back();
        assertNoLockAsked();

        // Away for less than a minute: no lock, also when the app was first left long before
        screens.leave();
        screens.comeBack();
        assertNoLockAsked();
        // The start is moved two minutes back while the app is in use; the next short absence
        // still asks no lock, so the time is measured from the latest leave.
        timePasses(Duration.ofMinutes(2));
        screens.leave();
        screens.comeBack();
        assertNoLockAsked();

        // Away for more than a minute: locked
        screens.leave();
        // 61 seconds is over the 60000 ms interval, so the return asks for the PIN.
        timePasses(Duration.ofSeconds(61));
        screens.comeBack();
        AppLockActivity lock = screens.open(AppLockActivity.class);
        enterDigits(page(lock, "PinFragment"), "1234");
        assertTrue(lock.isFinishing());
    }

    /** The phone's clock moves on (the lock reads it through Date, which the test can't advance). */
    private void timePasses(Duration time) {
        SharedPreferences stored = app.getSharedPreferences("com.zoho.bcr.applockpreference", 0);
        // The start time is stored as a string of milliseconds, and this only works once a start
        // has been stored.
        long left = Long.parseLong(stored.getString("lockCertainTimeStart", ""));
        // Moving the start back is the same as time passing: a start of 1000000 ms, moved back by
        // 61 seconds, becomes 939000.
        stored.edit().putString("lockCertainTimeStart", String.valueOf(left - time.toMillis())).commit();
    }

    @Test
    public void enrolledFingerprintOpensTheLock() throws InterruptedException {
        // Every condition is set before turnOn, so the lock finds biometrics available: a secure
        // keyguard, the permission, the hardware, one enrolled fingerprint and a biometric check
        // that can succeed.
        shadowOf((KeyguardManager) app.getSystemService(Context.KEYGUARD_SERVICE)).setIsKeyguardSecure(true);
        shadowOf(app).grantPermissions(Manifest.permission.USE_FINGERPRINT);
        ShadowFingerprintManager fingerprints = Shadow.extract(app.getSystemService(FingerprintManager.class));
        fingerprints.setIsHardwareDetected(true);
        fingerprints.setDefaultFingerprints(1);
        ShadowBiometricManager biometrics = Shadow.extract(app.getSystemService(BiometricManager.class));
        biometrics.setCanAuthenticate(true);
        turnOn(openAppLockSettings(), R.id.app_lock_opt_pin, "1234");
        screens.back();

        AppLockActivity lock = lockOnReturn();
        await(() -> ShadowBiometricPrompt.getCurrentPrompt() != null);
        // The biometric prompt is shown instead of the PIN pad, so no PinFragment is added.
        assertNull(lock.getSupportFragmentManager().findFragmentByTag("PinFragment"));
        // A successful scan alone must close the lock and keep the session open.
        ShadowBiometricPrompt.authenticateCurrentSessionSuccessfully();
        await(lock::isFinishing);
        assertTrue(lock.isFinishing());
        assertFalse(prefs().isAppLockSessionExpired());
    }
}
