package com.zenlano.android.ui.android.view;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import rslstart.AppHost;

/** After the agency's inactivity time (15 minutes in the stub server's RslEnvironment) without a
 *  touch the app locks; only the account's password unlocks it, back to where the user was. */
@RunWith(RobolectricTestRunner.class)
public class UnlockJobTest
{
    @Test
    public void locksAfterInactivityAndUnlocksWithThePassword() throws Exception
    {
        try (AppHost host = AppHost.launchOnDashboard(false))
        {
            // the app takes one touch a second on the wall clock, which idling leaves as it is
            host.steps("idle 10", "wait 1", "press Features", "idle 10");
            // 10 + 10 idle minutes is past the 15-minute limit, but the press in between is a
            // touch, so neither stretch alone reaches it.
            assertFalse(host.screen(), host.screen().contains("RSL is locked"));
            // another screen opened, then one idle period past the agency's time: one lock screen
            host.steps("row Contacts", "idle 16");
            // 16 minutes is one past the agency's 15.
            assertTrue(host.screen(), host.screen().contains("RSL has been locked due to inactivity."));
            host.steps("type login_Password Wrong1", "press Unlock");
            // A wrong password leaves the lock screen up.
            assertTrue(host.screen(), host.screen().contains("RSL is locked"));
            host.steps("type login_Password Passw0rd!", "press Unlock");
            // Unlocking returns to the screen opened just before the lock.
            assertTrue(host.screen(), host.screen().startsWith("ReferralSourcesView (layout referral_sources)"));
        }
    }
}
