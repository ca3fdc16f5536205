// Stand-in for the Facebook Audience Network SDK in this build (only what the app calls).
package com.facebook.ads.internal.s.a;

import java.util.HashMap;
import java.util.Map;

/** Records touches on an ad view; nothing is recorded here. */
public class t {

    /** The recorded touch data, by name: always empty here. */
    public Map<String, String> e() {
        return new HashMap<>();
    }
}
