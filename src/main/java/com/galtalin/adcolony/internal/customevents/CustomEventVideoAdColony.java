/*
 * Adapts an AdColony video interstitial to the CustomEventVideo framework. load reads the app id
 * and the "video_zone_id" zone from server extras, configures AdColony, and requests an ad. The
 * ad's listener forwards fill, no-fill, open, close, click and expiry events to the framework
 * listener, logging an error whenever that listener is null. The filled ad, held in adColonyAd, is
 * what show, destroy and onInvalidate work on, so load must be filled before show plays anything.
 * No reward listener is set, and pause and resume throw.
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
import com.adcolony.sdk.AdColonyZone;
import com.galtalin.adcolony.internal.options.AdColonyOptionsFactory;
import com.galtalin.base.ads.XmErrorCode;
import com.galtalin.base.ads.adsettings.XmAdSettings;
import com.galtalin.base.ads.internal.utils.ProguardTarget;
import com.galtalin.base.ads.internal.utils.XMUtil;
import com.galtalin.base.ads.internal.video.CustomEventVideo;

import java.util.Map;

/**
 * The Class CustomEventVideoAdColony.
 */
final public class CustomEventVideoAdColony extends CustomEventVideo {

	/** The tag. */
	private final String tag = CustomEventVideoAdColony.class.getSimpleName();

	/** The Ad Colony app id key. */
	private final String appIdKey = "aNAppId";

	/** The Ad Colony zone id key. */
	private final String zoneIdKey = "video_zone_id";

	/** The Ad Colony app id. */
	private String appId;

	/** The Zone id. */
	private String zoneId;

	/** The interstitial listener. */
	AdColonyInterstitialListener interstitialListener;
	
	/** The listener. */
	private CustomEventVideoListener listener;
	
	/** The ad colony ad. */
	private AdColonyInterstitial adColonyAd;

	/* (non-Javadoc)
	 * @see com.galtalin.base.ads.internal.video.CustomEventVideo#load(android.content.Context, com.galtalin.base.ads.internal.video.CustomEventVideo.CustomEventVideoListener, java.util.Map, java.util.Map, com.galtalin.base.ads.adsettings.XmAdSettings)
	 */
	@Override
	@ProguardTarget
	protected final void load(final Context context, 
			final CustomEventVideoListener listener, 
			final Map<String, Object> localExtras,
			final Map<String, String> serverExtras,
			final XmAdSettings adSettings) {
		// Set before the extras check so the failure branch and every callback see it; each
		// callback logs an error instead of forwarding when it is null.
		this.listener = listener;

        // Presence of both keys is all that is checked; an empty or null value is passed on to
        // AdColony as is.
        boolean isValidDataServerSide = serverExtras.containsKey(appIdKey) && serverExtras.containsKey(zoneIdKey);

        if (isValidDataServerSide) {
            appId = serverExtras.get(appIdKey);
            // Both values are kept in fields; zoneId is reused for the request below.
            zoneId = serverExtras.get(zoneIdKey);

            // XMUtil's identifier becomes the AdColony user id in the app options.
            String identifier = XMUtil.getIdentifier(context);
            final AdColonyAppOptions appOptions = new AdColonyAppOptions().setUserID(identifier);
            // Requires an Activity: any other Context fails the cast with ClassCastException.
            AdColony.configure((Activity) context, appOptions, appId, zoneId);

            // Rebuilt on each load and stored so the request below can use it.
            interstitialListener = new AdColonyInterstitialListener() {

                @Override
                public final void onRequestFilled(final AdColonyInterstitial ad) {
                    // Replaces any earlier ad; show plays whichever fill arrived last.
                    adColonyAd = ad;
                    Log.d(tag, "AdColony video ad loaded successfully.");
                    if (CustomEventVideoAdColony.this.listener != null ) {
						// Success reports only the tag; the ad itself stays inside this adapter.
						CustomEventVideoAdColony.this.listener.onVideoAdLoaded(tag);
                    } else {
                    	// A missing listener is logged at error level, so the fill goes
                    	// unreported.
                    	Log.e(tag, "AdColony video listener is null");
                    }
                }

                @Override
                public final void onRequestNotFilled(final AdColonyZone zone) {
                    Log.d(tag, "AdColony video ad failed. No fill from Adcolony (onRequestNotFilled)");
                    if (CustomEventVideoAdColony.this.listener != null) {
                        // The no-fill report appends the zone id to the tag, for example tag + "::
                        // zone: " + id, with code NETWORK_NO_FILL.
                        CustomEventVideoAdColony.this.listener.onVideoAdFailedToLoad(tag + ":: zone: " + zone.getZoneID(), XmErrorCode.NETWORK_NO_FILL);
                    } else {
                    	Log.e(tag, "AdColony video listener is null");
                    }
                }

                @Override
                public final void onOpened(final AdColonyInterstitial ad) {
                    Log.d(tag, "AdColony video ad opened successfully.");
                    if (CustomEventVideoAdColony.this.listener != null) {
                        CustomEventVideoAdColony.this.listener.onVideoAdOpened(tag);
                        // Playback is reported as started as soon as the ad opens.
                        CustomEventVideoAdColony.this.listener.onVideoAdStartedPlaying(tag);
                    } else {
                    	Log.e(tag, "AdColony video listener is null");
                    }
                }

                @Override
                public final void onClosed(final AdColonyInterstitial ad) {
                    Log.d(tag, "AdColony video ad closed successfully.");
                    if (CustomEventVideoAdColony.this.listener != null) {
                        // Closing is forwarded while adColonyAd is kept; a later show checks
                        // isExpired on it.
                        CustomEventVideoAdColony.this.listener.onVideoAdClosed(tag);
                    } else {
                    	Log.e(tag, "AdColony video listener is null");
                    }
                }

                @Override
                public final void onClicked(final AdColonyInterstitial ad) {
                	Log.d(tag, "AdColony video ad clicked successfully.");
                	if (CustomEventVideoAdColony.this.listener != null) {
                		CustomEventVideoAdColony.this.listener.onVideoAdClicked(tag);
                		// A click is also reported as leaving the application.
                		CustomEventVideoAdColony.this.listener.onVideoAdLeftApplication(tag);
                	} else {
                    	Log.e(tag, "AdColony video listener is null");
                    }
                }

                @Override
                public final void onExpiring(final AdColonyInterstitial ad) {
                    Log.d(tag, "AdColony video ad expiring..");
                    if (CustomEventVideoAdColony.this.listener != null) {
                        // Forwarded only; the expiry check happens in show through isExpired.
                        CustomEventVideoAdColony.this.listener.onVideoAdExpiring(tag);
                    } else {
                    	Log.e(tag, "AdColony video listener is null");
                    }
                }};
            
                // Targeting options
                final AdColonyOptionsFactory optionsFactory = new AdColonyOptionsFactory();
            	// The options factory maps adSettings to AdColony ad options, then the request for
            	// zoneId is sent with the listener above.
            	final AdColonyAdOptions adOptions = optionsFactory.create(adSettings);

            	//Video Ad Request
            	AdColony.requestInterstitial(zoneId, interstitialListener, adOptions);
			
		} else {
			// Missing extras skip configure and the request entirely and report INVALID_DATA.
			Log.e(tag, "AdColony request failed. Invalid Extras");
			this.listener.onVideoAdFailedToLoad(tag, XmErrorCode.INVALID_DATA);
		}
		
	}

