/*
 * Runs a one-time purchase. When product details arrive it opens the purchase flow for the first
 * product on the shared processor. On success it stores the first transaction's receipt as JSON
 * along with its purchase token, then reports success with the caller's extras. On failure it ends
 * the connection and reports failure.
 */
package com.zoho.bcr.iap

import android.os.Bundle

import androidx.fragment.app.FragmentActivity

import com.google.gson.Gson
import com.zoho.android.billing.BillingProcessor
import com.zoho.android.billing.IBillingListener
import com.zoho.android.billing.ResponseType
import com.zoho.android.billing.SkuDetail
import com.zoho.android.billing.TransactionDetail
import com.zoho.bcr.util.SettingsUtil
import com.zoho.zlog.Log

import kotlin.jvm.internal.Ref

class PurchaseFlowListener constructor(private val billingProcessor: Ref.ObjectRef<BillingProcessor?>,
                                       private val activity: FragmentActivity,
                                       private val paidUtilCallback: PaidUtilCallback,
                                       private val extras: Bundle?
) : IBillingListener {

    override fun onReceive(skuDetails: MutableList<SkuDetail>?) {
        if (!skuDetails.isNullOrEmpty()) {
            // Only the first detail is used; PaidUtils.initBilling registers a single item.
            billingProcessor.element?.openPurchaseFlow(activity, skuDetails[0])
        } else {
            Log.d("CardBilling", "No Purchase items found")
        }
    }

    override fun onTransactionFailed(type: ResponseType, message: String) {
        Log.d("CardBilling", "Transaction Failed: $type : $message")
        billingProcessor.element?.endConnection()
        paidUtilCallback.onPurchaseFailure()
    }

    override fun onTransactionSuccess(transactions: MutableList<TransactionDetail>) {
        Log.d("CardBilling", "Transaction success")
        val settingsUtil = SettingsUtil(activity)
        // Only the first transaction is saved, both as a Gson receipt and by its token.
        settingsUtil.savePurchaseReceipt(Gson().toJson(transactions[0]))
        settingsUtil.savePurchaseToken(transactions[0].purchaseToken)
        paidUtilCallback.onPurchaseSuccess(extras)
    }
}
