package com.garvonia.allvideodownloader.creativedevallactivity;

import android.os.Bundle;
import android.preference.PreferenceActivity;

import com.garvonia.allvideodownloader.R;

/**
 * Settings screen: the download folder, the browser's home page and JavaScript, stored in the
 * default shared preferences that the other screens read.
 */
@SuppressWarnings("deprecation")
public class CreativePreferences extends PreferenceActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.preferences);
    }
}
