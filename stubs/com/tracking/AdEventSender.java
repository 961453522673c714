// Stand-in for the tracking SDK: it logs each event that the own-ads screen sends.
package com.tracking;

import android.util.Log;

public class AdEventSender {

    public static void sendEvent(int event, String creativeUrl, int value) {
        Log.i("AdEventSender", "sendEvent " + event + " " + creativeUrl + " " + value);
    }
}
