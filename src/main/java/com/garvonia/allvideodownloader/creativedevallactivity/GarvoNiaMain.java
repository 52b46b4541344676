/*
 * Hosts the app's three screens in one container. onCreate gives the three buttons one shared
 * btnMenuListner, which calls showFragment to swap the fragment in R.id.container. Only the
 * browser is added with the tag "BROWSER", and onBackPressed looks that tag up to choose between
 * page history and the default back handling.
 */
package com.garvonia.allvideodownloader.creativedevallactivity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.garvonia.allvideodownloader.BrowserCreativeFragment;
import com.garvonia.allvideodownloader.HomeCreativeFragment;
import com.garvonia.allvideodownloader.R;
import com.garvonia.allvideodownloader.VideoListCreativeFragment;

/**
 * Launcher screen: the container opens on HomeCreativeFragment, and a button each replaces it with
 * the home, the browser or the gallery of saved files.
 */
public class GarvoNiaMain extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_garvonia_main);

        btnMenuListner menuListner = new btnMenuListner();
        findViewById(R.id.btnHome).setOnClickListener(menuListner);
        findViewById(R.id.btnBrowser).setOnClickListener(menuListner);
        findViewById(R.id.btnVideos).setOnClickListener(menuListner);

        // On recreation the fragment manager restores the shown fragment itself, so adding Home
        // again here would stack a second one over it.
        if (savedInstanceState == null) {
            showFragment(new HomeCreativeFragment(), null);
        }
    }

    /**
     * Back goes back in the browser's page history while there is one.
     */
    @Override
    public void onBackPressed() {
        BrowserCreativeFragment browser =
                (BrowserCreativeFragment) getSupportFragmentManager().findFragmentByTag("BROWSER");
        // The tag lookup gives null while home or the gallery is shown, so back then falls through
        // to the default handling.
        if (browser != null && browser.mWebView.canGoBack()) {
            browser.mWebView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    private void showFragment(Fragment fragment, String tag) {
        // replace drops the current fragment and nothing goes on the back stack, so back never
        // returns to an earlier fragment. The commit runs later on the main thread.
        getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment, tag).commit();
    }

    class btnMenuListner implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            if (view.getId() == R.id.btnBrowser) {
                showFragment(new BrowserCreativeFragment(), "BROWSER");
            } else if (view.getId() == R.id.btnVideos) {
                showFragment(new VideoListCreativeFragment(), null);
            } else {
                // btnHome and any other view land here.
                showFragment(new HomeCreativeFragment(), null);
            }
        }
    }
}
