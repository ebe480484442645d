/*
 * Exercises RhymeDataLoader against the local test server and the app's storage. fetchIfNewer
 * compares the served version with the stored "VERSION" preference and downloads the list when the
 * served one is higher. fetchData prefers the network and falls back to the cached file, and the
 * load methods read the cached or the internal copy. setUp starts the server and boots the device
 * before each test, and lastTitle reads the last audio entry of a result.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.renneza.gujaratirhymesstories.Device;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class RhymeDataLoaderTest {

    private static final String SERVER = "http://localhost:8089/";
    private RhymeDataLoader loader;
    private SharedPreferences prefs;
    private File cached;

    @Before
    public void setUp() throws Exception {
        Device.startServer();
        Device.boot(true);
        loader = new RhymeDataLoader(Device.app(), "Version");
        prefs = PreferenceManager.getDefaultSharedPreferences(Device.app());
        // The name is appended to getStoragePath without a separator, so this relies on that path
        // ending in one.
        cached = new File(new DownloadHelper(Device.app()).getStoragePath() + "gujarati_rhymes.json");
    }

    private static String lastTitle(ContentData data) {
        return data.getAudio().get(data.getAudio().size() - 1).getTitle();
    }

    @Test
    public void newerVersionIsDownloadedSavedUnderTheReadNameAndStored() throws Exception {
        // With no version stored, the served one counts as newer. The update stores 2 and caches
        // the list that loadCachedData then reads.
        assertTrue(loader.fetchIfNewer(SERVER + "version.json", "Version").isUpdated());
        assertEquals(2f, prefs.getFloat("VERSION", 0f), 0f);
        assertEquals("Chakli Boli Chi Chi", lastTitle(loader.loadCachedData("", "")));
    }

    @Test
    public void equalUnreadableOrOfflineVersionsAreNotUpdates() {
        // A stored 2 equals the served version, so nothing is fetched.
        prefs.edit().putFloat("VERSION", 2f).commit();
        assertFalse(loader.fetchIfNewer(SERVER + "version.json", "Version").isUpdated());
        prefs.edit().putFloat("VERSION", 1f).commit();
        // An audio file cannot be read as a version, a missing URL fails, and offline there is no
        // fetch. None of these writes the cache or changes the stored 1.
        assertFalse(loader.fetchIfNewer(SERVER + "media/ek_biladi_jadi.mp3", "Version").isUpdated());
        assertFalse(loader.fetchIfNewer(SERVER + "missing.json", "Version").isUpdated());
        Device.setOnline(false);
        assertFalse(loader.fetchIfNewer(SERVER + "version.json", "Version").isUpdated());
        assertFalse(cached.exists());
        assertEquals(1f, prefs.getFloat("VERSION", 0f), 0f);
    }

    @Test
    public void fetchDataOnlineReturnsAndCachesTheRemoteListOfflineTheCachedOne() throws Exception {
        Device.setOnline(false);
        // Offline with nothing cached, fetchData still returns an object, only with a null audio
        // list.
        assertNull(loader.fetchData(SERVER + "gujarati_rhymes.json", "").getAudio());
        Device.setOnline(true);
        assertEquals("Chakli Boli Chi Chi", lastTitle(loader.fetchData(SERVER + "gujarati_rhymes.json", "")));
        assertTrue(cached.exists());
        Device.setOnline(false);
        // Once cached, the same list is served offline.
        assertEquals("Chakli Boli Chi Chi", lastTitle(loader.fetchData(SERVER + "gujarati_rhymes.json", "")));
    }

    @Test
    public void storedListsKeepTheirNameAndMissingOnesReadAsNothing() throws Exception {
        // loadCachedData gives null when no list is stored, whereas loadFromInternal gives an
        // object with a null audio list.
        assertNull(loader.loadCachedData("", ""));
        assertNull(loader.loadFromInternal("", "").getAudio());
        // Saving keeps the full file name gujarati_rhymes.json, unlike DownloadHelper.saveStream,
        // which drops the extension; the cached path above expects this name.
        assertTrue(loader.saveToStorage("http://host/a/gujarati_rhymes.json", loader.toInputStream("{\"Audio\":[{\"Title\":\"T\"}]}")));
        assertEquals("T", lastTitle(loader.loadCachedData("", "")));
        // An empty name still copies the bundled list, whose last title loadFromInternal then
        // reads.
        assertTrue(loader.copyAssetToInternal(""));
        assertEquals("Popat Bhukhyo Nathi", lastTitle(loader.loadFromInternal("", "")));
    }
}
