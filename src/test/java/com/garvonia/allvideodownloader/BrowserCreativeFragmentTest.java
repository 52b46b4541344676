/*
 * Robolectric tests of the in-app browser reached from the launcher. setUp stores preferences,
 * opens the browser through its menu button and keeps the fragment and its ShadowWebView for each
 * test. The tests then drive the address bar, the stop/reload button, the WebViewClient's link
 * handling and the back key. Results are read from the shadow (last loaded URL, reload and goBack
 * counts) and from the started intents.
 */
package com.garvonia.allvideodownloader;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.garvonia.allvideodownloader.creativedevallactivity.CreativeVideoDownloaderBrowser;
import com.garvonia.allvideodownloader.creativedevallactivity.GarvoNiaMain;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowWebView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BrowserCreativeFragmentTest {

    private GarvoNiaMain main;
    private BrowserCreativeFragment browser;
    private ShadowWebView web;

    @Before
    public void openBrowserFromTheMainScreen() {
        // disclaimerFull false keeps the first-run disclaimer from opening over the screen, and
        // "home" is the page the browser loads first.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("disclaimerFull", false).putString("home", "http://example.org/start").commit();
        main = Robolectric.buildActivity(GarvoNiaMain.class).setup().get();
        main.findViewById(R.id.btnBrowser).performClick();
        // The fragment transaction is committed asynchronously; idling the main looper runs it so
        // the tag lookup below finds the fragment.
        shadowOf(Looper.getMainLooper()).idle();
        browser = (BrowserCreativeFragment) main.getSupportFragmentManager().findFragmentByTag("BROWSER");
        web = shadowOf(browser.mWebView);
    }

    /**
     * keyboardGo picks between the keyboard's Go action on the address field and a click on the go
     * button, so both paths are covered.
     */
    private void type(String text, boolean keyboardGo) {
        EditText url = (EditText) main.findViewById(R.id.urlText);
        url.setText(text);
        if (keyboardGo) {
            url.onEditorAction(EditorInfo.IME_ACTION_GO);
        } else {
            main.findViewById(R.id.go).performClick();
        }
    }

    @Test
    public void addressBarLoadsHomeAddressesSearchesAndKeepsYoutubeOut() {
        // The start page comes from the "home" preference, and the banner present on the home
        // screen is hidden here.
        assertEquals("http://example.org/start", web.getLastLoadedUrl());
        assertEquals(View.GONE, main.findViewById(R.id.startAppBanner).getVisibility());

        type("www.example.com", false);
        assertEquals("http://www.example.com", web.getLastLoadedUrl());
        type("https://example.net/a", true);
        assertEquals("https://example.net/a", web.getLastLoadedUrl());
        type("cats", true);
        assertEquals("http://www.google.com/search?q=cats", web.getLastLoadedUrl());
        type("youtube cats", false);
        assertEquals("http://www.google.com", web.getLastLoadedUrl());
    }

    @Test
    public void stopReloadButtonAndProgressBar() {
        ImageButton action = (ImageButton) main.findViewById(R.id.action);
        // The tag tracks the button's state. A click while it reads "stop" switches it to "reload"
        // with the refresh icon, and a click while it reads "reload" reloads the page once and
        // switches back to the close icon.
        assertEquals("stop", action.getTag());
        action.performClick();
        assertEquals("reload", action.getTag());
        assertEquals(R.drawable.ic_refresh_black_24dp, shadowOf(action.getDrawable()).getCreatedFromResId());
        action.performClick();
        assertEquals("stop", action.getTag());
        assertEquals(R.drawable.ic_close_black_24dp, shadowOf(action.getDrawable()).getCreatedFromResId());
        assertEquals(1, web.getReloadInvocations());

        ProgressBar bar = (ProgressBar) main.findViewById(R.id.browserProgress);
        // Progress values are copied to the bar until 100, which hides it.
        web.getWebChromeClient().onProgressChanged(browser.mWebView, 40);
        assertEquals(40, bar.getProgress());
        web.getWebChromeClient().onProgressChanged(browser.mWebView, 100);
        assertEquals(View.GONE, bar.getVisibility());
    }

    @Test
    public void mediaLinksOpenTheDownloadScreenAndPlainLinksDoNot() {
        WebView view = browser.mWebView;
        WebViewClient client = web.getWebViewClient();
        ShadowActivity activity = shadowOf(main);

        // The override result tells whether the WebView's own load is suppressed; an ordinary page
        // returns false and starts nothing.
        assertFalse(client.shouldOverrideUrlLoading(view, "http://example.com/page.html"));
        // A host or folder that merely begins with an extension's letters is an ordinary page.
        String page = "http://www.mp4movies.example.com/.movies/list.html";
        assertFalse(client.shouldOverrideUrlLoading(view, page));
        client.onLoadResource(view, page);
        // getNextStartedActivity consumes the intent, so null here shows that neither call above
        // started an activity.
        assertNull(activity.getNextStartedActivity());

        // The extension check ignores case: .PDF is handed to the download screen, with the link
        // as the intent data.
        assertTrue(client.shouldOverrideUrlLoading(view, "http://example.com/docs/report.PDF"));
        assertOpensDownloadScreen(activity.getNextStartedActivity(), "http://example.com/docs/report.PDF");

        // The load that follows a hand-off is let through once.
        client.shouldOverrideUrlLoading(view, "http://example.com/page.html");
        assertTrue(client.shouldOverrideUrlLoading(view, "http://example.com/v/clip.mp4"));
        Intent handOff = activity.getNextStartedActivity();
        assertOpensDownloadScreen(handOff, "http://example.com/v/clip.mp4");
        // Building the screen from the handed-off intent checks that it names the file from the
        // link's last path segment.
        CreativeVideoDownloaderBrowser screen =
                Robolectric.buildActivity(CreativeVideoDownloaderBrowser.class, handOff).setup().get();
        assertEquals("clip.mp4", ((TextView) screen.findViewById(R.id.editFileName)).getText().toString());

        client.shouldOverrideUrlLoading(view, "http://example.com/page.html");
        // Resources loaded inside a page are checked too, and the query string stays in the link
        // passed on.
        client.onLoadResource(view, "http://cdn.example.com/stream.mp4?part=1");
        assertOpensDownloadScreen(activity.getNextStartedActivity(), "http://cdn.example.com/stream.mp4?part=1");
    }

    private static void assertOpensDownloadScreen(Intent intent, String link) {
        assertEquals(CreativeVideoDownloaderBrowser.class.getName(), intent.getComponent().getClassName());
        assertEquals(Uri.parse(link), intent.getData());
    }

    @Test
    public void backGoesBackInPageHistoryThenLeaves() {
        web.pushEntryToHistory("http://example.org/start");
        web.pushEntryToHistory("http://example.org/next");
        // With two history entries canGoBack is true, so the first press only goes back a page.
        main.onBackPressed();
        assertEquals(1, web.getGoBackInvocations());
        assertFalse(main.isFinishing());

        // The shadow's goBack moved to the first entry, so canGoBack is now false and the default
        // handling finishes the activity.
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }
}
