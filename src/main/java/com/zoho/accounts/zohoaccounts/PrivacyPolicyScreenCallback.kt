package com.zoho.accounts.zohoaccounts

/** What the privacy policy dialog tells the screen that showed it: the policy accepted or rejected, the dialog closed. */
interface PrivacyPolicyScreenCallback {
    fun onAccepted()

    fun onRejected()

    fun onDismissed()
}
