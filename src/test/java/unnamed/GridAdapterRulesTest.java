/*
 * Pins the positional rules shared by the three grid adapters: which rows hold ads, how a row maps
 * back to an item index, and how many rows a list yields. The adapters are built with null for the
 * other two constructor arguments.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.renneza.gujaratirhymesstories.Device;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class GridAdapterRulesTest {

    /**
     * Fills a list with count references to one item, since only the size matters to these rules.
     */
    private static <T> ArrayList<T> items(int count, T item) {
        return new ArrayList<T>(Collections.nCopies(count, item));
    }

    @Test
    public void adSlotsAreTwoThenEverySeventhInEveryGrid() {
        for (int position = 0; position < 30; position++) {
            // Ads sit at 2 and then every seventh position after it, which gives 2, 9, 16 and 23
            // below 30.
            boolean ad = position == 2 || position == 9 || position == 16 || position == 23;
            assertEquals(ad, AudioGridAdapter.isAdPosition(position));
            assertEquals(ad, VideoGridAdapter.isAdPosition(position));
            assertEquals(ad, VideoStoriesGridAdapter.isAdPosition(position));
        }
    }

    @Test
    public void contentIndexesSkipTheAdRows() {
        Context context = Device.app();
        AudioGridAdapter audio = new AudioGridAdapter(context, null, null);
        VideoGridAdapter rhymes = new VideoGridAdapter(context, null, null);
        VideoStoriesGridAdapter stories = new VideoStoriesGridAdapter(context, null, null);
        // Each pair is {row, item index}. A row after k ad rows maps to row minus k, so 17, past
        // the ads at 2, 9 and 16, gives 14.
        int[][] positionToContent = {{0, 0}, {1, 1}, {3, 2}, {8, 7}, {10, 8}, {17, 14}};
        for (int[] pair : positionToContent) {
            assertEquals(pair[1], audio.getContentPosition(pair[0]));
            assertEquals(pair[1], rhymes.getContentPosition(pair[0]));
            assertEquals(pair[1], stories.getDataIndex(pair[0]));
        }
    }

    @Test
    public void rowCountsAddAnAdOnlyOnceATrackFollowsIt() {
        Context context = Device.app();
        // Pairs are {tracks, rows}. Two tracks fill rows 0 and 1 and need no ad. Three need 4 rows
        // because the ad at 2 pushes the third track to row 3. Nine need 11 because the ninth
        // track follows the second ad, at row 10.
        int[][] tracksToRows = {{0, 0}, {2, 2}, {3, 4}, {8, 9}, {9, 11}, {10, 12}};
        for (int[] pair : tracksToRows) {
            assertEquals(pair[1], new AudioGridAdapter(context, items(pair[0], new AudioTrack()), null).getItemCount());
            assertEquals(pair[1], new VideoStoriesGridAdapter(context, items(pair[0], new VideoItem()), null).getItemCount());
        }
        // A null list counts as no rows.
        assertEquals(0, new AudioGridAdapter(context, null, null).getItemCount());
        assertEquals(0, new VideoStoriesGridAdapter(context, null, null).getItemCount());
    }

    @Test
    public void videoRhymesCountTheirFourBundledVideosBeforeTheDownloadableOnes() {
        Context context = Device.app();
        // Four fixed videos come ahead of the list: an empty list gives 4 items plus the ad at 2,
        // so 5 rows; six more make 10 items and two ads, so 12. A null list still gives 0.
        assertEquals(5, new VideoGridAdapter(context, new ArrayList<VideoItem>(), null).getItemCount());
        assertEquals(12, new VideoGridAdapter(context, items(6, new VideoItem()), null).getItemCount());
        assertEquals(0, new VideoGridAdapter(context, null, null).getItemCount());
    }
}
