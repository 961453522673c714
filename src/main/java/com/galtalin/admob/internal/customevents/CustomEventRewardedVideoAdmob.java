/*
 * Adapts the Google Mobile Ads rewarded video ad to the base library's custom event rewarded video
 * contract. load takes the ad unit id from the string parameters and gets the ad from
 * MobileAds.getRewardedVideoAdInstance. It then attaches an anonymous listener that relays every
 * SDK event to the stored callback and loads with the id and a request from AdRequestBuilder.
 * show, pause and resume act on the ad only once it has loaded, destroy releases what load
 * created, and onInvalidate only detaches the SDK listener. Load failures are reported as
 * NETWORK_NO_FILL.
 */
package com.galtalin.admob.internal.customevents;

import android.content.Context;
import android.util.Log;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;
import com.galtalin.admob.internal.request.AdRequestBuilder;
import com.galtalin.base.ads.XmErrorCode;
import com.galtalin.base.ads.XmRewardItem;
import com.galtalin.base.ads.adsettings.XmAdSettings;
import com.galtalin.base.ads.internal.rwdvideo.CustomEventRewardedVideo;
import com.galtalin.base.ads.internal.utils.ProguardTarget;

import java.util.Map;

public final class CustomEventRewardedVideoAdmob extends CustomEventRewardedVideo {
    private final String tag = CustomEventRewardedVideoAdmob.class.getSimpleName();

    /**
     * Assigned at the start of load, before the SDK listener is set, so every relayed event can
     * reach it; each relayed event checks it for null.
     */
    private CustomEventRewardedVideo.CustomEventRewardedVideoListener listener;
    private RewardedVideoAd rewardedVideoAd;

    @Override
    @ProguardTarget
    protected final void load(Context context, CustomEventRewardedVideo.CustomEventRewardedVideoListener rwdVideoListener, Map<String, Object> rwdVideoObjectParams, Map<String, String> rwdVideoStringParams, XmAdSettings setting) {

        listener = rwdVideoListener;

        // Only the key's presence is checked. Without it no ad is obtained, rewardedVideoAd stays
        // null and the failure is reported at once.
        if (rwdVideoStringParams.containsKey("rewarded_video_adunit_id")) {
            String adUnitId = rwdVideoStringParams.get("rewarded_video_adunit_id");

            rewardedVideoAd = MobileAds.getRewardedVideoAdInstance(context);

            AdRequestBuilder builder = new AdRequestBuilder();
            AdRequest adRequestObj = builder.buildRequest(setting);

            // Set before loadAd so the load result reaches this listener.
            rewardedVideoAd.setRewardedVideoAdListener(new RewardedVideoAdListener() {
                @Override
                public final void onRewardedVideoAdLoaded() {
                    Log.d(tag, "Google Play Services rewarded video ad loaded successfully.");
                    if (listener != null)
                        listener.onRwdVideoAdLoaded(tag);
                }

                @Override
                public final void onRewardedVideoAdFailedToLoad(int errorCode) {
                    Log.d(tag, "Google Play Services rewarded video ad failed.");
                    // Here the SDK error code is appended to the tag, e.g.
                    // "CustomEventRewardedVideoAdmob::3". The failures raised inside load pass the
                    // bare tag.
                    if (listener != null)
                        listener.onRwdVideoAdFailedToLoad(tag + "::" + errorCode, XmErrorCode.NETWORK_NO_FILL);
                }

                @Override
                public final void onRewardedVideoAdOpened() {
                    Log.d(tag, "Google Play Services rewarded video ad opened successfully.");
                    if (listener != null)
                        listener.onRwdVideoAdOpened(tag);
                }

                @Override
                public final void onRewardedVideoStarted() {
                    Log.d(tag, "Google Play Services rewarded video ad started successfully.");
                    if (listener != null)
                        listener.onRwdVideoAdStartedPlaying(tag);
                }

                @Override
                public final void onRewardedVideoAdClosed() {
                    Log.d(tag, "Google Play Services rewarded video ad closed successfully.");
                    if (listener != null)
                        listener.onRwdVideoAdClosed(tag);
                }

                @Override
                public final void onRewarded(RewardItem rewardItem) {
                    Log.d(tag, "Google Play Services rewarded video ad  successfully.");
                    // The SDK reward's type and amount are copied into an XmRewardItem, e.g. type
                    // "coins" with amount 10, and delivered as completion.
                    if (listener != null) {
                        XmRewardItem reward = new XmRewardItem(rewardItem.getType(), rewardItem.getAmount());
                        listener.onRwdVideoAdComplete(tag, reward);
                    }
                }

                @Override
                public final void onRewardedVideoAdLeftApplication() {
                    Log.d(tag, "Google Play Services rewarded video ad left application successfully.");
                    // Leaving the application is reported as a click and then a leave.
                    if (listener != null) {
                        listener.onRwdVideoAdClicked(tag);
                        listener.onRwdVideoAdLeftApplication(tag);
                    }
                }
            });

            // NoClassDefFoundError is reported as no fill. Other throwables from loadAd propagate.
            try {
                rewardedVideoAd.loadAd(adUnitId, adRequestObj);
            } catch (NoClassDefFoundError e) {
                listener.onRwdVideoAdFailedToLoad(tag, XmErrorCode.NETWORK_NO_FILL);
            }

        } else {
            listener.onRwdVideoAdFailedToLoad(tag, XmErrorCode.NETWORK_NO_FILL);
        }
    }

    @Override
    protected final void show() {
        // show, pause and resume act only on a loaded ad. Otherwise (also when a load without an
        // ad unit id made none) they only log and make no listener callback.
        if (rewardedVideoAd != null && rewardedVideoAd.isLoaded()) {
            rewardedVideoAd.show();
        } else {
            Log.d(tag, "Tried to show a Google Play Services rewarded video ad before it finished loading. Please try again.");
        }
    }

    @Override
    protected final void pause(Context context) {
        // Same loaded check as show. The caller's context is passed on to the SDK, and resume
        // below does the same.
        if (rewardedVideoAd != null && rewardedVideoAd.isLoaded()) {
            rewardedVideoAd.pause(context);
        } else {
            Log.d(tag, "Tried to pause a Google Play Services rewarded video ad before it finished loading. Please try again.");
        }
    }

    @Override
    protected final void resume(Context context) {
        if (rewardedVideoAd != null && rewardedVideoAd.isLoaded()) {
            rewardedVideoAd.resume(context);
        } else {
            Log.d(tag, "Tried to resume a Google Play Services rewarded video ad before it finished loading. Please try again.");
        }
    }

    @Override
    protected final void destroy(Context context) {
        // Any instance that load made is destroyed, loaded, still loading, failed or shown.
        // onInvalidate only detaches the listener.
        if (rewardedVideoAd != null) {
            rewardedVideoAd.destroy(context);
        } else {
            Log.d(tag, "Tried to destroy a Google Play Services rewarded video ad that was never created.");
        }
    }


    @Override
    protected final void onInvalidate() {
        // Clearing the SDK listener stops relayed events, but the ad itself stays until destroy is
        // called.
        if (rewardedVideoAd != null) {
            rewardedVideoAd.setRewardedVideoAdListener(null);
        }
    }
}
