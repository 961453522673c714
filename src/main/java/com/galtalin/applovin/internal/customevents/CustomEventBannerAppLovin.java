/*
 * Loads an AppLovin banner and relays its lifecycle to the framework banner listener. loadBanner
 * keeps the context, listener and parameter maps in fields and checks the server map for an
 * "aNAppId" value. It then builds an SDK instance with the test flag from the targeting settings,
 * picks a banner size from the local "ad_height" value and starts a load on a new AppLovinAdView.
 * The listener fields attached to that view read bannerListener and adView, so loadBanner must run
 * before any callback can report anything; onInvalidate destroys the view.
 */
package com.galtalin.applovin.internal.customevents;

import android.content.Context;
import android.util.Log;

import com.applovin.adview.AppLovinAdView;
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
import com.galtalin.base.ads.internal.banner.CustomEventBanner;
import com.galtalin.base.ads.internal.utils.ProguardTarget;

import java.util.Map;

public final class CustomEventBannerAppLovin extends CustomEventBanner {
    private final String logTag = CustomEventBannerAppLovin.class.getSimpleName();
    private AppLovinAdView adView;
    private Context context;
    private String appId;
    private Map<String, Object> localParams;
    private Map<String, String> stringParams;
    private CustomEventBannerListener bannerListener;
    private int adWidth;
    private int adHeight;

    /**
     * Loads an AppLovinAdView ad.
     */
    @Override
    @ProguardTarget
    public final void loadBanner(final Context context,
                              final CustomEventBannerListener customEventBannerListener,
                              final Map<String, Object> localParams,
                              final Map<String, String> serverParams,
                              final XmAdSettings targeting) {
        Log.d(logTag, logTag + " loadBanner called");
        this.context = context;
        bannerListener = customEventBannerListener;
        this.localParams = localParams;
        stringParams = serverParams;
        // A missing key stops the && before get is called, and an empty value counts the same;
        // both end in INVALID_DATA with no SDK work done.
        boolean hasApplovinKey = serverParams.containsKey("aNAppId") && !serverParams.get("aNAppId").isEmpty();
        if (hasApplovinKey) {
            appId = serverParams.get("aNAppId");

            AppLovinSdkSettings sdkSettings = new AppLovinSdkSettings();
            new AppLovinSdkInitializer();
            sdkSettings.setTestAdsEnabled(targeting.isTesting());
            // The app id from the server map is passed with the settings and context to obtain the
            // SDK instance that the ad view below is built on.
            AppLovinSdk sdkInstance = AppLovinSdk.getInstance(appId, sdkSettings, this.context);

            try {
                // The sizes are read from the local map through toString(), so an Integer 50 and a
                // String "50" both work. A missing or non-numeric value reports INVALID_AD_SIZE
                // and ends the load.
                adWidth = Integer.parseInt(localParams.get("ad_width").toString());
                adHeight = Integer.parseInt(localParams.get("ad_height").toString());
            } catch (Exception e) {
                customEventBannerListener.onBannerFailedToLoad(logTag, XmErrorCode.INVALID_AD_SIZE);
                return;
            }

            // Only the height chooses the size; the width just has to parse. For example 50 gives
            // BANNER, 75 gives LEADER and 250 gives MREC, while any other value such as 90 or 0
            // falls back to BANNER.
            if (adHeight == 50) {
                adView = new AppLovinAdView(sdkInstance, AppLovinAdSize.BANNER, this.context);
            } else if (adHeight == 75) {
                adView = new AppLovinAdView(sdkInstance, AppLovinAdSize.LEADER, this.context);
            } else if (adHeight == 250) {
                adView = new AppLovinAdView(sdkInstance, AppLovinAdSize.MREC, this.context);
            } else {
                adView = new AppLovinAdView(sdkInstance, AppLovinAdSize.BANNER, this.context);
            }

            // Listeners are attached before loadNextAd is called, so the load's result is
            // delivered to adLoadListener.
            adView.setAdLoadListener(adLoadListener);
            adView.setAdDisplayListener(adDisplayListener);
            adView.setAdClickListener(adClickListener);

            // Only an exception thrown while starting the load is caught here and reported as
            // NETWORK_NO_FILL; failures after the request is made arrive through failedToReceiveAd
            // instead.
            try{
                Log.d(logTag, "Calling AppLovin to load banner ad");
                adView.loadNextAd();
            } catch (Exception e) {
                customEventBannerListener.onBannerFailedToLoad(logTag, XmErrorCode.NETWORK_NO_FILL);
            }


        } else {
            customEventBannerListener.onBannerFailedToLoad(logTag, XmErrorCode.INVALID_DATA);
        }

    }

    /**
     * Destroys the view made by the last loadBanner; if loadBanner never got as far as creating
     * it, this does nothing.
     */
    @Override
    public final void onInvalidate() {
        if (adView != null)
            adView.destroy();
    }

    /**
     * Built when the object is constructed, before loadBanner runs; it reads bannerListener and
     * adView only when a callback fires, and hands that same adView to onBannerLoaded for the
     * framework to show.
     */
    private AppLovinAdLoadListener adLoadListener = new AppLovinAdLoadListener() {
        public void adReceived(AppLovinAd ad) {
            Log.d(logTag, "AppLovin banner ad loaded successfully. Showing ad...");
            if (bannerListener != null) {
                bannerListener.onBannerLoaded(logTag, adView);
            }
        }

        public void failedToReceiveAd(int errorCode) {
            Log.e(logTag, "AppLovin : Banner ad failed to load. Error code - " + errorCode);

            // Code 204 only adds a no-fill log line; every error code, 204 or not, is reported as
            // NETWORK_NO_FILL.
            if (errorCode == 204) {
                Log.e(logTag, "AppLovin : NO FILL");
            }

            if(bannerListener != null)
            bannerListener.onBannerFailedToLoad(logTag, XmErrorCode.NETWORK_NO_FILL);
        }
    };

    /**
     * Display events map to the framework's expand and collapse callbacks: displayed becomes
     * onBannerExpanded, hidden becomes onBannerCollapsed.
     */
    private AppLovinAdDisplayListener adDisplayListener = new AppLovinAdDisplayListener() {
        @Override
        public void adDisplayed(AppLovinAd ad) {
            Log.d(logTag, "AppLovin banner ad displayed.");
            if (bannerListener != null)
                bannerListener.onBannerExpanded(logTag);
        }

        @Override
        public void adHidden(AppLovinAd ad) {
            Log.d(logTag, "AppLovin banner ad hidden.");
            bannerListener.onBannerCollapsed(logTag);
        }
    };

    private AppLovinAdClickListener adClickListener = new AppLovinAdClickListener() {
        @Override
        public void adClicked(AppLovinAd ad) {
            Log.d(logTag, "AppLovin banner ad clicked.");
            // A click is reported as two framework events, clicked first and then
            // leave-application.
            if (bannerListener != null) {
                bannerListener.onBannerClicked(logTag);
                bannerListener.onLeaveApplication(logTag);
            }
        }
    };
}
