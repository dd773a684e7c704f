/*
 * Static facade over the analytics module. It holds the automatic-tracking flags that
 * AnalyticsModuleImpl reads when choosing which lifecycle listeners to return. It also passes
 * context, engagement data, the engagement manager and preferences straight through to that
 * module.
 */
package com.zoho.apptics.analytics;

import android.content.Context;
import android.content.SharedPreferences;

import com.zoho.apptics.core.engage.AppticsEngagement;
import com.zoho.apptics.core.engage.EngagementManager;

public final class AppticsAnalytics {
    public static final AppticsAnalytics INSTANCE = new AppticsAnalytics();
    /**
     * Points at the AnalyticsModuleImpl singleton, and every pass-through method below delegates
     * to it.
     */
    private static AnalyticsModule analyticsModule = AnalyticsModuleImpl.INSTANCE;
    /**
     * This flag and automaticOutScreenTracking start false, while session and activity tracking
     * start true.
     */
    private static boolean automaticFragmentTrackingStatus;
    private static boolean automaticOutScreenTracking;
    private static boolean automaticSessionsTrackingStatus = true;
    private static boolean automaticActivityTrackingStatus = true;

    private AppticsAnalytics() {
    }

    public final boolean getAutomaticSessionsTrackingStatus() {
        return automaticSessionsTrackingStatus;
    }

    public final boolean getAutomaticActivityTrackingStatus() {
        return automaticActivityTrackingStatus;
    }

    public final boolean getAutomaticFragmentTrackingStatus() {
        return automaticFragmentTrackingStatus;
    }

    public final boolean getAutomaticOutScreenTracking() {
        return automaticOutScreenTracking;
    }

    public final Context getContext() {
        return analyticsModule.getEngagementContext();
    }

    public final void addEngagementData(AppticsEngagement engagement) {
        analyticsModule.addEngagementData(engagement);
    }

    public final EngagementManager getEngagementManager() {
        return analyticsModule.engagementManager();
    }

    public final SharedPreferences getAnalyticsPref() {
        return analyticsModule.getEngagementPreference();
    }
}
