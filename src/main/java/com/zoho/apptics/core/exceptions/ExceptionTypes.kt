package com.zoho.apptics.core.exceptions

import org.json.JSONObject

/** Told of every uncaught crash before the previous handler runs. */
interface AppticsCrashCallback {
    suspend fun onAppCrash(thread: Thread, e: Throwable)
}

enum class PlatformCrashType {
    NATIVE_CRASH,
    JS_CRASH,
    FLUTTER_CRASH
}

/** Records an ANR of the last run and sends it. */
interface ANRManager {
    fun recordANR(anrStatsJSONObject: JSONObject, timestamp: Long)
}

/** A device/user pair that has stored exceptions, with its first send attempt. */
class ExceptionGroups(val deviceRowId: Int, val userRowId: Int, val firstAttemptTimestamp: Long)
