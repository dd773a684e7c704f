/*
 * Reads a device id pair, a user id and a tracking state from a legacy read-only SQLite database
 * named "crazy_db", then lets the caller delete that database. The database is opened lazily once
 * and the handle is shared by all three methods. If the open fails, every read returns null and
 * delete does nothing. The reads run on the IO dispatcher. delete closes the shared handle, so it
 * belongs after the reads.
 */
package com.zoho.apptics.core.migration

import android.annotation.SuppressLint
import android.content.Context
import android.database.sqlite.SQLiteDatabase
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal class AppticsMigrationImpl(private val context: Context) : AppticsMigration {

    /**
     * Any exception while opening is swallowed and gives null, which callers treat as no legacy
     * data.
     */
    private val db: SQLiteDatabase? by lazy {
        try {
            SQLiteDatabase.openDatabase(
                context.getDatabasePath("crazy_db").absolutePath,
                null,
                SQLiteDatabase.OPEN_READONLY
            )
        } catch (_: Exception) {
            null
        }
    }

    // Maps the legacy tracking flags to a tracking state code.
    private fun computeTrackingState(trackingDisabled: Boolean, sendCrashAlone: Boolean, anonymous: Boolean): Int {
        if (trackingDisabled && !sendCrashAlone) return -1
        if (trackingDisabled) return if (anonymous) 6 else 3
        if (!sendCrashAlone) return if (anonymous) 5 else 2
        return if (anonymous) 4 else 1
    }

    @SuppressLint("Range")
    override suspend fun getCurrentUuidVsDeviceIdPair(): Pair<String, String>? =
        withContext(Dispatchers.IO) {
            try {
                val database = db ?: return@withContext null
                // Only the newest row by descending _id is read. A missing column makes
                // getColumnIndexOrThrow throw, and the catch turns that into null.
                val cursor = database.rawQuery("select * from dinfo order by _id desc limit 1", null)
                    ?: return@withContext null
                cursor.use {
                    if (it.moveToFirst()) {
                        val uuid = it.getString(it.getColumnIndexOrThrow("udid"))
                        val deviceId = it.getString(it.getColumnIndexOrThrow("jp_id"))
                        // Both ids must be non-empty. Otherwise the result is null, not a partial
                        // pair.
                        if (!uuid.isNullOrEmpty() && !deviceId.isNullOrEmpty()) {
                            uuid to deviceId
                        } else null
                    } else null
                }
            } catch (_: Exception) {
                null
            }
        }


    @SuppressLint("Range")
    override suspend fun getUserIdAndTrackingState(): Triple<String?, String?, Int>? =
        withContext(Dispatchers.IO) {

            val database = db ?: return@withContext null

            // This picks the row marked as the current user.
            val cursor = database.rawQuery("select * from uinfo where iscurrent = 1 limit 1", null)

            try {
                if (cursor != null) {
                    if (cursor.moveToFirst()) {
                        val userId: String? =
                            cursor.getString(cursor.getColumnIndexOrThrow("emailid"))
                        val deviceId = cursor.getString(cursor.getColumnIndexOrThrow("jp_id"))
                        // A current row without both ids returns null rather than falling back to
                        // preferences. The finally block still closes the cursor.
                        if (deviceId.isNullOrEmpty() || userId.isNullOrEmpty()) return@withContext null
                        val isAnonymous: Boolean =
                            cursor.getString(cursor.getColumnIndexOrThrow("anonymous")).toBoolean()
                        val trackingState: Int = computeTrackingState(
                            trackingDisabled = cursor.getString(cursor.getColumnIndexOrThrow("donttrack"))
                                .toBoolean(),
                            sendCrashAlone = cursor.getString(
                                cursor.getColumnIndexOrThrow(
                                    "should_send_crash"
                                )
                            ).toBoolean(),
                            anonymous = isAnonymous
                        )
                        return@withContext Triple(userId, deviceId, trackingState)
                    }
                }
            } finally {
                cursor?.close()
            }

            // This is reached only when there is no current-user row. Absent keys default to
            // tracking enabled with crash-alone, which with anonymous=true gives state 4.
            val sharedPref = context.getSharedPreferences("JProxyHandsetId", Context.MODE_PRIVATE)
            val isEnableTracking: Boolean = sharedPref.getBoolean(
                "is_enabled",
                true
            )
            val sendCrashAlone: Boolean = sharedPref.getBoolean(
                "default_send_crash_alone",
                true
            )
            val trackingState = computeTrackingState(
                trackingDisabled = !isEnableTracking,
                sendCrashAlone = sendCrashAlone,
                anonymous = true
            )
            return@withContext Triple(null, null, trackingState)
        }

    override suspend fun delete() {
        // Reading db here triggers the lazy open. If that open fails, nothing is deleted.
        if (db == null) return
        withContext(Dispatchers.IO) {
            db?.close()
            context.deleteDatabase("crazy_db")
        }
    }
}
