/*
 * Wraps Amazon Device Messaging behind the MessagesHelper interface. The constructor creates the
 * ADM client only when its class can be loaded, onStart starts registration while no registration
 * ID exists, and requestGCMRegId passes the current ID, or an empty string, to the callback.
 */
package com.dalravia.funny2048;

import android.app.Activity;
import android.util.Log;

import com.amazon.device.messaging.ADM;

import gambit.BaseHelper;

public class ADMHelper implements MessagesHelper {

    private Activity activity = null;
    private ADM adm = null;

    public ADMHelper(Activity activity) {
        this.activity = activity;
        try {
            // Probing for the class first leaves adm null on devices without the ADM library; both
            // other methods check for null before using it.
            Class.forName("com.amazon.device.messaging.ADM");
            this.adm = new ADM(this.activity);
        } catch (ClassNotFoundException e) {
            Log.v(BaseHelper.TAG, "ADM class not found");
        }
    }

    @Override
    public void onStart() {
    	try {        	
    		if (adm != null && adm.getRegistrationId() == null) {
                adm.startRegister();
            }
    	} catch (Exception e) {
            Log.v(BaseHelper.TAG, "ADM Exception: " + e.toString());		
    	}
    }

    @Override
    public void requestGCMRegId(GameActivity.RegIdRequestCallback cb) {
    	try {
    		if (adm != null) {
    			
    			String regId = adm.getRegistrationId();
    			
    			if (regId != null) {    		
    	            cb.complete(regId);
    	            return;
    			}
    		}
    	} catch (Exception e) {
            Log.v(BaseHelper.TAG, "ADM Exception: " + e.toString());		
    	}
        cb.complete("");
    }

}
