/*
 * Implements the raw hooks on one MediaPlayer per instance, and caches state that MediaPlayer does
 * not expose: whether it is prepared and the last volume set. The constructor registers this
 * object as the prepared, completion and error listener, so readiness, completion and errors flow
 * back into the base class.
 */
package io.bidmachine.rendering.internal.adform.video.player;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;

import java.io.IOException;

/**
 * The player over android.media.MediaPlayer. MediaPlayer's callbacks are joined to the base:
 * prepared to t(), completion to J(), an error to a(Throwable).
 */
public class MediaPlayerVideoPlayer extends BaseVideoPlayer
        implements MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener
{
    private final Context context;
    private final MediaPlayer player;
    /**
     * Set only in onPrepared and cleared on reset; it answers h(), because MediaPlayer has no
     * readiness query.
     */
    private boolean prepared;
    /**
     * MediaPlayer has no volume getter, so the last value set is kept here; it starts at full
     * volume, 1.
     */
    private float volume = 1.0f;

    public MediaPlayerVideoPlayer(Context context)
    {
        this.context = context;
        this.player = new MediaPlayer();
        this.player.setOnPreparedListener(this);
        this.player.setOnCompletionListener(this);
        this.player.setOnErrorListener(this);
    }

    @Override
    public void release()
    {
        super.release();
        // The MediaPlayer is released after the base has cleared the listener and stopped polling.
        this.player.release();
    }

    @Override
    protected void a(float volume)
    {
        this.player.setVolume(volume, volume);
        this.volume = volume;
        this.b(volume);
    }

    @Override
    protected void a(long position)
    {
        // Narrowed to int for MediaPlayer.seekTo, which takes milliseconds.
        this.player.seekTo((int) position);
    }

    @Override
    protected long b()
    {
        return this.player.getCurrentPosition();
    }

    @Override
    protected void b(Uri uri)
            throws IOException
    {
        this.player.setDataSource(this.context, uri);
    }

    @Override
    protected long c()
    {
        return this.player.getDuration();
    }

    @Override
    protected float d()
    {
        return this.volume;
    }

    @Override
    protected boolean f()
    {
        return this.player.isPlaying();
    }

    @Override
    protected boolean h()
    {
        return this.prepared;
    }

    @Override
    protected void i()
    {
        this.player.pause();
        this.r();
    }

    @Override
    protected void j()
    {
        this.player.start();
        this.s();
    }

    @Override
    protected void l()
    {
        this.player.prepareAsync();
    }

    @Override
    protected void m()
    {
        this.prepared = false;
        this.player.reset();
    }

    @Override
    public void onPrepared(MediaPlayer mediaPlayer)
    {
        this.prepared = true;
        this.t();
    }

    @Override
    public void onCompletion(MediaPlayer mediaPlayer)
    {
        this.J();
    }

    @Override
    public boolean onError(MediaPlayer mediaPlayer, int what, int extra)
    {
        this.a(new IOException("MediaPlayer error " + what + ", extra " + extra));
        // Returning true tells MediaPlayer the error was handled, so it does not also call
        // onCompletion.
        return true;
    }
}
