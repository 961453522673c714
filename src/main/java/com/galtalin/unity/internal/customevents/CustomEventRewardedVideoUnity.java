/*
 * Adapts Unity Ads rewarded video to the mediation layer's CustomEventRewardedVideo contract. load
 * records the context, listener and placement and starts a 20-second timeout. It then either
 * initializes the Unity SDK or, if the SDK is already initialized and the placement is ready,
 * reports the load at once. Otherwise the result comes through onUnityAdsReady, onUnityAdsError or
 * the timer. show registers this listener again and plays the ad, and the finish callback turns
 * the Unity finish state into reward, close or play-failure events. loadCompleted and the timer
 * are shared so that a timeout is not reported once a load result has come in.
 */
package com.galtalin.unity.internal.customevents;

import android.app.Activity;
import android.content.Context;
import android.os.CountDownTimer;
import android.util.Log;

import com.unity3d.ads.UnityAds;
import com.unity3d.ads.mediation.IUnityAdsExtendedListener;
import com.unity3d.ads.metadata.MediationMetaData;
import com.galtalin.base.ads.XmErrorCode;
import com.galtalin.base.ads.XmRewardItem;
import com.galtalin.base.ads.adsettings.XmAdSettings;
import com.galtalin.base.ads.internal.rwdvideo.CustomEventRewardedVideo;
import com.galtalin.base.ads.internal.utils.ProguardTarget;

import java.lang.ref.WeakReference;
import java.util.Map;

public final class CustomEventRewardedVideoUnity extends CustomEventRewardedVideo implements IUnityAdsExtendedListener {

    private static final String logTag = "CustomEventRewardedVideoUnity";
    /**
     * Static, so one count is shared by every instance of this class and keeps rising across
     * loads. Each show sends the current value and then increments it: the first show sends 1, the
     * second sends 2.
     */
    private static int ordinal = 1;
    /**
     * Key in serverExtras whose value becomes the Unity placement id.
     */
    private String adTypeKey = "rewarded_video";
    private String appIdKey = "aNAppId";
    private Context context;
    private String gameId;
    private String placementId;
    /**
     * Set by the finish callback and cleared by each load. While it is true, ready events are
     * ignored, so a reload after display is not reported as a new load.
     */
    private boolean adDisplayed;
    /**
     * True once a load outcome has been reported. The timeout reads it so that it does not add a
     * failure after that outcome.
     */
    private boolean loadCompleted;
    /**
     * Held weakly, so the listener can be garbage-collected. That is why callbacks check get()
     * before use.
     */
    private WeakReference<CustomEventRewardedVideoListener> listenerRef;


