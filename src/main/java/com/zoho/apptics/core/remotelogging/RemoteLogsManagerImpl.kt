/*
 * Manages log files kept in an app-cache directory and uploads them in batches as gzipped JSON
 * through an authenticated network call. A sync first trims the directory under a one-megabyte
 * budget, then repeatedly takes the oldest file, sends its contents, and deletes it unless the
 * host was unknown or the server throttled the request. The device and user ids for each upload
 * come from the file's name. Shared preferences hold the enabled flag, the last sync time and a
 * throttling flag, which gate when the next sync may run. Two mutexes serialize syncs and
 * directory access.
 */
package com.zoho.apptics.core.remotelogging

import android.content.Context
import android.content.SharedPreferences
import com.zoho.apptics.DebugLogger
import com.zoho.apptics.core.AppticsModule
import com.zoho.apptics.core.getCurrentTime
import com.zoho.apptics.core.getProjectId
import com.zoho.apptics.core.getZsoId
import com.zoho.apptics.core.gzippedString
import com.zoho.apptics.core.device.AppticsDeviceManager
import com.zoho.apptics.core.device.AppticsDeviceTrackingState
import com.zoho.apptics.core.network.AppticsHttpService
import com.zoho.apptics.core.network.AppticsAuthProtocol
import com.zoho.apptics.core.network.AppticsResponse
import com.zoho.apptics.core.network.AppticsResponse.StatusCodes
import com.zoho.apptics.core.user.AppticsUserManager
import java.io.File
import java.io.FileNotFoundException
import kotlin.math.abs
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import org.json.JSONArray
import org.json.JSONObject

