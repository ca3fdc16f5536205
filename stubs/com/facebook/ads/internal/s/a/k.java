// Stand-in for the Facebook Audience Network SDK in this build (only what the app calls).
package com.facebook.ads.internal.s.a;

import org.json.JSONObject;

import java.util.Map;

/** Text helpers. */
public final class k {

    private k() {
    }

    /** The map as a JSON object string; "{}" for null. */
    public static String a(Map<String, String> map) {
        return map == null ? "{}" : new JSONObject(map).toString();
    }
}
