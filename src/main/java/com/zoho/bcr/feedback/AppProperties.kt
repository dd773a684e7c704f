package com.zoho.bcr.feedback

/**
 * Server addresses of the feedback screen.
 */
object AppProperties {
    /** Base URL of the feedback API, for ZFeedbackActivity and FeedbackEndPointFetcher alike. */
    const val ANDROID_SCANNERKEY_URL = "https://feedback.example/api/v1/"
}
