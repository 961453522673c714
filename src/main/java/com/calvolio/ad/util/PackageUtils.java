package com.calvolio.ad.util;

import android.content.Context;

import com.calvolio.ad.AdSdk;

public class PackageUtils {

	/** Installed packages, each with the time its install was seen. */
	public static final String PREFS = "ad_installed_packages";

	public static void markInstalled(String packageName) {
		AdSdk.AppHolder.app.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit()
				.putLong(packageName, System.currentTimeMillis()).commit();
	}
}
