package com.zoho.bcr.analytics;

import android.text.TextUtils;
import android.util.Log;

import com.zoho.apptics.analytics.AppticsEvents;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

public abstract class Analytics {

    /**
     * Both branches send the same eventZ and eventY pair. eventX only appears in the debug log.
     */
    public static void logEvent(String eventX, String eventY, String eventZ, String zData) {
        Log.d("analyticsLog", eventX + " : " + eventY + " , " + eventZ);
        if (TextUtils.isEmpty(zData)) {
            AppticsEvents.INSTANCE.addEvent(eventZ, eventY);
        } else {
            Map<String, String> map = new HashMap<>();
            map.put("label", zData);
            AppticsEvents.INSTANCE.addEvent(eventZ, eventY, new JSONObject(map));
        }
    }
}
