/*
 * Stand-in for Flurry analytics. There is no Flurry server here: sessions are logged.
 */
package com.flurry.android;

import android.content.Context;
import android.util.Log;

public class FlurryAgent {

    private static final String TAG = "FlurryAgent";

    public static void onStartSession(Context context, String apiKey) {
        Log.d(TAG, "session started for " + apiKey);
    }

    public static void onEndSession(Context context) {
        Log.d(TAG, "session ended");
    }
}
