package com.google.android.gms.ads;

/**
 * Stand-in for the ad service's listener: the callbacks the app overrides, each doing nothing.
 */
public class AdListener {
    public void onAdLoaded() {
    }

    public void onAdClosed() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }
}
