/*
 * Adapts the Tappx interstitial SDK to the mediation layer's CustomEventInterstitial contract.
 * loadInterstitial checks the app id, creates the interstitial, registers this object as its
 * listener and starts the load. The caller has to wait for onInterstitialLoaded before calling
 * showInterstitial, which only logs when the ad is not ready. The Tappx callbacks forward each
 * lifecycle event to the listener saved in loadInterstitial, and onInvalidate destroys the current
 * interstitial.
 */
package com.galtalin.tappx.internal.customevents;

import android.content.Context;
import android.util.Log;

import com.tappx.sdk.android.AdRequest;
import com.tappx.sdk.android.TappxAdError;
import com.tappx.sdk.android.TappxInterstitial;
import com.tappx.sdk.android.TappxInterstitialListener;
import com.galtalin.base.ads.XmErrorCode;
import com.galtalin.base.ads.adsettings.XmAdSettings;
import com.galtalin.base.ads.internal.interstitial.CustomEventInterstitial;
import com.galtalin.tappx.internal.util.AdRequestFactory;

import java.util.Map;

public class CustomEventInterstitialTappx extends CustomEventInterstitial implements TappxInterstitialListener {

    private static final String logTag = "CustomEventInterstitialTappx";
    /**
     * Stored before the app id is checked, so the INVALID_DATA report and every later callback
     * reach the same caller.
     */
    private CustomEventInterstitialListener listener;
    private TappxInterstitial interstitial;

    @Override
    public void loadInterstitial(Context context, CustomEventInterstitialListener listener, Map<String, Object> localExtras, Map<String, String> serverExtras, XmAdSettings adSettings) {
        boolean canLoad = false;
        this.listener = listener;
        // A missing or empty app id rejects the load at once with INVALID_DATA, and no
        // interstitial is created.
        if (serverExtras.containsKey("aNAppId") && !serverExtras.get("aNAppId").isEmpty()) canLoad = true;
        if (canLoad) {
            final String publisherId = serverExtras.get("aNAppId");
            interstitial = new TappxInterstitial(context, publisherId);
            AdRequestFactory adRequestFactory = new AdRequestFactory();
            AdRequest request = adRequestFactory.createRequest(adSettings);
            // Set before either loadAd call, so the load result is delivered to this object.
            interstitial.setListener(this);
            // A null request from the factory means the ad loads with the SDK's default settings
            // instead of a built request.
            if (request == null) {
                interstitial.loadAd();
                return;
            }
            Log.e(logTag, "Tappx : Interstitial Ads - isTesting =" + request.isUseTestAds());
            interstitial.loadAd(request);

        } else {
            this.listener.onInterstitialFailedToLoad(logTag, XmErrorCode.INVALID_DATA);
        }
    }

    @Override
    public void showInterstitial() {
        // Showing needs both an existing instance and isReady. Otherwise nothing is shown and no
        // listener callback fires, so the only trace is the log line.
        if (interstitial != null && interstitial.isReady()) {
            interstitial.show();
        } else {
            Log.e(logTag, "Tappx : Interstitial ads not ready");
        }
    }

    @Override
    public void onInvalidate() {
        // Guards against onInvalidate arriving before any valid load, when no interstitial exists
        // yet.
        if (interstitial != null) {
            interstitial.destroy();
        }
    }

    @Override
    public void onInterstitialLoaded(TappxInterstitial tappxInterstitial) {
        Log.d(logTag, "Tappx : Interstitial ad loaded");
        if (listener != null) {
            listener.onInterstitialLoaded(logTag);
        } else {
            Log.e(logTag, "Tappx : listener is null");
        }
    }

    @Override
    public void onInterstitialLoadFailed(TappxInterstitial tappxInterstitial, TappxAdError tappxAdError) {
        Log.e(logTag, "Tappx : Interstitial ad failed to load with error " + tappxAdError);
        if (tappxInterstitial != null) {
            // The failed interstitial is destroyed before the failure is reported. Any Tappx error
            // becomes NETWORK_NO_FILL.
            tappxInterstitial.destroy();
        }
        if (listener != null) {
            listener.onInterstitialFailedToLoad(logTag, XmErrorCode.NETWORK_NO_FILL);
        } else {
            Log.e(logTag, "Tappx : listener is null");
        }
    }

    @Override
    public void onInterstitialShown(TappxInterstitial tappxInterstitial) {
        Log.d(logTag, "Tappx : Interstitial ad shown");
        if (listener != null) {
            listener.onInterstitialShown(logTag);
        } else {
            Log.e(logTag, "Tappx : listener is null");
        }
    }

    @Override
    public void onInterstitialClicked(TappxInterstitial tappxInterstitial) {
        Log.d(logTag, "Tappx : Interstitial ad clicked");
        if (listener != null) {
            listener.onInterstitialClicked(logTag);
        } else {
            Log.e(logTag, "Tappx : listener is null");
        }
    }

    @Override
    public void onInterstitialDismissed(TappxInterstitial tappxInterstitial) {
        Log.d(logTag, "Tappx : Interstitial ad dismissed");
        if (listener != null) {
            listener.onInterstitialDismissed(logTag);
        } else {
            Log.e(logTag, "Tappx : listener is null");
        }
    }
}
