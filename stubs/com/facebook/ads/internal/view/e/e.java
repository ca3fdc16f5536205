// Stand-in for the Facebook Audience Network SDK in this build (only what the app calls).
package com.facebook.ads.internal.view.e;

import android.support.v7.widget.RecyclerView;

/** Holds one item view d of the horizontal list. */
public class e extends RecyclerView.ViewHolder {

    private final d itemTextView;

    public e(d itemTextView) {
        super(itemTextView);
        this.itemTextView = itemTextView;
    }

    public d A() {
        return itemTextView;
    }
}
