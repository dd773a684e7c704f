/*
 * Shows an AndroidX biometric prompt for unlocking and relays its outcome to a FingerPrintListener
 * on the activity's UI thread. The handler is itself the prompt's authentication callback. The
 * prompt is built lazily on the first showFingerPrint call, bound to the activity and a shared
 * single-thread executor. The prompt's callbacks therefore arrive on that background thread and
 * are re-posted with runOnUiThread. Errors are sorted by code into usePassword, cancel,
 * tooManyAttempts or fail, and success goes to success. When the listener is null, every outcome
 * is dropped.
 */
package com.zoho.android.documentscanner.applock.biometric;

import android.annotation.SuppressLint;

import androidx.biometric.BiometricPrompt;
import androidx.fragment.app.FragmentActivity;

import com.zoho.android.cardscanner.R;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import kotlin.Lazy;
import kotlin.LazyKt;

@SuppressLint("NewApi")
public final class BiometricPrintHandler extends BiometricPrompt.AuthenticationCallback {
    /**
     * One static executor serves every handler, so authentication callbacks from all prompts run
     * one at a time on this single thread before being passed to the UI thread.
     */
    private static final ExecutorService CALLBACK_EXECUTOR = Executors.newSingleThreadExecutor();
    private final FragmentActivity appContext;
    private final FingerPrintListener fingerPrintListener;
    /**
     * Holds the BiometricPrompt, which is created on the first getValue call rather than in the
     * constructor.
     */
    private final Lazy biometricPromptLazy;
    private BiometricPrompt.PromptInfo promptInfo;

    public BiometricPrintHandler(FragmentActivity appContext, FingerPrintListener fingerPrintListener) {
        super();
        this.appContext = appContext;
        this.fingerPrintListener = fingerPrintListener;
        // The lambda passes this handler, so the prompt it builds reports its results back to this
        // same object.
        this.biometricPromptLazy = LazyKt.lazy(() -> createBiometricPrompt(this));
        // A negative button is required by the builder here because device credentials are not
        // allowed. Pressing it ends the prompt with ERROR_NEGATIVE_BUTTON, which dispatchError
        // turns into usePassword.
        promptInfo = new BiometricPrompt.PromptInfo.Builder()
                .setTitle(appContext.getString(R.string.APP_LOCK_TITLE_UNLOCK_BY_FINGERPRINT)).setNegativeButtonText(appContext.getString(R.string.use_password)).build();
    }

    public static BiometricPrompt createBiometricPrompt(BiometricPrintHandler handler) {
        return new BiometricPrompt(handler.appContext, CALLBACK_EXECUTOR, handler);
    }

    private final BiometricPrompt getBiometricPrompt() {
        return (BiometricPrompt) this.biometricPromptLazy.getValue();
    }

    @Override
    public void onAuthenticationError(int errorCode, CharSequence errString) {
        super.onAuthenticationError(errorCode, errString);
        // This runs on CALLBACK_EXECUTOR's thread, so the listener call is posted to the
        // activity's UI thread.
        this.appContext.runOnUiThread(() -> dispatchError(errorCode, this, errString));
    }

    /**
     * Maps an error code to one listener method, and the error text is passed along. For example,
     * ERROR_HW_UNAVAILABLE or ERROR_LOCKOUT_PERMANENT match no case and reach fail.
     */
    public static void dispatchError(int errorCode, BiometricPrintHandler handler, CharSequence errString) {
        switch (errorCode) {
            case BiometricPrompt.ERROR_NEGATIVE_BUTTON:
                FingerPrintListener listener = handler.fingerPrintListener;
                if (listener != null) {
                    listener.usePassword((String) errString);
                    return;
                }
                return;
            case BiometricPrompt.ERROR_USER_CANCELED:
                FingerPrintListener listener2 = handler.fingerPrintListener;
                if (listener2 != null) {
                    listener2.cancel((String) errString);
                    return;
                }
                return;
            // ERROR_LOCKOUT is the temporary lockout after too many failed attempts, unlike the
            // permanent one, which goes to default.
            case BiometricPrompt.ERROR_LOCKOUT:
                FingerPrintListener listener3 = handler.fingerPrintListener;
                if (listener3 != null) {
                    listener3.tooManyAttempts((String) errString);
                    return;
                }
                return;
            default:
                FingerPrintListener listener4 = handler.fingerPrintListener;
                if (listener4 != null) {
                    listener4.fail((String) errString);
                    return;
                }
                return;
        }
    }

    @Override
    public void onAuthenticationSucceeded(BiometricPrompt.AuthenticationResult result) {
        super.onAuthenticationSucceeded(result);
        // The AuthenticationResult is not passed on, and the listener only learns that
        // authentication succeeded.
        this.appContext.runOnUiThread(() -> notifySuccess(this));
    }

    public static void notifySuccess(BiometricPrintHandler handler) {
        FingerPrintListener listener = handler.fingerPrintListener;
        if (listener != null) {
            listener.success();
        }
    }

    /**
     * The first call creates the prompt. Later calls reuse the same prompt and the same
     * promptInfo.
     */
    public final void showFingerPrint() {
        BiometricPrompt biometricPrompt = getBiometricPrompt();
        biometricPrompt.authenticate(this.promptInfo);
    }

    /**
     * Every method is called on the UI thread. The String argument is the error text from the
     * prompt.
     */
    public interface FingerPrintListener {
        void success();

        void fail(String errString);

        void cancel(String errString);

        void usePassword(String errString);

        void tooManyAttempts(String errString);
    }
}
