package com.zoho.android.billing

import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingResult

/**
 * Runs onOk only for an OK response; otherwise passes the response code to onError, if one is
 * given.
 */
inline fun BillingResult.ifResponseOk(
    noinline onError: ((Int) -> Unit)? = null,
    onOk: (BillingResult) -> Unit
) {
    if (isResponseOk(this))
    onOk.invoke(this)
    else onError?.invoke(responseCode)
}
fun isResponseOk(result: BillingResult) = result.responseCode == BillingClient.BillingResponseCode.OK
