/*
 * Restores whichever purchase the user has. Subscriptions are queried first, and if none come
 * back, one-time purchases are queried once, tracked by the shared isOneTimeChecked flag. On a
 * non-empty result only the first transaction is examined: the integration product saves its
 * receipt and token and is marked as a one-time purchase, while any other id is treated as a
 * subscription and its expiry is recomputed. The caller then gets onPurchaseSuccess with a bundle
 * carrying the flag; a second empty result gives noPurchaseFound instead.
 */
package com.zoho.bcr.iap

import android.os.Bundle

import com.google.gson.Gson
import com.zoho.android.billing.BillingProcessor
import com.zoho.android.billing.IBillingListener
import com.zoho.android.billing.ResponseType
import com.zoho.android.billing.SkuDetail
import com.zoho.android.billing.TransactionDetail
import com.zoho.bcr.BCRApplication
import com.zoho.bcr.util.SettingsUtil
import com.zoho.zlog.Log

import java.util.Date

import kotlin.jvm.internal.Ref

class RestoreAllPurchasesListener constructor(private val billingProcessor: Ref.ObjectRef<BillingProcessor?>,
                                              private val isOneTimeChecked: Ref.BooleanRef,
                                              private val paidUtilCallback: PaidUtilCallback,
                                              private val extra: Bundle?,
                                              private val subsPurchaseFlowListener: PaidUtils
) : IBillingListener {

    override fun onReceive(skuDetails: MutableList<SkuDetail>?) {
        Log.d("CardBilling", "Transaction onReceive:")
        // Each onReceive starts a subscription query; the product details themselves are ignored.
        billingProcessor.element?.restoreSubscriptions()
    }

    override fun onTransactionFailed(type: ResponseType, message: String) {
        Log.d("CardBilling", "Transaction Failed: $type : $message")
        billingProcessor.element?.endConnection()
    }

    override fun onTransactionSuccess(transactions: MutableList<TransactionDetail>) {
        Log.d("CardBilling", "Transaction onTransactionSuccess : ${transactions.size}")
        if (transactions.isEmpty()) {
            // Subscriptions came back empty: try one-time purchases once before giving up
            if (isOneTimeChecked.element) {
                billingProcessor.element?.endConnection()
                paidUtilCallback.noPurchaseFound()
            } else {
                // Set before the one-time query, so the next empty result ends the search instead
                // of repeating it.
                isOneTimeChecked.element = true
                billingProcessor.element?.restoreOneTimePurchase()
            }
            return
        }
        billingProcessor.element?.endConnection()
        // Reuses the caller's bundle when one is given, so the availability flags are written into
        // it directly.
        val bundle = extra ?: Bundle()
        val purchaseDetail = transactions[0]
        // The check is case-insensitive and asks whether the integration id contains the product
        // id, so an exact id matches and so does any substring of it, e.g. "Salesforce".
        if ("com.zoho.android.cardscanner.integrations.salesforce".contains(purchaseDetail.productId, true)) {
            val settingsUtil = SettingsUtil(BCRApplication.instance!!.applicationContext)
            settingsUtil.savePurchaseReceipt(Gson().toJson(purchaseDetail))
            settingsUtil.savePurchaseToken(purchaseDetail.purchaseToken)
            bundle.putBoolean("IS_ONE_TIME_PURCHASE_AVAILABLE", true)
        } else {
            // The yearly id adds a year to the purchase time and every other id adds a month, e.g.
            // a monthly plan bought on Mar 10 expires on Apr 10.
            val subsExpiryTime = if (purchaseDetail.productId == "com.zoho.cardscanner.cloudsync.yearly") {
                subsPurchaseFlowListener.getNextYearDateForGivenDate(purchaseDetail.purchaseTime)
            } else {
                subsPurchaseFlowListener.getNextMonthDateForGivenDate(purchaseDetail.purchaseTime)
            }
            SettingsUtil(BCRApplication.instance!!.applicationContext)
                    .updateSubsExpiry(subsExpiryTime, subsExpiryTime > Date().time)
            // Set to true only when purchaseState is 1; otherwise the key is present but false.
            bundle.putBoolean("IS_SUBSCRIPTION_AVAILABLE", purchaseDetail.purchaseState == 1)
        }
        paidUtilCallback.onPurchaseSuccess(bundle)
    }
}
