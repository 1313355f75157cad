/*
 * Stand-in for the media content of Google's mobile ads SDK, an ad service that does not run
 * here: it hands out the video controller it was built with.
 */
package com.google.android.gms.ads;

public class MediaContent {
    private final VideoController videoController;

    public MediaContent(VideoController videoController) {
        this.videoController = videoController;
    }

    public VideoController getVideoController() {
        return videoController;
    }
}
