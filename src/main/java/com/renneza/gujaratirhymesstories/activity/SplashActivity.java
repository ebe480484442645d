/*
 * Shows a splash screen for a fixed delay, then opens HomeActivity and finishes. onCreate exits at
 * once if the activity is not the task root. Otherwise it logs the signing-certificate hashes and,
 * on Android M and later, first asks for external-storage write permission. scheduleNextScreen
 * runs either straight from onCreate or from the permission callback. When the network is reported
 * available, registerDevice gets a GCM registration id and sends it, with device, app and account
 * details as query parameters, to a token service on a background thread. A success response
 * stores the time in preferences, and the day-based check in scheduleNextScreen reads it.
 */
package com.renneza.gujaratirhymesstories.activity;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.telephony.TelephonyManager;
import android.text.format.DateUtils;
import android.util.Base64;
import android.util.Log;
import android.util.Patterns;

import com.renneza.gujaratirhymesstories.R;
import com.google.android.gcm.GCMRegistrar;

import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;
import java.util.regex.Pattern;

import unnamed.AppHelper;
import unnamed.DownloadHelper;
import unnamed.GcmConstants;
import unnamed.RhymeData;

public class SplashActivity extends AppCompatActivity {

    /**
     * Static, so it is shared across the process; onCreate sets it before printKeyHash reads it.
     */
    public static String packageName;
    private final String logTag = "SplashAct";
    Context context;
    Handler handler = new Handler();
    private String registrationId;
    /**
     * Milliseconds to wait before openHomeActivity runs.
     */
    private long splashDelay = 2000; //2 sec
    AppHelper prefs;
    DownloadHelper responseReader;

    /**
     * Registration errors are caught here, so the delayed move to HomeActivity is posted whether
     * or not registration works.
     */
    private void scheduleNextScreen() {
        if (prefs.isNetworkAvailable()) {
            try {
                registerDevice(SplashActivity.this);
                // The default of 0 means no success has been recorded yet, so diff equals the
                // current epoch time, well over a day. For example, a success 25 hours ago gives
                // diff 90,000,000 ms, which is more than DAY_IN_MILLIS (86,400,000), so
                // registerDevice runs again.
                long lastUpdateTime = prefs.getPrefLong(RhymeData.TOKEN_REGISTRATION_TIME_KEY, 0);
                long currentTime = System.currentTimeMillis();
                long diff = currentTime - lastUpdateTime;
                if (diff > DateUtils.DAY_IN_MILLIS) {
                    registerDevice(SplashActivity.this);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // The handler was created while the activity was being constructed, so this Runnable runs
        // on the main thread after splashDelay.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                openHomeActivity();
            }
        }, splashDelay);
    }

