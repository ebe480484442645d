package unnamed;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences.Editor;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Gravity;
import android.widget.Toast;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.winjit.rateus.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * Wraps one context with preference access, dialogs, toasts and downloads. The dialog and toast
 * methods catch and print every exception, so a failed show never reaches the caller.
 */
public class AppHelper {

    Context context;
    ProgressDialog progressDialog;
    AlertDialog alertDialog;
    FirebaseAnalytics analytics;

    public AppHelper(Context context) {
        this.context = context;
        progressDialog = new ProgressDialog(context);
        alertDialog = new AlertDialog.Builder(context).create();
        // This single AlertDialog is reused by every show*Dialog method, so each call overwrites
        // the message, title and button set by the previous one.
        analytics = FirebaseAnalytics.getInstance(context);
    }

    public static float dpToPx(float dp, Context context) {
        // densityDpi divided by the 160 dpi baseline gives the scale. At 480 dpi that is 3.0, so
        // 10 dp becomes 30 px.
        float density = context.getResources().getDisplayMetrics().densityDpi / 160f;
        return dp * density;
    }

    public static final int getColorCompat(Context context, int id) {
        // Context.getColor exists only from API 23, so older devices use the deprecated Resources
        // call.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return getModernColor(context, id);
        } else {
            return getLegacyColor(context, id);
        }
    }

    public static float pxToDp(float px, Context context) {
        // This is the inverse of dpToPx: at 480 dpi, 30 px becomes 10 dp.
        float density = context.getResources().getDisplayMetrics().densityDpi / 160f;
        return px / density;
    }

    /**
     * Lint is silenced because getColorCompat checks for API 23 before calling this. Any other
     * caller must make the same check.
     */
    @SuppressLint("NewApi")
    public static int getModernColor(Context context, int id) {
        return context.getColor(id);
    }

    public static int getLegacyColor(Context context, int id) {
        @SuppressWarnings("deprecation") int color = context.getResources().getColor(id);
        return color;
    }


    /**
     * url's last segment must contain a dot; otherwise the description substring
     * throws StringIndexOutOfBoundsException.
     */
    public static void enqueueDownload(final Context context, String url) {

        String fileName = url.substring(url.lastIndexOf("/") + 1);
        // For example, ".../My%20Book.pdf" gives the file name "My%20Book.pdf" and the description
        // "My Book". Only %20 is decoded, and the saved file keeps its encoded name.
        String description = fileName.substring(0, fileName.lastIndexOf("."));
        description = description.replaceAll("%20", " ");

        // The folder is created up front because the download below targets this same path under
        // the external storage root.
        File folder = new File(Environment.getExternalStorageDirectory() + "/Android/data/" + context.getApplicationContext().getPackageName() + "/files/");
        if (!folder.exists()) {
            folder.mkdirs();
        }

        DownloadManager dm = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);

        Uri downloadUri = Uri.parse(url);
        DownloadManager.Request request = new DownloadManager.Request(downloadUri);
        // The system DownloadManager runs the download over Wi-Fi or mobile data, but not while
        // roaming. This method returns as soon as the request is queued.
        request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI | DownloadManager.Request.NETWORK_MOBILE)
                .setAllowedOverRoaming(false)
                .setTitle(context.getString(R.string.app_name))
                .setDescription("Downloading '" + description + "'")
                .setDestinationInExternalFilesDir(context, null, fileName);
        dm.enqueue(request);
    }

    /**
     * Get a float value from the application's default shared preferences. If the specified key
     * is not present, the default value is returned.
     *
     * @param key The pref key
     * @param val The default value to return if the key is not present
     * @return The float value for the pref key
     */
    public float getPrefFloat(String key, float val) {
        if (context != null) {
            return PreferenceManager.getDefaultSharedPreferences(context).getFloat(key, val);
        } else {
            // With no context, the caller's default is ignored and -1 is returned, which cannot be
            // told apart from a stored -1. The other typed getters follow the same rule, returning
            // -1, "" or false.
            return -1f;
        }
    }

    /**
     * Get an integer value from the application's default shared preferences. If the specified key
     * is not present, the default value is returned.
     *
     * @param key The pref key
     * @param val The default value to return if the key is not present
     * @return The integer value for the pref key
     */
    public int getPrefInt(String key, int val) {
        if (context != null) {
            return PreferenceManager.getDefaultSharedPreferences(context).getInt(key, val);
        } else {
            return -1;
        }
    }

    /**
     * Get a long value from the application's default shared preferences. If the specified key
     * is not present, the default value is returned.
     *
     * @param key The pref key
     * @param val The default value to return if the key is not present
     * @return The long value for the pref key
     */
    public long getPrefLong(String key, long val) {
        if (context != null) {
            return PreferenceManager.getDefaultSharedPreferences(context).getLong(key, val);
        } else {
            return -1L;
        }
    }

    public AlertDialog showMessageDialog(String message, final Activity activity) {
        try {
            // Any progress dialog is hidden first so it does not stay above the message.
            hideProgress();
            if (alertDialog == null)
                alertDialog = new AlertDialog.Builder(context).create();
            alertDialog.setMessage(message);
            alertDialog.setTitle("150 Marathi Balgeet");
            alertDialog.setCanceledOnTouchOutside(false);
            // The back button dismisses the dialog, but a touch outside it does not.
            alertDialog.setCancelable(true);
            alertDialog.setButton(DialogInterface.BUTTON_NEUTRAL, "OK", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    dialog.cancel();
                }
            });
            alertDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The dialog is returned even when showing it threw and the exception was swallowed, so
        // the caller cannot tell whether it is visible.
        return alertDialog;
    }

    public AlertDialog showAppNameDialog(String message, final Context context) {
        try {
            hideProgress();
            // A dialog that is still up is dismissed before its content is replaced and it is
            // shown again.
            if (alertDialog != null) {
                alertDialog.dismiss();
                alertDialog.cancel();
            }
            if (alertDialog == null)
                alertDialog = new AlertDialog.Builder(context).create();
            alertDialog.setMessage(message);
            alertDialog.setTitle(context.getString(R.string.app_name));
            alertDialog.setCanceledOnTouchOutside(false);
            alertDialog.setCancelable(true);
            alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL, "OK", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    dialog.cancel();
                }
            });
            alertDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return alertDialog;
    }

    public FirebaseAnalytics getAnalytics() {
        return analytics;
    }

    public String getPrefString(String key, String val) {
        if (context != null) {
            return PreferenceManager.getDefaultSharedPreferences(context).getString(key, val);
        } else {
            return "";
        }

    }

    public void showToast(Context context, String message) {
        try {
            Toast toast = Toast.makeText(context, message, Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void showToast(String message) {
        try {
            Toast toast = Toast.makeText(context, message, Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * value is unboxed, so a null Boolean throws NullPointerException. commit writes to disk
     * synchronously on the calling thread, and its result is ignored.
     */
    public void savePrefBoolean(String key, Context con, Boolean value) {
        Editor prefs = PreferenceManager.getDefaultSharedPreferences(con).edit();
        prefs.putBoolean(key, value);
        prefs.commit();
    }

    public void savePrefString(String key, Context con, String value) {
        Editor prefs = PreferenceManager.getDefaultSharedPreferences(con).edit();
        prefs.putString(key, value);
        prefs.commit();
    }

    /**
     * This needs ACCESS_NETWORK_STATE. A missing permission or any other exception yields false.
     * It is true only for a network that is both available and connected.
     */
    public boolean isNetworkAvailable(Context con) {
        try {
            ConnectivityManager connectivityManager = (ConnectivityManager) con.getSystemService(Context.CONNECTIVITY_SERVICE);
            return connectivityManager.getActiveNetworkInfo() != null && connectivityManager.getActiveNetworkInfo().isAvailable() && connectivityManager.getActiveNetworkInfo().isConnected();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public boolean getPrefBoolean(String key, boolean val) {
        if (context != null) {
            return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(key, val);
        } else {
            return false;
        }

    }

    /**
     * This behaves like showAppNameDialog but uses a fixed title string instead of the app_name
     * resource.
     */
    public AlertDialog showFixedTitleDialog(String message, Context context) {
        try {
            hideProgress();
            if (alertDialog != null) {
                alertDialog.dismiss();
                alertDialog.cancel();
            }
            if (alertDialog == null)
                alertDialog = new AlertDialog.Builder(context).create();
            alertDialog.setMessage(message);
            alertDialog.setTitle("150 Marathi Balgeet");
            alertDialog.setCanceledOnTouchOutside(false);
            alertDialog.setCancelable(true);
            alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL, "OK", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    dialog.cancel();
                }
            });
            alertDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return alertDialog;
    }

    /**
     * Returns null when the key is absent. Unlike the two-argument overload, there is no branch
     * for a null context.
     */
    public String getPrefString(String key) {
        return PreferenceManager.getDefaultSharedPreferences(context).getString(key, null);
    }

    public void showNoInternetToast(Context context) {
        try {

            Toast toast = Toast.makeText(this.context, "Unable to connect to Internet", Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Put a float value in the application's default shared preferences. The specified key is
     * overwritten if it already exists in the shared preferences.
     *
     * @param key The pref key
     * @param val The value to store for the key
     */
    public void putPrefFloat(String key, float val) {
        if (context != null) {
            Editor prefs = PreferenceManager.getDefaultSharedPreferences(context).edit();
            prefs.putFloat(key, val);
            prefs.commit();
        }
    }

    /**
     * Put an integer value in the application's default shared preferences. The specified key is
     * overwritten if it already exists in the shared preferences.
     *
     * @param key The pref key
     * @param val The value to store for the key
     */
    public void putPrefInt(String key, int val) {
        if (context != null) {
            Editor prefs = PreferenceManager.getDefaultSharedPreferences(context).edit();
            prefs.putInt(key, val);
            prefs.commit();
        }
    }

    /**
     * Put a long value in the application's default shared preferences. The specified key is
     * overwritten if it already exists in the shared preferences.
     *
     * @param key The pref key
     * @param val The value to store for the key
     */
    public void putPrefLong(String key, long val) {
        if (context != null) {
            Editor prefs = PreferenceManager.getDefaultSharedPreferences(context).edit();
            prefs.putLong(key, val);
            prefs.commit();
        }
    }

    /**
     * Put a string value in the application's default shared preferences. The specified key is
     * overwritten if it already exists in the shared preferences.
     *
     * @param key The pref key
     * @param val The value to store for the key
     */
    public void putPrefString(String key, String val) {
        if (context != null) {
            Editor prefs = PreferenceManager.getDefaultSharedPreferences(context).edit();
            prefs.putString(key, val);
            prefs.commit();
        }
    }

    /**
     * Put a boolean value in the application's default shared preferences. The specified key is
     * overwritten if it already exists in the shared preferences.
     *
     * @param key The pref key
     * @param val The value to store for the key
     */
    public void putPrefBoolean(String key, boolean val) {
        if (context != null) {
            Editor prefs = PreferenceManager.getDefaultSharedPreferences(context).edit();
            prefs.putBoolean(key, val);
            prefs.commit();
        }
    }

    /**
     * Check the system for network connectivity. This method requires the
     * {@link android.Manifest.permission#ACCESS_NETWORK_STATE} permission.
     *
     * @return {@code true} if the device is connected to the network, {@code false} otherwise.
     */
    public boolean isNetworkAvailable() {
        boolean isAvailable = false;

        try {
            ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

            if (connectivityManager.getActiveNetworkInfo() != null && connectivityManager.getActiveNetworkInfo().isAvailable() && connectivityManager.getActiveNetworkInfo().isConnected()) {
                isAvailable = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return isAvailable;
    }

    public Boolean getPrefBoolean(String key) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(key, false);
    }

    /**
     * The default is the opposite of the one-argument form: a missing key reads as true here but
     * false in getPrefBoolean(String).
     */
    public Boolean getPrefBoolean(String key, Context con) {
        return PreferenceManager.getDefaultSharedPreferences(con).getBoolean(key, true);
    }

    public void showProgress() {
        try {
            // Each call replaces the field, so hideProgress dismisses only the most recently shown
            // dialog. Back and outside touches cannot cancel it; only hideProgress closes it.
            progressDialog = ProgressDialog.show(context, "", "Please wait...", true);
            progressDialog.setCancelable(false);
            progressDialog.setCanceledOnTouchOutside(false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void hideProgress() {
        try {
            // The guard avoids dismissing a dialog that was never shown or is already gone.
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Starts its own thread and returns at once. Failures are printed and never reported to the
     * caller. The file is saved in the external storage root under the URL's last segment.
     */
    public void downloadInBackground(final String url) {
        new Thread(new Runnable() {
            public void run() {
                try {
                    HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
                    c.setRequestMethod("GET");
                    // With output on, the request would go out as a POST.
                    c.setDoOutput(false);
                    c.connect();

                    File rootDir = Environment.getExternalStorageDirectory();
                    // Uri.decode runs before the check below, so an encoded "%2F.." in the name
                    // becomes real path separators.
                    String filePath = Uri.decode(url.substring(url.lastIndexOf('/') + 1, url.length()));
                    File outputFile = new File(rootDir, filePath);
                    // Canonical paths resolve ".." and symbolic links. The name is rejected unless
                    // the resolved file still lies under the storage root.
                    String rootPath = rootDir.getCanonicalPath();
                    // The trailing separator stops a sibling such as "/storage/emulated/00" from
                    // passing a prefix test against "/storage/emulated/0".
                    if (!rootPath.endsWith(File.separator)) {
                        rootPath = rootPath + File.separator;
                    }
                    if (!outputFile.getCanonicalPath().startsWith(rootPath)) {
                        c.disconnect();
                        throw new IOException("Invalid file name: " + filePath);
                    }
                    // An existing file with the same name is replaced rather than appended to.
                    if (outputFile.exists()) {
                        outputFile.delete();
                    }
                    FileOutputStream fos = new FileOutputStream(outputFile);

                    InputStream is = c.getInputStream();
                    // This is -1 when the server sends no length; the value is only logged.
                    int totalSize = c.getContentLength();
                    int downloadedSize = 0;
                    byte[] buffer = new byte[1024];
                    int bufferLength = 0;
                    // The loop stops at end of stream, when read returns -1.
                    while ((bufferLength = is.read(buffer)) > 0) {
                        fos.write(buffer, 0, bufferLength);
                        downloadedSize += bufferLength;
                        Log.e("DownloadFile", "DownloadFile downloadedSize=" + downloadedSize + "," + "totalSize=" + totalSize);
                    }
                    fos.close();
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Check if the external storage has a total size of at least 5MB.
     *
     * @return {@code true} if the storage has at least 5MB, {@code false} otherwise
     */
    public boolean hasEnoughStorage() {
        boolean hasStorage = false;

        try {
            StatFs stats = new StatFs(Environment.getExternalStorageDirectory().getPath());
            // The cast to long comes before the multiply: 4096-byte blocks times 2,000,000 blocks
            // is 8,192,000,000, which overflows int. The product is the total size of the volume,
            // not the free space.
            long availableStorageSpace = (long) stats.getBlockSize() * stats.getBlockCount();

            // 1048576 bytes is one MiB, so the example above gives 7812 MiB, which passes the 5
            // MiB threshold.
            long availableMiB = availableStorageSpace / 1048576L;

            if (availableMiB >= 5) {
                hasStorage = true;
            }
        } catch (Exception e) {
        }

        return hasStorage;
    }

    /**
     * Create the /Android/ directory on external storage if it is missing.
     *
     * @return {@code true} if the directory exists afterwards, {@code false} otherwise
     */
    public boolean ensureAndroidDirectory() {
        boolean exists = false;

        try {
            File f = new File(Environment.getExternalStorageDirectory().toString() + "/Android");
            // mkdirs returns false when the folder already exists, so the result comes from
            // exists() instead.
            f.mkdirs();
            exists = f.exists();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return exists;
    }


}
