/*
 * Checks the order of events that MediaPlayerVideoPlayer reports to its listener on Robolectric's
 * MediaPlayer: full playback with quartiles and a restart, mute and volume, play before prepare
 * with pause and skip, and errors for a source with no media info. Each test gets a fresh player
 * wired to a fresh RecordingListener, and time moves only through run.
 */
package io.bidmachine.rendering.internal.adform.video.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.net.Uri;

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

@RunWith(RobolectricTestRunner.class)
public class MediaPlayerVideoPlayerTest {
    static final Uri VIDEO = Uri.parse("file:///ads/video.mp4");
    Application app = RuntimeEnvironment.getApplication();
    RecordingListener listener = new RecordingListener();
    List<String> events = listener.events;
    MediaPlayerVideoPlayer player;

    @Before
    public void setUp() {
        // Only VIDEO gets media info, 10 s long with no preparation delay; the missing.mp4 test
        // relies on that file having none.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, VIDEO), new ShadowMediaPlayer.MediaInfo(10000, 0));
        player = new MediaPlayerVideoPlayer(app);
        player.setListener(listener);
    }

    static void run(long ms) {
        ShadowLooper.idleMainLooper(ms, TimeUnit.MILLISECONDS);
    }

    @Test
    public void playsToCompletionWithQuartiles() {
        player.setSource(VIDEO);
        player.prepare();
        // Lets the prepare finish before play, so "prepared" comes before "started".
        run(10);
        player.play();
        run(11000);
        // The quartiles fall at 2500, 5000 and 7500 ms of the 10000 ms clip, all within the 11000
        // ms run.
        assertEquals(Arrays.asList("prepared", "started", "progress started", "25%", "50%", "75%", "completed"), events);
        assertEquals(10000, player.getDuration());
        assertTrue(listener.positions > 10);

        events.clear();
        // A restart reports no second "prepared".
        player.restart();
        run(11000);
        assertEquals(Arrays.asList("started", "progress started", "25%", "50%", "75%", "completed"), events);
    }

    @Test
    public void muteUnmuteAndMuteTwice() {
        Integer ignored = 0;
        player.mute(ignored);
        player.unmute(ignored);
        player.mute(ignored);
        player.mute(ignored);
        // "muted" is reported only when the state changes, but the volume on every call, hence one
        // "muted" and then two "volume 0.0" at the end.
        assertEquals(Arrays.asList("muted", "volume 0.0", "unmuted", "volume 1.0", "muted", "volume 0.0", "volume 0.0"), events);
        assertEquals(0.0f, player.getVolume(), 0.0f);
    }

    @Test
    public void playBeforePreparedThenPauseAndSkip() {
        player.setSource(VIDEO);
        player.play();
        run(3000);
        // Play before prepare reports "started" first; 3000 ms reaches 25% at 2500 ms but not 50%
        // at 5000 ms.
        assertEquals(Arrays.asList("started", "prepared", "progress started", "25%"), events);
        player.pause();
        int before = listener.positions;
        run(1000);
        assertEquals(before, listener.positions);
        player.skip();
        // pause and skip each add "paused", and skip then adds "skipped".
        assertEquals(Arrays.asList("started", "prepared", "progress started", "25%", "paused", "paused", "skipped"), events);
    }

    @Test
    public void missingMediaIsLoadErrorBeforePlayAndPlaybackErrorAfter() {
        player.setSource(Uri.parse("file:///ads/missing.mp4"));
        player.prepare();
        assertEquals(Arrays.asList("load error", "load error"), events);
        player.play();
        assertEquals(Arrays.asList("load error", "load error", "playback error", "completed"), events);
    }
}
