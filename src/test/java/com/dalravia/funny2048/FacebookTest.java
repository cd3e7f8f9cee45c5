/*
 * Tests the Facebook bridge against a test graph whose answers come from Request.GRAPH, a static
 * map from graph path to JSON. Each test starts logged out with only "me" present. call runs a
 * bridge method and waits for the engine answer that Engine's shadows record, whose first argument
 * is a result code. Login, session checks, graph reads, invite and post dialogs, the like check
 * and opening a profile are covered in turn.
 */
package com.dalravia.funny2048;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.pm.PackageInfo;
import android.widget.TextView;

import com.facebook.Request;
import com.facebook.Session;
import com.facebook.widget.WebDialog;

import gambit.FacebookIntegration;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class FacebookTest extends GameTest {

    private static final String ANN = "{\"id\":\"10\",\"name\":\"Ann\"}";

    @Before
    public void emptyGraph() throws Exception {
        // GRAPH and the session are static, so both are reset here to keep one test's state out of
        // the next.
        FacebookIntegration.facebookLogout();
        Request.GRAPH.clear();
        Request.GRAPH.put("me", new JSONObject(ANN));
        // Cleared last, so calls made by the logout above are not counted.
        Engine.calls.clear();
    }

    /** Runs an engine call and waits for the native answer it expects. */
    private static void call(Runnable engineCall, String answer) {
        // Clearing first means waitForCall can only be satisfied by an answer to this call, not by
        // an earlier matching one.
        Engine.calls.clear();
        engineCall.run();
        Engine.waitForCall(answer);
    }

    /** Logs in, and waits for the report that follows the publish permissions grant. */
    private static void login() {
        call(FacebookIntegration::facebookLogin, "facebookDidLogin(0,10,Ann)");
        // Login reports twice, the second time after publish permissions are granted; waiting for
        // the second keeps it from landing among a later call's records.
        Engine.waitFor(() -> Engine.callsTo("facebookDidLogin").size() == 2);
    }

    @Test
    public void loginReportsTheUserAndAnswersAtOnceWhileValid() {
        assertFalse(FacebookIntegration.facebookIsSessionValid());
        login();
        assertTrue(FacebookIntegration.facebookIsSessionValid());
        Engine.calls.clear();
        FacebookIntegration.facebookLogin();
        // While the session is valid, login answers at once, before any wait, as the first
        // recorded call.
        assertEquals("facebookDidLogin(0,10,Ann)", Engine.calls.get(0));

        FacebookIntegration.facebookLogout();
        assertFalse(FacebookIntegration.facebookIsSessionValid());
        Request.GRAPH.remove("me");
        // With no "me" entry in the graph, login reports 2.
        call(FacebookIntegration::facebookLogin, "facebookDidLogin(2,");
    }

    @Test
    public void checkSessionOpensOnlyFromACachedToken() {
        // With no cached token, checkSession answers 9999. After login, clearing only the active
        // session still leaves a cached token to open from; logout removes it again.
        call(FacebookIntegration::facebookCheckSession, "facebookDidLogin(9999,");
        login();
        Session.setActiveSession(null);
        call(FacebookIntegration::facebookCheckSession, "facebookDidLogin(0,10,Ann)");
        FacebookIntegration.facebookLogout();
        call(FacebookIntegration::facebookCheckSession, "facebookDidLogin(9999,");
    }

    @Test
    public void graphReadsAnswerStoredJsonMissingAndNoSession() throws Exception {
        // Before login every read answers 3 with an empty response; after login, paths missing
        // from GRAPH answer 1; once stored, they answer 0 with the stored JSON verbatim.
        call(FacebookIntegration::facebookRequestLoggedInUserFriends, "friends(3,)");
        call(() -> FacebookIntegration.facebookFetchUsers("1"), "users(3,)");
        call(FacebookIntegration::facebookFetchRequests, "requests(3,)");
        login();
        call(FacebookIntegration::facebookRequestLoggedInUserFriends, "friends(1,)");
        call(FacebookIntegration::facebookRequestInvitableFriends, "invitable(1,)");
        call(() -> FacebookIntegration.facebookFetchUsers("1"), "users(1,)");
        call(FacebookIntegration::facebookFetchRequests, "requests(1,)");

        String friends = "{\"data\":[" + ANN + "]}";
        Request.GRAPH.put("me/friends", new JSONObject(friends));
        Request.GRAPH.put("me/invitable_friends", new JSONObject(friends));
        Request.GRAPH.put("me/apprequests", new JSONObject(friends));
        Request.GRAPH.put("10", new JSONObject(ANN));
        call(FacebookIntegration::facebookRequestLoggedInUserFriends, "friends(0," + friends + ")");
        call(FacebookIntegration::facebookRequestInvitableFriends, "invitable(0," + friends + ")");
        call(FacebookIntegration::facebookFetchRequests, "requests(0," + friends + ")");
        // Only ids present in the graph come back: from "10,11", only 10 is stored, so the object
        // has just the "10" key.
        call(() -> FacebookIntegration.facebookFetchUsers("10,11"), "users(0,{\"10\":" + ANN + "})");

        FacebookIntegration.facebookDeleteRequest("10");
        // The delete completes on its own time, so the test waits until the entry leaves GRAPH.
        Engine.waitFor(() -> !Request.GRAPH.containsKey("10"));
    }

    /** Waits for the web dialog, checks that it shows text, and presses button. */
    private static void answerDialog(String text, int button) {
        // The dialog shows up later than the call, so the test waits until it exists and is
        // showing; here it is an AlertDialog that lists its parameters as text.
        Engine.waitFor(() -> ShadowDialog.getLatestDialog() instanceof WebDialog
                && ShadowDialog.getLatestDialog().isShowing());
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        String shown = ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
        assertTrue(shown, shown.contains(text));
        // Positive stands for sending and negative for cancelling; the checks below expect 0 and 2
        // for them.
        dialog.getButton(button).performClick();
        dialog.dismiss();
    }

    @Test
    public void inviteAndPublishDialogsReportSendCancelAndNoSession() {
        call(() -> FacebookIntegration.facebookInviteFriends("1,2", "Play!"), "facebookDidInvite(3)");
        call(() -> FacebookIntegration.facebookPublishStoryOnWall("n", "c", "d", "l", "p"), "facebookDidPost(3)");
        login();

        call(() -> {
            FacebookIntegration.facebookInviteFriends("1,2", "Play!");
            answerDialog("to: 1,2", AlertDialog.BUTTON_POSITIVE);
        }, "facebookDidInvite(0)");
        call(() -> {
            // With empty recipients the dialog still lists the object id passed to the extra
            // variant.
            FacebookIntegration.facebookInviteFriendsExtra("", "Play!", "send", "obj1");
            answerDialog("object_id: obj1", AlertDialog.BUTTON_NEGATIVE);
        }, "facebookDidInvite(2)");
        call(() -> {
            FacebookIntegration.facebookPublishStoryOnWall("2048!", "c", "d", "l", "p");
            answerDialog("name: 2048!", AlertDialog.BUTTON_POSITIVE);
        }, "facebookDidPost(0)");
        call(() -> {
            FacebookIntegration.facebookPublishStoryOnWall("2048!", "c", "d", "l", "p");
            answerDialog("caption: c", AlertDialog.BUTTON_NEGATIVE);
        }, "facebookDidPost(2)");
    }

    @Test
    public void checkLikeFollowsThePageData() throws Exception {
        login();
        // The like check reads "me/likes/" plus the page id: a non-empty data array answers true,
        // an empty one false, and a missing path answers 1 with false.
        Request.GRAPH.put("me/likes/liked", new JSONObject("{\"data\":[{\"id\":\"1\"}]}"));
        Request.GRAPH.put("me/likes/unliked", new JSONObject("{\"data\":[]}"));
        call(() -> FacebookIntegration.facebookCheckLike("liked"), "facebookOnLikeCheck(0,true)");
        call(() -> FacebookIntegration.facebookCheckLike("unliked"), "facebookOnLikeCheck(0,false)");
        call(() -> FacebookIntegration.facebookCheckLike("unknown"), "facebookOnLikeCheck(1,false)");
    }

    @Test
    public void openProfileUsesTheAppOnlyWhenInstalled() {
        FacebookIntegration.facebookOpenProfile("77");
        assertEquals("https://www.facebook.com/77", shadowOf(activity).getNextStartedActivity().getDataString());
        PackageInfo katana = new PackageInfo();
        katana.packageName = "com.facebook.katana";
        shadowOf(app.getPackageManager()).installPackage(katana);
        FacebookIntegration.facebookOpenProfile("77");
        assertEquals("fb://profile/77", shadowOf(activity).getNextStartedActivity().getDataString());
    }
}
