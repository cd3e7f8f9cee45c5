/*
 * Stands in for the native engine in tests: Robolectric shadows replace the native methods of
 * GameActivity, OsUtils and FacebookIntegration, and each call is recorded in calls as
 * "name(args)". Tests clear calls, trigger Java code, then read callsTo or block in waitFor or
 * waitForCall. These idle the main looper and sleep, so that posted work and answers from other
 * threads can arrive.
 */
package com.dalravia.funny2048;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import gambit.FacebookIntegration;
import gambit.OsUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;

/**
 * Plays the native engine in tests: shadows of the natives record what Java hands to the engine.
 */
public final class Engine {

    /**
     * Synchronized because shadows may record from background threads while a test reads.
     * Iterating still needs a manual lock on the list, as callsTo and waitForCall take.
     */
    public static final List<String> calls = Collections.synchronizedList(new ArrayList<String>());

    private static void record(String call) {
        calls.add(call);
    }

    /** The calls of one native, in order. */
    public static List<String> callsTo(String name) {
        List<String> found = new ArrayList<String>();
        synchronized (calls) {
            for (String call : calls) {
                // Matching the name followed by "(" keeps a longer name that merely starts with it
                // out: callsTo("users") matches "users(0,...)" only.
                if (call.startsWith(name + "(")) {
                    found.add(call);
                }
            }
        }
        return found;
    }

    /** Idles the main looper until cond holds, for work done on other threads. */
    public static void waitFor(BooleanSupplier cond) {
        // Counted in sleeps: Robolectric's clock stands still here.
        for (int tries = 0; !cond.getAsBoolean(); tries++) {
            // A limit of 1000 tries with 10 ms sleeps fails after roughly ten seconds, and the
            // message lists every call recorded so far.
            if (tries == 1000) {
                throw new AssertionError("timed out; engine calls: " + calls);
            }
            // Runs the tasks posted to the main looper, so handlers that deliver the answers get
            // to run.
            shadowOf(Looper.getMainLooper()).idle();
            try {
                // The sleep gives other threads time to progress between checks.
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Waits until the engine was handed a call that starts with call. */
    public static void waitForCall(String call) {
        waitFor(() -> {
            synchronized (calls) {
                // Prefix match on the whole call, so "facebookDidLogin(2," waits for any login
                // report with a first argument of 2, whatever follows.
                return calls.stream().anyMatch(c -> c.startsWith(call));
            }
        });
    }

    @Implements(GameActivity.class)
    public static class ShadowGameActivity extends ShadowActivity {
        @Implementation
        public void setDeviceIdsInfo(String deviceId, String androidId, String uniqueAppId) {
            // A null id prints as "null"; AdsTest checks for that text.
            record("setDeviceIdsInfo(" + deviceId + "," + androidId + "," + uniqueAppId + ")");
        }

        @Implementation
        public static void setGCMRegId(String regId) {
            record("setGCMRegId(" + regId + ")");
        }

        @Implementation
        public static void setReferrerPostId(String postId) {
            record("setReferrerPostId(" + postId + ")");
        }
    }

    @Implements(OsUtils.class)
    public static class ShadowOsUtils {
        @Implementation
        public static void alertDialogResponse() {
            record("alertDialogResponse()");
        }

        @Implementation
        public static void alertDialogQuestionResponse(int res) {
            record("alertDialogQuestionResponse(" + res + ")");
        }
    }

    @Implements(FacebookIntegration.class)
    public static class ShadowFacebookIntegration {
        @Implementation
        public static void facebookDidLogin(String accessToken, int error, String userId, String userName) {
            // The access token is left out of the record, so tests match only the error, id and
            // name.
            record("facebookDidLogin(" + error + "," + userId + "," + userName + ")");
        }

        @Implementation
        public static void facebookRequestLoggedInUserFriendsResponse(int error, String response) {
            // Recorded under the short names friends, invitable, users and requests, which tests
            // must pass to callsTo and waitForCall.
            record("friends(" + error + "," + response + ")");
        }

        @Implementation
        public static void facebookInvitableFriendsResponse(int error, String response) {
            record("invitable(" + error + "," + response + ")");
        }

        @Implementation
        public static void facebookDidInvite(int error) {
            record("facebookDidInvite(" + error + ")");
        }

        @Implementation
        public static void facebookDidPost(int error) {
            record("facebookDidPost(" + error + ")");
        }

        @Implementation
        public static void facebookFetchUsersResponse(int error, String response) {
            record("users(" + error + "," + response + ")");
        }

        @Implementation
        public static void facebookFetchRequestsResponse(int error, String response) {
            record("requests(" + error + "," + response + ")");
        }

        @Implementation
        public static void facebookOnLikeCheck(int error, boolean like) {
            record("facebookOnLikeCheck(" + error + "," + like + ")");
        }
    }
}
