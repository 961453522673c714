/*
 * Loads and shows a StartApp full-page interstitial. loadInterstitial checks the app id,
 * initialises the SDK for the Activity, and turns off the splash and automatic interstitials. It
 * then requests an ad with preferences mapped from the ad settings, and an AdEventListener reports
 * loaded or no fill. showInterstitial displays the ad only when startAppAd is non-null and ready,
 * and forwards display, hide and click events through an AdDisplayListener. A failed load or
 * onInvalidate clears startAppAd, after which show only logs.
 */
package com.galtalin.startapp.internal.customevents;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.startapp.android.publish.adsCommon.Ad;
import com.startapp.android.publish.adsCommon.StartAppAd;
import com.startapp.android.publish.adsCommon.StartAppSDK;
import com.startapp.android.publish.adsCommon.adListeners.AdDisplayListener;
import com.startapp.android.publish.adsCommon.adListeners.AdEventListener;
import com.galtalin.base.ads.XmErrorCode;
import com.galtalin.base.ads.adsettings.XmAdSettings;
import com.galtalin.base.ads.internal.interstitial.CustomEventInterstitial;
import com.galtalin.base.ads.internal.utils.ProguardTarget;
import com.galtalin.startapp.internal.settings.StartAppSettingsMapper;

import java.util.Map;

public class CustomEventInterstitialStartApp extends CustomEventInterstitial {

    /**
     * Used as the log tag and as the name passed to every listener callback; logPrefix adds it in
     * front of most log messages.
     */
    private static final String TAG = CustomEventInterstitialStartApp.class.getSimpleName();
    private static final String logPrefix = TAG + " :: ";

    /**
     * Never cleared in this class, so the null checks in the callbacks only matter when load was
     * given a null listener.
     */
    private CustomEventInterstitialListener listener;

    private String appId;
    private StartAppAd startAppAd;

    @Override
    @ProguardTarget
    public void loadInterstitial(Context context,
                                 CustomEventInterstitialListener customEventInterstitialListener,
                                 Map<String, Object> localExtras,
                                 Map<String, String> serverExtras,
                                 XmAdSettings adSettings) {
        Log.d(TAG, logPrefix + "loadInterstitial()");
        this.listener = customEventInterstitialListener;
        // Rejects a missing value and an empty string; any other string, including one of only
        // spaces, is accepted as the app id.
        if (serverExtras.get("aNAppId") != null && !serverExtras.get("aNAppId").toString().isEmpty()) {
            appId = serverExtras.get("aNAppId");
        } else {
            // Invalid Appid
            Log.e(TAG, logPrefix + "loadInterstitial() - invalid extra");
            // Ends the load before the SDK is touched, leaving startAppAd null so that
            // showInterstitial only logs.
            this.listener.onInterstitialFailedToLoad(TAG, XmErrorCode.NETWORK_NO_FILL);
            return;
        }
        //Init
        StartAppSDK.init((Activity) context, appId, false);
        StartAppAd.disableSplash();

        startAppAd = new StartAppAd(context);
        // Called on the class, so it changes SDK-wide behaviour rather than just this instance.
        StartAppAd.disableAutoInterstitial();

        AdEventListener adListener = new AdEventListener() {

            @Override
            public void onReceiveAd(Ad ad) {
                Log.d(TAG, logPrefix + "onReceiveAd()");
                if(listener != null) {
                    listener.onInterstitialLoaded(TAG);
                }
            }

            @Override
            public void onFailedToReceiveAd(Ad ad) {
                //Failed to load
                Log.e(TAG, logPrefix + "onFailedToReceiveAd()");
                // Clearing the ad sends a later showInterstitial into its not-ready branch.
                startAppAd = null;

                if(listener != null) {
                    listener.onInterstitialFailedToLoad(TAG, XmErrorCode.NETWORK_NO_FILL);
                }
            }
        };
        // Requests a FULLPAGE ad with preferences built by the settings mapper for the
        // INTERSTITIAL type; the result arrives through adListener.
        startAppAd.loadAd(StartAppAd.AdMode.FULLPAGE, new StartAppSettingsMapper().toAdPreferences(adSettings, Ad.AdType.INTERSTITIAL), adListener);
    }

    @Override
    public void showInterstitial() {
        Log.d(TAG, logPrefix + "showInterstitial()");
        // startAppAd is null after a failed load or onInvalidate, and isReady gates the period
        // before onReceiveAd.
        if (startAppAd != null && startAppAd.isReady()) {

            // A new display listener is created for each show call, and its events are forwarded
            // to the same stored listener.
            startAppAd.showAd(new AdDisplayListener() {
                @Override
                public void adHidden(Ad ad) {

                    Log.d(TAG, "StartApp interstitial ad hidden.");

                    if (listener != null) {
                        listener.onInterstitialDismissed(TAG);
                    }
                }

                @Override
                public void adDisplayed(Ad ad) {

                    Log.d(TAG, "StartApp interstitial ad displayed.");

                    if (listener != null) {
                        listener.onInterstitialShown(TAG);
                    }
                }

                @Override
                public void adClicked(Ad ad) {

                    Log.d(TAG, "StartApp interstitial ad clicked.");

                    if (listener != null) {
                        // One SDK click is reported as clicked and then leave application, in that
                        // order.
                        listener.onInterstitialClicked(TAG);
                        listener.onInterstitialLeaveApplication(TAG);
                    }
                }

                @Override
                public void adNotDisplayed(Ad ad) {
                    // Only logs; the listener gets no callback when display fails.
                    Log.d(TAG, "StartApp interstitial ad failed to display.");
                }
            });

        } else {
            Log.e(TAG, logPrefix + "StartApp mInterstitial is null");
        }
    }

    @Override
    public void onInvalidate() {
        Log.d(TAG, logPrefix + "onInvalidate");
        if (startAppAd != null) {
            // Only the reference is dropped; the load and display listeners already handed to the
            // SDK are not detached.
            startAppAd = null;
        } else {
            Log.d(TAG, logPrefix + "StartApp mInterstitial is null");
        }
    }
}
