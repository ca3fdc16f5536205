// Stand-in for the Facebook Audience Network SDK in this build (only what the app calls).
package com.facebook.ads.internal.view.component.a.a;

import android.content.Context;
import android.view.View;

import java.util.Map;

/**
 * A carousel card's media view: a video or an image, with a title, a call to action and the
 * card's extra data. The stand-in draws and fetches nothing, so it only remembers whether it is a
 * video and never reports its assets as loaded.
 */
public class b extends View {

    /** Told when the card's assets have loaded. */
    public interface a {
        void a();
    }

    private boolean isVideo;

    public b(Context context) {
        super(context);
    }

    public void setOnAssetsLoadedListener(a listener) {
    }

    public void setIsVideo(boolean isVideo) {
        this.isVideo = isVideo;
    }

    /** Whether the card shows a video, as last set by setIsVideo. */
    public boolean d() {
        return isVideo;
    }

    public void setVideoPlaceholderUrl(String url) {
    }

    public void setVideoUrl(String url) {
    }

    /** Starts the video. */
    public void f() {
    }

    public void setImageUrl(String url) {
    }

    /** Sets the title and body texts. */
    public void a(String title, String body) {
    }

    /** Sets the call to action's text and URL, and the data sent along when it is used. */
    public void a(String text, String url, Map<String, String> data) {
    }

    /** Sets the card's extra data. */
    public void a(Map<String, String> data) {
    }
}
