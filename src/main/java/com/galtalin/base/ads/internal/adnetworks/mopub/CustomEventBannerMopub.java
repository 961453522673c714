/*
 * Adapts a MoPub banner to the CustomEventBanner contract. loadBanner reads the ad unit id from
 * the server params, builds a MoPubView, sets MoPub location awareness from the settings and
 * starts the load. The private MopubBannerListener then relays MoPub callbacks to the stored
 * CustomEventBannerListener, each one tagged with this class's simple name. The view and listener
 * fields are shared by loadBanner, the listener class and onInvalidate, so loadBanner has to run
 * before the others do anything.
 */
package com.galtalin.base.ads.internal.adnetworks.mopub;

import android.content.Context;
import android.util.Log;

import com.mopub.common.MoPub;
import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubView;
import com.galtalin.base.ads.XmErrorCode;
import com.galtalin.base.ads.adsettings.XmAdSettings;
import com.galtalin.base.ads.internal.banner.CustomEventBanner;
import com.galtalin.base.ads.internal.utils.ProguardTarget;

import java.util.Map;

/**
 * @see CustomEventBanner
 */
public final class CustomEventBannerMopub extends CustomEventBanner {
	// banner event details
	private String adUnitId;
	private Context context;
	private MoPubView view;
	/**
	 * Simple class name used as the source tag in every log line and every listener callback.
	 */
	private final String tag = CustomEventBannerMopub.class.getSimpleName();

	// event listeners and parameters
	private CustomEventBannerListener listener;
	private Map<String, String> serverParams;
	private Map<String, Object> extras;

	@ProguardTarget
	@Override
	public final void loadBanner(Context context, CustomEventBannerListener listener, Map<String, Object> extras,
								 Map<String, String> params, XmAdSettings adSettings) {
		this.context = context;
		this.listener = listener;
		this.extras = extras;
		serverParams = params;

		// A missing "banner_adunit_id" is reported as NETWORK_NO_FILL and the method returns
		// before any view is built, so view stays null and onInvalidate then does nothing.
		if (serverParams.containsKey("banner_adunit_id"))
			adUnitId = params.get("banner_adunit_id");
		else {
			this.listener.onBannerFailedToLoad(tag, XmErrorCode.NETWORK_NO_FILL);
			return;
		}

		// setting up mopub banner
		view = new MoPubView(context);
		view.setAdUnitId(adUnitId);
		view.setBannerAdListener(new MopubBannerListener());

		// Location awareness is set through a static MoPub call rather than on this view, and only
		// whether a location exists matters here, not its coordinates.
		if (adSettings.getLocation() != null) {
			MoPub.setLocationAwareness(MoPub.LocationAwareness.NORMAL);
		} else {
			MoPub.setLocationAwareness(MoPub.LocationAwareness.DISABLED);
		}

		// load the ad
		try {
			// Only an exception thrown while loadAd runs is caught here; a failure reported later
			// by MoPub arrives through onBannerFailed instead.
			view.loadAd();
		} catch (Exception e) {
			// banner failed to load
			this.listener.onBannerFailedToLoad(tag, XmErrorCode.NETWORK_NO_FILL);
		}

	}

	@Override
	public final void onInvalidate() {
		if (view != null)
			view.destroy();
	}

	/*************************************** Private banner ad listener class *********************************************/

	private final class MopubBannerListener implements MoPubView.BannerAdListener {
		@Override
		public final void onBannerLoaded(MoPubView banner) {
			Log.e(tag, "Mopub banner ad loaded successfully. Showing ad...");
			if (listener != null)
				listener.onBannerLoaded(tag, view);
		}

		@Override
		public final void onBannerFailed(MoPubView banner, MoPubErrorCode errorCode) {
			Log.e(tag, "Mopub banner ad failed to load.");
			// The view is destroyed before the failure is passed on, so nothing built for this
			// load stays alive after a failed load.
			if (view != null)
				view.destroy();
			if (listener != null)
				listener.onBannerFailedToLoad(tag, XmErrorCode.NETWORK_NO_FILL);
		}

		@Override
		public final void onBannerClicked(MoPubView banner) {
			Log.e(tag, "Mopub banner ad clicked.");
			// One MoPub click is reported as two events: first a click, then a leave-application.
			if (listener != null)
				listener.onBannerClicked(tag);

			Log.e(tag, "Mopub banner ad left application.");
			if (listener != null)
				listener.onLeaveApplication(tag);
		}

		@Override
		public final void onBannerExpanded(MoPubView banner) {
			Log.e(tag, "Mopub banner ad expanded.");
			if (listener != null)
				listener.onBannerExpanded(tag);
		}

		@Override
		public final void onBannerCollapsed(MoPubView banner) {
			Log.e(tag, "Mopub banner ad collapsed.");
			if (listener != null)
				listener.onBannerCollapsed(tag);
		}
	}
}
