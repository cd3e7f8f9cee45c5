/*
 * Stand-in for OpenUDID: an id made once per install and kept in SharedPreferences.
 */
package org.OpenUDID;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

/**
 * Here sync sets the id at once, while OpenUDID's own sync finishes later.
 */
public class OpenUDID_manager {

    private static String openUDID;

    public static void sync(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("openudid_prefs", Context.MODE_PRIVATE);
        if (!prefs.contains("openudid")) {
            prefs.edit().putString("openudid", UUID.randomUUID().toString().replace("-", "")).commit();
        }
        openUDID = prefs.getString("openudid", null);
    }

    public static boolean isInitialized() {
        return openUDID != null;
    }

    public static String getOpenUDID() {
        return openUDID;
    }
}
