/*
 * Sends one batch of exceptions of a given type and records when it was sent. Stored retry info
 * for the rows fills the attempt-count and attempt-time fields of the request. Device and user
 * info decide between identified and anonymous ids. After the call, the time taken before sending
 * is written back for those rows.
 */
package com.zoho.apptics.core.exceptions

import com.zoho.apptics.core.AppticsModule
import com.zoho.apptics.core.getCurrentTime
import com.zoho.apptics.core.getProjectId
import com.zoho.apptics.core.getZsoId
import com.zoho.apptics.core.device.AppticsDeviceInfo
import com.zoho.apptics.core.network.AppticsHttpService
import com.zoho.apptics.core.network.AppticsNetwork
import com.zoho.apptics.core.network.AppticsResponse
import com.zoho.apptics.core.user.AppticsUserInfo

import org.json.JSONArray

private suspend fun ExceptionManagerImpl.sendWithRetry(
    network: AppticsNetwork,
    endpoint: String,
    deviceInfo: AppticsDeviceInfo,
    userInfo: AppticsUserInfo?,
    exceptionType: ExceptionManagerImpl.ExceptionType,
    processedRows: ArrayList<Int>,
    crashStatsArray: JSONArray
): AppticsResponse {
    val retryInfo = getRetryInfo(exceptionType, processedRows)
    // Taken before the network call, so the stored time marks when sending began, not when the
    // response arrived.
    val updatedTimestamp = getCurrentTime()
    val response = network.callWith(request = AppticsHttpService.sendExceptions(
        isDebug = AppticsModule.isDebugViewEnabled,
        exceptionPath = exceptionType.value,
        accessToken = "Bearer $endpoint",
        appId = deviceInfo.appticsMapId,
        productId = deviceInfo.appticsApid,
        exceptionIdentifier = context.packageName,
        deviceId = if (userInfo != null) deviceInfo.deviceId else null,
        anonDeviceId = if (userInfo == null) deviceInfo.anonymousId else null,
        customerGroupId = if (userInfo != null && userInfo.appticsOrgId.isNotBlank()) userInfo.appticsOrgId else null,
        userId = userInfo?.appticsUserId,
        body = buildExceptionPayloadString(crashStatsArray, deviceInfo),
        platform = getZsoId(),
        appName = getProjectId(),
        frameworkId = deviceInfo.appticsFrameworkId,
        appVersionId = deviceInfo.appticsAppVersionId,
        attemptCount = retryInfo?.retryCount,
        firstAttemptTime = retryInfo?.firstAttemptTimestamp,
        lastSessionStartTime = retryInfo?.lastAttemptTimestamp,
    ))
    // Runs whatever the response is, since the response is not checked before the timestamp
    // update.
    updatePreviousTimestampToDatabase(processedRows, updatedTimestamp, exceptionType)
    return response
}
