/*
 * Robolectric tests that start the real MainActivity and drive its JsBridge as the page would.
 * They check what reaches the WebView, recorded in order by RecordingWebView, and what lands in
 * the "data" preferences the activity reads and writes. They cover the start URL, the open count
 * and rate prompt, restoring text and history, copying, and the back key.
 */
package com.weltevo.wordscounter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.SharedPreferences;

import com.weltevo.wordscounter.core.JsBridge;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = RecordingWebView.class)
public class MainActivityTest {

    private SharedPreferences prefs;

    @Before
    public void setUp() {
        // urls is static, so it is emptied before each test to keep earlier loads out of the
        // checks.
        RecordingWebView.urls.clear();
        prefs = RuntimeEnvironment.getApplication().getSharedPreferences("data", Context.MODE_PRIVATE);
    }

    private static MainActivity start() {
        // setup() takes the activity through create, start and resume, so the tests can reach
        // webView and its registered bridge.
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private static JsBridge bridge(MainActivity activity) {
        return (JsBridge) shadowOf(activity.webView).getJavascriptInterface("jscall");
    }

    @Test
    public void startLoadsThePageWithLanguageAndDecimalSeparator() {
        Locale locale = Locale.getDefault();
        // The German locale uses a comma as decimal separator, which the URL's s parameter must
        // carry while lng stays en.
        Locale.setDefault(Locale.GERMANY);
        try {
            MainActivity activity = start();
            assertTrue(activity.webView.getSettings().getJavaScriptEnabled());
            assertTrue(shadowOf(activity.webView).getJavascriptInterface("jscall") instanceof JsBridge);
            assertEquals("file:///android_asset/?lng=en&s=,",
                    shadowOf(activity.webView).getLastLoadDataWithBaseURL().baseUrl);
        } finally {
            // The default locale is process-wide, so it is put back even when an assertion fails.
            Locale.setDefault(locale);
        }
    }

    @Test
    public void initCountsTheOpenAndGivesTheSavedTextAndHistoryToThePage() {
        // commit writes synchronously, so the values are in place before the activity loads them
        // in onCreate.
        prefs.edit().putLong("openCount", 1).putString("text", "Saved text").putString("history", "H").commit();
        MainActivity activity = start();
        bridge(activity).call("i", 0);
        // The saved 1 becomes 2, because the init message counts this open and saves it.
        assertEquals(2, prefs.getLong("openCount", 0));
        assertTrue(RecordingWebView.urls.contains("javascript:js_init('')"));
        assertTrue(RecordingWebView.urls.contains("javascript:js_dsv('Saved text')"));
        assertTrue(RecordingWebView.urls.contains("javascript:js_hs('H')"));
    }

    @Test
    public void firstStartGivesThePageEmptyTextNotNull() {
        bridge(start()).call("i", 0);
        assertTrue(RecordingWebView.urls.contains("javascript:js_dsv('')"));
    }

    @Test
    public void copyPutsTheTextOnTheClipboardAndShowsCopied() {
        MainActivity activity = start();
        bridge(activity).call3("cp", "Some text");
        ClipboardManager clipboard = activity.getSystemService(ClipboardManager.class);
        assertEquals("Some text", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("Copied", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void rateDialogOpensOnTheFifthStartOnly() {
        // Starting from 3, the first start with init makes the count 4 and sends no js_rate, and
        // the second makes it 5 and does. The list keeps both starts' loads, so the negative check
        // has to come before the second start.
        prefs.edit().putLong("openCount", 3).commit();
        bridge(start()).call("i", 0);
        assertFalse(RecordingWebView.urls.contains("javascript:js_rate()"));
        bridge(start()).call("i", 0);
        assertEquals(5, prefs.getLong("openCount", 0));
        assertTrue(RecordingWebView.urls.contains("javascript:js_rate()"));
    }

    @Test
    public void backWithAPanelOpenAsksThePageToCloseIt() {
        MainActivity activity = start();
        bridge(activity).call2("po", 0);
        activity.onBackPressed();
        assertEquals("javascript:js_back()", RecordingWebView.urls.get(RecordingWebView.urls.size() - 1));
        assertFalse(activity.isFinishing());
    }

    @Test
    public void backAfterTheDialogClosedFinishes() {
        MainActivity activity = start();
        bridge(activity).call2("do", 0);
        // "dc" clears the flag that "do" set, so back falls through to the default handling and
        // the activity finishes.
        bridge(activity).call2("dc", 0);
        activity.onBackPressed();
        assertFalse(RecordingWebView.urls.contains("javascript:js_back()"));
        assertTrue(activity.isFinishing());
    }
}
