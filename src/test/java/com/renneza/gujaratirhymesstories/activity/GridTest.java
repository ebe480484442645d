/*
 * Robolectric tests drive HomeActivity's three grids (audio rhymes, video rhymes, video stories)
 * through taps, downloads, recycled rows, ad rows and the ad countdown, checking what each row
 * shows and which player it opens. Each test opens a tab through openTab, which boots the device
 * state and waits for that tab's grid, then finds rows by title through Device.row. Downloads
 * share the static HomeActivity.downloadManager and the static downloadProgress map. Main-looper
 * time is moved forward explicitly with idle, so posted UI refreshes and timer ticks happen only
 * as far as a test idles.
 */
package com.renneza.gujaratirhymesstories.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.VideoView;

import com.github.lzyzsd.circleprogress.DonutProgress;
import com.renneza.gujaratirhymesstories.Device;
import com.renneza.gujaratirhymesstories.R;
import com.winjit.dm.DownloadManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.time.Duration;

import unnamed.RhymeData;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h3000dp")
public class GridTest {

    /**
     * Base URL of every downloadable file here; a file's download key is this plus its name, e.g.
     * MEDIA + "ek_biladi_jadi.mp3".
     */
    private static final String MEDIA = "http://localhost:8089/media/";

    /**
     * The selected row, the ad countdown and the audio-tab flag are static, so they are reset here
     * and no earlier test's values leak in.
     */
    @Before
    public void setUp() throws Exception {
        Device.startServer();
        HomeActivity.selectedIndex = -1;
        RhymeData.adTimerSeconds = 0;
        RhymeData.isAudioTabActive = false;
        // Every data source reports a 1000 ms duration and zero preparation delay, so the shadow
        // MediaPlayer can prepare and play whatever URI or file path the app sets.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
    }

    /**
     * Runs the main-looper tasks that fall due within the given span and moves the looper clock
     * forward by it.
     */
    private static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /**
     * The cast assumes the title's background is a plain ColorDrawable; any other drawable there
     * makes this throw ClassCastException.
     */
    private static int titleColor(View row) {
        return ((ColorDrawable) row.findViewById(R.id.buton).getBackground()).getColor();
    }

    private static HomeActivity openTab(boolean online, int tabId, int gridId) throws Exception {
        Device.boot(online);
        HomeActivity home = Device.openHome();
        // The home screen opens on the audio tab, so only the other two tabs need a click before
        // waiting for their grid.
        if (tabId != R.id.tv_audio_rhymes) {
            home.findViewById(tabId).performClick();
        }
        Device.waitForGrid(home, gridId);
        return home;
    }

    /** Holds the download's end (the manager's lock) until its progress has shown, then lets it finish and reach the screen. */
    private static void download(HomeActivity home, Runnable start, String url, View progress) throws Exception {
        synchronized (HomeActivity.downloadManager) {
            start.run();
            // The check accepts either widget: audio rows use a DonutProgress wheel and video rows
            // a ProgressBar, and it waits for that widget to be visible at 100.
            Device.waitFor(() -> progress.getVisibility() == View.VISIBLE
                    && (progress instanceof DonutProgress ? ((DonutProgress) progress).getProgress() : ((ProgressBar) progress).getProgress()) == 100);
        }
        // Once the monitor is released, completion is confirmed twice: by the manager's COMPLETE
        // status and by the URL leaving downloadProgress.
        Device.waitFor(() -> HomeActivity.downloadManager.getStatus(url) == DownloadManager.Status.COMPLETE
                && !HomeActivity.downloadProgress.containsKey(url));
        // The extra second of looper time lets the row rebind with its downloaded state before the
        // caller looks at it.
        idle(1000);
    }

    /**
     * Shared video flow: the first tap on an undownloaded row opens a dialog naming the video, its
     * positive button starts the download, and a second tap must open VideoPlayerActivity on the
     * downloaded file's path.
     */
    private static void askDownloadThenPlayFromTheFile(HomeActivity home, int gridId, String title, String file) throws Exception {
        final View row = Device.row(home, gridId, title);
        row.performClick();
        assertTrue(Device.dialogMessage().contains("Video Name : " + title));
        String url = MEDIA + file;
        download(home, () -> Device.click(Dialog.BUTTON_POSITIVE), url, row.findViewById(R.id.pb_download_progress));

        // The row is looked up again by title because, after the download, the grid may have bound
        // a different view to it.
        Device.row(home, gridId, title).performClick();
        idle(100);
        VideoPlayerActivity player = Device.follow(home, VideoPlayerActivity.class);
        assertEquals(HomeActivity.downloadManager.getFilePath(url),
                shadowOf((VideoView) player.findViewById(R.id.vv_player)).getVideoURIString());
    }

