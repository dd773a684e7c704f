package com.zoho.zanalytics;

public class ZAnalyticsScreenTracker {

    /**
     * Public method to track the active screen using activity name
     *
     * @param activity the name of the current activity
     * @see ScreenProcessor#inScreen(String)
     */
    public static void inScreen(String activity) {
        // Forwards the name unchanged.
        ScreenProcessor.inScreen(activity);
    }
}
