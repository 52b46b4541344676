/*
 * Robolectric tests of the home screen inside the launcher. setUp turns off the first-run
 * disclaimer and registers fake sizes for the data directory, so the internal space text and ring
 * have known values. The tests vary the external storage state and folder and press the floating
 * buttons. They also write settings through CreativePreferences to check that the home screen and
 * the browser read the same preference keys.
 */
package com.garvonia.allvideodownloader;

import android.os.Environment;
import android.os.Looper;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TextView;

import com.garvonia.allvideodownloader.creativedevallactivity.CreativePreferences;
import com.garvonia.allvideodownloader.creativedevallactivity.GarvoNiaMain;
import com.timqi.sectorprogressview.ColorfulRingProgressView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@SuppressWarnings("deprecation")
public class HomeCreativeFragmentTest {

    @Before
    public void setUp() {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("disclaimerFull", false).commit();
        // 10 GiB in all, 2.5 GiB free.
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 2621440, 655360, 655360);
    }

    private static GarvoNiaMain launch() {
        return Robolectric.buildActivity(GarvoNiaMain.class).setup().get();
    }

    private static String text(GarvoNiaMain main, int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    @Test
    public void homeShowsInternalSpaceFolderAndExternalSpace() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        GarvoNiaMain main = launch();

        // 2.5 of 10 GiB free shows as 25%, and the ring shows the used part, 100 - 25 = 75.
        assertEquals("2.5 Gb  \n(25%)", text(main, R.id.internalSpace));
        assertEquals(75f, ((ColorfulRingProgressView) main.findViewById(R.id.progress1)).getPercent(), 0f);
        assertEquals(Environment.getExternalStorageDirectory().getAbsolutePath() + "/All HD Video Downloader",
                text(main, R.id.folder));
        assertEquals(View.VISIBLE, main.findViewById(R.id.externalSpace).getVisibility());
        // No sizes are registered for external storage, so only the format is checked. It has one
        // space before the line break where the internal text has two.
        assertTrue(text(main, R.id.externalSpace).matches("\\d+\\.\\d+ Gb \n\\(\\d+%\\)"));
    }

    @Test
    public void externalStorageWithNoSpaceShowsNoSdCard() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // A directory that does not exist counts as having no space, which the screen reports as
        // no SD card.
        ShadowEnvironment.setExternalStorageDirectory(new File("/nonexistent/sdcard").toPath());
        assertEquals("No SD Card available", text(launch(), R.id.externalSpace));
    }

    @Test
    public void buttonsOpenTheBrowserAndTheSettings() {
        GarvoNiaMain main = launch();
        main.findViewById(R.id.fab_settings).performClick();
        // The settings button starts CreativePreferences as a separate activity. The browser
        // button swaps the fragment in place, so the looper must be idled before checking it.
        assertEquals(CreativePreferences.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        main.findViewById(R.id.fab_browser).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.container) instanceof BrowserCreativeFragment);
    }

    @Test
    public void valuesSetInSettingsAreTheOnesTheScreensRead() {
        CreativePreferences settings = Robolectric.buildActivity(CreativePreferences.class).setup().get();
        // javascript starts out on. The keys javascript, home and downloadFolder written here are
        // the ones the home screen and the browser read.
        CheckBoxPreference javascript = (CheckBoxPreference) settings.findPreference("javascript");
        assertTrue(javascript.isChecked());
        javascript.setChecked(false);
        ((EditTextPreference) settings.findPreference("home")).setText("http://example.org/mine");
        ((EditTextPreference) settings.findPreference("downloadFolder")).setText("/sdcard/Mine");

        GarvoNiaMain main = launch();
        // downloadFolder replaces the default All HD Video Downloader path shown on the home
        // screen.
        assertEquals("/sdcard/Mine", text(main, R.id.folder));
        main.findViewById(R.id.fab_browser).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        BrowserCreativeFragment browser = (BrowserCreativeFragment) main.getSupportFragmentManager().findFragmentByTag("BROWSER");
        ShadowWebView web = shadowOf(browser.mWebView);
        assertEquals("http://example.org/mine", web.getLastLoadedUrl());
        assertFalse(browser.mWebView.getSettings().getJavaScriptEnabled());
    }
}
