/*
 * Initializes the SDK for an app and sends one tracking call. It sets up a TrackingInitializer on
 * the application context and saves the publisher and app ids in the private XM_PREF preferences.
 * It then hands a config built from those ids to a dispatch sink and fires a tracking URL carrying
 * both ids and a device id. The device id comes from DeviceIdProvider first and from the
 * initializer second. If both return null, firing is put off to a DelayedTask that a Timer runs
 * after 5000 ms.
 */
package com.galtalin.base;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import com.galtalin.base.ads.internal.TrackingInitializer;
import com.galtalin.base.ads.internal.core.config.AppConfig;
import com.galtalin.base.ads.internal.core.dispatch.DispatchQueue;
import com.galtalin.base.ads.internal.core.dispatch.DispatchSink;
import com.galtalin.base.ads.internal.core.tracking.TrackingClient;
import com.galtalin.base.ads.internal.core.tracking.TrackingRequest;
import com.galtalin.base.ads.internal.utils.DeviceIdProvider;
import com.galtalin.base.ads.internal.utils.Logger;

import java.util.Timer;

/**
 * An entry point of the SDK.
 */
public class GaltaLin {
	
	public static void init(Application application, String pubId, String appId) {
		TrackingInitializer initializer = new TrackingInitializer();
		initializer.context = application.getApplicationContext();
		initializer.initialize(initializer.context);
		
		Logger.debug("XmSharedPref set - pubId = " + pubId + " and appId = " + appId);
		
		// apply() updates the in-memory values at once and writes to disk in the background.
		SharedPreferences.Editor editor = application.getSharedPreferences("XM_PREF", Context.MODE_PRIVATE).edit();
		editor.putString("XM_PUB_ID", pubId);
		editor.putString("XM_APP_ID", appId);
		editor.apply();
		// The preferences are already written here, even if the ids turn out to be null below.
		DispatchQueue dispatchQueue = new DispatchQueue(new DispatchSink());
		AppConfig.Builder builder = new AppConfig.Builder();
		builder.pubId = pubId;
		builder.appId = appId;
		// A config exists only when both ids are non-null. A null id gets only an error log and
		// nothing is dispatched, while the device lookup and tracking below still run.
		AppConfig appConfig = builder.appId != null && builder.pubId != null ? new AppConfig(builder, (byte)0) : null;
		if (appConfig == null) {
			Logger.error("Invalid appId or pubId");
		} else {
			dispatchQueue.sink.dispatch(appConfig, initializer.requestSender);
		}
		
		String deviceId = DeviceIdProvider.getDeviceId(application);
		if (deviceId == null) {
			deviceId = initializer.fetchDeviceId(application);
		}
		
		// Without a device id the tracker is retried later
		if (deviceId == null) {
			Logger.debug("device id is null. tracker will be fired after 5 sec");
			// The DelayedTask is an inner instance of this initializer and gets the same
			// Application and ids. The return stops the immediate fire, so this call sends at most
			// one tracker.
			new Timer().schedule(initializer.new DelayedTask(application, pubId, appId), 5000L);
			return;
		}

		final String trackerURL = "https://tracking.example/tracking/api/v1/trck?reqType=6&pubId="+pubId+"&appId="+appId+"&devId="+deviceId+"&aNId=&aReqId=&aType=";
		new TrackingClient(new TrackingRequest()).fire(trackerURL);
	}
}
