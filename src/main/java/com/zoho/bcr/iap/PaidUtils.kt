/*
 * Starts billing sessions for price lookup, one-time purchase, subscription purchase and purchase
 * restore, each by building a BillingProcessor with a listener and then starting its client. The
 * processor goes into a Ref.ObjectRef that the listener also holds, so the listener can call back
 * into the same processor to open the purchase flow, restore, or end the connection. The ref is
 * filled before startBillingClient runs. Results reach the caller only through the
 * PaidUtilCallback handed to each listener, and the date helpers turn a purchase time into a
 * subscription expiry.
 */
package com.zoho.bcr.iap

import android.os.Bundle

import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.LifecycleOwner

import com.zoho.android.billing.BillingProcessor
import com.zoho.bcr.BCRApplication

import java.util.Calendar
import java.util.Date

import kotlin.jvm.internal.Ref

class PaidUtils {

    /**
     * Adds one calendar month to the epoch-millisecond time in the default time zone; Calendar
     * clamps the day, so a purchase on Jan 31 expires on the last day of February.
     */
    fun getNextMonthDateForGivenDate(purchaseTime: Long): Long {
        val calendarObj = Calendar.getInstance()
        val today = Date(purchaseTime)
        try {
            calendarObj.time = today
        } catch (e: Exception) {
            e.printStackTrace()
        }
        calendarObj.add(Calendar.MONTH, 1)
        return calendarObj.timeInMillis
    }

    /**
     * Adds one calendar year the same way, so a purchase on Feb 29 maps to Feb 28 of the next
     * year.
     */
    fun getNextYearDateForGivenDate(purchaseTime: Long): Long {
        val calendarObj = Calendar.getInstance()
        val today = Date(purchaseTime)
        try {
            calendarObj.time = today
        } catch (e: Exception) {
            e.printStackTrace()
        }
        calendarObj.add(Calendar.YEAR, 1)
        return calendarObj.timeInMillis
    }

    /**
     * Registers the given subscription ids and the single one-time integration product, so
     * PlansPriceListener gets details for both; if build returns null, nothing starts.
     */
    fun getPlansAndPrices(owner: LifecycleOwner, list: MutableList<String>, paidUtilCallback: PaidUtilCallback) {
        BillingProcessor.newBuild(BCRApplication.instance!!.applicationContext, owner)
                .setListener(PlansPriceListener(paidUtilCallback))
                .subscribe(list)
                .purchase(arrayListOf("com.zoho.android.cardscanner.integrations.salesforce"))
                .build()
                ?.startBillingClient()
    }

    /**
     * Wraps the single item in a list and starts billing on the activity's UI thread.
     */
    fun initBilling(activity: FragmentActivity, item: String, extra: Bundle?, paidUtilCallback: PaidUtilCallback) {
        val billingProcessor = Ref.ObjectRef<BillingProcessor?>()
        val purchasableItems = ArrayList<String>()
        purchasableItems.add(item)
        activity.runOnUiThread {
            startBilling(activity, purchasableItems, billingProcessor, paidUtilCallback, extra)
        }
    }

    fun initBillingForSubs(activity: FragmentActivity, item: String, extra: Bundle?, paidUtilCallback: PaidUtilCallback) {
        val billingProcessor = Ref.ObjectRef<BillingProcessor?>()
        val purchasableItems = ArrayList<String>()
        purchasableItems.add(item)
        activity.runOnUiThread {
            // Passes this PaidUtils along so the listener can compute expiry dates from purchase
            // times.
            startBillingForSubs(activity, purchasableItems, billingProcessor, paidUtilCallback, extra, this)
        }
    }

    companion object {

        fun startBilling(activity: FragmentActivity, items: MutableList<String>, billingProcessor: Ref.ObjectRef<BillingProcessor?>, paidUtilCallback: PaidUtilCallback, extra: Bundle?) {
            // Assigned before startBillingClient, so when listener callbacks run, the shared ref
            // already points at this processor.
            billingProcessor.element =
                    BillingProcessor.newBuild(BCRApplication.instance!!.applicationContext, activity)
                            .setListener(PurchaseFlowListener(billingProcessor, activity, paidUtilCallback, extra))
                            .purchase(items)
                            .build()
            billingProcessor.element?.startBillingClient()
        }

        fun startBillingForSubs(activity: FragmentActivity, items: MutableList<String>, billingProcessor: Ref.ObjectRef<BillingProcessor?>, paidUtilCallback: PaidUtilCallback, extra: Bundle?, subsPurchaseFlowListener: PaidUtils) {
            billingProcessor.element =
                    BillingProcessor.newBuild(BCRApplication.instance!!.applicationContext, activity)
                            .setListener(SubsPurchaseFlowListener(billingProcessor, activity, paidUtilCallback, extra, subsPurchaseFlowListener))
                            .subscribe(items)
                            .build()
            billingProcessor.element?.startBillingClient()
        }

    }

    fun restoreAllPurchases(owner: LifecycleOwner, extra: Bundle?, paidUtilCallback: PaidUtilCallback) {
        val billingProcessor = Ref.ObjectRef<BillingProcessor?>()
        // Starts false; RestoreAllPurchasesListener sets it once after an empty subscription
        // result, so one-time purchases are queried at most once.
        val isOneTimeChecked = Ref.BooleanRef()

        // No products are registered here; the listener's onReceive is what starts the
        // subscription query.
        billingProcessor.element =
                BillingProcessor.newBuild(BCRApplication.instance!!.applicationContext, owner)
                        .setListener(RestoreAllPurchasesListener(billingProcessor, isOneTimeChecked, paidUtilCallback, extra, this))
                        .build()
        billingProcessor.element?.startBillingClient()
    }

    fun restoreSubscriptions(owner: LifecycleOwner, extra: Bundle?, paidUtilCallback: PaidUtilCallback) {

        val billingProcessor = Ref.ObjectRef<BillingProcessor?>()

        billingProcessor.element =
                BillingProcessor.newBuild(BCRApplication.instance!!.applicationContext, owner)
                        .setListener(RestoreSubscriptionsListener(billingProcessor, paidUtilCallback, extra, this))
                        .build()
        billingProcessor.element?.startBillingClient()
    }

}
