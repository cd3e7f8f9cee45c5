/*
 * Checks that the OsUtils helpers read device facts from the test activity and platform services,
 * follow external-storage mount broadcasts, and reach the vibrator, activity starter and
 * connectivity manager. They are also checked to pass dialog button presses to the engine, which
 * the test reads back from the call records in Engine.calls. Each test first sets device state
 * through Robolectric shadows and then calls OsUtils. Where work goes through the main looper, the
 * test idles that looper before asserting. The image test writes a PNG into the cache directory
 * and expects loadImageFromURL to return four size values followed by pixels padded to
 * power-of-two dimensions.
 */
package com.dalravia.funny2048;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.Vibrator;

import gambit.OsUtils;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.Locale;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

public class OsUtilsTest extends GameTest {

    @Test
    public void factsComeFromTheDevice() {
        assertEquals("1.0", OsUtils.getVersionName());
        assertEquals(activity.getApplicationInfo().sourceDir, OsUtils.getAPKPath());
        assertEquals(activity.getFilesDir().getAbsolutePath(), OsUtils.getInternalFilesStoragePath());
        assertEquals(activity.getExternalFilesDir(null).getAbsolutePath(), OsUtils.getExternalFilesStoragePath());
        assertEquals(activity.getCacheDir().getPath(), OsUtils.getCacheDirPath());
        assertEquals(Locale.getDefault().getLanguage(), OsUtils.getLanguage());
        assertEquals(android.os.Process.myTid(), OsUtils.getTid());
        // Two calls to getUDID are expected to differ, while getOpenUDID below must return the
        // same non-empty value each time.
        assertNotEquals(OsUtils.getUDID(), OsUtils.getUDID());
        assertTrue(OsUtils.getUptimeMillis() > 0);
        // Only a lower bound is checked for the screen size.
        assertTrue(OsUtils.getScreenSizeInches() > 1);
        assertTrue(OsUtils.appIsInstalled(app.getPackageName()));
        assertFalse(OsUtils.appIsInstalled("com.example.unknown"));
        String openUdid = OsUtils.getOpenUDID();
        assertFalse(openUdid.isEmpty());
        assertEquals(openUdid, OsUtils.getOpenUDID());
    }

    @Test
    public void deviceModelNamesTheMakerOnce() {
        // The expected format is model, then product and hardware in parentheses; the maker is
        // added only when the model lacks it, so "One" and "Acme One" both give "Acme One (p1,
        // h1)".
        ShadowBuild.setManufacturer("Acme");
        ShadowBuild.setProduct("p1");
        ShadowBuild.setHardware("h1");
        ShadowBuild.setModel("Acme One");
        assertEquals("Acme One (p1, h1)", OsUtils.getDeviceModel());
        ShadowBuild.setModel("One");
        assertEquals("Acme One (p1, h1)", OsUtils.getDeviceModel());
    }

    @Test
    public void primaryEmailIsTheFirstEmailShapedAccount() {
        // With no accounts the result is an empty string, not null.
        assertEquals("", OsUtils.getPrimaryEmail());
        AccountManager accounts = AccountManager.get(activity);
        // This account is added first, but its name has no @, so the test expects the second
        // account's name instead.
        shadowOf(accounts).addAccount(new Account("player one", "com.example"));
        shadowOf(accounts).addAccount(new Account("ann@example.com", "com.google"));
        assertEquals("ann@example.com", OsUtils.getPrimaryEmail());
    }

