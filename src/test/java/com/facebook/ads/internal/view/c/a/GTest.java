/*
 * A Robolectric test of the card holder g. bind() builds a fresh recording Media view and an item,
 * binds the item at a position, asserts the view's width and side margins, and returns the
 * recorded media calls in order. The expected width 300 and the margins 20 and 6 are the numbers
 * passed to g's constructor. Position 2 is the last of the 3 cards.
 */
package com.facebook.ads.internal.view.c.a;

import static org.junit.Assert.*;

import android.view.ViewGroup.MarginLayoutParams;

import com.facebook.ads.internal.n.c;
import com.facebook.ads.internal.s.a.t;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

/** Job 23: the carousel card holder g places its card with edge or gap margins and binds video or image. */
@RunWith(RobolectricTestRunner.class)
public class GTest {
    /**
     * Each override records its call as a string instead of loading anything, so the test can
     * compare the exact sequence.
     */
    static class Media extends com.facebook.ads.internal.view.component.a.a.b {
        final List<String> calls = new ArrayList<>();
        Media() { super(RuntimeEnvironment.getApplication()); }
        @Override public void setVideoPlaceholderUrl(String u) { calls.add("placeholder " + u); }
        @Override public void setVideoUrl(String u) { calls.add("video " + u); }
        @Override public void f() { calls.add("play"); }
        @Override public void setImageUrl(String u) { calls.add("image " + u); }
    }

    private List<String> bind(int position, String video, boolean autoplay, int left, int right) {
        Media m = new Media();
        b item = new b(position, new b.Content(new b.Texts("T", "B"), new b.CallToAction("Go", "http://go"),
                new b.Media(video, "img.png")), new HashMap<>());
        new g(m, null, 300, 20, 6, 3).a(item, new c(), new com.facebook.ads.internal.e.b(), new t(), "http://ad", autoplay);
        MarginLayoutParams lp = (MarginLayoutParams) m.getLayoutParams();
        // Width, left margin and right margin are checked together in one array.
        assertArrayEquals(new int[]{300, left, right}, new int[]{lp.width, lp.leftMargin, lp.rightMargin});
        return m.calls;
    }

    @Test
    public void cardsGetEdgeOrGapMarginsAndBindVideoOrImage() {
        // Position 0 expects left 20 and right 6, position 1 expects 6 and 6, and position 2
        // expects 6 and 20. Without a video URL, only the image call is expected. With autoplay
        // false, the placeholder and video are set but there is no play call.
        assertEquals(Arrays.asList("placeholder img.png", "video vid.mp4", "play"), bind(0, "vid.mp4", true, 20, 6));
        assertEquals(Arrays.asList("image img.png"), bind(1, "", true, 6, 6));
        assertEquals(Arrays.asList("placeholder img.png", "video vid.mp4"), bind(2, "vid.mp4", false, 6, 20));
    }
}
