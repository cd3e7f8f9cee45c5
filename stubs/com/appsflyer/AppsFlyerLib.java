/*
 * Stand-in for AppsFlyer's tracking library. There is no AppsFlyer server here: tracking calls
 * are logged, and the UID is made once per install and kept.
 */
package com.appsflyer;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.util.UUID;

public class AppsFlyerLib {

    private static final String TAG = "AppsFlyerLib";
    private static String appsFlyerKey;

    public static void setAppsFlyerKey(String key) {
        appsFlyerKey = key;
    }

    public static void sendTracking(Context context) {
        Log.d(TAG, "tracking launch for key " + appsFlyerKey);
    }

    public static void sendTrackingWithEvent(Context context, String eventName, String eventValue) {
        Log.d(TAG, "event " + eventName + "=" + eventValue);
    }

    public static String getAppsFlyerUID(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("appsflyer", Context.MODE_PRIVATE);
        if (!prefs.contains("uid")) {
            prefs.edit().putString("uid", System.currentTimeMillis() + "-" + UUID.randomUUID()).commit();
        }
        return prefs.getString("uid", null);
    }
}
