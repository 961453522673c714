// Stand-in for the ad SDK's ad description: the type that GameActivity reads.
package com.nextstep.sdk.ads.model;

public class AdBase {
    public String type;
}
