/*
 * Turns a subclass's raw playback hooks into guarded player operations and a single stream of
 * listener events. Public calls such as play, pause, skip and restart go through the private
 * a(...) overloads to the abstract seek, start, reset, load and prepare hooks. Subclasses call
 * back into t(), s(), r() and J() as their engine reports readiness, start, pause and completion.
 * A ProgressPoller task ticks on the main thread, pushing positions and firing one progress event
 * per threshold crossed. The atomics completed, playPending and preparedNotified are the shared
 * state that decides which events reach the listener, and the subclass must call t() after
 * preparation for a pending play to start.
 */
package io.bidmachine.rendering.internal.adform.video.player;

import android.net.Uri;

import io.bidmachine.rendering.internal.UiTask;
import io.bidmachine.rendering.model.Error;
import io.bidmachine.rendering.utils.UiUtils;

import java.io.IOException;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Base for video players. Subclasses supply the raw abstract operations, and this class wraps them
 * in try/catch and forwards events to one VideoPlayerListener. While completed is set, most
 * events are dropped until restart() clears it.
 */
public abstract class BaseVideoPlayer implements VideoPlayer
{
    /**
     * Started by O() when playback starts, and stopped by o() on pause or release.
     */
    private final ProgressPoller progressPoller;
    private final AtomicBoolean preparedNotified;
    /**
     * Set when a play is requested. t() consumes it with compareAndSet, and pause() clears it so
     * that a preparation still in flight does not start playback.
     */
    private final AtomicBoolean playPending;
    /**
     * Set only by J(). Besides gating events, play() reads it to decide whether to seek to the
     * duration.
     */
    private final AtomicBoolean completed;
    /**
     * Starts at -1, so the first real position, even 0, counts as a change and is reported.
     */
    private final AtomicLong lastPosition;
    private VideoPlayerListener listener;
    /**
     * Mute state derived from volume in f(float), so onMuteChanged fires only when the volume
     * crosses between zero and non-zero.
     */
    private volatile boolean muted;
    /**
     * Set by play() and not cleared in this class. It decides whether an error counts as a
     * playback error or a load error, and it gates skip().
     */
    private volatile boolean playRequested;
    /**
     * Refreshed only in t(), through P().
     */
    private long duration;
    /**
     * Remembered by setSource only after the load call returns, so the unprepared play path can
     * load it again after a reset.
     */
    private Uri uri;
    /**
     * Position to seek to when a pending play starts; written by a(boolean, Long) and pause().
     */
    private long resumePosition;

    public BaseVideoPlayer()
    {
        this.muted = false;
        this.playRequested = false;
        this.duration = -1L;
        // The progress poller runs every 16 ms.
        this.progressPoller = new ProgressPoller(16);
        this.preparedNotified = new AtomicBoolean(false);
        this.playPending = new AtomicBoolean(false);
        this.completed = new AtomicBoolean(false);
        this.lastPosition = new AtomicLong(-1L);
    }

    /**
     * If reading the duration fails, duration keeps its previous value, which is -1 until a read
     * succeeds.
     */
    private void P()
    {
        try
        {
            this.duration = this.v();
        }
        catch (Exception exception)
        {
        }
    }

    /**
     * Marks a play as pending so t() can start it once preparation finishes.
     */
    private void a(Long position)
    {
        this.playPending.set(true);
        // E() reports false instead of throwing when the readiness check fails, so a failing check
        // takes the reset path.
        this.a(this.E(), position);
    }

    /**
     * When prepared, this seeks and starts. Otherwise it resets, reloads the last URI and
     * prepares, and the pending flag lets t() start playback later. Any failure is routed through
     * a(Throwable).
     */
    private void a(boolean prepared, Long position)
    {
        try
        {
            if (position != null)
            {
                // Stored before either branch, so the unprepared branch later resumes here through
                // t().
                this.resumePosition = position;
            }
            if (prepared)
            {
                if (position != null)
                {
                    this.c(position.longValue());
                }
                // The seek is issued before start, so playback begins at the requested position.
                this.A();
                return;
            }
            // The reset, load, prepare order follows MediaPlayer's state rules: setDataSource
            // needs the idle state, and prepareAsync needs a source.
            this.C();
            Uri uri = this.uri;
            // If setSource never succeeded, uri is null and no source is loaded before B().
            if (uri != null)
            {
                this.c(uri);
            }
            this.B();
            return;
        }
        catch (Exception exception)
        {
            // a(Throwable) classes the failure as a playback error or a load error, depending on
            // playRequested.
            this.a(exception);
            return;
        }
    }

