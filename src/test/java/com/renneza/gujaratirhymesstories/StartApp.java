/*
 * Drives the app from the launcher intent to the home screen, prints what each tab shows and saves
 * a screenshot. The splash screen is built, its permission request is granted, and the looper is
 * advanced so the home screen it starts can be followed and built. The test waits for the audio
 * grid to fill and accepts any dialog offered on the way. It clicks each tab and prints the titles
 * in that grid, ending on the audio tab, then draws the window to target/home.png.
 */
package com.renneza.gujaratirhymesstories;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.renneza.gujaratirhymesstories.activity.HomeActivity;
import com.renneza.gujaratirhymesstories.activity.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.FileOutputStream;
import java.time.Duration;
import java.util.concurrent.Callable;

/**
 * The start command (see README): launches the app under Robolectric as the launcher would, with
 * the stand-in server running, and shows what the home screen shows.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

    @Test
    public void start() throws Exception {
        Device.startServer();
        // Device state is set before any activity is built, so the app sees it from its first
        // lifecycle call.
        Device.boot(true);
        Intent launcher = Device.app().getPackageManager().getLaunchIntentForPackage(Device.app().getPackageName());
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launcher).setup().get();
        Device.answerPermissions(splash, true);
        // This advances the main looper's clock by two seconds so posted delayed work can run.
        // follow below throws an AssertionError if no HomeActivity intent was started by then.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        final HomeActivity home = Device.follow(splash, HomeActivity.class);
        final RecyclerView audio = home.findViewById(R.id.rv_audio_rhymes);
        Device.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                Dialog dialog = ShadowDialog.getLatestDialog();
                // Device.waitForGrid presses the negative button, but this presses the positive
                // one, so offered content is accepted.
                if (dialog instanceof android.support.v7.app.AlertDialog && dialog.isShowing()) {
                    System.out.println("Dialog: " + ((TextView) dialog.findViewById(android.R.id.message)).getText() + " -> Yes. View");
                    ((android.support.v7.app.AlertDialog) dialog).getButton(Dialog.BUTTON_POSITIVE).performClick();
                }
                // waitFor polls this up to 300 times and idles the looper before each call.
                return audio.getAdapter() != null && audio.getChildCount() > 0;
            }
        });
        // Extra idle time lets pending layout and image work settle before the grids are read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        System.out.println("Home screen of " + home.getString(R.string.app_name));
        show(home, R.id.tv_audio_rhymes, R.id.rv_audio_rhymes);
        show(home, R.id.tv_video_rhymes, R.id.rv_video_rhymes);
        show(home, R.id.tv_video_stories, R.id.rv_video_stories);
        // The audio tab is clicked again last so the saved screenshot shows the audio grid.
        show(home, R.id.tv_audio_rhymes, R.id.rv_audio_rhymes);
        View screen = home.getWindow().getDecorView();
        // The bitmap matches the decor view's size. Native graphics mode is what lets draw()
        // produce real pixels here.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        // Device.startServer creates the target directory, so it exists when this file is opened.
        try (FileOutputStream out = new FileOutputStream("target/home.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Saved target/home.png");
    }

    private static void show(HomeActivity home, int tabId, int gridId) {
        TextView tab = home.findViewById(tabId);
        tab.performClick();
        // The 200 ms idle lets the tab's click handling and the grid's layout run before rows are
        // read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        RecyclerView grid = home.findViewById(gridId);
        StringBuilder titles = new StringBuilder();
        for (int i = 0; i < grid.getChildCount(); i++) {
            // A row without a buton view yields null and is skipped, so only rows with a title are
            // printed.
            TextView title = grid.getChildAt(i).findViewById(R.id.buton);
            if (title != null) {
                // A separator is added only once a title has been appended, so the list does not
                // start with a comma.
                titles.append(titles.length() > 0 ? ", " : "").append(title.getText());
            }
        }
        System.out.println("Tab " + tab.getText() + ": " + titles);
    }
}
