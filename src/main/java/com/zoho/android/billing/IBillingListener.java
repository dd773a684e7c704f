package com.zoho.android.billing;

import java.util.List;

/**
 * Receives what a {@link BillingProcessor} hears from the store: the products queried once the
 * client is connected, and the purchases of a purchase flow or a restore (or why they failed).
 */
public interface IBillingListener {

    void onReceive(List<SkuDetail> skuDetails);

    void onTransactionSuccess(List<TransactionDetail> transactions);

    void onTransactionFailed(ResponseType type, String message);
}
