/*
 * Adapts an InMobi interstitial to the CustomEventInterstitial contract. loadInterstitial requires
 * an interstitial placement id and an app id in the server params, initialises the InMobi SDK,
 * creates the InMobiInterstitial with a private InterstitialAdListener, passes keywords built from
 * the settings and starts the load. The listener forwards load results and display, click, dismiss
 * and leave-application events to the stored listener, tagged with this class's simple name, while
 * received, will-display, display-failed and reward events are only logged. showInterstitial
 * displays only once the SDK reports ready, and onInvalidate detaches the listener, so
 * loadInterstitial has to run first.
 */
package com.galtalin.inmobi.internal.customevents;

import android.content.Context;
import android.util.Log;

import com.inmobi.ads.InMobiAdRequestStatus;
import com.inmobi.ads.InMobiInterstitial;
import com.inmobi.sdk.InMobiSdk;
import com.galtalin.base.ads.XmErrorCode;
import com.galtalin.base.ads.adsettings.XmAdSettings;
import com.galtalin.base.ads.internal.interstitial.CustomEventInterstitial;
import com.galtalin.base.ads.internal.utils.ProguardTarget;
import com.galtalin.inmobi.internal.targeting.InMobiTargeting;

import java.util.Map;

/**
 * @see CustomEventInterstitial
 */
public final class CustomEventInterstitialInMobi extends CustomEventInterstitial {

	/** interstitial object */
	InMobiInterstitial interstitial;
	private final String tag = CustomEventInterstitialInMobi.class
			.getSimpleName();
	/** event listener */
	private CustomEventInterstitialListener listener;
	/** event data */
	private String placementId, appId;

	@ProguardTarget
	@Override
	public final void loadInterstitial(Context context,
			CustomEventInterstitialListener listener,
			Map<String, Object> extras, Map<String, String> params,
			XmAdSettings settings) {
		// Stored before the params are checked, so that the failure branch can report through it.
		this.listener = listener;

		/** interstitial placement id and app id are both required */
		boolean isFetchSuccess = (params
				.containsKey("interstitial_placement_id") && params
				.containsKey("aNAppId"));

		// If either key is missing, the else branch reports NETWORK_NO_FILL and the interstitial
		// field stays null.
		if (isFetchSuccess) {
			placementId = params.get("interstitial_placement_id");
			appId = params.get("aNAppId");

			// InMobi Unified SDK init
			InMobiSdk.init(context, appId);
			// The placement id is parsed with Long.valueOf, so "1234" becomes 1234L, while
			// non-numeric text throws NumberFormatException outside the try below.
			interstitial = new InMobiInterstitial(
					context, Long.valueOf(placementId), new InterstitialAdListener());

			// A second InterstitialAdListener is set on the created interstitial; each instance
			// forwards to the same outer listener field.
			interstitial.setInterstitialAdListener(new InterstitialAdListener());

			/** pass targeting keywords to InMobi */
			new InMobiTargeting();
			// Only keywords are passed for interstitials, and they are set on this instance rather
			// than through static SDK setters.
			interstitial.setKeywords(InMobiTargeting.getKeywords(settings));

			// An exception thrown while load runs is logged with its text and reported as
			// NETWORK_NO_FILL; failures reported later arrive through onAdLoadFailed.
			try {
				interstitial.load();
			} catch (Exception e) {
				Log.e(tag,
						"InMobi interstitial load failed - " + e.toString());
				
				/** fire callback if load fail */
				this.listener.onInterstitialFailedToLoad(tag,
						XmErrorCode.NETWORK_NO_FILL);				
			}
		} else {			
			this.listener.onInterstitialFailedToLoad(tag,
					XmErrorCode.NETWORK_NO_FILL); // Ad load fail if parameter
													// required absent
		}
	}

	@Override
	public final void showInterstitial() {
		// When the ad is not ready, only an error is logged and the listener hears nothing.
		if (interstitial.isReady()) {
			interstitial.show();
		} else {
			Log.e(tag,
					"Tried to show a InMobi interstitial ad before it finished loading. Please try again.");
		}
	}

	@Override
	public final void onInvalidate() {
		// Only the listener is cleared, so later SDK events on this interstitial no longer reach
		// this adapter.
		if (interstitial != null) {
			interstitial.setInterstitialAdListener(null);
		}
	}

	/*************************************** Private interstitial ad listener class *********************************************/

	private final class InterstitialAdListener implements
			InMobiInterstitial.InterstitialAdListener2 {

		@Override
		public final void onAdLoadFailed(InMobiInterstitial interstitial,
				InMobiAdRequestStatus status) {
			// The status message is only logged; the listener always gets NETWORK_NO_FILL whatever
			// the InMobi status.
			Log.e(tag, "InMobi interstitial ad failed to load."
					+ status.getMessage());

			if (listener != null)
				listener.onInterstitialFailedToLoad(tag,
						XmErrorCode.NETWORK_NO_FILL);
		}

		@Override
		public final void onAdReceived(InMobiInterstitial interstitial) {
			Log.d(tag, "InMobi interstitial ad received successfully.");
		}

		/**
		 * The listener is told the ad is loaded here, on load success, and not on the earlier
		 * onAdReceived.
		 */
		@Override
		public final void onAdLoadSucceeded(InMobiInterstitial interstitial) {
			Log.d(tag, "InMobi interstitial ad loaded successfully.");

			if (listener != null)
				listener.onInterstitialLoaded(tag);
		}

		@Override
		public final void onAdRewardActionCompleted(
				InMobiInterstitial interstitial, Map<Object, Object> rewards) {
			Log.d(tag, "InMobi interstitial onAdRewardActionCompleted.");
		}

		/**
		 * A display failure is only logged, so the listener gets no callback for it.
		 */
		@Override
		public final void onAdDisplayFailed(InMobiInterstitial interstitial) {
			Log.e(tag, "InMobi interstitial ad failed to display.");
		}

		@Override
		public final void onAdWillDisplay(InMobiInterstitial interstitial) {
			Log.d(tag, "InMobi onAdWillDisplay.");
		}

		@Override
		public final void onAdDisplayed(InMobiInterstitial interstitial) {
			Log.d(tag, "InMobi interstitial ad shown.");

			if (listener != null)
				listener.onInterstitialShown(tag);
		}

		@Override
		public final void onAdInteraction(InMobiInterstitial interstitial,
				Map<Object, Object> reason) {
			Log.d(tag, "InMobi interstitial ad clicked.");

			if (listener != null)
				listener.onInterstitialClicked(tag);
		}

		@Override
		public final void onAdDismissed(InMobiInterstitial interstitial) {
			Log.d(tag, "InMobi interstitial ad dismissed.");

			if (listener != null)
				listener.onInterstitialDismissed(tag);
		}

		@Override
		public final void onUserLeftApplication(InMobiInterstitial interstitial) {
			Log.d(tag, "InMobi interstitial ad left application.");

			// Leaving the application is passed on as onInterstitialLeaveApplication.
			if (listener != null)
				listener.onInterstitialLeaveApplication(tag);
		}
	}
}
