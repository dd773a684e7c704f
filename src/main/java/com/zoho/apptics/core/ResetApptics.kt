package com.zoho.apptics.core

/** Clears the registered device, user and tokens. */
interface ResetApptics {
    suspend fun reset()
    suspend fun resetIfDCSwitched()
}
