/*
 * Contract for turning remote logging on or off and sending the logs.
 */
package com.zoho.apptics.core.remotelogging

interface RemoteLogsManager {
    val isEnabled: Boolean
    fun setEnabled(enabled: Boolean)
    suspend fun syncLogs()
}
