/*
 * A single-method listener, usable as a lambda, that is called when the user changes.
 */
package com.zoho.apptics.core.user

fun interface AppticsUserChangeListener {
    fun onUserChange()
}
