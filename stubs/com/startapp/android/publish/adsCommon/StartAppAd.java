package com.startapp.android.publish.adsCommon;

import android.app.Activity;

/**
 * Stand-in for the StartApp ad service's back-press hook: it shows nothing and lets Back go on.
 */
public class StartAppAd {
    public static void onBackPressed(Activity activity) {
    }
}
