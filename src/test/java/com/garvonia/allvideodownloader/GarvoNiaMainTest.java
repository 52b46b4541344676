/*
 * Checks the launcher's first start with nothing stored. The home fragment fills the container and
 * the full disclaimer shows. The disclaimer's neutral button records that it was seen and opens
 * the help dialog.
 */
package com.garvonia.allvideodownloader;

import android.app.AlertDialog;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.garvonia.allvideodownloader.creativedevallactivity.GarvoNiaMain;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class GarvoNiaMainTest {

    @Test
    public void launcherOpensHomeAndFirstRunDisclaimerLeadsToHelp() {
        GarvoNiaMain main = Robolectric.buildActivity(GarvoNiaMain.class).setup().get();
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.container) instanceof HomeCreativeFragment);
        assertNotNull(main.findViewById(R.id.startAppBanner));

        // Unlike the other tests, nothing stores disclaimerFull here, so the disclaimer opens on
        // launch.
        AlertDialog disclaimer = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(disclaimer.isShowing());
        assertEquals(main.getString(R.string.disclaimer_full), shadowOf(disclaimer).getMessage().toString());
        disclaimer.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // Reading with a default of true proves false was actually written rather than left unset.
        assertFalse(PreferenceManager.getDefaultSharedPreferences(main).getBoolean("disclaimerFull", true));
        AlertDialog help = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(main.getString(R.string.helpTitle), shadowOf(help).getTitle().toString());
        assertTrue(help.isShowing());
    }
}
