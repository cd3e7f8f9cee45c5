/*
 * Contract for the store-specific push messaging helpers that GameActivity picks in onCreate.
 */
package com.dalravia.funny2048;

public interface MessagesHelper {
    public void onStart();
    public void requestGCMRegId(final GameActivity.RegIdRequestCallback callback);
}
