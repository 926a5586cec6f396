/*
 * Runs the page's own HTML and script in HtmlUnit, with a jscall that records what call3 receives.
 * open takes the HTML the loader handed the WebView, injects the recorder, loads it, then replays
 * the JavaScript calls that the bridge's init produces, so the page starts as it would in the
 * WebView. Tests then type and click by element id and check the shown figures and the strings the
 * page sent.
 */
package com.weltevo.wordscounter.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import com.weltevo.wordscounter.MainActivity;
import com.weltevo.wordscounter.RecordingWebView;
import com.weltevo.wordscounter.core.JsBridge;

import org.htmlunit.MockWebConnection;
import org.htmlunit.WebClient;
import org.htmlunit.html.HtmlPage;
import org.htmlunit.html.HtmlTextArea;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.nio.charset.StandardCharsets;

/** The page's own script, run in HtmlUnit with a jscall that records what it is sent. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = RecordingWebView.class)
public class PageTest {

    /**
     * Replaces the page's "<head>", so this script runs before the page's own. call and call2 do
     * nothing, call3 records each message with its string, and lastSent returns the latest string
     * for a message, or null if none was sent.
     */
    private static final String RECORDER = "<head><script>var sent = [];"
            + "var jscall = {call: function(m, n){}, call2: function(m, n){}, call3: function(m, s){sent.push([m, s]);}};"
            + "function lastSent(m){for(var i = sent.length - 1; i >= 0; i--){if(sent[i][0] == m){return sent[i][1];}}return null;}"
            + "</script>";

    private final WebClient client = new WebClient();
    private MainActivity activity;
    private HtmlPage page;

    @Before
    public void setUp() throws Exception {
        RecordingWebView.urls.clear();
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        page = open(activity);
    }

    @After
    public void tearDown() {
        client.close();
    }

    /** Loads the HTML that the loader gave the WebView, then runs what refresh sends it. */
    private HtmlPage open(MainActivity activity) throws Exception {
        String html = shadowOf(activity.webView).getLastLoadDataWithBaseURL().data;
        MockWebConnection connection = new MockWebConnection();
        connection.setDefaultResponse(html.replace("<head>", RECORDER), "text/html", StandardCharsets.UTF_8);
        client.setWebConnection(connection);
        // The query carries the same lng and s parameters as the loader's start URL, here with a
        // dot as separator.
        HtmlPage page = client.getPage("http://localhost/?lng=en&s=.");
        // Cleared so that only the calls made by this init are replayed.
        RecordingWebView.urls.clear();
        bridge(activity).call("i", 0);
        for (String url : RecordingWebView.urls) {
            // Each recorded javascript: URL is run without its scheme, in recorded order.
            page.executeJavaScript(url.substring("javascript:".length()));
        }
        return page;
    }

    private static JsBridge bridge(MainActivity activity) {
        return (JsBridge) shadowOf(activity.webView).getJavascriptInterface("jscall");
    }

    private String text(String id) {
        return page.getElementById(id).getTextContent();
    }

    private String lastSent(String msg) {
        return (String) page.executeJavaScript("lastSent('" + msg + "')").getJavaScriptResult();
    }

    private void type(String text) throws Exception {
        HtmlTextArea area = page.getHtmlElementById("a117");
        area.type(text);
    }

    @Test
    public void typedTextIsCountedSavedAndRestoredOnTheNextStart() throws Exception {
        // Worked count: four words, and 25 characters counting the line break. The line break
        // reaches dsv as _3333_ and comes back as a line break after the restart.
        type("Apples and apples.\nPears!");
        assertEquals("4", text("a143"));
        assertEquals("25", text("a103"));
        assertEquals("2", text("a107"));
        String sent = lastSent("dsv");
        assertEquals("Apples and apples._3333_Pears!", sent);

        bridge(activity).call3("dsv", sent);
        // The saved text reaches a new activity through the preferences, and open replays that
        // activity's init so the page restores it.
        page = open(Robolectric.buildActivity(MainActivity.class).setup().get());
        assertEquals("Apples and apples.\nPears!", ((HtmlTextArea) page.getHtmlElementById("a117")).getText());
        assertEquals("4", text("a143"));
    }

    @Test
    public void keywordsListWordCountAndDensityWithoutStopWords() throws Exception {
        // "and" is not counted, and the case of "Apples" is ignored, which leaves six words: hat
        // 3/6 = 50%, apples 2/6 = 33.3% and pears 1/6 = 16.7%. The text content runs word, count
        // and percent together.
        type("Apples and apples. Pears! Hat hat hat");
        page.getHtmlElementById("a81").click();
        assertEquals("hat350%apples233.3%pears116.7%", text("a57"));
    }

    @Test
    public void statisticsGiveTheFiveFigures() throws Exception {
        // 21 is the 25 characters less the three spaces and the line break.
        type("One two.\nThree four five!");
        page.getHtmlElementById("a124").click();
        assertEquals("5", text("a114"));
        assertEquals("25", text("a72"));
        assertEquals("21", text("a60"));
        assertEquals("2", text("a76"));
        assertEquals("2", text("a66"));
    }

    @Test
    public void backAfterRateClosesTheOpenPanel() throws Exception {
        // js_rate is called directly because the init replayed in setUp starts from a count well
        // below five, so it sends no js_rate.
        page.executeJavaScript("js_rate()");
        page.getHtmlElementById("a61").click();
        page.getHtmlElementById("a81").click();
        page.executeJavaScript("js_back()");
        assertFalse(page.getHtmlElementById("a63").getAttribute("class").contains("active"));
    }

    @Test
    public void clearAfterYesEmptiesTextFiguresAndKeywords() throws Exception {
        type("Apples and apples.");
        page.getHtmlElementById("a81").click();
        page.getHtmlElementById("a113").click();
        page.getHtmlElementById("a49").click();
        assertEquals("", ((HtmlTextArea) page.getHtmlElementById("a117")).getText());
        assertEquals("0", text("a143"));
        assertEquals("0", text("a103"));
        assertEquals("0", text("a107"));
        assertEquals("", lastSent("dsv"));
        page.getHtmlElementById("a81").click();
        assertEquals("", text("a57"));
    }
}