    @Override
    @ProguardTarget
    protected void load(Context context, CustomEventRewardedVideoListener listener, Map<String, Object> localExtras, Map<String, String> serverExtras, XmAdSettings adSettings) {
        Log.d(logTag, "Unity ads - load called");
        this.context = context;
        adDisplayed = false;
        listenerRef = new WeakReference<>(listener);
        // Both keys must be present, but their values are not checked for emptiness.
        boolean hasValidExtra = serverExtras.containsKey(appIdKey) && serverExtras.containsKey(adTypeKey);
        if (hasValidExtra) {
            gameId = serverExtras.get(appIdKey);
            placementId = serverExtras.get(adTypeKey);
            loadCompleted = false;
            Log.d(logTag, "XmTimeOut - Unity Rewarded Video : START TIMER called");
            // The timer starts before the Activity check. If context is not an Activity, nothing
            // else runs and the load ends with a NETWORK_TIMEOUT failure after 20 seconds.
            if (timeoutTimer != null) timeoutTimer.start();
            if (context instanceof Activity) {
                if (UnityAds.isSupported()) {
                    Log.d(logTag, "Unity ads is supported");
                    if (!UnityAds.isInitialized()) {
                        Log.d(logTag, "Unity ads : initializing...");
                        // The mediation name and version are committed before initialize, so the
                        // SDK has them at initialization. initialize is called with test mode off
                        // and this object as the listener.
                        final MediationMetaData adsMetaData = new MediationMetaData(context);
                        adsMetaData.setName("x-mediate");
                        adsMetaData.setVersion("1.3.3");
                        adsMetaData.commit();
                        UnityAds.initialize((Activity) context, gameId, this, false);
                    } else {
                        Log.d(logTag, "Unity ads : already initialized");
                        if (listenerRef.get() != null) {
                            // If the SDK is already initialized and the placement is ready now,
                            // the load is reported at once. Otherwise the result waits for
                            // onUnityAdsReady or the timeout.
                            if (UnityAds.isReady(placementId)) {
                                loadCompleted = true;
                                cancelTimer();
                                listenerRef.get().onRwdVideoAdLoaded(logTag);
                            }
                        }
                    }

                    // Set after either branch, so this instance gets callbacks even if another
                    // object registered with UnityAds earlier.
                    UnityAds.setListener(this);
                } else {
                    Log.e(logTag, "Unity ads not supported.");
                    // Unsupported devices fail at once with UNSPECIFIED, and the timer is
                    // cancelled.
                    loadCompleted = true;
                    cancelTimer();
                    listenerRef.get().onRwdVideoAdFailedToLoad(logTag, XmErrorCode.UNSPECIFIED);
                }
            }
        } else {
            Log.e(logTag, "Unity ads failed - invalid extras");
            listenerRef.get().onRwdVideoAdFailedToLoad(logTag, XmErrorCode.NETWORK_NO_FILL);
        }
    }


    @Override
    protected void show() {
        Log.d(logTag, "Unity rewarded video ads - show() called");
        // Showing needs the placement to be ready. If it is not, the problem is reported as a load
        // failure with NETWORK_INVALID_STATE.
        if (UnityAds.isReady(placementId)) {
            final MediationMetaData adsMetaData = new MediationMetaData(context);
            adsMetaData.setOrdinal(ordinal++);
            adsMetaData.commit();
            // Registered again just before showing, because the UnityAds listener is set through a
            // static call and may have been replaced or cleared since load.
            UnityAds.setListener(this);
            UnityAds.show((Activity) context, placementId);
        } else {
            Log.w(logTag, " UnityAds not in ready state");
            listenerRef.get().onRwdVideoAdFailedToLoad(logTag, XmErrorCode.NETWORK_INVALID_STATE);

        }
    }

    @Override
    protected void pause(Context context) {

    }

    @Override
    protected void resume(Context context) {

    }

    @Override
    protected void destroy(Context context) {
        // Detaching the UnityAds listener stops further callbacks to this instance. pause and
        // resume have no work to do.
        UnityAds.setListener(null);
    }

    @Override
    protected void onInvalidate() {
        UnityAds.setListener(null);
    }

    @Override
    public void onUnityAdsReady(String placementId) {
        Log.d(logTag, "Unity ads rewarded video ad loaded successfully.");
        if (adDisplayed) {
            Log.d(logTag, logTag + " : Unity ads already displayed");
            return;
        }
        if (listenerRef.get() != null) {
            // Ready events for other placements are ignored. Only the placement chosen in load
            // completes the load.
            if (this.placementId.equals(placementId)) {
                loadCompleted = true;
                cancelTimer();
                listenerRef.get().onRwdVideoAdLoaded(logTag + ":" + placementId);
            }
        } else {
            Log.e(logTag, logTag + " listener is null");
        }

    }

    @Override
    public void onUnityAdsError(UnityAds.UnityAdsError unityAdsError, String message) {
        Log.d(logTag, "Unity ads rewarded video ad failed.");
        // Any SDK error is reported as a load failure with NETWORK_NO_FILL. The description joins
        // the tag, the error and the message as tag::error,message.
        if (listenerRef.get() != null) {
            loadCompleted = true;
            cancelTimer();
            listenerRef.get().onRwdVideoAdFailedToLoad(logTag + "::" + unityAdsError + "," + message, XmErrorCode.NETWORK_NO_FILL);
        } else {
            Log.e(logTag, logTag + " listener is null");
        }
    }

