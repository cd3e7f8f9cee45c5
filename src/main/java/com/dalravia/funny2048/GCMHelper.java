/*
 * Obtains a Google Cloud Messaging registration ID and hands it to the caller's callback, reusing
 * the ID cached in shared preferences when it was stored under the current app version code.
 * requestGCMRegId checks Play Services first. It then either completes at once with the cached ID
 * or starts RegisterForGCM, which registers on a background thread, saves the new ID with the
 * version code and calls the callback on the UI thread. The callback is held in the cb field, so a
 * second request made before registration finishes replaces the callback that the pending task
 * will call. When Play Services is unavailable or registration throws an IOException, the callback
 * receives an empty string.
 */
package com.dalravia.funny2048;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.gcm.GoogleCloudMessaging;

import gambit.BaseHelper;

import java.io.IOException;
import java.util.concurrent.atomic.AtomicInteger;

public class GCMHelper implements MessagesHelper {
	GoogleCloudMessaging gcm;		
    String SENDER_ID = "YOUR_GCM_SENDER_ID";
    String regid;
    Activity activity;
    Context context;
	
    private static final String PROPERTY_REG_ID = "gcmRegID";
    private static final String PROPERTY_APP_VERSION = "appVersion";
    AtomicInteger msgId = new AtomicInteger();
    SharedPreferences prefs;
    
	/**
	 * Callback of the most recent request; onPostExecute reads it when the task finishes, not when
	 * the task started.
	 */
	GameActivity.RegIdRequestCallback cb;

	/**
	 * No-op callback used when requestGCMRegId gets null, so later cb.complete calls need no null
	 * check.
	 */
	private GameActivity.RegIdRequestCallback dummy = new GameActivity.RegIdRequestCallback() {
		
		@Override
		public void complete(String regId) {
		}
	};
	
    public GCMHelper(Activity activity) {
        this.activity = activity;
        context = this.activity.getApplicationContext();
    }
    
    @Override
    public void onStart() {
    }


    @Override
    public void requestGCMRegId(GameActivity.RegIdRequestCallback cb) {
    	if (cb!=null)
    		this.cb = cb;
    	else
    		this.cb = dummy;
    	
    	if (checkPlayServices()) {
            gcm = GoogleCloudMessaging.getInstance(activity);
            regid = getRegistrationId(context);

            // An empty regid means no ID is cached or it was saved under a different app version;
            // only then does the network registration start.
            if (regid.isEmpty())
                registerInBackground();
            else
                this.cb.complete(regid);

            
        } else {
            Log.i(BaseHelper.TAG, "No valid Google Play Services APK found.");
            this.cb.complete("");
        }
    }

    /**
     * Any result other than SUCCESS returns false; telling recoverable from unrecoverable errors
     * changes only the log message, and no dialog is shown.
     */
    public boolean checkPlayServices() {
    	boolean result = true;
    	
        int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(activity);
        if (resultCode != ConnectionResult.SUCCESS) {
            if (GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
            	 Log.i(BaseHelper.TAG, "Recoverable error. Play Services APK is missing?");            	
            } else {
            	Log.i(BaseHelper.TAG, "This device is not supported.");            	
            }
            result = false;
        }
        
        return result;
    }

    
    /**
     * Returns "" when nothing is stored or when the stored version code differs from the installed
     * one; for example, an ID saved under versionCode 7 and read after an update to 8 yields "",
     * so requestGCMRegId registers again.
     */
    private String getRegistrationId(Context context) {
    	String result = "";
    	
        SharedPreferences prefs = getGCMPreferences(context);
        String registrationId = prefs.getString(PROPERTY_REG_ID, "");
        if (registrationId.isEmpty()) {
            Log.i(BaseHelper.TAG, "Registration not found.");
        } else {
        	result = registrationId;
        

            // Check if app was updated; if so, it must clear the registration ID
            // since the existing regID is not guaranteed to work with the new
            // app version.
            int registeredVersion = prefs.getInt(PROPERTY_APP_VERSION, Integer.MIN_VALUE);
            // A stored ID with no version key reads as Integer.MIN_VALUE and so counts as stale.
            int currentVersion = getAppVersion(context);
            if (registeredVersion != currentVersion) {
                Log.i(BaseHelper.TAG, "App version changed.");
                result = "";
            }
        }
        
        return result;
    }

    
    /**
     * The context argument is not used; the file is named after GameActivity and opened through
     * the activity, so reads and writes share one file.
     */
    private SharedPreferences getGCMPreferences(Context context) {
        // The registration ID is persisted in shared preferences.
        return activity.getSharedPreferences(GameActivity.class.getSimpleName(),
                Context.MODE_PRIVATE);
    }
    /**
     * @return Application's version code from the {@code PackageManager}.
     */
    private static int getAppVersion(Context context) {
        try {
            PackageInfo packageInfo = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0);
            return packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            // should never happen
            throw new RuntimeException("Could not get package name: " + e);
        }
    }

    // The AsyncTask is created and started on the UI thread.
    private void registerInBackground() {
        // Posting to the UI thread lets requestGCMRegId be called from any thread, because
        // AsyncTask.execute must be called on the UI thread.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                new RegisterForGCM().execute();
            }
        });
    }
    
    class RegisterForGCM extends AsyncTask<Void, Void, String> {
        
        @Override
        protected String doInBackground(Void... params) {
            String result = "";
            try {
                if (gcm == null) {
                    gcm = GoogleCloudMessaging.getInstance(context);
                }
                // register blocks on the network and runs here in doInBackground. The ID is stored
                // before it is returned, so a later getRegistrationId finds it.
                regid = gcm.register(SENDER_ID);
                Log.i(BaseHelper.TAG, "Device registered, registration ID=" + regid);

                // Persist the regID.
                storeRegistrationId(context, regid);
                result = regid;
            } catch (IOException ex) {
            	Log.e(BaseHelper.TAG, "Error :" + ex.getMessage());
            	result = "";
            }
            return result;
        }

        @Override
        protected void onPostExecute(String arg) {
        	// Runs on the UI thread and reads cb at this point, so it completes the callback of
        	// the latest request.
        	cb.complete(arg);
        }
    }
    
    /**
     * Stores the registration ID and the app versionCode in the application's
     * {@code SharedPreferences}.
     *
     * @param context application's context.
     * @param regId registration ID
     */
    private void storeRegistrationId(Context context, String regId) {
        // getRegistrationId compares against the version code saved here; commit writes
        // synchronously on the background thread.
        final SharedPreferences prefs = getGCMPreferences(context);
        int appVersion = getAppVersion(context);
        Log.i(BaseHelper.TAG, "Saving regId on app version " + appVersion);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(PROPERTY_REG_ID, regId);
        editor.putInt(PROPERTY_APP_VERSION, appVersion);
        editor.commit();
    }

}
