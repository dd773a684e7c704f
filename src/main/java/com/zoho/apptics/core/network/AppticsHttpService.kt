/*
 * Builds, without sending, the AppticsRequest values for a set of SDK endpoints: bearer token
 * fetch, engagement, exception and log uploads, device and anonymous-device registration, consent
 * updates, update polling, push statistics, notification registration and user registration. Each
 * method picks a path from its arguments, fills a fresh HashMap of headers and one of query
 * parameters, attaches a body where it has one, and calls build. The object holds no fields, so
 * calls can come in any order. Each result depends only on the arguments plus, for debug calls,
 * Apptics.debugDeviceName. The results are the type that AppticsNetwork.callWith accepts.
 */
package com.zoho.apptics.core.network

import com.zoho.apptics.common.Apptics

import java.util.HashMap

/**
 * Many methods put defaulted parameters before required ones, so Kotlin callers can skip a default
 * only by naming the later arguments, e.g. sendEngagements(accessToken = t, appId = a, ...).
 */
object AppticsHttpService {

    /**
     * The only request here with no Authorization header; identity travels as the mapid, apid and
     * uuid headers instead, and no Content-Encoding header is set.
     */
    fun getBearerToken(
        appId: String,
        productId: String,
        uuid: String,
        body: String,
        platform: String,
        appName: String,
        frameworkId: String,
        appVersionId: String,
    ): AppticsRequest {
        // platform and appName are inserted by the string template as given, e.g. platform
        // "android" and appName "demo" give /sdk/v1/android/demo/app/bearertoken.
        return AppticsRequest.Builder(
            "/sdk/v1/$platform/$appName/app/bearertoken",
        )
            .queryParams(
                HashMap<String, String>().apply {
                    // Query parameters and headers go in separate maps; a HashMap keeps no order,
                    // so the sequence of puts here does not fix any parameter order.
                    put("appversionid", appVersionId)
                    put("frameworkid", frameworkId)
                }
            )
            .headers(
                HashMap<String, String>().apply {
                    // mapid and apid carry appId and productId respectively, a pairing that every
                    // method here repeats.
                    put("mapid", appId)
                    put("apid", productId)
                    put("uuid", uuid)
                }
            )
            .body(body)
            .build()
    }


    /**
     * isDebug both switches to the debug path and adds a devicename parameter. The retry fields
     * attemptCount, firstAttemptTime and lastSessionStartTime are sent only when non-null, so a
     * first upload can leave them out.
     */
    fun sendEngagements(
        isDebug: Boolean = false,
        accessToken: String,
        appId: String,
        productId: String,
        contentEncoding: String = "application/gzip",
        deviceId: String? = null,
        anonDeviceId: String? = null,
        customerGroupId: String? = null,
        userId: String? = null,
        body: String,
        platform: String,
        appName: String,
        frameworkId: String,
        appVersionId: String,
        attemptCount: Int? = null,
        firstAttemptTime: Long? = null,
        lastSessionStartTime: Long? = null
    ): AppticsRequest {
        // With isDebug true, platform "android" and appName "demo", the path is
        // /sdk/v1/android/demo/debug/engagement/add; with isDebug false the debug segment is
        // dropped.
        return AppticsRequest.Builder(
            if (isDebug) {
                "/sdk/v1/$platform/$appName/debug/engagement/add"
            } else {
                "/sdk/v1/$platform/$appName/engagement/add"
            }
        )
            .headers(
                HashMap<String, String>().apply {
                    put("Authorization", accessToken)
                    put("mapid", appId)
                    put("apid", productId)
                    // The header value is whatever the caller passes, defaulting to
                    // application/gzip; this method neither compresses nor inspects the body.
                    put("Content-Encoding", contentEncoding)
                }
            )
            .queryParams(
                HashMap<String, String>().apply {
                    // Each nullable identifier is added only when non-null, so a missing id is
                    // absent from the request rather than sent as an empty or "null" string.
                    deviceId?.let {
                        put("deviceid", it)
                    }
                    anonDeviceId?.let {
                        put("anondeviceid", it)
                    }
                    customerGroupId?.let {
                        put("customergroupid", it)
                    }
                    // appversionid and frameworkid are always sent, since their parameters are
                    // non-null.
                    put("appversionid", appVersionId)
                    put("frameworkid", frameworkId)
                    userId?.let {
                        put("userid", it)
                    }
                    attemptCount?.let {
                        // The template turns the Int into text, e.g. attemptCount 3 becomes
                        // attempt=3; the Long values below use toString with the same decimal
                        // result.
                        put("attempt", "$it")
                    }

                    firstAttemptTime?.let {
                        put("firstattempttime", it.toString())
                    }

                    // lastSessionStartTime goes out under the short key lst.
                    lastSessionStartTime?.let {
                        put("lst", it.toString())
                    }

                    if (isDebug) {
                        // Read from Apptics when the request is built, not passed in; if it is
                        // null in debug mode, the devicename parameter is simply left out.
                        val deviceName = Apptics.debugDeviceName
                        deviceName?.let {
                            put(
                                "devicename", it
                            )
                        }
                    }
                }
            )
            .body(body)
            .build()
    }

