/*
 * Turns the messages the page posts through window.jscall into work on MainActivity. call handles
 * actions: refresh on "i", the store, share and policy pages, and the two rate answers. call2
 * mirrors which panel or dialog is open into the flags that onBackPressed reads. call3 carries
 * strings to save or copy, and text and history go into activity.appData and are written out at
 * once with saveData.
 */
package com.weltevo.wordscounter.core;

import android.content.Intent;
import android.net.Uri;
import android.webkit.JavascriptInterface;

import com.weltevo.wordscounter.MainActivity;
import com.weltevo.wordscounter.R;

/**
 * The page's window.jscall. Its methods run on the WebView's own thread, so whatever touches the
 * WebView or shows a toast goes through runOnUiThread. Messages it does not know are ignored,
 * among them the ad and upsell ones ("pro", "cs", "al", "as") of this ad-free edition.
 */
public class JsBridge {

    private final MainActivity activity;

    public JsBridge(MainActivity activity) {
        this.activity = activity;
    }

    /**
     * msg must not be null, since a switch on a null String throws NullPointerException; the same
     * holds for call2 and call3.
     */
    @JavascriptInterface
    public void call(String msg, int num) {
        switch (msg) {
            case "i":
                activity.runOnUiThread(() -> activity.webViewLoader.refresh());
                break;
            case "ma":
                view(activity.getString(R.string.more_apps_url));
                break;
            case "sh":
                Intent send = new Intent(Intent.ACTION_SEND);
                send.setType("text/plain");
                send.putExtra(Intent.EXTRA_TEXT, activity.getString(R.string.app_name) + " " + storeLink());
                activity.startActivity(Intent.createChooser(send, null));
                break;
            case "pp":
                view(activity.getString(R.string.privacy_policy_url));
                break;
            case "ra":
                // Cleared before the store opens, so a later back press finishes the activity
                // instead of sending js_back to a dialog that is gone.
                activity.dialogOpen = false;
                view(storeLink());
                break;
            case "rla":
                // Later: the rate dialog comes again five opens from now
                activity.dialogOpen = false;
                activity.appData.openCount = 0;
                activity.saveData();
                break;
        }
    }

    @JavascriptInterface
    public void call2(String msg, int num) {
        // The flags are volatile because these calls arrive on the bridge's thread while
        // onBackPressed reads them on the UI thread.
        switch (msg) {
            case "po":
                activity.panelOpen = true;
                break;
            case "pc":
                activity.panelOpen = false;
                break;
            case "do":
                activity.dialogOpen = true;
                break;
            case "dc":
                activity.dialogOpen = false;
                break;
        }
    }

    @JavascriptInterface
    public void call3(String msg, String str) {
        switch (msg) {
            case "dsv":
                activity.appData.text = str;
                // saveData writes all three fields together, so each save also rewrites openCount
                // and history from memory.
                activity.saveData();
                break;
            case "hs":
                activity.appData.history = str;
                activity.saveData();
                break;
            case "cp":
                activity.runOnUiThread(() -> activity.webViewLoader.copyText(str));
                break;
        }
    }

    /**
     * For the package com.weltevo.wordscounter this gives the STORE_PAGE address the tests expect.
     */
    private String storeLink() {
        return "https://play.google.com/store/apps/details?id=" + activity.getPackageName();
    }

    private void view(String url) {
        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }
}
