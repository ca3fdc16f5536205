// Stand-in for the Google Mobile Ads SDK in this build (only what the app calls).
package com.google.android.gms.ads;

/** A request for one ad. It carries nothing: the stand-in never goes to the network. */
public final class AdRequest {

    private AdRequest() {
    }

    /** Makes AdRequest instances. */
    public static final class Builder {

        /**
         * The SDK's Builder also adds keywords and test devices; this one only builds.
         */
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
