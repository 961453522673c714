/*
 * Rewarded video ad that delegates all load and show state to a RewardedVideoAdController made by
 * AdFactory. load runs ordered checks and stops at the first failure, reporting it through the
 * controller. The checks are: the view exists, the credentials are valid, the network is
 * connected, and then the controller's showing, loading and loaded flags. When they all pass, load
 * marks the controller loading, builds a request sized from this view in dp, and passes it to the
 * controller's request manager. isReady and show read the same flags, so the calls go load, wait
 * for isReady, then show.
 */
package com.galtalin.base.ads;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.galtalin.base.ads.adsettings.XmAdSettings;
import com.galtalin.base.ads.internal.AdFactory;
import com.galtalin.base.ads.internal.AdFormat;
import com.galtalin.base.ads.internal.AdLog;
import com.galtalin.base.ads.internal.RewardedVideoAdController;
import com.galtalin.base.ads.internal.core.request.AdRequest;
import com.galtalin.base.ads.internal.core.request.AppCredentials;
import com.galtalin.base.ads.internal.utils.DeviceIdProvider;
import com.galtalin.base.ads.internal.utils.SizeUtils;

public class XmRewardedVideoAd extends XmBaseAdView {

	private RewardedVideoAdController controller;

	public XmRewardedVideoAd(Activity activity) {
		super(activity);
		// The cast assumes AdFactory returns a RewardedVideoAdController for this view. The
		// controller can be null, and each method checks for that.
		controller = (RewardedVideoAdController)
				AdFactory.create(activity, this);
	}

	@Override
	public AdFormat getAdFormat() {
		return AdFormat.REWARDED_VIDEO;
	}

	/**
	 * Set the listener that will receive ad xmRewardedVideoAdListener events.
	 *
	 * @param xmRewardedVideoAdListener the listener object
	 */
	public void setRewardedVideoAdListener(XmRewardedVideoAdListener xmRewardedVideoAdListener) {
		if (controller != null)
		{
			controller.listener = xmRewardedVideoAdListener;
		}
	}

	/**
	 * Loads an ad to be shown later.
	 *
	 * @param settings ad settings to be used for loading
	 */
	public void load(XmAdSettings settings) {
		if (controller != null) {
			controller.adLog = new AdLog(AdFormat.REWARDED_VIDEO);
			controller.adLog.log("loadAd() begin..");
			// The credentials are fetched first but only tested after the view check.
			AppCredentials credentials = DeviceIdProvider.getAppCredentials(controller.context);
			if (controller.adView == null) {
				controller.notifyFailed("Ad view not instantiated.", XmErrorCode.BAD_REQUEST);
				return;
			}
			if (!RewardedVideoAdController.isValid(credentials)) {
				controller.notifyFailed("Can't load an ad in this ad view because the appId or pubId is not set.", XmErrorCode.BAD_REQUEST);
				return;
			}
			NetworkInfo activeNetworkInfo;
			// The device counts as offline when the context is null, when no network is active, or
			// when the active network is not connected.
			boolean connected = controller.context != null
					&& (activeNetworkInfo = ((ConnectivityManager) controller.context.getSystemService(Context.CONNECTIVITY_SERVICE))
							.getActiveNetworkInfo()) != null
					&& activeNetworkInfo.isConnected();
			if (!connected) {
				controller.notifyFailed("Internet not available. Ad failed to load.", XmErrorCode.NO_CONNECTION);
				return;
			}
			// Default settings are chosen before the state checks, so a null argument is replaced
			// even if the load is then refused.
			if (settings == null) {
				settings = RewardedVideoAdController.defaultSettings();
			}
			// The state checks run in a fixed order: showing, then loading, then loaded. The first
			// two report failures with their own error codes. The third sends only a status, so
			// calling load again on a loaded ad is not an error.
			if (controller.showing) {
				controller.notifyFailed("Ad showing in progress.Please wait..", XmErrorCode.AD_SHOWING);
				return;
			}
			if (controller.loading) {
				controller.notifyFailed("Ad loading in progress.Please wait..", XmErrorCode.AD_LOADING);
				return;
			}
			if (controller.loaded) {
				controller.notifyStatus("Ad already loaded.");
				return;
			}
			// Setting loading before the request starts makes any overlapping load call stop at
			// the loading check.
			controller.loading = true;
			controller.adSettings = settings;
			// The size is the view's current pixel width and height converted to dp. An unmeasured
			// view reports 0 px for both.
			controller.adSize = new XmAdSize(SizeUtils.toDp(controller.adView.getWidth(), controller.context),
					SizeUtils.toDp(controller.adView.getHeight(), controller.context));
			AdRequest.Builder requestBuilder = new AdRequest.Builder(controller.context)
					.adFormat(AdFormat.REWARDED_VIDEO, controller.adSize);
			requestBuilder.credentials = credentials;
			controller.adRequest = requestBuilder.adSettings(controller.adSettings).build();
			controller.adLog.log("Request Validation time");
			// The controller serves both as the owner of the request and as its callback.
			controller.requestManager.execute(controller.adRequest, controller);
		}
	}

	/**
	 * Checks if the ad has been loaded and is not being shown.
	 *
	 * @return whether the ad was loaded and the content is ready to be shown
	 */
	public boolean isReady() {
		return controller != null && !controller.showing && controller.loaded;
	}

	/**
	 * Shows the loaded ad.
	 */
	public boolean show() {
		// Returns false without a controller; otherwise the result comes from the controller's
		// show.
		return controller != null && controller.show();
	}

	public void destroy() {
		if (controller != null) {
			controller.destroy();
		}
	}
}
