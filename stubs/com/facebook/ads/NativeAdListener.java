// Stand-in for the Facebook Audience Network SDK in this build (only what the app calls).
package com.facebook.ads;

/** Receives a native ad's events. */
public interface NativeAdListener {

    void onAdLoaded(Ad ad);

    void onError(Ad ad, AdError adError);

    void onAdClicked(Ad ad);

    void onLoggingImpression(Ad ad);

    void onMediaDownloaded(Ad ad);
}
