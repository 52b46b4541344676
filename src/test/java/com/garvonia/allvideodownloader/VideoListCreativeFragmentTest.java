/*
 * Tests the video gallery reached from the main screen through the btnVideos button, using real
 * files in a folder the app is pointed at by preference. setUp stores that folder, file() creates
 * timestamped files in it, openGallery() builds the activity, opens the gallery and returns its
 * list, and card() reaches into a bound row. pullToRefresh() triggers a refresh without a touch
 * gesture. The tests check ordering, the empty state, refreshing, leaving during a refresh, and a
 * card's view, share and delete actions.
 */
package com.garvonia.allvideodownloader;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.garvonia.allvideodownloader.creativedevallactivity.GarvoNiaMain;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class VideoListCreativeFragmentTest {

    /**
     * Not created by setUp, so a test without file() calls sees a missing folder.
     */
    private File folder;
    /**
     * Reassigned by every openGallery() call, so it always holds the latest activity.
     */
    private GarvoNiaMain main;

    @Before
    public void setUp() {
        folder = new File(Environment.getExternalStorageDirectory(), "Mine");
        // commit() writes synchronously, so both values are stored before any activity is built.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("disclaimerFull", false).putString("downloadFolder", folder.getAbsolutePath()).commit();
    }

    /**
     * createNewFile returns false for an existing name, which fails the assertion, so names must
     * be unique within a test; the modified time in milliseconds is what the gallery orders by.
     */
    private File file(String name, long modified) throws Exception {
        folder.mkdirs();
        File file = new File(folder, name);
        assertTrue(file.createNewFile());
        assertTrue(file.setLastModified(modified));
        return file;
    }

    private RecyclerView openGallery() {
        main = Robolectric.buildActivity(GarvoNiaMain.class).setup().get();
        main.findViewById(R.id.btnVideos).performClick();
        // Runs the work the click posted to the main looper, so the list is attached and bound
        // before it is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        return (RecyclerView) main.findViewById(R.id.recycler_view);
    }

    private static View card(RecyclerView list, int position, int id) {
        // Throws NullPointerException when no holder is laid out at that position.
        return list.findViewHolderForAdapterPosition(position).itemView.findViewById(id);
    }

    @Test
    public void filesOfTheFolderNewestFirstAndPullToRefresh() throws Exception {
        file("old.mp4", 1000000L);
        file("new.jpg", 2000000L);
        RecyclerView list = openGallery();

        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals(View.GONE, main.findViewById(R.id.noimagetxt).getVisibility());
        // Newest first: new.jpg (2,000,000 ms) is row 0 with its play icon invisible, and old.mp4
        // (1,000,000 ms) is row 1 with the icon visible.
        assertEquals(View.INVISIBLE, card(list, 0, R.id.playButtonImage).getVisibility());
        assertEquals(View.VISIBLE, card(list, 1, R.id.playButtonImage).getVisibility());

        // Added after the list was built, so it only appears once the refresh reloads the folder.
        file("newest.mp4", 3000000L);
        SwipeRefreshLayout swipe = pullToRefresh();
        // The reload is already done when onRefresh returns; the spinner and the toast only settle
        // within the two seconds idled next.
        assertEquals(3, list.getAdapter().getItemCount());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertFalse(swipe.isRefreshing());
        assertEquals("Refreshed!", ShadowToast.getTextOfLatestToast());
    }

    private SwipeRefreshLayout pullToRefresh() throws Exception {
        SwipeRefreshLayout swipe = (SwipeRefreshLayout) main.findViewById(R.id.swipeRecyclerView);
        // Reads the support library's private listener field; if that field were renamed,
        // getDeclaredField would throw NoSuchFieldException.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
        return swipe;
    }

    @Test
    public void leavingTheGalleryWhileItRefreshes() throws Exception {
        openGallery();
        pullToRefresh();
        // Switching to the home screen while the refresh's delayed work is still pending; the test
        // passes if that work runs without throwing and the home view exists.
        main.findViewById(R.id.btnHome).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertNotNull(main.findViewById(R.id.textFreeInternalSpace));
    }

    @Test
    public void emptyOrMissingFolderShowsNoRecord() {
        // The first check has no folder at all; after mkdirs the second sees an empty folder, and
        // both must show the empty label.
        assertEquals(View.VISIBLE, openGallery().getRootView().findViewById(R.id.noimagetxt).getVisibility());
        assertEquals("No Record!!!", ((TextView) main.findViewById(R.id.noimagetxt)).getText().toString());
        folder.mkdirs();
        assertEquals(View.VISIBLE, openGallery().getRootView().findViewById(R.id.noimagetxt).getVisibility());
    }

    @Test
    public void cardOpensSharesAndDeletesItsFile() throws Exception {
        File video = file("clip.mp4", 1000000L);
        RecyclerView list = openGallery();

        card(list, 0, R.id.mainImageView).performClick();
        // getNextStartedActivity pops the queue of started intents, so each later call sees the
        // next one.
        Intent view = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("video/*", view.getType());
        assertEquals("content", view.getData().getScheme());
        assertEquals("com.garvonia.allvideodownloader.provider", view.getData().getAuthority());

        card(list, 0, R.id.shareID).performClick();
        // The chooser wraps the send intent in EXTRA_INTENT; its stream is a plain file URI,
        // whereas the view intent above carries a content URI.
        Intent chooser = shadowOf(main).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(Uri.fromFile(video), send.getParcelableExtra(Intent.EXTRA_STREAM));

        card(list, 0, R.id.deleteID).performClick();
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("DELETE?", shadowOf(ask).getTitle().toString());
        // Cancelling must close the dialog and leave the file in place; only the positive button
        // deletes it and empties the list.
        ask.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        assertFalse(ask.isShowing());
        assertTrue(video.exists());

        card(list, 0, R.id.deleteID).performClick();
        ask = ShadowAlertDialog.getLatestAlertDialog();
        ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertFalse(ask.isShowing());
        assertFalse(video.exists());
        assertEquals(0, list.getAdapter().getItemCount());
    }
}
