/*
 * Holds the device and app description, filled through setters and turned into a flat JSON object
 * by getJson. Only timezone, model, device type, OS, OS version, library version, the two app
 * version values and service provider are serialised. jpId, udid and localStateId are held for
 * their getters and never appear in the JSON.
 */
package com.zoho.zanalytics;

import org.json.JSONObject;

public class DInfo {
    private String appVersionCode;
    private String appVersionName;
    private String deviceType;
    private String jpId;
    private String libVersion;
    /**
     * Stays 0 until setLocalStateId is called.
     */
    private int localStateId;
    private String model;
    private String os;
    private String osVersion;
    private String serviceProvider;
    private String timezone;
    private String udid;


    String getAppVersionCode() {
        return this.appVersionCode;
    }

    String getAppVersionName() {
        return this.appVersionName;
    }

    String getDeviceType() {
        return this.deviceType;
    }

    public String getJpId() {
        return this.jpId;
    }

    /**
     * The JSON keys differ from the field names: appVersionCode goes under "apprelease" and
     * appVersionName under "appversion". JSONObject.put with a null value removes the key, so
     * unset fields are left out rather than written as null.
     */
    JSONObject getJson() {
        try {
            JSONObject jSONObject = new JSONObject();
            jSONObject.put("timezone", this.timezone);
            jSONObject.put("model", this.model);
            jSONObject.put("devicetype", this.deviceType);
            jSONObject.put("os", this.os);
            jSONObject.put("osversion", this.osVersion);
            jSONObject.put("libversion", this.libVersion);
            jSONObject.put("apprelease", this.appVersionCode);
            jSONObject.put("appversion", this.appVersionName);
            jSONObject.put("serviceprovider", this.serviceProvider);
            return jSONObject;
        } catch (Exception e) {
        }

        return null;
    }

    String getLibVersion() {
        return this.libVersion;
    }

    int getLocalStateId() {
        return this.localStateId;
    }

    String getOsVersion() {
        return this.osVersion;
    }

    String getServiceProvider() {
        return this.serviceProvider;
    }

    String getUdid() {
        return udid;
    }

    void setAppVersionCode(String av) {
        appVersionCode = av;
    }

    void setAppVersionName(String av) {
        appVersionName = av;
    }

    void setDeviceType(String device_type) {
        deviceType = device_type;
    }

    public void setJpId(String jpId) {
        this.jpId = jpId;
    }

    void setLibVersion(String lv) {
        this.libVersion = lv;
    }

    void setLocalStateId(int localStateId) {
        this.localStateId = localStateId;
    }

    void setModel(String model) {
        this.model = model;
    }

    void setOs(String os) {
        this.os = os;
    }

    void setOsVersion(String os_version) {
        this.osVersion = os_version;
    }

    void setServiceProvider(String serviceProvider) {
        this.serviceProvider = serviceProvider;
    }

    void setTimezone(String tz) {
        this.timezone = tz;
    }

    void setUdid(String udid) {
        this.udid = udid;
    }

    /**
     * Returns the JSON text, or null when getJson failed.
     */
    public String toString() {
        JSONObject jSONObject = getJson();
        return jSONObject == null ? null : jSONObject.toString();
    }
}
