package com.calvolio.ad.adapter.op;

public class OpAdapter {

	public interface ShowListener {
		void onShowFinish(int result);
	}

	/** Told when the own-ads screen is done; null when nobody waits for it. */
	public static ShowListener showListener;
}
