/*
 * Static helper that keeps a Context from init; isShow always returns true, and the remaining
 * calls return immediately.
 */
package com.rq.plugin.track;

import android.content.Context;

public class UmengHelper {
	private static final String TAG = "UmengHelper";
	private static int onlineParam = 100;
	private static Context mContext;

	public static void init(Context context) {
		// Each call replaces the single shared Context that was stored earlier.
		mContext = context;
	}

	public static boolean isShow() {
		return true;
	}

	public static void onResume() {
	}

	public static void onPause() {
	}

	public static void track(String eid) {
	}
}
