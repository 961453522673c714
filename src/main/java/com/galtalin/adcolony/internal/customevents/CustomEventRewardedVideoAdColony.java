/*
 * Adapts an AdColony rewarded video to the CustomEventRewardedVideo framework. load reads the app
 * and zone ids from server extras and configures AdColony with an identifier from XMUtil as user
 * id. It then requests an ad with one listener that forwards fill, no-fill, open, close, click and
 * expiry events to the framework listener, and a reward listener that reports completion with the
 * reward. A filled ad is kept in adColonyAd, which show, destroy and onInvalidate act on, so show
 * plays nothing until a fill arrives; pause and resume throw.
 */
package com.galtalin.adcolony.internal.customevents;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.adcolony.sdk.AdColony;
import com.adcolony.sdk.AdColonyAdOptions;
import com.adcolony.sdk.AdColonyAppOptions;
import com.adcolony.sdk.AdColonyInterstitial;
import com.adcolony.sdk.AdColonyInterstitialListener;
import com.adcolony.sdk.AdColonyReward;
import com.adcolony.sdk.AdColonyRewardListener;
import com.adcolony.sdk.AdColonyZone;
import com.galtalin.adcolony.internal.options.AdColonyOptionsFactory;
import com.galtalin.base.ads.XmErrorCode;
import com.galtalin.base.ads.XmRewardItem;
import com.galtalin.base.ads.adsettings.XmAdSettings;
import com.galtalin.base.ads.internal.rwdvideo.CustomEventRewardedVideo;
import com.galtalin.base.ads.internal.utils.ProguardTarget;
import com.galtalin.base.ads.internal.utils.XMUtil;

import java.util.Map;

/**
 * The Class CustomEventRewardedVideoAdColony.
 */
final public class CustomEventRewardedVideoAdColony extends CustomEventRewardedVideo {

    /** The tag. */
    private final String tag = CustomEventRewardedVideoAdColony.class.getSimpleName();

    /** The Ad Colony app id key. */
    private final String appIdKey = "aNAppId";

    /** The Ad Colony zone id key. */
    private final String zoneIdKey = "rewarded_video_zone_id";

    /** The Ad Colony app id. */
    private String appId;

    /** The Zone id. */
    private String zoneId;

    /** The interstitial listener. */
    AdColonyInterstitialListener interstitialListener;
    
    /** The listener. */
    private CustomEventRewardedVideoListener listener;
    
    /** The ad colony ad. */
    private AdColonyInterstitial adColonyAd;

