/*
 * Fetches per-module update configuration from the server and passes each module's result to
 * observers. fetchAndDispatchUpdates builds the request while holding a mutex, and makes at most
 * one network call per 15 seconds. It sends a flagtime that is reset to 0 whenever the requested
 * modules, the app version or the locale differ from what the last successful fetch stored in
 * SharedPreferences. publishResult then saves that fetch context, copies top-level flags into
 * AppticsModule, and emits each module's JSON, falling back to the cached "updatesInfo" copy when
 * the server omits a module. A user change triggers a forced refetch through the listener
 * registered at construction.
 */
package com.zoho.apptics.core.moduleupdates

import android.content.Context
import android.content.SharedPreferences
import android.os.Build
import androidx.lifecycle.MutableLiveData
import com.zoho.apptics.DebugLogger
import com.zoho.apptics.core.AppticsModule
import com.zoho.apptics.core.device.AppticsDeviceManager
import com.zoho.apptics.core.getAppVersionName
import com.zoho.apptics.core.getCurrentTime
import com.zoho.apptics.core.getDeviceLocale
import com.zoho.apptics.core.getJwtEncodedPayloadString
import com.zoho.apptics.core.getProjectId
import com.zoho.apptics.core.getZsoId
import com.zoho.apptics.core.isConnected
import com.zoho.apptics.core.network.AppticsAuthProtocol
import com.zoho.apptics.core.network.AppticsHttpService
import com.zoho.apptics.core.network.AppticsResponse
import com.zoho.apptics.core.quartz.ScreenRecordingEventBus
import com.zoho.apptics.core.quartz.ZAQData
import com.zoho.apptics.core.user.AppticsUserChangeListener
import com.zoho.apptics.core.user.AppticsUserInfo
import com.zoho.apptics.core.user.AppticsUserManager
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import org.json.JSONObject

/**
 * Handles module updates API call
 */
