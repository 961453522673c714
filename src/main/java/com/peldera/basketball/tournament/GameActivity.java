/*
 * Hosts the Unity game and bridges its calls to the ad SDK (SDKAgent), Google Play Games sign-in
 * and leaderboards, in-app billing and analytics. Results go back to the Unity object "GlobalData"
 * through UnityPlayer.UnitySendMessage. onCreate stores the activity in static fields, builds the
 * Games client and billing processor, and registers the ad listeners, and most later public
 * methods rely on those statics being set. Sign-in state lives in mGoogleLoginStatus: connected
 * sets it to 1, and the suspend, failure, logout and stop paths reset it to 0. Billing success is
 * sent as a message and also kept in the polled static mIAPStatus. Video rewards depend on
 * showVideo storing the type and amount before the ad's reward callback fires.
 */
package com.peldera.basketball.tournament;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;
import android.view.Gravity;
import android.widget.Toast;

import com.anjlab.android.iab.v3.BillingProcessor;
import com.anjlab.android.iab.v3.TransactionDetails;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.Player;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.nextstep.sdk.AdListener;
import com.nextstep.sdk.ExitListener;
import com.nextstep.sdk.GDPRListener;
import com.nextstep.sdk.IconClickListener;
import com.nextstep.sdk.SDKAgent;
import com.nextstep.sdk.TaskActiveListener;
import com.nextstep.sdk.ads.model.AdBase;
import com.umeng.analytics.MobclickAgent;
import com.umeng.analytics.game.UMGameAgent;
import com.unity3d.player.UnityPlayer;

import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Map;

/**
 * The activity is its own GoogleApiClient callback, so the client built in initGooglePlus reports
 * connect, suspend and failure straight to onConnected, onConnectionSuspended and
 * onConnectionFailed.
 */
