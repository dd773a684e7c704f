package com.zoho.bcr.feedback

/**
 * Server addresses of the feedback screen.
 */
object AppProperties {
    /** Base URL of the feedback API (the same one FeedbackEndPointFetcher builds its client on). */
    const val ANDROID_SCANNERKEY_URL = "https://feedback.example/api/v1/"
}
