// Stand-in for the Facebook Audience Network SDK in this build (only what the app calls).
package com.facebook.ads.internal.view.e;

import android.content.Context;
import android.widget.TextView;

/** One item view of the horizontal list: shows its text. */
public class d extends TextView {

    public d(Context context) {
        super(context);
    }

    public void a(String text) {
        setText(text);
    }
}
