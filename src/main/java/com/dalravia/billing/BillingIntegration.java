package com.dalravia.billing;

import android.app.Activity;
import android.util.Log;

import com.amazon.device.iap.PurchasingService;
import com.android.vending.billing.IabHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * In-app billing through the store the build names: Google Play or Amazon. init asks the store
 * for the player's owned purchases, which hasIAPs reports.
 */
public class BillingIntegration {

    private static final String TAG = "BillingIntegration";

    public enum BillingProvider {
        GOOGLEPLAY,
        AMAZON
    }

    /**
     * Request code of Google Play's purchase flow; its activity results go to mHelper.
     */
    public static final int REQUEST_CODE = 10001;

    /**
     * Google Play's billing helper, set by a Google Play init; null before one and after destroy.
     */
    public static IabHelper mHelper = null;

    private static List<String> ownedSkus = new ArrayList<String>();

    public static void init(Activity activity, BillingProvider provider, String key) {
        if (provider == BillingProvider.AMAZON) {
            ownedSkus = PurchasingService.getOwnedSkus(activity.getApplicationContext());
        } else {
            mHelper = new IabHelper(activity, key);
            ownedSkus = mHelper.queryOwnedSkus();
        }
        Log.d(TAG, provider + " billing set up, owned purchases: " + ownedSkus);
    }

    /**
     * True when the player owns at least one in-app purchase.
     */
    public static boolean hasIAPs() {
        return !ownedSkus.isEmpty();
    }

    public static void destroy() {
        if (mHelper != null) {
            mHelper.dispose();
            mHelper = null;
        }
    }
}
