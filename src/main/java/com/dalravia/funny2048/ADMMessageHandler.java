package com.dalravia.funny2048;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;

import com.amazon.device.messaging.ADMMessageHandlerBase;
import com.amazon.device.messaging.ADMMessageReceiver;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * The Amazon Device Messaging SDK sends messages to this application in the form of an Intent with
 * ADM specific actions.
 */
public class ADMMessageHandler extends ADMMessageHandlerBase
{
    private static final String TAG = "ADMSampleMessenger";

    /**
     * The class passed to super names the service that ADM intents are routed to.
     */
    public static class MessageAlertReceiver extends ADMMessageReceiver
    {
        public MessageAlertReceiver()
        {
            super(ADMMessageHandler.class);
        }

    }   


    /**
     * The identifier for the notification shown.
     */
    public static final int NOTIFICATION_ID = 1;

    public ADMMessageHandler()
    {
        super(ADMMessageHandler.class.getName());
    }

    public ADMMessageHandler(final String className)
    {
        super(className);
    }
    
    @Override
    /**
     * {@inheritDoc}
     */
    protected void onMessage(final Intent intent)
    {
        Log.i(TAG, "ADMMessageHandler:onMessage");
        
        
        final Bundle extras = intent.getExtras();

        //Validate MD5 checksum.
        if(verifyMD5Checksum(extras))
        {
            postNotification(extras);        
        }
    }

    /**
     * Extracts and posts a notification based on the content of the Intent's Bundle.
     *
     * @param extras Bundle containing message content.
     */
    private void postNotification(final Bundle extras)
    {
        // Post a notification.
        final Context context = getApplicationContext();
        final NotificationManager mNotificationManager = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
        final Notification.Builder notificationBuilder = new Notification.Builder(context);
        
    String title = extras.getString("title");
    String msg = extras.getString("text");
	String from = extras.getString("from_soc_id");
    
    // Request code 0 and flags 0 mean every notification reuses the same PendingIntent, which
    // opens GameActivity.
    PendingIntent contentIntent = PendingIntent.getActivity(this, 0, new Intent(this, GameActivity.class), 0);


    Notification.Builder builder = notificationBuilder.setSmallIcon(R.drawable.icon)
        .setContentTitle(title)
		.setDefaults(Notification.DEFAULT_SOUND|Notification.DEFAULT_LIGHTS)
        .setAutoCancel(true)
        .setTicker(title + "\n" + msg)
        .setContentText(msg);
    
    try {
    	// The avatar is fetched synchronously on this handler's thread. On IOException the
    	// notification is still posted, just without a large icon.
    	String avatarUrl = "https://graph.facebook.com/"+from+"/picture?width=128&height=128";
    	Bitmap bmp = getBitmapFromURL(avatarUrl);
    	
    	float aspect = (float)bmp.getWidth()/bmp.getHeight();
		Resources resources = getApplicationContext().getResources();
		final float LARGE_ICON_SIZE_DP = 64.0f;
		// This converts 64dp to pixels. At 320 dpi that is 64 * 2 = 128 px.
		int SIDE = (int)(LARGE_ICON_SIZE_DP * (resources.getDisplayMetrics().densityDpi / (float) DisplayMetrics.DENSITY_DEFAULT));
    	
		// The longer side is scaled to SIDE and the aspect ratio is kept. With SIDE 128, a 200x100
		// image becomes 128x64 and a 100x200 image becomes 64x128.
		if (aspect>=1)
			bmp = Bitmap.createScaledBitmap(bmp, SIDE,  (int)(SIDE/aspect), true);
		else
			bmp = Bitmap.createScaledBitmap(bmp, (int)(SIDE*aspect),  SIDE, true);
        
		builder.setLargeIcon(bmp);
    } catch (IOException ex) {
   	}
    

    builder.setContentIntent(contentIntent);

    // A fixed NOTIFICATION_ID means each new message replaces the previous notification instead of
    // stacking.
    mNotificationManager.notify(NOTIFICATION_ID, builder.getNotification()); 
    }

    
    /**
     * Verifies the MD5 Checksum provided in the extras bundle using the other values in the bundle.
     * @param extras An extras bundle containing the "adm_message_md5" (checksum) and other values.
     *        If a checksum is not found or the checksum does not match the data in the message, false is returned.
     */
    private boolean verifyMD5Checksum(final Bundle extras) {
        final Set<String> extrasKeySet = extras.keySet();
        final Map<String,String> extrasHashMap = new HashMap<String,String>();

        // Make a copy of all key/value pairs except for the key adm_message_md5.
        // Also make a copy of all key/value pairs  except for the key collapse_key.
        // collapse_key is a special key reserved by ADM but not included for calculation.
        for(final String key : extrasKeySet)
        {
            // The checksum covers only the payload keys, so both the checksum itself and
            // collapse_key must be left out or no message would ever match.
            if (!key.equals("adm_message_md5"))
                if (!key.equals("collapse_key"))
                    extrasHashMap.put(key, extras.getString(key));
        }

        // Generate a new MD5 checksum based on the data received.
        final ADMMD5ChecksumCalculator checksumCalculator = new ADMMD5ChecksumCalculator();
        final String md5 = checksumCalculator.calculateChecksum(extrasHashMap);
        Log.i(TAG, "ADMMessageHandler:onMessage App md5: " + md5);
        
        // Retrieve the value of the checksum found in the message from ADM.
        final String admMd5 = extras.getString("adm_message_md5");
        Log.i(TAG, "ADMMessageHandler:onMessage ADM md5: " + admMd5);
        
        // Both sides are trimmed so surrounding whitespace does not cause a mismatch. A message
        // without adm_message_md5 always fails.
        return admMd5 != null && admMd5.trim().equals(md5.trim());
    }

    @Override
    /**
     * {@inheritDoc}
     */
    protected void onRegistrationError(final String string)
    {
        Log.e(TAG, "ADMMessageHandler:onRegistrationError " + string);
    }

    @Override
    /**
     * {@inheritDoc}
     */
    protected void onRegistered(final String newRegistrationId)
    {
        Log.i(TAG, "ADMMessageHandler:onRegistered " + newRegistrationId);
    }

    @Override
    /**
     * {@inheritDoc}
     */
    protected void onUnregistered(final String registrationId)
    {
        Log.i(TAG, "ADMMessageHandler:onUnregistered " + registrationId);
    }  
    
    
    
    /**
     * This is a blocking network call and must not run on the main thread. Data that is not a
     * decodable image throws an IOException, as a failed fetch does.
     */
    public static Bitmap getBitmapFromURL(String src) throws IOException {
        URL url = new URL(src);
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        try {
            connection.setDoInput(true);
            connection.connect();
            try (InputStream input = connection.getInputStream()) {
                Bitmap myBitmap = BitmapFactory.decodeStream(input);
                if (myBitmap == null)
                    throw new IOException("Not a decodable image: " + src);
                return myBitmap;
            }
        } finally {
            connection.disconnect();
        }
    }    
}
