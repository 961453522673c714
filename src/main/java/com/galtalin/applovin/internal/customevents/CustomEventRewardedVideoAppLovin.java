/*
 * Loads and shows an AppLovin rewarded video, turning its callbacks into framework rewarded-video
 * events and a reward item. load checks the server map for an "aNAppId" value, builds an SDK
 * instance with the test flag from the ad settings, creates an incentivized ad and preloads it
 * with adLoadListener. show plays the ad only when the SDK says it is ready, passing the reward,
 * playback, display and click listener fields. The reward path needs two callbacks in order:
 * userRewardVerified stores the response in rewardParams, and videoPlaybackEnded reads it when the
 * video was fully watched. destroy, pause, resume and onInvalidate do nothing.
 */
package com.galtalin.applovin.internal.customevents;

import android.content.Context;
import android.support.annotation.NonNull;
import android.util.Log;

import com.applovin.adview.AppLovinIncentivizedInterstitial;
import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdClickListener;
import com.applovin.sdk.AppLovinAdDisplayListener;
import com.applovin.sdk.AppLovinAdLoadListener;
import com.applovin.sdk.AppLovinAdRewardListener;
import com.applovin.sdk.AppLovinAdVideoPlaybackListener;
import com.applovin.sdk.AppLovinSdk;
import com.applovin.sdk.AppLovinSdkSettings;
import com.galtalin.applovin.internal.sdk.AppLovinSdkInitializer;
import com.galtalin.base.ads.XmErrorCode;
import com.galtalin.base.ads.XmRewardItem;
import com.galtalin.base.ads.adsettings.XmAdSettings;
import com.galtalin.base.ads.internal.rwdvideo.CustomEventRewardedVideo;

import java.util.Map;

public class CustomEventRewardedVideoAppLovin extends CustomEventRewardedVideo {
    private final String logTag = CustomEventRewardedVideoAppLovin.class.getSimpleName();
    private AppLovinIncentivizedInterstitial incentivizedAd;
    private Context context;
    private String appId;
    private CustomEventRewardedVideoListener rewardedVideoListener;

    /**
     * Holds the response map from the most recent verified reward; it stays null until
     * userRewardVerified runs, and while null no completion is reported.
     */
    Map rewardParams = null;
    boolean rewardGranted = false;


    @Override
    protected void load(Context context,@NonNull CustomEventRewardedVideoListener customEventRewardedVideoListener, Map<String, Object> localExtras,
                        Map<String, String> serverExtras,XmAdSettings xmAdSettings) {

        this.context = context;
        rewardedVideoListener = customEventRewardedVideoListener;
        // A missing key or an empty value both lead to INVALID_DATA, and no incentivized ad is
        // created, so a later show does nothing.
        boolean hasApplovinKey = serverExtras.containsKey("aNAppId") && !serverExtras.get("aNAppId").isEmpty();
        if (hasApplovinKey) {
            appId = serverExtras.get("aNAppId");
            AppLovinSdkSettings sdkSettings = new AppLovinSdkSettings();
            new AppLovinSdkInitializer();
            sdkSettings.setTestAdsEnabled(xmAdSettings.isTesting());
            //Create sdkInstance
            AppLovinSdk sdkInstance = AppLovinSdk.getInstance(appId, sdkSettings, this.context);

            //Create incentivized ad instance with sdkInstance
            incentivizedAd = AppLovinIncentivizedInterstitial.create(sdkInstance);
            // The preload outcome arrives on adLoadListener; the loaded ad is kept inside
            // incentivizedAd, not in a field here.
            incentivizedAd.preload(adLoadListener);
        } else {
            rewardedVideoListener.onRwdVideoAdFailedToLoad(logTag, XmErrorCode.INVALID_DATA);
        }


    }

