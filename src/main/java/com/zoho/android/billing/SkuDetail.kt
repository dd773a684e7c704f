/*
 * Carries one Play Billing product as flat fields, keeping its ProductDetails and offer token.
 */
package com.zoho.android.billing

import com.android.billingclient.api.ProductDetails

/**
 * Prices hold currency units, not micros; introductory fields are null without an introductory
 * phase.
 */
data class SkuDetail(
    val productId: String,
    val title: String,
    val description: String,
    val subscriptionPeriod: String,
    val iconUrl: String,
    val isSubscription: Boolean,
    val currency: String,
    val price: Double,
    val priceText: String,
    val hasIntroductoryPeriod: Boolean,
    val haveIntroductoryPrice: Boolean,
    val introductoryPrice: Double?,
    val introductoryPriceText: String?,
    val introductoryCycle: Int?,
    val sku: String,
    val productDetails: ProductDetails?,
    val offerToken: String?
)
