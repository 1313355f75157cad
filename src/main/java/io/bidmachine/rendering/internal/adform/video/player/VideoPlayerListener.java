/*
 * Receives events from BaseVideoPlayer. Apart from onPrepared and onCompleted, no call arrives
 * while the player is completed, and none arrive after release() clears the listener.
 */
package io.bidmachine.rendering.internal.adform.video.player;

import io.bidmachine.rendering.model.Error;

/**
 * Events of a VideoPlayer, as BaseVideoPlayer reports them.
 */
public interface VideoPlayerListener
{
    /** Reached 25%. */
    void onFirstQuartile(VideoPlayer player);

    /** Started. */
    void onStarted(VideoPlayer player);

    /** Paused. */
    void onPaused(VideoPlayer player);

    /** Skipped. */
    void onSkipped(VideoPlayer player);

    /** Reached 75%. */
    void onThirdQuartile(VideoPlayer player);

    /** Prepared, once. */
    void onPrepared(VideoPlayer player);

    /** Quartile 0, on the first progress tick. */
    void onProgressStarted(VideoPlayer player);

    /** Reached 50%. */
    void onMidpoint(VideoPlayer player);

    /** Completed. */
    void onCompleted(VideoPlayer player);

    /**
     * Fired only when the volume crosses between zero and non-zero.
     */
    void onMuteChanged(VideoPlayer player, boolean muted);

    /**
     * Fired on every volume set, after any mute change.
     */
    void onVolumeChanged(VideoPlayer player, float volume);

    /**
     * Position in the engine's units, sent only when it differs from the last one seen.
     */
    void onPositionChanged(VideoPlayer player, long position);

    /** A playback error; completion follows. */
    void onPlaybackError(VideoPlayer player, Error error);

    /** A load error. */
    void onLoadError(VideoPlayer player, Error error);
}
