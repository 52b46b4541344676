package com.garvonia.allvideodownloader.creativedevallactivity;

/**
 * Holds the ad unit ids; an empty id makes the screens fall back to
 * R.string.interstitial_global_ad_unit_id.
 */
public class GarvoNiaActivity {

    public static class AD_IDS_CONSTANT {
        public static String AD_MOB_INTRESTITIAL_AD_PUB_ID_1 = "";
    }
}
