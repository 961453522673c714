// Stand-in for Firebase analytics: GameActivity only makes it.
package com.google.firebase.analytics;

import android.content.Context;
import android.util.Log;

public class FirebaseAnalytics {

    public static FirebaseAnalytics getInstance(Context context) {
        Log.i("FirebaseAnalytics", "made for " + context.getPackageName());
        return new FirebaseAnalytics();
    }
}
