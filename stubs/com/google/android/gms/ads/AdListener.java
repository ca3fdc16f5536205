// Stand-in for the Google Mobile Ads SDK in this build (only what the app calls).
package com.google.android.gms.ads;

/**
 * Receives interstitial events. Every method is empty, so a listener overrides only the events it
 * needs.
 */
public abstract class AdListener {

    /** Called after the person closes an interstitial that show() put on screen. */
    public void onAdClosed() {
    }
}
