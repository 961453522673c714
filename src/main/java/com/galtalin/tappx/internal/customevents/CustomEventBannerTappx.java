/*
 * Adapts the Tappx banner SDK to the mediation layer's CustomEventBanner contract. loadBanner
 * checks the app id from serverExtras, maps the requested width and height to a Tappx size,
 * registers this object as the banner's listener and starts the load. The Tappx callbacks then
 * forward each event to the CustomEventBannerListener saved in loadBanner, tagged with logTag.
 * onInvalidate releases the banner made by the latest load.
 */
package com.galtalin.tappx.internal.customevents;

import android.content.Context;
import android.util.Log;

import com.tappx.sdk.android.AdRequest;
import com.tappx.sdk.android.TappxAdError;
import com.tappx.sdk.android.TappxBanner;
import com.tappx.sdk.android.TappxBannerListener;
import com.galtalin.base.ads.XmErrorCode;
import com.galtalin.base.ads.adsettings.XmAdSettings;
import com.galtalin.base.ads.internal.banner.CustomEventBanner;
import com.galtalin.tappx.internal.util.AdRequestFactory;

import java.util.Map;

public class CustomEventBannerTappx extends CustomEventBanner implements TappxBannerListener {

    private static final String logTag = "CustomEventBannerTappx";
    /**
     * Saved at the start of loadBanner, so the invalid-data report and all later SDK callbacks go
     * to the same caller. It is null until loadBanner runs, which is why each callback checks it.
     */
    private CustomEventBannerListener listener;
    /**
     * A new banner is created on each valid load, and onInvalidate destroys only the most recent
     * one.
     */
    private TappxBanner banner;

    @Override
    public void loadBanner(Context context, CustomEventBannerListener listener, Map<String, Object> localExtras, Map<String, String> serverExtras, XmAdSettings adSettings) {
        this.listener = listener;
        boolean canLoad = false;
        // The id must be present and non-empty. If it is missing or empty, no SDK object is
        // created and INVALID_DATA is reported at once.
        if (serverExtras.containsKey("aNAppId") && !serverExtras.get("aNAppId").isEmpty()) {
            canLoad = true;
        }
        if (canLoad) {
            String publisherId = serverExtras.get("aNAppId");
            // ad_height and ad_width are read as objects and parsed from their string form, so
            // Integer.parseInt throws NumberFormatException if the text is not a whole number.
            int h = Integer.parseInt(localExtras.get("ad_height").toString());
            int w = Integer.parseInt(localExtras.get("ad_width").toString());
            banner = new TappxBanner(context, publisherId);
            // Only three exact width-height pairs map to fixed sizes. Any other pair, for example
            // 320 by 100 or the swapped 50 by 320, keeps SMART_BANNER.
            TappxBanner.AdSize bannerSize = TappxBanner.AdSize.SMART_BANNER; // by default
            if (w == 320 && h == 50) {
                bannerSize = TappxBanner.AdSize.BANNER_320x50;
            } else if (w == 728 && h == 90) {
                bannerSize = TappxBanner.AdSize.BANNER_728x90;
            } else if (w == 300 && h == 250) {
                bannerSize = TappxBanner.AdSize.BANNER_300x250;
            }
            banner.setAdSize(bannerSize);
            // The listener is attached before either loadAd call, so the load result reaches this
            // object.
            banner.setListener(this);
            AdRequestFactory adRequestFactory = new AdRequestFactory();
            AdRequest request = adRequestFactory.createRequest(adSettings);
            // When the factory returns no request, the banner loads with the SDK defaults.
            // Otherwise the built request, including its test-ads flag, is passed in.
            if (request == null) {
                banner.loadAd();
                return;
            }
            Log.d(logTag, "Tappx : Banner Ads - isTesting =" + request.isUseTestAds());
            banner.loadAd(request);

        } else {
            listener.onBannerFailedToLoad(logTag, XmErrorCode.INVALID_DATA);
        }
    }

    @Override
    public void onInvalidate() {
        if (banner != null) {
            banner.destroy();
        }
    }

    @Override
    public void onBannerLoaded(TappxBanner tappxBanner) {
        Log.d(logTag, "Tappx : banner ad loaded");
        if (listener != null) {
            // The loaded TappxBanner itself goes to the listener, which is how the caller gets the
            // view to display.
            listener.onBannerLoaded(logTag, tappxBanner);
        } else {
            Log.d(logTag, "Tappx : mCustomEventBannerListener is null");
        }
    }

    @Override
    public void onBannerLoadFailed(TappxBanner tappxBanner, TappxAdError tappxAdError) {
        Log.d(logTag, "Tappax : Banner ad failed to load " + tappxAdError);
        // The failed banner is destroyed before the failure is reported. Every Tappx error is
        // mapped to NETWORK_NO_FILL, whatever its kind.
        if (tappxBanner != null) tappxBanner.destroy();
        if (listener != null) {
            listener.onBannerFailedToLoad(logTag, XmErrorCode.NETWORK_NO_FILL);
        } else {
            Log.e(logTag, "Tappx : mCustomEventBannerListener is null");
        }
    }

    @Override
    public void onBannerClicked(TappxBanner tappxBanner) {
        Log.d(logTag, "Tappax : banner ad clicked");
        if (listener != null) {
            listener.onBannerClicked(logTag);
        } else {
            Log.e(logTag, "Tappx : mCustomEventBannerListener is null");
        }

    }

    @Override
    public void onBannerExpanded(TappxBanner tappxBanner) {
        Log.d(logTag, "Tappax : banner expanded");
        if (listener != null) {
            listener.onBannerExpanded(logTag);
        } else {
            Log.e(logTag, "Tappx : mCustomEventBannerListener is null");
        }
    }

    @Override
    public void onBannerCollapsed(TappxBanner tappxBanner) {
        Log.d(logTag, "Tappax : banner collapsed");
        if (listener != null) {
            listener.onBannerCollapsed(logTag);
        } else {
            Log.e(logTag, "Tappx : mCustomEventBannerListener is null");
        }
    }
}
