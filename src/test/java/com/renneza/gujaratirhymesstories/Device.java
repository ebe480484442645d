package com.renneza.gujaratirhymesstories;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.renneza.gujaratirhymesstories.activity.HomeActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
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
    /** The home screen that openHome opened, to move it through its lifecycle. */
    public static ActivityController<HomeActivity> home;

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

    /** Opens the home screen, as the splash screen does, on a device that has the permissions. */
    public static HomeActivity openHome() throws Exception {
        grant(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE);
        home = Robolectric.buildActivity(HomeActivity.class).setup();
        waitForGrid(home.get(), R.id.rv_audio_rhymes);
        return home.get();
    }

    /** Waits until the grid shows rows; answers "No. Continue" if new songs are offered. */
    public static void waitForGrid(Activity activity, int gridId) throws Exception {
        final RecyclerView grid = activity.findViewById(gridId);
        waitFor(() -> {
            if (dialog() instanceof android.support.v7.app.AlertDialog) {
                click(Dialog.BUTTON_NEGATIVE);
            }
            return grid.getAdapter() != null && grid.getChildCount() > 0;
        });
    }

    /** The dialog showing now (its window added to the screen), or null. */
    public static Dialog dialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() && dialog.getWindow().getDecorView().getParent() != null ? dialog : null;
    }

    public static String dialogMessage() {
        return ((TextView) dialog().findViewById(android.R.id.message)).getText().toString();
    }

    /** Taps a button of the dialog showing now. */
    public static void click(int which) {
        Dialog dialog = dialog();
        Button button = dialog instanceof android.support.v7.app.AlertDialog
                ? ((android.support.v7.app.AlertDialog) dialog).getButton(which)
                : ((AlertDialog) dialog).getButton(which);
        button.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The grid row showing the given title. */
    public static View row(Activity activity, int gridId, String title) {
        RecyclerView grid = activity.findViewById(gridId);
        for (int i = 0; i < grid.getChildCount(); i++) {
            TextView text = grid.getChildAt(i).findViewById(R.id.buton);
            if (text != null && title.contentEquals(text.getText())) {
                return grid.getChildAt(i);
            }
        }
        throw new AssertionError("no row " + title);
    }

    /** The last intent the activity started for the given component (skipping the permission dialog). */
    public static Intent started(Activity from, Class<?> type) {
        Intent next;
        while ((next = shadowOf(from).getNextStartedActivity()) != null) {
            if (next.getComponent() != null && type.getName().equals(next.getComponent().getClassName())) {
                return next;
            }
        }
        throw new AssertionError(type.getSimpleName() + " was not started");
    }

    /** Creates the activity that the given one started last, from the intent it sent. */
    public static <T extends Activity> T follow(Activity from, Class<T> type) {
        return Robolectric.buildActivity(type, started(from, type)).setup().get();
    }
}
