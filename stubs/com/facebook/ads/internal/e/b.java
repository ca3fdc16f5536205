// Stand-in for the Facebook Audience Network SDK in this build (only what the app calls).
package com.facebook.ads.internal.e;

/** Looks up localized forms of texts. The stand-in holds none. */
public class b {

    /** The localized form of text, or "" when there is none (always, here). */
    public String b(String text) {
        return "";
    }
}
