// Stand-in for the ad SDK's ad callbacks.
package com.nextstep.sdk;

import com.nextstep.sdk.ads.model.AdBase;

/**
 * SDKAgent here calls only onRewarded, onAdClosed.
 */
public interface AdListener {
    void onAdNoFound(AdBase adBase);

    void onAdError(AdBase adBase, String error, Exception e);

    void onAdLoadSucceeded(AdBase adBase);

    void onRewarded(AdBase adBase);

    void onAdClicked(AdBase adBase);

    void onAdClosed(AdBase adBase);
}
