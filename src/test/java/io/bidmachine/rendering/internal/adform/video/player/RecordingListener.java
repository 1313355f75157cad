package io.bidmachine.rendering.internal.adform.video.player;

import java.util.ArrayList;
import java.util.List;

import io.bidmachine.rendering.model.Error;

/**
 * A player listener, as the ad renderer hands one in, that records what the player reports;
 * positions only as a count.
 */
public class RecordingListener implements d_2 {
    public final List<String> events = new ArrayList<>();
    public int positions;

    public void a(b_2 p) { events.add("25%"); }
    public void b(b_2 p) { events.add("started"); }
    public void c(b_2 p) { events.add("paused"); }
    public void d(b_2 p) { events.add("skipped"); }
    public void e(b_2 p) { events.add("75%"); }
    public void f(b_2 p) { events.add("prepared"); }
    public void g(b_2 p) { events.add("first quartile"); }
    public void h(b_2 p) { events.add("50%"); }
    public void i(b_2 p) { events.add("completed"); }
    public void a(b_2 p, boolean muted) { events.add(muted ? "muted" : "unmuted"); }
    public void a(b_2 p, float volume) { events.add("volume " + volume); }
    public void a(b_2 p, long position) { positions++; }
    public void a(b_2 p, Error error) { events.add("playback error"); }
    public void b(b_2 p, Error error) { events.add("load error"); }
}
