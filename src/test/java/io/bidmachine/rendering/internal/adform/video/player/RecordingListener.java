/*
 * Records each player callback as a string, in order, so that tests can compare whole sequences;
 * position updates only raise a counter.
 */
package io.bidmachine.rendering.internal.adform.video.player;

import java.util.ArrayList;
import java.util.List;

import io.bidmachine.rendering.model.Error;

/**
 * A player listener, as the ad renderer hands one in, that records what the player reports;
 * positions only as a count.
 */
public class RecordingListener implements VideoPlayerListener {
    /**
     * Public and final so that a test can alias and clear it, as MediaPlayerVideoPlayerTest does
     * through its events field.
     */
    public final List<String> events = new ArrayList<>();
    public int positions;

    public void onFirstQuartile(VideoPlayer p) { events.add("25%"); }
    public void onStarted(VideoPlayer p) { events.add("started"); }
    public void onPaused(VideoPlayer p) { events.add("paused"); }
    public void onSkipped(VideoPlayer p) { events.add("skipped"); }
    public void onThirdQuartile(VideoPlayer p) { events.add("75%"); }
    public void onPrepared(VideoPlayer p) { events.add("prepared"); }
    public void onProgressStarted(VideoPlayer p) { events.add("progress started"); }
    public void onMidpoint(VideoPlayer p) { events.add("50%"); }
    public void onCompleted(VideoPlayer p) { events.add("completed"); }
    public void onMuteChanged(VideoPlayer p, boolean muted) { events.add(muted ? "muted" : "unmuted"); }
    public void onVolumeChanged(VideoPlayer p, float volume) { events.add("volume " + volume); }
    /**
     * Counted, not recorded: tests check only that positions grow, or stop growing while paused.
     */
    public void onPositionChanged(VideoPlayer p, long position) { positions++; }
    public void onPlaybackError(VideoPlayer p, Error error) { events.add("playback error"); }
    public void onLoadError(VideoPlayer p, Error error) { events.add("load error"); }
}
