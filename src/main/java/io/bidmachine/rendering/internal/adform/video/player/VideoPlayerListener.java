package io.bidmachine.rendering.internal.adform.video.player;

import io.bidmachine.rendering.model.Error;

/**
 * Events of a VideoPlayer player, as BaseVideoPlayer reports them.
 */
public interface VideoPlayerListener
{
    /** Reached 25%. */
    void a(VideoPlayer player);

    /** Started. */
    void b(VideoPlayer player);

    /** Paused. */
    void c(VideoPlayer player);

    /** Skipped. */
    void d(VideoPlayer player);

    /** Reached 75%. */
    void e(VideoPlayer player);

    /** Prepared, once. */
    void f(VideoPlayer player);

    /** The first quartile, on the first progress tick. */
    void g(VideoPlayer player);

    /** Reached 50%. */
    void h(VideoPlayer player);

    /** Completed. */
    void i(VideoPlayer player);

    void a(VideoPlayer player, boolean muted);

    void a(VideoPlayer player, float volume);

    void a(VideoPlayer player, long position);

    /** A playback error; completion follows. */
    void a(VideoPlayer player, Error error);

    /** A load error. */
    void b(VideoPlayer player, Error error);
}
