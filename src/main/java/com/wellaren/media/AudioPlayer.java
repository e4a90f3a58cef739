/*
 * Wraps one MediaPlayer that plays one stream at a time, with a flag that tracks whether playback
 * is wanted. play releases any previous player and starts asynchronous preparation. onPrepared
 * starts playback if the flag is still set. Before preparation, toggling only flips the flag, and
 * onPrepared acts on it later. isPlaying reports the flag rather than the MediaPlayer's own state,
 * and onCompletion clears it.
 */
package com.wellaren.media;

import android.media.MediaPlayer;

import java.io.IOException;

/**
 * Plays one audio stream at a time; MediaPlayerActivity shows it with a play/pause control.
 */
public final class AudioPlayer implements MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener {
    private MediaPlayer player;
    /**
     * start and pause are only called once this is true, since MediaPlayer rejects them before it
     * is prepared.
     */
    private boolean prepared;
    private boolean autoPlay;
    private String title;

    /** Prepares url in the background; it starts once prepared unless auto-play is off by then. */
    public void play(String url, String title) throws IOException {
        // Only one stream exists at a time; the old one is released before the new one is set up.
        if (player != null) {
            player.release();
        }
        this.title = title;
        prepared = false;
        autoPlay = true;
        player = new MediaPlayer();
        player.setOnPreparedListener(this);
        player.setOnCompletionListener(this);
        player.setDataSource(url);
        // Returns at once; onPrepared runs when the stream is ready.
        player.prepareAsync();
    }

    public void setAutoPlay(boolean autoPlay) {
        this.autoPlay = autoPlay;
    }

    public String getTitle() {
        return title;
    }

    /** Whether it plays, or will as soon as it is prepared. */
    public boolean isPlaying() {
        // Reflects the wanted state, so it reads true while the stream is still preparing.
        return autoPlay;
    }

    /** Pauses when playing, else plays (at once, or once prepared). */
    public void togglePlayPause() {
        // Before preparation only the flag changes, and onPrepared starts playback or not
        // according to it.
        autoPlay = !autoPlay;
        if (prepared) {
            if (autoPlay) {
                player.start();
            } else {
                player.pause();
            }
        }
    }

    @Override
    public void onPrepared(MediaPlayer mediaPlayer) {
        prepared = true;
        if (autoPlay) {
            mediaPlayer.start();
        }
    }

    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {
        // After the end, a toggle sets the flag again and start plays the stream from the
        // beginning.
        autoPlay = false;
    }
}