    @Override
    protected void show() {
        // When no ad is ready, or load made none, show returns silently and no callback fires.
        if (incentivizedAd != null && incentivizedAd.isAdReadyToDisplay()) {
            // Uses the context saved by load, so show must follow a load on this object.
            incentivizedAd.show(context, rewardListener, videoPlaybackListener, adDisplayListener, adClickListener);
        }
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

    @Override
    protected void onInvalidate() {

    }


    /**
     * adReceived only signals readiness and keeps no ad, since show asks incentivizedAd directly
     * whether one is ready.
     */
    private AppLovinAdLoadListener adLoadListener = new AppLovinAdLoadListener() {
        @Override
        public void adReceived(AppLovinAd ad) {
            Log.d(logTag, "AppLovin : Rewarded Video Ad Loaded");
            rewardedVideoListener.onRwdVideoAdLoaded(logTag);
        }

        @Override
        public void failedToReceiveAd(int errorCode) {
            Log.e(logTag, "AppLovin : Failed to Load rewarded video ad. ErrorCode = " + errorCode);

            if (errorCode == 204) {
                Log.e(logTag, "AppLovin : Rewarded Video NO FILL");
            }
            // Every error code is reported as NETWORK_NO_FILL, including 204, which only adds a
            // log line.
            rewardedVideoListener.onRwdVideoAdFailedToLoad(logTag, XmErrorCode.NETWORK_NO_FILL);

        }
    };

    private AppLovinAdClickListener adClickListener = new AppLovinAdClickListener() {
        @Override
        public void adClicked(AppLovinAd ad) {
            Log.d(logTag, "AppLovin : Ad Clicked");
            // Clicked is reported before left-application.
            rewardedVideoListener.onRwdVideoAdClicked(logTag);

            Log.d(logTag, "AppLovin : Ad left application");
            rewardedVideoListener.onRwdVideoAdLeftApplication(logTag);
        }
    };

    private AppLovinAdDisplayListener adDisplayListener = new AppLovinAdDisplayListener() {
        @Override
        public void adDisplayed(AppLovinAd ad) {
            rewardedVideoListener.onRwdVideoAdOpened(logTag);
        }

        @Override
        public void adHidden(AppLovinAd ad) {
            rewardedVideoListener.onRwdVideoAdClosed(logTag);
        }
    };


    private AppLovinAdVideoPlaybackListener videoPlaybackListener = new AppLovinAdVideoPlaybackListener() {
        @Override
        public void videoPlaybackBegan(AppLovinAd ad) {
            rewardedVideoListener.onRwdVideoAdStartedPlaying(logTag);
        }

        @Override
        public void videoPlaybackEnded(AppLovinAd ad, double percentViewed, boolean fullyWatched) {
            Log.d(logTag, "AppLovin videoPlaybackEnded - percentViewed:" + percentViewed);
            // A partial view reports nothing, and so does a full view that ends before any
            // verified response has been stored.
            if (fullyWatched) {
                if (rewardParams != null) {
                    try {
                        // The currency and amount must be Strings, or the cast fails. The amount
                        // is parsed as a float and rounded, so "2.5" gives 3 and "10" gives 10. A
                        // missing or non-numeric amount throws, and then the completion carries an
                        // empty reward of 0.
                        String currency = (String) rewardParams.get("currency");
                        String amount = (String) rewardParams.get("amount");
                        int rewardAmount = Math.round(Float.parseFloat(amount));
                        Log.d(logTag, "AppLovin : Rewarded " + currency + " " + amount);
                        XmRewardItem reward = new XmRewardItem(currency, rewardAmount);
                        rewardedVideoListener.onRwdVideoAdComplete(logTag, reward);
                    } catch (Exception e) {
                        // The fallback reward still signals completion, so a fully watched ad with
                        // a stored response reports completion even when the map can't be read.
                        XmRewardItem reward = new XmRewardItem("", 0);
                        rewardedVideoListener.onRwdVideoAdComplete(logTag, reward);
                    }
                }
            }
        }
    };


    private AppLovinAdRewardListener rewardListener = new AppLovinAdRewardListener() {
        @Override
        public void userRewardVerified(AppLovinAd ad, Map response) {
            // The raw map from the SDK is kept as it is; its currency and amount entries are read
            // only when playback ends.
            rewardParams = response;
        }

        // Over-quota and rejected responses are only logged and leave rewardParams unchanged.
        @Override
        public void userOverQuota(AppLovinAd ad, Map response) {
            Log.d(logTag, "AppLovin Reward validation request exceeded quota with response: " + response);
        }

        @Override
        public void userRewardRejected(AppLovinAd ad, Map response) {
            Log.d(logTag, "AppLovin : Reward validation request was rejected with response: " + response);
        }

        // A failed validation request is ignored, leaving rewardParams as it was.
        @Override
        public void validationRequestFailed(AppLovinAd ad, int responseCode) {
        }

        @Override
        public void userDeclinedToViewAd(final AppLovinAd ad) {
            Log.d(logTag, "AppLovin : User declined to view ad");
        }
    };
}
