/*
 * Holds login settings in a Serializable object so it can travel as an Intent extra, which the
 * OAuth activity reads as "options". Scopes are added one at a time and read back as a single
 * comma-joined string.
 */
package com.zoho.bcr.ssologin.utils;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class AccountOptions implements Serializable{

    /**
     * Starts empty, so getScope returns "" before any addScope; duplicates are kept, and
     * addScope("a") then addScope("b") gives "a,b".
     */
    private List<String> scopes = new ArrayList<>();
    private boolean showSignInViaOtherServices;
    private String googleAnalyticsKey;
    private String service;
    private boolean canAnimate;
    private int mode;

    public void addScope(String scope){
        scopes.add(scope);
    }

    public String getGoogleAnalyticsKey() {
        return googleAnalyticsKey;
    }

    public int getMode() {
        return mode;
    }

    public String getScope() {
        return TextUtils.join(",",scopes);
    }

    /**
     * The OAuth activity compares this with "salesforce", so null here throws when that activity
     * starts.
     */
    public String getService(){
        return service;
    }

    public boolean isCanAnimate() {
        return canAnimate;
    }

    public boolean isShowSignInViaOtherServices() {
        return showSignInViaOtherServices;
    }

    public void setCanAnimate(boolean canAnimate) {
        this.canAnimate = canAnimate;
    }

    public void setGoogleAnalyticsKey(String googleAnalyticsKey) {
        this.googleAnalyticsKey = googleAnalyticsKey;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public void setService(String service) {
        this.service = service;
    }

    public void setShowSignInViaOtherServices(boolean showSignInViaOtherServices) {
        this.showSignInViaOtherServices = showSignInViaOtherServices;
    }
}
