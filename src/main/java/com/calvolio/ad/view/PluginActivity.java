/*
 * Full-screen activity that shows one interstitial described by its launch intent: style, content
 * id, display seconds and back-key mode. It builds an Interstitial.Content holding just the id and
 * hands it to InterstitialController. Through the controller's listener it counts shows and clicks
 * in shared preferences, reports them to the event reporter and sends tracking events carrying the
 * creative URL. A handler closes the activity after the given seconds, and onPause closes it as
 * well, then notifies OpAdapter.showListener.
 */
package com.calvolio.ad.view;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.widget.LinearLayout;

import com.tracking.AdEventSender;
import com.calvolio.ad.AdSdk;
import com.calvolio.ad.adapter.op.OpAdapter;
import com.calvolio.ad.report.DefaultEventReporter;
import com.calvolio.ad.report.EventReporter;
import com.calvolio.ad.util.AdUtils;
import com.calvolio.ad.util.DefaultConfig;
import com.calvolio.ad.util.Logger;
import com.calvolio.ad.json.op.Interstitial;

public class PluginActivity extends Activity {


	/**
	 * Style 1 gives fade transitions on finish; the intent default is 2.
	 */
	int viewStyle;
	int duration;
	int elapsedSeconds;
	int backKeyMode;
	String creativeUrl;
	Interstitial.Content content;
	InterstitialController interstitialView;
	EventReporter eventReporter;


	/**
	 * Ticks once per second, starting one second in. With duration 3, the ticks at 1 s, 2 s and
	 * 3 s count 1, 2 and 3, so finish runs 3 s after the start.
	 */
	private Handler timerHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			elapsedSeconds++;
			if (elapsedSeconds < duration) {
				sendEmptyMessageDelayed(0, 1000);
			} else {
				finish();
			}
		}
	};

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		this.eventReporter = new DefaultEventReporter();
		this.viewStyle = getIntent().getIntExtra("view.style", 2);
		final String contentId = getIntent().getStringExtra("content.id");
		// Zero, the default, starts no timer, so only the user or onPause ends the activity.
		this.duration = getIntent().getIntExtra("view.duration", 0);
		// Zero, the default, makes onKeyDown consume every key.
		this.backKeyMode = getIntent().getIntExtra("view.back.key", 0);

		Logger.debug("PluginActivity", "insterstial[" + contentId + "] will show " + (this.duration == 0 ? " only closed by user" : this.duration + " seconds"));

		if (this.duration > 0) {
			this.timerHandler.sendEmptyMessageDelayed(0, 1000);
		}

		// Only the id is set; url_prefix stays null, so getCreative falls back to its built-in
		// base URL.
		this.content = new Interstitial.Content();
		this.content.id = contentId;

		final DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);

		final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		final SharedPreferences clickPrefs = getSharedPreferences("interstitial_clik", Context.MODE_PRIVATE);
		final String packageName = getPackageName();

		this.interstitialView = new InterstitialController(PluginActivity.this, this.content, this.viewStyle);
		this.interstitialView.setListener(new InterstitialController.InterstitialListener() {
			@Override
			public void onShow() {
				// Read, add one and commit: a stored 2 becomes 3, and a missing key starts from 0.
				final String key = AdUtils.encode(contentId + "_s");
				int val = prefs.getInt(key, 0);
				Logger.debug("PluginActivity", key + ":" + val);
				prefs.edit().putInt(key, val + 1).commit();

				eventReporter.report(DefaultConfig.getChannel(), "show", contentId, packageName);
				
				// Chosen once and reused by later shows and clicks; any orientation other than
				// portrait picks the landscape image.
				if(creativeUrl == null){
					
					if(AdSdk.AppHolder.app.getResources().getConfiguration().orientation != Configuration.ORIENTATION_PORTRAIT){
						creativeUrl = PluginActivity.this.content.getCreative().landscape;
					}  else{
						creativeUrl = PluginActivity.this.content.getCreative().portrait;
					}
						
				}

				AdEventSender.sendEvent(1, creativeUrl,0);
			}

			@Override
			public void onDismiss() {
				Logger.debug("PluginActivity", "onDismissAd");
			}

			@Override
			public void onClick() {
				// The click counter key is the id plus "_c" as is, kept in the same default
				// preferences as the show counter.
				String key = contentId + "_c";
				int val = prefs.getInt(key, 0);
				Logger.debug("PluginActivity", key + ":" + val);
				prefs.edit().putInt(key, val + 1).commit();

				eventReporter.report(DefaultConfig.getChannel(), "click", contentId, packageName);

				if(creativeUrl == null){
					
					if(AdSdk.AppHolder.app.getResources().getConfiguration().orientation != Configuration.ORIENTATION_PORTRAIT){
						creativeUrl = PluginActivity.this.content.getCreative().landscape;
					}  else{
						creativeUrl = PluginActivity.this.content.getCreative().portrait;
					}
						
				}
				
				AdEventSender.sendEvent(2, creativeUrl, 0);
				// Separate preferences keep the latest click time per content id, each click
				// overwriting the last.
				clickPrefs.edit().putLong(contentId, System.currentTimeMillis()).commit();
			}
		});

		addContentView(this.interstitialView.getView(), new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT));

		super.onCreate(savedInstanceState);
	}

	@Override
	protected void onPause() {
		// Leaving the screen ends the interstitial; showListener then receives 1.
		finish();
		super.onPause();
		if (null != OpAdapter.showListener) {
			Logger.info("PluginActivity", "OpAdapter showListener call success");
			OpAdapter.showListener.onShowFinish(1);
		} else {
			Logger.info("PluginActivity", "OpAdapter showListener is null");
		}
	}
	
	@Override
	protected void onResume() {
		
		// Runs the controller's resume callback on each resume, before the superclass call.
		if(null != this.interstitialView.resumeCallback){
			this.interstitialView.resumeCallback.onShow();
		}
		super.onResume();
	}
	
 
	@Override
	public void onConfigurationChanged(final Configuration newConfig) {
		// Only portrait and landscape swap the image; any other orientation keeps the current one.
		if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
			this.interstitialView.setImage(AdUtils.fetchImage(this.content.getCreative().portrait));
		}
		if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			this.interstitialView.setImage(AdUtils.fetchImage(this.content.getCreative().landscape));
		}
		super.onConfigurationChanged(newConfig);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Keys are swallowed unless the back key is enabled.
		if (this.backKeyMode == 0) {
			return true;
		}

		// With a nonzero back-key mode, keys get default handling, so the back key takes its
		// normal path.
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void finish() {
		super.finish();
		// The fade pair replaces the default exit animation only for view style 1.
		if (this.viewStyle == 1) {
			overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
		}
	}
}
