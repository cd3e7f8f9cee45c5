/*
 * Exercises the push-messaging paths of GameActivity: the Google Cloud Messaging registration
 * request, the Amazon Device Messaging helper and handler service, and the checksum an ADM message
 * must carry before a notification is posted. An ADM broadcast is expected to start
 * ADMMessageHandler. Robolectric only records startService, so runHandlerOnStartedService checks
 * which service was started and runs it by hand. Results are read from Engine call records, shared
 * preferences, the notification manager shadow and log lines, and are waited for through
 * Engine.waitFor.
 */
package com.dalravia.funny2048;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.os.Looper;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.CacheRequest;
import java.net.CacheResponse;
import java.net.ResponseCache;
import java.net.SecureCacheResponse;
import java.net.URI;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.Principal;
import java.security.cert.Certificate;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowBitmapFactory;

public class PushTest extends GameTest {

    @Test
    public void gcmHandsTheEngineAnIdOnlyWithPlayServices() {
        // Without the Google Play services package installed, the engine is expected to get an
        // empty id.
        GameActivity.requestGCMRegId();
        Engine.waitForCall("setGCMRegId()");

        PackageInfo gms = new PackageInfo();
        gms.packageName = "com.google.android.gms";
        // Installing a package with this name makes Play services appear present.
        shadowOf(app.getPackageManager()).installPackage(gms);
        SharedPreferences prefs = activity.getSharedPreferences("GameActivity", Context.MODE_PRIVATE);
        // The kept id is stored under app version 99, so the test expects it to be dropped: a
        // fresh "gcm-" id replaces it and the stored version becomes 1.
        prefs.edit().putString("gcmRegID", "gcm-kept").putInt("appVersion", 99).commit();

        GameActivity.requestGCMRegId();
        // The wait is for a second call, because the first came from the request made without Play
        // services.
        Engine.waitFor(() -> Engine.callsTo("setGCMRegId").size() == 2);
        String id = prefs.getString("gcmRegID", "");
        assertTrue(id.startsWith("gcm-") && !id.equals("gcm-kept"));
        assertEquals(1, prefs.getInt("appVersion", 0));
        assertEquals("setGCMRegId(" + id + ")", Engine.callsTo("setGCMRegId").get(1));
    }

