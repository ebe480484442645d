/*
 * Robolectric tests for HomeActivity's content loading and screen behaviour: choosing the rhyme
 * list from a cached file, the bundled asset or a newer online list, waiting for the storage
 * permission answer, tab switching, the exit dialog and the category filters. Most tests boot the
 * device state online or offline, open the home screen, then wait for a dialog or a grid before
 * asserting.
 */
package com.renneza.gujaratirhymesstories.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Environment;
import android.os.Process;
import android.view.View;
import android.widget.TextView;

import com.renneza.gujaratirhymesstories.Device;
import com.renneza.gujaratirhymesstories.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowProcess;

import java.io.File;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.Arrays;

import unnamed.DownloadHelper;
import unnamed.VideoItem;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {

    @Before
    public void setUp() throws Exception {
        Device.startServer();
    }

    /**
     * The last audio title tells which list was loaded: the cached file here ends with "Cached
     * Rhyme", the asset with "Popat Bhukhyo Nathi" and the newer list with "Chakli Boli Chi Chi".
     */
    private static String lastTitle(HomeActivity home) {
        return home.audioList.get(home.audioList.size() - 1).getTitle();
    }

    private static File cachedList() {
        // The file name is appended with no separator, so DownloadHelper's storage path must
        // already end with one.
        return new File(new DownloadHelper(Device.app()).getStoragePath() + "gujarati_rhymes.json");
    }

    private static HomeActivity offeredNewSongs() throws Exception {
        Device.boot(true);
        Device.grant(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // waitFor polls until the AppCompat dialog offering the newer list is showing, then its
        // wording is checked.
        Device.waitFor(() -> Device.dialog() instanceof android.support.v7.app.AlertDialog);
        assertEquals("New Songs Available!! Would you like to view the New Songs?", Device.dialogMessage());
        return home;
    }

    @Test
    public void newerListIsOfferedAndAnAcceptedUpdateIsStillShownAfterARestart() throws Exception {
        HomeActivity home = offeredNewSongs();
        Device.click(Dialog.BUTTON_POSITIVE);
        Device.waitForGrid(home, R.id.rv_audio_rhymes);
        assertEquals("Chakli Boli Chi Chi", lastTitle(home));

        // A freshly opened home screen still ends with the accepted list's last title.
        HomeActivity restarted = Device.openHome();
        assertEquals("Chakli Boli Chi Chi", lastTitle(restarted));
    }

    @Test
    public void declinedUpdateContinuesWithTheStoredList() throws Exception {
        HomeActivity home = offeredNewSongs();
        Device.click(Dialog.BUTTON_NEGATIVE);
        Device.waitForGrid(home, R.id.rv_audio_rhymes);
        // Declining keeps the stored list, whose first title is "Aavyo Ramakdawao".
        assertEquals("Aavyo Ramakdawao", home.audioList.get(0).getTitle());
    }

    @Test
    public void localListComesFromTheCacheElseTheAssetCopiedToExternalElseInternalStorage() throws Exception {
        Device.boot(false);
        cachedList().getParentFile().mkdirs();
        try (FileWriter writer = new FileWriter(cachedList())) {
            // A minimal list with one Audio entry and an empty Slink is enough for the home screen
            // to read.
            writer.write("{\"Audio\":[{\"Title\":\"Cached Rhyme\",\"Slink\":\"\"}]}");
        }
        assertEquals("Cached Rhyme", lastTitle(Device.openHome()));

        // With no cache, the bundled asset is read and copied to the cache path.
        cachedList().delete();
        assertEquals("Popat Bhukhyo Nathi", lastTitle(Device.openHome()));
        assertTrue(cachedList().exists());

        cachedList().delete();
        // With external storage unmounted, the copy goes to the internal files directory and no
        // cache file is created.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
        assertEquals("Popat Bhukhyo Nathi", lastTitle(Device.openHome()));
        assertTrue(new File(Device.app().getFilesDir(), "gujarati_rhymes.json").exists());
        assertFalse(cachedList().exists());
    }

    @Test
    public void unreadableListSaysDataNotAvailable() throws Exception {
        Device.boot(false);
        cachedList().getParentFile().mkdirs();
        // An empty cache file cannot be parsed as a list, which leads to the platform AlertDialog
        // saying "Data Not Available".
        new FileWriter(cachedList()).close();
        Device.grant(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Robolectric.buildActivity(HomeActivity.class).setup();
        Device.waitFor(() -> Device.dialog() instanceof android.app.AlertDialog
                && "Data Not Available".equals(Device.dialogMessage()));
    }

    @Test
    public void contentLoadStartsOnceTheUserAnswersTheStorageRequest() throws Exception {
        Device.boot(false);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // Without a permission answer nothing is loaded, so the audio grid still has no adapter
        // after the looper is drained.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertNull(((android.support.v7.widget.RecyclerView) home.findViewById(R.id.rv_audio_rhymes)).getAdapter());
        Device.answerPermissions(home, true);
        Device.waitForGrid(home, R.id.rv_audio_rhymes);
    }

    @Test
    public void eachTabShowsItsGridAndIsMarked() throws Exception {
        Device.boot(false);
        HomeActivity home = Device.openHome();
        int[][] tabs = {{R.id.tv_audio_rhymes, R.id.rv_audio_rhymes}, {R.id.tv_video_rhymes, R.id.rv_video_rhymes},
                {R.id.tv_video_stories, R.id.rv_video_stories}};
        int white = home.getColor(R.color.white);
        int gray = home.getColor(R.color.gray);
        for (int[] selected : tabs) {
            if (selected[0] != R.id.tv_audio_rhymes) {
                home.findViewById(selected[0]).performClick();
            }
            for (int[] tab : tabs) {
                // This compares array references, which works because both loops walk the same
                // tabs array.
                boolean on = tab == selected;
                // The selected tab gets white text and tab_bg_sel and shows its grid; the others
                // get gray text and tab_bg and their grids are GONE.
                assertEquals(on ? white : gray, ((TextView) home.findViewById(tab[0])).getCurrentTextColor());
                assertEquals(on ? R.drawable.tab_bg_sel : R.drawable.tab_bg,
                        shadowOf(home.findViewById(tab[0]).getBackground()).getCreatedFromResId());
                assertEquals(on ? View.VISIBLE : View.GONE, home.findViewById(tab[1]).getVisibility());
            }
        }
    }

    @Test
    public void backAsksBeforeExiting() throws Exception {
        Device.boot(false);
        HomeActivity home = Device.openHome();
        home.onBackPressed();
        assertEquals("Are you sure you want to exit?", Device.dialogMessage());
        // The negative button keeps the activity; the positive one finishes it and kills the
        // process.
        Device.click(Dialog.BUTTON_NEGATIVE);
        assertFalse(home.isFinishing());
        home.onBackPressed();
        Device.click(Dialog.BUTTON_POSITIVE);
        assertTrue(home.isFinishing());
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }

    @Test
    public void categoryFiltersKeepTheirCategoryIgnoringCaseAndSkipMissingOnes() {
        ArrayList<VideoItem> items = new ArrayList<VideoItem>();
        // Of these six categories, two match video rhymes ignoring case and one matches video
        // stories; null, empty and "Other" match neither.
        for (String category : Arrays.asList("Video Rhymes", "video stories", null, "", "VIDEO RHYMES", "Other")) {
            VideoItem item = new VideoItem();
            item.setCategory(category);
            items.add(item);
        }
        // The filters run on a HomeActivity made with new, outside any lifecycle, so they need no
        // attached context.
        HomeActivity home = new HomeActivity();
        assertEquals(2, home.filterVideoRhymes(items).size());
        assertEquals("video stories", home.filterVideoStories(items).get(0).getCategory());
        assertEquals(1, home.filterVideoStories(items).size());
        assertTrue(home.filterVideoRhymes(new ArrayList<VideoItem>()).isEmpty());
    }
}
