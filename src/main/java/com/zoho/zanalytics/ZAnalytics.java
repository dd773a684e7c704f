package com.zoho.zanalytics;

import android.app.Application;
import android.os.Message;

/**
 * <p> The core class to access methods of Zoho Analytics SDK
 *
 * <p> Userâ€™s stats can be tracked individually or anonymously, based on the preference
 *
 * <p> Crash reports of each user can be managed individually
 */
public class ZAnalytics {

    private static User user = null;

    /**
     * Returns user crash reporting status
     *
     * @return true if enabled, false otherwise
     */
    public static boolean getCrashReportingStatusForCurrentUser() {
        // With user info present, only the exact string "true" in its crash flag counts as
        // enabled. Otherwise the stored crash-only preference decides.
        if (BasicInfo.getUInfo() != null) {
            return BasicInfo.getUInfo().getSendCrash().equals("true") ? true : false;
        } else {
            return PrefWrapper.sendCrashAlone();
        }
    }

    /**
     * Disable the crash report feature for current user
     */
    public static void dontReportCrashForCurrentUser() {
        // Before init has set a context, this returns without touching the user record or the
        // preferences.
        if (Utils.getContext() == null) return;
        if (UInfoProcessor.getUInfo() != null) {
            // Rebuilds the user record with every field copied from the current one except the
            // crash flag, which becomes the string "false".
            UInfoProcessor.processUserInfo(UInfoProcessor.getUInfo().getEmailId(), true, UInfoProcessor.getUInfo().getAnonymous(), UInfoProcessor.getUInfo().getDontSend(), "false", UInfoProcessor.getUInfo().getIsPfx(), UInfoProcessor.getUInfo().getDclPfx(), UInfoProcessor.getUInfo().getDclBd());
        } else {
            // Without user info, the choice is kept in the "default_send_crash_alone" preference
            // instead.
            PrefWrapper.setData(false, "default_send_crash_alone");
        }
    }

    /**
     * Enable the crash report feature for current user
     */
    public static void reportCrashForCurrentUser() {
        if (Utils.getContext() == null) return;
        if (UInfoProcessor.getUInfo() != null) {
            // Same rebuild as in dontReportCrashForCurrentUser, but with the crash flag set to
            // "true".
            UInfoProcessor.processUserInfo(UInfoProcessor.getUInfo().getEmailId(), true, UInfoProcessor.getUInfo().getAnonymous(), UInfoProcessor.getUInfo().getDontSend(), "true", UInfoProcessor.getUInfo().getIsPfx(), UInfoProcessor.getUInfo().getDclPfx(), UInfoProcessor.getUInfo().getDclBd());
        } else {
            PrefWrapper.setData(true, "default_send_crash_alone");
        }

    }

