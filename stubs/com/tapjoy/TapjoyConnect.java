/*
 * Stand-in for Tapjoy's connect API. There is no Tapjoy server here: calls are logged, and a
 * full-screen ad request answers that an ad is ready.
 */
package com.tapjoy;

import android.content.Context;
import android.util.Log;

import java.util.Hashtable;

public class TapjoyConnect {

    static final String TAG = "TapjoyConnect";
    private static TapjoyConnect instance;

    public static void requestTapjoyConnect(Context context, String appId, String secretKey, Hashtable<String, Object> flags) {
        instance = new TapjoyConnect();
        Log.d(TAG, "connect " + appId + " " + flags);
    }

    public static TapjoyConnect getTapjoyConnectInstance() {
        return instance;
    }

    public void appPause() {
        Log.d(TAG, "appPause");
    }

    public void appResume() {
        Log.d(TAG, "appResume");
    }

    public void actionComplete(String actionId) {
        Log.d(TAG, "actionComplete " + actionId);
    }

    public void setUserID(String userId) {
        Log.d(TAG, "setUserID " + userId);
    }

    public void getFullScreenAd(TapjoyFullScreenAdNotifier notifier) {
        Log.d(TAG, "getFullScreenAd");
        notifier.getFullScreenAdResponse();
    }

    public void showFullScreenAd() {
        Log.d(TAG, "showFullScreenAd");
    }

    public void showOffers() {
        Log.d(TAG, "showOffers");
    }
}
