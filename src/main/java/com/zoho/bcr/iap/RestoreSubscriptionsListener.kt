/*
 * Restores only subscriptions. onReceive starts the query, and any result ends the connection. For
 * the first transaction it saves the expiry, one year from purchase time for the yearly id and one
 * month otherwise, together with whether that expiry is still ahead. An empty result shows a toast
 * and calls noPurchaseFound, while success is posted to the main looper with the caller's extras.
 * Failures are only logged before the connection closes, so the caller is not notified.
 */
package com.zoho.bcr.iap

import android.os.Bundle
import android.os.Handler
import android.widget.Toast

import com.zoho.android.billing.BillingProcessor
import com.zoho.android.billing.IBillingListener
import com.zoho.android.billing.ResponseType
import com.zoho.android.billing.SkuDetail
import com.zoho.android.billing.TransactionDetail
import com.zoho.android.cardscanner.R
import com.zoho.bcr.BCRApplication
import com.zoho.bcr.util.SettingsUtil
import com.zoho.zlog.Log

import java.util.Date

import kotlin.jvm.internal.Ref

class RestoreSubscriptionsListener constructor(private val billingProcessor: Ref.ObjectRef<BillingProcessor?>,
                                               private val paidUtilCallback: PaidUtilCallback,
                                               private val extra: Bundle?,
                                               private val subsPurchaseFlowListener: PaidUtils
) : IBillingListener {

    override fun onReceive(skuDetails: MutableList<SkuDetail>?) {
        billingProcessor.element?.restoreSubscriptions()
    }

    override fun onTransactionFailed(type: ResponseType, message: String) {
        Log.d("CardBilling", "Transaction Failed: $type : $message")
        billingProcessor.element?.endConnection()
    }

    override fun onTransactionSuccess(transactions: MutableList<TransactionDetail>) {
        Log.d("CardBilling", "Transaction onTransactionSuccess")
        // Ended before branching, so both the empty and the non-empty outcome close the
        // connection.
        billingProcessor.element?.endConnection()
        if (transactions.isEmpty()) {
            // The toast is posted through the main looper, while noPurchaseFound is called
            // directly on the current thread.
            Handler(BCRApplication.instance!!.applicationContext.mainLooper).post { showNoPurchasesToast() }
            paidUtilCallback.noPurchaseFound()
            return
        }
        val purchaseDetail = transactions[0]
        val subsExpiryTime = if (purchaseDetail.productId == "com.zoho.cardscanner.cloudsync.yearly") {
            subsPurchaseFlowListener.getNextYearDateForGivenDate(purchaseDetail.purchaseTime)
        } else {
            subsPurchaseFlowListener.getNextMonthDateForGivenDate(purchaseDetail.purchaseTime)
        }
        SettingsUtil(BCRApplication.instance!!.applicationContext)
                .updateSubsExpiry(subsExpiryTime, subsExpiryTime > Date().time)
        // Unlike noPurchaseFound, the success callback is posted to the main looper.
        Handler(BCRApplication.instance!!.applicationContext.mainLooper).post { paidUtilCallback.onPurchaseSuccess(extra) }
    }

    companion object {
        fun showNoPurchasesToast() {
            // Uses the application context, so the toast does not depend on an activity.
            Toast.makeText(BCRApplication.instance!!.applicationContext, R.string.no_purchases_found, Toast.LENGTH_LONG).show()
        }
    }
}
