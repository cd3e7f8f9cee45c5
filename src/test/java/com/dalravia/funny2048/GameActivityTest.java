package com.dalravia.funny2048;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.text.InputType;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;

import com.android.vending.billing.IabHelper;
import com.dalravia.billing.BillingIntegration;
import com.facebook.Session;

import gambit.BaseHelper;
import gambit.FacebookIntegration;
import gambit.GambitView;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowInputMethodManager;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {Engine.ShadowGameActivity.class, GameActivityTest.ImeStaysActive.class})
public class GameActivityTest {

    /** An input method that stays active, so only the game's own flags end keyboard input. */
    @Implements(InputMethodManager.class)
    public static class ImeStaysActive extends ShadowInputMethodManager {
        @Implementation
        protected boolean isActive() {
            return true;
        }
    }

    private ActivityController<GameActivity> controller;

    @Before
    public void setUp() {
        Engine.calls.clear();
    }

    @After
    public void tearDown() {
        if (controller != null) {
            controller.pause().stop().destroy();
        }
    }

    private GameActivity launch(Intent intent) {
        controller = Robolectric.buildActivity(GameActivity.class, intent).setup();
        return controller.get();
    }

    private static boolean logged(String tag, String text) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            if (item.msg.contains(text)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void startBuildsTheLayersAndConnectsTheServices() throws Exception {
        GameActivity activity = launch(null);

        FrameLayout layers = (FrameLayout) activity.findViewById(android.R.id.content);
        FrameLayout vmanager = (FrameLayout) layers.getChildAt(0);
        assertEquals(3, vmanager.getChildCount());
        assertTrue(vmanager.getChildAt(0) instanceof GambitView);
        assertSame(BaseHelper.getView(), vmanager.getChildAt(0));
        EditText tedit = (EditText) ((FrameLayout) vmanager.getChildAt(2)).getChildAt(0);
        assertEquals(EditorInfo.IME_FLAG_NO_EXTRACT_UI, tedit.getImeOptions());

        java.lang.reflect.Field helper = GameActivity.class.getDeclaredField("msg_helper");
        helper.setAccessible(true);
        assertTrue(helper.get(null) instanceof GCMHelper);
        assertTrue(logged("TapjoyConnect", "segmentation_params={iap=false}"));
        assertTrue(logged("funny2048", "Activity created"));
        assertTrue(logged("funny2048", "View created"));
    }

    @Test
    public void deepLinkHandsThePostIdToTheEngine() {
        GameActivity activity = launch(new Intent(Intent.ACTION_VIEW, Uri.parse("funny2048://open?wpid=42")));
        assertTrue(Engine.calls.contains("setReferrerPostId(42)"));

        controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("funny2048://open?wpid=7")));
        assertTrue(Engine.calls.contains("setReferrerPostId(7)"));
    }

    @Test
    public void activityResultsGoToBillingOrFacebookByRequestCode() {
        GameActivity activity = launch(null);
        final List<String> got = new ArrayList<String>();
        BillingIntegration.mHelper = new IabHelper(activity, "key") {
            @Override
            public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
                got.add("billing " + requestCode + " " + resultCode);
                return true;
            }
        };
        Session.setActiveSession(new Session(activity) {
            @Override
            public boolean onActivityResult(android.app.Activity a, int requestCode, int resultCode, Intent data) {
                got.add("facebook " + requestCode + " " + resultCode);
                return true;
            }
        });
        try {
            activity.onActivityResult(BillingIntegration.REQUEST_CODE, -1, null);
            activity.onActivityResult(FacebookIntegration.REQUEST_CODE, 0, null);
            activity.onActivityResult(5, 0, null);
        } finally {
            Session.setActiveSession(null);
        }
        assertEquals("[billing 10001 -1, facebook 64206 0]", got.toString());
    }

    @Test
    public void keyboardTakesSixteenCharactersAndEndsOnDone() {
        launch(null);
        GameActivity.showKeyboard("abcdefghijklmnopqrst", true);
        shadowOf(Looper.getMainLooper()).idle();

        EditText tedit = (EditText) ((FrameLayout) ((FrameLayout) ((FrameLayout) controller.get()
                .findViewById(android.R.id.content)).getChildAt(0)).getChildAt(2)).getChildAt(0);
        assertEquals(InputType.TYPE_CLASS_NUMBER, tedit.getInputType());
        assertEquals("abcdefghijklmnop", GameActivity.pollKeyboard());
        assertFalse(GameActivity.isDoneKeyboard());

        tedit.setText("1234");
        tedit.onEditorAction(EditorInfo.IME_ACTION_DONE);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(GameActivity.isDoneKeyboard());
        assertEquals("1234", GameActivity.pollKeyboard());
    }
}
