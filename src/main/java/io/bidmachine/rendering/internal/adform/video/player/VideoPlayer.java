/*
 * Control surface for callers; BaseVideoPlayer reports outcomes through VideoPlayerListener
 * instead of return values or exceptions.
 */
package io.bidmachine.rendering.internal.adform.video.player;

import android.net.Uri;

/**
 * A video player. unmute and mute ignore their Integer, and restart plays again from 0.
 */
public interface VideoPlayer
{
    void release();

    void setSource(Uri uri);

    void setListener(VideoPlayerListener listener);

    void unmute(Integer value);

    void mute(Integer value);

    void skip();

    long getDuration();

    float getVolume();

    void restart();

    void pause();

    void play();

    void prepare();
}
