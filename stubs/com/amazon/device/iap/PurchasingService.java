/*
 * Stand-in for Amazon's in-app purchasing service. There is no store here: the player owns
 * nothing unless a test's own call adds a purchase.
 */
package com.amazon.device.iap;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public final class PurchasingService {

    private static final List<String> purchases = new ArrayList<String>();

    /** For tests only: the player now owns sku. */
    public static void addOwnedPurchaseForTest(String sku) {
        purchases.add(sku);
    }

    /** For tests only: the player owns nothing again. */
    public static void clearOwnedPurchasesForTest() {
        purchases.clear();
    }

    public static List<String> getOwnedSkus(Context context) {
        return new ArrayList<String>(purchases);
    }
}
