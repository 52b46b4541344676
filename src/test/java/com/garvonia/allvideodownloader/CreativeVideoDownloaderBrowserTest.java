/*
 * Robolectric tests of the download screen opened by a shared or viewed link. Each builds the
 * screen from an intent the manifest must resolve to it, then checks the file name and folder it
 * shows, the disclaimer and the result of the start button. Results are read from the shadow
 * DownloadManager's requests, copied files, toasts and alert dialogs. setUp turns off the
 * first-run disclaimer and fixes the default save folder that assertions compare against.
 */
package com.garvonia.allvideodownloader;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.CheckBox;
import android.widget.TextView;

import com.garvonia.allvideodownloader.creativedevallactivity.CreativeVideoDownloaderBrowser;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CreativeVideoDownloaderBrowserTest {

    private Application app;
    private String folder;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("disclaimerFull", false).commit();
        folder = Environment.getExternalStorageDirectory().getAbsolutePath() + "/All HD Video Downloader";
    }

    /** Shared text, resolved through the manifest's filter, as another app sends it. */
    private CreativeVideoDownloaderBrowser share(String link) {
        // resolveActivity proves the manifest's ACTION_SEND text/plain filter targets this screen
        // before the screen is built from the same intent.
        Intent intent = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, link);
        assertEquals(CreativeVideoDownloaderBrowser.class.getName(),
                app.getPackageManager().resolveActivity(intent, 0).activityInfo.name);
        return Robolectric.buildActivity(CreativeVideoDownloaderBrowser.class, intent).setup().get();
    }

    private static String text(CreativeVideoDownloaderBrowser screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private ShadowDownloadManager downloads() {
        return shadowOf((DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE));
    }

    /**
     * Clicking start opens the disclaimer. checkRemind sets whether it is skipped next time,
     * Button01 accepts it, and idling runs the download work posted to the main looper.
     */
    private static void downloadAcceptingDisclaimer(CreativeVideoDownloaderBrowser screen, boolean remind) {
        screen.findViewById(R.id.startBtn).performClick();
        Dialog disclaimer = ShadowDialog.getLatestDialog();
        ((CheckBox) disclaimer.findViewById(R.id.checkRemind)).setChecked(remind);
        disclaimer.findViewById(R.id.Button01).performClick();
        idle();
    }

    @Test
    public void sharedLinkIsNamedAndHandedToDownloadManager() {
        CreativeVideoDownloaderBrowser screen = share("http://example.com/media/clip.mp4");
        assertEquals(folder, text(screen, R.id.textSaveFolder));
        assertEquals("clip.mp4", text(screen, R.id.editFileName));
        // On start the screen asks for WRITE_EXTERNAL_STORAGE with request code 1.
        assertEquals(1, shadowOf(screen).getLastRequestedPermission().requestCode);
        assertEquals(Arrays.asList(android.Manifest.permission.WRITE_EXTERNAL_STORAGE),
                Arrays.asList(shadowOf(screen).getLastRequestedPermission().requestedPermissions));

        downloadAcceptingDisclaimer(screen, false);

        // An http link goes to the system DownloadManager as one request whose destination is the
        // folder plus the shown file name, and the screen then finishes.
        assertEquals(1, downloads().getRequestCount());
        ShadowDownloadManager.ShadowRequest request = shadowOf(downloads().getRequest(0));
        assertEquals(Uri.parse("http://example.com/media/clip.mp4"), request.getUri());
        assertEquals(Uri.parse("file://" + folder + "/clip.mp4"), request.getDestination());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void viewedLinkOpensTheScreenWithIt() {
        // A VIEW intent carries the link as data rather than as EXTRA_TEXT; the name is still
        // taken from the last path segment.
        Intent intent = new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.parse("https://example.com/v/movie.mkv"), "video/*");
        assertEquals(CreativeVideoDownloaderBrowser.class.getName(),
                app.getPackageManager().resolveActivity(intent, 0).activityInfo.name);
        CreativeVideoDownloaderBrowser screen = Robolectric.buildActivity(CreativeVideoDownloaderBrowser.class, intent).setup().get();
        assertEquals("movie.mkv", text(screen, R.id.editFileName));
    }

    @Test
    public void linkDownloadManagerRefusesIsCopiedByTheApp() throws Exception {
        // Random with a fixed seed gives the same 5000 bytes every run, so the copy can be
        // compared byte for byte.
        byte[] content = new byte[5000];
        new java.util.Random(7).nextBytes(content);
        File source = new File(app.getCacheDir(), "movie.mp4");
        FileOutputStream out = new FileOutputStream(source);
        out.write(content);
        out.close();
        // Running AsyncTask work directly on the calling thread makes the copy finish inside the
        // click, before the assertions.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);

        CreativeVideoDownloaderBrowser screen = share("file://" + source.getAbsolutePath());
        downloadAcceptingDisclaimer(screen, false);

        assertEquals(0, downloads().getRequestCount());
        assertArrayEquals(content, Files.readAllBytes(new File(folder, "movie.mp4").toPath()));
        assertEquals(app.getString(R.string.downloadOk) + " " + folder + "/movie.mp4", ShadowToast.getTextOfLatestToast());

        // A source file that does not exist gives the downloadProblem toast instead.
        downloadAcceptingDisclaimer(share("file://" + new File(app.getCacheDir(), "gone.mp4").getAbsolutePath()), false);
        assertEquals(app.getString(R.string.downloadProblem), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void existingFileAsksBeforeOverwriting() throws Exception {
        CreativeVideoDownloaderBrowser screen = share("http://example.com/clip.mp4");
        // The file is created after the screen has named it clip.mp4, so the start click finds it
        // already in the folder.
        assertTrue(new File(folder, "clip.mp4").createNewFile());
        screen.findViewById(R.id.startBtn).performClick();

        // The overwrite question comes first, and no request is made while it is open.
        assertEquals(app.getString(R.string.exist), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        assertEquals(0, downloads().getRequestCount());
    }

    @Test
    public void tickedDisclaimerIsSkippedNextTimeAfterTheCountdown() {
        downloadAcceptingDisclaimer(share("http://example.com/one.mp4"), true);
        // shown is the disclaimer that was accepted with checkRemind ticked.
        Dialog shown = ShadowDialog.getLatestDialog();

        CreativeVideoDownloaderBrowser screen = share("http://example.com/two.mp4");
        screen.findViewById(R.id.startBtn).performClick();
        // The second start opens no new dialog and makes no request at once. Its request appears
        // only after the main looper is advanced 5 seconds.
        assertSame(shown, ShadowDialog.getLatestDialog());
        assertEquals(1, downloads().getRequestCount());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(2, downloads().getRequestCount());
        assertEquals(Uri.parse("http://example.com/two.mp4"), shadowOf(downloads().getRequest(1)).getUri());
    }

    @Test
    public void emptySharedLinkShowsErrorWhoseButtonClosesTheScreen() {
        // An empty shared text gives the noVideoLink error, and the screen stays open until that
        // dialog's neutral button is pressed and the looper idles.
        CreativeVideoDownloaderBrowser screen = share("");
        AlertDialog error = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.noVideoLink), shadowOf(error).getMessage().toString());
        assertFalse(screen.isFinishing());

        error.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        idle();
        assertTrue(screen.isFinishing());
    }

    @Test
    public void fileNameRules() {
        // Extension added when the name lacks it.
        assertEquals("play.mp4", text(share("http://example.com/clip.mp4/play"), R.id.editFileName));
        // The listed characters are cleaned out.
        assertEquals("a20bc.mp4", text(share("http://example.com/a%20b!c.mp4"), R.id.editFileName));
        // Over 40 characters: File_<files in the folder><ext>.
        assertTrue(new File(folder).isDirectory());
        // The name before .avi is 42 characters, over the 40 limit. It therefore becomes File_
        // plus the folder's file count, 0 here, plus the extension.
        assertEquals("File_0.avi", text(share("http://example.com/a_very_long_name_for_a_video_file_here.avi"),
                R.id.editFileName));
    }
}
