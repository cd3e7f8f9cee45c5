/*
 * Stand-in for MobileAppTracker (MAT). There is no MAT server here: what it is told and measures
 * is logged.
 */
package com.mobileapptracker;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

/**
 * Every call only logs here, so nothing is measured or sent to MAT's servers.
 */
public class MobileAppTracker {

    private static final String TAG = "MobileAppTracker";
    private static MobileAppTracker instance;

    /**
     * The conversion key is ignored, and only the advertiser id is logged.
     */
    public static void init(Context context, String advertiserId, String conversionKey) {
        instance = new MobileAppTracker();
        Log.d(TAG, "init advertiser " + advertiserId);
    }

    public static MobileAppTracker getInstance() {
        return instance;
    }

    public void setExistingUser(boolean existing) {
        Log.d(TAG, "existing user: " + existing);
    }

    public void setGoogleAdvertisingId(String adId, boolean limitAdTracking) {
        Log.d(TAG, "advertising id: " + adId);
    }

    public void setAndroidId(String androidId) {
        Log.d(TAG, "android id: " + androidId);
    }

    public void setDeviceId(String deviceId) {
        Log.d(TAG, "device id: " + deviceId);
    }

    public void setMacAddress(String macAddress) {
        Log.d(TAG, "mac address: " + macAddress);
    }

    public void setReferralSources(Activity activity) {
        Log.d(TAG, "referral sources of " + activity.getCallingPackage());
    }

    public void measureSession() {
        Log.d(TAG, "measure session");
    }

    public void measureAction(String event) {
        Log.d(TAG, "measure action " + event);
    }
}
