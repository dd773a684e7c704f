/*
 * Shows a biometric prompt that locks the app and reports the outcome to an AppLockListener.
 * triggerAppLock first asks BiometricManager whether the chosen authenticators can be used, and
 * only then calls appLock. appLock builds the prompt and forwards each BiometricPrompt callback to
 * the listener. When the device cannot authenticate, the listener gets failure code 11 instead.
 */
package com.zoho.accounts;

import androidx.biometric.BiometricManager;
import androidx.biometric.BiometricPrompt;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import com.zoho.accounts.zohoaccounts.IAMErrorCodes;
import com.zoho.accounts.zohoaccounts.R;

import java.util.concurrent.Executor;

import static androidx.biometric.BiometricManager.Authenticators.BIOMETRIC_WEAK;
import static androidx.biometric.BiometricManager.Authenticators.DEVICE_CREDENTIAL;

public final class AppLockUtil {

    private void appLock(final FragmentActivity activity, final AppLockListener listener, boolean oneAPICall) {

        BiometricPrompt.PromptInfo.Builder builder = new BiometricPrompt.PromptInfo.Builder()
                .setTitle(activity.getString(R.string.android_sso_bio_metric_dialog_title))
                .setSubtitle(activity.getString(R.string.android_sso_bio_metric_dialog_description));

        // With oneAPICall the device PIN, pattern or password is also accepted, so no negative
        // button may be set on the prompt.
        if (oneAPICall) {
            builder.setAllowedAuthenticators(BIOMETRIC_WEAK | DEVICE_CREDENTIAL);
        } else {
            // A prompt that allows only biometrics must carry negative button text, or
            // PromptInfo.Builder.build() throws.
            builder.setAllowedAuthenticators(BIOMETRIC_WEAK)
                    .setNegativeButtonText(activity.getString(R.string.common_cancel));
        }

        BiometricPrompt.PromptInfo promptInfo = builder.build();

        // Callbacks run on the main thread, so the listener may touch the UI.
        final Executor executor = ContextCompat.getMainExecutor(activity);
        BiometricPrompt biometricPrompt = new BiometricPrompt(activity, executor, new BiometricPrompt.AuthenticationCallback() {
            @Override
            public void onAuthenticationError(int errorCode, CharSequence errString) {
                super.onAuthenticationError(errorCode, errString);
                listener.onAuthenticationFailure(errorCode, errString.toString());
            }

            @Override
            public void onAuthenticationFailed() {
                super.onAuthenticationFailed();
                // Called for a rejected attempt while the prompt stays open, so the listener can
                // receive this failure more than once before a final result.
                listener.onAuthenticationFailure(-1, IAMErrorCodes.device_lock_authentication_failed.getDescription());
            }

            @Override
            public void onAuthenticationSucceeded(BiometricPrompt.AuthenticationResult result) {
                super.onAuthenticationSucceeded(result);
                listener.onAuthenticationSuccess();
            }
        });
        biometricPrompt.authenticate(promptInfo);
    }

    public final void triggerAppLock(final FragmentActivity activity, final AppLockListener listener, boolean oneAPICall) {
        int resultCode;
        if (oneAPICall)
            resultCode = BiometricManager.from(activity).canAuthenticate(BIOMETRIC_WEAK | DEVICE_CREDENTIAL);
        else
            resultCode = BiometricManager.from(activity).canAuthenticate(BIOMETRIC_WEAK);

        // Any other status, such as no enrolled biometrics or no hardware, is reported with the
        // fixed code 11.
        if (resultCode == BiometricManager.BIOMETRIC_SUCCESS) {
            appLock(activity, listener, oneAPICall);
        } else
            listener.onAuthenticationFailure(11, IAMErrorCodes.no_device_lock_enrolled.getDescription());
    }
}
