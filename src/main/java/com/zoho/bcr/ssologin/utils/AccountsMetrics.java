/*
 * Records one Apptics event from the given service and action, attaching a JSON object with the
 * label when a label is given; for example, "Success" sends {"label":"Success"}.
 */
package com.zoho.bcr.ssologin.utils;

import android.content.Context;
import android.text.TextUtils;

import com.zoho.apptics.analytics.AppticsEvents;

import java.util.HashMap;

import org.json.JSONObject;

public abstract class AccountsMetrics {

    /**
     * A non-empty label is passed to Apptics as the event's "label" property.
     */
    public static void logEvent(Context context, String trackerId, String category, String action, String service, String label) {
        if (TextUtils.isEmpty(label)) {
            AppticsEvents.INSTANCE.addEvent(service, action);
        } else {
            HashMap<String, String> dimensionMap = new HashMap<>();
            dimensionMap.put("label", label);
            JSONObject userData = new JSONObject(dimensionMap);
            AppticsEvents.INSTANCE.addEvent(service, action, userData);
        }
    }
}
