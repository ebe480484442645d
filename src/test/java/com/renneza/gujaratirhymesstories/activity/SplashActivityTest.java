/*
 * Robolectric tests for SplashActivity's launch: it asks for storage permission, registers a push
 * token when online, and opens HomeActivity about two seconds later. Delays are checked by moving
 * the main looper clock forward.
 */
package com.renneza.gujaratirhymesstories.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.os.Looper;

import com.renneza.gujaratirhymesstories.Device;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import unnamed.AppHelper;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    private SplashActivity launch() {
        // Uses the package's launcher intent so the splash starts as it would from the home
        // screen.
        Intent launcher = Device.app().getPackageManager().getLaunchIntentForPackage(Device.app().getPackageName());
        return Robolectric.buildActivity(SplashActivity.class, launcher).setup().get();
    }

    @Test
    public void launchAsksForStorageThenRegistersForPushAndOpensHomeAfterTwoSeconds() throws Exception {
        Device.startServer();
        Device.boot(true);
        SplashActivity splash = launch();
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                shadowOf(splash).getLastRequestedPermission().requestedPermissions[0]);
        // Three seconds with no permission answer do not finish the splash.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertFalse("waits for the user's answer", splash.isFinishing());

        Device.answerPermissions(splash, true);
        final AppHelper prefs = new AppHelper(splash);
        // Registration is seen through AppHelper preferences: a nonzero registration time and a
        // non-empty token.
        Device.waitFor(() -> prefs.getPrefLong("TOKEN_REGISTRATION_TIME", 0) > 0);
        assertFalse(prefs.getPrefString("USER_TOKEN", "").isEmpty());

        // A back press does not cancel the wait: the splash is still open 1.9 s later and finished
        // by 2.1 s, having started HomeActivity.
        splash.onBackPressed();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1900));
        assertFalse(splash.isFinishing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertTrue(splash.isFinishing());
        Device.started(splash, HomeActivity.class);
    }

    @Test
    public void offlineLaunchRegistersNothingAndStillOpensHome() {
        Device.boot(false);
        Device.grant(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        SplashActivity splash = launch();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // Offline, no registration time is stored, yet HomeActivity is still started after 2 s.
        assertEquals(0, new AppHelper(splash).getPrefLong("TOKEN_REGISTRATION_TIME", 0));
        Device.started(splash, HomeActivity.class);
    }
}