    private VideoPlayerListener q()
    {
        return this.listener;
    }

    /**
     * A(), B(), C() and u() through z() are one-line overridable indirections to the abstract
     * hooks; the base calls those rather than the abstract methods directly.
     */
    protected void A()
    {
        this.j();
    }

    protected void B()
    {
        this.l();
    }

    protected void C()
    {
        this.m();
    }

    /**
     * An exception from the playing check reads as not playing, so the poller skips quartiles on
     * that tick.
     */
    public boolean D()
    {
        try
        {
            boolean result = this.x();
            return result;
        }
        catch (Exception exception)
        {
            return false;
        }
    }

    /**
     * A failure counts as not ready, which sends a play through the reset, reload and prepare
     * path.
     */
    public boolean E()
    {
        try
        {
            boolean result = this.y();
            return result;
        }
        catch (Exception exception)
        {
            return false;
        }
    }

    /**
     * The notifiers F, G, H, K, L, M, N, a(boolean), b(Error), c(Error) and d(float) share one
     * pattern: drop the event once completed, otherwise forward it if a listener is set. After
     * release() sets the listener to null, they stay silent.
     */
    protected void F()
    {
        if (this.completed.get())
        {
            return;
        }
        VideoPlayerListener listener = this.q();
        if (listener != null)
        {
            listener.onPaused(this);
        }
    }

    protected void G()
    {
        if (this.completed.get())
        {
            return;
        }
        VideoPlayerListener listener = this.q();
        if (listener != null)
        {
            listener.onSkipped(this);
        }
    }

    /**
     * Fired through s() each time the subclass starts the engine, so resuming after a pause
     * reports started again.
     */
    protected void H()
    {
        if (this.completed.get())
        {
            return;
        }
        VideoPlayerListener listener = this.q();
        if (listener != null)
        {
            listener.onStarted(this);
        }
    }

    protected void I()
    {
        // Only the first call ever notifies, because preparedNotified is never cleared.
        if (!this.preparedNotified.compareAndSet(false, true))
        {
            return;
        }
        VideoPlayerListener listener = this.q();
        if (listener != null)
        {
            listener.onPrepared(this);
        }
    }

    protected void J()
    {
        // Completion is reported once, until restart() clears completed.
        if (!this.completed.compareAndSet(false, true))
        {
            return;
        }
        VideoPlayerListener listener = this.q();
        if (listener != null)
        {
            listener.onCompleted(this);
        }
    }

    protected void K()
    {
        if (this.completed.get())
        {
            return;
        }
        VideoPlayerListener listener = this.q();
        if (listener != null)
        {
            listener.onFirstQuartile(this);
        }
        return;
    }

    protected void L()
    {
        if (this.completed.get())
        {
            return;
        }
        VideoPlayerListener listener = this.q();
        if (listener != null)
        {
            listener.onMidpoint(this);
        }
    }

    protected void M()
    {
        if (this.completed.get())
        {
            return;
        }
        VideoPlayerListener listener = this.q();
        if (listener != null)
        {
            listener.onProgressStarted(this);
        }
    }

    protected void N()
    {
        if (this.completed.get())
        {
            return;
        }
        VideoPlayerListener listener = this.q();
        if (listener != null)
        {
            listener.onThirdQuartile(this);
        }
    }

    protected void O()
    {
        if (this.completed.get())
        {
            return;
        }
        // The poller is not started after completion.
        this.progressPoller.start();
    }

