/*
 * Tests local notifications and the stored install referrer. OsUtils.addNotification sets an
 * RTC_WAKEUP alarm whose PendingIntent starts the GameNotification service. fireAlarm does the
 * alarm's work by starting that service with the saved intent, and Robolectric's notification
 * manager shadow shows what the service posted. The last test sends INSTALL_REFERRER broadcasts
 * and reads referrer.dat.
 */
package com.dalravia.funny2048;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import gambit.OsUtils;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;

public class NotificationTest extends GameTest {

    private NotificationManager notifications() {
        return (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    private List<ShadowAlarmManager.ScheduledAlarm> alarms() {
        return shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms();
    }

    /** Runs the service that the alarm set for time starts, as the alarm would, and leaves the alarm set. */
    private ServiceController<GameNotification> fireAlarm(long time, Intent replaceExtras) {
        // The alarm is picked by its trigger time; get throws and fails the test if none matches.
        ShadowAlarmManager.ScheduledAlarm alarm =
                alarms().stream().filter(a -> a.getTriggerAtMs() == time).findFirst().get();
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.getType());
        // Copied, so replacing extras leaves the intent saved in the alarm untouched.
        Intent started = new Intent(shadowOf(alarm.operation).getSavedIntent());
        assertEquals(GameNotification.class.getName(),
                app.getPackageManager().resolveService(started, 0).serviceInfo.name);
        if (replaceExtras != null) {
            started.replaceExtras(replaceExtras);
        }
        // Start flags 0, start id 1.
        return Robolectric.buildService(GameNotification.class, started).create().startCommand(0, 1);
    }

    @Test
    public void alarmPostsTheNotificationAndRemoveCancelsBoth() {
        OsUtils.addNotification("Old", "Old text", 4000L, 7);
        // Two notifications share id 7; the one set for 5000 is the one fired and posted.
        OsUtils.addNotification("Come back", "Tiles wait", 5000L, 7);
        OsUtils.addNotification("Still here", "Tiles wait", 8000L, 10);
        fireAlarm(5000L, null);
        Notification n = shadowOf(notifications()).getNotification(7);
        assertEquals("Come back", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Tiles wait", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals(R.drawable.notification_icon, n.getSmallIcon().getResId());
        assertEquals(GameActivity.class.getName(),
                shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());
        fireAlarm(8000L, null);
        Notification later = shadowOf(notifications()).getNotification(10);
        // The content intent carries NotifID, here 10, back to GameActivity.
        assertEquals(10, shadowOf(later.contentIntent).getSavedIntent().getIntExtra("NotifID", 0));

        OsUtils.removeNotification(7);
        assertNull(shadowOf(notifications()).getNotification(7));
        // Removing id 7 cancels both the posted notification and its alarm, leaving only the id 10
        // alarm at 8000.
        assertEquals(1, alarms().size());
        assertEquals(8000L, alarms().get(0).getTriggerAtMs());
    }

    @Test
    public void emptyTitleGivesAppNameAndUnknownActivityPostsNothing() {
        // An empty title is replaced by the app's name, "Funny 2048".
        OsUtils.addNotification("", "Tiles wait", 6000L, 8);
        fireAlarm(6000L, null);
        assertEquals("Funny 2048",
                shadowOf(notifications()).getNotification(8).extras.getCharSequence(Notification.EXTRA_TITLE).toString());

        OsUtils.addNotification("Title", "Text", 7000L, 9);
        // The replaced extras name an activity class that does not exist: the service posts
        // nothing and stops itself.
        Intent extras = new Intent().putExtra("NotifID", 9).putExtra("NotifTitle", "Title")
                .putExtra("GameActivity", "com.dalravia.funny2048.NoSuchActivity");
        ServiceController<GameNotification> service = fireAlarm(7000L, extras);
        assertNull(shadowOf(notifications()).getNotification(9));
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
    }

    @Test
    public void installReferrerIsKeptInReferrerDat() throws Exception {
        File file = new File(activity.getFilesDir(), "referrer.dat");
        // setPackage limits the broadcast to this app's receivers.
        Intent install = new Intent("com.android.vending.INSTALL_REFERRER").setPackage(app.getPackageName());
        app.sendBroadcast(new Intent(install).putExtra("referrer", "utm_source=friend"));
        shadowOf(Looper.getMainLooper()).idle();
        app.sendBroadcast(new Intent(install).putExtra("referrer", "wpid=3"));
        shadowOf(Looper.getMainLooper()).idle();
        // The second referrer overwrites the first, so the file holds only the latest value, read
        // here as UTF-8.
        assertEquals("wpid=3", new String(Files.readAllBytes(file.toPath()), "UTF-8"));

        file.delete();
        // A broadcast with no referrer extra writes no file.
        app.sendBroadcast(install);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(file.exists());
    }
}
