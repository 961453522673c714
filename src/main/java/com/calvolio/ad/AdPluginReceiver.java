/*
 * Handles several broadcasts after first making sure AdUtils is initialised, since the receiver
 * may run before the app has set it up. A push action reschedules push delivery according to how
 * many whole days have passed since the app was last opened. Another push action is handed to
 * OpPushHandler. A package install is reported when it comes within 30 minutes of a recorded
 * interstitial click. Every other action is treated as a connectivity change and flushes pending
 * reports once a network is connected.
 */
package com.calvolio.ad;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.preference.PreferenceManager;

import com.calvolio.ad.push.PushScheduler;
import com.calvolio.ad.push.OpPushHandler;
import com.calvolio.ad.report.DefaultEventReporter;
import com.calvolio.ad.util.AdUtils;
import com.calvolio.ad.util.DefaultConfig;
import com.calvolio.ad.util.Logger;
import com.calvolio.ad.util.PackageUtils;

import java.util.Map;

public class AdPluginReceiver extends BroadcastReceiver {

    public AdPluginReceiver() {
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Logger.info("AdPluginReceiver", "received action:" + intent.getAction());
        if (AdUtils.sInstance == null) {
            // init here if it has not been done yet
            AdUtils.init(context);
        }
        if ("com.cosplay.PUSH_ACTION".equals(intent.getAction())) {
            SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
            // With no stored open time, the gap is the whole epoch, so days far exceeds the
            // interval and a push is scheduled at once.
            long lastOpenTime = sp.getLong("latest.open", 0);
            int pushInterval = sp.getInt("push.interval", 1);
            long interval = System.currentTimeMillis() - lastOpenTime;
            // Integer division truncates to whole days. A last open 36 hours ago gives 1; with an
            // interval of 3 the next check is scheduled 2 days out.
            int days = (int) (interval / 1000 / 60 / 60 / 24);
            if (days < pushInterval) {
                PushScheduler.schedule(context,  pushInterval - days);
                Logger.info("AdPluginReceiver", "schedule again, daysFromLastOpen:" + days);
            } else {
                PushScheduler.schedule(context);
                Logger.info("AdPluginReceiver", "start push, daysFromLastOpen:" + days);
            }
        } else if("com.cosplay.OP_PUSH_ACTION".equals(intent.getAction())){
            OpPushHandler.handle(context);
        } else if (Intent.ACTION_PACKAGE_ADDED.equals(intent.getAction())){
            // Maps package name to click time in milliseconds.
            SharedPreferences sp = context.getSharedPreferences("interstitial_clik", Context.MODE_PRIVATE);
            Map<String, ?> pkgs = sp.getAll();
            String data = intent.getDataString();
            // getDataString gives "package:<name>", so the second piece after splitting on ':' is
            // the name. The install is marked before the click check, so every install is
            // recorded, clicked or not.
            String installedPkg = data.split(":")[1];
            PackageUtils.markInstalled(installedPkg);
            if ( ! pkgs.containsKey(installedPkg)){
                return;
            }

            long clickTime = (Long) pkgs.get(installedPkg);
            long intervalSinceClick = System.currentTimeMillis() - clickTime;
            // 1,800,000 ms is 30 minutes. An install exactly 30 minutes after the click still
            // counts.
            if (intervalSinceClick > 1000 * 60 * 30){
                //installed more than 30 minutes after click
                return;
            }
            // Loaded here so the market URL is available when the receiver runs without the app's
            // own initialisation.
            DefaultConfig.loadConfig(context);
            new DefaultEventReporter().report(DefaultConfig.getMarketUrl(),
                    "install", installedPkg, context.getPackageName());
            Logger.info("AdPluginReceiver", "onInstall event is triggered, after click:" + intervalSinceClick);
        } else {
            // Any action not matched above lands here. A missing no-connectivity extra defaults to
            // false, so the network gets checked.
            if (!intent.getBooleanExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, false)) {
                try {
                    ConnectivityManager connMgr =
                            (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                    // getActiveNetworkInfo returns null when there is no default network. The
                    // resulting NullPointerException is caught below and only logged.
                    NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
                    Logger.info("AdPluginReceiver", networkInfo.toString() + " {isConnected = " + networkInfo.isConnected() + "}");
                    if (networkInfo.isConnected()) {
                        DefaultConfig.sendPendingReports();
                    }

                } catch (Exception e) {
                    Logger.info("AdPluginReceiver", e.getMessage());
                }
            } else{
                Logger.info("AdPluginReceiver", "netWork has lost");
            }
        }

    }
}