internal class AppticsModuleUpdatesImpl(
    private val context: Context,
    private val preferences: SharedPreferences,
    private val appticsDeviceManager: AppticsDeviceManager,
    private val appticsAuthProtocol: AppticsAuthProtocol,
    private val appticsUserManager: AppticsUserManager,
    private val screenRecordingEventBus: ScreenRecordingEventBus,
    private var workerDispatcher: CoroutineDispatcher = Dispatchers.IO
) : AppticsModuleUpdates, AppticsUserChangeListener {
    // Stores last module updates fetched time stamp
    private var lastFetchedTimeStamp = 0L

    /**
     * Serialises fetches so that the throttle check, the flag-time resets and the network call of
     * one fetch finish before another starts; lastFetchedTimeStamp is only read and written while
     * this lock is held.
     */
    private val updatesMutex = Mutex()

    /**
     * Set to true at the end of every publishResult call, success or failure. While it is false,
     * the failure paths (offline, no device info, failed request) emit null to every observer and
     * replay cached screen-recording data. Once it is true, later failures leave the previously
     * published values in place.
     */
    private val properValuesSetStatus = AtomicBoolean(false)

    /**
     * Sent as flagtime in the module updates API to find the proper updates
     */
    private var flagTime: Long
        get() {
            // Defaults to 0 when never stored, which is the same value every reset path writes, so
            // a first fetch and a forced fetch send the same flagtime.
            return preferences.getLong("getUpdatesFlagTime", 0L)
        }
        set(value) {
            // apply() writes to disk asynchronously but updates the in-memory SharedPreferences at
            // once, so the request built later in the same fetch reads the reset value.
            preferences.edit().putLong("getUpdatesFlagTime", value).apply()
        }

    // SharedFlow which will return the JSON response for Rate Us updates
    val rateUsResponse = MutableSharedFlow<JSONObject?>(replay = 1)

    // LiveData which will return the JSON response for App Update updates
    val appUpdatesResponse = MutableLiveData<JSONObject?>()

    // LiveData which will return the JSON response for Remote Config updates
    val remoteConfigResponse = MutableLiveData<JSONObject?>()

    /**
     * Holds the cross-promotion JSON, or null when neither the new response nor the cache has it;
     * postValue lets the worker thread set it.
     */
    val crossPromoResponse = MutableLiveData<JSONObject?>()

    init {
        // Registering here means any user change calls onUserChange, which refetches with isForced
        // set to true.
        appticsUserManager.setUserChangeListener(this)
    }

    /**
     * Applies one fetch result. On success it saves the request context for the next fetch's
     * change checks, copies top-level flags into AppticsModule, and gives each of the four modules
     * the fresh JSON, else the cached copy, else null. On failure it only emits nulls and replays
     * stored screen-recording data, and only before the first publish. The module ids, locale and
     * timestamp are used only on success, which is why failure callers pass empty values.
     */
    private fun publishResult(
        apiResponse: AppticsResponse,
        fetchedForModuleIds: List<Int>,
        localeString: String,
        currentTimeStamp: Long,
        currentUser: AppticsUserInfo?
    ) {
       DebugLogger.debug("AppticsModuleUpdate: publishing results")
        if (apiResponse.isSuccess) {
            DebugLogger.debug("AppticsModuleUpdate: publishing success response from network")
            // The cache from an earlier successful fetch, parsed before anything is written so the
            // fallbacks below read the old data.
            val previousResponseJson = preferences.getString("updatesInfo", null)?.run {
                JSONObject(this)
            }
            // On the first successful fetch the whole response becomes the cache.
            // previousResponseJson stays null, so the per-module merges and the final re-save
            // below are skipped for this call.
            if (previousResponseJson == null)
                preferences.edit().putString(
                    "updatesInfo",
                    apiResponse.dataJson.toString()
                ).apply()
            // Uses the time captured just before the request was sent, not the time this method
            // runs.
            flagTime = currentTimeStamp
            // The next fetch compares these three values, and any mismatch resets flagTime to 0.
            // Example: a module list [4, 7] is stored as "4,7".
            preferences.edit().putString(
                "updatesFetchedFor",
                fetchedForModuleIds.joinToString(",")
            )
                .putString("updatesLang", localeString)
                .putString("updatesFetchedVersion", getAppVersionName(context))
                .apply()
            // Each top-level key is applied only when present, so an absent key leaves the
            // previous global value unchanged.
            if (apiResponse.dataJson.has("timezone")) {
                AppticsModule.timeZoneString = apiResponse.dataJson.getString("timezone")
            }

            if (apiResponse.dataJson.has("versionarchivestatus"))
                AppticsModule.isCurrentVersionArchived =
                    apiResponse.dataJson.getBoolean(
                        "versionarchivestatus"
                    )

            if (apiResponse.dataJson.has("errortracking"))
                AppticsModule.errorTrackingStatus = apiResponse.dataJson.getBoolean("errortracking")

            if (apiResponse.dataJson.has("customergrouptracking")){
                val isCustomerTrackingEnabled = apiResponse.dataJson.getBoolean("customergrouptracking")
                // Runs in a separate IO coroutine that this method does not wait for, so
                // publishResult can return before the org tracking status is stored.
                CoroutineScope(Dispatchers.IO).launch {
                    appticsUserManager.addOrgTrackingStatus(isCustomerTrackingEnabled, currentUser)
                }
            }

            if (apiResponse.dataJson.has("engagementtracking"))
                AppticsModule.engagementTrackingStatus = apiResponse.dataJson.getBoolean("engagementtracking")

            // Screen-recording data stays stored only while the response has quartzenabled set to
            // true. Otherwise the stored zaqData is removed, so a later failure path has nothing
            // to replay.
            if (apiResponse.dataJson.has("quartzenabled") && apiResponse.dataJson.getBoolean(
                    "quartzenabled")){

                // getString throws when any of the three quartz keys is missing. runCatching then
                // swallows the error: nothing is saved, no init event is posted, and any zaqData
                // stored earlier is left as it is.
                runCatching {
                    val quartzAnalysisData = ZAQData(
                        apiResponse.dataJson.getString("quartzworkspace"),
                        apiResponse.dataJson.getString("quartzdepartment"),
                        apiResponse.dataJson.getString("quartzdomain")
                    )
                    // Copied from the current global state before saving, so the stored copy and
                    // the posted event carry the same recording state.
                    quartzAnalysisData.singleAppRecordingState = AppticsModule.singleAppRecordingState
                    preferences.edit().run{
                        putString("zaqData", quartzAnalysisData.toJsonString())
                        apply()
                    }
                    screenRecordingEventBus.postInitEvent(quartzAnalysisData)
                }

            }else{
                preferences.edit().run{
                    remove("zaqData")
                    apply()
                }
            }

            // Each module below uses the same order: the fresh JSON from this response, then the
            // cached copy, then null. A fresh value is also merged into the cached object, which
            // is written back at the end.
            if (apiResponse.dataJson.has(AppticsModule.Modules.IN_APP_RATING.key)) {
               DebugLogger.debug("AppticsModuleUpdate: rateus key available in response")
                val updatesResponseJson =
                    apiResponse.dataJson.getJSONObject(AppticsModule.Modules.IN_APP_RATING.key)
               DebugLogger.debug("AppticsModuleUpdate: ${updatesResponseJson.toString()}")
               // tryEmit does not suspend and its boolean result is only logged, so a rejected
               // emission is not retried. With replay 1, a collector that subscribes later still
               // receives the last emitted value.
               DebugLogger.debug("AppticsModuleUpdate: Tried emitting rateus json with result, ${rateUsResponse.tryEmit(
                    updatesResponseJson
                )}")
                previousResponseJson?.run {
                    updatePrevResponse(this, AppticsModule.Modules.IN_APP_RATING, updatesResponseJson)
                }
            } else {
               DebugLogger.debug("AppticsModuleUpdate: rateus key not found in response")
                if (previousResponseJson != null && previousResponseJson.has(AppticsModule.Modules.IN_APP_RATING.key)) {
                   DebugLogger.debug("AppticsModuleUpdate: rateus key is available in cached response")
                   DebugLogger.debug("AppticsModuleUpdate: Tried emitting rateus json with result, ${rateUsResponse.tryEmit(
                        previousResponseJson.getJSONObject(AppticsModule.Modules.IN_APP_RATING.key)
                    )}")
                } else {
                   DebugLogger.debug("AppticsModuleUpdate: Emitting null")
                   DebugLogger.debug("AppticsModuleUpdate: Tried emitting rateus json with result, ${rateUsResponse.tryEmit(
                        null
                    )}")
                }
            }
            if (apiResponse.dataJson.has(AppticsModule.Modules.IN_APP_UPDATE.key)) {
                val updatesResponseJson =
                    apiResponse.dataJson.getJSONObject(AppticsModule.Modules.IN_APP_UPDATE.key)
                // postValue delivers on the main thread later; if several values are posted before
                // it runs, observers see only the last one.
                appUpdatesResponse.postValue(updatesResponseJson)
                previousResponseJson?.run {
                    updatePrevResponse(this, AppticsModule.Modules.IN_APP_UPDATE, updatesResponseJson)
                }
            } else {
                if (previousResponseJson != null && previousResponseJson.has(AppticsModule.Modules.IN_APP_UPDATE.key)) {
                    appUpdatesResponse.postValue(previousResponseJson.getJSONObject(AppticsModule.Modules.IN_APP_UPDATE.key))
                } else
                    appUpdatesResponse.postValue(null)
            }
            if (apiResponse.dataJson.has(AppticsModule.Modules.REMOTE_CONFIG.key)) {
                val updatesResponseJson =
                    apiResponse.dataJson.getJSONObject(AppticsModule.Modules.REMOTE_CONFIG.key)
                remoteConfigResponse.postValue(updatesResponseJson)
                previousResponseJson?.run {
                    updatePrevResponse(this, AppticsModule.Modules.REMOTE_CONFIG, updatesResponseJson)
                }
            } else {
                if (previousResponseJson != null && previousResponseJson.has(AppticsModule.Modules.REMOTE_CONFIG.key)) {
                    remoteConfigResponse.postValue(previousResponseJson.getJSONObject(AppticsModule.Modules.REMOTE_CONFIG.key))
                } else {
                    remoteConfigResponse.postValue(null)
                }
            }
            if (apiResponse.dataJson.has(AppticsModule.Modules.CROSS_PROMOTION.key)) {
                val updatesResponseJson =
                    apiResponse.dataJson.getJSONObject(AppticsModule.Modules.CROSS_PROMOTION.key)
                crossPromoResponse.postValue(updatesResponseJson)
                previousResponseJson?.run {
                    updatePrevResponse(this, AppticsModule.Modules.CROSS_PROMOTION, updatesResponseJson)
                }
            }else{
                if (previousResponseJson != null && previousResponseJson.has("crosspromo")) {
                    crossPromoResponse.postValue(previousResponseJson.getJSONObject("crosspromo"))
                } else {
                    crossPromoResponse.postValue(null)
                }
            }
            // Saves the merged cache. Modules present in this response replace their old entries,
            // while modules absent from it keep their cached entries.
            previousResponseJson?.run {
                preferences.edit().putString(
                    "updatesInfo", this.toString()
                ).apply()
            }
        } else {
            // A failure is shown to observers only before the first publish; after that they keep
            // the last values they received.
            if (!properValuesSetStatus.get()) {
               DebugLogger.debug("AppticsModuleUpdate: Emitting null")
                rateUsResponse.tryEmit(null)
                appUpdatesResponse.postValue(null)
                remoteConfigResponse.postValue(null)
                crossPromoResponse.postValue(null)
                // Replays the stored screen-recording configuration, so recording can start
                // without a successful fetch. A parse error is swallowed by runCatching, and a
                // null from fromJson posts nothing.
                runCatching {
                    val zaqDataString = preferences.getString("zaqData", null)
                    if (zaqDataString != null) {
                        ZAQData.fromJson(zaqDataString)?.let{
                                screenRecordingEventBus.postInitEvent(
                                    it.apply {
                                        singleAppRecordingState = AppticsModule.singleAppRecordingState
                                    }
                                )
                            }
                    }
                }
            }
        }
        // Set on every path, failures included, so later failures no longer emit nulls.
        properValuesSetStatus.set(true)
    }

    /**
     * Replaces the module's entry in the object passed in; the caller saves that object to
     * preferences afterwards.
     */
    private fun updatePrevResponse(previousResponseJson: JSONObject, module: AppticsModule.Modules, updatesResponseJson: JSONObject) {
        previousResponseJson.remove(module.key)
        previousResponseJson.put(module.key, updatesResponseJson)
    }


    /**
     * Make module update API call
     * @param isForced - resets the flag time so that all updates are fetched again
     */
    override suspend fun fetchAndDispatchUpdates(isForced: Boolean) {
        // The offline check runs before the dispatcher switch and the mutex, so the offline
        // failure publish runs on the caller's context and skips the 15-second throttle.
        if (!isConnected(context)) {
            if (!properValuesSetStatus.get()) {
                val result = AppticsResponse.apiFailureResponse()
                val currentUser = appticsUserManager.getCurrentUser()
                publishResult(result, emptyList(), "", 0L, currentUser)
            }
            return
        }
        // Network work runs on workerDispatcher, IO by default. The mutex is taken inside it, so
        // waiting fetches queue on that dispatcher.
        withContext(workerDispatcher) {
            updatesMutex.withLock {
                // Fetch at most once every 15 seconds
                if (lastFetchedTimeStamp == 0L || getCurrentTime() - lastFetchedTimeStamp >= 15000L) {
                    val fetchModulesList = ArrayList<Int>()
                    // A forced fetch clears the flag time first; the checks below can only clear
                    // it again, never restore it.
                    if (isForced) {
                        flagTime = 0L
                    }
                    // Always requested. The other ids are added only when getModuleId returns a
                    // non-null value for that module.
                    fetchModulesList.add(4)
                    AppticsModule.getModuleId(AppticsModule.Modules.IN_APP_RATING)?.run {
                        fetchModulesList.add(this.toInt())
                    }
                    AppticsModule.getModuleId(AppticsModule.Modules.REMOTE_CONFIG)?.run {
                        fetchModulesList.add(this.toInt())
                    }
                    AppticsModule.getModuleId(AppticsModule.Modules.IN_APP_UPDATE)?.run {
                        fetchModulesList.add(this.toInt())
                    }
                    AppticsModule.getModuleId(AppticsModule.Modules.CROSS_PROMOTION)?.run {
                        fetchModulesList.add(this.toInt())
                    }
                    // Any requested id missing from the stored list resets flagTime. Example: with
                    // "4,7" stored and a request of [4, 7, 9], 9 is missing, so flagtime 0 is
                    // sent. When nothing is stored, "" splits to [""], which contains no id, so
                    // the flag time is reset. Dropping a module does not reset it, because only
                    // requested ids are checked.
                    val fetchedForString = preferences.getString("updatesFetchedFor", "") ?: ""
                    fetchModulesList.forEach { moduleId ->
                        if (!fetchedForString.split(",").contains(moduleId.toString())) {
                           flagTime = 0L
                        }
                    }
                    // A changed app version name, or no stored version, resets flagTime.
                    if (preferences.getString("updatesFetchedVersion", "") != getAppVersionName(context)) {
                       flagTime = 0L
                    }

                    // A locale set on AppticsModule takes precedence over the device locale. The
                    // same string is sent as languagecode and is stored only on success.
                    val currentLocale = AppticsModule.locale?.toString() ?: getDeviceLocale(context)
                    val lastFetchedLang = preferences.getString("updatesLang", "")?: ""
                    if (lastFetchedLang != currentLocale) {
                        flagTime = 0L
                    }
                    val currentUser = appticsUserManager.getCurrentUser()
                    // Without device info no request can be made. The failure is published only
                    // before the first publish. return@withContext leaves the locked block,
                    // releasing the mutex, without updating lastFetchedTimeStamp.
                    val deviceInfo = appticsDeviceManager.getCurrentDeviceInfo()?: run {
                        if (!properValuesSetStatus.get()) {
                            val result = AppticsResponse.apiFailureResponse()
                            publishResult(result, emptyList(), "", 0L, currentUser)
                        }
                        return@withContext
                    }
                    // Captured before the request is sent, and stored as flagTime only if the
                    // request succeeds.
                    val currentTimeStamp = getCurrentTime()
                    // The lambda's deviceInfo parameter shadows the outer one, so the request body
                    // uses the value makeNetworkRequestWithAuth passes in. flagTime is read here,
                    // after all the resets above.
                    val detailsJson = appticsAuthProtocol.makeNetworkRequestWithAuth(deviceInfo.rowId) { network, accessToken, deviceInfo, _ ->
                        val contentJson = JSONObject().apply {
                            put("appversionid", deviceInfo.appticsAppVersionId)
                            put("osversionid", deviceInfo.osVersionId)
                            put("flagtime", flagTime)
                            put("apilevel", Build.VERSION.SDK_INT)
                            put("languagecode", currentLocale)
                            put("moduleids", fetchModulesList)
                        }
                        val response = AppticsHttpService.getUpdates(
                            "Bearer $accessToken",
                            deviceInfo.appticsMapId,
                            deviceInfo.appticsApid,
                            deviceInfo.deviceId,
                            getJwtEncodedPayloadString(context, contentJson.toString()),
                            getZsoId(),
                            getProjectId(),
                            deviceInfo.appticsFrameworkId,
                            deviceInfo.appticsAppVersionId,
                            currentUser?.appticsOrgId
                        )
                        network.callWith(request = response)
                    }
                    // Only a success starts the 15-second window, so a failed request can be
                    // retried at once.
                    if (detailsJson.isSuccess) {
                        // Remember when the updates were last fetched successfully
                        lastFetchedTimeStamp = getCurrentTime()
                    }
                    // Called on failure too; publishResult uses isSuccess and
                    // properValuesSetStatus to decide what observers see.
                    publishResult(detailsJson, fetchModulesList, currentLocale, currentTimeStamp, currentUser)
                }
            }
        }
    }

    /**
     * Launched in a new scope not tied to any lifecycle, and isForced resets flagTime to 0. The
     * 15-second throttle still applies, so a user change soon after a successful fetch makes no
     * new request.
     */
    override fun onUserChange() {
        CoroutineScope(workerDispatcher).launch{
            fetchAndDispatchUpdates(true)
        }
    }
}
