// Stand-in for the ad SDK's task reward callback.
package com.nextstep.sdk;

import android.content.Context;

public interface TaskActiveListener {
    void onReward(Context context, int reward);
}
