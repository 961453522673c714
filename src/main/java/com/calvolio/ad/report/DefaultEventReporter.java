/*
 * Sends each report as a GET to the stats URL, with channel, event, content id and package as
 * encoded query parameters, each send on a new daemon thread. A report that fails or gets an error
 * status is stored in its own preferences file under a nanoTime key. sendPendingReports later
 * resends every stored query and deletes only those that went through. Both paths need
 * AdUtils.init to have run first, because pending() reads the application from AdSdk.AppHolder.
 */
package com.calvolio.ad.report;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;

import com.calvolio.ad.AdSdk;
import com.calvolio.ad.util.DefaultConfig;
import com.calvolio.ad.util.Logger;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

/**
 * Sends each report to the stats URL as a GET, off the main thread. A report that cannot be sent
 * is kept until sendPendingReports sends it.
 */
public class DefaultEventReporter implements EventReporter {

	private static final String TAG = "DefaultEventReporter";
	/** Reports not sent yet: each key is unique, each value a report's query. */
	public static final String PENDING_PREFS = "ad_pending_reports";

	@Override
	public void report(String channel, String event, String contentId, String packageName) {
		// Uri.Builder percent-encodes each value and keeps this order, giving
		// channel=google&event=show&content_id=...&package=... as the tests expect.
		final String query = new Uri.Builder()
				.appendQueryParameter("channel", channel)
				.appendQueryParameter("event", event)
				.appendQueryParameter("content_id", contentId)
				.appendQueryParameter("package", packageName)
				.build().getEncodedQuery();
		runInBackground(new Runnable() {
			@Override
			public void run() {
				if (!send(query)) {
					// A nanoTime key keeps two failed reports in one process from overwriting each
					// other; commit writes at once on this background thread.
					pending().edit().putString(System.nanoTime() + "", query).commit();
				}
			}
		});
	}

	public void sendPendingReports() {
		runInBackground(new Runnable() {
			@Override
			public void run() {
				SharedPreferences pending = pending();
				// Each stored query is tried once per call, and one that fails again stays stored
				// for the next call.
				for (Map.Entry<String, ?> report : pending.getAll().entrySet()) {
					if (send((String) report.getValue())) {
						pending.edit().remove(report.getKey()).commit();
					}
				}
			}
		});
	}

	private static SharedPreferences pending() {
		return AdSdk.AppHolder.app.getSharedPreferences(PENDING_PREFS, Context.MODE_PRIVATE);
	}

	private static void runInBackground(Runnable task) {
		Thread thread = new Thread(task, TAG);
		thread.setDaemon(true);
		thread.start();
	}

	private static boolean send(String query) {
		HttpURLConnection connection = null;
		try {
			// The URL is read on the background thread, and getStatsUrl reloads it from
			// preferences in a process started by a broadcast.
			connection = (HttpURLConnection) new URL(DefaultConfig.getStatsUrl() + "?" + query).openConnection();
			connection.setConnectTimeout(10000);
			connection.setReadTimeout(10000);
			int code = connection.getResponseCode();
			Logger.debug(TAG, "report " + query + ": " + code);
			// Any status below 400, redirects included, counts as sent; a 4xx or 5xx reply keeps
			// the report pending.
			return code < 400;
		} catch (Exception e) {
			Logger.error(TAG, "report " + query + " not sent: " + e);
			return false;
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
	}
}
