// Stand-in for the Facebook Audience Network SDK in this build (only what the app calls).
package com.facebook.ads;

import android.content.Context;
import android.view.View;

/** The AdChoices mark shown with a native ad. A plain, empty View here. */
public class AdChoicesView extends View {

    /**
     * Draws nothing and ignores both arguments, unlike the SDK's AdChoicesView, which shows the
     * AdChoices icon.
     */
    public AdChoicesView(Context context, NativeBannerAd nativeAd, boolean expandable) {
        super(context);
    }
}
