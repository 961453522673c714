/*
 * Adapts a Google Mobile Ads AdView banner to the base library's custom event banner contract.
 * loadBanner reads the ad unit id from stringParams and the size from objectParams, builds the
 * request through AdRequestBuilder and starts the load. The inner BannerAdListener then relays SDK
 * events to the stored listener, with the class's simple name as tag. Each failure it reports uses
 * XmErrorCode.NETWORK_NO_FILL. getBRInfo needs a view with at least one child: it reads that child
 * by reflection, splits its public String fields on & and = into a map, and hands a non-empty map
 * to a listener that also implements CustomEventBannerForBRListener. onInvalidate destroys the
 * view.
 */
package com.galtalin.admob.internal.customevents;

import android.content.Context;
import android.util.Log;
import android.view.View;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.galtalin.admob.internal.request.AdRequestBuilder;
import com.galtalin.base.ads.XmErrorCode;
import com.galtalin.base.ads.adsettings.XmAdSettings;
import com.galtalin.base.ads.internal.banner.CustomEventBanner;
import com.galtalin.base.ads.internal.banner.CustomEventBannerForBR;
import com.galtalin.base.ads.internal.banner.CustomEventBannerForBRListener;
import com.galtalin.base.ads.internal.utils.ProguardTarget;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

public final class CustomEventBannerAdmob extends CustomEventBannerForBR {

    /**
     * The simple class name, "CustomEventBannerAdmob", is the first argument of every listener
     * callback and every log line.
     */
    private final String tag = CustomEventBannerAdmob.class.getSimpleName();
    /**
     * Set by loadBanner before the load starts, so SDK callbacks that arrive later and getBRInfo
     * find it.
     */
    private CustomEventBanner.CustomEventBannerListener listener;
    /**
     * Created anew by each loadBanner call that finds the ad unit id key. onInvalidate destroys it
     * and getBRInfo reads its first child.
     */
    private AdView adView;
    private Context context;
    private String adUnitId;
    private Map<String, Object> objectParams;
    private Map<String, String> stringParams;
    private int adWidth, adHeight;

    @Override
    @ProguardTarget
    public final void loadBanner(Context context, CustomEventBanner.CustomEventBannerListener customEventBannerListener, Map<String, Object> objectParams, Map<String, String> stringParams, XmAdSettings setting) {

        this.context = context;
        listener = customEventBannerListener;
        this.objectParams = objectParams;
        this.stringParams = stringParams;

        // Only the key's presence is checked. Without it no AdView is created and the failure is
        // reported at once.
        if (stringParams.containsKey("banner_adunit_id")) {
            adUnitId = stringParams.get("banner_adunit_id");
            // ad_width and ad_height must be present and their toString must be decimal integer
            // text, e.g. 320 and 50 giving a 320x50 AdSize. A missing entry or other text throws
            // out of loadBanner, since only loadAd sits in the try.
            adWidth = Integer.parseInt(objectParams.get("ad_width").toString());
            adHeight = Integer.parseInt(objectParams.get("ad_height").toString());

            AdSize size = new AdSize(adWidth, adHeight);

            adView = new AdView(this.context);
            // The listener is attached before loadAd so the load's result reaches it.
            adView.setAdListener(new BannerAdListener());
            adView.setAdUnitId(adUnitId);
            adView.setAdSize(size);

            AdRequestBuilder builder = new AdRequestBuilder();
            AdRequest adRequestObj = builder.buildRequest(setting);

            // An exception thrown by loadAd itself is reported as no fill; results that arrive
            // later go through BannerAdListener.
            try {
                adView.loadAd(adRequestObj);
            } catch (Exception e) {
                listener.onBannerFailedToLoad(tag, XmErrorCode.NETWORK_NO_FILL);
            }
        } else {
            listener.onBannerFailedToLoad(tag, XmErrorCode.NETWORK_NO_FILL);
        }
    }

