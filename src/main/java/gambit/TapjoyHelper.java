/*
 * Connects to Tapjoy and forwards the game's ad, offer and event requests to its SDK. init must
 * run first, because it sets the activity that tapjoySendEvent later needs for the application
 * context, and it starts the connection that the other methods use through the shared connect
 * instance. Fullscreen ad results go to the GambitAdNotifier singleton, and event results go to
 * the shared event callback.
 */
package gambit;

import android.app.Activity;
import android.util.Log;

import com.tapjoy.TJError;
import com.tapjoy.TJEvent;
import com.tapjoy.TJEventCallback;
import com.tapjoy.TJEventRequest;
import com.tapjoy.TapjoyConnect;

import java.util.Hashtable;

public class TapjoyHelper {
		static Activity currentActivity;
		
		/**
		 * Implemented in native code.
		 */
		public native static boolean adShown(int position);
    
    /**
     * Most of the callbacks only log. When content is ready, contentIsReady shows it right away.
     */
    private static TJEventCallback eventCallback = new TJEventCallback() {

        @Override
        public void sendEventCompleted(TJEvent event, boolean success) {
          System.out.println("Tapjoy event send completed");
        }       

        @Override
        public void sendEventFail(TJEvent event, TJError error) {
          System.out.println("There was a problem sending the event" + error.code + ": " + error.message);
        }

        @Override
        public void contentDidShow(TJEvent event) {
          System.out.println("Tapjoy event content did show");
        }       

        @Override
        public void contentDidDisappear(TJEvent event) {
          System.out.println("Tapjoy event content did disappear");
        }

        @Override
        public void didRequestAction(TJEvent event, TJEventRequest request) {
          System.out.println("Developer should initiate action of type " + request.type +
            " with identifier " + request.identifier + " " + request.quantity);
        }

        @Override
        public void contentIsReady(TJEvent event, int status) {
          event.showContent();
        }
    };

	public static void init(Activity activity, String tapJoyAppId, String tapJoySecretKey, boolean hasIAP) {
		currentActivity = activity;
		
        Hashtable<String, Object> connectFlags = new Hashtable<String, Object>();
        Hashtable<String, Object> segmentParams = new Hashtable<String, Object>();
        
        // The in-app-purchase flag is sent as a segmentation parameter, nested under the
        // "segmentation_params" connect flag.
        segmentParams.put("iap", hasIAP);
        
        connectFlags.put("segmentation_params", segmentParams);
        
        TapjoyConnect.requestTapjoyConnect(currentActivity.getApplicationContext(), tapJoyAppId, tapJoySecretKey, connectFlags);
	}
	
    public static void tapjoyActionComplete(String actionId) {
        TapjoyConnect.getTapjoyConnectInstance().actionComplete(actionId);
    }
    
    public static void tapjoySetUserId(String userId) {
        TapjoyConnect.getTapjoyConnectInstance().setUserID(userId);
    }
	
	public static void tapjoyRequestAd() {
		Log.d(BaseHelper.TAG, "requesting Tapjoy fullscreen ad");
		
		GambitAdNotifier adNotifier = GambitAdNotifier.getInstance();
		TapjoyConnect.getTapjoyConnectInstance().getFullScreenAd(adNotifier);
	}

	public static void tapjoyShowOffers() {
		Log.d(BaseHelper.TAG, "showing Tapjoy offers");
		TapjoyConnect.getTapjoyConnectInstance().showOffers();		
	}

	public static void tapjoySendEvent(String tjcEventName, String tjcEventKey) {
        TJEvent event = new TJEvent(currentActivity.getApplicationContext(), tjcEventName, tjcEventKey, eventCallback);
        // With auto-present enabled, the content may show without waiting for contentIsReady's
        // explicit showContent call.
        event.enableAutoPresent(true);
        event.send();		    	
	}
}
