/*
 * Gets the rhyme catalogue JSON as ContentData from the network, from a cached copy in the
 * download storage folder, from the app's internal files folder or from the bundled asset.
 * Downloads are read whole into a string by readStream, written by saveToStorage to a file named
 * jsonFileName, and parsed by Gson. A float under the "VERSION" preference links the methods: the
 * two asset-copy methods reset it to 1.0, and fetchIfNewer raises it once it has saved a newer
 * download.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.preference.PreferenceManager;

import com.renneza.gujaratirhymesstories.R;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLConnection;

public class RhymeDataLoader {

    Context context;
    /**
     * jsonFileName names the asset, the cache file and the internal file alike. jsonUrl is the
     * address that refreshFromUrl downloads, which is separate from the serverPath that callers
     * pass to fetchData and fetchIfNewer.
     */
    String jsonFileName, jsonUrl;
    AppHelper connectivityChecker;
    private DownloadHelper storagePaths;

    public RhymeDataLoader(Context context, String languageType) {
        this.context = context;
        storagePaths = new DownloadHelper(context);
        connectivityChecker = new AppHelper(context);
        jsonFileName = context.getString(R.string.Json_name_in_assets);
        jsonUrl = context.getString(R.string.str_json_url);
    }

    /**
     * Copies in 1024-byte chunks until read returns -1, writing only count bytes so a short last
     * chunk of, say, 300 bytes is not padded. Neither stream is closed here, so callers must close
     * both.
     */
    private void copyStream(InputStream in, OutputStream out)
            throws IOException {
        byte[] buffer = new byte[1024];
        int count = 0;
        while ((count = in.read(buffer)) != -1) {
            out.write(buffer, 0, count);
        }
    }

    /**
     * Downloads jsonUrl, not a caller-given path, and saves it under jsonFileName. Returns false
     * on an IOException or when the save reports failure.
     */
    private boolean refreshFromUrl() {
        try {
            URL url = new URL(jsonUrl);
            URLConnection conn = url.openConnection();
            // http.keepAlive is a JVM-wide system property, so setting it here also affects other
            // URL connections the process opens later.
            System.setProperty("http.keepAlive", "false");
            conn.connect();

            String result = readStream(conn.getInputStream());

            // Store into file.
            return saveToStorage(jsonFileName, toInputStream(result));
        } catch (IOException ex) {
            ex.printStackTrace();
            return false;
        }

    }


    public InputStream toInputStream(String s) {
        // Returns null only if getBytes throws UnsupportedEncodingException.
        InputStream is = null;
        try {
            is = new ByteArrayInputStream(s.getBytes("UTF-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return is;
    }


    /**
     * Joins lines with no separator, so the lines "{" and "}" come back as "{}"; JSON whose line
     * breaks fall between tokens parses the same. Bytes are decoded with the platform default
     * charset. On an IOException the method returns the text read so far, and the finally block
     * closes the reader and with it the given stream.
     */
    public String readStream(InputStream is) {
        StringBuilder sb = new StringBuilder();
        BufferedReader r = null;
        try {
            r = new BufferedReader(new InputStreamReader(is));
            String line;
            while ((line = r.readLine()) != null) {
                sb.append(line);
            }
        } catch (IOException ex) {
            ex.printStackTrace();
        } finally {
            if (r != null) {
                try {
                    r.close();
                } catch (IOException ex) {
                    ex.printStackTrace();
                }

            }
        }
        return sb.toString();
    }

    public ContentData loadCachedData(String languageChoice,
                                      String cateType) throws FileNotFoundException {

        // Returns null, not an empty ContentData, when no cached file exists.
        ContentData data = null;

        GsonBuilder gsonb = new GsonBuilder();
        gsonb.setDateFormat("M/d/yy hh:mm a");
        Gson gson = gsonb.create();

        File myFileForStorage = new File(storagePaths.getStoragePath()
                + jsonFileName);
        if (myFileForStorage.exists()) {
            data = gson.fromJson(
                    readStream(new FileInputStream(myFileForStorage)),
                    ContentData.class);
        }

        return data;
    }


    public boolean saveToStorage(String url, InputStream dataStream) {
        // The name is the text after the last '/', so "a/b/rhymes.json" gives "rhymes.json": the
        // name that loadCachedData and loadJsonData read back.
        int last = url.lastIndexOf("/");
        // When url has no '/', lastIndexOf gives -1 and substring(0) keeps the whole string. That
        // is how a caller that passes the bare jsonFileName gets that same name.
        String name = url.substring(last + 1);
        try {

            // The folder is created first because FileOutputStream cannot open a file whose parent
            // folder does not exist.
            File newFolder = new File(new DownloadHelper(context)
                    .getStoragePath());
            if (!newFolder.exists()) {
                newFolder.mkdirs();
            }

            File myFileForStorage = new File(new DownloadHelper(context)
                    .getStoragePath() + "/" + name);
            // The old file is deleted before writing, so if the copy then fails, no earlier copy
            // remains.
            if (myFileForStorage.exists()) {
                myFileForStorage.delete();
            }
            OutputStream output = new FileOutputStream(myFileForStorage);
            copyStream(dataStream, output);
            // On success this method closes dataStream, so the caller gives up that stream. Any
            // exception goes to the catch, which logs it and returns false.
            dataStream.close();
            output.flush();
            output.close();

            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

    /**
     * Fetch the Data on fly
     *
     * @throws FileNotFoundException
     */
    public ContentData fetchData(String serverPath, String definitionType)
            throws FileNotFoundException {
        // Starts as an empty ContentData rather than null, so a failed download with no cached
        // file returns an object whose fields are all null.
        ContentData data = new ContentData();

        GsonBuilder gsonb = new GsonBuilder();
        gsonb.setDateFormat("M/d/yy hh:mm a");
        Gson gson = gsonb.create();

        if (connectivityChecker.isNetworkAvailable(context)) {
            try {
                URL url = new URL(serverPath);
                URLConnection conn = url.openConnection();

                System.setProperty("http.keepAlive", "false");
                conn.connect();

                String str = readStream(conn.getInputStream());
                // Parse  and store into file.
                saveToStorage(jsonFileName, toInputStream(str));
                // The text is saved before it is parsed, so even text that Gson rejects replaces
                // the cached file.
                data = gson.fromJson(str, ContentData.class);

            } catch (Exception e) {
                e.printStackTrace();
            } finally {

                // The return inside finally overrides the normal path: when the cached file
                // exists, the result is read back from disk instead of taken from the parse of
                // str. Only when the file is missing, or reading it throws, does the method fall
                // through and return data.
                try {
                    File myFileForStorage = new File(
                            storagePaths.getStoragePath()
                                    + jsonFileName);
                    if (myFileForStorage.exists()) {
                        return gson.fromJson(
                                readStream(new FileInputStream(
                                        myFileForStorage)),
                                ContentData.class);

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        } else {
            // connection is not available
            File myFileForStorage = new File(
                    storagePaths.getStoragePath() + jsonFileName);
            // Offline, only the cached file is used, and if it is absent the empty ContentData is
            // returned.
            if (myFileForStorage.exists()) {
                data = gson.fromJson(
                        readStream(new FileInputStream(myFileForStorage)),
                        ContentData.class);

            }
        }

        return data;
    }

    /**
     * Copies the bundled asset byte for byte, so unlike copyAssetToInternal it keeps the asset's
     * line breaks.
     */
    public boolean copyAssetToStorage(String languageChoice) {
        AssetManager am = context.getAssets();
        InputStream dataStream = null;
        String storagePath = storagePaths.getStoragePath() + jsonFileName;
        File newFolder = new File(
                storagePaths.getStoragePath() + "/");
        if (!newFolder.exists()) {
            newFolder.mkdirs();
        }
        boolean status = true;
        try {
            File myFileForStorage = new File(storagePath);

            dataStream = am.open(jsonFileName);
            OutputStream output = new FileOutputStream(myFileForStorage);
            copyStream(dataStream, output);
            dataStream.close();
            output.flush();
            output.close();
        } catch (IOException e) {
            e.printStackTrace();
            status = false;
        }

        // On success the stored version is reset to 1.0, which is also the default that
        // fetchIfNewer uses. A server version must therefore exceed 1.0 before any download is
        // saved.
        if (status) {
            SharedPreferences myPrefs = PreferenceManager
                    .getDefaultSharedPreferences(context);
            SharedPreferences.Editor myEditor = myPrefs.edit();
            myEditor.putFloat("VERSION", 1.0f);
            myEditor.commit();
        }

        return status;

    }


    /**
     * Reads from the app's private files folder, not the download storage folder that
     * loadCachedData uses. It returns an empty ContentData instead of null when the file is
     * absent.
     */
    public ContentData loadFromInternal(String languageType,
                                        String stringType) throws FileNotFoundException {

        ContentData data = new ContentData();

        GsonBuilder gsonb = new GsonBuilder();
        gsonb.setDateFormat("M/d/yy hh:mm a");
        Gson gson = gsonb.create();

        File myFileForStorage = new File(context.getFilesDir()
                + File.separator + jsonFileName);
        if (myFileForStorage.exists()) {
            data = gson.fromJson(
                    readStream(new FileInputStream(myFileForStorage)),
                    ContentData.class);
        }

        return data;
    }

    /**
     * Used to Copy provided asset to internal storage
     */
    public boolean copyAssetToInternal(String languageType) {
        boolean status = true;
        try {
            BufferedWriter b = new BufferedWriter(new FileWriter(new File(
                    context.getFilesDir() + File.separator + jsonFileName)));
            // The asset passes through readStream, so the copy written here has its line breaks
            // removed and is encoded in the platform default charset.
            String fileContent = readStream(context.getAssets().open(jsonFileName));
            b.write(fileContent);
            b.close();
            FileOutputStream fos = context.openFileOutput(jsonFileName,
                    Context.MODE_PRIVATE);
            fos.write(fileContent.getBytes());
            fos.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            status = false;

        } catch (IOException e) {
            e.printStackTrace();
            status = false;
        }

        /**
         * Add version details
         */
        if (status) {
            SharedPreferences myPrefs = PreferenceManager
                    .getDefaultSharedPreferences(context);
            SharedPreferences.Editor myEditor = myPrefs.edit();
            myEditor.putFloat("VERSION", 1.0f);
            myEditor.commit();
        }
        return status;
    }

    /**
     * This method will check the available version in json and compare it with
     * current version and if there is difference between latest version and
     * current version then it will download the updated json from server and
     * store it; the fetched data is returned with its updated flag set
     *
     * @param serverPath the URL
     */
    public ContentData fetchIfNewer(String serverPath,
                                    String definitionType) {

        // When offline, or when the request fails before parsing, this empty ContentData is
        // returned with updated set to false.
        ContentData data = new ContentData();
        boolean updated = false;

        GsonBuilder gsonb = new GsonBuilder();
        gsonb.setDateFormat("M/d/yy hh:mm a"); // Example Date to retrieve:
        // "7/27/14 12:52 AM"
        Gson gson = gsonb.create();

        if (connectivityChecker.isNetworkAvailable(context)) {
            try {
                URL url = new URL(serverPath);
                URLConnection conn = url.openConnection();

                System.setProperty("http.keepAlive", "false");
                conn.connect();

                String str = readStream(conn.getInputStream());
                // The caller gets back this parsed response whether or not a newer copy is saved
                // afterwards.
                data = gson.fromJson(str, ContentData.class);
                /*
                 * Compare the version and copy to storage and set the new
                 * version in shared preferences.
                 */

                SharedPreferences myPrefs = PreferenceManager
                        .getDefaultSharedPreferences(context);
                // Example: the stored version is 1.0 and the server's first Version entry is 1.2.
                // Since 1.2 > 1.0, refreshFromUrl saves a copy and VERSION becomes 1.2, and a
                // later call that sees 1.2 again saves nothing. A missing or empty Version list
                // throws inside the try, which leaves updated false.
                float storedVersion = myPrefs.getFloat("VERSION", 1.0f);
                float availableVersion = data.getVersion().get(0).getVersion();

                if (availableVersion > storedVersion) {
                    // refreshFromUrl fetches jsonUrl in a second request rather than saving str,
                    // so the saved copy comes from that address.
                    updated = refreshFromUrl();

                    if (updated) {
                        // The stored version rises only after a successful save, so a failed
                        // download is tried again on the next call.
                        SharedPreferences.Editor myEditor = myPrefs.edit();
                        myEditor.putFloat("VERSION", availableVersion);
                        myEditor.commit();
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        data.setUpdated(updated);
        return data;
    }
}
