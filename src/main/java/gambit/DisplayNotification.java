/*
 * Short-lived service that builds a system notification from intent extras, posts it, then stops
 * itself. The extras carry the notification ID, icon resource, title, text and the fully qualified
 * class name of the activity to open on tap. That class is loaded by name, and the same ID is put
 * back on the launch intent as an extra. Binding returns a LocalBinder that hands out this service
 * instance.
 */
package gambit;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.util.Log;

public class DisplayNotification extends Service {

	private final IBinder mBinder = new LocalBinder();

	public class LocalBinder extends Binder {
		DisplayNotification getService() {
			return DisplayNotification.this;
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		return mBinder;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startID) {

		int notifID = intent.getExtras().getInt("NotifID");
		int notifIcon = intent.getExtras().getInt("NotifIcon");
		String title = intent.getExtras().getString("NotifTitle");
		String text = intent.getExtras().getString("NotifText");
		String activity_name = intent.getExtras().getString("GameActivity");

		try {
			Intent notificationIntent = new Intent(getBaseContext(), getClassLoader().loadClass(activity_name));
			notificationIntent.putExtra("NotifID", notifID);

			// The notification ID doubles as the PendingIntent request code, so notifications with
			// different IDs keep separate pending intents instead of replacing one another.
			PendingIntent detailsIntent = PendingIntent.getActivity(this, notifID, notificationIntent, 0);
			NotificationManager nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
			Notification notif = new Notification(notifIcon, title, System.currentTimeMillis());
			notif.defaults |= Notification.DEFAULT_SOUND;
			notif.setLatestEventInfo(this, title, text, detailsIntent);
			nm.notify(notifID, notif);
		} catch (Exception e) {
			Log.e(BaseHelper.TAG, "There was an error while showing notification. Possibly " + "GameActivity was not found");
		}

		// Reached whether posting succeeded or the catch ran, so each start command ends the
		// service.
		stopSelf();
		return START_STICKY_COMPATIBILITY;
	}
}
