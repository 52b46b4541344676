/*
 * Starts the app's launcher activity under Robolectric and prints the text a user would see.
 * start() resolves the launch intent from the package manager, drives that activity to resumed,
 * prints its class name and walks its decor view through print(). It then prints the most recent
 * alert dialog's title, message and visible negative and neutral button labels if that dialog is
 * still showing.
 */
package com.garvonia.allvideodownloader;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.robolectric.Shadows.shadowOf;

/**
 * The README's start: resolves the manifest's MAIN/LAUNCHER activity, starts it through onResume
 * and prints what the screen shows. Run with: mvn -q test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // If the manifest declares no launcher activity this is null, and the next statement fails
        // the test with a NullPointerException.
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // asSubclass throws ClassCastException when the launcher class is not an Activity.
        Class<? extends Activity> launcher =
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        // setup() runs create, start, postCreate and resume and makes the window visible; passing
        // the launch intent lets getIntent() return it.
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
        System.out.println("== " + launcher.getSimpleName() + " ==");
        print(activity.getWindow().getDecorView());
        // Returns the most recently created dialog or null; isShowing filters out one that was
        // already dismissed.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("== dialog: " + shadowOf(dialog).getTitle() + " ==");
            System.out.println(shadowOf(dialog).getMessage());
            for (int button : new int[] {AlertDialog.BUTTON_NEGATIVE, AlertDialog.BUTTON_NEUTRAL}) {
                // A button whose text was never set stays hidden, so the visibility check prints
                // only the buttons the dialog actually offers.
                if (dialog.getButton(button).getVisibility() == View.VISIBLE) {
                    System.out.println("[" + dialog.getButton(button).getText() + "]");
                }
            }
        }
    }

    /**
     * Depth-first, parent before children; a hidden or gone view prunes its whole subtree, and
     * every TextView subclass such as a Button is printed when its text is not empty.
     */
    private static void print(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