    /**
     * Uses a fixed path with no platform or appName segment and no debug variant. Unlike
     * sendEngagements, it sends no appversionid or frameworkid; every other parameter is handled
     * the same way.
     */
    fun sendLegacyEngagements(
        accessToken: String,
        appId: String,
        productId: String,
        contentEncoding: String = "application/gzip",
        deviceId: String? = null,
        anonDeviceId: String? = null,
        customerGroupId: String? = null,
        userId: String? = null,
        body: String,
        attemptCount: Int? = null,
        firstAttemptTime: Long? = null,
        lastSessionStartTime: Long? = null,
    ): AppticsRequest {
        return AppticsRequest.Builder(
            "/sdk/api/apptics/v1_1/engagement/add"
        )
            .headers(
                HashMap<String, String>().apply {
                    put("Authorization", accessToken)
                    put("mapid", appId)
                    put("apid", productId)
                    put("Content-Encoding", contentEncoding)
                }
            )
            .queryParams(
                HashMap<String, String>().apply {
                    deviceId?.let {
                        put("deviceid", it)
                    }
                    anonDeviceId?.let {
                        put("anondeviceid", it)
                    }
                    customerGroupId?.let {
                        put("customergroupid", it)
                    }
                    userId?.let {
                        put("userid", it)
                    }
                    attemptCount?.let {
                        put("attempt", "$it")
                    }

                    firstAttemptTime?.let {
                        put("firstattempttime", it.toString())
                    }

                    lastSessionStartTime?.let {
                        put("lst", it.toString())
                    }
                }
            )
            .body(body)
            .build()
    }

    /**
     * Uses the /hsdk prefix rather than /sdk, and exceptionPath becomes the final path segment,
     * e.g. exceptionPath "abc" gives .../exception/abc.
     */
    fun sendExceptions(
        isDebug: Boolean = false,
        exceptionPath: String,
        accessToken: String,
        appId: String,
        productId: String,
        contentEncoding: String = "application/gzip",
        exceptionIdentifier: String,
        deviceId: String? = null,
        anonDeviceId: String? = null,
        customerGroupId: String? = null,
        userId: String? = null,
        body: String,
        platform: String,
        appName: String,
        frameworkId: String,
        appVersionId: String,
        attemptCount: Int? = null,
        firstAttemptTime: Long? = null,
        lastSessionStartTime: Long? = null,
    ): AppticsRequest {
        return AppticsRequest.Builder(
            if (isDebug) {
                "/hsdk/v1/$platform/$appName/debug/exception/$exceptionPath"
            } else {
                "/hsdk/v1/$platform/$appName/exception/$exceptionPath"
            }
        )
            .headers(
                HashMap<String, String>().apply {
                    put("Authorization", accessToken)
                    put("mapid", appId)
                    put("apid", productId)
                    put("Content-Encoding", contentEncoding)
                }
            )
            .queryParams(
                HashMap<String, String>().apply {
                    // identifier is always sent, unlike the device and user ids below, each of
                    // which is optional.
                    put("identifier", exceptionIdentifier)
                    deviceId?.let {
                        put("deviceid", it)
                    }
                    anonDeviceId?.let {
                        put("anondeviceid", it)
                    }

                    customerGroupId?.let {
                        put("customergroupid", it)
                    }

                    userId?.let { put("userid", it) }
                    put("appversionid", appVersionId)
                    put("frameworkid", frameworkId)

                    attemptCount?.let {
                        put("attempt", "$it")
                    }

                    firstAttemptTime?.let {
                        put("firstattempttime", it.toString())
                    }

                    lastSessionStartTime?.let {
                        put("lst", it.toString())
                    }

                    // The same debug-only device name handling as in sendEngagements.
                    if (isDebug) {
                        val deviceName = Apptics.debugDeviceName
                        deviceName?.let {
                            put(
                                "devicename", it
                            )
                        }
                    }
                }

            )
            .body(body)
            .build()
    }

