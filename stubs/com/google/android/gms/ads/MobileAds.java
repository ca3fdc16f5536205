// Stand-in for the Google Mobile Ads SDK in this build (only what the app calls).
package com.google.android.gms.ads;

import android.content.Context;

/** SDK-wide setup. */
public final class MobileAds {

    private MobileAds() {
    }

    /** Does nothing: the stand-in has no SDK to set up. */
    public static void initialize(Context context, String applicationId) {
    }
}