    /**
     * Returns user stats reporting status
     *
     * @return true if enabled, false otherwise
     */
    public static boolean isEnabled() {
        // Any exception reports the feature as disabled rather than propagating to the caller.
        try {
            if (Utils.getContext() == null) return false;

            if (UInfoProcessor.getUInfo() != null) {
                // Stats count as enabled only when the dont-send flag is exactly "false". Any
                // other value counts as disabled.
                return UInfoProcessor.getUInfo().getDontSend().equals("false");
            } else {
                return PrefWrapper.getData("is_enabled");
            }
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Disable the user stats reporting feature
     *
     * @param application Application instance
     */
    public static void disable(Application application) {
        if (Utils.getContext() == null) return;
        if (UInfoProcessor.getUInfo() != null) {
            // The record is rewritten only when the flag is not already "true", so disabling twice
            // causes a single update.
            if (!UInfoProcessor.getUInfo().getDontSend().equals("true")) {
                UInfoProcessor.processUserInfo(UInfoProcessor.getUInfo().getEmailId(), true, UInfoProcessor.getUInfo().getAnonymous(), "true", UInfoProcessor.getUInfo().getSendCrash(), UInfoProcessor.getUInfo().getIsPfx(), UInfoProcessor.getUInfo().getDclPfx(), UInfoProcessor.getUInfo().getDclBd());
            }
        } else {
            PrefWrapper.setData(false, "is_enabled");
        }

        // The engine is told in both branches, after the choice is stored. A null engine is
        // skipped.
        EngineImpl engine = Singleton.engine;
        if (engine != null) {
            engine.setEnabled(application, false);
        }
    }

    /**
     * Enable the user stats reporting feature
     *
     * @param application Application instance
     */
    public static void enable(Application application) {
        if (Utils.getContext() == null) return;
        if (UInfoProcessor.getUInfo() != null) {
            // Only rewrites the record when stats are currently off; an already enabled user is
            // left unchanged.
            if (UInfoProcessor.getUInfo().getDontSend().equals("true")) {
                UInfoProcessor.processUserInfo(UInfoProcessor.getUInfo().getEmailId(), true, UInfoProcessor.getUInfo().getAnonymous(), "false", UInfoProcessor.getUInfo().getSendCrash(), UInfoProcessor.getUInfo().getIsPfx(), UInfoProcessor.getUInfo().getDclPfx(), UInfoProcessor.getUInfo().getDclBd());
            }
        } else {
            PrefWrapper.setData(true, "is_enabled");
        }

        EngineImpl engine = Singleton.engine;
        if (engine != null) {
            engine.setEnabled(application, true);
        }
    }

    /**
     * Initialise the analytics SDK
     *
     * @param application Application instance
     */
    public static void init(Application application) {
        Utils.initAnalytics(application);
    }

    /**
     * Get a new user instance
     *
     * @return user instance
     */
    public static User getUserInstance() {
        // Each call replaces the static user with a fresh instance, so earlier instances are never
        // reused.
        user = new User();
        return user;
    }

    /**
     * Callback interface to show user consent dialog (or) bottom sheet
     */
    public interface UserConsentReview {
    }

    /**
     * Callback interface to user consent dialog (or) bottom sheet response
     */
    public interface UserConsentInterface {
        void includePersonalData();

        void shareAnonymously();

        void dontSend();
    }

    /**
     * Callback interface to crash report dialog (or) bottom sheet response
     */
    public interface CrashConsentInterface {
        void sendNow();

        void notNow();

        void dontAsk();
    }

    /**
     * Child class of ZAnalytics provides methods related to user info
     */
    public static class User {

        boolean isCurrent = true;
        String emailId;
        String isPfx;
        String dclPfx;
        String dclBd;

        /**
         * Private, so instances come only from getUserInstance.
         */
        private User() {
        }

        public void trackAnonymously() {
            if (Utils.getContext() == null) return;
            // Without user info, nothing is stored and no engine message is sent.
            if (UInfoProcessor.getUInfo() != null) {
                UInfoProcessor.processUserInfo(UInfoProcessor.getUInfo().getEmailId(), true, "true", UInfoProcessor.getUInfo().getDontSend(), UInfoProcessor.getUInfo().getSendCrash(), UInfoProcessor.getUInfo().getIsPfx(), UInfoProcessor.getUInfo().getDclPfx(), UInfoProcessor.getUInfo().getDclBd());
                if (Singleton.engine != null) {
                    Message message = new Message();
                    // Code 8 pairs with anonymous tracking, the same code ShareAnonymouslyListener
                    // sends.
                    message.what = 8;
                    Singleton.engine.sendMessage(message);
                }
            }
        }

        public void trackWithEmailId() {
            if (Utils.getContext() == null) return;
            if (UInfoProcessor.getUInfo() != null) {
                // Only the anonymous flag changes, to "false". The email, stats and crash flags
                // are copied from the current record.
                UInfoProcessor.processUserInfo(UInfoProcessor.getUInfo().getEmailId(), true, "false", UInfoProcessor.getUInfo().getDontSend(), UInfoProcessor.getUInfo().getSendCrash(), UInfoProcessor.getUInfo().getIsPfx(), UInfoProcessor.getUInfo().getDclPfx(), UInfoProcessor.getUInfo().getDclBd());
                if (Singleton.engine != null) {
                    Message message = new Message();
                    // Code 7 pairs with email tracking, the same code IncludePersonalDataListener
                    // sends.
                    message.what = 7;
                    Singleton.engine.sendMessage(message);
                }
            }

        }

        /**
         * Using this enum, the user default preference can be set to
         * either anonymous tracking or with email ID or dont send stats
         */
        public enum DefaultType {
            ANONYMOUS,
            WITH_ID,
            DONT_TRACK
        }
    }
}
