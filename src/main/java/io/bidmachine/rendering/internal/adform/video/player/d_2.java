package io.bidmachine.rendering.internal.adform.video.player;

import io.bidmachine.rendering.model.Error;

/**
 * Events of a b_2 player, as a_2 reports them.
 */
public interface d_2
{
    /** Reached 25%. */
    void a(b_2 player);

    /** Started. */
    void b(b_2 player);

    /** Paused. */
    void c(b_2 player);

    /** Skipped. */
    void d(b_2 player);

    /** Reached 75%. */
    void e(b_2 player);

    /** Prepared, once. */
    void f(b_2 player);

    /** The first quartile, on the first progress tick. */
    void g(b_2 player);

    /** Reached 50%. */
    void h(b_2 player);

    /** Completed. */
    void i(b_2 player);

    void a(b_2 player, boolean muted);

    void a(b_2 player, float volume);

    void a(b_2 player, long position);

    /** A playback error; completion follows. */
    void a(b_2 player, Error error);

    /** A load error. */
    void b(b_2 player, Error error);
}
