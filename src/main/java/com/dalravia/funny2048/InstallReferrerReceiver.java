/*
 * Receives the install-referrer broadcast and writes its referrer extra as plain text to
 * referrer.dat under the app's internal files path. A non-empty referrer replaces any earlier file
 * content.
 */
package com.dalravia.funny2048;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import gambit.BaseHelper;
import gambit.OsUtils;

import java.io.PrintWriter;

public class InstallReferrerReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        String referrer = "";

        // read referrer
        try {
            // If the extra is missing or reading it fails, referrer stays empty and nothing is
            // written.
            if(intent.hasExtra("referrer")) {
                // getStringExtra yields null when the extra holds a non-string value; isEmpty
                // below then throws, and the second catch logs it as a write failure.
                referrer = intent.getStringExtra("referrer");
            }
            else {
                Log.d(BaseHelper.TAG, "[BIT.STATS] There is no \"referrer\" extra in INSTALL_REFERRER intent!");
            }
        }
        catch(Exception e) {
        }

        // write referrer into file
        try {
            if(!referrer.isEmpty()) {
                Log.d(BaseHelper.TAG, "[BIT.STATS] short referrer: " + referrer);

                // Opening by file name creates or truncates the file; PrintWriter swallows errors
                // while writing, so only a failure to open the file reaches the catch.
                PrintWriter out = new PrintWriter (OsUtils.getInternalFilesStoragePath() + "/referrer.dat");
                out.print(referrer);
                out.flush();
                out.close();
            }

            Log.d(BaseHelper.TAG, "[BIT.STATS] success write referrer ");
        }
        catch(Exception e) {
            Log.e(BaseHelper.TAG, "[BIT.STATS] Couldn't write referrer info");
            Log.e(BaseHelper.TAG, "[BIT.STATS] " + e);
        }
    }
}
