// Stand-in for the Facebook Audience Network SDK in this build (only what the app calls).
package com.facebook.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/** Where a native ad's icon goes. A plain View, so layouts can hold it. */
public class AdIconView extends View {

    /**
     * Shows no icon, unlike the SDK's AdIconView, which draws the ad's icon.
     */
    public AdIconView(Context context) {
        super(context);
    }

    public AdIconView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AdIconView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
