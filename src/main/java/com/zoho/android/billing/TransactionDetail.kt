/*
 * Copies a Play Billing Purchase into a mutable TransactionDetail holding its product, order,
 * token, signature and state fields.
 */
package com.zoho.android.billing

import com.android.billingclient.api.Purchase

/**
 * orderId is the only nullable field; productId becomes an empty string when the purchase lists no
 * products.
 */
data class TransactionDetail(
    var productId: String,
    var orderId: String?,
    var purchaseToken: String,
    var purchaseTime: Long,
    var packageName: String,
    var payload: String,
    var quantity: Int,
    var signature: String,
    var purchaseState: Int,
    var isAutoRenewing: Boolean
)

/** The purchase's first product stands for it, as a purchase flow here buys one product. */
fun Purchase.toTransactionDetail() = TransactionDetail(
    productId = products.firstOrNull().orEmpty(),
    orderId = orderId,
    purchaseToken = purchaseToken,
    purchaseTime = purchaseTime,
    packageName = packageName,
    payload = developerPayload,
    quantity = quantity,
    signature = signature,
    purchaseState = purchaseState,
    isAutoRenewing = isAutoRenewing
)
