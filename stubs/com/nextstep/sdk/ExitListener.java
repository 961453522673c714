// Stand-in for the ad SDK's exit prompt callback.
package com.nextstep.sdk;

public interface ExitListener {
    void onNo();

    void onExit();
}
