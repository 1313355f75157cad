/*
 * Stand-in for the video controller of Google's mobile ads SDK, an ad service that does not run
 * here. It only says whether the ad has video; the callbacks set on it are never called,
 * as no video plays.
 */
package com.google.android.gms.ads;

public class VideoController {
    private final boolean hasVideoContent;

    public VideoController(boolean hasVideoContent) {
        this.hasVideoContent = hasVideoContent;
    }

    public boolean hasVideoContent() {
        return hasVideoContent;
    }

    public void setVideoLifecycleCallbacks(VideoLifecycleCallbacks callbacks) {
    }

    public abstract static class VideoLifecycleCallbacks {
        public void onVideoEnd() {
        }
    }
}