    @Test
    public void externalStorageWatchFollowsMountState() {
        // The platform sends these broadcasts with the mount point as data.
        Uri mountPoint = Uri.fromFile(Environment.getExternalStorageDirectory());
        // The state is set before watching starts because the test expects the flags to be right
        // at once, with no broadcast sent yet.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        OsUtils.startWatchingExternalStorage();
        assertTrue(OsUtils.isExternalStorageAvailable() && OsUtils.isExternalStorageWritable());

        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED_READ_ONLY);
        activity.sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, mountPoint));
        // The receiver runs on the main looper, so without idling the assertions would still see
        // the previous state.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(OsUtils.isExternalStorageAvailable());
        assertFalse(OsUtils.isExternalStorageWritable());

        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        activity.sendBroadcast(new Intent(Intent.ACTION_MEDIA_REMOVED, mountPoint));
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(OsUtils.isExternalStorageAvailable());

        // After stopping, a mount broadcast no longer changes the flags: they keep the removed
        // state even though the shadow now reports mounted, so the flags are cached values and not
        // live reads.
        OsUtils.stopWatchingExternalStorage();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        activity.sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, mountPoint));
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(OsUtils.isExternalStorageAvailable());
    }

    @Test
    public void vibrateOpenUrlConnectionAndQuitReachTheDevice() {
        OsUtils.vibrate(300);
        // The vibrator shadow records the duration of the last vibrate call.
        assertEquals(300, shadowOf((Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());

        OsUtils.openUrl("https://example.com/2048");
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("https://example.com/2048", view.getDataString());

        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A CONNECTED active network counts as online; a null active network counts as offline.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        assertTrue(OsUtils.checkInternetConnection());
        shadowOf(cm).setActiveNetworkInfo(null);
        assertFalse(OsUtils.checkInternetConnection());

        OsUtils.quit();
        assertTrue(activity.isFinishing());
    }

    /** Shows a dialog, checks its text, and presses one button; returns what the engine got. */
    private static String press(Runnable show, String title, int button) {
        // Clearing first means the returned string holds only the calls caused by this press.
        Engine.calls.clear();
        show.run();
        // The dialog is expected to appear only after the main looper runs, so the latest dialog
        // is read after idling.
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(title, shadowOf(dialog).getTitle().toString());
        assertEquals("Text", shadowOf(dialog).getMessage().toString());
        dialog.getButton(button).performClick();
        // The click's engine call is recorded only after this second idle.
        shadowOf(Looper.getMainLooper()).idle();
        // Calls are joined with spaces, so two calls would form one longer string and fail the
        // exact match in the caller.
        return String.join(" ", Engine.calls);
    }

    @Test
    public void alertDialogButtonsReportTheirCodes() {
        assertEquals("alertDialogResponse()", press(() -> OsUtils.showAlertDialog("One", "Text", "OK"),
                "One", AlertDialog.BUTTON_NEUTRAL));
        Runnable two = () -> OsUtils.showAlertDialogQuestion("Two", "Text", "Yes", "No");
        // The code is the button's place among the labels: with two labels "No" gives 1, and with
        // three labels "Later" gives 1 and "No" gives 2.
        assertEquals("alertDialogQuestionResponse(0)", press(two, "Two", AlertDialog.BUTTON_POSITIVE));
        assertEquals("alertDialogQuestionResponse(1)", press(two, "Two", AlertDialog.BUTTON_NEGATIVE));
        Runnable three = () -> OsUtils.showAlertDialogQuestion("Three", "Text", "Yes", "Later", "No");
        assertEquals("alertDialogQuestionResponse(1)", press(three, "Three", AlertDialog.BUTTON_NEUTRAL));
        assertEquals("alertDialogQuestionResponse(2)", press(three, "Three", AlertDialog.BUTTON_NEGATIVE));
    }

    private String imageUrl(int width, int height) throws Exception {
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                // Each pixel is opaque, with red x*40, green y*40 and blue 0; pixel (2,1) gives
                // 0xff000000 | 80 << 16 | 40 << 8. A channel fits in a byte only up to 6 pixels
                // per side (6*40 = 240).
                image.setRGB(x, y, 0xff000000 | (x * 40) << 16 | (y * 40) << 8);
            }
        }
        // The file is named by its size and returned as a file: URI.
        File file = new File(activity.getCacheDir(), width + "x" + height + ".png");
        ImageIO.write(image, "png", file);
        return file.toURI().toString();
    }

    @Test
    public void loadImageFromUrlPadsToPowersOfTwo() throws Exception {
        int[] result = OsUtils.loadImageFromURL(imageUrl(3, 2));
        // For a 3x2 image the expected first four values are the padded width 4, the padded height
        // 2, then the source width 3 and height 2.
        assertArrayEquals(new int[] {4, 2, 3, 2}, java.util.Arrays.copyOf(result, 4));
        // The pixels follow the header row by row at the padded width, so a pixel sits at 4 + y*4
        // + x: there are 12 values in all.
        assertEquals(4 + 4 * 2, result.length);
        // Index 4 + 4 + 2 is row 1, column 2, which holds the source pixel (2,1).
        assertEquals(0xff000000 | 80 << 16 | 40 << 8, result[4 + 4 + 2]);
        // Index 4 + 3 is column 3 of row 0, the padding column, which must be 0.
        assertEquals(0, result[4 + 3]);

        // A 1x4 image and a missing file are both expected to give null.
        assertNull(OsUtils.loadImageFromURL(imageUrl(1, 4)));
        assertNull(OsUtils.loadImageFromURL("file:///no/such/image.png"));
    }
}
