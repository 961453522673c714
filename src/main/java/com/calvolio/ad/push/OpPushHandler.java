/*
 * Fetches a campaign from the xmedia URL on a new thread and parses its apps array. It then posts
 * one notification for the first listed app whose package is absent on the device, and tapping
 * that notification views the app's store link. Each handle call fetches again, and a failed fetch
 * or an empty list only logs. Notification id 1 is used, so a later op push replaces the previous
 * one without touching the id 0 push from PushScheduler.
 */
package com.calvolio.ad.push;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.calvolio.ad.json.op.Interstitial;
import com.calvolio.ad.util.DefaultConfig;
import com.calvolio.ad.util.Logger;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Pushes the op campaign: a notification for its first app that is not installed, which opens
 * that app's store page.
 */
public class OpPushHandler {

	private static final String TAG = "OpPushHandler";

	public static void handle(final Context context) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				// The request runs here, off the caller's thread, so handle returns at once.
				Interstitial campaign = fetch(DefaultConfig.getXmediaUrl());
				// fetch gives null on any failure, and apps stays null when the JSON has no apps
				// array.
				if (campaign == null || campaign.apps == null) {
					Logger.info(TAG, "no op campaign");
					return;
				}
				// Array order decides: the loop stops at the first app that is not installed, so
				// one call posts at most one notification.
				for (Interstitial.Content app : campaign.apps) {
					if (!isInstalled(context, app.id)) {
						Intent store = new Intent(Intent.ACTION_VIEW, Uri.parse(app.getIntent().uri));
						PushScheduler.notify(context, 1, app.id, store);
						Logger.info(TAG, "op push for " + app.id);
						return;
					}
				}
				Logger.info(TAG, "every op app is installed");
			}
		}, TAG).start();
	}

	private static boolean isInstalled(Context context, String packageName) {
		try {
			context.getPackageManager().getPackageInfo(packageName, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	private static Interstitial fetch(String url) {
		HttpURLConnection connection = null;
		try {
			connection = (HttpURLConnection) new URL(url).openConnection();
			connection.setConnectTimeout(10000);
			connection.setReadTimeout(10000);
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			InputStream in = connection.getInputStream();
			byte[] buffer = new byte[4096];
			// Copies the body in 4 KB chunks until read reports the end of the stream.
			for (int n; (n = in.read(buffer)) > 0; ) {
				body.write(buffer, 0, n);
			}
			in.close();
			JSONObject json = new JSONObject(body.toString("UTF-8"));
			Interstitial campaign = new Interstitial();
			// optJSONArray gives null for a missing or non-array apps field, which leaves
			// campaign.apps null so the caller logs that there is no campaign.
			JSONArray apps = json.optJSONArray("apps");
			if (apps != null) {
				campaign.apps = new Interstitial.Content[apps.length()];
				for (int i = 0; i < apps.length(); i++) {
					JSONObject app = apps.getJSONObject(i);
					campaign.apps[i] = new Interstitial.Content();
					// getString throws when an entry has no id, and the catch below then drops the
					// whole campaign.
					campaign.apps[i].id = app.getString("id");
					// market is 0 when the entry leaves it out.
					campaign.apps[i].market = app.optInt("market", 0);
				}
			}
			return campaign;
		} catch (Exception e) {
			Logger.error(TAG, "op campaign from " + url + ": " + e);
			return null;
		} finally {
			// Runs on success and on failure, so no connection is left open.
			if (connection != null) {
				connection.disconnect();
			}
		}
	}
}
