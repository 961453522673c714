/*
 * Adapts a MoPub interstitial to the CustomEventInterstitial contract. loadInterstitial takes the
 * ad unit id from the server params, creates a MoPubInterstitial bound to the context as an
 * Activity, copies the testing flag from the settings and starts loading. The private
 * InterstitialAdListener forwards MoPub's load, show, click and dismiss events to the stored
 * listener, tagged with this class's simple name. showInterstitial displays only once the SDK
 * reports the ad ready, and onInvalidate detaches the listener and destroys the interstitial, so
 * loadInterstitial must run first.
 */
package com.galtalin.base.ads.internal.adnetworks.mopub;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubInterstitial;
import com.galtalin.base.ads.XmErrorCode;
import com.galtalin.base.ads.adsettings.XmAdSettings;
import com.galtalin.base.ads.internal.interstitial.CustomEventInterstitial;
import com.galtalin.base.ads.internal.utils.ProguardTarget;

import java.util.Map;

/**
 * @see CustomEventInterstitial
 */
public final class CustomEventInterstitialMopub extends CustomEventInterstitial {
    // interstitial object
    private MoPubInterstitial interstitial;
    private final String tag = CustomEventInterstitialMopub.class.getSimpleName();
    
    // ad parameters
    private CustomEventInterstitialListener listener;
    
    @ProguardTarget
    @Override
    public final void loadInterstitial(Context context, CustomEventInterstitialListener listener, Map<String, Object> extras, Map<String, String> params, XmAdSettings settings) {
    	this.listener = listener;
    	// Without "interstitial_adunit_id" the load fails at once with NETWORK_NO_FILL and the
    	// interstitial field is left unset.
    	if( params.containsKey("interstitial_adunit_id") == false){
        	this.listener.onInterstitialFailedToLoad(tag, XmErrorCode.NETWORK_NO_FILL);		
    		return;
        }
        
        String adUnitId = params.get("interstitial_adunit_id");

        // The MoPub constructor takes an Activity, so the context passed in must be one; any other
        // Context type makes this cast throw ClassCastException.
        interstitial = new MoPubInterstitial((Activity) context, adUnitId);
        interstitial.setTesting(settings.isTesting());
        interstitial.setInterstitialAdListener(new InterstitialAdListener());

        // Only NoClassDefFoundError is caught, which the runtime raises when a class needed by
        // load cannot be found; other load problems come back through onInterstitialFailed.
        try{
        	interstitial.load();
        }catch(NoClassDefFoundError e){
        	this.listener.onInterstitialFailedToLoad(tag, XmErrorCode.NETWORK_NO_FILL);      	
        }

    }

    @Override
    public final void showInterstitial() {
        // Calling show before isReady is true only logs an error; the listener hears nothing in
        // that case.
        if( interstitial.isReady() == true ){
        	interstitial.show();
        }
        else{
        	Log.e(tag, "Tried to show a Mopub interstitial ad before it finished loading. Please try again.");
        }
    }

    @Override
    public final void onInvalidate() {
    	if (interstitial != null) {
            // The listener is cleared before destroy so that events still raised by this
            // interstitial no longer reach the wrapped listener.
            interstitial.setInterstitialAdListener(null);
            interstitial.destroy();
        }
    }
 
    /*************************************** Private interstitial ad listener class *********************************************/
    
	private final class InterstitialAdListener implements MoPubInterstitial.InterstitialAdListener {
	
	    @Override
	    public final void onInterstitialLoaded(MoPubInterstitial interstitial) {
	        Log.d(tag, "Mopub interstitial ad loaded successfully.");
	        if (listener != null) {
	            listener.onInterstitialLoaded(tag);            
	        }
	    }
	
	    @Override
	    public final void onInterstitialFailed(MoPubInterstitial interstitial, MoPubErrorCode errorCode) {
	        Log.e(tag, "Mopub interstitial ad failed to load.");
	        // This interstitial is the callback parameter, so it destroys the instance MoPub
	        // reports as failed before the failure is forwarded.
	        if (interstitial != null) {
	            interstitial.destroy();
	        }
	        if (listener  != null) {
	        	listener.onInterstitialFailedToLoad(tag, XmErrorCode.NETWORK_NO_FILL);
	        }
	    }
	
	    @Override
	    public final void onInterstitialShown(MoPubInterstitial interstitial) {
	        Log.d(tag, "Showing Mopub interstitial ad.");
	        if (listener  != null) {
	        	listener.onInterstitialShown(tag);
	        }
	    }
	
	    @Override
	    public final void onInterstitialClicked(MoPubInterstitial interstitial) {
	        Log.d(tag, "Mopub interstitial ad clicked.");
	        if (listener != null) {
	        	listener.onInterstitialClicked(tag);            
	        }
	    }
	
	    @Override
	    public final void onInterstitialDismissed(MoPubInterstitial interstitial) {
	        Log.d(tag, "Mopub interstitial ad closed.");
	        
	        if(listener != null)
	        	listener.onInterstitialDismissed(tag);
	    }
	}
}
