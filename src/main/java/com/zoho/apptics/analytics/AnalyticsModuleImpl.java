/*
 * A single analytics module built on the core AppticsModule base. It forwards engagement data and
 * flushing to the base class's engagement manager, and exposes the base's context and preferences
 * as the engagement context and preference. It hands out lifecycle listeners from ZAnalyticsGraph
 * only when the matching automatic-tracking flag in AppticsAnalytics is on, and returns null
 * otherwise. AppticsAnalytics reaches this object through its analyticsModule field.
 */
package com.zoho.apptics.analytics;

import android.content.Context;
import android.content.SharedPreferences;

import com.zoho.apptics.analytics.internal.di.ZAnalyticsGraph;
import com.zoho.apptics.core.AppticsModule;
import com.zoho.apptics.core.engage.AppticsEngagement;
import com.zoho.apptics.core.engage.EngagementManager;
import com.zoho.apptics.core.lifecycle.ActivityLifeCycleListener;
import com.zoho.apptics.core.lifecycle.AppLifeCycleListener;
import com.zoho.apptics.core.lifecycle.FragmentLifeCycleListener;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.IntrinsicsKt;

public final class AnalyticsModuleImpl extends AppticsModule implements AnalyticsModule {
    /**
     * The only instance, because the constructor is private.
     */
    public static final AnalyticsModuleImpl INSTANCE = new AnalyticsModuleImpl();

    private AnalyticsModuleImpl() {
    }

    @Override
    public void onInit() {
    }

    @Override
    public void addEngagementData(AppticsEngagement appticsEngagement) {
        getEngagementManager().processEngagement(appticsEngagement);
    }

    /**
     * Follows the Kotlin coroutine calling convention. If flush suspends, its COROUTINE_SUSPENDED
     * marker is returned so the caller is resumed later through completion. Otherwise flush has
     * finished, and Unit is returned in place of flush's own result.
     */
    public Object engagementFlush(Continuation<? super Unit> completion) {
        Object flush = getEngagementManager().flush(completion);
        if (flush == IntrinsicsKt.getCOROUTINE_SUSPENDED()) {
            return flush;
        }
        return Unit.INSTANCE;
    }

    @Override
    public EngagementManager engagementManager() {
        return getEngagementManager();
    }

    @Override
    public Context getEngagementContext() {
        return getContext();
    }

    @Override
    public SharedPreferences getEngagementPreference() {
        return getPreference();
    }

    @Override
    public AppticsModule.Modules getModuleName() {
        return AppticsModule.Modules.ANALYTICS;
    }

    @Override
    public ActivityLifeCycleListener getModuleActivityLifeCycle() {
        // The activity tracking flag starts true in AppticsAnalytics, so by default the activity
        // listener is handed out.
        if (AppticsAnalytics.INSTANCE.getAutomaticActivityTrackingStatus()) {
            return ZAnalyticsGraph.INSTANCE.getActivityLifeCycle();
        }
        return null;
    }

    @Override
    public FragmentLifeCycleListener getModuleFragmentLifeCycle() {
        // The fragment tracking flag has no initializer and starts false, so at start this returns
        // null.
        if (AppticsAnalytics.INSTANCE.getAutomaticFragmentTrackingStatus()) {
            return ZAnalyticsGraph.INSTANCE.getFragmentLifeCycle();
        }
        return null;
    }

    @Override
    public AppLifeCycleListener getModuleAppLifeCycle() {
        // Session tracking also starts true, so by default the app listener that starts and ends
        // sessions is returned.
        if (AppticsAnalytics.INSTANCE.getAutomaticSessionsTrackingStatus()) {
            return ZAnalyticsGraph.INSTANCE.getAppLifeCycle();
        }
        return null;
    }

    /**
     * Reads the theme resource id from the base class's companion rather than storing one here.
     */
    public int getPopupTheme() {
        return AppticsModule.Companion.getPopupThemeRes();
    }
}
