/*
 * Gives the app one shared entry point, the static instance, that passes ad, share, store, rank
 * and lifecycle calls on to AdSdk.appHolder or helper classes. start must run first because it
 * stores the Activity. Most methods use that Activity to post their work onto the UI thread. Each
 * posted call catches and logs its own exception, so a failing SDK call never reaches the caller.
 * Because the work runs later, the show methods return fixed values rather than real outcomes.
 * Setters, queries and lifecycle forwarders run directly on the caller's thread.
 */
package com.calvolio.ad;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Application;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Build;
import android.util.Base64;
import android.util.Log;
import android.view.View;

import com.rank.AdEventSender;
import com.facebook.ads.AdSettings;
import com.calvolio.ad.util.DefaultConfig;
import com.calvolio.ad.util.Logger;
import com.calvolio.ad.util.ShareHelper;

import java.security.MessageDigest;
import java.util.Hashtable;

public class AdPlugin {

    private static final String TAG = "AdPlugin";
    /**
     * The constructor is private, so every caller shares this one eagerly created instance.
     */
    public static AdPlugin inst = new AdPlugin();
    /**
     * Stored by setAdEventListener; this class only holds the reference and never calls it.
     */
    public AdEventListener mAdEventListener;
    /**
     * Set by start. Every method that posts to the UI thread dereferences it first, so calling one
     * before start throws NullPointerException on the caller's thread, outside any try block.
     */
    public Activity mActivity;


    /**
     * Passed through unchanged to the reward, video and short video show calls; the holder decides
     * what the int result means.
     */
    public interface adShowListener {
        void onShowFinish(int result);
    }

    public interface AdEventListener {
        void onEvent(String eventName);
    };

    /**
     * A predicate that decides from a location string whether an interstitial may be shown now.
     */
    public interface InterstitialShowLogic {
        boolean isShowTime(String location);
    }

    private AdPlugin() {
    }

