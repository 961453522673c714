/*
 * Loads an AppLovin full-screen interstitial and shows it when the framework asks.
 * loadInterstitial checks the server map for an "aNAppId" value and builds an SDK instance with
 * the test flag from the ad settings. It then creates the display dialog with click and display
 * listeners and requests an INTERSTITIAL-sized ad from the SDK's ad service with adLoadListener.
 * adReceived keeps the ad in loadedAd, which showInterstitial renders through the dialog, so a
 * load must finish before show succeeds. onInvalidate clears loadedAd, after which show reports a
 * failure.
 */
package com.galtalin.applovin.internal.customevents;

import android.content.Context;
import android.support.annotation.NonNull;
import android.util.Log;

import com.applovin.adview.AppLovinInterstitialAd;
import com.applovin.adview.AppLovinInterstitialAdDialog;
import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdClickListener;
import com.applovin.sdk.AppLovinAdDisplayListener;
import com.applovin.sdk.AppLovinAdLoadListener;
import com.applovin.sdk.AppLovinAdSize;
import com.applovin.sdk.AppLovinSdk;
import com.applovin.sdk.AppLovinSdkSettings;
import com.galtalin.applovin.internal.sdk.AppLovinSdkInitializer;
import com.galtalin.base.ads.XmErrorCode;
import com.galtalin.base.ads.adsettings.XmAdSettings;
import com.galtalin.base.ads.internal.interstitial.CustomEventInterstitial;

import java.util.Map;

public class CustomEventInterstitialAppLovin extends CustomEventInterstitial {

    private final String logTag = CustomEventInterstitialAppLovin.class.getSimpleName();
    private Context context;
    private String appId;
    private CustomEventInterstitialListener interstitialListener;
    private AppLovinAd loadedAd;
    private AppLovinInterstitialAdDialog adDialog;

    public CustomEventInterstitialAppLovin() {
    }

    @Override
    public void loadInterstitial(Context context,@NonNull CustomEventInterstitialListener customEventInterstitialListener,
                                 Map<String, Object> localExtras,Map<String, String> serverExtras,
                                 XmAdSettings xmAdSettings) {

        this.context = context;
        interstitialListener = customEventInterstitialListener;
        // A missing key or an empty value both lead to INVALID_DATA, with no SDK instance or
        // dialog created.
        boolean hasApplovinKey = serverExtras.containsKey("aNAppId") && !serverExtras.get("aNAppId").isEmpty();
        if (hasApplovinKey) {
            appId = serverExtras.get("aNAppId");
            AppLovinSdkSettings sdkSettings = new AppLovinSdkSettings();
            new AppLovinSdkInitializer();
            sdkSettings.setTestAdsEnabled(xmAdSettings.isTesting());
            AppLovinSdk sdkInstance = AppLovinSdk.getInstance(appId, sdkSettings, this.context);
            // The dialog is made before the ad is requested and only displays ads; the ad itself
            // comes from the ad service below and is passed in at show time.
            adDialog = AppLovinInterstitialAd.create(sdkInstance, this.context);
            adDialog.setAdClickListener(adClickListener);
            adDialog.setAdDisplayListener(adDisplayListener);

            // With no ad service there is nothing to load from, so failure is reported at once as
            // NETWORK_NO_FILL.
            if (sdkInstance.getAdService() != null) {
                sdkInstance.getAdService().loadNextAd(AppLovinAdSize.INTERSTITIAL, adLoadListener);
            } else {
                Log.e(logTag, "Applovin : applovin sdk service not ready");
                interstitialListener.onInterstitialFailedToLoad(logTag, XmErrorCode.NETWORK_NO_FILL);
            }
        } else {
            interstitialListener.onInterstitialFailedToLoad(logTag, XmErrorCode.INVALID_DATA);
        }



    }

    @Override
    public void showInterstitial() {
        Log.d(logTag, "AppLovin : Show Ad");
        // loadedAd is null before any ad arrives and after onInvalidate; both cases are reported
        // through the failed-to-load callback with NETWORK_INVALID_STATE rather than a
        // show-specific one.
        if (loadedAd != null) {
            adDialog.showAndRender(loadedAd);
        } else {
            Log.e(logTag, "AppLovin Ads Not ready. Please load again.");
            interstitialListener.onInterstitialFailedToLoad(logTag, XmErrorCode.NETWORK_INVALID_STATE);
        }
    }

    @Override
    public void onInvalidate() {
        // Only the ad reference is dropped; the dialog and listener fields are left as they are.
        loadedAd = null;
    }


    private AppLovinAdLoadListener adLoadListener = new AppLovinAdLoadListener() {
        @Override
        public void adReceived(AppLovinAd ad) {
            Log.d(logTag, "AppLovin : Interstitial Ad Loaded. " + ad.toString() + " Type = " + ad.getType());
            // Storing the ad here is what makes a later showInterstitial render it instead of
            // failing.
            loadedAd = ad;
            interstitialListener.onInterstitialLoaded(logTag);
        }

        @Override
        public void failedToReceiveAd(int errorCode) {
            Log.e(logTag, "AppLovin : Failed to load interstitial Ad. ErrorCode = " + errorCode);

            // 204 only adds a log line; every code reaches the framework as NETWORK_NO_FILL.
            if (errorCode == 204) {
                Log.e(logTag, "AppLovin Error - NO FILL");
            }
            interstitialListener.onInterstitialFailedToLoad(logTag, XmErrorCode.NETWORK_NO_FILL);
        }
    };

    private AppLovinAdClickListener adClickListener = new AppLovinAdClickListener() {
        @Override
        public void adClicked(AppLovinAd ad) {
            Log.d(logTag, "AppLovin : Interstitial Ad Clicked ");
            // Clicked is reported before leave-application.
            interstitialListener.onInterstitialClicked(logTag);
            interstitialListener.onInterstitialLeaveApplication(logTag);

        }
    };

    private AppLovinAdDisplayListener adDisplayListener = new AppLovinAdDisplayListener() {
        @Override
        public void adDisplayed(AppLovinAd ad) {
            Log.d(logTag, "AppLovin : Ad displayed");
            interstitialListener.onInterstitialShown(logTag);

        }

        @Override
        public void adHidden(AppLovinAd ad) {
            Log.d(logTag, "AppLovin : Ad Hidden");
            interstitialListener.onInterstitialDismissed(logTag);

        }

    };
}
