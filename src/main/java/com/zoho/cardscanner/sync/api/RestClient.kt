/*
 * Builds Retrofit proxies for the Cloud API, using Gson with custom deserializers for several
 * response types and an OkHttp client with 30-second timeouts. cloudInstance(cloudParams,
 * listener) caches one proxy in the retrofit and cloud fields. It builds the proxy on first use or
 * after invalidateCloudInstance, and rebuilds it when the cached host no longer contains
 * cloudParams.baseDomain. The listener-only overload builds a fresh, uncached proxy on every call
 * against a fixed domain, with no credential headers. Both clients log each URL and turn a
 * SocketTimeoutException into a synthetic response with code 7000. When a listener is given, both
 * wrap response bodies in ProgressResponseBody.
 */
package com.zoho.cardscanner.sync.api

import android.content.Context
import com.google.gson.GsonBuilder
import com.zoho.cardscanner.sync.api.converter.APICampaignDeserializer
import com.zoho.cardscanner.sync.api.converter.APIContactResourceDeserializer
import com.zoho.cardscanner.sync.api.converter.APICrmUserDeserializer
import com.zoho.cardscanner.sync.api.converter.APICustomFieldDeserializer
import com.zoho.cardscanner.sync.api.converter.APIFromAddressDeserializer
import com.zoho.cardscanner.sync.api.converter.APINewTemplateDeserializer
import com.zoho.cardscanner.sync.api.converter.APIOrganizationDeserializer
import com.zoho.cardscanner.sync.api.converter.APIZohoCrmDeserializer
import com.zoho.cardscanner.sync.api.converter.TwitterImageResponseDeserializer
import com.zoho.cardscanner.sync.api.listeners.CloudCallListener
import com.zoho.cardscanner.sync.api.models.APIContactCampaign
import com.zoho.cardscanner.sync.api.models.APIContactResourceResponse
import com.zoho.cardscanner.sync.api.models.APIFromAddressResponse
import com.zoho.cardscanner.sync.api.models.APIOrganizationResponse
import com.zoho.cardscanner.sync.api.models.APITemplateResponse
import com.zoho.cardscanner.sync.api.models.APIZohoCrmResponse
import com.zoho.cardscanner.sync.api.models.CloudParams
import com.zoho.cardscanner.sync.api.models.TwitterProfileImageResponse
import com.zoho.cardscanner.sync.api.models.crm.customfields.APICustomField
import com.zoho.cardscanner.sync.api.models.crm.user.APICrmUser
import com.zoho.zlog.Log
import okhttp3.Interceptor
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Protocol
import okhttp3.Request
import okhttp3.Response
import okhttp3.ResponseBody
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import java.net.SocketTimeoutException
import java.util.UUID
import java.util.concurrent.TimeUnit

class RestClient(private var mContext: Context) {

    /**
     * Kept beside cloud so that cloudInstance can compare the cached base URL host with the
     * requested domain.
     */
    private var retrofit: Retrofit? = null
    /**
     * Null until the first params-based build, and null again after invalidateCloudInstance, which
     * forces the next cloudInstance call to rebuild.
     */
    private var cloud: Cloud? = null