    /**
     * The Activity is assigned before posting, so the posted runnable and every later call see the
     * same Activity.
     */
    public void start(final Activity act) {
        this.mActivity = act;
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    AdSdk.appHolder.start(mActivity);
                } catch (Exception e) {
                    Logger.error(TAG, " start exception:" + e.getMessage());
                }
            }
        });
    }

    /**
     * Runs synchronously and does not touch mActivity, so it can be called before start, for
     * example with the Application.
     */
    public void initXmedia(Application app, String aid, String cid) {
        AdSdk.appHolder.init(app, aid, cid);
    }

    /**
     * Matching ignores case, and "fb" and "facebook" are treated the same. Only those two and
     * admob use deviceId. An unrecognised type changes nothing. The flags are static and nothing
     * here clears them.
     */
    public void setModeTestEnable(String type, String deviceId){
        if ("fb".equalsIgnoreCase(type) || "facebook".equalsIgnoreCase(type)) {
            TestModeConfig.facebookTestMode = true;
            AdSettings.addTestDevice(deviceId);
        } else if ("admob".equalsIgnoreCase(type)) {
            TestModeConfig.admobTestMode = true;
            TestModeConfig.admobTestDeviceId = deviceId;
        } else if ("vungle".equalsIgnoreCase(type)) {
            TestModeConfig.vungleTestMode = true;
        } else if ("unity".equalsIgnoreCase(type)) {
            TestModeConfig.unityTestMode = true;
        } else if ("adcolony".equalsIgnoreCase(type)) {
            TestModeConfig.adcolonyTestMode = true;
        } else if ("youapp".equalsIgnoreCase(type)) {
            TestModeConfig.youappTestMode = true;
        }
    }

    /**
     * 设置默认配置项
     */
    public void setDefaultConfig(Activity act, String marketUrl, String xmediaUrl, String statsUrl, String upgradeUrl) {
        DefaultConfig.init(act, marketUrl, xmediaUrl, statsUrl, upgradeUrl);
    }
    /**
     * 设置广告日志级别
     */
    public void setLogLevel(int level){
        AdSdk.appHolder.setLogLevel(level);
    }

    public void setAdEventListener(AdEventListener listener) {
        this.mAdEventListener = listener;
    }

    /**
     * The table is captured by reference. A change the caller makes before the posted runnable
     * runs is therefore what the holder sees.
     */
    public void setControls(final Hashtable<String, Integer> controls) {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    AdSdk.appHolder.setControls(controls);
                } catch (Exception e) {
                    Logger.error(TAG, " setControls exception:" + e.getMessage());
                }
            }
        });
    }

    /**
     * Writes the holder's fields directly on the caller's thread; whetherReport plays no part
     * here.
     */
    public void setDataEye(String aid, String chanelId, boolean whetherReport) {
        AdSdk.appHolder.dataEyeAppId = aid;
        AdSdk.appHolder.dataEyeChannel = chanelId;
    }

    /**
     * The app id is always overwritten, even with null. The channel is replaced only when the
     * argument is non-empty, so a null or "" keeps the value already held.
     */
    public void setTj(String aid, String chanelId, boolean whetherReport) {
        AdSdk.appHolder.tjAppId      = aid;
        if(chanelId != null && !chanelId.isEmpty()) {
            AdSdk.appHolder.tjChannel = chanelId;
        }
    }

    public void setBannerPos(final int bannerGravityInParent, final int bannerAlign) {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    AdSdk.appHolder.setBannerPos(bannerGravityInParent, bannerAlign);
                } catch (Exception e) {
                    Logger.error(TAG, " setBannerPos exception:" + e.getMessage());
                }
            }
        });
    }

    public void hideBanner() {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    AdSdk.appHolder.hideBanner();
                } catch (Exception e) {
                    Logger.error(TAG, " hideBanner exception:" + e.getMessage());
                }
            }
        });
    }

    public void showBanner() {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    AdSdk.appHolder.showBanner();
                } catch (Exception e) {
                    Logger.error(TAG, " showBanner exception:" + e.getMessage());
                }
            }
        });
    }

    /**
     * Returns true as soon as the work is posted, whatever the holder later does. act goes to the
     * holder, but the posting itself uses mActivity.
     */
    public boolean showNative(final Activity act, final int width,
                              final int height, final int x, final int y) {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    AdSdk.appHolder.showNative(act, width, height, x, y);
                } catch (Exception e) {
                    Logger.error(TAG, " show native exception:" + e.getMessage());
                }
            }
        });
        return true;
    }

    public void hideNative() {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    AdSdk.appHolder.hideNative();
                } catch (Exception e) {
                    Logger.error(TAG, " hide native exception:" + e.getMessage());
                }
            }
        });
    }

    public void showSplashInterstitial() {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    AdSdk.appHolder.showSplashInterstitial();
                } catch (Exception e) {
                    Logger.error(TAG, " showSplashInterstitial exception:" + e.getMessage());
                }
            }
        });
    }

    public void showOwnInterstitial() {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    AdSdk.appHolder.showOwnInterstitial();
                } catch (Exception e) {
                    Logger.error(TAG, " showOwnInterstitial exception:" + e.getMessage());
                }
            }
        });
    }

    /**
     * Same as showInterstitial with a null location.
     */
    public int showInterstitial() {
        return showInterstitial(null);
    }

    public int showInterstitial(final String location) {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    AdSdk.appHolder.showInterstitial(location);
                } catch (Exception e) {
                    Logger.error(TAG, " showInterstitial exception:" + e.getMessage());
                }
            }
        });
        // Always 0: the show runs later on the UI thread, so its outcome is not known here.
        return 0;
    }

    public boolean canShowRewardInterstitial(){
        // Queried synchronously on the caller's thread. An exception from the holder propagates,
        // unlike the posted calls.
        return AdSdk.appHolder.canShowRewardInterstitial();
    }

    public boolean showRewardInterstitial(final adShowListener listener) {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    AdSdk.appHolder.showRewardInterstitial(listener);
                } catch (Exception e) {
                    Logger.error(TAG, " showRewardInterstitial exception:" + e.getMessage());
                }
            }
        });
        return true;
    }

    public boolean canShowVideo(boolean isReward) {
        // Like canShowRewardInterstitial, this is not wrapped in a catch.
        return AdSdk.appHolder.canShowVideo(isReward);
    }

    public boolean showVideoAd(final adShowListener listener, final boolean isReward) {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    AdSdk.appHolder.showVideoAd(listener, isReward);
                } catch (Exception e) {
                    Logger.error(TAG, " showVideoAd exception:" + e.getMessage());
                }
            }
        });
        return true;
    }

    public boolean canShowShortVedio() {
        // Unlike the other availability checks, a failure here is logged and reported as false.
        try {
            return AdSdk.appHolder.canShowShortVideo();
        } catch (Exception e) {
            Logger.error(TAG, " canShowShortVedio exception:" + e.getMessage());
            return false;
        }
    }

    public boolean showShortVedioAd(final adShowListener listener) {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    AdSdk.appHolder.showShortVideoAd(listener);
                } catch (Exception e) {
                    Logger.error(TAG, " showShortVedio exception:" + e.getMessage());
                }
            }
        });
        return true;
    }

    /**
     * 显示或关闭退出界面
     */
    public void switchQuitViewInUIThread() {
        // No UI thread hop. The holder is called on whatever thread invokes this, so the caller
        // must already be on the UI thread.
        try {
            AdSdk.appHolder.switchQuitView();
        } catch (Exception e) {
            Logger.error(TAG, " switchQuitViewInUIThread exception:" + e.getMessage());
        }
    }

    public void showMoreApps() {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    AdSdk.appHolder.showMoreApps();
                } catch (Exception e) {
                    Logger.error(TAG, " showMoreApps exception:" + e.getMessage());
                }
            }
        });
    }

    public void share(final String name) {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    ShareHelper.share(mActivity, name);
                } catch (Exception e) {
                    Logger.error(TAG, " share exception:" + e.getMessage());
                }
            }
        });
    }

    /**
     * Opens this app's own store page, so the user can rate it.
     */
    public void rate() {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    // The app's own package name is used, so this opens the current app's listing
                    // at the configured market URL.
                    ShareHelper.openStore(mActivity, mActivity.getPackageName(), DefaultConfig.getMarketUrl());
                } catch (Exception e) {
                    Logger.error(TAG, " rate exception:" + e.getMessage());
                }
            }
        });
    }

    public void viewAppInMarket(final String pkgName) {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    ShareHelper.openStore(mActivity, pkgName, DefaultConfig.getMarketUrl());
                } catch (Exception e) {
                    Logger.error(TAG, " viewAppInMarket exception:" + e.getMessage());
                }
            }
        });
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    public void hideSystemUI() {
        // The immersive sticky flag only exists from API 19, so older devices leave the system UI
        // unchanged.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            int i = View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_FULLSCREEN;
            // Sticky immersive mode: a swipe shows the bars briefly, then they hide again without
            // the app clearing any flags.
            mActivity.getWindow().getDecorView().setSystemUiVisibility(i
                    | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        }
    }

    /**
     * Each signing certificate is digested with SHA and Base64 encoded. With DEFAULT flags the
     * output ends in a newline. The loop overwrites keyHash, so with several signatures only the
     * last one's value is returned. The result is null if the lookup or the digest fails.
     */
    public String getHashKey() {
        String keyHash = null;
        try {
            PackageInfo info = mActivity.getPackageManager().getPackageInfo(mActivity.getPackageName(), PackageManager.GET_SIGNATURES);
            for (Signature signature : info.signatures) {
                MessageDigest md = MessageDigest.getInstance("SHA");
                md.update(signature.toByteArray());
                keyHash = Base64.encodeToString(md.digest(), Base64.DEFAULT);
                Log.d("AdPlugin", "keyHash:" + keyHash);
            }
        } catch (Exception e) {
            Log.e("AdPlugin", "getKeyHash:" + e.getMessage());
        }
        return keyHash;
    }

    /**
     * Forwarded straight to AdEventSender; it does not need mActivity or the UI thread.
     */
    public void postRank(final String board, final double score) {
        AdEventSender.postRank(board, score);
    }

    public void getRank(final String board, final int rankType, final int page, final int pageSize) {
        AdEventSender.getRank(board, rankType, page, pageSize);
    }

    /**
     * The lifecycle forwarders run on the caller's thread with no catch, so a holder exception
     * reaches the Activity callback.
     */
    public void onStart() {
        AdSdk.appHolder.onStart();
    }

    public void onResume() {
        AdSdk.appHolder.onResume();
    }

    public void onPause() {
        AdSdk.appHolder.onPause();
    }

    public void onStop() {
        AdSdk.appHolder.onStop();
    }

    public void onDestroy() {
        AdSdk.appHolder.onDestroy();
    }

    public boolean onBackPressed() {
        // True when the holder consumed the back press, for example by handling its quit view.
        return AdSdk.appHolder.onBackPressed();
    }

    public String getLanguage(){
        // Returns the language's display name in the device's default locale, such as "English",
        // not a code like "en".
        return mActivity.getResources().getConfiguration().locale.getDisplayLanguage();
    }

}
