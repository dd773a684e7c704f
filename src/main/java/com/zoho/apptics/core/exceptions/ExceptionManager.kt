/*
 * Contract for recording crashes and sending the stored crashes and non-fatal exceptions.
 */
package com.zoho.apptics.core.exceptions

import org.json.JSONObject

interface ExceptionManager {
    suspend fun isExceptionDataAvailable(): Boolean
    suspend fun recordCrash(crash: JSONObject, firstFlag: Boolean, secondFlag: Boolean, thirdFlag: Boolean)
    suspend fun syncCrash()
    suspend fun syncNonFatal()
}
