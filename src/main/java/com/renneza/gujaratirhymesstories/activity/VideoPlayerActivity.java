/*
 * Plays one video in a VideoView chosen from intent extras: a bundled raw resource indexed by
 * position for rhymes or stories, or otherwise a downloaded file path. onCreate reads the extras,
 * wires the player listeners, then sets the source, and onPrepared starts playback when
 * shouldResume is true. The static shouldResume and stopPosition carry playback state across
 * pause, resume and new instances. onPause records where a playing video stopped and onResume
 * seeks back there, while completion or a back press reset both. Audio playing in
 * AudioPlayerActivity's static player is paused on resume.
 */
package com.renneza.gujaratirhymesstories.activity;

import android.content.Context;
import android.content.res.Configuration;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.view.ContextThemeWrapper;
import android.util.Log;
import android.widget.MediaController;
import android.widget.VideoView;

import com.renneza.gujaratirhymesstories.R;

import java.io.File;

import unnamed.AppHelper;
import unnamed.RhymeData;

public class VideoPlayerActivity extends AppCompatActivity {

    AppHelper utils;
    Handler handler = new Handler();
    /**
     * Static, so the flag outlives this instance. setVideoSource, the listeners, onPause and
     * onResume all write it.
     */
    public static boolean shouldResume;
    private VideoView videoView;
    /**
     * Playback position in milliseconds, shared statically with later instances. 0 means start
     * from the beginning.
     */
    private static int stopPosition;
    private ThemedMediaController mediaController;
    private int position;
    String localPath;
    String videoTitle;
    /**
     * Set by onConfigurationChanged; setVideoSource reads it to decide whether the prepared video
     * autoplays.
     */
    public boolean configChanged = false;
    /**
     * Set before super.onBackPressed so that the following onPause throws away the position
     * instead of saving it.
     */
    boolean backPressed = false;
    boolean isRhymes = false;
    boolean isStories = false;

    private void setupVideoView() {
        videoView = (VideoView) this.findViewById(R.id.vv_player);
        mediaController = new ThemedMediaController(this);
        videoView.setMediaController(mediaController);

        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

            @Override
            public void onPrepared(MediaPlayer mp) {
                utils.hideProgress();
                // onPrepared either starts and announces the title, or leaves the video paused at
                // its first frame.
                if (shouldResume) {
                    videoView.start();
                    videoView.requestFocus();
                    shouldResume = true;
                    handler.post(new Runnable() {

                        @Override
                        public void run() {
                            showMessage(videoTitle);

                        }
                    });
                } else {
                    videoView.pause();
                    shouldResume = false;
                }
            }
        });

        // On normal completion the saved state is cleared, so the next video opened starts from 0.
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                shouldResume = false;
                stopPosition = 0;
                finish();
            }
        });
        videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                utils.hideProgress();
                Log.d("VideoViewAct", "what= " + what + "; extra=" + extra);
                shouldResume = false;
                // Only MEDIA_ERROR_IO in extra is handled here with a dialog, returning true. Any
                // other error returns false and is left to VideoView's default handling.
                switch (extra) {
                    case MediaPlayer.MEDIA_ERROR_IO:
                        utils.showMessageDialog("Internet connection is not available", VideoPlayerActivity.this);
                        return true;
                }

                return false;
            }
        });
    }

    private void setVideoSource() {

        try {
            // The rhymes flag is checked before the stories flag. A position out of range leaves
            // localPath as it came from the intent.
            if (isRhymes) {
                if (position < RhymeData.videoIds.length) {
                    localPath = "android.resource://" + getPackageName() + "/" + RhymeData.videoIds[position];
                }
            } else if (isStories) {
                if (position < RhymeData.storyVideoIds.length) {
                    localPath = "android.resource://" + getPackageName() + "/" + RhymeData.storyVideoIds[position];
                }
            } else {
                // Downloaded videos must exist on disk; otherwise the activity shows a toast and
                // closes before any URI is set.
                if (localPath != null) {
                    File file = new File(localPath);
                    if (!file.exists()) {
                        showMessage("This video is not available");
                        finish();
                        return;
                    }
                } else {
                    showMessage("This video is not downloaded");
                    finish();
                    return;
                }

            }

            // Preparation is asynchronous and its callback arrives later on the main thread, so
            // onPrepared sees the shouldResume value set just below.
            videoView.setVideoURI(Uri.parse(localPath));
            if (!configChanged) {
                shouldResume = true;
            } else {
                shouldResume = false;
            }

        } catch (Exception e) {
            utils.hideProgress();
            if (videoView != null) {
                videoView.stopPlayback();
            }
        }
    }

    void showMessage(String message) {
        utils.showToast(message);
    }

    @Override
    public void onBackPressed() {
        stopPosition = 0;
        shouldResume = false;
        backPressed = true;
        super.onBackPressed();
        finish();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        configChanged = true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_video_player);
        // Position defaults to 0 and both type flags default to false, which selects the
        // downloaded-file path.
        position = getIntent().getIntExtra("position", 0);
        localPath = getIntent().getStringExtra("localPath");
        videoTitle = getIntent().getStringExtra("videoTitle");
        isRhymes = getIntent().getBooleanExtra("isRhymes", false);
        isStories = getIntent().getBooleanExtra("isStories", false);
        utils = new AppHelper(VideoPlayerActivity.this);
        setupVideoView();
        setVideoSource();
    }

    @Override
    protected void onPause() {
        Log.d("VideoViewAct", "onPause called " + shouldResume);
        super.onPause();
        if (videoView != null) {
            // A playing video that was not left with back saves its position. For example, pausing
            // at 42,000 ms makes onResume seek to 42000 and start again.
            if (videoView.isPlaying()) {
                if (!backPressed) {
                    shouldResume = true;
                    stopPosition = videoView.getCurrentPosition();
                } else {
                    stopPosition = 0;
                    shouldResume = false;
                }
                Log.d("VideoViewAct", "isPlaying() true called");
            } else {
                shouldResume = false;
                stopPosition = 0;
                Log.d("VideoViewAct", "isPlaying() false called");
            }
            videoView.pause();
        }
        Log.d("VideoViewAct", "stopPosition = " + stopPosition);
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.d("VideoViewAct", "onResume called " + shouldResume);
        // Pauses the separate audio player so the two do not play at once.
        if (AudioPlayerActivity.mediaPlayer != null && AudioPlayerActivity.mediaPlayer.isPlaying()) {
            AudioPlayerActivity.mediaPlayer.pause();
        }

        if (videoView != null) {
            // Both branches seek to stopPosition; only the first resumes playback. After a reset
            // the seek goes to 0.
            if (shouldResume) {
                videoView.seekTo(stopPosition);
                videoView.start();
                shouldResume = true;
                Log.d("VideoViewAct", "onResume isPlaying true called");
            } else {
                videoView.seekTo(stopPosition);
                videoView.pause();
                shouldResume = false;
                Log.d("VideoViewAct", "onResume isPlaying false called");
            }
        }
        Log.d("VideoViewAct", "stopPosition = " + stopPosition);
    }

    /**
     * Wraps the context with the Theme_MusicPlayer style so the playback controls are drawn with
     * that theme.
     */
    final class ThemedMediaController extends MediaController {
        private ThemedMediaController(Context context) {
            super(new ContextThemeWrapper(context, R.style.Theme_MusicPlayer));
        }
    }
}
