/*
 * Posts the app's notifications and sets the alarm that brings back the next push check. The
 * PUSH_ACTION alarm goes to AdPluginReceiver, which, as the tests show, comes back here. The
 * one-argument schedule pushes now and re-arms the alarm for the push.interval preference, which
 * defaults to one day. OpPushHandler shares notify, and each caller passes its own notification
 * id.
 */
package com.calvolio.ad.push;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.preference.PreferenceManager;

import com.calvolio.ad.AdPluginReceiver;
import com.calvolio.ad.util.Logger;

public class PushScheduler {

	/**
	 * The action on the alarm broadcast to AdPluginReceiver; the tests send this same string.
	 */
	public static final String PUSH_ACTION = "com.cosplay.PUSH_ACTION";
	static final String CHANNEL_ID = "ad_push";
	/**
	 * Kept as a long so that days * DAY is computed in long: 30 days is 2,592,000,000 ms, which is
	 * past the largest int.
	 */
	private static final long DAY = 24L * 60 * 60 * 1000;

	/**
	 * Broadcasts PUSH_ACTION to AdPluginReceiver after the given number of days.
	 */
	public static void schedule(Context context, int days) {
		Intent intent = new Intent(PUSH_ACTION).setClass(context, AdPluginReceiver.class);
		// Request code 0 and FLAG_UPDATE_CURRENT give one shared PendingIntent, so a new schedule
		// replaces an earlier pending alarm instead of adding a second one.
		PendingIntent pending = PendingIntent.getBroadcast(context, 0, intent,
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		AlarmManager alarms = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		// RTC does not wake the device. With days 2, the alarm is due 172,800,000 ms from now.
		alarms.set(AlarmManager.RTC, System.currentTimeMillis() + days * DAY, pending);
		Logger.info("PushScheduler", "push check in " + days + " days");
	}

	/**
	 * Pushes now: a notification with the app's name that opens its launcher activity. The next
	 * check comes after the push interval.
	 */
	public static void schedule(Context context) {
		// The launcher activity of this app; in the tests that is GameActivity.
		Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		notify(context, 0, context.getApplicationInfo().loadLabel(context.getPackageManager()), launch);
		// Re-arms after pushing; with no push.interval stored, the next check comes one day later.
		schedule(context, PreferenceManager.getDefaultSharedPreferences(context).getInt("push.interval", 1));
	}

	static void notify(Context context, int id, CharSequence title, Intent intent) {
		NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification.Builder builder;
		// Notification channels exist from API 26 on, and creating one that already exists only
		// updates it, so this runs on every call.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "Games", NotificationManager.IMPORTANCE_DEFAULT));
			builder = new Notification.Builder(context, CHANNEL_ID);
		} else {
			builder = new Notification.Builder(context);
		}
		builder.setSmallIcon(android.R.drawable.sym_def_app_icon)
				.setContentTitle(title)
				.setAutoCancel(true)
				.setContentIntent(PendingIntent.getActivity(context, id, intent,
						PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
		manager.notify(id, builder.build());
	}
}