public class GameActivity extends UnityPlayerActivity implements
        GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener {
    private String Tag = "Basketball Tournament";

    /**
     * share and viewInMarket append a package name to this prefix to form a store link.
     */
    public static final String GOOGLE_MARKET_PREFIX = "market://details?id=";

    /**
     * Set in onCreate, so calls that arrive before onCreate have no activity to work with. The
     * field is static so that static methods such as PostMsg can reach the activity.
     */
    private static Activity mInstance = null;
    private static Context mContext = null;

    /**
     * Built once in initGooglePlus and then shared by the login, leaderboard, result and lifecycle
     * methods.
     */
    public static GoogleApiClient mGoogleApiClient = null;
    /**
     * googleLB sets this when it has to connect first, so that connected opens the leaderboards
     * once sign-in completes. connected clears it afterwards.
     */
    public static Boolean mIsLoginFromLB = false;
    /**
     * Allows a single auto-connect from onStart. Because the field is static, it stays false
     * across activity recreation within the same process.
     */
    public static Boolean mIsAutoLogin = true;
    /**
     * 0 means not signed in and 1 means signed in. Unity reads it through googleLoginStatus.
     */
    public int mGoogleLoginStatus = 0;

    /**
     * Created in InitBillData and released in onDestroy.
     */
    protected static BillingProcessor mBillingP = null;
    /**
     * DoBilling resets it to 0 on each attempt, and a handler callback or the not-initialised path
     * then sets it. Unity polls it through GetBillingStatus.
     */
    public static int mIAPStatus = 0; //0 = nothing, 1 = success, 2 = failed

    /**
     * Becomes true only in onBillingInitialized. Until then DoBilling refuses to start a purchase.
     */
    private static boolean mIsInit = false;
    private FirebaseAnalytics mFirebaseAnalytics; //FireBase

    //ads
    private int mVideoType = 0;
    /**
     * showVideo stores mVideoType and mVideoReward. onRewarded reads them to choose which message
     * to send back and with what amount.
     */
    private int mVideoReward = 0;

    private Player mPlayer = null;

    // google leader board
    public static int[] Leaderboard_ids = {
            R.string.leaderboard_levels
    };

    //google reward
    public static int sReward = 0;

    /**
     * Every UnitySendMessage call targets this game object name, so the Unity scene needs an
     * object with this name that has the named handler methods.
     */
    private String UnityObject = "GlobalData";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        UMGameAgent.init(this);

        // The statics are set before InitBillData runs, because it reads the public key through
        // mInstance.
        mInstance = this;
        mContext = this;

        initGooglePlus();
        InitBillData();

        // The listeners are registered before SDKAgent.onCreate, so they are already in place when
        // the SDK starts.
        SDKAgent.setTaskActivedListener(mTaskActiveListener);
        SDKAgent.setAdListener(mAdListener);
        SDKAgent.setGDPRListener(gdprListener);
        SDKAgent.onCreate(this);

        // onCreate runs on the UI thread, where runOnUiThread executes the action at once. The ads
        // therefore load before the next line asks for the "home" interstitial.
        mInstance.runOnUiThread(new Runnable() {
            @Override
            public void run() {

                SDKAgent.onLoadAds(mInstance);
            }
        });
        SDKAgent.showInterstitial("home");
    }

    private TaskActiveListener mTaskActiveListener = new TaskActiveListener() {
        @Override
        public void onReward(Context context, int reward) {
        }
    };

    /**
     * "SHA" is SHA-1, so each signing certificate gives a 20-byte digest. Base64.DEFAULT encodes
     * that as 28 characters plus a trailing newline.
     */
    public String getHashKey() {
        PackageInfo packageInfo = null;
        try {
            // Looks up the package named by the package_name string resource rather than
            // getPackageName(). Any lookup exception makes the method return null.
            packageInfo = mInstance.getPackageManager().getPackageInfo(getResources().getString(R.string.package_name), PackageManager.GET_SIGNATURES);
        } catch (Exception e) {
            return null;
        }
        if (packageInfo == null || packageInfo.signatures == null) {
            return null;
        }
        // the hash of the last signature is returned
        String key = null;
        for (Signature signature : packageInfo.signatures) {
            try {
                MessageDigest md = MessageDigest.getInstance("SHA");
                md.update(signature.toByteArray());
                key = Base64.encodeToString(md.digest(), Base64.DEFAULT);
                Log.d("KeyHash:", key);
            } catch (Exception e) {
                // A digest failure ends the loop. The method then returns the key from an earlier
                // signature, or null if the very first one failed.
                break;
            }
        }
        return key;
    }

    // ------------------------------ Facebook ------------------------------
    public void facebookLogin() {
        //do nothing
    }

    public void facebookInvite() {

    }

    public void facebookShare() {

    }


    public void facebookGetUserInfo(String url) {

    }

    public void facebookGetFriendList() {

    }


    public void facebookLike() {
        // Opens the page in whatever app handles ACTION_VIEW. If no app can handle it, the
        // exception is caught and nothing happens.
        Intent facebookIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://fanpage.example/game/"));
        try {
            mContext.startActivity(facebookIntent);
        } catch (ActivityNotFoundException ex) {
            //if not found
        }
    }

    public void facebookUpload(int score) {
        //do nothing
    }

    public void facebookGetScore() {
        //do nothing
    }

    /**
     * Of these callbacks, only onRewarded acts; the others have empty bodies.
     */
    private AdListener mAdListener = new AdListener() {
        @Override
        public void onAdNoFound(AdBase adBase) {

        }

        @Override
        public void onAdError(AdBase adBase, String error, Exception e) {
        }

        @Override
        public void onAdLoadSucceeded(AdBase adBase) {

        }

        @Override
        public void onRewarded(AdBase adBase) {
            // Only video rewards are forwarded. Type 0 or 1 sends the type itself, while types 2
            // and 3 send the stored reward amount. For example, showVideo(3, 50) later produces
            // OnMessageVideoDoubleUp with "50". Any other type sends nothing.
            if (adBase.type.equals("video")) {
                if (mVideoType == 0 || mVideoType == 1)
                {
                    UnityPlayer.UnitySendMessage(UnityObject, "OnMessageVideoReward", mVideoType + "");
                }
                if (mVideoType == 2) //video relive
                {
                    UnityPlayer.UnitySendMessage(UnityObject, "OnMessageVideoRelive", mVideoReward + "");
                }
                if (mVideoType == 3) //video double up
                {
                    UnityPlayer.UnitySendMessage(UnityObject, "OnMessageVideoDoubleUp", mVideoReward + "");
                }
            }
        }

        @Override
        public void onAdClicked(AdBase adBase) {

        }

        @Override
        public void onAdClosed(AdBase adBase) {

        }
    };

    private GDPRListener gdprListener = new GDPRListener() {
        @Override
        public void agree() {

        }

        @Override
        public void disagree() {

        }
    };

    public void showBanner(boolean show) {
        if (show)
            SDKAgent.showBanner(this);
        else
            SDKAgent.hideBanner(this);
    }

    /**
     * false does not hide the banner; it shows the banner at the bottom. To hide it, use
     * showBanner(false).
     */
    public void showBannerToTop(boolean show) {
        if (show)
            SDKAgent.showBanner(this, Gravity.TOP);
        else
            SDKAgent.showBanner(this, Gravity.BOTTOM);
    }

    /**
     * Maps 0 to "pause", 1 to "win" and 2 to "lose". Any other type keeps the initial "win", so -1
     * also yields "win".
     */
    public String GetInterstitialPage(int type) {
        String ret = new String("win");
        switch (type) {
            case 0:
                ret = new String("pause");
                break;
            case 1:
                ret = new String("win");
                break;
            case 2:
                ret = new String("lose");
                break;
        }
        return ret;
    }

    /**
     * The type argument is not consulted; every call shows the "pass" placement with 0.
     */
    public void showPauseInterstitial(int type) {

        SDKAgent.showInterstitial("pass", 0);
    }

    /**
     * Note that showNative takes width and height before x and y, the reverse of this method's
     * parameters.
     */
    public void showNativeAds(int x, int y, int w, int h) {
        if (SDKAgent.hasNative(null))
            SDKAgent.showNative(this, w, h, x, y, "pause");
    }

    public void hideNativeAds() {
        SDKAgent.hideNative(this);
    }

    public void showOffer() {
        if (SDKAgent.hasOffer()) {
            SDKAgent.showOffer();
        }
    }

    public void showMore() {
        if (SDKAgent.hasMore()) {
            SDKAgent.showMore();
        }
    }

    /**
     * The answer goes back to Unity asynchronously as the string "true" or "false", not as a
     * return value.
     */
    public void checkHasVideo() {
        if (SDKAgent.hasVideo("main"))
            UnityPlayer.UnitySendMessage(UnityObject, "OnMessageCheckVideo", "true");
        else
            UnityPlayer.UnitySendMessage(UnityObject, "OnMessageCheckVideo", "false");
    }

    /**
     * The type and reward are stored only when a video exists. If none exists, nothing is shown
     * and Unity gets no reply at all.
     */
    public void showVideo(int type, int reward) {
        if (SDKAgent.hasVideo("main")) {
            mVideoType = type;
            mVideoReward = reward;
            SDKAgent.showVideo("main");
        }
    }

    /**
     * marginx and marginy are the icon's centre, and half the size is subtracted to get its
     * top-left corner. For example, width 100 at marginx 300 puts the left edge at 250.
     */
    public void showIcon(int width, int height, int marginx, int marginy) {
        if (SDKAgent.hasIcon()) {
            SDKAgent.showIcon(mInstance, width, height,
                    marginx - (width / 2), marginy - (height / 2), new IconClickListener() {
                        @Override
                        public void onIconClick() {

                        }
                    });

        }
    }

    public void hideIcon() {
        SDKAgent.hideIcon(mInstance);
    }

    /**
     * Returns 1 or 0 instead of a boolean, as the Unity side expects an int here.
     */
    public int hasIcon() {
        if (SDKAgent.hasIcon()) {
            return 1;
        } else {
            return 0;
        }
    }

    public void exitGame() {
        // Only onExit closes the game, through SDKAgent.exit. onNo leaves the game running.
        SDKAgent.showExit(this, new ExitListener() {
            @Override
            public void onNo() {

            }

            @Override
            public void onExit() {
                SDKAgent.exit(GameActivity.this);
            }
        });
    }

    /**
     * Overridden without calling super, so the back key does nothing. Leaving the game is left to
     * exitGame's dialog.
     */
    @Override
    public void onBackPressed() {
    }

    @Override
    public void onConnected(Bundle connectionHint) {
        connected();
    }

    @Override
    public void onConnectionSuspended(int cause) {
        mGoogleLoginStatus = 0;
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        // The status is reset first, so it reads 0 even when a resolution is then started.
        mGoogleLoginStatus = 0;

        // A failure without a resolution is dropped and Unity is not told. With one, the sign-in
        // UI starts under request code 6001, which onActivityResult watches. If that intent can't
        // be sent, a plain connect is retried.
        if (connectionResult.hasResolution()) {
            try {
                connectionResult.startResolutionForResult(this, 6001);
            } catch (IntentSender.SendIntentException e) {
                if (!mGoogleApiClient.isConnected())
                    mGoogleApiClient.connect();
            } catch (Exception e) {
                //do nothing
            }
        }

    }

    /**
     * Builds the client but does not connect it. Connecting happens in onStart's auto-login,
     * googleLogin, googleLB, or after the 6001 resolution.
     */
    public void initGooglePlus() {
        Games.GamesOptions gameOptions = Games.GamesOptions.builder()
                .build();

        GoogleApiClient.Builder builder = new GoogleApiClient.Builder(this, this, this);
        builder.addApi(Games.API, gameOptions);
        builder.addScope(Games.SCOPE_GAMES);

        mGoogleApiClient = builder.build();
    }

    /**
     * Returns true only when Play services report SUCCESS. For an error the user can resolve, it
     * first shows the platform's fix dialog before returning false.
     */
    public boolean checkPlayServices() {
        GoogleApiAvailability api = GoogleApiAvailability.getInstance();
        int result = api.isGooglePlayServicesAvailable(GameActivity.mInstance);
        if (result != ConnectionResult.SUCCESS) {
            // Google Play service not available
            if (api.isUserResolvableError(result)) {
                api.getErrorDialog(GameActivity.mInstance, result, 9000).show();
            }
            return false;
        }
        return true;
    }

    /**
     * Marks the login, tells Unity "true" and sends the player name before handling a pending
     * leaderboard request.
     */
    public void connected() {
        mGoogleLoginStatus = 1;

        UnityPlayer.UnitySendMessage(UnityObject, "OnMessageGoogleLogin", "true");

        PlayerName();

        if (mIsLoginFromLB == true) {
            if (mGoogleApiClient.isConnected()) {
                Intent i = Games.Leaderboards.getAllLeaderboardsIntent(mGoogleApiClient);
                mInstance.startActivityForResult(i, 5001);

            } else {
                mGoogleApiClient.connect();
            }

            // Cleared whichever branch ran, so one googleLB request opens the leaderboards at most
            // once.
            mIsLoginFromLB = false;
        }
    }

    public void AutoLogin(Boolean in) {
        SharedPreferences googlePlayStoreAutoSharedPref = mInstance.getSharedPreferences("GoogleAutoLogin", MODE_PRIVATE);
        SharedPreferences.Editor editor = googlePlayStoreAutoSharedPref.edit();

        editor.putBoolean("GoogleAutoLoginFlag", in);

        // commit writes synchronously, so the flag is stored before the method returns.
        // GetIsAutoLogin reads it back in onStart on later launches.
        editor.commit();
    }

    public Boolean GetIsAutoLogin() {
        SharedPreferences googlePlayStoreAutoSharedPref = mInstance.getSharedPreferences("GoogleAutoLogin", MODE_PRIVATE);
        // Defaults to false, so auto-login stays off until AutoLogin(true) has been stored.
        return googlePlayStoreAutoSharedPref.getBoolean("GoogleAutoLoginFlag", false);
    }

    public void PlayerName() {
        // The name comes from the connected client. If it gives no current player, Unity receives
        // "New Player" instead.
        mPlayer = Games.Players.getCurrentPlayer(mGoogleApiClient);

        if (mPlayer != null) {
            UnityPlayer.UnitySendMessage(UnityObject, "OnMessageGoogleUserName", mPlayer.getName());

        } else {
            UnityPlayer.UnitySendMessage(UnityObject, "OnMessageGoogleUserName", "New Player");
        }
    }

    public void googleLogin() {
        // When already connected, this only shows a toast. Otherwise it connects when Play
        // services are available, and the outcome arrives through onConnected or
        // onConnectionFailed.
        mInstance.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Boolean signIn = false;

                if (mGoogleApiClient.isConnected()) {
                    signIn = true;
                } else {
                    if (checkPlayServices()) {
                        mGoogleApiClient.connect();
                    }
                }
                if (signIn) {
                    Toast.makeText(mContext, "You've already logged in Google Play.", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    //0: nothing, 1: logged in
    public int googleLoginStatus() {
        return mGoogleLoginStatus;
    }

    //logout
    public void googleLogout() {
        mInstance.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Boolean signIn = false;

                if (mGoogleApiClient.isConnected()) {
                    signIn = true;
                }
                if (signIn) {
                    // Signs out and disconnects only when connected, then stores auto-login as
                    // false so onStart will not reconnect on a later launch.
                    Games.signOut(mGoogleApiClient);
                    mGoogleApiClient.disconnect();
                    mGoogleLoginStatus = 0;
                    AutoLogin(false);
                }
            }
        });
    }

    //-----------------------------------------
    public void googleLB() {
        // When not connected, it sets mIsLoginFromLB and connects, so connected opens the board
        // after sign-in. Request code 5001 reaches onActivityResult, which passes it on to super.
        mInstance.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mGoogleApiClient.isConnected()) {
                    Intent i = Games.Leaderboards.getAllLeaderboardsIntent(mGoogleApiClient);
                    mInstance.startActivityForResult(i, 5001);

                } else {
                    if (checkPlayServices()) {
                        mIsLoginFromLB = true;
                        mGoogleApiClient.connect();
                    }

                }
            }
        });
    }

    //-----------------------------------------
    public void googleUploadLB(final int score, final int ID) {
        mInstance.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mGoogleApiClient.isConnected()) {
                    // ID must be 0, the only index in Leaderboard_ids. When the client is not
                    // connected, the score is dropped without any message.
                    Games.Leaderboards.submitScore(mGoogleApiClient, mInstance.getString(Leaderboard_ids[ID]), score);
                }
            }
        });
    }

    //share
    public void share(Context context, String gameName) {
        // The placeholders are filled with String.replace, not format. For gameName "Hoops", the
        // subject becomes "Hoops - Play Free!" and the text becomes "Tap " plus the store link
        // plus " to start.".
        String strAppLink = GOOGLE_MARKET_PREFIX + context.getPackageName();
        String strTitle = "%s - Play Free!";
        strTitle = strTitle.replace("%s", gameName);
        String strMsg = "Tap %u to start.";
        strMsg = strMsg.replace("%u", strAppLink);

        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");

        intent.putExtra(Intent.EXTRA_SUBJECT, strTitle);
        intent.putExtra(Intent.EXTRA_TEXT, strMsg);

        try {
            // Sends the plain-text intent without a chooser. If no app accepts it, the exception
            // is caught and nothing happens.
            context.startActivity(intent);
        } catch (ActivityNotFoundException ex) {
        }
    }

    public void googleShare() {
        share(mContext, mInstance.getString(R.string.app_name));
    }

    public void viewInMarket(Context context, String packageName, String marketPackage) {
        String url = GOOGLE_MARKET_PREFIX + packageName;

        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(url));

        // With a null marketPackage, any app that handles the link may open it. Otherwise the
        // intent is limited to that one package.
        if (marketPackage != null) {
            intent.setPackage(marketPackage);
        }

        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException ex) {
        }
    }

    public void googleLike() {
        String packageName = mInstance.getPackageName();
        viewInMarket(mContext, packageName, null);
    }

    //init
    public void InitBillData() {
        // Cleared so that purchases wait for onBillingInitialized from the new processor.
        mIsInit = false;

        mBillingP = new BillingProcessor(this, mInstance.getString(R.string.base64EncodedPublicKey), new BillingProcessor.IBillingHandler() {
            @Override
            public void onProductPurchased(String productId, TransactionDetails details) {
                // The product is consumed right after purchase, so it can be bought again. Success
                // is reported to Unity whether or not it was still owned.
                if (mBillingP.isPurchased(productId)) {
                    mBillingP.consumePurchase(productId);
                }

                mIAPStatus = 1;
                UnityPlayer.UnitySendMessage(UnityObject, "OnMessageBillingSuccess", productId);
            }

            @Override
            public void onPurchaseHistoryRestored() {
            }

            @Override
            public void onBillingError(int errorCode, Throwable error) {

                // Failure only sets the status and sends no message, so Unity learns of it by
                // polling GetBillingStatus.
                mIAPStatus = 2;
            }

            @Override
            public void onBillingInitialized() {

                mIsInit = true;
            }
        });
    }

    public void DoBilling(String productID) {

        mIAPStatus = 0;

        // After initialisation, the status stays 0 until a handler callback sets 1 or 2. Before
        // initialisation, the attempt fails at once with 2. The toast appears only when the
        // billing service itself is unavailable.
        if (mIsInit) {
            mBillingP.purchase(mInstance, productID);
        } else {
            if (!BillingProcessor.isIabServiceAvailable(mInstance)) {
                mInstance.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(mContext, "In-app billing service is unavailable, please upgrade Android Market/Play to new version.", Toast.LENGTH_SHORT).show();
                    }
                });
            }
            mIAPStatus = 2;
        }
    }


    public static int GetBillingStatus() {
        return mIAPStatus;
    }

    public static int GoogleGetReward() {
        return sReward;
    }

    public static void GoogleResetReward() {
        sReward = 0;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // 6001 is the sign-in resolution that onConnectionFailed starts. Once the user completes
        // it, the client connects again, so the login and any pending leaderboard request finish.
        if (requestCode == 6001 && resultCode == RESULT_OK) {
            mGoogleApiClient.connect();
        }

        // The billing processor sees each result, and every path also passes the result on to
        // super.
        if (mBillingP != null) {
            if (!mBillingP.handleActivityResult(requestCode, resultCode, data)) {
                super.onActivityResult(requestCode, resultCode, data);
            } else {
                super.onActivityResult(requestCode, resultCode, data);
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }

    }


    /**
     * Sends one label/value pair as the event attributes, with num as the numeric value. The
     * prints echo the arguments to standard output.
     */
    public void umengOnEventValue(String eventId, String label, String value, int num) {
        Map<String, String> map = new HashMap<String, String>();
        map.put(label, value);
        System.out.println("===========================");
        System.out.println(eventId);
        System.out.println(label);
        System.out.println(value);
        System.out.println(num);
        System.out.println("===========================");

        MobclickAgent.onEventValue(mInstance, eventId, map, num);
    }

    public void umengStartLv(String levelId) {
        UMGameAgent.startLevel(levelId);

        System.out.println("====umengStartLv====");
        System.out.println(levelId);
        System.out.println("====umengStartLv====");
    }

    public void umengFailLv(String levelId, String reason) {
        UMGameAgent.failLevel(levelId);

        System.out.println("====umengFailLv====");
        System.out.println(levelId);
        System.out.println("====umengFailLv====");
    }

    public void umengFinishLv(String levelId) {
        UMGameAgent.finishLevel(levelId);
        System.out.println("====umengFinishLv====");
        System.out.println(levelId);
        System.out.println("====umengFinishLv====");
    }

    public void umengSetPlayerLevel(int level) {
        UMGameAgent.setPlayerLevel(level);
        System.out.println("====umengSetPlayerLevel====");
        System.out.println(level);
        System.out.println("====umengSetPlayerLevel====");
    }

    public void umengPay(float m, String item, int a) {
        // m, item and a are passed through, and the last two arguments are fixed at 1.0 and 1.
        UMGameAgent.pay(m, item, a, 1.0, 1);
        System.out.println("====umengPay====");
        System.out.println(m);
        System.out.println(item);
        System.out.println(a);
        System.out.println("====umengPay====");
    }

    public void umengUse(String item, int a) {
        UMGameAgent.use(item, a, 1.0);
        System.out.println("====umengUse====");
        System.out.println(item);
        System.out.println(a);
        System.out.println("====umengUse====");
    }

    public void umengBuy(String item, int a, int price) {
        UMGameAgent.buy(item, a, price);
    }

    /**
     * iap_7 to iap_12 repeat the prices of iap_1 to iap_6, from 0.99 up to 99.99. Matching is
     * exact and case-sensitive, so "IAP_1", any unknown sku and null all give 0.
     */
    public float getProductPrice(String sku) {
        float price = 0;

        if ("iap_1".equals(sku)) {
            price = 0.99f;
        } else if ("iap_2".equals(sku)) {
            price = 4.99f;
        } else if ("iap_3".equals(sku)) {
            price = 9.99f;
        } else if ("iap_4".equals(sku)) {
            price = 19.99f;
        } else if ("iap_5".equals(sku)) {
            price = 49.99f;
        } else if ("iap_6".equals(sku)) {
            price = 99.99f;
        } else if ("iap_7".equals(sku)) {
            price = 0.99f;
        } else if ("iap_8".equals(sku)) {
            price = 4.99f;
        } else if ("iap_9".equals(sku)) {
            price = 9.99f;
        } else if ("iap_10".equals(sku)) {
            price = 19.99f;
        } else if ("iap_11".equals(sku)) {
            price = 49.99f;
        } else if ("iap_12".equals(sku)) {
            price = 99.99f;
        }

        return price;

    }

    /**
     * Posts the toast to the UI thread, so it can be called from any thread once onCreate has set
     * the statics.
     */
    public static void PostMsg(final String msg) {
        mInstance.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(mContext, msg,
                        Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Both conditions must hold: the stored flag is true, and the static mIsAutoLogin has not
        // yet been used. Clearing it here limits auto-connect to once per process.
        if (GetIsAutoLogin() && mIsAutoLogin) {
            mIsAutoLogin = false;
            mGoogleApiClient.connect();
        }
    }

    @Override
    protected void onDestroy() {
        // Billing is released before the SDK and the parent are torn down, while mBillingP is
        // still valid.
        if (mBillingP != null) {
            mBillingP.release();
        }
        SDKAgent.onDestroy(this);
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        SDKAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        SDKAgent.onResume(this);

    }

    @Override
    protected void onStop() {
        super.onStop();
        // The client is disconnected on every stop and the status goes back to 0, but onStart
        // reconnects only through the one-time auto-login. Later sign-ins must come through
        // googleLogin or googleLB.
        if (mGoogleApiClient.isConnected()) {
            mGoogleApiClient.disconnect();
            mGoogleLoginStatus = 0;
        }
    }
}
