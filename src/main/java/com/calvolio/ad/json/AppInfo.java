/*
 * Plain data holder for one app's ad settings: public fields with defaults, including the ads
 * array of AdInfo entries, plus int constants for interstitial flags and weight strategies; it has
 * no methods.
 */
package com.calvolio.ad.json;

public class AppInfo {

	public static final int INTERSTITIAL_FULLSCREEN = 1;
	public static final int INTERSTITIAL_DISPLAY_COUNT = 2;
	public static final int INTERSTITIAL_ADMOB = 4;


	public static final int WEIGHT_STRATEGY_RANDOM = 0;
	public static final int WEIGHT_STRATEGY_SORT = 1;
	public static final int WEIGHT_STRATEGY_RANDOM_NODOWN = 2;

	public String fipUrl;
	public String tjAppid;
	public String tjUrl;

	public String[] tags;

	public int interstitial_on;
	public int interstitial_ds = 0;
	/**
	 * Default 2 equals WEIGHT_STRATEGY_RANDOM_NODOWN.
	 */
	public int interstitial_ws = 2;

	public int interstitial_count = 2;
	public int interstitial_span;
	/**
	 * Default 7 is 1 | 2 | 4, all three INTERSTITIAL_ flag values combined.
	 */
	public int interstitial_type = 7;

	public int banner_on;
	public int banner_ds = 0;

	public int vedio_on;
	public int vedio_span;

	public int splash_on;
	public int splash = 5;
	public int op_show = 3;
	public int back_key = 1;
	public int push_on;
	public String share_title;
	public String share_text;
	public int fversion = 0;
	public int fbActivate = 0;
	public int xmediaActiveate = 0;

	public AdInfo[] ads;


}