	/* (non-Javadoc)
	 * @see com.galtalin.base.ads.internal.video.CustomEventVideo#show()
	 */
	@Override
	protected final void show() {
		// adColonyAd is null until a request is filled. An ad not filled or expired is not shown,
		// and no listener callback is fired.
		if (adColonyAd != null && !adColonyAd.isExpired()) {
            // Playback events return through interstitialListener.
            adColonyAd.show();
        } else {
            Log.d(tag, "Tried to show a AdColony video ad, but ad was not filled or expired. please load ad again.");
        }
	}

	/* (non-Javadoc)
	 * @see com.galtalin.base.ads.internal.video.CustomEventVideo#pause(android.content.Context)
	 */
	@Override
	protected final void pause(final Context context) {
		// Every call throws UnsupportedOperationException.
		throw new UnsupportedOperationException("AdColony video ad does not provide pause method.");
	}

	/* (non-Javadoc)
	 * @see com.galtalin.base.ads.internal.video.CustomEventVideo#resume(android.content.Context)
	 */
	@Override
	protected final void resume(final Context context) {
		// Resume throws in the same way.
		throw new UnsupportedOperationException("AdColony video ad does not provide resume method.");
	}

	/* (non-Javadoc)
	 * @see com.galtalin.base.ads.internal.video.CustomEventVideo#destroy(android.content.Context)
	 */
	@Override
	protected final void destroy(final Context context) {
		if (this.adColonyAd != null) {
			// Frees the filled ad; without a fill only a debug line is logged.
			this.adColonyAd.destroy();
        } else {
            Log.d(tag, "Tried to destroy a AdColony ad before it finished loading. Please try again.");
        }
	}

	/* (non-Javadoc)
	 * @see com.galtalin.base.ads.internal.video.CustomEventVideo#onInvalidate()
	 */
	@Override
	protected final void onInvalidate() {
        // Stops the ad from delivering further events to interstitialListener; with no fill there
        // is nothing to detach.
        if (adColonyAd != null) {
            adColonyAd.setListener(null);
        }		
	}
}
