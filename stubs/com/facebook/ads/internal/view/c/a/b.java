// Stand-in for the Facebook Audience Network SDK in this build (only what the app calls).
package com.facebook.ads.internal.view.c.a;

import java.util.Map;

/**
 * One carousel item: its position, its content and its extra data. c() gives the content, whose
 * a() holds the title and body, b() the call to action and c() the media.
 */
public class b {

    private final int position;
    private final Content content;
    private final Map<String, String> extraData;

    public b(int position, Content content, Map<String, String> extraData) {
        this.position = position;
        this.content = content;
        this.extraData = extraData;
    }

    /** The item's extra data. */
    public Map<String, String> a() {
        return extraData;
    }

    /** The item's position in the carousel, from 0. */
    public int b() {
        return position;
    }

    public Content c() {
        return content;
    }

    /** What an item shows. */
    public static class Content {
        private final Texts texts;
        private final CallToAction callToAction;
        private final Media media;

        public Content(Texts texts, CallToAction callToAction, Media media) {
            this.texts = texts;
            this.callToAction = callToAction;
            this.media = media;
        }

        public Texts a() {
            return texts;
        }

        public CallToAction b() {
            return callToAction;
        }

        public Media c() {
            return media;
        }
    }

    /** Title and body. */
    public static class Texts {
        private final String title;
        private final String body;

        public Texts(String title, String body) {
            this.title = title;
            this.body = body;
        }

        /** The title. */
        public String a() {
            return title;
        }

        /** The body. */
        public String c() {
            return body;
        }
    }

    /** The call to action. */
    public static class CallToAction {
        private final String text;
        private final String url;

        public CallToAction(String text, String url) {
            this.text = text;
            this.url = url;
        }

        /** The URL it opens. */
        public String a() {
            return url;
        }

        /** The button text. */
        public String b() {
            return text;
        }
    }

    /** The item's media: a video URL (may be empty) and an image URL. */
    public static class Media {
        private final String videoUrl;
        private final String imageUrl;

        public Media(String videoUrl, String imageUrl) {
            this.videoUrl = videoUrl;
            this.imageUrl = imageUrl;
        }

        /** The video URL; empty or null when the item has no video. */
        public String a() {
            return videoUrl;
        }

        /** The image URL, also the video's placeholder. */
        public String f() {
            return imageUrl;
        }
    }
}
