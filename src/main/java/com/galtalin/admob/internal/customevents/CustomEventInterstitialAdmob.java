/*
 * Adapts a Google Mobile Ads InterstitialAd to the base library's custom event interstitial
 * contract. loadInterstitial takes the ad unit id from stringParams, creates the ad with
 * InterstitialAdListener attached, builds the request through AdRequestBuilder and starts the
 * load. The listener relays SDK events to the stored callback and reports load failures as
 * NETWORK_NO_FILL. showInterstitial shows the ad once it has loaded, and onInvalidate only
 * detaches the SDK listener.
 */
package com.galtalin.admob.internal.customevents;

import android.content.Context;
import android.util.Log;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.galtalin.admob.internal.request.AdRequestBuilder;
import com.galtalin.base.ads.XmErrorCode;
import com.galtalin.base.ads.adsettings.XmAdSettings;
import com.galtalin.base.ads.internal.interstitial.CustomEventInterstitial;
import com.galtalin.base.ads.internal.utils.ProguardTarget;

import java.util.Map;

public final class CustomEventInterstitialAdmob extends CustomEventInterstitial {

    private final String tag = CustomEventInterstitialAdmob.class.getSimpleName();
    private CustomEventInterstitial.CustomEventInterstitialListener listener;
    private InterstitialAd interstitialAd;

    @Override
    @ProguardTarget
    public final void loadInterstitial(Context context, CustomEventInterstitial.CustomEventInterstitialListener customEventInterListener, Map<String, Object> objectParams, Map<String, String> stringParams, XmAdSettings setting) {

        listener = customEventInterListener;

        // Only the key's presence is checked. A missing key reports no fill without creating an
        // ad.
        if (stringParams.containsKey("interstitial_adunit_id")) {
            String adUnitId = stringParams.get("interstitial_adunit_id");

            interstitialAd = new InterstitialAd(context);
            interstitialAd.setAdUnitId(adUnitId);
            interstitialAd.setAdListener(new InterstitialAdListener());

            AdRequestBuilder builder = new AdRequestBuilder();
            AdRequest adRequestObj = builder.buildRequest(setting);
            // NoClassDefFoundError, raised when a class needed at run time cannot be found, is
            // reported as no fill. Other throwables from loadAd propagate.
            try {
                interstitialAd.loadAd(adRequestObj);
            } catch (NoClassDefFoundError e) {
                listener.onInterstitialFailedToLoad(tag, XmErrorCode.NETWORK_NO_FILL);
            }

        } else {
            listener.onInterstitialFailedToLoad(tag, XmErrorCode.NETWORK_NO_FILL);
        }
    }

    @Override
    public final void showInterstitial() {
        // Needs a prior loadInterstitial that created the ad. Before the ad has loaded it only
        // logs, so the caller gets no callback.
        if (interstitialAd.isLoaded()) {
            interstitialAd.show();
        } else {
            Log.d(tag, "Tried to show a Google Play Services interstitial ad before it finished loading. Please try again.");
        }
    }

    @Override
    public final void onInvalidate() {
        // The ad is not destroyed. Clearing its listener stops later SDK events from reaching the
        // stored callback.
        if (interstitialAd != null) {
            interstitialAd.setAdListener(null);
        }
    }

    private final class InterstitialAdListener extends AdListener {

        @Override
        public final void onAdLoaded() {
            Log.d(tag, "Google Play Services interstitial ad loaded successfully.");

            if (listener != null)
                listener.onInterstitialLoaded(tag);
        }

        @Override
        public final void onAdFailedToLoad(int errorCode) {
            Log.d(tag, "Google Play Services interstitial ad failed to load.");

            // The SDK error code is dropped; every load failure becomes NETWORK_NO_FILL.
            if (listener != null)
                listener.onInterstitialFailedToLoad(tag, XmErrorCode.NETWORK_NO_FILL);
        }

        @Override
        public final void onAdOpened() {
            Log.d(tag, "Showing Google Play Services interstitial ad.");

            // The SDK's opened event is what the caller sees as shown, and closed is reported as
            // dismissed.
            if (listener != null)
                listener.onInterstitialShown(tag);
        }

        @Override
        public final void onAdClosed() {
            Log.d(tag, "Google Play Services interstitial ad closed.");

            if (listener != null)
                listener.onInterstitialDismissed(tag);
        }

        @Override
        public final void onAdLeftApplication() {
            Log.d(tag, "Google Play Services interstitial ad clicked.");
            Log.d(tag, "Google Play Services interstitial ad left application.");

            // Leaving the application is reported as a click and then a leave.
            if (listener != null) {
                listener.onInterstitialClicked(tag);
                listener.onInterstitialLeaveApplication(tag);
            }
        }
    }
}
