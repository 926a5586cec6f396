/*
 * Robolectric tests of the bridge's outward actions: which intents "ma", "sh", "pp" and "ra"
 * start, how the rate answers reset the dialog flag and open count, and that saved history reaches
 * a new activity. Each test gets a new instance, and so a freshly set-up activity and its
 * registered bridge.
 */
package com.weltevo.wordscounter.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.weltevo.wordscounter.MainActivity;
import com.weltevo.wordscounter.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class JsBridgeTest {

    private static final String STORE_PAGE = "https://play.google.com/store/apps/details?id=com.weltevo.wordscounter";

    private final MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    private final JsBridge bridge = (JsBridge) shadowOf(activity.webView).getJavascriptInterface("jscall");

    private Intent started() {
        // Takes the oldest started intent off the shadow's queue, so each call checks the next one
        // in order.
        return shadowOf(activity).getNextStartedActivity();
    }

    private void assertViews(String url) {
        Intent intent = started();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(url, intent.getDataString());
    }

    @Test
    public void moreAppsOpensThePublishersStorePage() {
        bridge.call("ma", 0);
        assertViews(activity.getString(R.string.more_apps_url));
    }

    @Test
    public void shareSendsTheAppNameAndStoreLinkThroughAChooser() {
        bridge.call("sh", 0);
        Intent chooser = started();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the real ACTION_SEND intent in its EXTRA_INTENT extra.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent.class);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("text/plain", send.getType());
        assertEquals("Words Counter " + STORE_PAGE, send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void privacyPolicyOpensItsAddress() {
        bridge.call("pp", 0);
        assertViews(activity.getString(R.string.privacy_policy_url));
    }

    @Test
    public void rateOpensThisAppsStorePageAndClosesTheDialog() {
        bridge.call2("do", 0);
        bridge.call("ra", 0);
        assertViews(STORE_PAGE);
        // Back finishes only if "ra" cleared the dialogOpen flag that "do" set.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void laterSetsTheSavedOpenCountBackToZeroAndClosesTheDialog() {
        SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("data", Context.MODE_PRIVATE);
        // Init first raises the stored count from nothing to 1, so reading 0 (with -1 as the
        // default) shows that "rla" wrote it.
        bridge.call("i", 0);
        bridge.call2("do", 0);
        bridge.call("rla", 0);
        assertEquals(0, prefs.getLong("openCount", -1));
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void historyIsSavedForTheNextStart() {
        bridge.call3("hs", "T_2222_5_2222_Note_2222_1");
        // saveData uses apply, which updates the in-memory preferences at once, so the second
        // activity reads the history in its onCreate.
        MainActivity next = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals("T_2222_5_2222_Note_2222_1", next.appData.history);
    }
}
