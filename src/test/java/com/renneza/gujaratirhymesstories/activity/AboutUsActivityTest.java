/*
 * Checks the about screen reached from home. It covers the share text from both screens, the
 * rendered HTML and the back icon's result, and the logo redirect dialog online and offline. It
 * also covers the feedback rate dialog and its two buttons. openAbout starts the server, sets the
 * network, opens home and builds the AboutUsActivity that home started. sharedText reads the
 * chooser intent each share click starts.
 */
package com.renneza.gujaratirhymesstories.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import com.renneza.gujaratirhymesstories.Device;
import com.renneza.gujaratirhymesstories.R;
import com.winjit.rateus.RateDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AboutUsActivityTest {

    private static String sharedText(Activity activity) {
        // This consumes the next started activity, so it must run once per share click, and the
        // chooser must be the next activity started.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        return ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
    }

    private static AboutUsActivity openAbout(boolean online) throws Exception {
        Device.startServer();
        Device.boot(online);
        HomeActivity home = Device.openHome();
        home.findViewById(R.id.about_us).performClick();
        return Device.follow(home, AboutUsActivity.class);
    }

    @Test
    public void shareFromHomeAndAboutSendsTheShareTextAndStoreLink() throws Exception {
        // This test runs offline and never calls startServer.
        Device.boot(false);
        HomeActivity home = Device.openHome();
        home.findViewById(R.id.shareimg).performClick();
        String text = home.getString(R.string.sharing_common_string);
        String link = home.getString(R.string.sharing_google_play_link);
        // Home joins the text and the link with a space.
        assertEquals(text + " " + link, sharedText(home));

        home.findViewById(R.id.about_us).performClick();
        AboutUsActivity about = Device.follow(home, AboutUsActivity.class);
        about.findViewById(R.id.shareimg).performClick();
        // The about screen joins them with no space. Both strings are matched exactly, so a change
        // in either format fails.
        assertEquals(text + link, sharedText(about));
    }

    @Test
    public void aboutShowsHtmlTextAndItsBackIconReturns101() throws Exception {
        AboutUsActivity about = openAbout(false);
        String text = ((TextView) about.findViewById(R.id.txtvabout_us)).getText().toString();
        assertTrue(text.startsWith("Gujarati Rhymes and Stories"));
        // With no '<' left, the markup was rendered rather than shown as raw tags.
        assertTrue(!text.contains("<"));
        about.findViewById(R.id.about_us).performClick();
        // On the about screen the about_us id is the back icon, which sets result 101 and
        // finishes.
        assertEquals(101, shadowOf(about).getResultCode());
        assertTrue(about.isFinishing());
    }

    @Test
    public void logoAsksThenOpensTheBrowserOnlineOrSaysOffline() throws Exception {
        AboutUsActivity about = openAbout(true);
        about.findViewById(R.id.winjitlogo).performClick();
        // Online, the logo first shows a confirmation dialog, and the browser intent is started
        // only after the positive button.
        assertTrue(Device.dialogMessage().startsWith("Redirecting to http://www.developer.example"));
        Device.click(Dialog.BUTTON_POSITIVE);
        Intent browser = shadowOf(about).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("http://www.developer.example", browser.getDataString());

        // The network goes offline after the screen is open, so the connectivity check is made
        // when the dialog's button is pressed.
        Device.setOnline(false);
        about.findViewById(R.id.Fountainlogo).performClick();
        Device.click(Dialog.BUTTON_POSITIVE);
        assertEquals("Internet connection is not available.", Device.dialogMessage());
    }

    @Test
    public void feedbackOpensTheRateDialogWhoseRateOpensTheStorePageAndLaterCloses() throws Exception {
        AboutUsActivity about = openAbout(false);
        about.findViewById(R.id.xtxtvwFeedback).performClick();
        // RateDialog is an activity, so it is built from the intent that the about screen started.
        Intent rateIntent = Device.started(about, RateDialog.class);
        RateDialog rate = Robolectric.buildActivity(RateDialog.class, rateIntent).setup().get();
        Device.click(Dialog.BUTTON_POSITIVE);
        assertEquals("market://details?id=com.renneza.gujaratirhymesstories", shadowOf(rate).getNextStartedActivity().getDataString());
        assertTrue(rate.isFinishing());

        // The same intent builds a second instance so the negative button path starts fresh.
        RateDialog later = Robolectric.buildActivity(RateDialog.class, rateIntent).setup().get();
        Device.click(Dialog.BUTTON_NEGATIVE);
        assertTrue(later.isFinishing());
    }
}
