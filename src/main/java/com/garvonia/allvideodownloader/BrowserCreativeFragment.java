/*
 * Runs an in-app web browser inside a fragment: an address bar, a go button and a reload/stop
 * button drive a WebView whose clients watch each followed link and each loaded resource. Links
 * whose path ends in one of a set of media or document extensions are not loaded in the page but
 * handed by an explicit VIEW intent to a downloader activity in the same app, and any address
 * containing "youtube" is replaced by the search home page. The action button's tag, "stop" or
 * "reload", is the shared state that decides what refreshOrStop() does and which icon shows. The
 * download flag and counter, shared by shouldOverrideUrlLoading and onLoadResource, let one load
 * through after a hand-off and keep repeated matches from launching the activity twice.
 */
package com.garvonia.allvideodownloader;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

public class BrowserCreativeFragment extends Fragment {


    public WebView mWebView;
    private String homeString;
    private EditText url;
    private ImageButton go;
    private ImageButton action;
    private String previosUrl;
    private SharedPreferences settings;
    private boolean javascript;
    private String PACKAGE_NAME;
    private ProgressBar progressBar;
    /**
     * Counts matched links since the last launch attempt; only the value 1 starts the activity,
     * and every attempt, successful or not, sets it back to 0.
     */
    private int counter = 0;
    /**
     * Set after a successful launch so that the very next followed link or resource load passes
     * unchecked; whichever callback sees it first clears it.
     */
    private boolean download = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_shivay_browser, container, false);
        // Hides a view in the hosting activity's layout while this fragment is shown; the activity
        // must contain that id, or setVisibility is called on null.
        getActivity().findViewById(R.id.startAppBanner).setVisibility(View.GONE);
        progressBar = (ProgressBar) view.findViewById(R.id.browserProgress);
        mWebView = (WebView) view.findViewById(R.id.webView);

        settings = PreferenceManager.getDefaultSharedPreferences(getActivity());
        // A missing preference falls back to the default, and a stored empty string is then
        // treated the same way.
        homeString = settings.getString("home", "http://www.google.com");
        if (homeString.equals(""))
            homeString = "http://www.google.com";

        go = (ImageButton) view.findViewById(R.id.go);
        go.setOnClickListener(new btnGoListner());

        action = (ImageButton) view.findViewById(R.id.action);
        action.setOnClickListener(new btnActionListner());

        previosUrl = homeString;
        url = (EditText) view.findViewById(R.id.urlText);
        // checkUrl writes to both action and url, so it can only run once both are assigned above;
        // it already sets the field's text, and setText here stores the same value again.
        url.setText(checkUrl(homeString));
        url.setOnEditorActionListener(new urlListner());

        PACKAGE_NAME = getActivity().getPackageName();

        WebSettings webSettings = mWebView.getSettings();
        webSettings.setBuiltInZoomControls(true);
        // JavaScript stays on unless the user has turned it off in preferences.
        javascript = settings.getBoolean("javascript", true);
        if (javascript)
            webSettings.setJavaScriptEnabled(true);
        else
            webSettings.setJavaScriptEnabled(false);
        mWebView.setWebChromeClient(new webChromeClientListner());
        mWebView.requestFocus(View.FOCUS_DOWN);
        mWebView.setOnTouchListener(new webViewTouchListner());
        mWebView.setWebViewClient(new webViewClientListner());
        // Loads the normalised address from the field, not the raw home string.
        mWebView.loadUrl(url.getText().toString());
        return view;
    }


    @Override
    public void onPause() {
        super.onPause();
        // Above Honeycomb the WebView's own pause is used; on older levels the current page is
        // instead replaced by the home search page.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB)
            mWebView.onPause();
        else
            mWebView.loadUrl("http://www.google.com");
    }


    @Override
    public void onResume() {
        super.onResume();
        // Mirrors onPause: only newer levels resume the WebView, while older ones stay on the page
        // loaded at pause.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB)
            mWebView.onResume();
    }

    class webViewClientListner extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String searchurl) {
            Log.d("URL", searchurl);
            // The match ignores case and looks anywhere in the address, including the query
            // string.
            if (searchurl.toLowerCase().contains("youtube")) {
                mWebView.loadUrl("http://www.google.com");
                download = false;
                return true;
            } else if (download) {
                download = false;
                return super.shouldOverrideUrlLoading(view, searchurl);
            } else {
                // An extension counts only where it ends the link's path, not inside its host or
                // folders.
                String path = String.valueOf(Uri.parse(searchurl).getPath()).toUpperCase();
                if (path.endsWith(".MP4") || path.endsWith(".3GP") || path.endsWith(".PDF") || path.endsWith(".APK")
                        || path.endsWith(".MP3") || path.endsWith(".APE") || path.endsWith(".AVI")
                        || path.endsWith(".WMV") || path.endsWith(".WAV") || path.endsWith(".ASF")
                        || path.endsWith(".MPG") || path.endsWith(".AMR") || path.endsWith(".OGG")
                        || path.endsWith(".OGA") || path.endsWith(".OGV") || path.endsWith(".WMA")
                        || path.endsWith(".DOC") || path.endsWith(".PPT") || path.endsWith(".PPS")
                        || path.endsWith(".PPX") || path.endsWith(".XLS") || path.endsWith(".CHM")
                        || path.endsWith(".TXT") || path.endsWith(".ZIP") || path.endsWith(".RAR")
                        || path.endsWith(".MKV") || path.endsWith(".SWF") || path.endsWith(".FLV")
                        || path.endsWith(".PCS") || path.endsWith(".MOV")) {
                    // Only the first match launches the downloader activity; counter is reset to 0
                    // once startActivity succeeds or fails.
                    counter++;
                    if (counter == 1)
                        try {
                            Intent intent = new Intent(Intent.ACTION_VIEW);
                            intent.setDataAndType(Uri.parse(searchurl), "video/*");
                            if (PACKAGE_NAME.equals(getActivity().getPackageName())) {
                                intent.setClassName(getActivity().getPackageName(), "com.garvonia.allvideodownloader.creativedevallactivity.CreativeVideoDownloaderBrowser");
                            } else {
                                intent.setClassName("com.garvonia.allvideodownloader", "com.garvonia.allvideodownloader.creativedevallactivity.CreativeVideoDownloaderBrowser");
                            }
                            // Any exception from the launch, such as no matching activity, is
                            // caught below so the page keeps working.
                            startActivity(intent);
                            download = true;
                            counter = 0;
                        } catch (Exception e){
                            e.printStackTrace();
                            counter = 0;
                        }
                    // Returns true whether or not the launch happened, so a matched link is never
                    // loaded in the page.
                    return true;
                }
                // Any other link loads normally and the button shows stop until onPageFinished
                // flips it back.
                action.setTag("stop");
                action.setImageResource(R.drawable.ic_close_black_24dp);
                return super.shouldOverrideUrlLoading(view, searchurl);
            }
        }

        @Override
        public void onLoadResource(WebView view, String searchurl) {
            // A pending pass from a launch is used up by the first resource load if no followed
            // link reached it first.
            if (download) {
                download = false;
                super.onLoadResource(view, searchurl);
            } else if (String.valueOf(Uri.parse(searchurl).getPath()).toUpperCase().endsWith(".MP4") && !searchurl.toUpperCase().endsWith(".ANI") && !searchurl.toUpperCase().endsWith(".BMP")
                    && !searchurl.toUpperCase().endsWith(".CAL") && !searchurl.toUpperCase().endsWith(".FAX") && !searchurl.toUpperCase().endsWith(".GIF")
                    && !searchurl.toUpperCase().endsWith(".IMG") && !searchurl.toUpperCase().endsWith(".JBG") && !searchurl.toUpperCase().endsWith(".JPE")
                    && !searchurl.toUpperCase().endsWith(".JPEG") && !searchurl.toUpperCase().endsWith(".JPG") && !searchurl.toUpperCase().endsWith(".MAC")
                    && !searchurl.toUpperCase().endsWith(".PBM") && !searchurl.toUpperCase().endsWith(".PCD") && !searchurl.toUpperCase().endsWith(".PCX")
                    && !searchurl.toUpperCase().endsWith(".PCT") && !searchurl.toUpperCase().endsWith(".PGM") && !searchurl.toUpperCase().endsWith(".PNG")
                    && !searchurl.toUpperCase().endsWith(".PPM") && !searchurl.toUpperCase().endsWith(".PSD") && !searchurl.toUpperCase().endsWith(".RAS")
                    && !searchurl.toUpperCase().endsWith(".TGA") && !searchurl.toUpperCase().endsWith(".TIFF") && !searchurl.toUpperCase().endsWith(".WMF")) {
                counter++;
                if (counter == 1)
                    try {
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setDataAndType(Uri.parse(searchurl), "video/*");
                        if (PACKAGE_NAME.equals(getActivity().getPackageName())) {
                            intent.setClassName(getActivity().getPackageName(), "com.garvonia.allvideodownloader.creativedevallactivity.CreativeVideoDownloaderBrowser");
                        } else {
                            intent.setClassName("com.garvonia.allvideodownloader", "com.garvonia.allvideodownloader.creativedevallactivity.CreativeVideoDownloaderBrowser");
                        }
                        startActivity(intent);
                        download = true;
                        counter = 0;
                    }catch (Exception e){
                        e.printStackTrace();
                        counter = 0;
                    }
            } else {
                // Every other resource marks the page as still loading.
                action.setTag("stop");
                action.setImageResource(R.drawable.ic_close_black_24dp);
            }
        }

        @Override
        public void onPageFinished(WebView view, String searchurl) {
            // The finished address is checked again because it can differ from the one first
            // requested.
            if (mWebView.getUrl().toLowerCase().contains("youtube")) {
                mWebView.loadUrl("http://www.google.com");
            } else {
                // Shows the final address in the bar and switches the button to reload.
                url.setText(mWebView.getUrl());
                action.setTag("reload");
                action.setImageResource(R.drawable.ic_refresh_black_24dp);
            }
        }
    }

    class webViewTouchListner implements View.OnTouchListener {

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()) {
                // On a press or release the WebView takes focus if it lacks it; returning false
                // leaves the touch for the WebView to handle as usual.
                case MotionEvent.ACTION_DOWN:
                case MotionEvent.ACTION_UP:
                    if (!v.hasFocus()) {
                        v.requestFocus();
                    }
                    break;
            }
            return false;
        }
    }

    class webChromeClientListner extends WebChromeClient {
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            // The bar appears once a load reports less than 100 and hides again at exactly 100.
            if (newProgress < 100 && progressBar.getVisibility() == ProgressBar.GONE) {
                progressBar.setVisibility(ProgressBar.VISIBLE);
            }
            progressBar.setProgress(newProgress);
            if (newProgress == 100) {
                progressBar.setVisibility(ProgressBar.GONE);
            }
        }
    }

    class urlListner implements TextView.OnEditorActionListener {
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            // Only the keyboard's Go action is handled; any other action returns false for default
            // handling.
            if (actionId == EditorInfo.IME_ACTION_GO) {
                go();
                return true;
            }
            return false;
        }
    }

    public void refreshOrStop() {
        // The tag is first set by checkUrl in onCreateView, so it holds "stop" or "reload" by the
        // time the button can be clicked; reload starts a new load, so the button turns into stop,
        // and stopping turns it into reload.
        if (action.getTag().equals("reload")) {
            mWebView.reload();
            action.setTag("stop");
            action.setImageResource(R.drawable.ic_close_black_24dp);
        } else {
            if (action.getTag().equals("stop")) {
                mWebView.stopLoading();
                action.setTag("reload");
                action.setImageResource(R.drawable.ic_refresh_black_24dp);
            }
        }
    }

    public void go() {
        // Hides the soft keyboard before loading so the page is not covered.
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(getView().getWindowToken(), 0);
        Log.d("URL", url.getText().toString());
        // checkUrl rewrites the field's text, so the read after it stores the normalised address,
        // not what was typed.
        mWebView.loadUrl(checkUrl(url.getText().toString()));
        previosUrl = url.getText().toString();
        action.setTag("stop");
        action.setImageResource(R.drawable.ic_close_black_24dp);
    }

    private String checkUrl(String urls) {
        Log.i("URL START - ", urls);
        action.setTag("stop");
        action.setImageResource(R.drawable.ic_close_black_24dp);
        if (urls.toLowerCase().contains("http://") || urls.toLowerCase().contains("https://") || urls.toLowerCase().contains("http://www.google.com")) {
        } else {
            if (urls.toLowerCase().contains("www.")) {
                urls = "http://" + urls;
            } else {
                urls = "http://www.google.com/search?q=" + Uri.encode(urls);
            }
            // Applies only to rewritten text, so a search for "youtube" becomes the home page,
            // while a typed full address containing it loads and is caught later in
            // onPageFinished.
            if (urls.toLowerCase().contains("youtube")) {
                urls = "http://www.google.com";
            }
        }
        url.setText(urls);
        Log.i("URL END - ", urls);
        return urls;
    }

    class btnActionListner implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            refreshOrStop();
        }
    }

    class btnGoListner implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            go();
        }
    }
}
