/*
 * Tests the ad, analytics and billing bridges on the game that GameTest starts before each test.
 * Each test calls the static helpers and checks, mostly through lines the app logged, what reached
 * each service library. Some tests start a fresh GameActivity to see what a new start keeps or
 * changes.
 */
package com.dalravia.funny2048;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.amazon.device.iap.PurchasingService;
import com.android.vending.billing.IabHelper;
import com.dalravia.billing.BillingIntegration;

import gambit.AdWordsHelper;
import gambit.AmplitudeIntegration;
import gambit.TapjoyHelper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;

import org.junit.Test;
import org.robolectric.Robolectric;

public class AdsTest extends GameTest {

    @Test
    public void billingAnswersFromOwnedPurchasesAndTellsTapjoy() {
        // Asserts that the game's own start already ran a Google Play billing init with no owned
        // purchases and passed iap=false on to Tapjoy's segmentation.
        assertTrue(BillingIntegration.mHelper != null);
        assertFalse(BillingIntegration.hasIAPs());
        assertTrue(logged("segmentation_params={iap=false}"));

        // init replaces the owned list on each call, so a purchase added after the first init
        // counts only after the second one.
        BillingIntegration.init(activity, BillingIntegration.BillingProvider.AMAZON, "key");
        assertFalse(BillingIntegration.hasIAPs());
        PurchasingService.addOwnedPurchaseForTest("no_ads");
        BillingIntegration.init(activity, BillingIntegration.BillingProvider.AMAZON, "key");
        // Clearing the store before the assertion shows that hasIAPs answers from the list init
        // kept, not from a new query.
        PurchasingService.clearOwnedPurchasesForTest();
        assertTrue(BillingIntegration.hasIAPs());

        IabHelper.addOwnedPurchaseForTest("no_ads");
        // The finally clears the purchase even if the start throws, so later tests own nothing.
        // Destroying this activity is expected to dispose the helper and null mHelper.
        try {
            Robolectric.buildActivity(GameActivity.class).setup().pause().stop().destroy();
        } finally {
            IabHelper.clearOwnedPurchasesForTest();
        }
        assertTrue(logged("segmentation_params={iap=true}"));
        assertNull(BillingIntegration.mHelper);
        assertTrue(logged("disposed"));
    }

    @Test
    public void tapjoyCallsReachTheConnectInstance() {
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        // Tapjoy's event completion is printed to standard output rather than logged, so output is
        // captured here; the finally puts System.out back even if a call throws.
        System.setOut(new PrintStream(printed, true));
        try {
            TapjoyHelper.tapjoyActionComplete("level5");
            TapjoyHelper.tapjoySetUserId("player1");
            TapjoyHelper.tapjoyShowOffers();
            TapjoyHelper.tapjoyRequestAd();
            TapjoyHelper.tapjoySendEvent("won", "2048");
        } finally {
            System.setOut(out);
        }
        assertTrue(logged("actionComplete level5"));
        assertTrue(logged("setUserID player1"));
        assertTrue(logged("showOffers"));
        // showFullScreenAd is what GambitAdNotifier calls when Tapjoy reports a ready ad.
        assertTrue(logged("showFullScreenAd"));
        assertTrue(logged("send event won 2048"));
        assertTrue(printed.toString().contains("Tapjoy event send completed"));
    }

    @Test
    public void appsflyerKeepsOneUidAndLogsEvents() {
        String uid = GameActivity.appsflyerGetUID();
        assertEquals(uid, GameActivity.appsflyerGetUID());
        // The uid has to survive the first activity being destroyed and a new one starting.
        controller.pause().stop().destroy();
        Robolectric.buildActivity(GameActivity.class).setup();
        assertEquals(uid, GameActivity.appsflyerGetUID());

        GameActivity.appsflyerLogEvent("level", "5");
        assertTrue(logged("event level=5"));
    }

    @Test
    public void adwordsReportsAOnceOnlyConversionOnce() {
        // With a last argument of 1, a repeated report with the same ids logs nothing new; with 0
        // it reports again, giving two lines.
        AdWordsHelper.reportWithConversionId("123", "buy", "1", 1);
        AdWordsHelper.reportWithConversionId("123", "buy", "1", 1);
        assertEquals(1, count("reported 123/buy"));
        AdWordsHelper.reportWithConversionId("123", "buy", "1", 0);
        assertEquals(2, count("reported 123/buy"));
    }

    @Test
    public void amplitudeLogsTheEvent() {
        AmplitudeIntegration.LogEvent("game_won");
        // The Amplitude line may come from another thread, so waitFor idles and polls until it
        // appears.
        Engine.waitFor(() -> logged("Logged event to Amplitude: game_won"));
    }

    @Test
    public void adHelperReportsDeviceIdsSessionsAndExistingUsers() throws Exception {
        Engine.waitFor(() -> logged("measure action open_game"));
        String ids = Engine.callsTo("setDeviceIdsInfo").get(0);
        // The ids are recorded by string concatenation, so a null id would show up as "null".
        assertFalse(ids, ids.contains("null"));
        assertTrue(logged("measure session"));
        assertTrue(logged("Adjust is running in Sandbox mode"));
        assertTrue(logged("session started for placeholder-flurry-id"));
        assertFalse(logged("existing user"));
        controller.pause().stop();
        assertTrue(logged("session ended"));

        // Whether the user is reported as existing follows the state file in the external files
        // dir: once it is created, a new start logs "existing user: true".
        File state = new File(activity.getExternalFilesDir(null), activity.getString(R.string.state_file_name));
        assertTrue(state.createNewFile());
        Robolectric.buildActivity(GameActivity.class).setup();
        assertTrue(logged("existing user: true"));
    }
}
