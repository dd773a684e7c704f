/*
 * Records a crash and sends it right away unless timed delivery will handle it. The stored crash
 * supplies its row id, JSON and device and user row ids. These are sent to sendExceptions as a
 * one-item batch. The response is then applied back to that same row through
 * updateCrashWithResponse.
 */
package com.zoho.apptics.core.exceptions

import com.zoho.apptics.DebugLogger

import org.json.JSONArray
import org.json.JSONObject

internal suspend fun ExceptionManagerImpl.recordCrashAsync(
    statJson: JSONObject,
    forceAnonymousContext: Boolean,
    attemptSyncImmediately: Boolean,
    timedSyncEnabled: Boolean,
) {
    // A null result from addCrash ends the call without sending anything.
    val crashStats = addCrash(statJson, forceAnonymousContext) ?: return
    // Timed delivery takes care of the crash later unless an immediate attempt is requested
    if (!attemptSyncImmediately && timedSyncEnabled) {
        return
    }
    DebugLogger.debug("AppticsCrashTracker - Enter Attempt Sync or Timed Sync")
    val rows = arrayListOf(crashStats.rowId)
    val crashStatsArray = JSONArray().apply {
        put(JSONObject(crashStats.crashJson))
    }
    val response = sendExceptions(
        type = ExceptionManagerImpl.ExceptionType.CRASH,
        rowIds = rows,
        deviceRowId = crashStats.deviceRowId,
        userRowId = crashStats.userRowId,
        exceptionJSONArray = crashStatsArray,
    )
    updateCrashWithResponse(response, rows)
}
