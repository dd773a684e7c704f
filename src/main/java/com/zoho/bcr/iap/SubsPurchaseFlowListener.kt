/*
 * Runs a subscription purchase. When product details arrive it opens the purchase flow for the
 * first product. On success it saves the first transaction's expiry, one year from purchase time
 * for the yearly id and one month otherwise, together with whether that date is still ahead.
 * Success is reported with the caller's extras even for an empty list; failure ends the connection
 * and reports failure.
 */
package com.zoho.bcr.iap

import android.os.Bundle

import androidx.fragment.app.FragmentActivity

import com.zoho.android.billing.BillingProcessor
import com.zoho.android.billing.IBillingListener
import com.zoho.android.billing.ResponseType
import com.zoho.android.billing.SkuDetail
import com.zoho.android.billing.TransactionDetail
import com.zoho.bcr.util.SettingsUtil
import com.zoho.zlog.Log

import java.util.Date

import kotlin.jvm.internal.Ref

class SubsPurchaseFlowListener constructor(private val billingProcessor: Ref.ObjectRef<BillingProcessor?>,
                                           private val activity: FragmentActivity,
                                           private val paidUtilCallback: PaidUtilCallback,
                                           private val extras: Bundle?,
                                           private val subsPurchaseFlowListener: PaidUtils
) : IBillingListener {

    override fun onReceive(skuDetails: MutableList<SkuDetail>?) {
        if (!skuDetails.isNullOrEmpty()) {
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
        // An empty list skips the expiry update but still reaches onPurchaseSuccess below.
        if (transactions.isNotEmpty()) {
            val subsExpiryTime = if (transactions[0].productId == "com.zoho.cardscanner.cloudsync.yearly") {
                subsPurchaseFlowListener.getNextYearDateForGivenDate(transactions[0].purchaseTime)
            } else {
                subsPurchaseFlowListener.getNextMonthDateForGivenDate(transactions[0].purchaseTime)
            }
            SettingsUtil(activity)
                    .updateSubsExpiry(subsExpiryTime, subsExpiryTime > Date().time)
        }
        paidUtilCallback.onPurchaseSuccess(extras)
    }
}
