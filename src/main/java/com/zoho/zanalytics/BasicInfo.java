/*
 * Base class that gives subclasses such as Crash static access to device info, user info, the
 * current session's start time and a shared custom-properties JSON object, read from the matching
 * processors.
 */
package com.zoho.zanalytics;

import org.json.JSONObject;

public class BasicInfo {
    static JSONObject customProperties = new JSONObject();


    static UInfo getUInfo() {
        return UInfoProcessor.getUInfo();
    }

    public static DInfo getDInfo() {
        return DInfoProcessor.dInfoObj;
    }

    public static JSONObject getDInfoJson() {
        return DInfoProcessor.getDInfoJson();
    }

    static long getSessionStartTime() {
        // Returns -1 when there is no current session.
        if (SessionProcessor.getCurrentSession() == null)
            return -1;
        else
            return SessionProcessor.getCurrentSession().getStartTime();
    }

    static int getDInfoId() {
        return DInfoProcessor.getDInfoId();
    }
}
