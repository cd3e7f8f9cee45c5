/*
 * Stand-in for a Tapjoy event. There is no Tapjoy server here: send logs the event and reports
 * it sent to the callback.
 */
package com.tapjoy;

import android.content.Context;
import android.util.Log;

public class TJEvent {

    private final String name;
    private final String key;
    private final TJEventCallback callback;

    public TJEvent(Context context, String name, String key, TJEventCallback callback) {
        this.name = name;
        this.key = key;
        this.callback = callback;
    }

    public void enableAutoPresent(boolean autoPresent) {
    }

    public void send() {
        Log.d(TapjoyConnect.TAG, "send event " + name + " " + key);
        callback.sendEventCompleted(this, true);
    }

    public void showContent() {
        Log.d(TapjoyConnect.TAG, "show content of event " + name);
    }
}
