/*
 * Gives a small control screen for the audio that the application-wide AudioPlayer already holds.
 * The screen shows the player's title and a single button that toggles play and pause. The
 * button's icon is taken from the player's isPlaying each time the screen resumes and after each
 * tap. Playback itself lives in the shared player, so it outlives this screen.
 */
package com.wellaren.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageButton;

import com.wellaren.context.ApplicationContext;
import com.wellaren.media.AudioPlayer;

/**
 * Shows the audio that the application's player holds: its title and a play/pause control.
 */
public final class MediaPlayerActivity extends AppCompatActivity {
    private AudioPlayer audioPlayer;
    private ImageButton playPause;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The player belongs to the application, so the title and state seen here are whatever was
        // last passed to AudioPlayer.play.
        audioPlayer = ((ApplicationContext) getApplicationContext()).audioPlayer;
        setTitle(audioPlayer.getTitle());
        playPause = new ImageButton(this);
        playPause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                audioPlayer.togglePlayPause();
                // The icon is redrawn right after the toggle because isPlaying follows the toggled
                // flag at once, even before the stream is prepared.
                showState();
            }
        });
        setContentView(playPause);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The icon is refreshed on every resume because playback may have ended while the screen
        // was away; onCompletion turns isPlaying false.
        showState();
    }

    private void showState() {
        // Shows pause while playing or about to play, and play otherwise.
        playPause.setImageResource(audioPlayer.isPlaying() ? android.R.drawable.ic_media_pause : android.R.drawable.ic_media_play);
    }
}
