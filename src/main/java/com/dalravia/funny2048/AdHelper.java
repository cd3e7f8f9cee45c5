/*
 * Initializes several analytics and attribution SDKs and forwards activity lifecycle events to
 * them. init sets up Tapjoy, Amplitude, AppsFlyer, Adjust and MAT in that order, reading every key
 * from string resources. MAT's device identifiers are gathered on a background thread, which then
 * passes them to the activity and records an open_game action. onStart and onStop bracket a Flurry
 * session, and onPause and onResume pause and resume the other SDKs.
 */
package com.dalravia.funny2048;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustConfig;
import com.adjust.sdk.AdjustEvent;
import com.amplitude.api.Amplitude;
import com.appsflyer.AppsFlyerLib;
import com.flurry.android.FlurryAgent;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.dalravia.billing.BillingIntegration;
import com.mobileapptracker.MobileAppTracker;
import com.tapjoy.TapjoyConnect;

import gambit.TapjoyHelper;

public class AdHelper {
	protected MobileAppTracker mobile_app_tracker = null;
    protected GameActivity activity;
    private static TapjoyHelper tapjoyHelper = null;
	
    public AdHelper(GameActivity activity) {
        this.activity = activity;
    	
    }
    
    /**
     * exists_state_file is passed on so that MAT marks the player as an existing user.
     */
    public void init(boolean exists_state_file) {

    	TapjoyHelper.init(activity, activity.getString(R.string.tapjoy_id), activity.getString(R.string.tapjoy_secret), BillingIntegration.hasIAPs());
    	
        Amplitude.initialize(activity, activity.getString(R.string.amplitude_key));

        AppsFlyerLib.setAppsFlyerKey(activity.getString(R.string.apps_flayer_key));
    	AppsFlyerLib.sendTracking(activity.getApplicationContext());

        initializeAdJust();
        
	    initializeMat(exists_state_file);
    }
    
    protected void initializeAdJust() {
    	String environment;
        // Only the exact resource value "1" selects the sandbox environment; any other value,
        // including an empty string, selects production.
        if (activity.getString(R.string.is_dev_version).equals("1"))
        	environment = AdjustConfig.ENVIRONMENT_SANDBOX;
        else
        	environment = AdjustConfig.ENVIRONMENT_PRODUCTION;

        AdjustConfig config = new AdjustConfig(activity, activity.getString(R.string.adjust_app_token), environment);
        Adjust.onCreate(config);
       	Adjust.trackEvent(new AdjustEvent("init"));
    }
    
    protected void initializeMat(boolean exists_state_file) {
    	MobileAppTracker.init(activity.getApplicationContext(), activity.getString(R.string.mat_advertiser_id), activity.getString(R.string.mat_conversion_key));   
        mobile_app_tracker = MobileAppTracker.getInstance();   
        if (exists_state_file)
        	mobile_app_tracker.setExistingUser(true);
        
        
	    // Runs off the main thread because the advertising-id lookup blocks; init returns before
	    // any of these ids are known.
	    new Thread(new Runnable(){
			@Override
			public void run() {
				// Each id starts empty so that it is still a string when its lookup throws.
				String android_id = "";
				String device_id = "";
				String mac_address = "";
				try {
			    	// Prefer the advertising id; fall back to ANDROID_ID when it is unavailable.
			    	try {
				        AdvertisingIdClient.Info adInfo = AdvertisingIdClient.getAdvertisingIdInfo(activity.getApplicationContext());
				        android_id = adInfo.getId();
					    mobile_app_tracker.setGoogleAdvertisingId(android_id, adInfo.isLimitAdTrackingEnabled());					    	
				    } catch (Exception e) {
				    	android_id = Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID);
					    mobile_app_tracker.setAndroidId(android_id);
				    }
			    	// An exception here or in the MAC lookup below is swallowed, leaving that id
			    	// empty while the remaining steps still run.
			    	try {
					     TelephonyManager tManager = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
					     device_id = tManager.getDeviceId();
	        			 mobile_app_tracker.setDeviceId(device_id);
				    } catch (Exception e) {
				    }
			    	
			    	try {
		        		WifiManager wm = (WifiManager)activity.getSystemService(Context.WIFI_SERVICE);
		        		mac_address = wm.getConnectionInfo().getMacAddress();
					    mobile_app_tracker.setMacAddress(mac_address);
				    } catch (Exception e) {
				    }

				} finally {
			    	// getString, getDeviceId and getMacAddress can return null; each null becomes
			    	// "" before the ids reach the activity.
			    	if (android_id == null)
			    		android_id = "";
			    	if (device_id == null)
			    		device_id = "";    	
			    	if (mac_address == null)
			    		mac_address = "";    	
			    		
					// Called on the background thread, not the UI thread.
					activity.setDeviceIdsInfo(android_id, device_id, mac_address);
			    	mobile_app_tracker.measureAction("open_game");		
				}			    
			            
		    }
	    }).start();
    }
    
    /**
     * Ends the Flurry session that onStart opened with the flurry_id resource.
     */
    public void onStop() {
        FlurryAgent.onEndSession(activity);
    }

    public void onStart() {
        FlurryAgent.onStartSession(activity, activity.getString(R.string.flurry_id));
    }

    public void onPause() {
    	TapjoyConnect.getTapjoyConnectInstance().appPause();
    	Amplitude.endSession();
    	
		Adjust.onPause();

    }

    public void onResume() {
    	TapjoyConnect.getTapjoyConnectInstance().appResume();
    	Amplitude.startSession();

    	// mobile_app_tracker stays null until initializeMat runs, so MAT records sessions only
    	// after init.
    	if (mobile_app_tracker != null) {
    		mobile_app_tracker.setReferralSources(activity);
	        mobile_app_tracker.measureSession();
    	}

 		Adjust.onResume();

    }
}
