package com.calvolio.ad.json;

public class BaseAds extends Weight.AdsWeight{


	public int version;
	
	public int market;
	
	
	public Intent intent;
	
	// Store link for the app: Amazon when market is 1, otherwise Google Play.
	public Intent getIntent(){
		// Built once on the first call and then cached, so later changes to market or id do not
		// change the returned uri.
		if(this.intent==null){
			intent = new Intent();
			if(this.market!=1){
				this.intent.uri = "market://details?id="+id;
			}else{
				this.intent.uri = "amzn://apps/android?p="+id;
			}
		}
		return this.intent;
	}
	
	public static class Intent{
		public String component;
		public String uri;
	}



}
