/*
 * Forwards named events to the Apptics analytics library, attaching the label as a JSON property
 * only when one is supplied.
 */
package com.zoho.bcr.analytics;

import android.text.TextUtils;
import android.util.Log;

import com.zoho.apptics.analytics.AppticsEvents;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

public abstract class Analytics {

    /**
     * Both branches send the same eventName and groupName pair. screenName only appears in the
     * debug log.
     */
    public static void logEvent(String screenName, String groupName, String eventName, String label) {
        Log.d("analyticsLog", screenName + " : " + groupName + " , " + eventName);
        // A null or empty label uses the two-argument call; otherwise the label travels under the
        // key "label".
        if (TextUtils.isEmpty(label)) {
            AppticsEvents.INSTANCE.addEvent(eventName, groupName);
        } else {
            Map<String, String> map = new HashMap<>();
            map.put("label", label);
            AppticsEvents.INSTANCE.addEvent(eventName, groupName, new JSONObject(map));
        }
    }
}
