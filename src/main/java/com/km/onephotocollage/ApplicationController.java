/*
 * Holds the app-wide Google Analytics tracker, built lazily on the Application object so every
 * screen that reaches it shares one instance.
 */
package com.km.onephotocollage;

import android.app.Application;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

public class ApplicationController extends Application {

    private static final String TRACKING_ID = "UA-ONEPHOTOCOLLAGE";
    /**
     * Stays null until the first getTracker call; that method is synchronized so two threads can't
     * both see null and build two trackers.
     */
    private Tracker mTracker;

    /**
     * The one tracker of the app, made on first use.
     */
    public synchronized Tracker getTracker() {
        if (mTracker == null) {
            mTracker = GoogleAnalytics.getInstance(this).newTracker(TRACKING_ID);
        }
        return mTracker;
    }
}
