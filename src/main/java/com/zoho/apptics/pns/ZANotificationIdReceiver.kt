package com.zoho.apptics.pns

/**
 * Registers the push notification id with the server. The app has no push module, so no id is
 * ever received and there is nothing to register or send.
 */
class ZANotificationIdReceiver {
    var notificationId: String? = null

    suspend fun registerWithServer() {}

    suspend fun syncStats() {}
}
