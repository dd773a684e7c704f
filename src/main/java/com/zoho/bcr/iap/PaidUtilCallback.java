/*
 * Callbacks that report store item details, a missing purchase, and purchase success or failure.
 */
package com.zoho.bcr.iap;

import android.os.Bundle;

import com.zoho.android.billing.SkuDetail;

import java.util.List;

public interface PaidUtilCallback {

    void onGetSkuDetail(List<SkuDetail> detailList);

    void noPurchaseFound();

    void onPurchaseSuccess(Bundle bundle);

    void onPurchaseFailure();

}
