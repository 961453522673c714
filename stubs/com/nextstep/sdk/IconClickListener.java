// Stand-in for the ad SDK's icon ad click callback.
package com.nextstep.sdk;

public interface IconClickListener {
    void onIconClick();
}