    @Test
    public void bundledTrackPlaysAndItsRowIsHighlighted() throws Exception {
        HomeActivity home = openTab(false, R.id.tv_audio_rhymes, R.id.rv_audio_rhymes);
        Device.row(home, R.id.rv_audio_rhymes, "Chiv Chiv Chakali").performClick();
        Device.follow(home, AudioPlayerActivity.class);
        // A bundled track plays from an android.resource URI built from the package name and its
        // raw resource id.
        assertTrue(AudioPlayerActivity.mediaPlayer.isPlaying());
        assertEquals(DataSource.toDataSource("android.resource://" + home.getPackageName() + "/" + R.raw.chiv_chiv_chakali),
                shadowOf(AudioPlayerActivity.mediaPlayer).getDataSource());
        // After the posted refresh, the playing row's title uses grid_item_background while
        // another row keeps grid_item_background2.
        idle(100);
        assertEquals(home.getColor(R.color.grid_item_background), titleColor(Device.row(home, R.id.rv_audio_rhymes, "Chiv Chiv Chakali")));
        assertEquals(home.getColor(R.color.grid_item_background2), titleColor(Device.row(home, R.id.rv_audio_rhymes, "Aavyo Ramakdawao")));
    }

    @Test
    public void downloadableTrackNeedsTheNetworkDownloadsThenPlaysFromItsFile() throws Exception {
        HomeActivity home = openTab(false, R.id.tv_audio_rhymes, R.id.rv_audio_rhymes);
        final View row = Device.row(home, R.id.rv_audio_rhymes, "Ek Biladi Jadi");
        // Offline, the tap on a downloadable track only shows the no-connection toast and starts
        // nothing.
        row.performClick();
        assertEquals("Internet connection not available", ShadowToast.getTextOfLatestToast());

        Device.setOnline(true);
        String url = MEDIA + "ek_biladi_jadi.mp3";
        // Online, the same row tap starts the download directly, without the confirmation dialog
        // that video rows show.
        download(home, row::performClick, url, row.findViewById(R.id.progress_wheel));
        View done = Device.row(home, R.id.rv_audio_rhymes, "Ek Biladi Jadi");
        // A finished row swaps its play icon for the downloaded drawable.
        assertEquals(R.drawable.downloaded, shadowOf(((ImageView) done.findViewById(R.id.ximgvwPlay)).getDrawable()).getCreatedFromResId());

        done.performClick();
        Device.follow(home, AudioPlayerActivity.class);
        assertTrue(AudioPlayerActivity.mediaPlayer.isPlaying());
        // The second tap plays the local file at the manager's path, not the URL.
        assertEquals(DataSource.toDataSource(HomeActivity.downloadManager.getFilePath(url)), shadowOf(AudioPlayerActivity.mediaPlayer).getDataSource());
        idle(100);
        assertEquals(home.getColor(R.color.grid_item_background), titleColor(Device.row(home, R.id.rv_audio_rhymes, "Ek Biladi Jadi")));
    }

    @Test
    public void videoRhymesPlayBundledAfterTheAdAttemptAndDownloadedFromTheirFile() throws Exception {
        HomeActivity home = openTab(true, R.id.tv_video_rhymes, R.id.rv_video_rhymes);
        Device.row(home, R.id.rv_video_rhymes, "Nani Mari Dhingalee").performClick();
        // The player start is only seen after idling, since it is not started within the click
        // itself.
        idle(100);
        Intent bundled = Device.started(home, VideoPlayerActivity.class);
        // A bundled rhyme is started by its position with no localPath extra; position 1 is the
        // same one PlayerTest opens as "Nani Mari Dhingalee".
        assertEquals(1, bundled.getIntExtra("position", -1));
        assertNull(bundled.getStringExtra("localPath"));

        askDownloadThenPlayFromTheFile(home, R.id.rv_video_rhymes, "Hathi Bhai To Jada", "hathi_bhai_to_jada.mp4");
    }

    @Test
    public void videoStoriesAskDownloadThenPlayFromTheirFile() throws Exception {
        HomeActivity home = openTab(true, R.id.tv_video_stories, R.id.rv_video_stories);
        askDownloadThenPlayFromTheFile(home, R.id.rv_video_stories, "Kagdo Ane Shiyal", "kagdo_ane_shiyal.mp4");
    }

