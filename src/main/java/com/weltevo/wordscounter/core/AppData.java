package com.weltevo.wordscounter.core;

/**
 * What the app keeps between starts. MainActivity loads it from and saves it to its preferences.
 */
public class AppData {

    /**
     * Each "i" message adds one; "rla" sets it back to zero.
     */
    public long openCount;

    /** The page's text, line breaks written as "_3333_". */
    public String text = "";

    /** The page's history records, in the format js_hs reads. */
    public String history = "";
}
