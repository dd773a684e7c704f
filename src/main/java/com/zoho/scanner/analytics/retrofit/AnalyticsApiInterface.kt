/*
 * Declares a Retrofit endpoint that posts SDK analytics events as one form-encoded request and
 * returns the raw HTTP response.
 */
package com.zoho.scanner.analytics.retrofit

import okhttp3.ResponseBody
import retrofit2.Response
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST

interface AnalyticsApiInterface {
    /**
     * All events go in one form field.
     */
    @POST("analytics/sdk")
    @FormUrlEncoded
    suspend fun postSdkEvents(@Field(value = "JSONString") JSONString: String): Response<ResponseBody>
}
