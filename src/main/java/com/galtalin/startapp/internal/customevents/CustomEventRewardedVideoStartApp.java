/*
 * Loads and shows a StartApp rewarded video. load checks that the app id key is present,
 * initialises the SDK for the Activity, creates a StartAppAd, and registers a VideoListener whose
 * completion event is forwarded as the reward signal. It then requests a REWARDED_VIDEO ad, and an
 * AdEventListener reports loaded or no fill. show displays the ad only when it exists and is
 * ready, mapping display, hide, click and display-failure events onto the listener. A failed load,
 * destroy and onInvalidate each clear startAppAd; only onInvalidate also detaches the video
 * listener. pause and resume only log an error.
 */
package com.galtalin.startapp.internal.customevents;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.startapp.android.publish.adsCommon.Ad;
import com.startapp.android.publish.adsCommon.StartAppAd;
import com.startapp.android.publish.adsCommon.StartAppSDK;
import com.startapp.android.publish.adsCommon.VideoListener;
import com.startapp.android.publish.adsCommon.adListeners.AdDisplayListener;
import com.startapp.android.publish.adsCommon.adListeners.AdEventListener;
import com.galtalin.base.ads.XmErrorCode;
import com.galtalin.base.ads.adsettings.XmAdSettings;
import com.galtalin.base.ads.internal.rwdvideo.CustomEventRewardedVideo;
import com.galtalin.base.ads.internal.utils.ProguardTarget;
import com.galtalin.startapp.internal.settings.StartAppSettingsMapper;

import java.util.Map;

public final class CustomEventRewardedVideoStartApp extends CustomEventRewardedVideo {

    /**
     * Used as the log tag and as the name passed to every listener callback.
     */
    private final String logTag = CustomEventRewardedVideoStartApp.class.getSimpleName();

    /**
     * Never cleared in this class, so the callbacks keep forwarding even after destroy or
     * onInvalidate.
     */
    private CustomEventRewardedVideoListener listener;
    private String appId;
    private StartAppAd startAppAd;

    @Override
    @ProguardTarget
    protected void load(Context context,
                        CustomEventRewardedVideoListener customEventRewardedVideoListener,
                        Map<String, Object> localExtras,
                        Map<String, String> serverExtras,
                        XmAdSettings adSettings) {

        listener = customEventRewardedVideoListener;

        // Only presence is tested, so a key mapped to null or an empty string still reaches SDK
        // initialisation.
        if (serverExtras.containsKey("aNAppId")) {
            appId = serverExtras.get("aNAppId");
        } else {
            // Stops before the SDK is touched, leaving startAppAd null so that show only logs.
            listener.onRwdVideoAdFailedToLoad(logTag, XmErrorCode.NETWORK_NO_FILL);
            return;
        }

        //Init
        StartAppSDK.init((Activity) context, appId, false);
        StartAppAd.disableSplash();

        startAppAd = new StartAppAd(context);
        // Registered before loadAd so that the completion callback is in place for whatever the
        // load produces.
        startAppAd.setVideoListener(new VideoListener() {
            @Override
            public void onVideoCompleted() {
                Log.d(logTag, "StartApp rewarded video ad completed successfully.");

                if (listener != null) {
                    // Completion is forwarded with null as the second argument; nothing from the
                    // SDK is passed along with it.
                    listener.onRwdVideoAdComplete(logTag, null);
                }
            }
        });

        AdEventListener adListener = new AdEventListener() {

            @Override
            public void onReceiveAd(Ad ad) {
                Log.d(logTag, "onReceiveAd()");

                if(listener != null) {
                    listener.onRwdVideoAdLoaded(logTag);
                }
            }

            @Override
            public void onFailedToReceiveAd(Ad ad) {
                //Failed to load
                Log.e(logTag, "onFailedToReceiveAd()");
                // Clearing the ad sends a later show into its not-ready branch.
                startAppAd = null;

                if(listener != null) {
                    listener.onRwdVideoAdFailedToLoad(logTag, XmErrorCode.NETWORK_NO_FILL);
                }

            }
        };

        // Uses REWARDED_VIDEO both as the ad mode and as the ad type handed to the settings
        // mapper.
        startAppAd.loadAd(StartAppAd.AdMode.REWARDED_VIDEO, new StartAppSettingsMapper().toAdPreferences(adSettings, Ad.AdType.REWARDED_VIDEO), adListener);
    }

    @Override
    protected void show() {
        // startAppAd is null after a failed load, destroy or onInvalidate, and then only the
        // not-ready line is logged.
        if (startAppAd != null && startAppAd.isReady()) {

            // A new display listener is created for each show call.
            startAppAd.showAd(new AdDisplayListener() {

                @Override
                public void adDisplayed(Ad ad) {

                    Log.d(logTag, "StartApp rewarded video ad displayed.");

                    if (listener != null) {
                        listener.onRwdVideoAdOpened(logTag);
                    }
                }

                @Override
                public void adHidden(Ad ad) {

                    Log.d(logTag, "StartApp rewarded video ad hidden.");

                    if (listener != null) {
                        listener.onRwdVideoAdClosed(logTag);
                    }
                }

                @Override
                public void adClicked(Ad ad) {

                    Log.d(logTag, "StartApp rewarded video ad clicked.");

                    if (listener != null) {
                        // One SDK click is reported as clicked and then left application, in that
                        // order.
                        listener.onRwdVideoAdClicked(logTag);
                        listener.onRwdVideoAdLeftApplication(logTag);
                    }
                }

                @Override
                public void adNotDisplayed(Ad ad) {

                    Log.d(logTag, "StartApp rewarded video ad failed to display.");

                    if (listener != null) {
                        // A display failure is reported as failed to play, using the no-fill code.
                        listener.onRwdVideoAdFailedToPlay(logTag, XmErrorCode.NETWORK_NO_FILL);
                    }
                }
            });
        } else {
            Log.d(logTag, "Tried to show a StartApp rewarded video ad before it finished loading. Please try again.");
        }

    }

    @Override
    protected void pause(Context context) {
        // Only logs, so unlike the throwing variants a caller can call it without an exception.
        Log.e(logTag, "StartApp rewarded video ad does not provide pause method.");
    }

    @Override
    protected void resume(Context context) {
        Log.e(logTag, "StartApp rewarded video ad does not provide resume method.");
    }

    @Override
    protected void destroy(Context context) {
        if (startAppAd != null) {
            // Drops the reference but leaves the video listener registered on the SDK object.
            startAppAd = null;
        }
    }

    @Override
    protected void onInvalidate() {
        if (startAppAd != null) {
            // Detaches the completion callback before dropping the ad, so a late completion no
            // longer reaches the listener.
            startAppAd.setVideoListener(null);
            startAppAd = null;
        }
    }
}