    @Override
    public void release()
    {
        // The listener is cleared first, so events raised while stopping are not delivered. The
        // poller is then stopped so no further ticks run.
        this.listener = null;
        this.o();
    }

    @Override
    public void setSource(Uri uri)
    {
        try
        {
            // uri is stored only if the load returns, so a failed source does not replace the
            // previous one; the failure goes out as a load error.
            this.c(uri);
            this.uri = uri;
            return;
        }
        catch (Exception exception)
        {
            this.c(exception);
            return;
        }
    }

    @Override
    public void setListener(VideoPlayerListener listener)
    {
        this.listener = listener;
    }

    protected void a(Error error)
    {
        // Once play has been requested, an error is treated as a playback failure and ends
        // playback via J(). Before that, it is reported as a load error.
        if (this.playRequested)
        {
            this.b(error);
            return;
        }
        this.c(error);
    }

    /**
     * The Integer is ignored. This call sets volume 1, and mute(Integer) sets 0.
     */
    @Override
    public void unmute(Integer value)
    {
        this.e(1.0f);
    }

    /**
     * MediaPlayerVideoPlayer's version calls b(float) after applying the volume, which fires the
     * mute and volume events.
     */
    protected abstract void a(float volume);

    /**
     * Raw seek, reached through c(long), which swallows its exceptions.
     */
    protected abstract void a(long position);

    protected void a(Throwable throwable)
    {
        this.a(Error.create(throwable));
    }

    protected void a(boolean muted)
    {
        if (this.completed.get())
        {
            return;
        }
        VideoPlayerListener listener = this.q();
        if (listener != null)
        {
            listener.onMuteChanged(this, muted);
        }
    }

    /**
     * Raw current position, read through u() and p().
     */
    protected abstract long b();

    /**
     * Mute state is updated before the volume event. For example, going from 1 to 0 sets muted,
     * fires onMuteChanged(true), then onVolumeChanged(0).
     */
    protected void b(float volume)
    {
        this.f(volume);
        this.d(volume);
    }

    protected void b(long position)
    {
        this.a(position);
    }

    /**
     * Raw source load; an IOException here becomes a load error in setSource.
     */
    protected abstract void b(Uri uri)
            throws IOException;

    protected void b(Error error)
    {
        if (this.completed.get())
        {
            return;
        }
        VideoPlayerListener listener = this.q();
        if (listener != null)
        {
            listener.onPlaybackError(this, error);
        }
        // J() runs after the listener hears the error, so onCompleted follows onPlaybackError.
        this.J();
    }

    protected void b(Throwable throwable)
    {
        this.b(Error.create(throwable));
    }

    @Override
    public void mute(Integer value)
    {
        this.e(0.0f);
    }

    protected void b(Long position)
    {
        // Reports only a changed, non-null position. lastPosition is updated even while completed.
        if (position == null || this.lastPosition.getAndSet(position.longValue()) == position.longValue())
        {
            return;
        }
        if (this.completed.get())
        {
            return;
        }
        VideoPlayerListener listener = this.q();
        if (listener != null)
        {
            listener.onPositionChanged(this, position.longValue());
        }
    }

    /**
     * Raw duration read; P() stores the result in duration.
     */
    protected abstract long c();

    protected void c(float volume)
    {
        this.a(volume);
    }

    /**
     * A failed seek is dropped silently, so skip() still goes on to fire onSkipped.
     */
    public void c(long position)
    {
        try
        {
            this.b(position);
            return;
        }
        catch (Exception exception)
        {
            return;
        }
    }

    protected void c(Uri uri)
            throws IOException
    {
        this.b(uri);
    }

    protected void c(Error error)
    {
        if (this.completed.get())
        {
            return;
        }
        VideoPlayerListener listener = this.q();
        if (listener != null)
        {
            listener.onLoadError(this, error);
        }
    }

    protected void c(Throwable throwable)
    {
        this.c(Error.create(throwable));
    }

    /**
     * Raw volume; getVolume() returns 0 if it throws.
     */
    protected abstract float d();

