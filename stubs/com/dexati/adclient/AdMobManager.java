/*
 * Stand-in for the ad service's client. No ads are loaded or shown: it is never ready.
 */
package com.dexati.adclient;

import android.app.Application;

public class AdMobManager {

    public static boolean isReady(Application application) {
        return false;
    }

    public static void show() {
    }

    public static boolean isFirstTimeShown() {
        return false;
    }
}