    @Test
    public void admRegistersOnceAndHandsTheEngineItsId() throws Exception {
        ADMHelper adm = new ADMHelper(activity);
        // The reflective write sets the static msg_helper field to the ADM helper, so that
        // requestGCMRegId answers from ADM.
        Field helper = GameActivity.class.getDeclaredField("msg_helper");
        helper.setAccessible(true);
        helper.set(null, adm);

        GameActivity.requestGCMRegId();
        // Before onStart registers, the engine gets an empty id.
        assertEquals("setGCMRegId()", Engine.callsTo("setGCMRegId").get(0));

        adm.onStart();
        // onStart is expected to register through the ADM stub, whose registration broadcast
        // starts the handler service that is run here.
        runHandlerOnStartedService();
        // The ADM stub keeps the id in the "adm" preferences under registration_id.
        String id = app.getSharedPreferences("adm", Context.MODE_PRIVATE).getString("registration_id", null);
        Engine.waitFor(() -> logged("ADMMessageHandler:onRegistered " + id));
        GameActivity.requestGCMRegId();
        assertEquals("setGCMRegId(" + id + ")", Engine.callsTo("setGCMRegId").get(1));

        // A second onStart must start no service once an id exists, so registration happens only
        // once.
        adm.onStart();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(app).getNextStartedService());
    }

    @Test
    public void admMessagePostsANotificationOnlyWithTheRightChecksum() {
        // Setting this process-wide default makes the avatar download read a fixed body instead of
        // using the network.
        ResponseCache.setDefault(NOT_AN_IMAGE);
        ShadowBitmapFactory.setAllowInvalidImageData(false); // as on a device: no image, no bitmap
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Map<String, String> data = new HashMap<String, String>();
        data.put("title", "Hello");
        data.put("text", "Your move");
        data.put("from_soc_id", "4");
        // The checksum is taken before receive adds collapse_key and the md5 extra, so the handler
        // is expected to leave those out when it recomputes the checksum.
        String md5 = new ADMMD5ChecksumCalculator().calculateChecksum(data);

        receive(data, null);
        // Both a missing checksum and a wrong one must post nothing.
        receive(data, "bm90IGl0");
        assertEquals(0, shadowOf(nm).size());

        receive(data, md5);
        Engine.waitFor(() -> shadowOf(nm).getNotification(ADMMessageHandler.NOTIFICATION_ID) != null);
        Notification n = shadowOf(nm).getNotification(ADMMessageHandler.NOTIFICATION_ID);
        assertEquals("Hello", n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Your move", n.extras.getString(Notification.EXTRA_TEXT));
        Intent open = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(GameActivity.class.getName(), open.getComponent().getClassName());
        // The default cache is reset so that later tests use real connections.
        ResponseCache.setDefault(null);
    }

    @Test
    public void checksumIsBase64Md5OfThePairsSortedByKey() throws Exception {
        Map<String, String> inOrder = new LinkedHashMap<String, String>();
        inOrder.put("b", "2");
        inOrder.put("a", "1");
        // The pairs were inserted as b, a but are expected as "a:1,b:2": sorted by key, each
        // written as key:value, joined by commas, hashed with MD5 and Base64-encoded.
        String expected = Base64.getEncoder().encodeToString(
                MessageDigest.getInstance("MD5").digest("a:1,b:2".getBytes(StandardCharsets.UTF_8)));
        assertEquals(expected, new ADMMD5ChecksumCalculator().calculateChecksum(inOrder));

        Map<String, String> withReserved = new HashMap<String, String>(inOrder);
        withReserved.put("collapse_key", "c");
        // Adding collapse_key changes the result, so the calculator itself does not drop that key.
        assertNotEquals(expected, new ADMMD5ChecksumCalculator().calculateChecksum(withReserved));
    }

    /** Answers every https request, the avatar's among them, as a cache would: 200 with a body that is no image. */
    private static final ResponseCache NOT_AN_IMAGE = new ResponseCache() {
        // The same answer is given for every URI and method.
        public CacheResponse get(URI uri, String method, Map<String, List<String>> headers) {
            return new SecureCacheResponse() {
                public Map<String, List<String>> getHeaders() {
                    // The null key carries the status line, which the connection reads as status
                    // 200.
                    return Collections.singletonMap(null, Collections.singletonList("HTTP/1.1 200 OK"));
                }
                public InputStream getBody() {
                    return new ByteArrayInputStream("not an image".getBytes(StandardCharsets.UTF_8));
                }
                public String getCipherSuite() { return null; }
                public List<Certificate> getLocalCertificateChain() { return null; }
                public List<Certificate> getServerCertificateChain() { return null; }
                public Principal getPeerPrincipal() { return null; }
                public Principal getLocalPrincipal() { return null; }
            };
        }
        // Returning null means no real response is stored.
        public CacheRequest put(URI uri, URLConnection connection) { return null; }
    };

    private void receive(Map<String, String> data, String md5) {
        // The intent carries the ADM receive action and is limited to this app's package.
        Intent message = new Intent("com.amazon.device.messaging.intent.RECEIVE").setPackage(app.getPackageName());
        for (Map.Entry<String, String> e : data.entrySet()) {
            message.putExtra(e.getKey(), e.getValue());
        }
        message.putExtra("collapse_key", "turn");
        if (md5 != null) {
            message.putExtra("adm_message_md5", md5);
        }
        app.sendBroadcast(message);
        runHandlerOnStartedService();
        // The log line holds the md5 as concatenated, so a missing checksum appears as "null".
        Engine.waitFor(() -> logged("ADMMessageHandler:onMessage ADM md5: " + md5));
    }

    private void runHandlerOnStartedService() {
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(ADMMessageHandler.class.getName(), started.getComponent().getClassName());
        // Flags 0 and start id 1 hand the recorded intent to a newly created handler service.
        Robolectric.buildService(ADMMessageHandler.class, started).create().startCommand(0, 1);
    }
}
