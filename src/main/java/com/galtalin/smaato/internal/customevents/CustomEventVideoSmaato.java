/*
 * Wraps a Smaato video ad in the CustomEventVideo contract. load checks two numeric ids from the
 * server extras, builds a Video with those ids and the mapped user settings, and starts the load.
 * The SDK then reports back through the VASTAdListener callbacks, which turn its events into
 * loaded, failed, opened, closed and clicked calls on the shared listener. show plays the ad only
 * once the SDK says it is playable. destroy drops both references, and onInvalidate detaches the
 * SDK callbacks. pause and resume are not supported and throw.
 */
package com.galtalin.smaato.internal.customevents;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.smaato.soma.video.VASTAdListener;
import com.smaato.soma.video.Video;
import com.galtalin.base.ads.XmErrorCode;
import com.galtalin.base.ads.adsettings.XmAdSettings;
import com.galtalin.base.ads.internal.utils.ProguardTarget;
import com.galtalin.base.ads.internal.video.CustomEventVideo;
import com.galtalin.smaato.internal.settings.SmaatoSettingsMapper;

import java.util.Map;

public final class CustomEventVideoSmaato extends CustomEventVideo {

    /**
     * Used both as the log tag and as the name passed to every listener callback.
     */
    private final String logTag = CustomEventVideoSmaato.class.getSimpleName();

    /**
     * Every SDK callback checks this for null, because destroy clears it while the SDK may still
     * deliver events.
     */
    private CustomEventVideoListener listener;
    private long publisherId;
    private long adspaceId;
    private Video video;

    @Override
    @ProguardTarget
    protected void load(Context context,
                        CustomEventVideoListener customEventVideoListener,
                        Map<String, Object> localExtras,
                        Map<String, String> serverExtras,
                        XmAdSettings adSettings) {

        // Stored before validation so that the failure branch below can report through it.
        listener = customEventVideoListener;

        // Both ids must be present, not empty and consist of digits before they are parsed to
        // long below; anything else is treated as a load failure.
        boolean isValidExtra = !TextUtils.isEmpty(serverExtras.get("video_adspace_id")) && TextUtils.isDigitsOnly(serverExtras.get("video_adspace_id"))
                && !TextUtils.isEmpty(serverExtras.get("aNAppId")) && TextUtils.isDigitsOnly(serverExtras.get("aNAppId"));

        if (isValidExtra) {
            // Both strings passed the digit check, so parseLong receives a non-empty run of
            // digits; for example "12345" becomes 12345L.
            publisherId = Long.parseLong(serverExtras.get("aNAppId"));
            adspaceId = Long.parseLong(serverExtras.get("video_adspace_id"));
        } else {
            // Missing or non-numeric ids end the load here with no Video created, so a later show
            // only logs its not-ready message.
            listener.onVideoAdFailedToLoad(logTag, XmErrorCode.NETWORK_NO_FILL);
            return;
        }

        video = new Video(context);
        video.getAdSettings().setPublisherId(publisherId);
        video.getAdSettings().setAdspaceId(adspaceId);
        video.disableAutoClose(true);

        // Each callback logs and then forwards. onWillShow sends opened and then started playing.
        // onWillOpenLandingPage sends clicked and then left application, so the listener sees two
        // events for one SDK call.
        video.setVastAdListener(new VASTAdListener() {
            @Override
            public void onReadyToShow() {
                Log.d(logTag, "Smaato video ad loaded successfully.");

                if (listener != null) {
                    listener.onVideoAdLoaded(logTag);
                }
            }

            @Override
            public void onFailedToLoadAd() {
                Log.e(logTag, "Smaato video ad failed to load.");

                if (listener != null) {
                    listener.onVideoAdFailedToLoad(logTag, XmErrorCode.NETWORK_NO_FILL);
                }
            }

            @Override
            public void onWillShow() {
                Log.d(logTag, "Smaato video ad opened successfully.");

                if (listener != null) {
                    listener.onVideoAdOpened(logTag);
                    listener.onVideoAdStartedPlaying(logTag);
                }
            }

            @Override
            public void onWillClose() {
                Log.d(logTag, "Smaato video ad closed successfully.");

                if (listener != null) {
                    listener.onVideoAdClosed(logTag);
                }
            }

            @Override
            public void onWillOpenLandingPage() {
                Log.d(logTag, "Smaato video ad left application successfully.");

                if (listener != null) {
                    listener.onVideoAdClicked(logTag);
                    listener.onVideoAdLeftApplication(logTag);
                }
            }
        });

        // Settings are attached before the load call below, so they are already in place when
        // loading starts.
        video.setUserSettings(new SmaatoSettingsMapper().toUserSettings(adSettings));

        try {
            // No result is taken from this call; the outcome reaches the listener only through
            // onReadyToShow or onFailedToLoadAd.
            video.asyncLoadNewBanner();
        } catch (NoClassDefFoundError e) {
            listener.onVideoAdFailedToLoad(logTag, XmErrorCode.NETWORK_NO_FILL);
        }
    }

    @Override
    protected void show() {
        // Plays only once the SDK reports the video playable; otherwise (also after a failed load
        // or destroy, when video is null) it just logs and no listener callback fires.
        if (video != null && video.isVideoPlayable()) {
            video.show();
        } else {
            Log.e(logTag, "Tried to show a Smaato video ad before it finished loading. Please try again.");
        }
    }

    @Override
    protected void pause(Context context) {
        // Any call throws, so the caller must never pause this adapter.
        throw new UnsupportedOperationException("Smaato video ad does not provide pause method.");
    }

    @Override
    protected void resume(Context context) {
        throw new UnsupportedOperationException("Smaato video ad does not provide resume method.");
    }

    @Override
    protected void destroy(Context context) {
        // Once listener is null, each pending SDK callback becomes a no-op through its null check;
        // the VAST listener itself stays attached until onInvalidate.
        video = null;
        listener = null;
    }

    @Override
    protected void onInvalidate() {
        if (video != null) {
            // Detaches the callbacks so that later SDK events no longer run them; the video
            // reference itself is kept.
            video.setVastAdListener(null);
        }
    }

}
