// Stand-in for the ad SDK: only the static calls GameActivity makes. No ad network is reached:
// ads are available once onLoadAds has run (until onDestroy), and each show, hide and lifecycle
// call logs what it was asked (tag "SDKAgent").
package com.nextstep.sdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.util.Log;

import com.nextstep.sdk.ads.model.AdBase;

/**
 * Has-checks ignore the page asked; setAdListener keeps only the latest listener, and the other
 * listener setters keep none. showVideo, once loaded with a listener set, calls onRewarded then
 * onAdClosed at once on the calling thread, with an AdBase of type video. The dialog from showExit
 * calls onNo or onExit by button only; dismissing it any other way calls neither.
 */
public class SDKAgent {
    private static final String TAG = "SDKAgent";

    private static boolean loaded = false;
    private static AdListener adListener;

    public static void setTaskActivedListener(TaskActiveListener listener) {
    }

    public static void setAdListener(AdListener listener) {
        adListener = listener;
    }

    public static void setGDPRListener(GDPRListener listener) {
    }

    public static void onCreate(Activity activity) {
        Log.i(TAG, "onCreate");
    }

    public static void onLoadAds(Activity activity) {
        loaded = true;
        Log.i(TAG, "onLoadAds");
    }

    public static void onResume(Activity activity) {
        Log.i(TAG, "onResume");
    }

    public static void onPause(Activity activity) {
        Log.i(TAG, "onPause");
    }

    public static void onDestroy(Activity activity) {
        loaded = false;
        Log.i(TAG, "onDestroy");
    }

    public static void showInterstitial(String page) {
        Log.i(TAG, "showInterstitial " + page);
    }

    public static void showInterstitial(String page, int delay) {
        Log.i(TAG, "showInterstitial " + page + " " + delay);
    }

    public static void showBanner(Activity activity) {
        Log.i(TAG, "showBanner");
    }

    public static void showBanner(Activity activity, int gravity) {
        Log.i(TAG, "showBanner gravity " + gravity);
    }

    public static void hideBanner(Activity activity) {
        Log.i(TAG, "hideBanner");
    }

    public static boolean hasNative(String page) {
        return loaded;
    }

    public static void showNative(Activity activity, int width, int height, int x, int y, String page) {
        Log.i(TAG, "showNative " + width + " " + height + " " + x + " " + y + " " + page);
    }

    public static void hideNative(Activity activity) {
        Log.i(TAG, "hideNative");
    }

    public static boolean hasOffer() {
        return loaded;
    }

    public static void showOffer() {
        Log.i(TAG, "showOffer");
    }

    public static boolean hasMore() {
        return loaded;
    }

    public static void showMore() {
        Log.i(TAG, "showMore");
    }

    public static boolean hasVideo(String page) {
        return loaded;
    }

    public static void showVideo(String page) {
        Log.i(TAG, "showVideo " + page);
        if (loaded && adListener != null) {
            AdBase ad = new AdBase();
            ad.type = "video";
            adListener.onRewarded(ad);
            adListener.onAdClosed(ad);
        }
    }

    public static boolean hasIcon() {
        return loaded;
    }

    public static void showIcon(Activity activity, int width, int height, int x, int y, IconClickListener listener) {
        Log.i(TAG, "showIcon " + width + " " + height + " " + x + " " + y);
    }

    public static void hideIcon(Activity activity) {
        Log.i(TAG, "hideIcon");
    }

    public static void showExit(Activity activity, final ExitListener listener) {
        Log.i(TAG, "showExit");
        new AlertDialog.Builder(activity)
                .setNegativeButton("No", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        listener.onNo();
                    }
                })
                .setPositiveButton("Exit", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        listener.onExit();
                    }
                })
                .show();
    }

    public static void exit(Activity activity) {
        Log.i(TAG, "exit");
        activity.finish();
    }
}
