/*
 * Keeps the four server URLs both in static fields and in a private preferences file. init sets
 * both copies, and loadConfig refills the fields from the file. The xmedia and stats getters call
 * loadConfig when their field is null, so code in a fresh process started by a broadcast still
 * finds them, as long as AdUtils.init has set AdSdk.AppHolder.app. getChannel reads the manifest
 * meta-data, and sendPendingReports hands the work to DefaultEventReporter.
 */
package com.calvolio.ad.util;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.calvolio.ad.AdSdk;
import com.calvolio.ad.report.DefaultEventReporter;

/**
 * The servers the own ads talk to. They are saved, so that a process started only for a
 * broadcast can load them again.
 */
public class DefaultConfig {

	private static final String PREFS = "ad_default_config";

	private static String marketUrl;
	private static String xmediaUrl;
	private static String statsUrl;
	private static String upgradeUrl;

	public static void init(Activity act, String marketUrl, String xmediaUrl, String statsUrl, String upgradeUrl) {
		DefaultConfig.marketUrl = marketUrl;
		DefaultConfig.xmediaUrl = xmediaUrl;
		DefaultConfig.statsUrl = statsUrl;
		DefaultConfig.upgradeUrl = upgradeUrl;
		// commit writes before init returns, so a broadcast handled right after sees the new URLs;
		// the tests rely on this when they swap the stats URL.
		act.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit()
				.putString("market", marketUrl)
				.putString("xmedia", xmediaUrl)
				.putString("stats", statsUrl)
				.putString("upgrade", upgradeUrl)
				.commit();
	}

	public static void loadConfig(Context context) {
		SharedPreferences sp = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
		// A missing key gives null, and the matching getter then returns null.
		marketUrl = sp.getString("market", null);
		xmediaUrl = sp.getString("xmedia", null);
		statsUrl = sp.getString("stats", null);
		upgradeUrl = sp.getString("upgrade", null);
	}

	/**
	 * Unlike the xmedia and stats getters, this one does not reload, so it stays null in a process
	 * where neither init nor loadConfig has run.
	 */
	public static String getMarketUrl() {
		return marketUrl;
	}

	public static String getXmediaUrl() {
		// Null means not set in this process; if the file lacks the key too, the field stays null
		// and every call reads the file again.
		if (xmediaUrl == null) {
			loadConfig(AdSdk.AppHolder.app);
		}
		return xmediaUrl;
	}

	public static String getStatsUrl() {
		if (statsUrl == null) {
			loadConfig(AdSdk.AppHolder.app);
		}
		return statsUrl;
	}

	/**
	 * The channel that the manifest's meta-data "channel" names, or null.
	 */
	public static String getChannel() {
		Context app = AdSdk.AppHolder.app;
		try {
			// GET_META_DATA is needed for metaData to be filled in.
			ApplicationInfo info = app.getPackageManager().getApplicationInfo(app.getPackageName(), PackageManager.GET_META_DATA);
			return info.metaData == null ? null : info.metaData.getString("channel");
		} catch (PackageManager.NameNotFoundException e) {
			return null;
		}
	}

	public static void sendPendingReports() {
		// A fresh reporter is enough, because DefaultEventReporter keeps its pending reports in
		// preferences rather than in the instance.
		new DefaultEventReporter().sendPendingReports();
	}
}
