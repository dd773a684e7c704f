/*
 * Builds a Retrofit proxy for AnalyticsApiInterface against the given base URL. Each call creates
 * a new OkHttp client and Gson converter, and nothing is cached between calls.
 */
package com.zoho.scanner.analytics.retrofit

import com.google.gson.GsonBuilder
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

object AnalyticsApiClient {

    fun createApiInterface(baseUrl: String, isDebugMode: Boolean = false): AnalyticsApiInterface {
        val httpClient = OkHttpClient.Builder().apply {
            // Full request and response bodies are logged only when isDebugMode is true. Otherwise
            // no interceptor is added here.
            if (isDebugMode) {
                HttpLoggingInterceptor().apply {
                    level = HttpLoggingInterceptor.Level.BODY
                }.also { interceptor ->
                    addInterceptor(interceptor)
                }
            }
        }.build()

        // Lenient parsing tolerates slightly malformed JSON, and serializeNulls writes null fields
        // out explicitly instead of omitting them.
        val gson = GsonBuilder()
            .setLenient()
            .serializeNulls()
            .create()

        val builder = Retrofit.Builder()
            .baseUrl(baseUrl)
            .client(httpClient)
            .addConverterFactory(GsonConverterFactory.create(gson))

        val retrofit = builder.build()
        val apiInterface: AnalyticsApiInterface = retrofit.create(AnalyticsApiInterface::class.java)

        return apiInterface
    }
}
