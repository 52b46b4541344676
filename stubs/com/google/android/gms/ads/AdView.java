package com.google.android.gms.ads;

import android.content.Context;
import android.view.View;

/**
 * Stand-in for the ad service's banner view: it never loads, so it stays as the app leaves it.
 */
public class AdView extends View {
    public AdView(Context context) {
        super(context);
    }

    public void setAdListener(AdListener listener) {
    }

    public void loadAd(AdRequest request) {
    }
}
