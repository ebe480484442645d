/*
 * Covers the app's small helpers under Robolectric: LifecycleTracker forwarding activity
 * callbacks, AndroidLogger's level and tag filtering as captured by ShadowLog, the GCM display
 * broadcast, the Parcel round trip of AudioTrack and VideoItem, and AdConfig's string form. Each
 * test builds its own objects. The logger test filters the shared log output by its own tags.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcel;
import android.util.Log;

import com.renneza.gujaratirhymesstories.Device;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SmallPartsTest {

    @Test
    public void lifecycleTrackerDeliversEventsUntilReleased() {
        final List<String> events = new ArrayList<String>();
        LifecycleTracker tracker = new LifecycleTracker(Device.app());
        // register reports success with true. The callback overrides only the two events it
        // records.
        assertTrue(tracker.register(new LifecycleTracker.LifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                events.add("created");
            }

            @Override
            public void onActivityResumed(Activity activity) {
                events.add("resumed");
            }
        }));
        // setup drives a real activity through create, start and resume, so exactly these two
        // callbacks fire, in this order.
        Robolectric.buildActivity(Activity.class).setup();
        assertEquals("[created, resumed]", events.toString());
        tracker.release();
        // After release, a second activity adds no events.
        Robolectric.buildActivity(Activity.class).setup();
        assertEquals(2, events.size());
    }

    @Test
    public void loggerPassesLevelsFromItsThresholdEnabledTagsAndForcedLines() {
        AndroidLogger logger = new AndroidLogger();
        logger.info("A", "info");
        // The default threshold passes info but drops debug. println with true below writes a
        // verbose line regardless of the threshold.
        logger.debug("A", "dropped");
        logger.println(Log.VERBOSE, "A", "forced", true);
        // Making tag B loggable at debug in ShadowLog lets a debug line through for that tag
        // alone, even though it is below the logger's threshold.
        ShadowLog.setLoggable("B", Log.DEBUG);
        logger.debug("B", "tag enabled");
        // Lowering the threshold to verbose lets tag A's verbose line pass.
        logger.setLevel(Log.VERBOSE);
        logger.verbose("A", "verbose");
        List<String> messages = new ArrayList<String>();
        // Only tags A and B are kept, so unrelated log lines do not disturb the comparison.
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            if (item.tag.equals("A") || item.tag.equals("B")) {
                messages.add(item.msg);
            }
        }
        assertEquals("[info, forced, tag enabled, verbose]", messages.toString());
    }

    @Test
    public void displayMessageBroadcastsTheMessage() {
        // The text goes out as a broadcast whose action is the display constant and whose
        // "message" extra holds the text.
        GcmConstants.displayMessage(Device.app(), "hello");
        Intent sent = shadowOf(Device.app()).getBroadcastIntents().get(0);
        assertEquals("com.google.android.gcm.demo.app.DISPLAY_MESSAGE", sent.getAction());
        assertEquals("hello", sent.getStringExtra("message"));
    }

    @Test
    public void parcelsCarryEveryFieldButTheVideoLinkOfATrackAndTheCategoryOfAVideo() {
        AudioTrack track = new AudioTrack();
        track.setId(7);
        track.setTitle("Title");
        track.setAlbum("Album");
        track.setArtist("Artist");
        track.setComposer("Composer");
        track.setSlink("s");
        track.setSlinkLow("low");
        // The space in "t 1" comes back as %20, so the thumbnail link is URL-encoded on the round
        // trip.
        track.setTlink("t 1");
        track.setTvLink("tv");
        track.setDuration("1:00");
        track.setLyrics("la");
        Parcel parcel = Parcel.obtain();
        track.writeToParcel(parcel, 0);
        // The parcel must be rewound to 0 before reading, or createFromParcel would start past the
        // written data.
        parcel.setDataPosition(0);
        AudioTrack copy = (AudioTrack) AudioTrack.CREATOR.createFromParcel(parcel);
        assertEquals(7, copy.getId());
        assertEquals("Title|Album|Artist|Composer|s|low|t%201|1:00|la", copy.getTitle() + "|" + copy.getAlbum() + "|"
                + copy.getArtist() + "|" + copy.getComposer() + "|" + copy.getSlink() + "|" + copy.getSlinkLow() + "|"
                + copy.getTlink() + "|" + copy.getDuration() + "|" + copy.getLyrics());
        // The TV link is not carried and reads back as null.
        assertNull(copy.getTvLink());

        VideoItem video = new VideoItem();
        video.setId(3);
        video.setTitle("V");
        video.setTLink("t");
        // "a b.mp4" likewise returns as "a%20b.mp4", while the size "2 KB" keeps its space.
        video.setVLink("a b.mp4");
        video.setSize("2 KB");
        video.setCategory("Video Rhymes");
        parcel = Parcel.obtain();
        video.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        VideoItem videoCopy = VideoItem.CREATOR.createFromParcel(parcel);
        assertEquals("3|V|t|a%20b.mp4|2 KB", videoCopy.getId() + "|" + videoCopy.getTitle() + "|" + videoCopy.getTLink()
                + "|" + videoCopy.getVLink() + "|" + videoCopy.getSize());
        // The category is not carried either.
        assertNull(videoCopy.getCategory());
    }

    @Test
    public void adConfigStringLeavesOutTheWeight() {
        AdConfig config = new AdConfig();
        config.setId("x");
        config.setIsActive("true");
        config.setWeight("5");
        // The weight is left out of toString, and the next assertion checks that "5" appears
        // nowhere in it.
        assertEquals("ClassPojo [isActive = true, id = x]", config.toString());
        assertFalse(config.toString().contains("5"));
    }
}