    @Override
    public void onUnityAdsStart(String placementId) {
        Log.d(logTag, "Unity ads rewarded video ad started successfully.");
        if (listenerRef.get() != null) {
            if (this.placementId.equals(placementId)) {
                // Unity's single start event is reported to the listener as both opened and
                // started playing.
                listenerRef.get().onRwdVideoAdOpened(logTag + ":" + placementId);
                listenerRef.get().onRwdVideoAdStartedPlaying(logTag + ":" + placementId);
            }
        } else {
            Log.e(logTag, logTag + " listener is null");
        }
    }

    @Override
    public void onUnityAdsClick(String placementId) {
        Log.d(logTag, "Unity ads rewarded video ad clicked.");
        if (listenerRef.get() != null) {
            if (this.placementId.equals(placementId)) {
                // A click is reported to the listener as both clicked and left application.
                listenerRef.get().onRwdVideoAdClicked(logTag + ":" + placementId);
                listenerRef.get().onRwdVideoAdLeftApplication(logTag + ":" + placementId);
            }
        } else {
            Log.e(logTag, logTag + " listener is null");
        }

    }

    @Override
    public void onUnityAdsFinish(String placementId, UnityAds.FinishState finishState) {
        // Set before reporting, so later ready events are ignored. This callback does not filter
        // by placement.
        adDisplayed = true;
        if (listenerRef.get() != null) {
            // COMPLETED grants a reward named "completed" with amount 1 and then closes. SKIPPED
            // only closes, with no reward. Any other state is reported as a play failure with
            // AD_SHOWING.
            if (finishState.equals(UnityAds.FinishState.COMPLETED)) {
                Log.d(logTag, "Unity ads rewarded video ad  successfully.");
                XmRewardItem rewardedItem = new XmRewardItem("completed", 1);
                listenerRef.get().onRwdVideoAdComplete(logTag + ":" + placementId, rewardedItem);
                listenerRef.get().onRwdVideoAdClosed(logTag + ":" + placementId);
            } else if (finishState.equals(UnityAds.FinishState.SKIPPED)) {
                Log.d(logTag, "Unity ads rewarded video ad skipped.");
                listenerRef.get().onRwdVideoAdClosed(logTag + ":" + placementId);
            } else {
                Log.e(logTag, "Unity ads rewarded video ad error.");
                listenerRef.get().onRwdVideoAdFailedToPlay(logTag + ":" + placementId, XmErrorCode.AD_SHOWING);
            }
        } else {
            Log.e(logTag, logTag + " listener is null");
        }
    }

    /**
     * Timer to set the time out for 20 seconds for requesting Unity ads
     */
    private final CountDownTimer timeoutTimer = new CountDownTimer(20000, 20000) {
        // Total time and interval are both 20000 ms, so onTick has nothing to do. onFinish fires
        // 20 seconds after start unless cancelTimer runs first.
        @Override
        public void onTick(long millisUntilFinished) {
        }

        @Override
        public void onFinish() {
            Log.d(logTag, "XmTimeOut - ***** TIME OUT *****");
            // The UnityAds listener is detached first, so SDK callbacks arriving after the timeout
            // no longer reach this instance.
            destroy(context);
            // A failure is reported only if no load outcome came in and the weakly held listener
            // is still reachable.
            if (!loadCompleted) {
                if (listenerRef.get() != null) {
                    Log.e(logTag, "XmTimeOut - Calling Rewarded Video Fail due to TIMEOUT");
                    listenerRef.get().onRwdVideoAdFailedToLoad(logTag, XmErrorCode.NETWORK_TIMEOUT);
                    loadCompleted = true;
                }
            }
        }
    };

    /**
     * Canceling time out
     */
    private void cancelTimer() {
        Log.d(logTag, "XmTimeOut - Unity Rewarded Video : CANCEL TIMER  called");
        // Called wherever load or an SDK callback sets loadCompleted, so the timeout cannot fire
        // after a reported outcome.
        if (timeoutTimer != null) timeoutTimer.cancel();
    }

}
