package com.weltevo.wordscounter;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.webkit.WebView;

import com.weltevo.wordscounter.core.AppData;
import com.weltevo.wordscounter.ui.WebViewLoader;

/**
 * The only activity: its content is the WebView that WebViewLoader fills with the page.
 */
public class MainActivity extends Activity {

    public WebView webView;
    public AppData appData;
    public WebViewLoader webViewLoader;

    /** Set by the page through call2 while a panel or a dialog is open. */
    public volatile boolean panelOpen;
    /**
     * Volatile because call2 writes these on the WebView's thread while onBackPressed reads them
     * on the UI thread.
     */
    public volatile boolean dialogOpen;

    private SharedPreferences prefs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Same file name as the tests use. The defaults mean a first start hands the page an empty
        // string rather than null.
        prefs = getSharedPreferences("data", MODE_PRIVATE);
        appData = new AppData();
        appData.openCount = prefs.getLong("openCount", 0);
        appData.text = prefs.getString("text", "");
        appData.history = prefs.getString("history", "");
        webViewLoader = new WebViewLoader(this);
    }

    /**
     * All three fields are written together from memory, so each save rewrites the others too.
     * apply is asynchronous.
     */
    public void saveData() {
        prefs.edit()
                .putLong("openCount", appData.openCount)
                .putString("text", appData.text)
                .putString("history", appData.history)
                .apply();
    }

    @Override
    public void onBackPressed() {
        // The page closes its top panel or dialog and reports it through call2
        if (panelOpen || dialogOpen) {
            webView.loadUrl("javascript:js_back()");
        } else {
            super.onBackPressed();
        }
    }
}
