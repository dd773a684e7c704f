package com.zoho.zanalytics;

/**
 * Internal class for Api start and end methods
 */
public class ZAnalyticsApiTracker {

    /**
     * Internal api to start tracking api
     */
    static String startTrackApi(String requestMethod, String urlPath) {
        // The returned id is what endTrackApi takes to close the same call. Only package code can
        // start tracking.
        return ApiProcessor.startApi(requestMethod, urlPath);
    }

    /**
     * Internal api to end api tracking
     */
    public static void endTrackApi(String apiId, int responseCode) {
        // Public, unlike startTrackApi.
        ApiProcessor.endApi(apiId, responseCode);
    }
}
