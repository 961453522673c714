/*
 * Adapts Unity Ads non-rewarded video to the mediation layer's CustomEventVideo contract. It uses
 * the same flow as the rewarded adapter. load stores the context, listener and placement, starts a
 * 20-second timeout and either initializes the SDK or reports an already-ready placement.
 * onUnityAdsReady, onUnityAdsError and the timer then settle the load outcome, recorded in
 * loadCompleted. show registers this listener again and plays the ad, and the finish callback maps
 * the Unity finish state to complete, close or play-failure events, with no reward item.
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
import com.galtalin.base.ads.adsettings.XmAdSettings;
import com.galtalin.base.ads.internal.utils.ProguardTarget;
import com.galtalin.base.ads.internal.video.CustomEventVideo;

import java.lang.ref.WeakReference;
import java.util.Map;

public final class CustomEventVideoUnity extends CustomEventVideo implements IUnityAdsExtendedListener {
    private static final String logTag = "CustomEventVideoUnity";
    /**
     * Shared by all instances of this class, separate from the rewarded adapter's counter. Each
     * show sends the current value and then increments it, so successive shows send 1, 2, 3.
     */
    private static int ordinal = 1;
    /**
     * Key in serverExtras whose value is used as the placement id.
     */
    private String adTypeKey = "video";
    private String appIdKey = "aNAppId";
    private Context context;
    private String gameId;
    private String placementId;
    /**
     * Set when playback finishes and cleared by each load. While it is set, later ready events do
     * not count as a new load.
     */
    private boolean adDisplayed;
    /**
     * Marks that a load outcome has been reported, so the timeout does not report a failure on top
     * of it.
     */
    private boolean loadCompleted;
    /**
     * A weak reference, so every callback checks get() before calling the listener.
     */
    private WeakReference<CustomEventVideoListener> listenerRef;

    @Override
    @ProguardTarget
    protected void load(Context context, CustomEventVideoListener listener, Map<String, Object> localExtras, Map<String, String> serverExtras, XmAdSettings adSettings) {
        Log.d(logTag, "Unity ads - load called");
        this.context = context;
        adDisplayed = false;
        listenerRef = new WeakReference<>(listener);
        // Only the presence of both keys is checked, not whether their values are empty.
        boolean hasValidExtra = serverExtras.containsKey(appIdKey) && serverExtras.containsKey(adTypeKey);
        if (hasValidExtra) {
            gameId = serverExtras.get(appIdKey);
            placementId = serverExtras.get(adTypeKey);
            loadCompleted = false;
            Log.d(logTag, "XmTimeOut - Unity Video : START TIMER called");
            // Started before the Activity check. With a non-Activity context no SDK call is made,
            // and the timeout later reports NETWORK_TIMEOUT.
            if (timeoutTimer != null) timeoutTimer.start();
            if (context instanceof Activity) {

                // SDK debug mode is turned on for every load whose context is an Activity, before
                // the supported check.
                UnityAds.setDebugMode(true);
                if (UnityAds.isSupported()) {
                    Log.d(logTag, "Unity ads - supported");
                    if (!UnityAds.isInitialized()) {
                        Log.d(logTag, "Unity ads - initializing...");
                        // Metadata is committed before initialize so the SDK gets the mediation
                        // name and version. Test mode is passed as false.
                        final MediationMetaData adsMetaData = new MediationMetaData(context);
                        adsMetaData.setName("x-mediate");
                        adsMetaData.setVersion("1.3.3");
                        adsMetaData.commit();
                        UnityAds.initialize((Activity) context, gameId, this, false);
                    } else {
                        Log.d(logTag, "Unity ads already initialized.");
                        if (listenerRef.get() != null) {
                            // When the SDK was initialized earlier and the placement is already
                            // ready, the load is reported at once. Otherwise it waits for the
                            // ready callback or the timeout.
                            if (UnityAds.isReady(placementId)) {
                                loadCompleted = true;
                                cancelTimer();
                                listenerRef.get().onVideoAdLoaded(logTag);
                            }
                        }
                    }
                    // Registered after either branch, so SDK events reach this instance even if
                    // another object set itself as the UnityAds listener before.
                    UnityAds.setListener(this);
                } else {
                    Log.w(logTag, "Unity ads not supported.");
                    // Unsupported devices end the load at once with UNSPECIFIED, and the timer is
                    // cancelled.
                    loadCompleted = true;
                    cancelTimer();
                    listenerRef.get().onVideoAdFailedToLoad(logTag, XmErrorCode.UNSPECIFIED);
                }
            }
        } else {
            Log.e(logTag, "Unity ads - failed. Invalid extras");
            listenerRef.get().onVideoAdFailedToLoad(logTag, XmErrorCode.NETWORK_NO_FILL);
        }
    }

    @Override
    protected void pause(Context context) {

    }

    @Override
    protected void resume(Context context) {

    }

    @Override
    protected void show() {
        Log.d(logTag, "Unity video ads - show() called");
        // If the placement is not ready, the failure goes out as a load failure with
        // NETWORK_INVALID_STATE, not as a play failure.
        if (UnityAds.isReady(placementId)) {
            final MediationMetaData adsMetaData = new MediationMetaData(context);
            adsMetaData.setOrdinal(ordinal++);
            adsMetaData.commit();
            // The static UnityAds listener is set again right before showing, in case it was
            // cleared or replaced since load.
            UnityAds.setListener(this);
            UnityAds.show((Activity) context, placementId);
        } else {
            Log.w(logTag, " UnityAds not in ready state");
            listenerRef.get().onVideoAdFailedToLoad(logTag, XmErrorCode.NETWORK_INVALID_STATE);
        }
    }

    @Override
    protected void destroy(Context context) {
        // Clearing the UnityAds listener stops SDK callbacks to this instance. pause and resume do
        // nothing.
        UnityAds.setListener(null);
    }

    @Override
    protected void onInvalidate() {
        UnityAds.setListener(null);
    }


    @Override
    public void onUnityAdsReady(String placementId) {
        Log.d(logTag, "Unity ads : Ready - video ad loaded successfully.");
        if (adDisplayed) {
            Log.d(logTag, logTag + " Unity Ads already displayed");
            return;
        }
        if (listenerRef.get() != null) {
            // Only a ready event for the placement chosen in load completes the load. Others are
            // ignored.
            if (this.placementId.equals(placementId)) {
                loadCompleted = true;
                cancelTimer();
                listenerRef.get().onVideoAdLoaded(logTag + ":" + placementId);
            }
        } else {
            Log.e(logTag, logTag + " listener is null");
        }

    }

    @Override
    public void onUnityAdsError(UnityAds.UnityAdsError unityAdsError, String message) {
        Log.e(logTag, "Unity ads : video ad failed with message = " + message + " ErrorCode :" + unityAdsError);
        // Every SDK error becomes a load failure with NETWORK_NO_FILL, described as
        // tag::error,message.
        if (listenerRef.get() != null) {
            loadCompleted = true;
            cancelTimer();
            listenerRef.get().onVideoAdFailedToLoad(logTag + "::" + unityAdsError + "," + message, XmErrorCode.NETWORK_NO_FILL);
        } else {
            Log.e(logTag, logTag + " listener is null");
        }
    }

    @Override
    public void onUnityAdsStart(String placementId) {
        Log.d(logTag, "Unity ads : video ad started successfully.");
        if (listenerRef.get() != null) {
            if (this.placementId.equals(placementId)) {
                // One Unity start event produces both an opened and a started-playing report.
                listenerRef.get().onVideoAdOpened(logTag + ":" + placementId);
                listenerRef.get().onVideoAdStartedPlaying(logTag + ":" + placementId);
            }
        } else {
            Log.e(logTag, logTag + " listener is null");
        }
    }

    @Override
    public void onUnityAdsClick(String placementId) {
        Log.d(logTag, "Unity ads video ad clicked.");
        if (listenerRef.get() != null) {
            if (this.placementId.equals(placementId)) {
                // One Unity click produces both a clicked and a left-application report.
                listenerRef.get().onVideoAdClicked(logTag + ":" + placementId);
                listenerRef.get().onVideoAdLeftApplication(logTag + ":" + placementId);
            }
        } else {
            Log.e(logTag, logTag + " listener is null");
        }
    }

    @Override
    public void onUnityAdsFinish(String placementId, UnityAds.FinishState finishState) {
        Log.d(logTag, "Unity ads - unity ad finished called");
        // Recorded before the listener check, so ready events that follow are ignored even when no
        // listener is reachable.
        adDisplayed = true;
        if (listenerRef.get() != null) {
            // COMPLETED reports completion and then close. SKIPPED reports only close. Any other
            // finish state is a play failure with AD_SHOWING.
            if (finishState.equals(UnityAds.FinishState.COMPLETED)) {
                Log.d(logTag, "Unity ads video ad  successfully.");
                listenerRef.get().onVideoAdComplete(logTag + ":" + placementId);
                listenerRef.get().onVideoAdClosed(logTag + ":" + placementId);
            } else if (finishState.equals(UnityAds.FinishState.SKIPPED)) {
                Log.d(logTag, "Unity ads video ad skipped.");
                listenerRef.get().onVideoAdClosed(logTag + ":" + placementId);
            } else {
                Log.e(logTag, "Unity ads video ad error.");
                listenerRef.get().onVideoAdFailedToPlay(logTag + ":" + placementId, XmErrorCode.AD_SHOWING);
            }
        } else {
            Log.e(logTag, logTag + " listener is null");
        }
    }


    /**
     * Timer to set the time out for 20 seconds for requesting Unity ads
     */
    private final CountDownTimer timeoutTimer = new CountDownTimer(20000, 20000) {
        // With equal total and interval of 20000 ms, ticks carry no work. onFinish runs 20 seconds
        // after start unless the timer was cancelled.
        @Override
        public void onTick(long millisUntilFinished) {
        }

        @Override
        public void onFinish() {
            Log.d(logTag, "XmTimeOut - ***** TIME OUT *****");
            // The UnityAds listener is detached on timeout, so late SDK events are not forwarded.
            destroy(context);
            // The timeout failure is sent only when no outcome was recorded and the listener is
            // still reachable.
            if (!loadCompleted) {
                if (listenerRef.get() != null) {
                    Log.e(logTag, "XmTimeOut - Calling Video Fail due to TIMEOUT");
                    listenerRef.get().onVideoAdFailedToLoad(logTag, XmErrorCode.NETWORK_TIMEOUT);
                    loadCompleted = true;
                }
            }
        }
    };

    /**
     * Canceling time out
     */
    private void cancelTimer() {
        Log.d(logTag, "XmTimeOut - Unity Video : CANCEL TIMER  called");
        // Invoked wherever load or an SDK callback sets loadCompleted, so the timeout never fires
        // after a reported outcome.
        if (timeoutTimer != null) timeoutTimer.cancel();
    }
}
