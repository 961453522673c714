/*
 * Serves video ads through a Google Mobile Ads InterstitialAd under the base library's custom
 * event video contract. load checks for a non-empty ad unit id, creates the interstitial with
 * VideoAdListener attached, builds the request through AdRequestBuilder and starts the load.
 * VideoAdListener maps interstitial events onto the video callbacks. show displays the ad once it
 * has loaded, pause, resume and destroy do nothing, and onInvalidate only detaches the SDK
 * listener.
 */
package com.galtalin.admob.internal.customevents;

import android.content.Context;
import android.util.Log;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.galtalin.admob.internal.request.AdRequestBuilder;
import com.galtalin.base.ads.XmErrorCode;
import com.galtalin.base.ads.adsettings.XmAdSettings;
import com.galtalin.base.ads.internal.utils.ProguardTarget;
import com.galtalin.base.ads.internal.video.CustomEventVideo;

import java.util.Map;

public class CustomEventVideoAdmob extends CustomEventVideo {
    private final String tag = CustomEventVideoAdmob.class.getSimpleName();

    private CustomEventVideo.CustomEventVideoListener listener;
    private InterstitialAd interstitialAd;

    @Override
    @ProguardTarget
    protected void load(Context context, CustomEventVideo.CustomEventVideoListener customEventVideoListener, Map<String, Object> objectParams, Map<String, String> stringParams, XmAdSettings setting) {

        listener = customEventVideoListener;
        boolean serverParamReceived = false;

        // Besides being present, the id must be non-null and non-empty. Otherwise the failure is
        // INVALID_DATA rather than NETWORK_NO_FILL.
        if (stringParams.containsKey("video_adunit_id") && stringParams.get("video_adunit_id") != null && !stringParams.get("video_adunit_id").isEmpty())
            serverParamReceived = true;

        if (serverParamReceived) {
            String adUnitId = stringParams.get("video_adunit_id");

            interstitialAd = new InterstitialAd(context);
            interstitialAd.setAdListener(new VideoAdListener());
            interstitialAd.setAdUnitId(adUnitId);

            AdRequestBuilder builder = new AdRequestBuilder();
            AdRequest adRequestObj = builder.buildRequest(setting);
            // NoClassDefFoundError from loadAd is reported as NETWORK_NO_FILL, which keeps it
            // apart from the INVALID_DATA of a bad id.
            try {
                interstitialAd.loadAd(adRequestObj);
            } catch (NoClassDefFoundError e) {
                listener.onVideoAdFailedToLoad(tag, XmErrorCode.NETWORK_NO_FILL);
            }

        } else {
            listener.onVideoAdFailedToLoad(tag, XmErrorCode.INVALID_DATA);
        }
    }

    @Override
    protected void show() {
        // Before the ad loads, or when load created none, this only logs and makes no callback.
        if (interstitialAd != null && interstitialAd.isLoaded()) {
            interstitialAd.show();
        } else {
            Log.d(tag, "Tried to show a Google Play Services Video ad before it finished loading. Please try again.");
        }
    }

    /**
     * The interstitial gets no pause, resume or destroy call from this class. It is only detached
     * from its listener in onInvalidate.
     */
    @Override
    protected void pause(Context context) {
    }

    @Override
    protected void resume(Context context) {
    }

    @Override
    protected void destroy(Context context) {
    }

    @Override
    protected void onInvalidate() {
        if (interstitialAd != null) {
            interstitialAd.setAdListener(null);
        }
    }

    /**
     * Each handler first calls the AdListener super method, then forwards to the stored listener,
     * or logs an error when that is null.
     */
    private final class VideoAdListener extends AdListener {
        @Override
        public final void onAdLoaded() {
            super.onAdLoaded();
            if (listener != null) {
                listener.onVideoAdLoaded(tag);
            } else {
                Log.e(tag, "Video Ad listener is null");
            }
        }

        @Override
        public final void onAdFailedToLoad(int errorCode) {
            super.onAdFailedToLoad(errorCode);
            // The SDK error code is dropped; every load failure becomes NETWORK_NO_FILL.
            if (listener != null) {
                listener.onVideoAdFailedToLoad(tag, XmErrorCode.NETWORK_NO_FILL);
            } else {
                Log.e(tag, "Video Ad listener is null");
            }
        }

        @Override
        public final void onAdOpened() {
            super.onAdOpened();
            // An opened interstitial is reported as both opened and started playing, in that
            // order.
            if (listener != null) {
                listener.onVideoAdOpened(tag);
                listener.onVideoAdStartedPlaying(tag);
            } else {
                Log.e(tag, "Video Ad listener is null");
            }
        }

        @Override
        public final void onAdClosed() {
            super.onAdClosed();
            if (listener != null) {
                listener.onVideoAdClosed(tag);
            } else {
                Log.e(tag, "Video Ad listener is null");
            }
        }

        @Override
        public final void onAdLeftApplication() {
            super.onAdLeftApplication();
            // Leaving the application is reported as a click and then a leave.
            if (listener != null) {
                listener.onVideoAdClicked(tag);
                listener.onVideoAdLeftApplication(tag);
            } else {
                Log.e(tag, "Video Ad listener is null");
            }
        }
    }
}
