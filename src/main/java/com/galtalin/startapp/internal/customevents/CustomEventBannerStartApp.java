/*
 * Loads a StartApp banner. loadBanner reads the app id from the server extras and the banner size
 * from the local extras. It then initialises the SDK for the Activity, creates a Banner of that
 * size with a listener, and calls showBanner. Results and clicks come back through the
 * BannerListener, which forwards either the received view or a no-fill error to the stored
 * listener. A failed load drops the banner, and onInvalidate hides it before dropping it.
 */
package com.galtalin.startapp.internal.customevents;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.startapp.android.publish.ads.banner.Banner;
import com.startapp.android.publish.ads.banner.BannerListener;
import com.startapp.android.publish.adsCommon.StartAppAd;
import com.startapp.android.publish.adsCommon.StartAppSDK;
import com.galtalin.base.ads.XmErrorCode;
import com.galtalin.base.ads.adsettings.XmAdSettings;
import com.galtalin.base.ads.internal.banner.CustomEventBanner;
import com.galtalin.base.ads.internal.utils.ProguardTarget;

import java.util.Map;

public class CustomEventBannerStartApp extends CustomEventBanner {

    private final String logTag = CustomEventBannerStartApp.class.getSimpleName();
    /**
     * Server-extras key holding the StartApp app id; its presence is the only check made on the
     * extras.
     */
    private final String appIdKey = "aNAppId";

    private String appId;
    /**
     * Passed straight to ViewGroup.LayoutParams, so the values are taken as pixels or as the
     * MATCH_PARENT and WRAP_CONTENT constants.
     */
    private int width;
    private int height;
    private Banner banner;
    private CustomEventBannerListener listener;
    private Map<String, Object> localExtras;
    private Map<String, String> serverExtras;

    @Override
    @ProguardTarget
    public void loadBanner(final Context context,
                           final CustomEventBannerListener customEventBannerListener,
                           final Map<String, Object> localExtras,
                           final Map<String, String> serverExtras,
                           final XmAdSettings adSettings) {

        listener = customEventBannerListener;
        this.localExtras = localExtras;
        this.serverExtras = serverExtras;

        // Only the key's presence is tested, so a present key with an empty value passes; whenever
        // the key is present, ad_width and ad_height must also be in the local extras.
        if (this.serverExtras.containsKey(appIdKey)) {
            appId = serverExtras.get(appIdKey);
            // Goes through toString, so either an Integer or a String such as "320" works; "320"
            // gives a width of 320.
            width = Integer.parseInt(localExtras.get("ad_width").toString());
            height = Integer.parseInt(localExtras.get("ad_height").toString());
        } else {
            // Invalid Ad
            Log.e(logTag, "StartApp Ad Failed. Invalid Extra");
            listener.onBannerFailedToLoad(logTag, XmErrorCode.NETWORK_NO_FILL);
            return;
        }

        //Init
        StartAppSDK.init((Activity) context, appId, false);
        StartAppAd.disableSplash();

        banner = new Banner(context);
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(width, height);
        banner.setLayoutParams(params);
        // The listener is attached before showBanner is called so that any result the SDK reports
        // from that call is forwarded.
        banner.setBannerListener(new BannerListener() {
            @Override
            public void onReceiveAd(View view) {
                Log.d(logTag, "StartApp banner ad loaded successfully.");

                if(listener != null) {
                    // Forwards the view the SDK supplies, not the banner field.
                    listener.onBannerLoaded(logTag, view);
                }

            }

            @Override
            public void onFailedToReceiveAd(View view) {
                Log.e(logTag, "StartApp banner ad failed to load.");
                // With banner null, a later onInvalidate skips hideBanner.
                banner = null;
                if(listener != null) {
                    listener.onBannerFailedToLoad(logTag, XmErrorCode.NETWORK_NO_FILL);
                }
            }

            @Override
            public void onClick(View view) {
                Log.d(logTag, "StartApp banner ad clicked.");

                if(listener != null) {
                    listener.onBannerClicked(logTag);
                }
            }
        });

        banner.showBanner();
    }

    @Override
    public void onInvalidate() {
        if (banner != null) {
            // Hides the banner before dropping the reference, so it does not stay visible after
            // invalidation.
            banner.hideBanner();
            banner = null;
        }
    }

}
