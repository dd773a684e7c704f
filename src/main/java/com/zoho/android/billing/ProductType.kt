package com.zoho.android.billing

import com.android.billingclient.api.BillingClient

/** The store's product kinds; [type] is the Billing Library's name for each. */
enum class ProductType(val type: String) {
    IN_APP(BillingClient.ProductType.INAPP),
    SUBSCRIPTION(BillingClient.ProductType.SUBS)
}
