/*
 * Stand-in for the Facebook SDK 3 session, a sign-in service that is not rebuilt here. A session
 * opens when a token is cached or login UI is allowed (the login then always succeeds and caches a
 * new token); closing it clears the token.
 */
package com.facebook;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

public class Session {

    public interface StatusCallback {
        void call(Session session, SessionState state, Exception exception);
    }

    public static class NewPermissionsRequest {
        final List<String> permissions;

        public NewPermissionsRequest(Activity activity, List<String> permissions) {
            this.permissions = permissions;
        }
    }

    private static final String TOKEN = "token";
    private static Session activeSession;

    private final Context context;
    private StatusCallback callback;
    private SessionState state = SessionState.CREATED;
    private String accessToken;
    private final List<String> permissions = new ArrayList<String>(Arrays.asList("public_profile"));

    public Session(Context context) {
        this.context = context.getApplicationContext();
    }

    private static SharedPreferences tokenCache(Context context) {
        return context.getSharedPreferences("facebook_token_cache", Context.MODE_PRIVATE);
    }

    public static Session getActiveSession() {
        return activeSession;
    }

    public static void setActiveSession(Session session) {
        activeSession = session;
    }

    public static Session openActiveSession(Activity activity, boolean allowLoginUI, StatusCallback callback) {
        String token = tokenCache(activity).getString(TOKEN, null);
        if (token == null) {
            if (!allowLoginUI) {
                return null;
            }
            token = UUID.randomUUID().toString();
            tokenCache(activity).edit().putString(TOKEN, token).commit();
        }
        Session session = new Session(activity);
        session.callback = callback;
        session.accessToken = token;
        activeSession = session;
        session.setState(SessionState.OPENED);
        return session;
    }

    private void setState(SessionState newState) {
        state = newState;
        if (callback != null) {
            callback.call(this, newState, null);
        }
    }

    public boolean isOpened() {
        return state.isOpened();
    }

    public boolean isClosed() {
        return state.isClosed();
    }

    public String getAccessToken() {
        return accessToken;
    }

    public List<String> getPermissions() {
        return new ArrayList<String>(permissions);
    }

    /**
     * Permissions are granted at once with no dialog, whereas the real SDK opens a login activity
     * for the user to approve them.
     */
    public void requestNewPublishPermissions(NewPermissionsRequest request) {
        permissions.addAll(request.permissions);
        setState(SessionState.OPENED_TOKEN_UPDATED);
    }

    /**
     * This always returns false and ignores the result, whereas the real Session uses it to finish
     * a pending login or permission request.
     */
    public boolean onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        Log.d("FacebookSession", "onActivityResult(" + requestCode + "," + resultCode + ")");
        return false;
    }

    public void closeAndClearTokenInformation() {
        tokenCache(context).edit().remove(TOKEN).commit();
        accessToken = null;
        setState(SessionState.CLOSED);
    }
}
