package com.zoho.apptics.core

/** Opens the one AppticsDB on first use. */
internal interface AppticsDBWrapper {
    suspend fun getInstance(): AppticsDB
}
