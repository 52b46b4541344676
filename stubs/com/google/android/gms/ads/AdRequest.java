package com.google.android.gms.ads;

/**
 * Stand-in for the ad service's request: built and handed to a load that never fills.
 */
public class AdRequest {

    public static class Builder {
        public Builder addTestDevice(String deviceId) {
            return this;
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
