package com.zoho.android.billing

/**
 * What a BillingProcessor reports: the product details it fetched, and each purchase or restore
 * as a success with its transactions or a failure with the store's response.
 */
interface IBillingListener {
    fun onReceive(skuDetails: MutableList<SkuDetail>?)

    fun onTransactionFailed(type: ResponseType, message: String)

    fun onTransactionSuccess(transactions: MutableList<TransactionDetail>)
}
