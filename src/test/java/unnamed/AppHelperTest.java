/*
 * Robolectric tests for AppHelper: preference reads and writes with and without a context, dp/px
 * conversion, toasts, dialogs, network state, queued and background downloads, and storage checks.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.content.Context;
import android.os.Environment;
import android.os.Looper;

import com.renneza.gujaratirhymesstories.Device;
import com.renneza.gujaratirhymesstories.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class AppHelperTest {

    @Test
    public void preferencesGiveTheDefaultWhenAbsentAndFixedValuesWithoutAContext() {
        AppHelper helper = new AppHelper(Device.app());
        assertEquals(2.5f, helper.getPrefFloat("VERSION", 2.5f), 0f);
        helper.putPrefFloat("VERSION", 1f);
        assertEquals(1f, helper.getPrefFloat("VERSION", 2.5f), 0f);
        // The single-argument boolean read gives false when absent, while the overload taking a
        // context gives true.
        assertFalse(helper.getPrefBoolean("flag"));
        assertTrue(helper.getPrefBoolean("flag", Device.app()));
        assertEquals(null, helper.getPrefString("name"));

        AppHelper noContext = new AppHelper(Device.app());
        // With the context cleared, each getter ignores its default and returns a fixed value: -1
        // for numbers, an empty string, or false.
        noContext.context = null;
        assertEquals(-1f, noContext.getPrefFloat("VERSION", 2.5f), 0f);
        assertEquals(-1, noContext.getPrefInt("count", 7));
        assertEquals(-1L, noContext.getPrefLong("time", 7L));
        assertEquals("", noContext.getPrefString("name", "x"));
        assertFalse(noContext.getPrefBoolean("flag", true));
    }

    @Test
    @Config(qualifiers = "xxhdpi")
    public void dpAndPxConvertAtTheScreenDensity() {
        // xxhdpi has a density of 3, so 10 dp is 30 px and 30 px back is 10 dp.
        assertEquals(30f, AppHelper.dpToPx(10f, Device.app()), 0.001f);
        assertEquals(10f, AppHelper.pxToDp(30f, Device.app()), 0.001f);
    }

    @Test
    public void dialogsToastsColoursAndNetworkState() {
        Context context = Device.app();
        AppHelper helper = new AppHelper(context);
        assertEquals(0xFF757575, AppHelper.getColorCompat(context, R.color.gray));
        helper.showToast("Hello");
        assertEquals("Hello", ShadowToast.getTextOfLatestToast());
        helper.showAppNameDialog("Message", context);
        assertEquals("Message", Device.dialogMessage());

        Device.setOnline(false);
        assertFalse(helper.isNetworkAvailable());
        assertFalse(helper.isNetworkAvailable(context));
        Device.setOnline(true);
        assertTrue(helper.isNetworkAvailable());
        assertTrue(helper.isNetworkAvailable(context));
    }

    @Test
    public void enqueueDownloadQueuesTheFileWithTheSystemDownloadManager() {
        AppHelper.enqueueDownload(Device.app(), "http://localhost:8089/media/My%20Book.pdf");
        ShadowDownloadManager manager = shadowOf((DownloadManager) Device.app().getSystemService(Context.DOWNLOAD_SERVICE));
        assertEquals(1, manager.getRequestCount());
        ShadowDownloadManager.ShadowRequest request = shadowOf(manager.getRequest(0));
        // The file name is URL-decoded from "My%20Book.pdf", the description uses it without its
        // extension, and the request keeps the encoded URI.
        assertEquals("Downloading 'My Book'", request.getDescription().toString());
        assertEquals("http://localhost:8089/media/My%20Book.pdf", request.getUri().toString());
        assertEquals(new File(Device.app().getExternalFilesDir(null), "My Book.pdf").getPath(), request.getDestination().getPath());
    }

    @Test
    public void downloadInBackgroundSavesUnderTheStorageRootAndRefusesNamesOutsideIt() throws Exception {
        Device.startServer();
        final File root = Environment.getExternalStorageDirectory();
        new AppHelper(Device.app()).downloadInBackground("http://localhost:8089/media/ek_biladi_jadi.mp3");
        // The file is saved under the external storage root; waitFor polls until it reaches the
        // 1413 bytes the test expects.
        Device.waitFor(() -> new File(root, "ek_biladi_jadi.mp3").length() == 1413);

        // An encoded "../" name must not produce a file in the root's parent; half a second is
        // allowed before checking.
        new AppHelper(Device.app()).downloadInBackground("http://localhost:8089/media/..%2Fescaped.mp3");
        Thread.sleep(500);
        assertFalse(new File(root.getParentFile(), "escaped.mp3").exists());
    }

    @Test
    public void storageChecks() {
        String root = Environment.getExternalStorageDirectory().getPath();
        // With free and available blocks both 0, a total of 2000 blocks counts as enough storage
        // and 1000 does not.
        ShadowStatFs.registerStats(root, 2000, 0, 0);
        AppHelper helper = new AppHelper(Device.app());
        assertTrue(helper.hasEnoughStorage());
        ShadowStatFs.registerStats(root, 1000, 0, 0);
        assertFalse(helper.hasEnoughStorage());
        // ensureAndroidDirectory returns true and leaves an Android directory under the storage
        // root.
        assertTrue(helper.ensureAndroidDirectory());
        assertTrue(new File(root, "Android").isDirectory());
        shadowOf(Looper.getMainLooper()).idle();
    }
}
