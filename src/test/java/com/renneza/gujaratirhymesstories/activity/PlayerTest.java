/*
 * Robolectric tests for the audio and video player screens, each started directly with the intent
 * extras the home grid would send. Audio tests read the bundled gujarati_rhymes.json with Gson to
 * supply the track list and check play, pause and track replacement; video tests check the bundled
 * resource URI, the title toast, pausing audio, closing at completion and the error dialog.
 */
package com.renneza.gujaratirhymesstories.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.widget.Button;
import android.widget.TextView;
import android.widget.VideoView;

import com.google.gson.Gson;
import com.renneza.gujaratirhymesstories.Device;
import com.renneza.gujaratirhymesstories.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;

import java.io.InputStreamReader;

import unnamed.ContentData;

@RunWith(RobolectricTestRunner.class)
public class PlayerTest {

    @Before
    public void setUp() {
        // AudioPlayerActivity keeps its MediaPlayer in a static field, so it is cleared before
        // each test.
        AudioPlayerActivity.mediaPlayer = null;
        // Every source reports a 1000 ms duration with no preparation delay, so playback starts as
        // soon as the player is prepared.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
    }

    /**
     * index picks the track to play out of the whole AL_AUDIO list passed with it.
     */
    private static AudioPlayerActivity playAudio(int index) throws Exception {
        ContentData data = new Gson().fromJson(new InputStreamReader(Device.app().getAssets().open("gujarati_rhymes.json")), ContentData.class);
        Intent intent = new Intent(Device.app(), AudioPlayerActivity.class)
                .putExtra("index", index).putExtra("AL_AUDIO", data.getAudio());
        return Robolectric.buildActivity(AudioPlayerActivity.class, intent).setup().get();
    }

    private static VideoPlayerActivity playVideo() {
        // Position 1 with isRhymes true selects the bundled "Nani Mari Dhingalee" video resource.
        Intent intent = new Intent(Device.app(), VideoPlayerActivity.class).putExtra("position", 1)
                .putExtra("videoTitle", "Nani Mari Dhingalee").putExtra("isRhymes", true);
        return Robolectric.buildActivity(VideoPlayerActivity.class, intent).setup().get();
    }

    @Test
    public void audioPlayerPlaysPausesResumesAndANewTrackReplacesTheOld() throws Exception {
        AudioPlayerActivity player = playAudio(0);
        MediaPlayer first = AudioPlayerActivity.mediaPlayer;
        assertEquals("Aavyo Ramakdawao", ((TextView) player.findViewById(R.id.tv_track_title)).getText().toString());
        assertTrue(first.isPlaying());
        Button button = player.findViewById(R.id.btn_play_pause);
        button.performClick();
        assertFalse(first.isPlaying());
        assertEquals("Play", button.getText().toString());
        button.performClick();
        assertTrue(first.isPlaying());
        assertEquals("Pause", button.getText().toString());

        // Starting a second track releases the first player, which reaches END, and the static
        // field then holds a new player that is playing.
        playAudio(1);
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(first).getState());
        assertTrue(AudioPlayerActivity.mediaPlayer.isPlaying());
    }

    @Test
    public void videoPlayerPlaysTheResourceShowsTheTitlePausesAudioAndClosesAtTheEnd() throws Exception {
        playAudio(0);
        VideoPlayerActivity player = playVideo();
        // Opening the video pauses the audio that playAudio started.
        assertFalse(AudioPlayerActivity.mediaPlayer.isPlaying());
        VideoView video = player.findViewById(R.id.vv_player);
        ShadowVideoView shadow = shadowOf(video);
        assertEquals("android.resource://" + player.getPackageName() + "/" + R.raw.video_rhymes_nani_mari_dhingalee,
                shadow.getVideoURIString());
        // The shadow VideoView never prepares on its own, so the prepared callback is called by
        // hand; after idling, the video is started and its title toasted.
        shadow.getOnPreparedListener().onPrepared(null);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(ShadowVideoView.START, shadow.getCurrentVideoState());
        assertEquals("Nani Mari Dhingalee", ShadowToast.getTextOfLatestToast());
        shadow.getOnCompletionListener().onCompletion(null);
        assertTrue(player.isFinishing());
    }

    @Test
    public void videoIoErrorShowsADialog() {
        VideoPlayerActivity player = playVideo();
        assertTrue(shadowOf((VideoView) player.findViewById(R.id.vv_player)).getOnErrorListener()
                .onError(null, MediaPlayer.MEDIA_ERROR_UNKNOWN, MediaPlayer.MEDIA_ERROR_IO));
        assertEquals("Internet connection is not available", Device.dialogMessage());
    }
}
