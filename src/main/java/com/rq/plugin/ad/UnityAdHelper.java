/*
 * Shows Unity banner, interstitial and rewarded video ads for one activity through the base ad
 * helper interface. Initializing the SDK in onCreate is where loading starts: once it succeeds,
 * the banner, interstitial and video are each loaded. Later loads come from a show finishing or
 * failing, or from a failed load being retried. Two ready flags and the inherited banner flag
 * record what can be shown, and the show methods read them on the UI thread. All retries share one
 * Timer that waits ten seconds and then calls the load method again, which in turn posts its work
 * to the UI thread.
 */
package com.rq.plugin.ad;

import android.app.Activity;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.unity3d.ads.IUnityAdsInitializationListener;
import com.unity3d.ads.IUnityAdsLoadListener;
import com.unity3d.ads.IUnityAdsShowListener;
import com.unity3d.ads.UnityAds;
import com.unity3d.ads.UnityAdsShowOptions;
import com.unity3d.services.banners.BannerErrorInfo;
import com.unity3d.services.banners.BannerView;
import com.unity3d.services.banners.UnityBannerSize;

import java.util.Timer;
import java.util.TimerTask;

public class UnityAdHelper extends AdHelperBase {
    private static final String TAG = "UnityAdHelper";

    /**
     * Game ID given to UnityAds.initialize in onCreate, with test mode turned off.
     */
    private static final String mGameId = "YOUR_UNITY_GAME_ID";
    /**
     * Placement IDs; a load and its later show use the same constant, so the show plays the ad
     * that load prepared.
     */
    private static final String mBannerId = "Banner_Android";
    private static final String mInterstitialId = "Interstitial_Android";
    private static final String mVideoId = "Rewarded_Android";

    /**
     * Inner layout that holds the current BannerView; it is created on the first loadBanner and
     * reused afterwards, so null means no container has been added to the activity yet.
     */
    private LinearLayout mBannerLayout = null;
    /**
     * Newest banner, created hidden by each loadBanner; showBanner and hideBanner only toggle its
     * visibility.
     */
    private BannerView bannerView;
    /**
     * Set true by a successful load and cleared at the start of every load, so it reads false
     * while a request is in flight.
     */
    private boolean mVideoReady;
    private boolean mInterstitialReady;

    /**
     * One Timer thread serves banner, interstitial and video retries; each retry is a one-shot
     * task delayed by mReloadInterval, so a failed load is retried 10000 ms, that is 10 s, later.
     */
    protected Timer mTimer = new Timer();
    protected long mReloadInterval = 10000; // milliseconds

    @Override
    public void onCreate(Activity activity) {
        super.onCreate(activity);

        // Loads start only from the completion callback; a failed initialization is only logged,
        // so none of the three loads is started here.
        UnityAds.initialize(mActivity.getApplicationContext(), mGameId, false, new IUnityAdsInitializationListener() {
            @Override
            public void onInitializationComplete() {
                loadBanner();
                loadInterstitial();
                loadVideo();
            }

            @Override
            public void onInitializationFailed(UnityAds.UnityAdsInitializationError error, String message) {
                Log.e(TAG, "onInitializationFailed:" + message);
            }
        });

    }

