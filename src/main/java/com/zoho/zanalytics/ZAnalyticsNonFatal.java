package com.zoho.zanalytics;

/**
 * Interface class to track non fatal exceptions
 */
public class ZAnalyticsNonFatal {

    /**
     * Public method to track the non fatal exception
     *
     * @param throwable the exception that has to be tracked
     */
    public static void setNonFatalException(Throwable throwable) {
        // Only forwards; the second argument is always null from this entry point.
        NonFatalProcessor.addNonFatal(throwable, null);
    }
}
