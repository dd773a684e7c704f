package com.zoho.apptics.core

/** Gives the key of the encrypted database. */
interface DBKey {
    fun getKey(): String
}