    /**
     * Back presses are ignored, so the splash cannot be left before it opens HomeActivity.
     */
    @Override
    public void onBackPressed() {
        // disabled
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        packageName = getApplicationContext().getPackageName();
        context = this;
        // When another activity already roots this task, such as on a relaunch, the splash closes
        // without scheduling anything.
        if (!this.isTaskRoot()) {
            finish();
            return;
        }
        printKeyHash();
        prefs = new AppHelper(this);
        responseReader = new DownloadHelper(this);
        RhymeData.isNetworkAvailable = true;
        RhymeData.isDownloadEnabled = true;

        // Before M the permission is granted at install. From M on, the return hands control to
        // onRequestPermissionsResult, which schedules the next screen.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(this,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, RhymeData.REQUEST_CODE);
                return;
            }
        }

        scheduleNextScreen();
    }

    /**
     * Computes a SHA digest of each signing certificate and logs it Base64-encoded. A lookup or
     * digest failure is ignored silently.
     */
    private void printKeyHash() {
        try {
            PackageInfo info = getPackageManager().getPackageInfo(packageName, PackageManager.GET_SIGNATURES);
            for (Signature signature : info.signatures) {
                MessageDigest md = MessageDigest.getInstance("SHA");
                md.update(signature.toByteArray());
                String keyhash = Base64.encodeToString(md.digest(), Base64.DEFAULT);
                System.out.println("keyhash = " + keyhash);
                Log.e(logTag, "keyhash = " + keyhash);
            }
        } catch (PackageManager.NameNotFoundException | NoSuchAlgorithmException e) {
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        GCMRegistrar.onDestroy(SplashActivity.this);
    }

    /**
     * scheduleNextScreen runs for this request code whatever grantResults holds, so a denial still
     * moves on to HomeActivity.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case RhymeData.REQUEST_CODE:
                scheduleNextScreen();
                break;
        }
    }

    /**
     * Returns the literal default when there is no telephony service or when reading the id throws
     * SecurityException.
     */
    public String getUniqueDeviceId() {
        String deviceId = "1234";
        try {
            TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
            if (telephonyManager != null) {
                deviceId = telephonyManager.getDeviceId();
            }
            Log.e(logTag, "unique device id = " + deviceId);
        } catch (SecurityException e) {
            e.printStackTrace();
        }
        return deviceId;
    }

    /**
     * Builds the registration request on the calling thread and sends it on a new thread. It
     * returns early, with no request, when no registration id is available yet.
     */
    public void registerDevice(final Context context) {
        try {
            final AppHelper appHelper = new AppHelper(context);
            String email;
            GCMRegistrar.checkDevice(context);
            GCMRegistrar.checkManifest(context);
            registrationId = GCMRegistrar.getRegistrationId(context);
            // An empty id means the device is not registered yet. register only starts the
            // registration, so the re-read below may still be empty, and the method then returns
            // without sending.
            if (registrationId.equals("")) {
                try {
                    GCMRegistrar.register(context, GcmConstants.SENDER_ID);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            try {
                registrationId = GCMRegistrar.getRegistrationId(context);
                Log.d(logTag, "strToken=" + registrationId);
            } catch (Exception e) {
                e.printStackTrace();
            }

            // The request is sent only when a non-empty id exists.
            if (registrationId == null) {
                return;
            } else if (registrationId.equals("")) {
                return;
            }

            final String deviceId = getUniqueDeviceId();

            final int widthPixels = context.getResources()
                    .getDisplayMetrics().widthPixels;
            final int heightPixels = context.getResources()
                    .getDisplayMetrics().heightPixels;
            // With the UTC zone, Z prints as +0000. Cutting the last 8 characters removes
            // "SSS+0000", and the appended "000Z" then gives, for example, "HH:mm:ss.789+0000"
            // becoming "HH:mm:ss.000Z".
            SimpleDateFormat dateFormat = new SimpleDateFormat(
                    "yyyy-MM-dd'T'HH:mm:ss.SSSZ");
            dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
            String strDateTime = dateFormat.format(new Date());
            strDateTime = strDateTime.substring(0, strDateTime.length() - 8);
            strDateTime = strDateTime + "000Z";

            String versionName = "";
            String versionCode = "";
            try {
                PackageInfo info = context.getPackageManager().getPackageInfo(context.getApplicationContext().getPackageName(), 0);
                versionName = info.versionName;
                versionCode = String.valueOf(info.versionCode);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The loop keeps the last account name that matches the email pattern. If none
            // matches, email stays null and String.valueOf sends the text "null".
            Pattern pattern = Patterns.EMAIL_ADDRESS;
            email = null;

            try {
                Account[] accounts = AccountManager.get(context).getAccounts();
                int len = accounts.length;
                for (int i = 0; i < len; i++) {
                    Account account = accounts[i];
                    if (pattern.matcher(account.name).matches()) {
                        email = account.name;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            String devDetail = Build.VERSION.RELEASE;
            String product_code = context.getString(R.string.app_product_code);

            appHelper.putPrefString("USER_TOKEN", registrationId);

            // Only email, model, manufacturer and brand are URL-encoded. The other values are
            // concatenated as they are, and any spaces left in them are replaced below.
            String urlStr = context.getString(R.string.str_token_service_url) + "/api/Wine/SetTokenUserData?Platform=Android"
                    + "&ProductCode="
                    + product_code
                    + "&tokenCode="
                    + registrationId
                    + "&bIsDevelopment="
                    + false
                    + "&DeviseDetails="
                    + devDetail
                    + "&DeviceId="
                    + deviceId
                    + "&OSVersion="
                    + Build.VERSION.RELEASE
                    + "&UserName="
                    + null
                    + "&email="
                    + URLEncoder.encode(String.valueOf(email), "UTF-8")
                    + "&city="
                    + null
                    + "&LastUsedwithin="
                    + strDateTime
                    + "&Model="
                    + URLEncoder.encode(Build.MODEL, "UTF-8")
                    + "&AppVersionCode="
                    + versionCode
                    + "&Manufacturer="
                    + URLEncoder.encode(Build.MANUFACTURER, "UTF-8")
                    + "&Brand="
                    + URLEncoder.encode(Build.BRAND, "UTF-8")
                    + "&AppVersion="
                    + versionName
                    + "&ScreenWidth="
                    + widthPixels
                    + "&ScreenHeight="
                    + heightPixels
                    + "&Tags="
                    + context.getString(R.string.wine_tags_all);
            // Encoded values already carry spaces as "+", so this only affects the raw values such
            // as the OS release or version name.
            urlStr = urlStr.replaceAll(" ", "%20");
            final String url = urlStr;
            appHelper.putPrefString("USER_TOKEN", registrationId);
            // The HTTP call runs on a separate thread because Android does not allow network
            // access on the main thread.
            new Thread(new Runnable() {
                public void run() {
                    String result = "";
                    try {
                        URLConnection urlConnection = new URL(url).openConnection();
                        // This sets a process-wide system property, not just an option for this
                        // connection.
                        System.setProperty("http.keepAlive", "false");
                        urlConnection.connect();
                        InputStream inputStream = urlConnection
                                .getInputStream();
                        result = responseReader.readStream(inputStream);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // result stays "" when the request throws, so the timestamp is recorded only
                    // for a response containing "success". scheduleNextScreen compares against
                    // that timestamp.
                    if (result != null) {
                        if (result.contains("success")) {
                            appHelper.putPrefLong(RhymeData.TOKEN_REGISTRATION_TIME_KEY, System.currentTimeMillis());
                        }
                    }
                }
            }).start();

        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    /**
     * finish removes the splash, so back from HomeActivity does not return to it.
     */
    protected void openHomeActivity() {
        Intent intent = new Intent(SplashActivity.this, HomeActivity.class);
        startActivity(intent);
        finish();
    }

}
