/*
 * Builds the Retrofit endpoint for the feedback service and fills in the caller's multipart map
 * before the call is made. The activity's log file location is looked up once and cached on the
 * activity. When sendLog is set, that log file is added to the map. The signed-in user's
 * X-MDM-Token header value is then read and passed to an interceptor, on a client with a
 * three-minute call timeout.
 */
package com.zoho.bcr.feedback

import com.zoho.accounts.zohoaccounts.IAMOAuth2SDK
import com.zoho.accounts.zohoaccounts.IAMToken
import com.zoho.zlog.Log

import java.io.File
import java.util.HashMap
import java.util.Objects
import java.util.concurrent.TimeUnit

import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.OkHttpClient
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.asRequestBody

import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

@Suppress("BlockingMethodInNonBlockingContext")
internal suspend fun fetchFeedbackEndPoint(
    activity: ZFeedbackActivity,
    sendLog: Boolean,
    map: HashMap<String, RequestBody>
): ZFeedbackActivity.FeedBackEndPoint {

    if (activity.mLogUri == null)
        activity.mLogUri = Log.getLogUri(activity, true)

    if (activity.mLogUri != null && sendLog) {
        val file = File(Objects.requireNonNull(activity.mLogUri?.path))
        val requestFile = file.asRequestBody("text/plain".toMediaTypeOrNull())
        // Retrofit puts a part-map key inside the part's Content-Disposition name, so the embedded
        // quotes make the file go as an attachment named log.html.
        map["attachment\"; filename=\"log.html"] = requestFile
    }

    // The token stays null if there is no current user, no token or no header map, and then the
    // interceptor adds no header.
    var mdmToken: String? = null

    val currentuser = IAMOAuth2SDK.getInstance(activity.applicationContext).currentUser
    if (currentuser != null) {
        val iamToken: IAMToken? = IAMOAuth2SDK.getInstance(activity.applicationContext)
            .getToken(currentuser)
        if (iamToken != null) {
            val headerTokens = iamToken.requiredHeaderTokens
            if (headerTokens != null) {
                mdmToken = headerTokens["X-MDM-Token"]
            }
        }
    }

    val client: OkHttpClient = OkHttpClient.Builder().callTimeout(3, TimeUnit.MINUTES).addInterceptor(MdmTokenInterceptor(mdmToken)).build()
    val endPoint: ZFeedbackActivity.FeedBackEndPoint = Retrofit.Builder()
        .baseUrl(AppProperties.ANDROID_SCANNERKEY_URL).client(client).addConverterFactory(GsonConverterFactory.create()).build().create(ZFeedbackActivity.FeedBackEndPoint::class.java)
    return endPoint
}