    /**
     * Stores its result in the retrofit and cloud fields rather than returning it. The interceptor
     * captures this cloudParams object and reads its tokens and flags as each request runs, not at
     * build time.
     */
    private fun setUpCloud(cloudParams: CloudParams, progressListener: CloudCallListener?) {
        val gsonBuilder = GsonBuilder()
        // Each registered type is parsed by its own deserializer; every other type falls back to
        // Gson's default reflective mapping.
        gsonBuilder.registerTypeAdapter(
            APITemplateResponse::class.java,
            APINewTemplateDeserializer()
        )
        gsonBuilder.registerTypeAdapter(
            APIFromAddressResponse::class.java,
            APIFromAddressDeserializer()
        )
        gsonBuilder.registerTypeAdapter(APICustomField::class.java, APICustomFieldDeserializer())
        gsonBuilder.registerTypeAdapter(APICrmUser::class.java, APICrmUserDeserializer())
        gsonBuilder.registerTypeAdapter(APIContactCampaign::class.java, APICampaignDeserializer())
        gsonBuilder.registerTypeAdapter(APIZohoCrmResponse::class.java, APIZohoCrmDeserializer())
        gsonBuilder.registerTypeAdapter(
            APIOrganizationResponse::class.java,
            APIOrganizationDeserializer()
        )
        gsonBuilder.registerTypeAdapter(
            APIContactResourceResponse::class.java,
            APIContactResourceDeserializer()
        )
        gsonBuilder.registerTypeAdapter(
            TwitterProfileImageResponse::class.java,
            TwitterImageResponseDeserializer()
        )
        val gson = gsonBuilder.create()
        val builder: Retrofit.Builder = Retrofit.Builder()
        builder.addConverterFactory(GsonConverterFactory.create(gson))
        val domains = cloudParams.baseDomain?.split(".")
        val onboardingDomain: String? = cloudParams.baseDomain
        var prefix = ""
        if (cloudParams.isScannerAI) {
            if (cloudParams.isPrefixed) {
                prefix = cloudParams.urlPrefix
            }
            // Retrofit requires the base URL to end in a slash, which both templates do.
            builder.baseUrl(java.lang.String.format("https://%sscanner.%s/api/v1/", prefix, onboardingDomain))
        } else {
            if (cloudParams.isPrefixed) {
                prefix = cloudParams.urlPrefix
            }
            builder.baseUrl(java.lang.String.format("https://%sscanner.%s/zsappproxy/api/v1/", prefix, onboardingDomain))
        }
        val httpClient = OkHttpClient.Builder()
        // A connect, read or write step that runs past 30 seconds raises SocketTimeoutException,
        // which the interceptor below converts into a response.
        httpClient.connectTimeout(30, TimeUnit.SECONDS).writeTimeout(30, TimeUnit.SECONDS).readTimeout(30, TimeUnit.SECONDS)
        // As an application interceptor, this runs once per call, above OkHttp's retry and
        // redirect handling.
        httpClient.addInterceptor(object : Interceptor {
            override fun intercept(chain: Interceptor.Chain): Response {
                val request = chain.request()

                Log.logUrl(request.url.toString())

                // header() replaces any value already set under that name, so these headers
                // override ones added by the Cloud interface.
                val builder: Request.Builder = request.newBuilder().header("User-Agent", cloudParams.userAgent)

                // Each credential header is sent only when its token is non-null and non-blank, so
                // an empty string adds no header.
                if (!cloudParams.oauthToken.isNullOrBlank()) {
                    builder.header("Authorization", java.lang.String.format("Zoho-oauthtoken %s", cloudParams.oauthToken))
                }

                if (!cloudParams.mdmToken.isNullOrBlank()) {
                    builder.header("X-MDM-Token", cloudParams.mdmToken)
                }

                if (!cloudParams.clientPortalOauthToken.isNullOrBlank()) {
                    builder.header("X-CRMPLATFORM-TOKEN", cloudParams.clientPortalOauthToken)
                }

                if(cloudParams.isScannerAiJpDc){
                    builder.header("X-ZOHO-Request-DC", "JP")
                }

                // A new random ID is generated for every call that passes through this
                // interceptor.
                val requestId = UUID.randomUUID().toString()
                builder.header("X-ZOHO-Request-ID",requestId)

                builder.method(request.method, request.body)
                val requestWithId: Request = builder.build()
                // Synthetic response handed back when the call times out
                val timeoutResponse = Response.Builder().request(requestWithId).protocol(Protocol.HTTP_2).code(7000).message("Timeout").body(ResponseBody.create("application/json; charset=utf-8".toMediaType(), "{message:\"Timeout\"}")).build()
                // Only SocketTimeoutException is caught; other IO failures still reach the caller.
                // Because 7000 falls outside 200..299, Retrofit treats the synthetic response as
                // unsuccessful and exposes its JSON as the error body.
                return try {
                    chain.proceed(requestWithId)
                } catch (timeout: SocketTimeoutException) {
                    timeout.printStackTrace()
                    timeoutResponse
                }
            }
        })
        // The network interceptor sees the raw network response and wraps its body, so the
        // listener is told about progress as the body is read.
        if (progressListener != null) {
            httpClient.addNetworkInterceptor(object : Interceptor {
                override fun intercept(chain: Interceptor.Chain): Response {
                    val originalResponse = chain.proceed(chain.request())
                    return originalResponse.newBuilder()
                        .body(ProgressResponseBody(originalResponse.body!!, progressListener))
                        .build()
                }
            })
        }
        builder.client(httpClient.build())
        // retrofit is set before cloud because cloudInstance later reads retrofit's base URL to
        // decide whether to rebuild.
        retrofit = builder.build()
        cloud = retrofit?.create<Cloud>(Cloud::class.java)
    }

