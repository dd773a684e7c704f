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
    // Retry info is read before sending, so it describes earlier attempts, not this one.
    val retryInfo = getRetryInfo(exceptionType, processedRows)
    // Captured before the network call, so the stored timestamp marks when this attempt started.
    val updatedTimestamp = currentTime
    // Device id and anonymous id are never sent together; userInfo presence alone decides which.
    val response = network.callWith(appticsAuth = true, request = AppticsHttpService.sendExceptions(
        isDebug = AppticsModule.isDebugViewEnabled,
        exceptionType = exceptionType.value,
        authToken = "Bearer $endpoint",
        appticsDeviceId = deviceInfo.appticsMapId,
        date = deviceInfo.appticsApid,
        packageId = context.packageName,
        deviceId = if (userInfo != null) deviceInfo.deviceId else null,
        anonymousDeviceId = if (userInfo == null) deviceInfo.anonymousId else null,
        userId = if (userInfo != null && userInfo.appticsOrgId.isNotBlank()) userInfo.appticsOrgId else null,
        email = userInfo?.appticsUserId,
        errorList = buildExceptionPayloadString(crashStatsArray, deviceInfo),
        zsoid = zsoId,
        portalId = projectId,
        frameworkType = deviceInfo.appticsFrameworkId,
        packageSid = deviceInfo.appticsAppVersionId,
        retryCount = retryInfo?.retryCount,
        firstRetryTimestamp = retryInfo?.firstAttemptTimestamp,
        lastRetryTimeStamp = retryInfo?.lastAttemptTimestamp,
    ))
    // Runs whatever the response status, so failed attempts also get their timestamp recorded.
    updatePreviousTimestampToDatabase(processedRows, updatedTimestamp, exceptionType)
    return response
}
