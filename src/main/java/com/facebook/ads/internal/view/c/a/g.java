/*
 * Binds one carousel item into a RecyclerView holder around a media view. It sizes the view and
 * sets its margins by position, loads a video or an image plus the item's text, then attaches a
 * t.a object whose callback sends the url with the item's map through the handler. That callback
 * sets v, and once v is true later binds of this holder attach no new t.a object.
 */
package com.facebook.ads.internal.view.c.a;

import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.ViewGroup;

import com.facebook.ads.internal.s.a.k;
import com.facebook.ads.internal.s.a.t;

import java.util.Map;

class g extends RecyclerView.ViewHolder {
    private com.facebook.ads.internal.t.a w;
    private com.facebook.ads.internal.t.a.a_2 x;
    private final com.facebook.ads.internal.view.component.a.a.b q;
    private final int r;
    private final int s;
    private final int t;
    private final int u;
    private com.facebook.ads.internal.t.a y;
    private boolean v = false;

    g(com.facebook.ads.internal.view.component.a.a.b mediaView, com.facebook.ads.internal.t.a pageListener, int itemWidth, int sideMargin, int gapMargin, int itemCount) {
        super(mediaView);
        this.q = mediaView;
        this.y = pageListener;
        this.r = itemWidth;
        this.s = sideMargin;
        this.t = gapMargin;
        this.u = itemCount;
    }

    /**
     * Returns textMap.b(text) when that is non-empty, else text itself; a null map or null text
     * makes the lookup step "", so text (even null) comes back unchanged.
     */
    private String a(com.facebook.ads.internal.e.b textMap, String text) {
        String localized = (textMap == null || text == null) ? "" : textMap.b(text);
        return TextUtils.isEmpty(localized) ? text : localized;
    }

    private void a(final com.facebook.ads.internal.n.c handler, final t trackAction, final String url, final b item) {
        if (this.v) {
            return;
        }
        // Calls c() on the object left by an earlier bind and drops it before a new one is made,
        // so a recycled holder keeps at most one.
        if (this.w != null) {
            this.w.c();
            this.w = null;
        }
        final Map<String, String> map = item.a();
        this.x = new com.facebook.ads.internal.t.a.a_2() {
            @Override
            public void a() {
                // Sends only when y.b() is false and url is non-empty, after w.a(map) and after
                // adding a "touch" entry built from the action; v is set even when nothing is
                // sent.
                if (!g.this.y.b() && !TextUtils.isEmpty(url)) {
                    if (g.this.w != null) {
                        g.this.w.a(map);
                    }
                    map.put("touch", k.a(trackAction.e()));
                    handler.a(url, map);
                }
                g.this.v = true;
            }
        };
        this.w = new com.facebook.ads.internal.t.a(this.q, 10, this.x);
        this.w.a(100);
        this.w.b(100);
        // When assets load, the holder at position 0 also calls y.a(); w.a() is then called on
        // whatever object w holds at that moment.
        this.q.setOnAssetsLoadedListener(new com.facebook.ads.internal.view.component.a.a.b.a() {
            @Override
            public void a() {
                if (item.b() == 0) {
                    g.this.y.a();
                }
                g.this.w.a();
            }
        });
    }

    void a(b carouselItem, com.facebook.ads.internal.n.c actionHandler, com.facebook.ads.internal.e.b textLocalizer, t adAction, String url, boolean autoplay) {
        int position = carouselItem.b();
        this.q.setTag(-1593835536, Integer.valueOf(position));
        ViewGroup.MarginLayoutParams layoutParams = new ViewGroup.MarginLayoutParams(this.r, -2);
        // Width is r and height WRAP_CONTENT (-2). The first item gets s on its left, the last
        // (position >= u - 1) gets s on its right, and every other side gets t; e.g. with u = 3,
        // position 0 is (s, t) and 2 is (t, s), while with u = 1 position 0 gets s on both sides.
        layoutParams.setMargins(position == 0 ? this.s : this.t, 0, position >= this.u - 1 ? this.s : this.t, 0);
        String imageUrl = carouselItem.c().c().f();
        String videoUrl = carouselItem.c().c().a();
        this.q.setIsVideo(!TextUtils.isEmpty(videoUrl));
        // The branch follows q.d() as read after setIsVideo; in the video branch the image url
        // becomes the placeholder, and only the video url goes through the lookup helper.
        if (this.q.d()) {
            this.q.setVideoPlaceholderUrl(imageUrl);
            this.q.setVideoUrl(a(textLocalizer, videoUrl));
            if (autoplay) {
                this.q.f();
            }
        } else {
            this.q.setImageUrl(imageUrl);
        }
        this.q.setLayoutParams(layoutParams);
        this.q.a(carouselItem.c().a().a(), carouselItem.c().a().c());
        this.q.a(carouselItem.c().b().b(), carouselItem.c().b().a(), carouselItem.a());
        this.q.a(carouselItem.a());
        // The t.a object is attached last, after content and layout are set.
        a(actionHandler, adAction, url, carouselItem);
    }
}
