/*
 * Keeps at most one engagement session in memory. startSession builds a Session from device state
 * read off AppticsModule. endSession fills in the end time, the closing battery level and a
 * first-session flag, passes the session to AppticsAnalytics and stores its start time under
 * LAST_OPENED. Calling endSession with no session open only clears the field.
 */
package com.zoho.apptics.analytics.internal.session

import android.content.SharedPreferences

import com.zoho.apptics.analytics.AppticsAnalytics
import com.zoho.apptics.core.AppticsModule
import com.zoho.apptics.core.getCurrentTime

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

internal class SessionTracker(private val preferences: SharedPreferences) {

    private var currentSession: Session? = null

  /**
   * Returns true when nothing is stored, or when a time zone is known and the stored and current
   * instants fall on different yyyyMMdd days; with a stored value but no time zone it returns
   * false.
   */
  private fun isFirstOpened(): Boolean {
    val lastOpened: Long = preferences.getLong(LAST_OPENED, 0)
    if ((lastOpened != 0L)) {
      val sdf = SimpleDateFormat(DATE_FORMAT, Locale.US)
      AppticsModule.timeZoneString?.let {
        sdf.timeZone = TimeZone.getTimeZone(it)
        return sdf.format(Date(lastOpened)) != sdf.format(Date())
      }
    }
    return (lastOpened == 0L)
  }

  fun startSession() {
    // A zero start time means none was recorded, so no session is opened.
    if (AppticsModule.sessionStartTime == 0L) {
      return
    }
    Session(AppticsModule.sessionStartTime, AppticsModule.batteryLevel).apply {
      ram = AppticsModule.totalRAM
      serviceProvider = AppticsModule.serviceProvider
      orientation = AppticsModule.orientation.value
      edge = AppticsModule.edgeStatus
      networkStatus = AppticsModule.networkStatus
      rom = AppticsModule.getROM()
    }.also { currentSession = it }
  }

  fun endSession() {
    currentSession?.let {
      it.endTime = getCurrentTime()
      // Evaluated before LAST_OPENED is overwritten below, so it compares against the previous
      // session's start day.
      it.firstSession = isFirstOpened()
      it.batteryOut = AppticsModule.batteryLevel
      AppticsAnalytics.INSTANCE.addEngagementData(it)
      preferences.edit().putLong(LAST_OPENED, it.startTime).apply()
    }
    currentSession = null
  }

  private companion object {
    const val LAST_OPENED = "lastOpened"

    const val DATE_FORMAT = "yyyyMMdd"

  }

}
