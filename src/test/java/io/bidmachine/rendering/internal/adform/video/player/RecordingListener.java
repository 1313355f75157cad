package io.bidmachine.rendering.internal.adform.video.player;

import java.util.ArrayList;
import java.util.List;

import io.bidmachine.rendering.model.Error;

/**
 * A player listener, as the ad renderer hands one in, that records what the player reports;
 * positions only as a count.
 */
public class RecordingListener implements VideoPlayerListener {
    public final List<String> events = new ArrayList<>();
    public int positions;

    public void a(VideoPlayer p) { events.add("25%"); }
    public void b(VideoPlayer p) { events.add("started"); }
    public void c(VideoPlayer p) { events.add("paused"); }
    public void d(VideoPlayer p) { events.add("skipped"); }
    public void e(VideoPlayer p) { events.add("75%"); }
    public void f(VideoPlayer p) { events.add("prepared"); }
    public void g(VideoPlayer p) { events.add("first quartile"); }
    public void h(VideoPlayer p) { events.add("50%"); }
    public void i(VideoPlayer p) { events.add("completed"); }
    public void a(VideoPlayer p, boolean muted) { events.add(muted ? "muted" : "unmuted"); }
    public void a(VideoPlayer p, float volume) { events.add("volume " + volume); }
    public void a(VideoPlayer p, long position) { positions++; }
    public void a(VideoPlayer p, Error error) { events.add("playback error"); }
    public void b(VideoPlayer p, Error error) { events.add("load error"); }
}
