package com.zoho.android.billing

/**
 * All fields are mutable, and orderId is the only one that may be null.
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
