/*
 * Builds one analytics event from a group, an event name and an optional property map, and wraps
 * it in a payload with the product, the host app's label, the platform and the SDK version.
 * logEvent does all of this building on the caller's thread. It then launches a coroutine on the
 * IO dispatcher that gets the API client and posts the JSON, so the call returns before delivery.
 * Failed responses and exceptions are only logged and never reach the caller. Queued and success
 * logs appear only when the host app is debuggable.
 */
package com.zoho.scanner.analytics

import android.content.Context
import android.content.pm.ApplicationInfo
import androidx.annotation.Keep
import com.google.gson.Gson
import com.zoho.scanner.analytics.model.AnalyticsEventDetail
import com.zoho.scanner.analytics.model.AnalyticsPayload
import com.zoho.scanner.analytics.retrofit.AnalyticsApiClient
import com.zoho.zlog.Log
import java.util.Objects
import java.util.UUID
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * Analytics tracker for Scanner SDK operations.
 * Handles serialization and async delivery via Retrofit.
 */
@Keep
object EventsManager {
    
    private const val TAG = "ScanTracker"
    private const val PRODUCT = "Scanner SDK"
    private const val PLATFORM = "Android"
    private const val PROD_BASE_URL = "https://scanner.api.example/api/v1/"
    private const val LOCAL_BASE_URL = "https://scanner.local.example/api/v1/"
    
    private val gson = Gson()

    private fun isHostDebugBuild(context: Context): Boolean {
        // The bitwise and picks out FLAG_DEBUGGABLE, which is set when the host app is built as
        // debuggable.
        return (context.applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE) != 0
    }
    
    @JvmStatic
    @JvmOverloads
    fun logEvent(
        context: Context,
        group: String,
        event: String,
        properties: Map<String, Any>? = null,
        isLocal: Boolean = false
    ) {
        val appContext = context.applicationContext
        val now = System.currentTimeMillis()
        // A random id for each call, so the queued, posted and failed log lines for one event can
        // be matched.
        val eventId = UUID.randomUUID().toString()
        val integratedProduct = resolveIntegratedProduct(appContext)
        
        // A null or empty map becomes the literal "{}", so properties is always an object string;
        // e.g. mapOf("pages" to 3) gives {"pages":3}.
        val propertiesJson = if (properties.isNullOrEmpty()) "{}" else gson.toJson(properties)
        
        val eventDetail = AnalyticsEventDetail(
            eventId = eventId,
            eventTime = now,
            group = group,
            event = event,
            properties = Objects.requireNonNull(propertiesJson)
        )
        
        val payload = AnalyticsPayload(
            product = PRODUCT,
            integratedProduct = integratedProduct,
            platform = PLATFORM,
            sdkVersion = "2_2_6",
            eventDetails = listOf(eventDetail)
        )
        
        // Serialized before launching, so the properties string is nested and escaped inside this
        // JSON.
        val payloadJson = gson.toJson(payload)
        val baseUrl = if (isLocal) LOCAL_BASE_URL else PROD_BASE_URL
        val debugLogs = isHostDebugBuild(appContext)

        if (debugLogs) {
            Log.d(
                TAG,
                "Analytics event queued, group=$group, event=$event, eventId=$eventId, isLocal=$isLocal"
            )
        }

        // A new unbound scope for each call, so the job is tied to no lifecycle and callers cannot
        // cancel it.
        CoroutineScope(Dispatchers.IO).launch {
            try {
                val apiService = AnalyticsApiClient.createApiInterface(baseUrl, debugLogs)
                val response = apiService.postSdkEvents(payloadJson)
                
                if (!response.isSuccessful) {
                    // Takes the error body, then the HTTP message, then a code-only text, skipping
                    // empty strings; e.g. a 500 with both empty logs "Request failed with code
                    // 500".
                    val errorMsg = response.errorBody()?.string()?.takeIf { it.isNotEmpty() }
                        ?: response.message().takeIf { it.isNotEmpty() }
                        ?: "Request failed with code ${response.code()}"
                    Log.e(TAG, "Analytics event failed, eventId=$eventId, code=${response.code()}, error=$errorMsg")
                } else if (debugLogs) {
                    Log.d(TAG, "Analytics event posted, eventId=$eventId, code=${response.code()}")
                }
            } catch (e: Exception) {
                Log.e(TAG, "Analytics event exception, eventId=$eventId, type=${e.javaClass.simpleName}, error=${e.message}")
                Log.e(TAG, android.util.Log.getStackTraceString(e))
            }
        }
    }
    
    /**
     * Returns the host app's visible label; if the lookup throws, falls back to the package name.
     */
    private fun resolveIntegratedProduct(context: Context): String {
        return try {
            val pm = context.packageManager
            val applicationInfo = pm.getApplicationInfo(context.packageName, 0)
            pm.getApplicationLabel(applicationInfo).toString()
        } catch (e: Exception) {
            Log.e(TAG, "Failed to resolve integrated_product: ${e.message}")
            context.packageName
        }
    }
}
