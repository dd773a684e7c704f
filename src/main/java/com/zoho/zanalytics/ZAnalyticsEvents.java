package com.zoho.zanalytics;

import java.util.HashMap;

/**
 * Interface class to track the user events
 */
public class ZAnalyticsEvents {

    /**
     * Public method to track events
     *
     * @param category     the name of the event
     * @param action       the action for the event
     * @param customValues the custom properties that have to be tracked
     */
    public static void addEvent(String category, String action, HashMap<String, String> customValues) {

        // customValues must not be null; use the two-argument overload when there are none. The
        // limit measures the map's toString form, including braces, "=" and ", ", so {a=b} counts
        // 5 characters. Oversized events are dropped with a log, not truncated.
        if (customValues.toString().length() > 10000) {
            Utils.printLog("Custom Property limit exceeded, event eliminated");
        } else {
            EventProcessor.addToList(category, action, customValues, false);
        }
    }

    /**
     * Public method to track events
     *
     * @param category the name of the event
     * @param action   the action for the event
     */
    public static void addEvent(String category, String action) {
        EventProcessor.addToList(category, action, null, false);
    }

    /**
     * Public method to track events
     *
     * @param value enum class values of {@link ZAEventProtocol}
     */
    public static void addEvent(ZAEventProtocol value) {
        // The enum's value is forwarded through a different addToList overload than the category
        // and action forms.
        EventProcessor.addToList(value.getValue(), null, false);
    }
}
