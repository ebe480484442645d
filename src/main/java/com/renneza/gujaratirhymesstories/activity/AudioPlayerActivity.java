/*
 * Plays one track from a list passed in the launching intent and shows its title with a button
 * that pauses or resumes the shared static player. onCreate reads the index and list, wires the
 * button, and then calls playTrack. playTrack stops and releases any earlier player, then prepares
 * a new one from a bundled raw resource or from a downloaded file path.
 */
package com.renneza.gujaratirhymesstories.activity;

import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.renneza.gujaratirhymesstories.R;

import java.util.ArrayList;

import unnamed.AudioTrack;
import unnamed.RhymeData;

public class AudioPlayerActivity extends AppCompatActivity {

    // Static, so playback goes on when this screen is left; the video player pauses it.
    public static MediaPlayer mediaPlayer;
    private Button playPauseButton;

    // Indexes below audioResIds.length are bundled raw tracks; the others play their downloaded file.
    private void playTrack(int index, ArrayList<AudioTrack> audioList) {
        // Any earlier player is released first, so starting a track stops whatever the static
        // field held, even if another instance of this screen started it.
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.release();
        }
        try {
            mediaPlayer = new MediaPlayer();
            if (index < RhymeData.audioResIds.length) {
                // The android.resource URI is built from the package name and the raw resource id.
                mediaPlayer.setDataSource(this, Uri.parse("android.resource://" + getPackageName() + "/" + RhymeData.audioResIds[index]));
            } else {
                mediaPlayer.setDataSource(HomeActivity.downloadManager.getFilePath(audioList.get(index).getSlink()));
            }
            // prepare() is synchronous, so the source is ready before start() runs.
            mediaPlayer.prepare();
            mediaPlayer.start();
        } catch (Exception e) {
            // On failure the exception is only logged, and the button below still switches to its
            // pause label.
            Log.e("AudioPlayerAct", "cannot play track " + index, e);
        }
        playPauseButton.setText(R.string.pause);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_audio_player);
        // The index defaults to 0 and must be valid for the list, because the title lookup below
        // uses it directly.
        int index = getIntent().getIntExtra("index", 0);
        ArrayList<AudioTrack> audioList = getIntent().getParcelableArrayListExtra("AL_AUDIO");
        ((TextView) findViewById(R.id.tv_track_title)).setText(audioList.get(index).getTitle());
        playPauseButton = (Button) findViewById(R.id.btn_play_pause);
        playPauseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The toggle acts on whatever the static field holds when the button is clicked.
                if (mediaPlayer.isPlaying()) {
                    mediaPlayer.pause();
                    playPauseButton.setText(R.string.play);
                } else {
                    mediaPlayer.start();
                    playPauseButton.setText(R.string.pause);
                }
            }
        });
        // This comes after playPauseButton is assigned because playTrack sets the button's label.
        playTrack(index, audioList);
    }
}
