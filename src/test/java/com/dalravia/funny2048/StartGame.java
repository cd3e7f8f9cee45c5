package com.dalravia.funny2048;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

/**
 * The README's start command: runs GameActivity under Robolectric through its whole life and
 * prints the app's log. Its name keeps it out of the test run.
 */
@RunWith(RobolectricTestRunner.class)
public class StartGame {

    @Test
    public void start() {
        ShadowLog.stream = System.out;
        // Granted at install on a device, as a normal permission; Adjust checks it.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.INTERNET);
        ActivityController<GameActivity> game = Robolectric.buildActivity(GameActivity.class);
        System.out.println("== create, start, resume");
        game.create().start().resume().visible();
        System.out.println("== pause, stop, destroy");
        game.pause().stop().destroy();
        assertTrue(game.get().isDestroyed());
        System.out.println("== game ended");
    }
}
