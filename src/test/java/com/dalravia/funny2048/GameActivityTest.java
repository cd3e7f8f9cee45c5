/*
 * Tests GameActivity as GameTest starts it: the layer layout and the services connected at start,
 * deep links to the engine, how activity results are routed, and the on-screen keyboard bridge.
 * ImeStaysActive makes Robolectric's input method always report itself active, so keyboard input
 * ends only through the game's own done handling.
 */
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

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowInputMethodManager;

/**
 * Adds this shadow, for this class only, on top of the shadows GameTest already installs.
 */
@Config(shadows = {GameActivityTest.ImeStaysActive.class})
public class GameActivityTest extends GameTest {

    /** An input method that stays active, so only the game's own flags end keyboard input. */
    @Implements(InputMethodManager.class)
    public static class ImeStaysActive extends ShadowInputMethodManager {
        @Implementation
        protected boolean isActive() {
            return true;
        }
    }

    private FrameLayout layers() {
        // The content view's first child is the game's FrameLayout of layers: index 0 holds the
        // GambitView, index 2 a FrameLayout around the text box.
        return (FrameLayout) ((FrameLayout) activity.findViewById(android.R.id.content)).getChildAt(0);
    }

    private EditText textBox() {
        return (EditText) ((FrameLayout) layers().getChildAt(2)).getChildAt(0);
    }

    @Test
    public void startBuildsTheLayersAndConnectsTheServices() throws Exception {
        assertEquals(3, layers().getChildCount());
        assertTrue(layers().getChildAt(0) instanceof GambitView);
        assertSame(BaseHelper.getView(), layers().getChildAt(0));
        // Only IME_FLAG_NO_EXTRACT_UI is set, so the keyboard does not switch to a full-screen
        // extract editor.
        assertEquals(EditorInfo.IME_FLAG_NO_EXTRACT_UI, textBox().getImeOptions());

        // msg_helper is private and static, so it is read by reflection, with get(null).
        java.lang.reflect.Field helper = GameActivity.class.getDeclaredField("msg_helper");
        helper.setAccessible(true);
        assertTrue(helper.get(null) instanceof GCMHelper);
        // The start connects Tapjoy with segmentation iap=false, because no purchases are owned.
        assertTrue(logged("connect placeholder-tapjoy-id {segmentation_params={iap=false}}"));
        assertTrue(logged("Activity created"));
        assertTrue(logged("View created"));
    }

    @Test
    public void deepLinkHandsThePostIdToTheEngine() {
        ActivityController<GameActivity> linked = Robolectric.buildActivity(GameActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("funny2048://open?wpid=42"))).setup();
        // The wpid query parameter reaches setReferrerPostId both from the intent the activity
        // starts with and from a later newIntent.
        assertEquals("[setReferrerPostId(42)]", Engine.callsTo("setReferrerPostId").toString());

        linked.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("funny2048://open?wpid=7")));
        assertTrue(Engine.calls.contains("setReferrerPostId(7)"));
        // This extra activity is destroyed here, because GameTest ends only its own.
        linked.pause().stop().destroy();
    }

    @Test
    public void activityResultsGoToBillingOrFacebookByRequestCode() {
        final List<String> got = new ArrayList<String>();
        // The static helper and the active session are swapped for stubs that record what they
        // receive; the finally clears the session so later tests don't get the stub.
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
            // Code 5 matches neither request code and reaches neither stub, so only two entries
            // are expected: 10001 for billing and 64206 for Facebook.
            activity.onActivityResult(5, 0, null);
        } finally {
            Session.setActiveSession(null);
        }
        assertEquals("[billing 10001 -1, facebook 64206 0]", got.toString());
    }

    @Test
    public void keyboardTakesSixteenCharactersAndEndsOnDone() {
        // The 20-character text is cut to its first 16 characters, and true asks for number input.
        GameActivity.showKeyboard("abcdefghijklmnopqrst", true);
        // showKeyboard posts its work to the main thread, so the looper is idled before the box is
        // checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(InputType.TYPE_CLASS_NUMBER, textBox().getInputType());
        assertEquals("abcdefghijklmnop", GameActivity.pollKeyboard());
        assertFalse(GameActivity.isDoneKeyboard());

        textBox().setText("1234");
        // Pressing done ends input: isDoneKeyboard turns true and the poll returns the typed text.
        textBox().onEditorAction(EditorInfo.IME_ACTION_DONE);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(GameActivity.isDoneKeyboard());
        assertEquals("1234", GameActivity.pollKeyboard());
    }
}
