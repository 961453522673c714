/*
 * Loads an AppLovin full-screen video ad and relays its display, click and playback events to the
 * framework's video listener. load checks the server map for an "aNAppId" value and builds an SDK
 * instance with the test flag from the ad settings. It then creates a display dialog with click,
 * display and playback listeners and requests an INTERSTITIAL-sized ad from the ad service with
 * adLoadListener. adReceived keeps the ad in loadedAd, and show renders that ad through the
 * dialog, so a load must complete first. onInvalidate clears loadedAd; destroy, pause and resume
 * do nothing.
 */
package com.galtalin.applovin.internal.customevents;

import android.content.Context;
import android.util.Log;

import com.applovin.adview.AppLovinInterstitialAd;
import com.applovin.adview.AppLovinInterstitialAdDialog;
import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdClickListener;
import com.applovin.sdk.AppLovinAdDisplayListener;
import com.applovin.sdk.AppLovinAdLoadListener;
import com.applovin.sdk.AppLovinAdSize;
import com.applovin.sdk.AppLovinAdVideoPlaybackListener;
import com.applovin.sdk.AppLovinSdk;
import com.applovin.sdk.AppLovinSdkSettings;
import com.galtalin.applovin.internal.sdk.AppLovinSdkInitializer;
import com.galtalin.base.ads.XmErrorCode;
import com.galtalin.base.ads.adsettings.XmAdSettings;
import com.galtalin.base.ads.internal.video.CustomEventVideo;

import java.util.Map;

public class CustomEventVideoAppLovin extends CustomEventVideo {
    private final String logTag = CustomEventVideoAppLovin.class.getSimpleName();
    private Context context;
    private String appId;
    private CustomEventVideoListener videoListener;
    private AppLovinAd loadedAd;
    private AppLovinInterstitialAdDialog adDialog;

    @Override
    protected void load(Context context, CustomEventVideoListener customEventVideoListener, Map<String, Object> localExtras,
                        Map<String, String> serverExtras, XmAdSettings xmAdSettings) {

        this.context = context;
        videoListener = customEventVideoListener;
        // A missing key or an empty value both lead to INVALID_DATA before any SDK work.
        boolean hasApplovinKey = serverExtras.containsKey("aNAppId") && !serverExtras.get("aNAppId").isEmpty();
        if (hasApplovinKey) {
            appId = serverExtras.get("aNAppId");
            AppLovinSdkSettings sdkSettings = new AppLovinSdkSettings();
            new AppLovinSdkInitializer();
            sdkSettings.setTestAdsEnabled(xmAdSettings.isTesting());

            AppLovinSdk sdkInstance = AppLovinSdk.getInstance(appId, sdkSettings, this.context);
            adDialog = AppLovinInterstitialAd.create(sdkInstance, this.context);
            adDialog.setAdClickListener(adClickListener);
            adDialog.setAdDisplayListener(adDisplayListener);
            // Playback events come from the dialog, so this listener is what lets playback start
            // and full completion reach videoListener.
            adDialog.setAdVideoPlaybackListener(videoPlaybackListener);


            // With no ad service the load fails at once as NETWORK_NO_FILL and no ad is requested.
            if (sdkInstance.getAdService() != null) {
                sdkInstance.getAdService().loadNextAd(AppLovinAdSize.INTERSTITIAL, adLoadListener);
            } else {
                Log.e(logTag, "Applovin : applovin sdk service not ready");
                videoListener.onVideoAdFailedToLoad(logTag, XmErrorCode.NETWORK_NO_FILL);
            }
        } else {
            videoListener.onVideoAdFailedToLoad(logTag, XmErrorCode.INVALID_DATA);
        }



    }

    @Override
    protected void show() {
        Log.d(logTag, "AppLovin : Show Ad");
        // loadedAd is null before any ad arrives and after onInvalidate; both cases are reported
        // through the failed-to-load callback with NETWORK_INVALID_STATE.
        if (loadedAd != null) {
            adDialog.showAndRender(loadedAd);
        } else {
            Log.e(logTag, "AppLovin Ads Not ready. Please load again.");
            videoListener.onVideoAdFailedToLoad(logTag, XmErrorCode.NETWORK_INVALID_STATE);
        }
    }

    @Override
    protected void onInvalidate() {
        // Only the ad reference is cleared; the dialog built by load is kept.
        loadedAd = null;
    }

    @Override
    protected void destroy(Context context) {
    }

    @Override
    protected void pause(Context context) {
    }

    @Override
    protected void resume(Context context) {
    }

    private AppLovinAdLoadListener adLoadListener = new AppLovinAdLoadListener() {
        @Override
        public void adReceived(AppLovinAd ad) {
            Log.d(logTag, "AppLovin : Interstitial Ad Loaded. " + ad.toString() + " Type = " + ad.getType());
            // Storing the ad here is what lets show render it.
            loadedAd = ad;
            videoListener.onVideoAdLoaded(logTag);
        }

        @Override
        public void failedToReceiveAd(int errorCode) {
            Log.e(logTag, "AppLovin : Failed to load interstitial Ad. ErrorCode = " + errorCode);

            // 204 only adds a log line; every code reaches the framework as NETWORK_NO_FILL.
            if (errorCode == 204) {
                Log.e(logTag, "AppLovin Error - NO FILL");
            }
            videoListener.onVideoAdFailedToLoad(logTag, XmErrorCode.NETWORK_NO_FILL);
        }
    };

    private AppLovinAdClickListener adClickListener = new AppLovinAdClickListener() {
        @Override
        public void adClicked(AppLovinAd ad) {
            Log.d(logTag, "AppLovin : Video Ad Clicked ");
            // Clicked is reported before left-application.
            videoListener.onVideoAdClicked(logTag);
            videoListener.onVideoAdLeftApplication(logTag);

        }
    };

    private AppLovinAdDisplayListener adDisplayListener = new AppLovinAdDisplayListener() {
        @Override
        public void adDisplayed(AppLovinAd ad) {
            Log.d(logTag, "AppLovin : Video Ad displayed");
            videoListener.onVideoAdOpened(logTag);

        }

        @Override
        public void adHidden(AppLovinAd ad) {
            Log.d(logTag, "AppLovin : Video Ad Hidden");
            videoListener.onVideoAdClosed(logTag);

        }

    };

    private AppLovinAdVideoPlaybackListener videoPlaybackListener = new AppLovinAdVideoPlaybackListener() {
        @Override
        public void videoPlaybackBegan(AppLovinAd ad) {
            Log.d(logTag, "AppLovin : Video Ad start playing");
            videoListener.onVideoAdStartedPlaying(logTag);
        }

        @Override
        public void videoPlaybackEnded(AppLovinAd ad, double percentViewed, boolean fullyWatched) {
            Log.d(logTag, "AppLovin : Video Ad finished playing");
            // Only a full watch reports completion; a partial view sends nothing, and
            // percentViewed is not read.
            if (fullyWatched) {
                videoListener.onVideoAdComplete(logTag);
            }
        }
    };
}
