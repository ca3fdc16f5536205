// Stand-in for the Facebook Audience Network SDK in this build (only what the app calls).
package com.facebook.ads;

/** An ad; NativeBannerAd is one. Listener callbacks name the ad they are about. */
public interface Ad {
}
