/*
 * Crash record filled through setters and serialised to JSON. The result has a "deviceinfo" part
 * from BasicInfo and a "crashinfo" part with the crash fields and the session start time.
 */
package com.zoho.zanalytics;

import org.json.JSONObject;

public class Crash extends BasicInfo {
    private long happendat;
    private String screenname;
    private String battery;
    private String edge;
    private String orientation;
    private String issue;
    private String packagename;
    private String customProps;
    /**
     * The stack trace is not put into the JSON; other code reads it separately through
     * getStackTrace.
     */
    private String stackTrace;

    /**
     * Any exception while building gives null, and toString passes that null on.
     */
    public JSONObject getJson(){
        try {
            JSONObject eventJson = new JSONObject();
            eventJson.put("deviceinfo", getDInfoJson());
            JSONObject crashJson = new JSONObject();
            crashJson.put("happendat", happendat);
            crashJson.put("screenname", screenname);
            crashJson.put("batterystatus", battery);
            crashJson.put("edge", edge);
            crashJson.put("orientation", orientation);
            crashJson.put("issuename", issue);
            crashJson.put("bundle", packagename);
            // The start time is read at serialisation, not when the crash was recorded, and is -1
            // without a current session.
            crashJson.put("sessionstarttime", getSessionStartTime());
            // A crash-specific customProps string wins; otherwise the shared customProperties
            // object, as it is at this moment, is used.
            if (customProps != null) {
                crashJson.put("customprop", customProps);
            } else {
                crashJson.put("customprop", customProperties);
            }
            eventJson.put("crashinfo", crashJson);
            return eventJson;
        }catch (Exception e){

        }
        return null;
    }


   public String toString() {
        JSONObject jsonObject = getJson();
        return jsonObject == null ? null : jsonObject.toString();

    }

    public void setBattery(String battery) {
        this.battery = battery;
    }

    public void setCustomProps(String customProps) {
        this.customProps = customProps;
    }

    public void setEdge(String edge) {
        this.edge = edge;
    }

    public void setHappendat(long happendat) {
        this.happendat = happendat;
    }

    public void setIssue(String issue) {
        this.issue = issue;
    }

    public void setOrientation(String orientation) {
        this.orientation = orientation;
    }

    public void setPackagename(String packagename) {
        this.packagename = packagename;
    }

    public void setScreenname(String screenname) {
        this.screenname = screenname;
    }

    public void setStackTrace(String stackTrace) {
        this.stackTrace = stackTrace;
    }

    public String getStackTrace(){
        return stackTrace;
    }
}