    /**
     * Calls the adapter's bind directly, without layout, so one holder can be moved from position
     * to position as recycling would.
     */
    private static RecyclerView.ViewHolder bind(RecyclerView grid, RecyclerView.ViewHolder holder, int position) {
        grid.getAdapter().onBindViewHolder(holder, position);
        return holder;
    }

    private static void assertIcon(RecyclerView.ViewHolder holder, int resId) {
        ImageView icon = holder.itemView.findViewById(R.id.ximgvwPlay);
        assertEquals(View.VISIBLE, icon.getVisibility());
        assertEquals(resId, shadowOf(icon.getDrawable()).getCreatedFromResId());
    }

    /** A holder moved from a downloading row to a finished or bundled one, and back, shows that row's own state. */
    @Test
    public void recycledRowsShowTheirOwnIconProgressAndThumbnail() throws Exception {
        HomeActivity home = openTab(false, R.id.tv_audio_rhymes, R.id.rv_audio_rhymes);
        DownloadManager manager = HomeActivity.downloadManager;
        // With auto-start off, the three queued URLs stay at the 40% progress put into
        // downloadProgress instead of running.
        manager.setDownloadAutoStart(false);
        for (String file : new String[]{"ek_biladi_jadi.mp3", "hathi_bhai_to_jada.mp4", "kagdo_ane_shiyal.mp4"}) {
            manager.addToDownloadList(MEDIA + file);
            HomeActivity.downloadProgress.put(MEDIA + file, 40);
        }
        // An empty file at the manager's path is enough for these rows to count as downloaded.
        for (String file : new String[]{"dadaji_na_dada.mp3", "mamanu_ghar_ketle.mp4", "saslo_ane_kachbo.mp4"}) {
            File done = new File(manager.getFilePath(MEDIA + file));
            done.getParentFile().mkdirs();
            done.createNewFile();
        }

        RecyclerView audio = home.findViewById(R.id.rv_audio_rhymes);
        // Audio position 12 is a downloading row, so its play icon is hidden; position 13 is a
        // finished one.
        RecyclerView.ViewHolder holder = bind(audio, audio.getAdapter().onCreateViewHolder(audio, 0), 12);
        assertEquals(View.GONE, holder.itemView.findViewById(R.id.ximgvwPlay).getVisibility());
        assertIcon(bind(audio, holder, 13), R.drawable.downloaded);
        // Moving the holder back to 12 must bring back its progress layout and wheel, and moving
        // it to bundled row 0 must hide the wheel again.
        bind(audio, holder, 12);
        assertEquals(View.VISIBLE, holder.itemView.findViewById(R.id.xlinlayProgress).getVisibility());
        assertEquals(View.VISIBLE, holder.itemView.findViewById(R.id.progress_wheel).getVisibility());
        assertIcon(bind(audio, holder, 0), R.drawable.downloaded);
        assertEquals(View.GONE, holder.itemView.findViewById(R.id.progress_wheel).getVisibility());

        RecyclerView rhymes = home.findViewById(R.id.rv_video_rhymes);
        // Video rhymes follow the same pattern: position 5 is downloading, 6 is finished and 0 is
        // bundled.
        RecyclerView.ViewHolder rhyme = bind(rhymes, rhymes.getAdapter().onCreateViewHolder(rhymes, 0), 5);
        assertIcon(bind(rhymes, rhyme, 6), R.drawable.downloaded);
        bind(rhymes, rhyme, 5);
        assertIcon(bind(rhymes, rhyme, 0), R.drawable.downloaded);

        RecyclerView stories = home.findViewById(R.id.rv_video_stories);
        // In video stories, position 0 is downloading and position 1 finished.
        holder = bind(stories, stories.getAdapter().onCreateViewHolder(stories, 0), 0);
        assertIcon(bind(stories, holder, 1), R.drawable.downloaded);

        // A thumbnail still loading for the row a holder showed before never lands on its next row.
        Device.setOnline(true);
        // Row 0 now has a remote thumbnail link, and the holder rhyme is rebound to 5 and then 0
        // while online so a load may be pending for it.
        home.videoRhymesList.get(0).setTLink("http://localhost:8089/media/missing.png");
        bind(rhymes, rhyme, 5);
        bind(rhymes, rhyme, 0);
        ImageView loading = (ImageView) bind(rhymes, rhymes.getAdapter().onCreateViewHolder(rhymes, 0), 5)
                .itemView.findViewById(com.winjit.dm.R.id.image);
        Drawable placeholder = loading.getDrawable();
        // Polls up to 100 times, each time idling 100 ms of looper time and sleeping 20 ms of real
        // time for work off the main thread, until the fresh row-5 holder's image leaves its
        // placeholder.
        for (int i = 0; i < 100 && loading.getDrawable() == placeholder; i++) {
            idle(100);
            Thread.sleep(20);
        }
        assertNotSame(placeholder, loading.getDrawable());
        // rhyme was bound to 5 before 0, yet its image must still be row 0's bundled thumb_1.
        ImageView bundled = rhyme.itemView.findViewById(com.winjit.dm.R.id.image);
        assertEquals(R.drawable.thumb_1, shadowOf(bundled.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void adRowsTakeTheFullWidthAndHideOnNoFill() throws Exception {
        HomeActivity home = openTab(true, R.id.tv_video_rhymes, R.id.rv_video_rhymes);
        idle(100);
        for (int gridId : new int[]{R.id.rv_audio_rhymes, R.id.rv_video_rhymes}) {
            RecyclerView grid = home.findViewById(gridId);
            GridLayoutManager layout = (GridLayoutManager) grid.getLayoutManager();
            // Position 2 in both grids is an ad row whose span size equals the span count, so it
            // fills the whole width.
            assertEquals(layout.getSpanCount(), layout.getSpanSizeLookup().getSpanSize(2));
            View adRow = layout.findViewByPosition(2);
            // With no ad filled, both the native ad view and its loader spinner are hidden.
            assertEquals(View.GONE, adRow.findViewById(R.id.ad_view_native).getVisibility());
            assertEquals(View.GONE, adRow.findViewById(R.id.pb_loader).getVisibility());
        }
    }

    @Test
    public void audioTabTriesAnInterstitialAboutOnceAMinuteUntilAnotherTabIsChosen() throws Exception {
        HomeActivity home = openTab(true, R.id.tv_audio_rhymes, R.id.rv_audio_rhymes);
        // Being on the audio tab at launch does not run the countdown: 70 s pass with no
        // interstitial logged.
        idle(70000);
        assertTrue(!ShadowLog.getLogsForTag("FirebaseAnalytics").toString().contains("HomeScreen_Interstitial"));
        // Tapping the audio tab starts the countdown; nothing has fired after 59 s, but by 62 s a
        // failed attempt is logged and the counter has started again below 5.
        home.findViewById(R.id.tv_audio_rhymes).performClick();
        idle(59000);
        assertTrue(!ShadowLog.getLogsForTag("FirebaseAnalytics").toString().contains("HomeScreen_Interstitial_adfailed"));
        idle(3000);
        assertTrue(ShadowLog.getLogsForTag("FirebaseAnalytics").toString().contains("HomeScreen_Interstitial_adfailed3"));
        assertTrue(RhymeData.adTimerSeconds < 5);

        // While the activity is stopped the counter stays frozen through 120 s; after restart and
        // resume it counts again.
        Device.home.pause().stop();
        int stopped = RhymeData.adTimerSeconds;
        idle(120000);
        assertEquals(stopped, RhymeData.adTimerSeconds);
        Device.home.restart().resume();
        idle(2000);
        assertTrue(RhymeData.adTimerSeconds > stopped);

        // Choosing another tab stops the counter; the first 2 s let the switch settle before the
        // count is sampled.
        home.findViewById(R.id.tv_video_stories).performClick();
        idle(2000);
        int count = RhymeData.adTimerSeconds;
        idle(10000);
        assertEquals(count, RhymeData.adTimerSeconds);
    }

    @Test
    public void screenViewsAndEventsReachTheAnalyticsStandIns() throws Exception {
        openTab(true, R.id.tv_audio_rhymes, R.id.rv_audio_rhymes);
        idle(100);
        // Screen views appear as hit parameters in the GoogleAnalytics log: cd carries the screen
        // name and el the event label.
        String hits = ShadowLog.getLogsForTag("GoogleAnalytics").toString();
        assertTrue(hits.contains("&cd=Screen_Home Screen Grid view"));
        assertTrue(hits.contains("&el=Screen Opened"));
        // Native ad failures on the audio grid are logged to the FirebaseAnalytics tag as
        // AudioGrid_NativeAd_Failed3.
        assertTrue(ShadowLog.getLogsForTag("FirebaseAnalytics").toString().contains("AudioGrid_NativeAd_Failed3"));
    }
}