internal class RemoteLogsManagerImpl(
    private val context: Context,
    private val preferences: SharedPreferences,
    private val deviceManager: AppticsDeviceManager,
    private val userManager: AppticsUserManager,
    private val deviceTrackingState: AppticsDeviceTrackingState,
    private val network: AppticsAuthProtocol
) : RemoteLogsManager {
    /**
     * The directory may vanish when the user clears app caches, so it is recreated in init.
     */
    private val logsDir = File(context.cacheDir, APPTICS_LOG_DIR)
    /**
     * Guards directory listing, trimming and renaming. It is released before each getFileToSync
     * call because a coroutine Mutex is not reentrant.
     */
    private val logMutex = Mutex()
    private val syncLogsMutex = Mutex()

    init {
        // Checking for a directory/file as it is deleted if the corresponding app caches are cleared by user
        if (!logsDir.exists()) {
            logsDir.mkdirs()
        }
    }

    /**
     * Removes every subdirectory, then deletes the oldest file one at a time until the total file
     * size drops below 1,000,000 bytes.
     */
    private fun deleteOlderLogs() {
        val allLogsFiles = logsDir.listFiles() ?: return
        if (allLogsFiles.isEmpty()) return

        allLogsFiles.filter { it.isDirectory }
            .forEach { it.deleteRecursively() }

        // The helper returns true once the total is under the limit, so this loop runs only while
        // the directory is at or above 1,000,000 bytes.
        while (!doesOfflineAllocationExceeds()) {
            deleteOldestLogFile()
        }
    }

    private fun deleteOldestLogFile() {
        val allLogsFiles = logsDir.listFiles()
        // Sorting ascending by modification time puts the oldest file first.
        allLogsFiles?.sortBy { it.lastModified() }
        if (!allLogsFiles.isNullOrEmpty()) {
            DebugLogger.debug("$LOG_TAG - Deleted old files. ${allLogsFiles.first().name}")
            allLogsFiles.first().delete()
        }
    }

    private fun doesOfflineAllocationExceeds(): Boolean {
        val allLogsFiles = logsDir.listFiles()
        val totalFileSizeInBytes = allLogsFiles
            ?.filter { it.isFile }
            ?.sumOf { it.length() } ?: 0L
        // Directories are excluded from the total, and a null listing counts as zero bytes.
        return totalFileSizeInBytes < 1_000_000L
    }

    /**
     * Splits on "-". For example, "5-7-1700" gives (5, 7), "5-1700" gives (5, -1), and any other
     * segment count or a non-numeric id gives null.
     */
    private fun parseDeviceAndUserIdFromFileName(fileName: String): Pair<Int, Int>? {
        return try {
            val seg = fileName.split("-")
            when (seg.count()) {
                2 -> seg[0].toInt() to -1
                3 -> seg[0].toInt() to seg[1].toInt()
                else -> null
            }
        } catch (t: Throwable) {
            DebugLogger.error(LOG_TAG, t)
            null
        }
    }

    private suspend fun sendLogs(logsPayload: String, logFileName: String): AppticsResponse {
        return withContext(Dispatchers.IO) {
            // If the name cannot be parsed, no request is made and a dummy success response is
            // returned instead.
            val (deviceId, userId) = parseDeviceAndUserIdFromFileName(logFileName) ?: return@withContext AppticsResponse.dummySuccessResponse()
            val requestBody = try {
                JSONObject().apply {
                    // The stored payload lacks the closing bracket, so "]" is appended before it
                    // is parsed as a JSON array.
                    put(KEY_LOGS, JSONArray("$logsPayload]"))
                }
            } catch (t: Throwable) {
                DebugLogger.error("$LOG_TAG:\n${t.stackTraceToString()}")
                null
            } ?: return@withContext AppticsResponse.dummySuccessResponse()

            // Meta info is added inside the callback because device info is only available there.
            // The device id is sent when there is a user, and the anonymous id when there is not.
            network.makeNetworkRequestWithAuth(deviceId, userId) { network, token, deviceInfo, userInfo ->
                requestBody.put(KEY_META, deviceInfo.asMetaJson())
                val requestBodyText = requestBody.toString()
                val encodedRequestBodyText = gzippedString(context, requestBodyText)
                network.callWith(request = AppticsHttpService.sendBatchedLogs(AppticsModule.isDebugViewEnabled, "Bearer $token", deviceInfo.appticsMapId, deviceInfo.appticsApid, "application/gzip", if (userInfo != null) deviceInfo.deviceId else null, if (userInfo == null) deviceInfo.anonymousId else null, if (userInfo != null && userInfo.appticsOrgId.isNotBlank()) userInfo.appticsOrgId else null, userInfo?.appticsUserId, encodedRequestBodyText, getZsoId(), getProjectId(), deviceInfo.appticsFrameworkId, deviceInfo.appticsAppVersionId))
            }
        }
    }

    /**
     * The function always returns the first file from the top of the log directory if it's possible.
     * If the file has a name contains an extra suffix/keyword "current" then the file will be renamed.
     */
    suspend fun getFileToSync(): File? {
        // Renaming a "current" file ends further writes to it under that name. For example,
        // "5-7-current" becomes "5-7-<time>", which still parses as three segments.
        logMutex.withLock {
            val currentFileExtension = "current"
            val files = logsDir.listFiles()?.sortedBy { it.lastModified() }
            return files?.firstOrNull { it.isFile }?.let { file ->
                if (file.nameWithoutExtension.endsWith(currentFileExtension)) {
                    val newFile = File(logsDir, file.nameWithoutExtension.replace(currentFileExtension, getCurrentTime().toString()))
                    file.renameTo(newFile)
                    newFile
                } else {
                    file
                }
            }.also {
                if (it == null) DebugLogger.debug("$LOG_TAG - Apptics Log files not found.")
            }
        }
    }

    override val isEnabled: Boolean
        get() = if (deviceTrackingState.isUsageTrackingEnabled) preferences.getBoolean(PREF_LOGS_TRACKING_ENABLED, false) else false

    override fun setEnabled(enabled: Boolean) {
        preferences.edit().putBoolean(PREF_LOGS_TRACKING_ENABLED, enabled).apply()
    }

    override suspend fun syncLogs() {
        val lastLogsSyncedTime: Long = preferences.getLong(PREF_LAST_LOGS_SYNCED_TIME, 0L)
        val timeSinceLastSync = abs(lastLogsSyncedTime - getCurrentTime())
        // A difference of zero falls outside 1..15000, so equal timestamps do not block. A stored
        // value of 0 makes the difference the current time, so the first sync is never blocked
        // here.
        if (timeSinceLastSync in 1..15000) {
            DebugLogger.debug("$LOG_TAG - Logs cannot be flushed within 15seconds interval.")
            return
        }

        // A throttled sync stays blocked for a minute after the last sync.
        val isBlocked = preferences.getBoolean(PREF_LOGS_BLOCKED, false)
        // The blocked flag is set only when the server answers with a throttling status.
        if (isBlocked && timeSinceLastSync < 60_000L) {
            DebugLogger.debug("$LOG_TAG - Logs cannot be synced at this moment, Throttling Error")
            return
        }

        syncLogsMutex.withLock {
            logMutex.withLock {
                deleteOlderLogs()
            }
            val syncAttemptLimit = 3
            var syncAttemptCount = 0
            // Each pass takes whichever file is oldest, so a file kept after an unknown-host
            // result is picked again on the next pass.
            while (syncAttemptCount < syncAttemptLimit) { // At most three files are sent per sync.
                val fileToSend = getFileToSync() ?: break
                try {
                    val result = sendLogs(fileToSend.readText(), fileToSend.nameWithoutExtension)
                    // An unknown-host result does not count as a sync, so it does not start the
                    // 15-second wait.
                    if (result.statusCode != StatusCodes.UNKNOWN_HOST) preferences.edit().putLong(PREF_LAST_LOGS_SYNCED_TIME, getCurrentTime()).apply()

                    if (result.statusCode == StatusCodes.URL_THROTTLING_ERROR) {
                        preferences.edit().putBoolean(PREF_LOGS_BLOCKED, true).apply()
                        break
                    } else {
                        preferences.edit().putBoolean(PREF_LOGS_BLOCKED, false).apply()
                    }

                    if (result.statusCode != StatusCodes.UNKNOWN_HOST && result.statusCode != StatusCodes.URL_THROTTLING_ERROR) fileToSend.delete()
                } catch (f: FileNotFoundException) {
                    DebugLogger.error(LOG_TAG, f)
                }
                // The counter advances even when the file vanished before it was read.
                syncAttemptCount += 1
            }
        }
    }

    companion object {
        private const val APPTICS_LOG_DIR = "apptics-logs"
        private const val LOG_TAG = "AppticsRemoteLogger"
        private const val KEY_LOGS = "logs"
        private const val KEY_META = "meta"
        private const val PREF_LOGS_TRACKING_ENABLED = "isLogsTrackingEnabled"
        private const val PREF_LAST_LOGS_SYNCED_TIME = "lastLogsSyncedTime"
        private const val PREF_LOGS_BLOCKED = "isLogsSyncBlocked"
    }
}
