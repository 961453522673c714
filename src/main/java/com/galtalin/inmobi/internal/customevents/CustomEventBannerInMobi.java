/*
 * Adapts an InMobi banner to the CustomEventBanner contract. loadBanner needs a placement id and
 * an app id in the server params and the ad width and height in the extras. It initialises the
 * InMobi SDK with the app id, builds an InMobiBanner of that size, pushes location, gender and age
 * from the settings into the SDK through InMobiTargeting, and starts the load. The private
 * BannerAdListener maps InMobi events onto the stored listener, reporting a dismiss as a collapse
 * and any interaction as a click. onInvalidate calls invalidate on the banner only if one was
 * built.
 */
package com.galtalin.inmobi.internal.customevents;

import android.content.Context;
import android.util.Log;

import com.inmobi.ads.InMobiAdRequestStatus;
import com.inmobi.ads.InMobiBanner;
import com.inmobi.sdk.InMobiSdk;
import com.galtalin.base.ads.XmErrorCode;
import com.galtalin.base.ads.adsettings.XmAdSettings;
import com.galtalin.base.ads.internal.banner.CustomEventBanner;
import com.galtalin.base.ads.internal.utils.ProguardTarget;
import com.galtalin.inmobi.internal.targeting.InMobiTargeting;

import java.util.Map;

/**
 * @see CustomEventBanner
 */
public final class CustomEventBannerInMobi extends CustomEventBanner 
{
	/** banner object */
	InMobiBanner banner;
	/**
	 * Banner size, read from the "ad_width" and "ad_height" entries of the extras.
	 */
	private int width, height;
	private Context context;
	private final String tag = CustomEventBannerInMobi.class.getSimpleName();
	/** event listener */
	private CustomEventBannerListener listener;
	/** event parameter */
	private Map<String, String> serverParams;
	private Map<String, Object> extras;
	private String placementId, appId;
	
	
	@ProguardTarget
	@Override
	public final void loadBanner(Context context, CustomEventBannerListener listener, Map<String, Object> extras,
			Map<String, String> params, XmAdSettings adSettings)
	{
		this.context = context;
		this.listener = listener;
		this.extras = extras;
		serverParams = params;
		
		/** banner placement id and app id are both required */
		boolean isFetchSuccess = (serverParams.containsKey("banner_placement_id") && serverParams.containsKey("aNAppId"));
		
		// Both keys must be present; if either is missing the else branch reports NETWORK_NO_FILL
		// without touching the SDK.
		if (isFetchSuccess)
		{
			placementId = params.get("banner_placement_id");
			appId		= params.get("aNAppId");
			// Each extras value is turned into text and then parsed, so an Integer 320 and a
			// String "320" both give 320; a missing key throws NullPointerException and
			// non-numeric text throws NumberFormatException.
			width				= Integer.parseInt(extras.get("ad_width").toString());
			height				= Integer.parseInt(extras.get("ad_height").toString());
			// InMobi Unified SDK init
			InMobiSdk.init(context, appId);
			// The placement id text is parsed as a long, so "1234" becomes 1234L; non-numeric text
			// throws NumberFormatException before the listener is attached.
			banner 				= new InMobiBanner(this.context, Long.valueOf(placementId));
			banner.setBannerSize(width, height);
			/** pass targeting data to InMobi */
			new InMobiTargeting();
			// Targeting is passed through static InMobiSdk setters, so it applies to the SDK as a
			// whole and not to this banner alone.
			InMobiSdk.setLocation(InMobiTargeting.getLocation(adSettings));
			new InMobiTargeting();
			InMobiSdk.setGender(InMobiTargeting.getGender(adSettings));
			new InMobiTargeting();
			InMobiSdk.setAge(InMobiTargeting.getAge(adSettings));
			banner.setListener(new BannerAdListener());
			
			// Only an exception thrown while load runs is caught here; a failure reported later
			// arrives through onAdLoadFailed.
			try{
				banner.load();
			}catch(Exception e){
				this.listener.onBannerFailedToLoad(tag, XmErrorCode.NETWORK_NO_FILL);
			}
		}
		else
		{
			// Ad load fail if parameter required absent
			this.listener.onBannerFailedToLoad(tag, XmErrorCode.NETWORK_NO_FILL); 
		}
	}
	
	@Override
	public final void onInvalidate()
	{
		if(banner != null)
		{			
			banner.invalidate();
		}
	}
	
	/*************************************** Private banner ad listener class *********************************************/
	private final class BannerAdListener implements InMobiBanner.BannerAdListener 
	{
		@Override
		public final void onAdLoadFailed(InMobiBanner banner, InMobiAdRequestStatus status) 
		{
			// The status message goes only to the log; the listener always receives
			// NETWORK_NO_FILL whatever the InMobi status.
			Log.e(tag, "InMobi banner ad failed to load." + status.getMessage());
			
			if(listener != null)
				listener.onBannerFailedToLoad(tag, XmErrorCode.NETWORK_NO_FILL);
		}
		
		@Override
		public final void onAdDisplayed(InMobiBanner banner)
		{
			// Display and reward events are only logged and never forwarded to the listener.
			Log.d(tag, "InMobi banner ad displayed successfully.");
		}
		
		@Override
		public final void onAdDismissed(InMobiBanner banner)
		{
			Log.d(tag, "InMobi banner ad dismissed.");
			
			if(listener != null)			
				listener.onBannerCollapsed(tag);
		}		
		
		@Override
		public final void onAdInteraction(InMobiBanner banner, Map<Object, Object> reason)
		{
			Log.d(tag, "InMobi banner ad interaction.");
			
			if(listener != null)
				listener.onBannerClicked(tag);			
		}
		
		@Override
		public final void onUserLeftApplication(InMobiBanner banner)
		{
			Log.d(tag, "InMobi banner ad - user left application.");
			
			if(listener != null)
				listener.onLeaveApplication(tag);			
		}
		
		@Override
		public final void onAdLoadSucceeded(InMobiBanner banner) 
		{
			Log.d(tag, "InMobi banner ad loaded successfully.");
			
			// The InMobi banner from the callback is handed over as the view to show.
			if(listener != null)
				listener.onBannerLoaded(tag, banner);
		}

		@Override
		public final void onAdRewardActionCompleted(InMobiBanner banner, Map<Object, Object> rewards) 
		{
			Log.d(tag, "InMobi banner ad onAdRewardActionCompleted.");
		}
	}
}
