/*
 * Adds the X-MDM-Token header to every outgoing request when the token is not blank, replacing any
 * header already set under that name.
 */
package com.zoho.bcr.feedback

import okhttp3.Interceptor
import okhttp3.Response

internal class MdmTokenInterceptor(private val mdmToken: String?) : Interceptor {

    override fun intercept(chain: Interceptor.Chain): Response {
        val builder = chain.request().newBuilder()
        if (!mdmToken.isNullOrBlank())
            builder.header("X-MDM-Token", mdmToken)
        return chain.proceed(builder.build())
    }

}
