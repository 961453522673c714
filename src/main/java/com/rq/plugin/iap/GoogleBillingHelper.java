/*
 * Sells a fixed list of in-app products through the Play Billing client and consumes each
 * purchase. The constructor connects the client; when setup finishes OK the helper marks itself
 * ready and asks for details of all twelve SKUs, caches them by SKU and sends them to the listener
 * as JSON. doBilling launches the purchase screen from a cached detail. The client then calls
 * onPurchasesUpdated, where each purchased item is consumed and only a successful consume is
 * reported as a sale. doBilling therefore does nothing until setup has succeeded and details for
 * that SKU have arrived, and a lost connection is restarted at once.
 */
package com.rq.plugin.iap;

import android.app.Activity;
import android.util.Log;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class GoogleBillingHelper implements PurchasesUpdatedListener,
        BillingClientStateListener, SkuDetailsResponseListener {

    private static String TAG = "GoogleBillingHelper";
    // BILLING - GoogleBilling
    private BillingClient billingClient;

    /**
     * Product IDs asked of Play after setup; only SKUs listed here and returned by Play can be
     * bought through doBilling.
     */
    private static final String[] INAPP_SKUS = {
            "iap_1",
            "iap_2",
            "iap_3",
            "iap_4",
            "iap_5",
            "iap_6",
            "iap_7",
            "iap_8",
            "iap_9",
            "iap_10",
            "iap_11",
            "iap_12"
    };

    private List<String> knownInappSKUs = Arrays.asList(INAPP_SKUS);
    /**
     * Filled by onSkuDetailsResponse and read by doBilling; a missing entry means that SKU cannot
     * be bought yet.
     */
    private Map<String, SkuDetails> mSkuDetailsMap;
    /**
     * Becomes true only on a successful setup; doBilling refuses to start while it is false.
     */
    private boolean mBillingInitFlag = false;

    private Activity mActivity;
    private IapListener mListener;

    public GoogleBillingHelper(Activity cxt, IapListener listener) {
        mActivity = cxt;
        mListener = listener;
        mSkuDetailsMap = new HashMap<>();
        // This object receives purchase updates, and pending purchases are enabled on the client.
        billingClient = BillingClient.newBuilder(cxt)
                .setListener(this)
                .enablePendingPurchases()
                .build();
        startConnectionBilling();
        billingQueryPurchases();
    }

    private void startConnectionBilling(){
        billingClient.startConnection(this);
    }

    public void billingQueryPurchases() {
        // Only query when the billing client exists.
        if (billingClient != null) {
            billingClient.queryPurchases(BillingClient.SkuType.INAPP);
        }
    }

    /**
     * 连接成功后将可用的商品ID传递或此函数
     */
    private void querySkuDetailsAsync() {
        if (null != knownInappSKUs) {
            if (!knownInappSKUs.isEmpty()) {
                SkuDetailsParams skuParams = SkuDetailsParams.newBuilder()
                        .setType(BillingClient.SkuType.INAPP)
                        .setSkusList(knownInappSKUs)
                        .build();
                // The answer arrives on this object's onSkuDetailsResponse, which fills the detail
                // cache.
                billingClient.querySkuDetailsAsync(skuParams, this);
            }
        }
    }

    public void doBilling(String skuID) {
        if (mBillingInitFlag) {
            // The purchase screen is launched on the UI thread; if the SKU has no cached details,
            // nothing is launched and the listener gets no callback.
            mActivity.runOnUiThread(() -> {
                SkuDetails skuDetails = getSkuDetails(skuID);
                if (null != skuDetails) {
                    BillingFlowParams billingParams = BillingFlowParams.newBuilder()
                            .setSkuDetails(skuDetails)
                            .build();
                    BillingResult res = billingClient.launchBillingFlow(mActivity, billingParams);
                    res.getResponseCode();
                }
            });
        } else {
            Log.d(TAG, "Billing Not Init!!");
        }
    }

    /**
     * 商品ID对应的价格信息
     * @param productID :String
     * @return ：SkuDetails
     */
    private SkuDetails getSkuDetails(String productID) {
        // Returns null for any SKU whose details have not arrived.
        return mSkuDetailsMap.get(productID);
    }

    /**
     * 给玩家定制的发送商品功能可以在这里写
     * @param purchase :Purchase
     */
    private void handlePurchase(Purchase purchase) {
        // Every purchase is consumed, so the same product can be bought again; the sale is
        // reported only after consume returns OK, and a failed consume produces no callback.
        ConsumeParams consumeParams =
                ConsumeParams.newBuilder()
                        .setPurchaseToken(purchase.getPurchaseToken())
                        .build();
        ConsumeResponseListener listener = (billingResult, purchaseToken) -> {
            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                // The first SKU of the purchase names the product reported to the listener.
                String productID = purchase.getSkus().get(0);
                // 接到支付成功消息 将产品ID传递给客户端
                mListener.onBillingSuccess(productID);
            }
        };
        billingClient.consumeAsync(consumeParams, listener);
    }

    private void convertSkuDetails2Json(List<SkuDetails> skuDetailsList) {
        try {
            // Builds one object keyed by product ID, for example
            // {"iap_1":{"productID":"iap_1","price":...,"title":...}}, where price is the store's
            // formatted price string; a later detail with the same SKU replaces the earlier key.
            JSONObject root = new JSONObject();
            for (SkuDetails skuDetails : skuDetailsList) {
                String productID = skuDetails.getSku();
                JSONObject item = new JSONObject();
                item.put("productID", productID);
                item.put("price", skuDetails.getPrice());
                item.put("title", skuDetails.getTitle());
                root.put(productID, item);
            }
            Log.d(TAG, "products = " + root.toString());
            // Any exception while building the JSON skips this call entirely, since the catch
            // below ignores it.
            if (null != mListener) {
                mListener.onIapProductDetail(root.toString());
            }
        } catch (Exception e) {
            // silence
        }
    }

    // #### >>> ==================== 下面是GooglePlayBilling收发消息的机制 ==================== >>> ####

    @Override
    public void onPurchasesUpdated(BillingResult billingResult,
                                   List<Purchase> list) {
        int responseCode = billingResult.getResponseCode();
        String debugMessage = billingResult.getDebugMessage();
        Log.d(TAG, "onPurchasesUpdated: " + responseCode + " " + debugMessage);
        // Only purchases in PURCHASED state are consumed and pending ones are skipped; an OK
        // result with a null list falls through to the failure branch.
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && null != list) {
            for (int i = 0; i < list.size(); i++) {
                Purchase purchase = list.get(i);
                if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                    handlePurchase(purchase);
                }
            }
        } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.USER_CANCELED) {
            // A user cancel is reported separately from failures, with no message.
            mListener.onBillingCancel();
        } else {
            // Handle any other error codes.
            mListener.onBillingFailed(billingResult.getDebugMessage());
        }
    }

    @Override
    public void onBillingSetupFinished(BillingResult billingResult) {
        int responseCode = billingResult.getResponseCode();
        String debugMessage = billingResult.getDebugMessage();
        Log.d(TAG, "onBillingSetupFinished: " + responseCode + " " + debugMessage);
        // A failed setup leaves the flag false and is not retried here, so doBilling keeps
        // refusing.
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
            mBillingInitFlag = true;
            querySkuDetailsAsync();
        }
    }

    @Override
    public void onBillingServiceDisconnected() {
        Log.d(TAG, "onBillingServiceDisconnected");
        // Reconnects at once with the same listener; a successful reconnect runs setup again and
        // queries the product details again.
        startConnectionBilling();
    }

    @Override
    public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> list) {
        int responseCode = billingResult.getResponseCode();
        String debugMessage = billingResult.getDebugMessage();
        switch (responseCode) {
            // Only an OK result updates the cache and notifies the listener; every other code is
            // only logged, at a level matching how expected it is.
            case BillingClient.BillingResponseCode.OK:
                Log.i(TAG, "onSkuDetailsResponse: " + responseCode + " " + debugMessage);
                if (list == null || list.isEmpty()) {
                    Log.e(TAG, "onSkuDetailsResponse: " +
                            "Found null or empty SkuDetails. " +
                            "Check to see if the SKUs you requested are correctly published " +
                            "in the Google Play Console.");
                } else {
                    for (SkuDetails details : list) {
                        String sku = details.getSku();
                        // Entries are keyed by SKU, so a repeated query overwrites rather than
                        // duplicates.
                        mSkuDetailsMap.put(sku, details);
                    }
                    convertSkuDetails2Json(list);
                }
                break;

            case BillingClient.BillingResponseCode.SERVICE_DISCONNECTED:
            case BillingClient.BillingResponseCode.SERVICE_UNAVAILABLE:
            case BillingClient.BillingResponseCode.BILLING_UNAVAILABLE:
            case BillingClient.BillingResponseCode.ITEM_UNAVAILABLE:
            case BillingClient.BillingResponseCode.DEVELOPER_ERROR:
            case BillingClient.BillingResponseCode.ERROR:
                Log.e(TAG, "onSkuDetailsResponse: " + responseCode + " " + debugMessage);
                break;
            case BillingClient.BillingResponseCode.USER_CANCELED:
                Log.i(TAG, "onSkuDetailsResponse: " + responseCode + " " + debugMessage);
                break;
            // These response codes are not expected.
            case BillingClient.BillingResponseCode.FEATURE_NOT_SUPPORTED:
            case BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED:
            case BillingClient.BillingResponseCode.ITEM_NOT_OWNED:
            default:
                Log.wtf(TAG, "onSkuDetailsResponse: " + responseCode + " " + debugMessage);
        }
    }
}
