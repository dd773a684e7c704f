/*
 * Parses a server reply into a success flag, a status code and a data object. init reads the JSON
 * "result" field: "success" marks success and keeps "data", and "failure" maps "error_code" to a
 * StatusCodes value. Empty input, any other result value or unparsable JSON becomes
 * UNKNOWN_FAILURE. The companion factories build a response with no body and then overwrite the
 * flag and status that init set.
 */
package com.zoho.apptics.core.network

import org.json.JSONObject

class AppticsResponse(
    private val rawResponse: String? = null
) {

    /**
     * Stays an empty object unless the result is "success" and "data" holds an object.
     */
    var dataJson: JSONObject = JSONObject()
        private set

    var statusCode: StatusCodes = StatusCodes.NONE

    enum class StatusCodes {
        NONE, SUCCESS, UNKNOWN_HOST, UNKNOWN_FAILURE, URL_THROTTLING_ERROR,
        SESSION_TOKEN_EXPIRED, REFRESH_TOKEN_EXPIRED, INVALID_UUID, INVALID_DATA,
        INVALID_ATTEMPT
    }

    var isSuccess: Boolean = false

    companion object {
        /**
         * With no raw body, init first sets UNKNOWN_FAILURE; the apply block then replaces that.
         */
        fun dummySuccessResponse(): AppticsResponse {
            return AppticsResponse().apply {
                isSuccess = true
                statusCode = StatusCodes.SUCCESS
            }
        }

        fun apiFailureResponse(): AppticsResponse {
            return AppticsResponse().apply {
                isSuccess = false
                statusCode = StatusCodes.UNKNOWN_FAILURE
            }
        }

        fun unknownHostResponse(): AppticsResponse {
            return AppticsResponse().apply {
                isSuccess = false
                statusCode = StatusCodes.UNKNOWN_HOST
            }
        }
    }

    init {
        statusCode = StatusCodes.NONE
        dataJson = JSONObject()
        try {
            // A null or empty string takes the else branch and gives UNKNOWN_FAILURE.
            if (rawResponse?.isNotEmpty() == true) {
                val json = JSONObject(rawResponse!!)
                val result = json.optString("result")
                // optString returns an empty string for a missing key, so a body without "result"
                // falls to the else branch.
                when (result) {
                    "success" -> {
                        isSuccess = true
                        statusCode = StatusCodes.SUCCESS
                        // optJSONObject gives null when "data" is missing or is not an object,
                        // such as an array, so an empty object is kept.
                        dataJson = json.optJSONObject("data") ?: JSONObject()
                    }
                    "failure" -> {
                        isSuccess = false
                        // Example: {"result":"failure","error_code":"INVALID_TOKEN"} yields
                        // REFRESH_TOKEN_EXPIRED with isSuccess false. An unlisted or missing code
                        // gives UNKNOWN_FAILURE.
                        statusCode = when (json.optString("error_code")) {
                            "INVALID_DATA" -> {
                                StatusCodes.INVALID_DATA
                            }
                            "INVALID_UUID" -> {
                                StatusCodes.INVALID_UUID
                            }
                            "INVALID_TOKEN" -> {
                                StatusCodes.REFRESH_TOKEN_EXPIRED
                            }
                            "URL_ROLLING_THROTTLES_LIMIT_EXCEEDED" -> {
                                StatusCodes.URL_THROTTLING_ERROR
                            }
                            "INVALID_ATTEMPT" -> {
                                StatusCodes.INVALID_ATTEMPT
                            }
                            "SESSION_TOKEN_EXPIRED" -> {
                                StatusCodes.SESSION_TOKEN_EXPIRED
                            }
                            else -> {
                                StatusCodes.UNKNOWN_FAILURE
                            }
                        }
                    }
                    else -> {
                        isSuccess = false
                        statusCode = StatusCodes.UNKNOWN_FAILURE
                    }
                }
            } else {
                isSuccess = false
                statusCode = StatusCodes.UNKNOWN_FAILURE
            }
        } catch (e: Exception) {
            // Reached when the text is not JSON, such as an HTML error page, which makes the
            // JSONObject constructor throw.
            isSuccess = false
            statusCode = StatusCodes.UNKNOWN_FAILURE
        }
    }
}
