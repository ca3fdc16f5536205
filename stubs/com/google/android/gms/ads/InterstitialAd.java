// Stand-in for the Google Mobile Ads SDK in this build (only what the app calls).
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * Full-screen ad, working like the SDK's test mode without a network: loadAd makes it loaded at
 * once, and show() uses the loaded ad up and reports onAdClosed a moment later, as if the person
 * closed the ad.
 */
public class InterstitialAd {

    private AdListener adListener;
    private boolean loaded;

    public InterstitialAd(Context context) {
    }

    /** The ad unit to load from; any id works here. */
    public void setAdUnitId(String adUnitId) {
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    /** Makes the ad loaded; isLoaded() is true right after this returns. */
    public void loadAd(AdRequest adRequest) {
        // Loads even with no ad unit id set, where the SDK's loadAd throws IllegalStateException.
        loaded = true;
    }

    public boolean isLoaded() {
        return loaded;
    }

    /**
     * Shows a loaded ad: isLoaded() turns false, and onAdClosed is posted to the main looper, so it
     * runs after show() and the caller's next lines have returned. Does nothing when no ad is
     * loaded.
     */
    public void show() {
        if (!loaded) {
            return;
        }
        loaded = false;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (adListener != null) {
                    adListener.onAdClosed();
                }
            }
        });
    }
}
