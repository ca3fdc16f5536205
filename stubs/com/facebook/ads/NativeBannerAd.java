// Stand-in for the Facebook Audience Network SDK in this build (only what the app calls).
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Native banner ad, working like the SDK's test mode without a network: loadAd fills the getters
 * with plain test texts and reports onAdLoaded posted to the main looper. Registered views report
 * onAdClicked when clicked.
 */
public class NativeBannerAd implements Ad {

    private NativeAdListener adListener;
    private boolean loaded;
    private final List<View> registeredViews = new ArrayList<>();

    /** Any placement id works here. */
    public NativeBannerAd(Context context, String placementId) {
    }

    public void setAdListener(NativeAdListener adListener) {
        this.adListener = adListener;
    }

    /**
     * Loads the test ad: the getters give its texts once this returns, and onAdLoaded(this) is
     * posted to the main looper.
     */
    public void loadAd() {
        // Never reports onError or onMediaDownloaded, while the SDK calls these when loading fails
        // or the media arrives.
        loaded = true;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (adListener != null) {
                    adListener.onAdLoaded(NativeBannerAd.this);
                }
            }
        });
    }

    /** Null until loadAd has been called. */
    public String getAdCallToAction() {
        return loaded ? "Install Now" : null;
    }

    public boolean hasCallToAction() {
        return loaded;
    }

    /** Null until loadAd has been called. */
    public String getAdvertiserName() {
        return loaded ? "Test Advertiser" : null;
    }

    /** Null until loadAd has been called. */
    public String getAdSocialContext() {
        return loaded ? "Test social context" : null;
    }

    /** Null until loadAd has been called. */
    public String getSponsoredTranslation() {
        return loaded ? "Sponsored" : null;
    }

    /**
     * Makes each clickable view report onAdClicked(this) when clicked. The ad view and the icon
     * view are not made clickable.
     */
    public void registerViewForInteraction(View adView, AdIconView adIconView, List<View> clickableViews) {
        // Never reports onLoggingImpression, unlike the SDK, which does once the registered ad is
        // seen on screen.
        unregisterView();
        View.OnClickListener clickReporter = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (adListener != null) {
                    adListener.onAdClicked(NativeBannerAd.this);
                }
            }
        };
        for (View view : clickableViews) {
            view.setOnClickListener(clickReporter);
            registeredViews.add(view);
        }
    }

    /** Takes the click reporting off the views registerViewForInteraction registered, if any. */
    public void unregisterView() {
        for (View view : registeredViews) {
            view.setOnClickListener(null);
        }
        registeredViews.clear();
    }
}
