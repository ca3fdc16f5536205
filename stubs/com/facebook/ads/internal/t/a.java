// Stand-in for the Facebook Audience Network SDK in this build (only what the app calls).
package com.facebook.ads.internal.t;

import android.view.View;

import java.util.Map;

/**
 * Impression tracker for a view. There is nothing to measure without the SDK, so the view counts
 * as seen as soon as tracking starts: a() reports to the listener once, right away.
 */
public class a {

    /** Told when the tracked view has been seen. */
    public interface a_2 {
        void a();
    }

    private final a_2 listener;
    private boolean started;
    private boolean stopped;

    /** Tracks view, which counts as seen from minVisiblePercent of it on screen. */
    public a(View view, int minVisiblePercent, a_2 listener) {
        this.listener = listener;
    }

    /** How long the view must stay seen; nothing is timed here. */
    public void a(int minVisibleMillis) {
    }

    /** How often the view is checked; nothing is checked here. */
    public void b(int checkIntervalMillis) {
    }

    /** Starts tracking; the first start reports the view as seen to the listener, if any. */
    public void a() {
        if (started) {
            return;
        }
        started = true;
        if (listener != null) {
            listener.a();
        }
    }

    /** Stops tracking. */
    public void c() {
        stopped = true;
    }

    /** True once c() has stopped this tracker. */
    public boolean b() {
        return stopped;
    }

    /** Adds this tracker's measurements to data; the stand-in measures nothing, so adds nothing. */
    public void a(Map<String, String> data) {
    }
}