    private fun setUpCloud(progressListener: CloudCallListener?) : Cloud{
        val gsonBuilder = GsonBuilder()
        gsonBuilder.registerTypeAdapter(
            APITemplateResponse::class.java,
            APINewTemplateDeserializer()
        )
        gsonBuilder.registerTypeAdapter(
            APIFromAddressResponse::class.java,
            APIFromAddressDeserializer()
        )
        gsonBuilder.registerTypeAdapter(APICustomField::class.java, APICustomFieldDeserializer())
        gsonBuilder.registerTypeAdapter(APICrmUser::class.java, APICrmUserDeserializer())
        gsonBuilder.registerTypeAdapter(APIContactCampaign::class.java, APICampaignDeserializer())
        gsonBuilder.registerTypeAdapter(APIZohoCrmResponse::class.java, APIZohoCrmDeserializer())
        gsonBuilder.registerTypeAdapter(
            APIOrganizationResponse::class.java,
            APIOrganizationDeserializer()
        )
        gsonBuilder.registerTypeAdapter(
            APIContactResourceResponse::class.java,
            APIContactResourceDeserializer()
        )
        gsonBuilder.registerTypeAdapter(
            TwitterProfileImageResponse::class.java,
            TwitterImageResponseDeserializer()
        )
        val gson = gsonBuilder.create()
        val builder: Retrofit.Builder = Retrofit.Builder()
        builder.addConverterFactory(GsonConverterFactory.create(gson))
        val onboardingDomain: String = "zoho.com"
        builder.baseUrl(java.lang.String.format("https://%sscanner.%s/zsappproxy/api/v1/", "", onboardingDomain))
        val httpClient = OkHttpClient.Builder()
        httpClient.connectTimeout(30, TimeUnit.SECONDS).writeTimeout(30, TimeUnit.SECONDS).readTimeout(30, TimeUnit.SECONDS)
        httpClient.addInterceptor(object : Interceptor {
            override fun intercept(chain: Interceptor.Chain): Response {
                val request = chain.request()
                // Only logs the URL and copies the request unchanged, so the timeout handling
                // below is its only other effect.
                Log.logUrl(request.url.toString())
                val builder: Request.Builder = request.newBuilder()
                builder.method(request.method, request.body)
                val rebuiltRequest: Request = builder.build()
                // Uses the same synthetic response as the params-based client: code 7000, message
                // Timeout, JSON body.
                val timeoutResponse = Response.Builder().request(rebuiltRequest).protocol(Protocol.HTTP_2).code(7000).message("Timeout").body(ResponseBody.create("application/json; charset=utf-8".toMediaType(), "{message:\"Timeout\"}")).build()
                return try {
                    chain.proceed(rebuiltRequest)
                } catch (timeout: SocketTimeoutException) {
                    timeout.printStackTrace()
                    timeoutResponse
                }
            }
        })
        // Progress wrapping works as in the params-based client and is skipped when no listener is
        // passed.
        if (progressListener != null) {
            httpClient.addNetworkInterceptor(object : Interceptor {
                override fun intercept(chain: Interceptor.Chain): Response {
                    val originalResponse = chain.proceed(chain.request())
                    return originalResponse.newBuilder()
                        .body(ProgressResponseBody(originalResponse.body!!, progressListener))
                        .build()
                }
            })
        }
        builder.client(httpClient.build())
        // Nothing is cached, so each call creates a new Retrofit instance and OkHttp client.
        return builder.build().create<Cloud>(Cloud::class.java)
    }


    /**
     * For example, with cached host scanner.zoho.com, baseDomain zoho.eu fails the contains test
     * and triggers a rebuild, while zoho.com keeps the cache. Changes only to the prefix,
     * isScannerAI, tokens or listener do not rebuild, so headers keep coming from the cloudParams
     * captured when the proxy was built.
     */
    fun cloudInstance(cloudParams: CloudParams, progressListener: CloudCallListener?): Cloud? {
        if (cloud == null) {
            setUpCloud(cloudParams,progressListener)
        }
        if(retrofit != null){

            // baseDomain must be non-null here, or the !! throws. Right after a first build the
            // host normally contains the domain, so this check does not build twice.
            if (!retrofit!!.baseUrl().host.contains(cloudParams.baseDomain!!)) {
                setUpCloud(cloudParams, progressListener)
            }
        }
        return cloud
    }

    /**
     * Only cloud is cleared; the null value makes the next params-based cloudInstance call rebuild
     * both fields.
     */
    fun invalidateCloudInstance() {
        cloud = null
    }

    /**
     * Builds a fresh proxy on every call; nothing is cached.
     */
    fun cloudInstance(progressListener: CloudCallListener?) : Cloud{
        return setUpCloud(progressListener)
    }
}
