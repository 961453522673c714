package com.calvolio.ad.util;

import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

import com.calvolio.ad.AdSdk;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

public class AdUtils {

	/** Null until init has run in this process. */
	public static AdUtils sInstance;

	private AdUtils() {
	}

	/**
	 * Keeps the application, which the own-ads classes reach through AdSdk.AppHolder.app.
	 */
	public static void init(Context context) {
		AdSdk.AppHolder.app = (Application) context.getApplicationContext();
		sInstance = new AdUtils();
	}

	/**
	 * The form under which a key is stored in preferences.
	 */
	public static String encode(String key) {
		return Base64.encodeToString(key.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
	}

	/**
	 * Downloads and decodes an image. Blocks, so it is not to be called on the main thread.
	 * Returns null on any failure.
	 */
	public static Bitmap fetchImage(String url) {
		HttpURLConnection connection = null;
		try {
			connection = (HttpURLConnection) new URL(url).openConnection();
			connection.setConnectTimeout(10000);
			connection.setReadTimeout(10000);
			InputStream in = connection.getInputStream();
			try {
				return BitmapFactory.decodeStream(in);
			} finally {
				in.close();
			}
		} catch (Exception e) {
			Logger.error("AdUtils", "fetchImage " + url + ": " + e);
			return null;
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
	}
}
