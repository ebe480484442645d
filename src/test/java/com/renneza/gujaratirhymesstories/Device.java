package com.renneza.gujaratirhymesstories;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.net.Socket;
import java.util.Arrays;
import java.util.concurrent.Callable;

/**
 * The tests' one shared helper: what the host and the user give the app (the stand-in server on
 * this machine, network state, package signature, storage, permissions) and following the
 * activities it starts.
 */
public final class Device {

    public static final int SERVER_PORT = 8089;
    private static Process server;

    private Device() {
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Starts stubs/server unless it already answers on its port. */
    public static synchronized void startServer() throws Exception {
        if (serverAnswers()) {
            return;
        }
        new File("target").mkdirs();
        server = new ProcessBuilder("python3", "stubs/server/server.py", String.valueOf(SERVER_PORT))
                .redirectErrorStream(true).redirectOutput(new File("target/server.log")).start();
        Runtime.getRuntime().addShutdownHook(new Thread(new Runnable() {
            public void run() {
                server.destroy();
            }
        }));
        for (int i = 0; i < 100 && !serverAnswers(); i++) {
            Thread.sleep(100);
        }
    }

    private static boolean serverAnswers() {
        try (Socket socket = new Socket("localhost", SERVER_PORT)) {
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    public static void setOnline(boolean online) {
        ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Application.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(online ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
    }

    /** A signed package, storage mounted, network as given: what a device has. */
    public static void boot(boolean online) {
        PackageInfo info = shadowOf(app().getPackageManager()).getInternalMutablePackageInfo(app().getPackageName());
        info.signatures = new Signature[]{new Signature("0123456789abcdef")};
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        setOnline(online);
    }

    public static void grant(String... permissions) {
        shadowOf(app()).grantPermissions(permissions);
    }

    /** The user answers the activity's last permission request, if it made one. */
    public static void answerPermissions(Activity activity, boolean granted) {
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        if (request != null) {
            if (granted) {
                grant(request.requestedPermissions);
            }
            int[] results = new int[request.requestedPermissions.length];
            Arrays.fill(results, granted ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
            activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
        }
    }

    /** Runs the main looper until the condition holds (background tasks and downloads included). */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 300; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(20);
        }
        throw new AssertionError("timed out waiting");
    }

    /** Creates the activity that the given one started last, from the intent it sent. */
    public static <T extends Activity> T follow(Activity from, Class<T> type) {
        Intent next = shadowOf(from).getNextStartedActivity();
        if (next == null || !type.getName().equals(next.getComponent().getClassName())) {
            throw new AssertionError("expected " + type.getSimpleName() + " to be started, got " + next);
        }
        return Robolectric.buildActivity(type, next).setup().get();
    }
}
