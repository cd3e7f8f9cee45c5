package com.dalravia.funny2048;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

/**
 * Starts the game before each test, as the engine finds it when it calls into Java, and ends it
 * after.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {Engine.ShadowGameActivity.class, Engine.ShadowOsUtils.class, Engine.ShadowFacebookIntegration.class})
public abstract class GameTest {

    protected ActivityController<GameActivity> controller;
    protected GameActivity activity;
    protected Application app;

    @Before
    public void startGame() {
        Engine.calls.clear();
        app = RuntimeEnvironment.getApplication();
        // Granted at install on a device, as a normal permission; Adjust checks it.
        shadowOf(app).grantPermissions(Manifest.permission.INTERNET);
        controller = Robolectric.buildActivity(GameActivity.class).setup();
        activity = controller.get();
    }

    @After
    public void endGame() {
        if (!activity.isDestroyed()) {
            controller.pause().stop().destroy();
        }
    }

    /** How many lines the app logged that contain text. */
    protected static int count(String text) {
        int n = 0;
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            n += item.msg.contains(text) ? 1 : 0;
        }
        return n;
    }

    /** Whether the app logged a line that contains text. */
    protected static boolean logged(String text) {
        return count(text) > 0;
    }
}