    /**
     * Load.
     *
     * @param context the context
     * @param listener the listener
     * @param localExtras the local extras
     * @param serverExtras the server extras
     * @param adSettings the ad settings
     */
    @Override
    @ProguardTarget
    protected final void load(final Context context,
            final CustomEventRewardedVideoListener listener,
            final Map<String, Object> localExtras, final Map<String, String> serverExtras,
            final XmAdSettings adSettings) {
        // Stored first so both the invalid-data branch and the AdColony callbacks reach it; the
        // callbacks check it for null before each use.
        this.listener = listener;

        // Both ids must come from the server; containsKey checks presence only, so a key mapped to
        // null still passes.
        boolean isValidDataServerSide =
                serverExtras.containsKey(appIdKey) && serverExtras.containsKey(zoneIdKey);

        if (isValidDataServerSide) {
            appId = serverExtras.get(appIdKey);
            zoneId = serverExtras.get(zoneIdKey);

            // XMUtil supplies the identifier sent to AdColony as the user id, set on the app
            // options before configure.
            String identifier = XMUtil.getIdentifier(context);
            final AdColonyAppOptions appOptions = new AdColonyAppOptions().setUserID(identifier);
            // The context is cast to Activity, so a context of any other kind throws
            // ClassCastException here, before any request is made.
            AdColony.configure((Activity) context, appOptions, appId, zoneId);

            // A fresh listener is built on each load call and kept in a field so
            // requestInterstitial can take it.
            interstitialListener = new AdColonyInterstitialListener() {

                @Override
                public final void onRequestFilled(final AdColonyInterstitial ad) {
                    // Kept for show; a later fill on the same adapter replaces the earlier ad.
                    adColonyAd = ad;
                    Log.d(tag, "AdColony rewarded video ad loaded successfully.");
                    if (CustomEventRewardedVideoAdColony.this.listener != null ) {
                        CustomEventRewardedVideoAdColony.this.listener.onRwdVideoAdLoaded(tag);
                    }
                }

                @Override
                public final void onRequestNotFilled(final AdColonyZone zone) {
                    Log.d(tag, "AdColony rewarded video ad failed. Not filled from AdColony");
                    if (CustomEventRewardedVideoAdColony.this.listener != null) {
                        // The failure text names the zone, as tag followed by ":: zone: " and the
                        // zone id, with NETWORK_NO_FILL as the code.
                        CustomEventRewardedVideoAdColony.this.listener.onRwdVideoAdFailedToLoad(tag + ":: zone: "+zone.getZoneID(), XmErrorCode.NETWORK_NO_FILL);
                    }
                }

                @Override
                public final void onOpened(final AdColonyInterstitial ad) {
                    Log.d(tag, "AdColony rewarded video ad opened successfully.");
                    if (CustomEventRewardedVideoAdColony.this.listener != null) {
                        CustomEventRewardedVideoAdColony.this.listener.onRwdVideoAdOpened(tag);
                        // Playback is reported as started as soon as the ad opens.
                        CustomEventRewardedVideoAdColony.this.listener.onRwdVideoAdStartedPlaying(tag);
                    }
                }

                @Override
                public final void onClosed(final AdColonyInterstitial ad) {
                    Log.d(tag, "AdColony rewarded video ad closed successfully.");
                    if (CustomEventRewardedVideoAdColony.this.listener != null) {
                        CustomEventRewardedVideoAdColony.this.listener.onRwdVideoAdClosed(tag);
                    }
                }

                @Override
                public final void onClicked(final AdColonyInterstitial ad) {
                	Log.d(tag, "AdColony rewarded video ad clicked successfully.");
                	if (CustomEventRewardedVideoAdColony.this.listener != null) {
                		CustomEventRewardedVideoAdColony.this.listener.onRwdVideoAdClicked(tag);
                		// A click is also reported as leaving the application.
                		CustomEventRewardedVideoAdColony.this.listener.onRwdVideoAdLeftApplication(tag);
                	}
                }

                @Override
                public final void onExpiring(final AdColonyInterstitial ad) {
                    // Only forwarded; show checks isExpired itself before playing.
                    Log.d(tag, "AdColony rewarded video ad expiring..");
                    if (CustomEventRewardedVideoAdColony.this.listener != null) {
                        CustomEventRewardedVideoAdColony.this.listener.onRwdVideoAdExpiring(tag);
                    }
                }};
            
                // Registered through a static AdColony call, not on this request; each reward's
                // name and amount become an XmRewardItem passed with the completion callback.
                AdColony.setRewardListener(new AdColonyRewardListener() {

                    @Override
                    public final void onReward(AdColonyReward reward){
                        Log.d(tag, "AdColony rewarded video ad  successfully.");
                        if (CustomEventRewardedVideoAdColony.this.listener != null) {
                        	XmRewardItem rewardItem = new XmRewardItem(reward.getRewardName(), reward.getRewardAmount());
                            CustomEventRewardedVideoAdColony.this.listener.onRwdVideoAdComplete(tag,rewardItem);
                        }
                    }
                });

            // Targeting options
            final AdColonyOptionsFactory optionsFactory = new AdColonyOptionsFactory();
        	// adSettings are turned into AdColony targeting options for the request on the zone
        	// read above; results arrive in interstitialListener.
        	final AdColonyAdOptions adOptions = optionsFactory.create(adSettings);

        	//Rewarded Video Ad Request
        	AdColony.requestInterstitial(zoneId, interstitialListener, adOptions);

        } else {
            // A missing id fails at once with INVALID_DATA, and AdColony is neither configured nor
            // asked for an ad.
            this.listener.onRwdVideoAdFailedToLoad(tag, XmErrorCode.INVALID_DATA);
        }
    }

    /**
     * Show.
     */
    @Override
    protected final void show() {
        // adColonyAd is null until a request is filled. An ad not filled or expired is not shown,
        // and no listener callback is fired.
        if (adColonyAd != null && !adColonyAd.isExpired()) {
            // Plays the ad; opening, clicks and closing then come back through
            // interstitialListener.
            adColonyAd.show();
        } else {
            Log.d(tag, "Tried to show a AdColony rewarded video ad, but ad was not filled or expired. please load ad again.");
        }
    }

    /**
     * Pause.
     *
     * @param context the context
     */
    @Override
    protected final void pause(final Context context) {
        // Throws on every call; a caller that pauses this adapter gets
        // UnsupportedOperationException.
        throw new UnsupportedOperationException("AdColony rewarded video ad does not provide pause method.");
    }

    /**
     * Resume.
     *
     * @param context the context
     */
    @Override
    protected final void resume(final Context context) {
        // Same as pause: resume always throws.
        throw new UnsupportedOperationException("AdColony rewarded video ad does not provide resume method.");
    }

    /**
     * Destroy.
     *
     * @param context the context
     */
    @Override
    protected final void destroy(final Context context) {
        if (this.adColonyAd != null) {
            // Releases the filled ad through AdColony; with no fill yet, only a log line results.
            this.adColonyAd.destroy();
        } else {
            Log.d(tag, "Tried to destroy a AdColony rewarded ad before it finished loading. Please try again.");
        }
    }

    /**
     * On invalidate.
     */
    @Override
    protected final void onInvalidate() {
        // Detaches the ad's listener so it stops forwarding events; the static reward listener set
        // in load stays in place, and with no fill there is nothing to detach.
        if (adColonyAd != null) {
            adColonyAd.setListener(null);
        }
    }
}
