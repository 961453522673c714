package com.galtalin.base.ads;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.galtalin.base.ads.adsettings.XmAdSettings;
import com.galtalin.base.ads.internal.AdFactory;
import com.galtalin.base.ads.internal.AdFormat;
import com.galtalin.base.ads.internal.AdLog;
import com.galtalin.base.ads.internal.BannerAdController;
import com.galtalin.base.ads.internal.banner.BannerTouchListener;
import com.galtalin.base.ads.internal.core.request.AdRequest;
import com.galtalin.base.ads.internal.core.request.AppCredentials;
import com.galtalin.base.ads.internal.utils.DeviceIdProvider;
import com.galtalin.base.ads.internal.utils.Logger;

/**
 * An <code>XmAdView</code> is a <code>View</code> you can use to show banner ads
 * in your apps. Use it by adding the following tags to your layout file:
 * <pre>
 * {@code
 * <com.galtalin.base.ads.XmAdView
 * android:layout_width="320dp"
 * android:layout_height="50dp" android:layout_gravity="center">
 * </com.galtalin.base.ads.XmAdView>
 * }
 * </pre>
 */
public class XmAdView extends XmBaseAdView {

	private BannerTouchListener touchListener;
	/**
	 * Default size for layouts that never call setXmBannerType.
	 */
	XmBannerType bannerType = XmBannerType.BANNER;

	private BannerAdController adController;

	public XmAdView(Context context) {
		this(context, null);
	}

	public XmAdView(Context context, AttributeSet attributeSet) {
		this(context, attributeSet, 0);
	}

	public XmAdView(Context context, AttributeSet attributeSet, int defStyle) {
		super(context, attributeSet, defStyle);
		// The controller may be null. Every public method checks it, and destroy clears it so
		// later calls do nothing.
		adController = (BannerAdController) AdFactory.create(context, this);
	}

	@Override
	public AdFormat getAdFormat() {
		return AdFormat.BANNER;
	}

	/**
	 * Registers a listener that receives banner ad events.
	 * @param bannerAdListener The <code>XmBannerAdListener</code> instance that you want to receive events.
	 */
	public void setAdListener(XmBannerAdListener bannerAdListener) {
		if (adController != null)
			adController.listener = bannerAdListener;
	}

	public void setXmBannerType(XmBannerType xmBannerType) {
		bannerType = xmBannerType;
	}


	/**
	 * A null banner type reports 0 x 0, which loadAd rejects with INVALID_AD_SIZE.
	 */
	public int getBannerWidth() {
		if (bannerType != null)
			return bannerType.getWidth();
		else
			return 0;
	}

	public int getBannerHeight() {
		if (bannerType != null)
			return bannerType.getHeight();
		else
			return 0;
	}

	/**
	 * Start loading banner ad using the settings provided.
	 * @param adSettings Settings used to search and serve ads; default settings are used when null.
	 */
	public void loadAd(XmAdSettings adSettings) {
		// Checks run in a fixed order and each one fails with its own code. Only a call that
		// passes all of them starts a request.
		if (adController == null) {
			return;
		}

		// A fresh log for each call, created before validation so rejected calls are logged too.
		adController.adLog = new AdLog(AdFormat.BANNER);
		adController.adLog.log("loadAd() begin..");
		AppCredentials credentials = DeviceIdProvider.getAppCredentials(adController.context);
		if (adController.adView == null) {
			adController.notifyFailed("Ad view not instantiated.", XmErrorCode.BAD_REQUEST);
			return;
		}
		if (adController.adView.getBannerHeight() == 0 || adController.adView.getBannerHeight() == 0) {
			Logger.error("Invalid Banner size");
			adController.notifyFailed("Ad view not instantiated.", XmErrorCode.INVALID_AD_SIZE);
			return;
		}
		if (!BannerAdController.isValid(credentials)) {
			adController.notifyFailed("Can't load an ad in this ad view because the appId or pubId is not set.", XmErrorCode.BAD_REQUEST);
			return;
		}
		// A missing context or no active network counts as offline.
		NetworkInfo activeNetworkInfo;
		boolean connected = adController.context != null
				&& (activeNetworkInfo = ((ConnectivityManager) adController.context.getSystemService(Context.CONNECTIVITY_SERVICE))
						.getActiveNetworkInfo()) != null
				&& activeNetworkInfo.isConnected();
		if (!connected) {
			adController.notifyFailed("Internet not available. Ad failed to load.", XmErrorCode.NO_CONNECTION);
			return;
		}
		// Checked after validation, so a call rejected earlier never reports AD_LOADING.
		if (adController.loading) {
			adController.notifyFailed("Ad loading in progress.Please wait..", XmErrorCode.AD_LOADING);
			return;
		}
		XmAdSettings settings = adSettings == null ? BannerAdController.defaultSettings() : adSettings;
		// Set only after every check passes, so a rejected call never blocks a later one.
		adController.loading = true;
		adController.adSettings = settings;
		// The size comes from the banner type, not the view's measured size, so it is known before
		// layout.
		adController.adSize = new XmAdSize(adController.adView.getBannerWidth(), adController.adView.getBannerHeight());
		AdRequest.Builder requestBuilder = new AdRequest.Builder(adController.context)
				.adFormat(AdFormat.BANNER, adController.adSize);
		requestBuilder.credentials = credentials;
		adController.adRequest = requestBuilder.adSettings(adController.adSettings).build();
		adController.adLog.log("Request Validation time");
		// The controller receives the result of this request.
		adController.requestManager.execute(adController.adRequest, adController);
	}

	/**
	 * Adds the specified <code>View</code> as the ad content view for this XmAdView.
	 *
	 * @param view The view that contains an ad.
	 * @param layoutParams The layout parameters for the view.
	 * @param bannerTouchListener A listener notified when this view intercepts a touch event.
	 */
	public void setAdContentView(View view, FrameLayout.LayoutParams layoutParams, BannerTouchListener bannerTouchListener) {
		// A null view is ignored, and the earlier touch listener stays in place.
		if (view != null ) {
			addView(view, layoutParams);
			touchListener = bannerTouchListener;
		}
	}

	public void destroy() {
		if (adController != null) {
			adController.destroy();
			adController = null;
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (touchListener != null) {
			touchListener.onTouch();
		}
		// The listener only observes the touch. Interception is still decided by super, so child
		// ad views keep receiving touches.
		return super.onInterceptTouchEvent(ev);
	}
}
