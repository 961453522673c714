package com.calvolio.ad;

import android.app.Application;

/**
 * Holds what the own-ads classes share across the process.
 */
public class AdSdk {

	public static class AppHolder {
		/** Set by AdUtils.init. */
		public static Application app;
	}
}
