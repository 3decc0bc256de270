/*
 * Launches the app under Robolectric and reads the notification posted with id 9009 from the
 * shadow notification manager, joined as "title: text". It checks that string at three points:
 * right after launch, after a new account signs in and a sync finishes, and after the result
 * screen is closed.
 */
package com.zenlano.android.core.android;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import rslstart.AppHost;

/** The app's "running" notification, which a sync turns into its status and back. */
@RunWith(RobolectricTestRunner.class)
public class NotificationJobTest
{
    @Test
    public void showsTheSyncsStatusThenThatTheAppIsRunning() throws Exception
    {
        try (AppHost host = AppHost.launch(false))
        {
            assertEquals("RSL Referral Source Liaison: RSL is running", notification());
            host.steps(AppHost.NEW_ACCOUNT);
            host.steps("type login_Password Passw0rd!", "press Login", "answer Dismiss", "row Synchronize", "answer Yes", "wait 8");
            // host.screen() is the failure message, so a mismatch prints the screen text the sync
            // left behind.
            assertEquals(host.screen(), "RSL Referral Source Liaison: Synchronize Complete", notification());
            host.step("press Close");
            assertEquals("RSL Referral Source Liaison: RSL is running", notification());
        }
    }

    private static String notification()
    {
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        // Each check reads the notification anew, so the three assertions see it as it stands at
        // that moment, not a copy taken earlier.
        Notification n = shadowOf(manager).getNotification(9009);
        return n.extras.getCharSequence(Notification.EXTRA_TITLE) + ": " + n.extras.getCharSequence(Notification.EXTRA_TEXT);
    }
}