    /**
     * Carries no attempt, firstattempttime or lst parameters, so nothing in this request tells a
     * resent batch from a first send.
     */
    fun sendBatchedLogs(
        isDebug: Boolean = false,
        accessToken: String,
        appId: String,
        productId: String,
        contentEncoding: String = "application/gzip",
        deviceId: String? = null,
        anonDeviceId: String? = null,
        customerGroupId: String? = null,
        userId: String? = null,
        body: String,
        platform: String,
        appName: String,
        frameworkId: String,
        appVersionId: String,
    ): AppticsRequest {
        return AppticsRequest.Builder(
            if (isDebug) {
                "/sdk/v1/$platform/$appName/debug/log/add"
            } else {
                "/sdk/v1/$platform/$appName/log/add"
            }
        )
            .headers(
                HashMap<String, String>().apply {
                    put("Authorization", accessToken)
                    put("mapid", appId)
                    put("apid", productId)
                    put("Content-Encoding", contentEncoding)
                }
            )
            .queryParams(
                HashMap<String, String>().apply {
                    // The version ids are always present here, even in debug mode, where only the
                    // path changes.
                    put("appversionid", appVersionId)
                    put("frameworkid", frameworkId)
                    deviceId?.let {
                        put("deviceid", it)
                    }
                    anonDeviceId?.let {
                        put("anondeviceid", it)
                    }
                    customerGroupId?.let {
                        put("customergroupid", it)
                    }
                    userId?.let {
                        put("userid", it)
                    }
                }
            )
            .body(body)
            .build()
    }

    /**
     * anonDeviceId is required here and always sent; there is no Content-Encoding header, unlike
     * the upload methods.
     */
    fun updateAnonymousDevice(
        accessToken: String,
        appId: String,
        productId: String,
        anonDeviceId: String,
        body: String,
        platform: String,
        appName: String,
        frameworkId: String,
        appVersionId: String,
    ): AppticsRequest {
        return AppticsRequest.Builder(
            "/sdk/v1/$platform/$appName/anondevice/update"
        )
            .headers(
                HashMap<String, String>().apply {
                    put("Authorization", accessToken)
                    put("mapid", appId)
                    put("apid", productId)
                }
            )
            .queryParams(
                HashMap<String, String>().apply {
                    put("appversionid", appVersionId)
                    put("frameworkid", frameworkId)
                    put("anondeviceid", anonDeviceId)
                }
            )
            .body(body)
            .build()
    }

    /**
     * Sends its data only as query parameters (deviceid and devicestatus), and no body is set on
     * the builder.
     */
    fun updateDeviceStatus(
        accessToken: String,
        appId: String,
        productId: String,
        deviceId: String,
        deviceStatus: String,
        platform: String,
        appName: String,
        frameworkId: String,
        appVersionId: String,
    ): AppticsRequest {
        return AppticsRequest.Builder(
            "/sdk/v1/$platform/$appName/device/updateconsent"
        )
            .headers(
                HashMap<String, String>().apply {
                    put("Authorization", accessToken)
                    put("mapid", appId)
                    put("apid", productId)
                }
            )
            .queryParams(
                HashMap<String, String>().apply {
                    put("appversionid", appVersionId)
                    put("frameworkid", frameworkId)
                    put("deviceid", deviceId)
                    put("devicestatus", deviceStatus)
                }
            )
            .build()

    }

    /**
     * customerGroupId has no default, so every caller must pass it, even as null, while deviceId
     * is required and always sent.
     */
    fun getUpdates(
        accessToken: String,
        appId: String,
        productId: String,
        deviceId: String,
        body: String,
        platform: String,
        appName: String,
        frameworkId: String,
        appVersionId: String,
        customerGroupId: String?
    ): AppticsRequest {
        return AppticsRequest.Builder(
            "/sdk/v1/$platform/$appName/getupdates"
        )
            .headers(
                HashMap<String, String>().apply {
                    put("Authorization", accessToken)
                    put("mapid", appId)
                    put("apid", productId)
                }
            )
            .queryParams(
                HashMap<String, String>().apply {
                    put("deviceid", deviceId)
                    put("appversionid", appVersionId)
                    put("frameworkid", frameworkId)
                    customerGroupId?.let {
                        put("customergroupid", it)
                    }
                }
            )
            .body(body)
            .build()
    }

