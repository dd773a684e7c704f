/*
 * Gives empty bodies to every callback except onPurchaseSuccess, which each subclass must still
 * implement itself.
 */
package com.zoho.bcr.iap;

import com.zoho.android.billing.SkuDetail;

import java.util.List;

public abstract class PaidUtilCallbackImpl implements PaidUtilCallback {

    @Override
    public void onGetSkuDetail(List<SkuDetail> detailList) {

    }

    @Override
    public void noPurchaseFound() {

    }

    @Override
    public void onPurchaseFailure() {

    }

}