    @Override
    public final void onInvalidate() {
        // Does nothing when no view was created; after destroy the field still holds the destroyed
        // view.
        if (adView != null) {
            adView.destroy();
        }
    }

    @Override
    public final void getBRInfo() {
        Map<String, String> brInfoMap = new HashMap();
        try {

            // With no view or no child there is nothing to read, and the method returns without
            // any listener call.
            if (adView == null || adView.getChildCount() == 0) return;

            View adViewChild = adView.getChildAt(0);
            if (adViewChild == null) return;

            //make wrapper variable in ad view child view accessible for reading
            Field wrapperField;
            // The first entry of getDeclaredFields() is taken as the wrapper and made readable
            // before use. Each call returns new Field objects, so the one kept is the one opened.
            wrapperField = adViewChild.getClass().getDeclaredFields()[0];
            if (!wrapperField.isAccessible()) {
                wrapperField.setAccessible(true);
            }

            //get value for wrapper
            Object wrapperObject;
            wrapperObject = wrapperField.get(adViewChild);

            //get all field = String and parse for params
            for (Field f : wrapperObject.getClass().getFields()) {
                if (!f.getType().equals(String.class)) continue;
                String strField = (String) f.get(wrapperObject);
                // Only strings containing & are parsed, so a lone "a=1" adds nothing, while
                // "a=1&b=&c" adds a with "1" and b with an empty value.
                if (strField != null && strField.contains("&")) {

                    String[] params = strField.split("&");
                    for (String str : params) {
                        // Tokens without "=" are skipped, and "key=" gives an empty value. A key
                        // seen again overwrites the earlier value.
                        if (!str.contains("=")) continue;
                        // For "a=1=2" the split gives ["a", "1", "2"], so only "1" is stored for
                        // a.
                        String[] keyValue = str.split("=", -1);
                        brInfoMap.put(keyValue[0], keyValue[1]);
                    }
                }
                // Prints the map gathered so far once for each String field.
                System.out.println("brInfoMap: " + brInfoMap.toString());
            }
        } catch (IllegalAccessException e) {
        }

        // Only IllegalAccessException is caught above; it ends the parsing, and whatever was
        // gathered before still reaches this check. The instanceof test also rules out a null
        // listener, and an empty map is not delivered.
        if (listener != null && listener instanceof CustomEventBannerForBRListener && brInfoMap.size() > 0)
            ((CustomEventBannerForBRListener) listener).onBRExtracted(
                    brInfoMap);
    }

    /**
     * The SDK error code is dropped, so every load failure reaches the listener as
     * NETWORK_NO_FILL.
     */
    private final class BannerAdListener extends AdListener {

        @Override
        public final void onAdLoaded() {
            Log.d(tag, "Google Play Services banner ad loaded successfully. Showing ad...");

            // Passes adView itself, so the caller receives the view that now holds the loaded
            // banner.
            if (listener != null)
                listener.onBannerLoaded(tag, adView);
        }

        @Override
        public final void onAdFailedToLoad(int errorCode) {
            Log.d(tag, "Google Play Services banner ad failed to load.");

            if (listener != null)
                listener.onBannerFailedToLoad(tag, XmErrorCode.NETWORK_NO_FILL);
        }

        @Override
        public final void onAdOpened() {
            Log.d(tag, "Google Play Services banner ad opened/ expanded.");

            if (listener != null)
                listener.onBannerExpanded(tag);
        }

        @Override
        public final void onAdClosed() {
            Log.d(tag, "Google Play Services banner ad closed.");

            if (listener != null)
                listener.onBannerCollapsed(tag);
        }

        @Override
        public final void onAdLeftApplication() {
            Log.d(tag, "Google Play Services banner ad clicked.");
            Log.d(tag, "Google Play Services banner ad left application.");

            // Leaving the application is reported as a click followed by a leave, in that order.
            if (listener != null) {
                listener.onBannerClicked(tag);
                listener.onLeaveApplication(tag);
            }
        }
    }
}
