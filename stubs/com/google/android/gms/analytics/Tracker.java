/*
 * Stand-in for the analytics tracker, in the real API's shape. A hit is only logged, with the
 * screen name set before it; nothing is sent.
 */
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.Map;

public class Tracker {

    private static final String TAG = "Analytics";
    private final String trackingId;
    private String screenName;

    Tracker(String trackingId) {
        this.trackingId = trackingId;
    }

    public void setScreenName(String screenName) {
        this.screenName = screenName;
    }

    public void send(Map<String, String> hit) {
        // Only logs, whereas the library adds the screen name to the hit.
        Log.i(TAG, trackingId + " screen " + screenName + " " + hit);
    }
}
