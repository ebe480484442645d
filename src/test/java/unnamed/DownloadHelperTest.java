/*
 * Checks DownloadHelper on the test application: stream reading, saving under a bare file name,
 * downloading from the local test server, and copying a bundled asset into storage or the app's
 * files folder.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.preference.PreferenceManager;

import com.renneza.gujaratirhymesstories.Device;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class DownloadHelperTest {

    @Test
    public void streamsAreReadWithoutLineBreaksAndSavedWithoutTheirExtension() {
        DownloadHelper helper = new DownloadHelper(Device.app());
        // Line breaks are dropped, not replaced: "a\nb\n" reads as "ab".
        assertEquals("ab", helper.readStream(helper.stringToStream("a\nb\n")));
        assertFalse(helper.fileExists("http://host/list/rhymes.json"));
        // Saving keeps only the last path segment without its extension, so ".../list/rhymes.json"
        // becomes "rhymes" under the storage path.
        assertTrue(helper.saveStream("http://host/list/rhymes.json", helper.stringToStream("{}")));
        assertTrue(new File(helper.getStoragePath(), "rhymes").exists());
        // fileExists matches by that bare name too, so another folder and another extension still
        // find it.
        assertTrue(helper.fileExists("other/rhymes.txt"));
    }

    @Test
    public void downloadFileStoresTheServersFileUnderItsNameWithoutExtension() throws Exception {
        Device.startServer();
        DownloadHelper helper = new DownloadHelper(Device.app());
        assertTrue(helper.downloadFile("http://localhost:8089/version.json"));
        assertTrue(helper.fileExists("version.json"));

        // Downloads run off the main thread, and a file missing on the server is no missing card.
        Device.boot(true);
        // Starts true so the check below passes only if downloadFile really returned false; the
        // array lets the lambda hand the result back.
        final boolean[] saved = {true};
        Thread worker = new Thread(() -> saved[0] = helper.downloadFile("http://localhost:8089/missing.json"));
        worker.start();
        worker.join();
        assertFalse(saved[0]);
        // Running the main looper first lets any toast posted from the worker appear before
        // checking that there is none.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(ShadowToast.getLatestToast());
    }

    @Test
    public void assetCopiesGoToStorageWithoutExtensionOrToInternalAndResetTheVersion() {
        DownloadHelper helper = new DownloadHelper(Device.app());
        assertTrue(helper.copyAssetToStorage("gujarati_rhymes.json"));
        assertTrue(new File(helper.getStoragePath(), "gujarati_rhymes").length() > 0);
        // The copy also resets the stored "VERSION" to 1.
        assertEquals(1f, PreferenceManager.getDefaultSharedPreferences(Device.app()).getFloat("VERSION", 0f), 0f);
        assertTrue(helper.copyAssetToInternal("gujarati_rhymes.json"));
        assertTrue(new File(Device.app().getFilesDir(), "gujarati_rhymes.json").length() > 0);
        assertFalse(helper.copyAssetToStorage("missing.json"));
    }
}
