/*
 * Stand-in for Google Play's in-app billing helper. There is no store here: the player owns
 * nothing unless a test's own call adds a purchase.
 */
package com.android.vending.billing;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class IabHelper {

    private static final String TAG = "IabHelper";
    private static final List<String> purchases = new ArrayList<String>();

    /** For tests only: the player now owns sku. */
    public static void addOwnedPurchaseForTest(String sku) {
        purchases.add(sku);
    }

    /** For tests only: the player owns nothing again. */
    public static void clearOwnedPurchasesForTest() {
        purchases.clear();
    }

    public IabHelper(Context context, String base64PublicKey) {
        Log.d(TAG, "set up with key " + base64PublicKey);
    }

    public List<String> queryOwnedSkus() {
        return new ArrayList<String>(purchases);
    }

    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d(TAG, "handleActivityResult(" + requestCode + "," + resultCode + ")");
        return false;
    }

    public void dispose() {
        Log.d(TAG, "disposed");
    }
}
