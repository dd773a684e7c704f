/*
 * Gets product details for the plans-and-prices lookup and passes a non-empty list to
 * onGetSkuDetail. Null or empty results, failures and transactions are only logged, so in those
 * cases the caller gets no callback.
 */
package com.zoho.bcr.iap

import com.google.gson.Gson
import com.zoho.android.billing.IBillingListener
import com.zoho.android.billing.ResponseType
import com.zoho.android.billing.SkuDetail
import com.zoho.android.billing.TransactionDetail
import com.zoho.zlog.Log

class PlansPriceListener constructor(private val paidUtilCallback: PaidUtilCallback) : IBillingListener {

    override fun onReceive(skuDetails: MutableList<SkuDetail>?) {
        if (!skuDetails.isNullOrEmpty()) {
            paidUtilCallback.onGetSkuDetail(skuDetails)
        } else {
            Log.d("CardBilling", "No Purchase items found")
        }
    }

    override fun onTransactionFailed(type: ResponseType, message: String) {
        Log.d("CardBilling", "Transaction Failed: $type : $message")
    }

    override fun onTransactionSuccess(transactions: MutableList<TransactionDetail>) {
        Log.d("CardBilling", "onTransactionSuccess : ${transactions.size}")
        for (transaction in transactions) {
            // Each transaction is serialised with Gson only for the debug log.
            Log.d("CardBilling", "TransactionDetails : ${Gson().toJson(transaction)}")
        }
        Log.d("CardBilling", "Transaction Success in getPrices Method.")
    }
}
