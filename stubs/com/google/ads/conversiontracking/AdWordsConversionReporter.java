/*
 * Stand-in for AdWords conversion tracking. There is no AdWords server here: a report is logged,
 * and with repeatable false a conversion already reported (per id and label) is not reported again.
 */
package com.google.ads.conversiontracking;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

public class AdWordsConversionReporter {

    private static final String TAG = "AdWordsConversion";

    public static void reportWithConversionId(Context context, String conversionId, String label, String value, boolean once) {
        SharedPreferences prefs = context.getSharedPreferences("adwords_conversions", Context.MODE_PRIVATE);
        String key = conversionId + "/" + label;
        if (once && prefs.getBoolean(key, false)) {
            Log.d(TAG, "once-only conversion " + key + " was reported before");
            return;
        }
        prefs.edit().putBoolean(key, true).commit();
        Log.d(TAG, "reported " + key + " value " + value);
    }
}
