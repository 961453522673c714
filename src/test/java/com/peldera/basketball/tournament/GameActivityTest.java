/*
 * Runs GameActivity under Robolectric against stub SDKs that log each call, then checks the log
 * lines per tag ("SDKAgent", "Unity", "Games", "FirebaseAnalytics"), toasts, dialogs and started
 * intents. Each test begins in start(), which resets the activity's static flags and the stub's
 * signed-in player, builds a resumed activity and clears the start-up log. Sign-in results arrive
 * through the client stub's onConnected, which is posted to the main looper, and toasts are posted
 * there too, so tests call idle() before checking them. State such as mGoogleApiClient, sReward
 * and the billing status is static on GameActivity, not held by the instance.
 */
package com.peldera.basketball.tournament;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Looper;
import android.util.Base64;
import android.view.ViewGroup;

import com.google.android.gms.games.Games;
import com.unity3d.player.UnityPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;

/**
 * GameActivity as Android starts it, its methods called as Unity's scripts call them.
 */
@RunWith(RobolectricTestRunner.class)
public class GameActivityTest {

    /**
     * Drives the lifecycle: tests call pause, stop, restart and destroy on it after setup() has
     * created, started and resumed the activity.
     */
    private ActivityController<GameActivity> controller;
    private GameActivity activity;

    @Before
    public void start() {
        // These fields are static, so they are set here to keep one test's values from leaking
        // into the next.
        GameActivity.mIsAutoLogin = true;
        GameActivity.mIsLoginFromLB = false;
        // With no name, the Games stub's getCurrentPlayer returns null, so sign-in reports "New
        // Player" unless a test names one.
        Games.Players.signedInName = null;
        controller = Robolectric.buildActivity(GameActivity.class).setup();
        activity = controller.get();
        // Drops the start-up lines (SDK creation, onLoadAds, the home interstitial) so each test
        // sees only what it triggers.
        ShadowLog.clear();
    }

