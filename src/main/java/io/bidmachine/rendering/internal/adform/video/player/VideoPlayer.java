package io.bidmachine.rendering.internal.adform.video.player;

import android.net.Uri;

/**
 * A video player: a() releases it, a(Uri) sets the source, a(VideoPlayerListener) the listener, a(Integer) and
 * b(Integer) unmute and mute, e() skips, g() is the duration and k() restarts from 0.
 */
public interface VideoPlayer
{
    void a();

    void a(Uri uri);

    void a(VideoPlayerListener listener);

    void a(Integer value);

    void b(Integer value);

    void e();

    long g();

    float getVolume();

    void k();

    void pause();

    void play();

    void prepare();
}
