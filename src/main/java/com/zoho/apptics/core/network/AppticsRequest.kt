/*
 * Holds one outgoing request: an absolute URL, optional headers and an optional string body. The
 * Builder collects a relative path, headers, query parameters and a body. build appends the
 * encoded query string and prefixes the base URL returned by getBaseUrl, which reads
 * AppticsCoreGraph.appContext at build time.
 */
package com.zoho.apptics.core.network

import com.zoho.apptics.core.di.AppticsCoreGraph
import com.zoho.apptics.core.getBaseUrl
import java.net.URL
import java.net.URLEncoder

class AppticsRequest(
    val url: URL,
    val headers: HashMap<String, String>?,
    val body: String?,
    multipart: AppticsMultiPartFormData? = null
) {
    abstract class AppticsMultiPartFormData

    // Multipart payloads are not sent; the given value is ignored.
    fun getMultipart(): AppticsMultiPartFormData? {
        return null
    }

    data class Builder(
        private var url: String,
        private var headers: HashMap<String, String>? = null,
        private var queryParams: HashMap<String, String>? = null,
        private var body: String? = null,
        private var multipart: AppticsMultiPartFormData? = null
    ) {
        fun headers(headers: HashMap<String, String>) = apply { this.headers = headers }

        fun queryParams(queryParams: HashMap<String, String>) =
            apply { this.queryParams = queryParams }

        fun body(body: String) = apply { this.body = body }

        /**
         * Example: url "/api" with {"a": "x y"} becomes "/api?a=x+y", because URLEncoder uses form
         * encoding. Parameter order follows HashMap iteration, not insertion order. An empty map
         * still appends a bare "?".
         */
        fun build(): AppticsRequest {
            queryParams?.let {
                url += "?"
                it.entries.forEachIndexed { index, entry ->
                    url += "${entry.key}=${URLEncoder.encode(entry.value)}"
                    if (index != it.size - 1) {
                        url += "&"
                    }
                }
            }
            return AppticsRequest(URL(getBaseUrl(AppticsCoreGraph.appContext) + url), headers, body)
        }
    }
}
