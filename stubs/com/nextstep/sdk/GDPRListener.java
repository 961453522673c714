// Stand-in for the ad SDK's consent callback.
package com.nextstep.sdk;

public interface GDPRListener {
    void agree();

    void disagree();
}