    private static List<String> logs(String tag) {
        List<String> messages = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            messages.add(item.msg);
        }
        return messages;
    }

    /**
     * Runs the tasks posted to the main looper, such as the client stub's onConnected and posted
     * toasts.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Takes the next intent off the shadow's queue, so each call returns a later one, or null when
     * none is left.
     */
    private Intent nextStarted() {
        return shadowOf(activity).getNextStartedActivity();
    }

    // ---------------------------------------------------------------- the start and the build

    @Test
    public void startsFromTheLauncherIntentAndItsStringsResolve() {
        // Resolves the manifest's launcher activity, as the home screen would.
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        GameActivity launched = (GameActivity) Robolectric.buildActivity(
                GameActivity.class, launch).setup().get();

        assertEquals(GameActivity.class.getName(), launch.getComponent().getClassName());
        assertTrue(((ViewGroup) launched.findViewById(android.R.id.content)).getChildAt(0) instanceof UnityPlayer);
        assertEquals("Basketball Tournament", launched.getString(R.string.app_name));
        assertEquals(launched.getPackageName(), launched.getString(R.string.package_name));
        assertEquals("levels", launched.getString(R.string.leaderboard_levels));
        assertEquals("none", launched.getString(R.string.base64EncodedPublicKey));
    }

    @Test
    public void startSetsUpTheSdksAndLifecycleReachesTheAdSdk() {
        // Clears and rebuilds so the start-up lines, which start() drops, are captured.
        ShadowLog.clear();
        controller = Robolectric.buildActivity(GameActivity.class).setup();

        // The Firebase stub logs once per getInstance, so exactly one line means it was made once.
        assertEquals(1, logs("FirebaseAnalytics").size());
        assertNotNull(GameActivity.mGoogleApiClient);
        assertNotNull(GameActivity.mBillingP);
        assertEquals(List.of("onCreate", "onLoadAds", "showInterstitial home", "onResume"), logs("SDKAgent"));

        // stop adds no line, because the SDKAgent stub has no stop call; only onPause and
        // onDestroy follow.
        controller.pause().stop().destroy();
        assertEquals(List.of("onCreate", "onLoadAds", "showInterstitial home", "onResume", "onPause", "onDestroy"),
                logs("SDKAgent"));
    }

    // ---------------------------------------------------------------- ads

    @Test
    public void bannerShowsHidesAndMoves() {
        activity.showBanner(true);
        activity.showBanner(false);
        activity.showBannerToTop(true);
        activity.showBannerToTop(false);
        // Gravity.TOP is 48 and Gravity.BOTTOM is 80, so showBannerToTop(true) places the banner
        // at the top and false at the bottom.
        assertEquals(List.of("showBanner", "hideBanner", "showBanner gravity 48", "showBanner gravity 80"),
                logs("SDKAgent"));
    }

    @Test
    public void interstitialPagesAndPauseInterstitial() {
        // The pause interstitial goes through the two-argument call, page "pass" with delay 0.
        activity.showPauseInterstitial(1);
        assertEquals(List.of("showInterstitial pass 0"), logs("SDKAgent"));
        assertEquals("pause", activity.GetInterstitialPage(0));
        assertEquals("win", activity.GetInterstitialPage(1));
        assertEquals("lose", activity.GetInterstitialPage(2));
        // Index 7, past the three named pages, also gives "win".
        assertEquals("win", activity.GetInterstitialPage(7));
    }

    @Test
    public void nativeAdTakesSizeBeforePosition() {
        // Arguments are x, y, width, height; the stub logs width, height, x, y and page, so 10,
        // 20, 300, 250 becomes "showNative 300 250 10 20 pause".
        activity.showNativeAds(10, 20, 300, 250);
        activity.hideNativeAds();
        assertEquals(List.of("showNative 300 250 10 20 pause", "hideNative"), logs("SDKAgent"));
    }

    @Test
    public void offerAndMoreGames() {
        activity.showOffer();
        activity.showMore();
        assertEquals(List.of("showOffer", "showMore"), logs("SDKAgent"));
    }

    @Test
    public void rewardedVideoMessagesFollowTheType() {
        activity.checkHasVideo();
        for (int type = 0; type <= 4; type++) {
            // The stub's showVideo calls onRewarded and onAdClosed at once, so each reward message
            // is logged without idle().
            activity.showVideo(type, 50);
        }
        // Five calls give four messages, so one type sends nothing; relive and double-up carry the
        // value 50.
        assertEquals(List.of("GlobalData.OnMessageCheckVideo true",
                "GlobalData.OnMessageVideoReward 0",
                "GlobalData.OnMessageVideoReward 1",
                "GlobalData.OnMessageVideoRelive 50",
                "GlobalData.OnMessageVideoDoubleUp 50"), logs("Unity"));
    }

    @Test
    public void withoutAdsThereIsNoVideoRewardOrIcon() {
        // Destroy runs SDKAgent.onDestroy, which clears the stub's loaded flag, so every has-check
        // after it is false.
        controller.pause().stop().destroy();
        ShadowLog.clear();

        activity.checkHasVideo();
        activity.showVideo(3, 80);
        activity.showNativeAds(1, 2, 3, 4);
        activity.showIcon(100, 60, 300, 200);
        assertEquals(List.of("GlobalData.OnMessageCheckVideo false"), logs("Unity"));
        // No SDKAgent line means video, native and icon are not shown once their has-checks fail.
        assertTrue(logs("SDKAgent").isEmpty());
        assertEquals(0, activity.hasIcon());
    }

    @Test
    public void iconIsPlacedByItsCentre() {
        // Arguments are width, height and centre x, y; the corner is the centre less half the
        // size: 300 - 100/2 = 250 and 200 - 60/2 = 170.
        activity.showIcon(100, 60, 300, 200);
        activity.hideIcon();
        assertEquals(List.of("showIcon 100 60 250 170", "hideIcon"), logs("SDKAgent"));
        assertEquals(1, activity.hasIcon());
    }

    @Test
    public void exitPromptNoKeepsTheGameExitClosesIt() {
        activity.onBackPressed();
        assertFalse(activity.isFinishing());

        // exitGame opens the stub's exit dialog, whose No button calls onNo and whose Exit button
        // calls onExit.
        activity.exitGame();
        AlertDialog prompt = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("No", prompt.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
        prompt.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        // Runs anything the button handler posted before finishing is checked.
        idle();
        assertFalse(activity.isFinishing());

        activity.exitGame();
        prompt = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Exit", prompt.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
        prompt.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(activity.isFinishing());
    }

    // ---------------------------------------------------------------- Play Games

    @Test
    public void signInSendsLoginAndPlayerName() {
        Games.Players.signedInName = "Ann";
        activity.googleLogin();
        // Still 0 here: the client stub posts onConnected, so the login is reported only after
        // idle().
        assertEquals(0, activity.googleLoginStatus());
        idle();
        assertEquals(1, activity.googleLoginStatus());
        assertEquals(List.of("GlobalData.OnMessageGoogleLogin true", "GlobalData.OnMessageGoogleUserName Ann"),
                logs("Unity"));

        // A second login while signed in only shows a toast.
        activity.googleLogin();
        assertEquals("You've already logged in Google Play.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void signInWithNoPlayerSendsNewPlayer() {
        activity.googleLogin();
        idle();
        assertTrue(logs("Unity").contains("GlobalData.OnMessageGoogleUserName New Player"));
    }

    @Test
    public void logoutSignsOutAndTurnsAutoLoginOff() {
        activity.AutoLogin(true);
        activity.googleLogin();
        idle();
        // Besides signing out, logout stores auto-login off, which GetIsAutoLogin reports below.
        activity.googleLogout();

        assertEquals(List.of("signOut"), logs("Games"));
        assertFalse(GameActivity.mGoogleApiClient.isConnected());
        assertEquals(0, activity.googleLoginStatus());
        assertFalse(activity.GetIsAutoLogin());
    }

    @Test
    public void autoLoginRunsOnceAndOnlyWhenStoredTrue() {
        // Stored off: the restart below does not connect even with the static flag set true.
        activity.AutoLogin(false);
        GameActivity.mIsAutoLogin = true;
        controller.pause().stop().restart();
        assertFalse(GameActivity.mGoogleApiClient.isConnected());

        activity.AutoLogin(true);
        // Stored on: the restart connects; the stub reports connected at once, but status becomes
        // 1 only after idle().
        controller.stop().restart();
        assertTrue(GameActivity.mGoogleApiClient.isConnected());
        idle();
        assertEquals(1, activity.googleLoginStatus());

        // Stop disconnects and resets the status, and the next restart does not sign in again, so
        // auto-login happens once.
        controller.stop();
        assertFalse(GameActivity.mGoogleApiClient.isConnected());
        assertEquals(0, activity.googleLoginStatus());
        controller.restart();
        assertFalse(GameActivity.mGoogleApiClient.isConnected());
    }

    @Test
    public void signInResolutionConnectsAndOpensThePendingLeaderboards() {
        GameActivity.mIsLoginFromLB = true;
        // 6001 with RESULT_OK counts as a finished sign-in resolution: the activity connects and,
        // as the leaderboard flag is set, opens leaderboards with request 5001.
        activity.onActivityResult(6001, Activity.RESULT_OK, null);
        idle();
        assertEquals(1, activity.googleLoginStatus());
        assertEquals(5001, shadowOf(activity).getNextStartedActivityForResult().requestCode);
    }

    @Test
    public void leaderboardsOpenOnConnectAfterSignInAndTheFlagClears() {
        // Not yet connected, so the call sets the flag and starts sign-in instead of opening the
        // leaderboards.
        activity.googleLB();
        assertTrue(GameActivity.mIsLoginFromLB);
        assertNull(nextStarted());
        idle();

        // onConnected, run by idle(), opens the pending leaderboards and clears the flag.
        assertFalse(GameActivity.mIsLoginFromLB);
        ShadowActivity.IntentForResult shown = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Games.LeaderboardsApi.ACTION_SHOW_LEADERBOARDS, shown.intent.getAction());
        assertEquals(5001, shown.requestCode);

        // Once connected, the leaderboards open at once.
        activity.googleLB();
        assertEquals(5001, shadowOf(activity).getNextStartedActivityForResult().requestCode);

        // Scores go to the leaderboard whose id is the leaderboard_levels string, "levels".
        activity.googleUploadLB(1200, 0);
        assertEquals(List.of("submitScore levels 1200"), logs("Games"));
    }

    // ---------------------------------------------------------------- share and store

    @Test
    public void shareAndStoreLinks() {
        String pkg = activity.getPackageName();
        activity.googleShare();
        Intent share = nextStarted();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("Basketball Tournament - Play Free!", share.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("Tap market://details?id=" + pkg + " to start.", share.getStringExtra(Intent.EXTRA_TEXT));

        activity.googleLike();
        Intent like = nextStarted();
        assertEquals("market://details?id=" + pkg, like.getDataString());
        // No package is set, so any app that handles market addresses may open it; viewInMarket
        // below names the app.
        assertNull(like.getPackage());

        activity.viewInMarket(activity, "com.other.game", "com.android.vending");
        Intent market = nextStarted();
        assertEquals("market://details?id=com.other.game", market.getDataString());
        assertEquals("com.android.vending", market.getPackage());

        activity.facebookLike();
        assertEquals("https://fanpage.example/game/", nextStarted().getDataString());
    }

    // ---------------------------------------------------------------- billing

    @Test
    public void billingBeforeItIsReadyFailsWithAToast() {
        // Called before billing setup has finished: status 2 comes at once and the toast is
        // posted, so it shows after idle().
        activity.InitBillData();
        activity.DoBilling("iap_1");
        assertEquals(2, GameActivity.GetBillingStatus());
        idle();
        assertEquals("In-app billing service is unavailable, please upgrade Android Market/Play to new version.",
                ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void billingOnceReadyLeavesThePurchaseUnpaid() throws Exception {
        // Polls up to 100 times, about 2 seconds in all, running posted tasks and sleeping until
        // billing setup sets mIsInit.
        for (int i = 0; i < 100 && !readyFlag(); i++) {
            idle();
            Thread.sleep(20);
        }
        assertTrue(readyFlag());
        activity.DoBilling("iap_2");
        // A purchase started once billing is ready leaves status 0 and sends Unity nothing.
        assertEquals(0, GameActivity.GetBillingStatus());
        assertTrue(logs("Unity").isEmpty());
        activity.onActivityResult(32459, Activity.RESULT_CANCELED, null); // the library's purchase request
        assertEquals(0, GameActivity.GetBillingStatus());
    }

    private static boolean readyFlag() throws Exception {
        // mIsInit is private and static, hence reflection and get(null).
        Field init = GameActivity.class.getDeclaredField("mIsInit");
        init.setAccessible(true);
        return (Boolean) init.get(null);
    }

    // ---------------------------------------------------------------- analytics, prices, misc

    @Test
    public void umengCallsReachTheSdkWithTheGivenValues() {
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        // The umeng methods print their values to standard output; the test captures it and
        // restores it in finally even if a call throws.
        System.setOut(new PrintStream(printed, true));
        try {
            activity.umengOnEventValue("match", "level", "3", 120);
            activity.umengStartLv("lv3");
            activity.umengFailLv("lv3", "time");
            activity.umengFinishLv("lv4");
            activity.umengSetPlayerLevel(7);
            activity.umengPay(0.99f, "coins", 2);
            activity.umengUse("ball", 1);
            activity.umengBuy("ball", 2, 30);
        } finally {
            System.setOut(out);
        }
        // Dropping carriage returns lets the checks hold where println writes "\r\n".
        String lines = printed.toString().replace("\r", "");
        assertTrue(lines.contains("match\nlevel\n3\n120\n"));
        assertTrue(lines.contains("====umengStartLv====\nlv3\n"));
        assertTrue(lines.contains("====umengFailLv====\nlv3\n"));
        assertTrue(lines.contains("====umengFinishLv====\nlv4\n"));
        assertTrue(lines.contains("====umengSetPlayerLevel====\n7\n"));
        assertTrue(lines.contains("====umengPay====\n0.99\ncoins\n2\n"));
        assertTrue(lines.contains("====umengUse====\nball\n1\n"));
    }

    @Test
    public void pricesFollowTheTable() {
        assertEquals(0.99f, activity.getProductPrice("iap_1"), 0);
        assertEquals(99.99f, activity.getProductPrice("iap_6"), 0);
        assertEquals(19.99f, activity.getProductPrice("iap_10"), 0);
        // iap_13 gives 0, and prices do not follow the id's number: iap_6 costs more than iap_10.
        assertEquals(0f, activity.getProductPrice("iap_13"), 0);
    }

    @Test
    public void messageToastHashKeyAndReward() throws Exception {
        GameActivity.PostMsg("Saved!");
        // PostMsg posts its toast to the main looper, so it appears only after idle().
        idle();
        assertEquals("Saved!", ShadowToast.getTextOfLatestToast());

        // The package has no signatures yet, so there is no hash key.
        assertNull(activity.getHashKey());
        Signature signature = new Signature(new byte[] {1, 2, 3});
        PackageInfo info = shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName());
        info.signatures = new Signature[] {signature};
        // The expected key is the SHA-1 of the signature bytes in Base64 with DEFAULT flags, which
        // add a trailing newline.
        String expected = Base64.encodeToString(MessageDigest.getInstance("SHA-1").digest(new byte[] {1, 2, 3}), Base64.DEFAULT);
        assertEquals(expected, activity.getHashKey());

        // sReward is static and set directly; GoogleResetReward puts it back to 0.
        GameActivity.sReward = 5;
        assertEquals(5, GameActivity.GoogleGetReward());
        GameActivity.GoogleResetReward();
        assertEquals(0, GameActivity.GoogleGetReward());
    }
}
