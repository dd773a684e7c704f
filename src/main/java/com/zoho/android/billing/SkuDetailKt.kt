/*
 * Converts a ProductDetails into a SkuDetail, taking subscription prices from the first
 * subscription offer's last pricing phase and one-time prices from the first one-time offer, with
 * an empty string or zero where data is missing.
 */
@file:JvmName("SkuDetailKt")

package com.zoho.android.billing

import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.ProductDetails

fun ProductDetails.toSkuDetail(): SkuDetail {
    val isSubs = productType == BillingClient.ProductType.SUBS
    val subscriptionOffer = subscriptionOfferDetails?.firstOrNull()
    // Prefers the list form's first entry and falls back to the single oneTimePurchaseOfferDetails
    // when the list is null or empty.
    val oneTimeOffer = oneTimePurchaseOfferDetailsList?.firstOrNull() ?: oneTimePurchaseOfferDetails
    val pricingPhaseList = subscriptionOffer?.pricingPhases?.pricingPhaseList ?: emptyList()
    // Taken as the recurring price; with phases [free trial, 4.99/month] the base is 4.99/month.
    val basePhase = pricingPhaseList.lastOrNull()
    // The first phase is introductory only when further phases follow it
    val introPhase = if (pricingPhaseList.size > 1) pricingPhaseList.firstOrNull() else null
    // Micros divide by 1,000,000, so 4990000 micros gives 4.99; offerToken prefers the
    // subscription offer's token.
    return SkuDetail(
        productId = productId,
        title = title,
        description = description,
        subscriptionPeriod = basePhase?.billingPeriod ?: "",
        iconUrl = "",
        isSubscription = isSubs,
        currency = if (isSubs) basePhase?.priceCurrencyCode
            ?: "" else oneTimeOffer?.priceCurrencyCode ?: "",
        price = if (isSubs) (basePhase?.priceAmountMicros
            ?: 0L) / 1_000_000.0
        else (oneTimeOffer?.priceAmountMicros ?: 0L) / 1_000_000.0,
        priceText = if (isSubs) basePhase?.formattedPrice
            ?: "" else oneTimeOffer?.formattedPrice ?: "",
        sku = productId,
        hasIntroductoryPeriod = !introPhase?.billingPeriod.isNullOrEmpty(),
        haveIntroductoryPrice = introPhase != null && introPhase.priceAmountMicros > 0L,
        introductoryPriceText = introPhase?.formattedPrice,
        introductoryPrice = introPhase?.let { it.priceAmountMicros / 1_000_000.0 },
        introductoryCycle = introPhase?.billingCycleCount,
        productDetails = this,
        offerToken = subscriptionOffer?.offerToken
            ?: oneTimeOffer?.offerToken
    )
}
