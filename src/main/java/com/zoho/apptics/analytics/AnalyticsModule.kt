package com.zoho.apptics.analytics

import android.content.Context
import android.content.SharedPreferences
import com.zoho.apptics.core.engage.AppticsEngagement
import com.zoho.apptics.core.engage.EngagementManager

/** What the analytics facade needs of its module. */
internal interface AnalyticsModule {
    fun addEngagementData(appticsEngagement: AppticsEngagement)
    fun engagementManager(): EngagementManager
    fun getEngagementContext(): Context
    fun getEngagementPreference(): SharedPreferences
}

/** Told of each event added through AppticsEvents. */
interface AppticsEventListener {
    fun onEventTracked(eventName: String, groupName: String)
}
