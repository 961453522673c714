/*
 * Loads and shows a StartApp non-rewarded video. The class itself acts as the video, display and
 * load listener for the SDK. load checks that the app id key is present, initialises the SDK for
 * the Activity, and requests a VIDEO ad with itself as every callback. The callback methods at the
 * end of the class map SDK events onto the stored listener. show runs only when the ad exists and
 * is ready. A failed load, destroy and onInvalidate each clear startAppAd. pause and resume throw.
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
import com.galtalin.base.ads.internal.utils.ProguardTarget;
import com.galtalin.base.ads.internal.video.CustomEventVideo;
import com.galtalin.startapp.internal.settings.StartAppSettingsMapper;

import java.util.Map;

/**
 * Because this one object is registered for every SDK callback, all events from load and show
 * arrive at the methods below.
 */
public final class CustomEventVideoStartApp extends CustomEventVideo implements VideoListener, AdDisplayListener, AdEventListener {

    private final String logTag =  CustomEventVideoStartApp.class.getSimpleName();

    private Context context;
    private String appId;
    private CustomEventVideoListener listener;
    private StartAppAd startAppAd;

    @Override
    @ProguardTarget
    protected void load(Context context,
                        CustomEventVideoListener customEventVideoListener,
                        Map<String, Object> localExtras,
                        Map<String, String> serverExtras,
                        XmAdSettings adSettings) {

        this.context = context;
        listener = customEventVideoListener;

        // Only presence is tested, so a key mapped to null or an empty string still reaches SDK
        // initialisation.
        if (serverExtras.containsKey("aNAppId")) {
            appId = serverExtras.get("aNAppId");
        } else {
            listener.onVideoAdFailedToLoad(logTag, XmErrorCode.NETWORK_NO_FILL);
            return;
        }

        //Init
        StartAppSDK.init((Activity) context, appId, false);
        StartAppAd.disableSplash();

        startAppAd = new StartAppAd(context);
        // The video listener is set before loadAd, so completion is already wired when the ad
        // loads.
        startAppAd.setVideoListener(CustomEventVideoStartApp.this);
        // This object is passed as the load listener, so the result arrives at onReceiveAd or
        // onFailedToReceiveAd below.
        startAppAd.loadAd(StartAppAd.AdMode.VIDEO, new StartAppSettingsMapper().toAdPreferences(adSettings, Ad.AdType.VIDEO), CustomEventVideoStartApp.this);
    }

    @Override
    protected void show() {

        // startAppAd is null after a failed load, destroy or onInvalidate, and then only the
        // not-ready line is logged.
        if (startAppAd != null && startAppAd.isReady()) {
            // This object is passed as the display listener, so display events arrive at
            // adDisplayed, adHidden, adClicked and adNotDisplayed.
            startAppAd.showAd(CustomEventVideoStartApp.this);
        } else {
            Log.d(logTag, "Tried to show a StartApp video ad before it finished loading. Please try again.");
        }

    }

    @Override
    protected void pause(Context context) {
        // Any call throws, so the caller must never pause this adapter.
        throw new UnsupportedOperationException("StartApp video ad does not provide pause method.");
    }

    @Override
    protected void resume(Context context) {
        throw new UnsupportedOperationException("StartApp video ad does not provide resume method.");
    }

    @Override
    protected void destroy(Context context) {
        if (startAppAd != null) {
            // Only the reference is dropped; this object stays registered as the SDK's video
            // listener.
            startAppAd = null;
        }
    }

    @Override
    protected void onInvalidate() {
        if (startAppAd != null) {
            // Unregisters this object as the video listener before dropping the ad.
            startAppAd.setVideoListener(null);
            startAppAd = null;
        }
    }

    @Override
    public void onReceiveAd(Ad ad) {
        Log.d(logTag, "onReceiveAd()");

        if(listener != null) {
            listener.onVideoAdLoaded(logTag);
        }
    }

    @Override
    public void onFailedToReceiveAd(Ad ad) {
        //Failed to load
        Log.e(logTag, "onFailedToReceiveAd()");
        // Clearing the ad sends a later show into its not-ready branch.
        startAppAd = null;

        if(listener != null){
            listener.onVideoAdFailedToLoad(logTag, XmErrorCode.NETWORK_NO_FILL);
        }
    }

    @Override
    public void adDisplayed(Ad ad) {
        Log.d(logTag, "StartApp video ad displayed.");

        if (listener != null) {
            listener.onVideoAdOpened(logTag);
        }
    }

    @Override
    public void adHidden(Ad ad) {
        Log.d(logTag,  "StartApp video ad hidden.");

        if (listener != null) {
            listener.onVideoAdClosed(logTag);
        }
    }

    @Override
    public void adClicked(Ad ad) {
        Log.d(logTag, "StartApp video ad clicked.");

        if (listener != null) {
            // One SDK click is reported as clicked and then left application, in that order.
            listener.onVideoAdClicked(logTag);
            listener.onVideoAdLeftApplication(logTag);
        }
    }

    @Override
    public void adNotDisplayed(Ad ad) {
        Log.d(logTag, "StartApp video ad failed to display.");

        if (listener != null) {
            // A display failure is reported as failed to play, using the no-fill code.
            listener.onVideoAdFailedToPlay(logTag, XmErrorCode.NETWORK_NO_FILL);
        }
    }

    @Override
    public void onVideoCompleted() {
        Log.d(logTag, "StartApp video ad completed successfully.");

        if (listener != null) {
            // Completion is forwarded without reward data, unlike the rewarded variant's
            // two-argument call.
            listener.onVideoAdComplete(logTag);
        }
    }
}