    /**
     * Schedules loadBanner once after mReloadInterval; the task runs on the Timer thread, which is
     * why loadBanner itself posts to the UI thread.
     */
    private void reloadBanner() {
        mTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                loadBanner();
            }
        }, mReloadInterval);
    }

    private void loadBanner() {
        // Views must be built on the UI thread, and this method is also reached from the Timer
        // thread through reloadBanner.
        mActivity.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                // The first call builds a container added over the activity content; later calls
                // reuse it and drop the previous banner, so only one BannerView is attached at a
                // time.
                if (mBannerLayout == null) {
                    LinearLayout bannerContainer = new LinearLayout(mActivity);
                    bannerContainer.setGravity(Gravity.BOTTOM);
                    // The container fills the height and wraps the width, and with BOTTOM gravity
                    // on both the frame params and the LinearLayout the banner sits at the bottom
                    // centre of the screen.
                    FrameLayout.LayoutParams containerParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.MATCH_PARENT);
                    containerParams.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
                    mActivity.addContentView(bannerContainer, containerParams);
                    mBannerLayout = new LinearLayout(mActivity);
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    bannerContainer.addView(mBannerLayout, params);
                } else {
                    mBannerLayout.removeAllViews();
                }
                // The banner is requested at 320 by 50 and kept GONE so loading never shows it;
                // only showBanner makes it visible.
                bannerView = new BannerView(mActivity, mBannerId, new UnityBannerSize(320, 50));
                bannerView.setVisibility(View.GONE);
                bannerView.setListener(new BannerView.IListener() {
                    @Override
                    public void onBannerLoaded(BannerView bannerAdView) {
                        // Marks a banner as available; showBanner returns early while hasBanner()
                        // is false.
                        mHasBanner = true;
                    }

                    @Override
                    public void onBannerFailedToLoad(BannerView bannerAdView, BannerErrorInfo errorInfo) {
                        mHasBanner = false;
                        // Retries after 10 s by building a fresh BannerView; the failed one is
                        // removed in loadBanner's else branch.
                        reloadBanner();
                    }

                    @Override
                    public void onBannerClick(BannerView bannerAdView) {

                    }

                    @Override
                    public void onBannerLeftApplication(BannerView bannerView) {
                        // After a click takes the user out of the app, the banner is treated as
                        // used and a new one is loaded after the retry delay.
                        mHasBanner = false;
                        reloadBanner();
                    }
                });
                bannerView.load();
                mBannerLayout.addView(bannerView);
            }
        });

    }

    @Override
    public void showBanner(boolean top) {
        // The flag is checked on the calling thread before posting, and bannerView is null-checked
        // again on the UI thread in case no banner has been built.
        if (!hasBanner()) {
            return;
        }
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (bannerView != null) {
                    Log.e(TAG, "showBanner");
                    bannerView.setVisibility(View.VISIBLE);
                } else {
                    Log.e(TAG, "m_adView is null");
                }
            }
        });
    }

    @Override
    public void hideBanner() {
        // Runs regardless of the banner flag, so a banner that is still loading is also kept
        // hidden.
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (bannerView != null) {
                    bannerView.setVisibility(View.GONE);
                } else {
                    Log.e(TAG, "m_adView is null");
                }
            }
        });
    }

    @Override
    public void loadVideo() {
        // The flag is cleared before the post, so hasVideo reports false at once, even before the
        // UI thread starts the request.
        mVideoReady = false;
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                UnityAds.load(mVideoId, new IUnityAdsLoadListener() {
                    @Override
                    public void onUnityAdsAdLoaded(String placementId) {
                        Log.e(TAG, "video onUnityAdsAdLoaded");
                        mVideoReady = true;
                    }

                    @Override
                    public void onUnityAdsFailedToLoad(String placementId, UnityAds.UnityAdsLoadError error, String message) {
                        Log.e(TAG, "video onUnityAdsFailedToLoad:" + message);
                        mVideoReady = false;
                        // Failures retry every 10 s through reloadVideo with no limit, until a
                        // load succeeds.
                        reloadVideo();
                    }
                });
            }
        });
    }

    private void reloadVideo() {
        mTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                loadVideo();
            }
        }, mReloadInterval);
    }

    @Override
    public boolean hasVideo() {
        // Stays true from a successful load until the next loadVideo, which runs when a show
        // completes or fails, so it also reads true while an ad is playing.
        return mVideoReady;
    }

    @Override
    public void showVideo() {
        Log.e(TAG, "showVideo");
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Checked on the UI thread; when no video is ready the call does nothing and the
                // ad listener hears nothing.
                if (hasVideo()) {
                    UnityAds.show(mActivity, mVideoId, new UnityAdsShowOptions(), new IUnityAdsShowListener() {
                        @Override
                        public void onUnityAdsShowFailure(String placementId, UnityAds.UnityAdsShowError error, String message) {
                            Log.e(TAG, "video onUnityAdsShowFailure:" + message);
                            // The failed show is reported to the listener, then a new video load
                            // starts so a later call can succeed.
                            mAdListener.onAdShowFailed("Video");
                            loadVideo();
                        }

                        @Override
                        public void onUnityAdsShowStart(String placementId) {
                            Log.e(TAG, "video onUnityAdsShowStart");
                        }

                        @Override
                        public void onUnityAdsShowClick(String placementId) {
                            Log.e(TAG, "video onUnityAdsShowClick");
                        }

                        @Override
                        public void onUnityAdsShowComplete(String placementId, UnityAds.UnityAdsShowCompletionState state) {
                            Log.e(TAG, "video onUnityAdsShowComplete");
                            // Only a COMPLETED state counts as finishing the video; a skipped ad
                            // is reported as a failed show.
                            if (state.equals(UnityAds.UnityAdsShowCompletionState.COMPLETED)) {
                                mAdListener.onVideoAdFinished();
                            } else {
                                mAdListener.onAdShowFailed("Video");
                            }
                            // Every completion, rewarded or not, starts a fresh load, which first
                            // clears the ready flag.
                            loadVideo();
                        }
                    });
                }
            }
        });
    }

    private void loadInterstitial() {
        // Same clear-then-load pattern as loadVideo, with failures retried after 10 s through
        // reloadInterstitial.
        mInterstitialReady = false;
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                UnityAds.load(mInterstitialId, new IUnityAdsLoadListener() {
                    @Override
                    public void onUnityAdsAdLoaded(String placementId) {
                        Log.e(TAG, "Interstitial onUnityAdsAdLoaded");
                        mInterstitialReady = true;
                    }

                    @Override
                    public void onUnityAdsFailedToLoad(String placementId, UnityAds.UnityAdsLoadError error, String message) {
                        Log.e(TAG, "Interstitial onUnityAdsFailedToLoad:" + message);
                        mInterstitialReady = false;
                        reloadInterstitial();
                    }
                });
            }
        });
    }

    private void reloadInterstitial() {
        mTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                loadInterstitial();
            }
        }, mReloadInterval);
    }

    @Override
    public boolean hasInterstitial() {
        return mInterstitialReady;
    }

    @Override
    public void showInterstitial() {
        Log.e(TAG, "showInterstitial");
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Reads the field directly; when it is false nothing is shown and no listener call
                // is made.
                if (mInterstitialReady) {
                    UnityAds.show(mActivity, mInterstitialId, new UnityAdsShowOptions(), new IUnityAdsShowListener() {
                        @Override
                        public void onUnityAdsShowFailure(String placementId, UnityAds.UnityAdsShowError error, String message) {
                            Log.e(TAG, "Interstitial onUnityAdsShowFailure:" + message);
                            // Unlike the video path, a show failure is only logged and reloaded,
                            // with no listener call.
                            loadInterstitial();
                        }

                        @Override
                        public void onUnityAdsShowStart(String placementId) {
                            Log.e(TAG, "Interstitial onUnityAdsShowStart");
                        }

                        @Override
                        public void onUnityAdsShowClick(String placementId) {
                            Log.e(TAG, "Interstitial onUnityAdsShowClick");
                        }

                        @Override
                        public void onUnityAdsShowComplete(String placementId, UnityAds.UnityAdsShowCompletionState state) {
                            Log.e(TAG, "Interstitial onUnityAdsShowComplete");
                            loadInterstitial();
                        }
                    });
                    // onAdShow fires right after the show is requested, not from
                    // onUnityAdsShowStart, so it is reported even if the show later fails.
                    mAdListener.onAdShow("Interstitial");
                }
            }
        });
    }

    @Override
    public void onResume() {
        // Lifecycle methods only forward to the base class.
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
