// Stand-in for the Facebook Audience Network SDK in this build (only what the app calls).
package com.facebook.ads.internal.n;

import java.util.Map;

/** Sends ad events to a URL. With no network, nothing is sent. */
public class c {

    public void a(String url, Map<String, String> data) {
    }
}