    protected void d(float volume)
    {
        if (this.completed.get())
        {
            return;
        }
        VideoPlayerListener listener = this.q();
        if (listener != null)
        {
            listener.onVolumeChanged(this, volume);
        }
    }

    @Override
    public void skip()
    {
        // Acts only after play was requested and before completion. It pauses, seeks to getDuration() (the
        // duration), and fires G().
        if (this.playRequested && !this.completed.get())
        {
            this.pause();
            this.c(this.getDuration());
            this.G();
        }
    }

    /**
     * Volume setter used by mute and unmute. An engine exception is dropped and no event is fired.
     */
    public void e(float volume)
    {
        try
        {
            this.c(volume);
            return;
        }
        catch (Exception exception)
        {
            return;
        }
    }

    /**
     * Setting 0.5 while muted takes the second branch and fires a(false). Setting 0.5 while
     * unmuted matches neither branch and fires no mute event.
     */
    protected void f(float volume)
    {
        if (volume == 0.0f && !this.muted)
        {
            this.muted = true;
            this.a(true);
            return;
        }
        if (this.muted && volume != 0.0f)
        {
            this.muted = false;
            this.a(false);
            return;
        }
    }

    /**
     * Raw is-playing check, used by D().
     */
    protected abstract boolean f();

    /**
     * Returns the cached value, not a fresh engine read, so it stays -1 until t() has run.
     */
    @Override
    public long getDuration()
    {
        return this.duration;
    }

    @Override
    public float getVolume()
    {
        try
        {
            float volume = this.w();
            return volume;
        }
        catch (Exception exception)
        {
            return 0.0f;
        }
    }

    /**
     * Raw readiness check, used by E().
     */
    protected abstract boolean h();

    /**
     * Raw pause; MediaPlayerVideoPlayer's version calls r() to report the pause and stop polling.
     */
    protected abstract void i();

    protected abstract void j();

    @Override
    public void restart()
    {
        try
        {
            // A restart clears completion and the quartile counter, then plays from 0.
            this.completed.set(false);
            this.progressPoller.resetQuartile();
            // Uses the same path as play(), so an unprepared player resets, reloads, and starts at
            // 0 once t() runs.
            this.a(Long.valueOf(0L));
            return;
        }
        catch (Exception exception)
        {
            this.b(exception);
            return;
        }
    }

    /**
     * Raw asynchronous prepare; the subclass reports readiness by calling t().
     */
    protected abstract void l();

    /**
     * Raw reset, used before the source is loaded again.
     */
    protected abstract void m();

    protected void o()
    {
        this.progressPoller.stop();
    }

    /**
     * Returns null on failure; a null makes the poller skip quartiles, and b(Long) ignores that
     * tick.
     */
    public Long p()
    {
        try
        {
            Long position = this.u();
            return position;
        }
        catch (Exception exception)
        {
            return null;
        }
    }

    @Override
    public void pause()
    {
        try
        {
            // Clearing playPending first keeps a preparation still in flight from starting
            // playback in t().
            this.playPending.set(false);
            this.z();
            // Keeps the position so t() can resume there if a play is pending.
            this.resumePosition = this.u();
            return;
        }
        catch (Exception exception)
        {
            return;
        }
    }

    @Override
    public void play()
    {
        try
        {
            // Set before the call, so an error thrown during it is already classed as a playback
            // error.
            this.playRequested = true;
            // After completion, playback is re-issued at position getDuration(). Otherwise no seek is
            // passed.
            this.a(this.completed.get() ? Long.valueOf(this.getDuration()) : null);
            return;
        }
        catch (Exception exception)
        {
            this.b(exception);
            return;
        }
    }

    @Override
    public void prepare()
    {
        try
        {
            // Only prepares, without a reset or load. With no source set, the engine's failure is
            // reported as a load error.
            this.B();
            return;
        }
        catch (Exception exception)
        {
            this.c(exception);
            return;
        }
    }

    /**
     * Pause path: report onPaused, then stop the poller.
     */
    protected void r()
    {
        this.F();
        this.o();
    }

