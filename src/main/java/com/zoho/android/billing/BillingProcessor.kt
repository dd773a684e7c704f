/*
 * Wraps the Play Billing client so a caller can load product details, launch purchases,
 * acknowledge them and restore past ones, with results reported through an IBillingListener. A
 * Builder collects the listener and product ids, then creates the processor, which registers
 * itself with the given lifecycle. Calling startBillingClient connects the lazily created client.
 * Once setup succeeds, product details for both id lists are queried in the lifecycle's coroutine
 * scope and delivered in one onReceive call. Purchase updates and restore queries go through
 * companion helpers that map purchases to transaction details and pass them to the listener.
 */
package com.zoho.android.billing

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.util.Log
import androidx.annotation.AnyThread
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.coroutineScope
import com.android.billingclient.api.AcknowledgePurchaseParams
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.PendingPurchasesParams
import com.android.billingclient.api.ProductDetails
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.QueryProductDetailsParams
import com.android.billingclient.api.QueryPurchasesParams
import com.android.billingclient.api.acknowledgePurchase
import com.android.billingclient.api.queryProductDetails
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import unnamed.Checks

class BillingProcessor private constructor(
    private val context: Context,
    private val lifeCycleOwner: LifecycleOwner
) : LifecycleObserver {

    /**
     * Lazy so the client is first built after construction, when mPurchasesUpdatedListener,
     * declared further down, already holds its value; an eager initializer here would read it
     * before it is assigned.
     */
    private val mBillingClient by lazy { createBillingClient(this) }

    /**
     * Receives every result; all callbacks go through a safe call, so while this is null they are
     * dropped.
     */
    var handler: IBillingListener? = null

    /**
     * Read when the setup-finished queries run, not at build time, so a value set before the
     * connection completes is still used; null skips the in-app query.
     */
    var inAppProductIds: List<String>? = null

    var subscriptionProductIds: List<String>? = null

    companion object {

        fun newBuild(context: Context, lifeCycleOwner: LifecycleOwner): Builder {
            return Builder(context, lifeCycleOwner)
        }

        /**
         * The listener set here is the only route into onPurchasesUpdated; pending purchases are
         * enabled for one-time products, and automatic service reconnection is switched on.
         */
        private fun createBillingClient(billingProcessor: BillingProcessor): BillingClient {
            return BillingClient.newBuilder(billingProcessor.context)
                .setListener(billingProcessor.mPurchasesUpdatedListener)
                .enablePendingPurchases(
                    PendingPurchasesParams.newBuilder()
                        .enableOneTimeProducts()
                        .build()
                )
                .enableAutoServiceReconnection()
                .build()
        }

        private fun startProductQueries(
            billingProcessor: BillingProcessor,
            billingResult: BillingResult,
        ) {
            // Runs in the lifecycle's coroutine scope, which is cancelled when the lifecycle is
            // destroyed, so no onReceive arrives after that.
            billingProcessor.lifeCycleOwner.lifecycle.coroutineScope.launch {
                // Both queries feed one list. With in-app ids [a, b] and no subscription ids, only
                // one query runs and onReceive gets the details for a and b; a null query result
                // adds nothing through orEmpty.
                val skuDetails = arrayListOf<SkuDetail>()
                billingProcessor.inAppProductIds?.let {
                    skuDetails.addAll(
                        billingProcessor.queryProductDetails(
                            it,
                            ProductType.IN_APP
                        ).orEmpty()
                    )
                }
                billingProcessor.subscriptionProductIds?.let {
                    skuDetails.addAll(
                        billingProcessor.queryProductDetails(
                            it,
                            ProductType.SUBSCRIPTION
                        ).orEmpty()
                    )
                }

                // Called once per setup, even when both id lists are null, in which case the
                // handler receives an empty list.
                billingProcessor.handler?.onReceive(skuDetails)
            }
        }

        private fun onPurchasesUpdated(
            billingProcessor: BillingProcessor,
            billingResult: BillingResult,
            list: MutableList<Purchase>?
        ) {
            // Mapped before the response is checked; a null list leaves this null, so the success
            // branch below does nothing.
            val transactions = list?.map { it.toTransactionDetail() }
            // The first branch reports the response code and debug message as a failure; the
            // second acknowledges and reports success.
            billingResult.ifResponseOk(
                { _ ->
                    billingProcessor.handler?.onTransactionFailed(
                        billingResult.responseCode.toResponseType(),
                        billingResult.debugMessage
                    )
                },
                { _ ->
                    if (transactions != null && list != null) {
                        // Only the first purchase of the update is acknowledged
                        val purchase = list.get(0)
                        if (!purchase.isAcknowledged) {
                            val acknowledgePurchaseParams = AcknowledgePurchaseParams.newBuilder()
                                .setPurchaseToken(purchase.purchaseToken)
                            // The acknowledgement runs in its own IO scope, not tied to the
                            // lifecycle, so onTransactionSuccess below can be called before it
                            // finishes; its outcome is only logged.
                            CoroutineScope(Dispatchers.IO).launch {
                                withContext(Dispatchers.IO) {
                                    billingProcessor.mBillingClient.acknowledgePurchase(
                                        acknowledgePurchaseParams.build()
                                    )
                                }.ifResponseOk(
                                    ::logAcknowledgeFailure,
                                    ::logAcknowledgeSuccess
                                )
                            }
                        }
                        // Every purchase in the update is reported here, whatever happens to the
                        // acknowledgement.
                        billingProcessor.handler?.onTransactionSuccess(transactions)
                    }
                }
            )
        }

        private fun logAcknowledgeFailure(errorCode: Int) {
            Log.d("Notes", "Purchase acknowsledgement failed. $errorCode")
        }

        private fun logAcknowledgeSuccess(result: BillingResult) {
            Log.d("Notes", "Purchase acknowsledgement success.")
        }

        /**
         * Restored purchases are handed on as they are, with no acknowledgement step; on the
         * success branch the mapped list, empty or not, goes to onTransactionSuccess.
         */
        private fun restoreSubscriptionsResult(
            billingProcessor: BillingProcessor,
            result: BillingResult,
            purchases: MutableList<Purchase>
        ) {
            val transactions = purchases.map { it.toTransactionDetail() }
            result.ifResponseOk(
                { _ ->
                    billingProcessor.handler?.onTransactionFailed(
                        result.responseCode.toResponseType(),
                        result.debugMessage
                    )
                },
                { _ ->
                    billingProcessor.handler?.onTransactionSuccess(transactions)
                }
            )
        }

        /**
         * Same handling as restoreSubscriptionsResult, for one-time purchases; both use the same
         * onTransactionSuccess callback, so the call itself does not say which query produced it.
         */
        private fun restoreOneTimePurchaseResult(
            billingProcessor: BillingProcessor,
            result: BillingResult,
            purchases: MutableList<Purchase>
        ) {
            val transactions = purchases.map { it.toTransactionDetail() }
            result.ifResponseOk(
                { _ ->
                    billingProcessor.handler?.onTransactionFailed(
                        result.responseCode.toResponseType(),
                        result.debugMessage
                    )
                },
                { _ ->
                    billingProcessor.handler?.onTransactionSuccess(transactions)
                }
            )
        }
    }


    /**
     * Holds the Context until build, hence the lint suppression. Each setter overwrites the
     * earlier value, so the last call wins.
     */
    @SuppressLint("StaticFieldLeak")
    @AnyThread
    class Builder(
        private val context: Context,
        private val lifeCycleOwner: LifecycleOwner
    ) {

        private var inAppProductIds: List<String>? = null

        private var subscriptionProductIds: List<String>? = null

        private var listener: IBillingListener? = null


        fun setListener(listener: IBillingListener): Builder {
            this.listener = listener
            return this
        }

        fun purchase(inAppProductIds: List<String>): Builder {
            this.inAppProductIds = inAppProductIds
            return this
        }

        fun subscribe(subscriptionProductIds: List<String>): Builder {
            this.subscriptionProductIds = subscriptionProductIds
            return this
        }

        /**
         * A listener is required: without one, Checks.fail is called and null is returned. Id
         * lists are copied onto the processor only when set; otherwise its null defaults stay.
         */
        fun build(): BillingProcessor? {
            if (listener == null) {
                Checks.fail("Kindly provide billingListener through setListener method.")
                return null
            }
            return BillingProcessor(context, lifeCycleOwner).also {
                it.handler = listener
                inAppProductIds?.let { ids -> it.inAppProductIds = ids }
                subscriptionProductIds?.let { ids -> it.subscriptionProductIds = ids }
            }
        }
    }

    init {
        // Registers with the owner's lifecycle as soon as the processor is constructed.
        lifeCycleOwner.lifecycle.addObserver(this)
    }

    private val mPurchasesUpdatedListener = PurchasesUpdatedListener { billingResult, list ->
        onPurchasesUpdated(this, billingResult, list)
    }

    /**
     * Product queries start only from here, after a successful setup begun by startBillingClient;
     * a disconnect is left to the client's automatic reconnection.
     */
    private val mBillingClientStateListener = object : BillingClientStateListener {
        override fun onBillingSetupFinished(billingResult: BillingResult) {
            billingResult.ifResponseOk {
                startProductQueries(this@BillingProcessor, it)
            }
        }

        override fun onBillingServiceDisconnected() {}
    }


    /**
     * Returns null for null or empty ids, after Checks.fail. Otherwise it builds one query entry
     * per id with the type's string; for example, [x, y] as SUBSCRIPTION gives two entries. The
     * query then runs on the IO dispatcher.
     */
    suspend fun queryProductDetails(
        productIds: List<String>?,
        productType: ProductType
    ): List<SkuDetail>? {
        if (productIds.isNullOrEmpty()) {
            Checks.fail("productIds/skuDetails should not be empty.")
            return null
        }
        val products = productIds.map {
            QueryProductDetailsParams.Product.newBuilder()
                .setProductId(it)
                .setProductType(productType.type)
                .build()
        }

        val queryProductDetailsParams =
            QueryProductDetailsParams.newBuilder()
                .setProductList(products)
                .build()
        // A null productDetailsList becomes an empty list, so null comes back only on the empty-id
        // path.
        return withContext(Dispatchers.IO) {
            mBillingClient.queryProductDetails(queryProductDetailsParams)
        }.productDetailsList.orEmpty().map { it.toSkuDetail() }
    }

    /**
     * Returns ITEM_UNAVAILABLE when the detail has no ProductDetails; otherwise it converts the
     * launch response code. The purchase outcome itself arrives later through onPurchasesUpdated.
     */
    fun openPurchaseFlow(activity: Activity, detail: SkuDetail): ResponseType {
        return detail.productDetails?.let { productDetails ->
            val productDetailsParamsList = listOf(
                BillingFlowParams.ProductDetailsParams.newBuilder()
                    .setProductDetails(productDetails).apply {
                        // Fall back to the first subscription offer, then the first one-time offer
                        (detail.offerToken ?: productDetails.subscriptionOfferDetails?.firstOrNull()?.offerToken ?: productDetails.oneTimePurchaseOfferDetailsList?.firstOrNull()?.offerToken)?.let {
                            // Example: with detail.offerToken null and subscription offers [t1,
                            // t2], t1 is used. An empty token picked at any step leaves no offer
                            // token set; the next source is not tried.
                            if (it.isNotEmpty()) {
                                this.setOfferToken(it)
                            }
                        }
                    }
                    .build()
            )

            val billingFlowParams =
                BillingFlowParams.newBuilder()
                    .setProductDetailsParamsList(productDetailsParamsList)
                    .build()

            mBillingClient.launchBillingFlow(activity, billingFlowParams).responseCode.toResponseType()
        } ?: ResponseType.ITEM_UNAVAILABLE
    }

    /**
     * Queries owned one-time purchases; the client's callback hands the result to
     * restoreOneTimePurchaseResult.
     */
    fun restoreOneTimePurchase() {
        mBillingClient.queryPurchasesAsync(
            QueryPurchasesParams.newBuilder().setProductType(BillingClient.ProductType.INAPP)
                .build()
        ) { result, list ->
            restoreOneTimePurchaseResult(
                this,
                result,
                list
            )
        }
    }

    /**
     * Same as restoreOneTimePurchase for subscriptions, ending in restoreSubscriptionsResult.
     */
    fun restoreSubscriptions() {
        mBillingClient.queryPurchasesAsync(
            QueryPurchasesParams.newBuilder().setProductType(BillingClient.ProductType.SUBS)
                .build()
        ) { result, list ->
            restoreSubscriptionsResult(
                this,
                result,
                list
            )
        }
    }

    /**
     * First use of mBillingClient also creates the client. Product details load automatically only
     * after this connection's setup succeeds.
     */
    fun startBillingClient() {
        mBillingClient.startConnection(mBillingClientStateListener)
    }

    /**
     * Closes the client connection. Because mBillingClient is lazy, the client is created first if
     * it was never used.
     */
    fun endConnection() {
        mBillingClient.endConnection()
    }
}
