package com.zoho.apptics.core.moduleupdates

internal interface AppticsModuleUpdates {

    /**
     * Fetches module updates and dispatches them.
     */
    suspend fun fetchAndDispatchUpdates(ignoreCurrentRequest: Boolean = false)

}
