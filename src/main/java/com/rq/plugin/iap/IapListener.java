/*
 * Callbacks the billing helper uses to report product details and purchase outcomes.
 */
package com.rq.plugin.iap;

public interface IapListener {
    void onIapProductDetail(String productDetailJson);
    void onBillingSuccess(String skuID);
    void onBillingFailed(String failedMessage);
    void onBillingCancel();
}
