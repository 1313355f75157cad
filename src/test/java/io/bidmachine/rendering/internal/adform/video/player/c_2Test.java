package io.bidmachine.rendering.internal.adform.video.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.net.Uri;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import io.bidmachine.rendering.model.Error;

@RunWith(RobolectricTestRunner.class)
public class c_2Test {
    static final Uri VIDEO = Uri.parse("file:///ads/video.mp4");
    Application app = RuntimeEnvironment.getApplication();
    List<String> events = new ArrayList<>();
    c_2 player;

    /** Records what the player reports; positions only as a count. */
    final d_2 listener = new d_2() {
        public void a(b_2 p) { events.add("25%"); }
        public void b(b_2 p) { events.add("started"); }
        public void c(b_2 p) { events.add("paused"); }
        public void d(b_2 p) { events.add("skipped"); }
        public void e(b_2 p) { events.add("75%"); }
        public void f(b_2 p) { events.add("prepared"); }
        public void g(b_2 p) { events.add("first"); }
        public void h(b_2 p) { events.add("50%"); }
        public void i(b_2 p) { events.add("completed"); }
        public void a(b_2 p, boolean muted) { events.add(muted ? "muted" : "unmuted"); }
        public void a(b_2 p, float volume) { events.add("volume " + volume); }
        public void a(b_2 p, long position) { positions++; }
        public void a(b_2 p, Error error) { events.add("playback error"); }
        public void b(b_2 p, Error error) { events.add("load error"); }
    };
    int positions;

    @Before
    public void setUp() {
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, VIDEO), new ShadowMediaPlayer.MediaInfo(10000, 0));
        player = new c_2(app);
        player.a(listener);
    }

    static void run(long ms) {
        ShadowLooper.idleMainLooper(ms, TimeUnit.MILLISECONDS);
    }

    @Test
    public void playsToCompletionWithQuartiles() {
        player.a(VIDEO);
        player.prepare();
        run(10);
        player.play();
        run(11000);
        assertEquals(Arrays.asList("prepared", "started", "first", "25%", "50%", "75%", "completed"), events);
        assertEquals(10000, player.g());
        assertTrue(positions > 10);

        events.clear();
        player.k();
        run(11000);
        assertEquals(Arrays.asList("started", "first", "25%", "50%", "75%", "completed"), events);
    }

    @Test
    public void muteUnmuteAndMuteTwice() {
        Integer ignored = 0;
        player.b(ignored);
        player.a(ignored);
        player.b(ignored);
        player.b(ignored);
        assertEquals(Arrays.asList("muted", "volume 0.0", "unmuted", "volume 1.0", "muted", "volume 0.0", "volume 0.0"), events);
        assertEquals(0.0f, player.getVolume(), 0.0f);
    }

    @Test
    public void playBeforePreparedThenPauseAndSkip() {
        player.a(VIDEO);
        player.play();
        run(3000);
        assertEquals(Arrays.asList("started", "prepared", "first", "25%"), events);
        player.pause();
        int before = positions;
        run(1000);
        assertEquals(before, positions);
        player.e();
        assertEquals(Arrays.asList("started", "prepared", "first", "25%", "paused", "paused", "skipped"), events);
    }

    @Test
    public void missingMediaIsLoadErrorBeforePlayAndPlaybackErrorAfter() {
        player.a(Uri.parse("file:///ads/missing.mp4"));
        player.prepare();
        assertEquals(Arrays.asList("load error"), events);
        player.play();
        assertEquals(Arrays.asList("load error", "playback error", "completed"), events);
    }
}