    /**
     * contentEncoding comes first and has a default, so callers that skip it must name every later
     * argument. Neither device id is required, and both may be absent together.
     */
    fun sendPushNotificationStats(
        contentEncoding: String = "application/gzip",
        accessToken: String,
        appId: String,
        productId: String,
        body: String,
        deviceId: String? = null,
        anonDeviceId: String? = null,
        platform: String,
        appName: String,
        frameworkId: String,
        appVersionId: String,

        ): AppticsRequest {
        return AppticsRequest.Builder(
            "/sdk/v1/$platform/$appName/channel/add"
        )
            .headers(
                HashMap<String, String>().apply {
                    put("Authorization", accessToken)
                    put("mapid", appId)
                    put("apid", productId)
                    put("Content-Encoding", contentEncoding)
                }
            )
            .queryParams(
                HashMap<String, String>().apply {
                    deviceId?.let {
                        put("deviceid", it)
                    }

                    anonDeviceId?.let {
                        put("anondeviceid", it)
                    }

                    put("appversionid", appVersionId)
                    put("frameworkid", frameworkId)
                }
            )
            .body(body)
            .build()
    }


    /**
     * No body is set, and notificationId travels as a header rather than as a query parameter.
     */
    fun registerForNotification(
        accessToken: String,
        appId: String,
        productId: String,
        notificationId: String,
        deviceId: String?,
        anonDeviceId: String?,
        platform: String,
        appName: String,
        frameworkId: String,
        appVersionId: String
    ): AppticsRequest {
        return AppticsRequest.Builder(
            "/sdk/v1/$platform/$appName/pushnotification/device"
        )
            .queryParams(
                HashMap<String, String>().apply {
                    // status is fixed; no request built by this object uses another status value.
                    put("status", "register")
                    deviceId?.let {
                        put("deviceid", it)
                    }

                    anonDeviceId?.let {
                        put("anondeviceid", it)
                    }

                    put("frameworkid", frameworkId)
                    put("appversionid", appVersionId)
                }

            )
            .headers(
                HashMap<String, String>().apply {
                    put("mapid", appId)
                    put("apid", productId)
                    put("notificationid", notificationId)
                    put("Authorization", accessToken)
                }
            )
            .build()
    }

    /**
     * Sends both the Authorization and uuid headers. deviceId is added to the query only when
     * non-null.
     */
    fun registerOrUpdateDevice(
        accessToken: String,
        appId: String,
        productId: String,
        uuid: String,
        isAnonRequired: Boolean,
        deviceStatus: String,
        deviceId: String?,
        body: String,
        platform: String,
        appName: String,
        frameworkId: String,
        appVersionId: String,
    ): AppticsRequest {
        return AppticsRequest.Builder(
            "/sdk/v1/$platform/$appName/device/add"
        )
            .headers(
                HashMap<String, String>().apply {
                    put("Authorization", accessToken)
                    put("mapid", appId)
                    put("apid", productId)
                    put("uuid", uuid)
                }
            )
            .queryParams(
                HashMap<String, String>().apply {
                    put("appversionid", appVersionId)
                    put("frameworkid", frameworkId)
                    // The template turns the Boolean into the text true or false.
                    put("isanonrequired", "$isAnonRequired")
                    put("devicestatus", deviceStatus)
                    deviceId?.let {
                        put("deviceid", it)
                    }
                }
            )
            .body(body)
            .build()
    }

    /**
     * deviceId is required and always sent, while userId defaults to null and is then left out of
     * the query.
     */
    fun registerUserWithOrgId(
        accessToken: String,
        appId: String,
        productId: String,
        deviceId: String,
        userId: String? = null,
        body: String,
        platform: String,
        appName: String,
        frameworkId: String,
        appVersionId: String,

        ): AppticsRequest {
        return AppticsRequest.Builder(
            "/sdk/v1/$platform/$appName/user/register"
        )
            .headers(
                HashMap<String, String>().apply {
                    put("Authorization", accessToken)
                    put("mapid", appId)
                    put("apid", productId)
                }
            )
            .queryParams(
                HashMap<String, String>().apply {
                    put("appversionid", appVersionId)
                    put("frameworkid", frameworkId)
                    put("deviceid", deviceId)
                    userId?.let {
                        put("userid", it)
                    }
                }
            )
            .body(body)
            .build()
    }
}