    /**
     * Start path: report onStarted, then start polling unless completed.
     */
    protected void s()
    {
        this.H();
        this.O();
    }

    protected void t()
    {
        // The duration is read before the pending play starts, so quartiles have a denominator
        // from the first tick.
        this.P();
        // Runs once the player is ready. It refreshes the duration, starts any pending play at
        // resumePosition, then fires the one-time prepared event.
        if (this.playPending.compareAndSet(true, false))
        {
            this.a(true, Long.valueOf(this.resumePosition));
        }
        this.I();
    }

    protected long u()
    {
        return this.b();
    }

    protected long v()
    {
        return this.c();
    }

    protected float w()
    {
        return this.d();
    }

    protected boolean x()
    {
        return this.f();
    }

    protected boolean y()
    {
        return this.h();
    }

    protected void z()
    {
        this.i();
    }

    // Polls playback progress on the UI thread and reports quartile events.
    private class ProgressPoller
            implements UiTask
    {
        /**
         * Delay between ticks in milliseconds; 16 ms is about one frame at 60 Hz.
         */
        private final int intervalMs;
        private final AtomicBoolean running;
        /**
         * Index of the next event: 0 is progress start, 1 to 3 are the quartiles, and 4 is
         * completion. Past 4, no branch matches.
         */
        private final AtomicInteger quartile;

        public ProgressPoller(int intervalMs)
        {
            this.running = new AtomicBoolean(false);
            this.quartile = new AtomicInteger(0);
            this.intervalMs = intervalMs;
        }

        private void reportQuartile()
        {
            Long position = BaseVideoPlayer.this.p();
            if (position == null)
            {
                return;
            }
            long duration = BaseVideoPlayer.this.getDuration();
            // Skips while the duration is unknown (-1) or 0, which also avoids dividing by zero.
            if (duration <= 0)
            {
                return;
            }
            // The thresholds are quartile*25-1, giving -1, 24, 49, 74 and 99 percent. Quartile 0
            // fires on the first tick, and quartile 4 signals completion. With a 30 s duration,
            // 7.3 s is 24.3%, which passes 24. Each tick advances at most one quartile.
            float percent = position.longValue() * 100.0f / duration;
            int quartile = this.quartile.get();
            if (percent > quartile * 25.0f - 1.0f)
            {
                if (quartile != 0)
                {
                    if (quartile != 1)
                    {
                        if (quartile != 2)
                        {
                            if (quartile != 3)
                            {
                                if (quartile == 4)
                                {
                                    BaseVideoPlayer.this.J();
                                }
                            } else
                            {
                                BaseVideoPlayer.this.N();
                            }
                        } else
                        {
                            BaseVideoPlayer.this.L();
                        }
                    } else
                    {
                        BaseVideoPlayer.this.K();
                    }
                } else
                {
                    BaseVideoPlayer.this.M();
                }
                // Advanced even when the listener call was dropped because the player had
                // completed, so a threshold is not retried.
                this.quartile.incrementAndGet();
            }
        }

        private void resetQuartile()
        {
            this.quartile.set(0);
        }

        private void start()
        {
            // Cancelling first keeps a restart from running two poll loops.
            this.stop();
            this.running.set(true);
            // The first tick runs with no delay, and onRun reschedules itself after that.
            UiUtils.onUiThread(this);
        }

        private void stop()
        {
            this.running.set(false);
            UiUtils.cancelOnUiThread(this);
        }

        @Override
        public void onRun()
        {
            // Stops a run that was already queued when stop() cleared the flag.
            if (!this.running.get())
            {
                return;
            }
            // Quartiles advance only while the engine reports playing, so a paused video produces
            // no progress events.
            if (BaseVideoPlayer.this.D())
            {
                this.reportQuartile();
            }
            // The position is pushed every tick even when not playing, and b(Long) drops repeats.
            BaseVideoPlayer.this.b(BaseVideoPlayer.this.p());
            // Reschedules on every run; only stop() clearing the running flag ends the loop.
            UiUtils.onUiThread(this, this.intervalMs);
        }
    }

}
