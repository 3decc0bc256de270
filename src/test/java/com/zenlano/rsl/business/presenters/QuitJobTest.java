package com.zenlano.rsl.business.presenters;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import rslstart.AppHost;

/** Back on the Dashboard asks to quit; Quit closes the database and ends the app's process. */
@RunWith(RobolectricTestRunner.class)
public class QuitJobTest
{
    @Test
    public void backAsksAndQuitEndsTheApp() throws Exception
    {
        try (AppHost host = AppHost.launchOnDashboard(false))
        {
            // back on the Dashboard asks first instead of leaving at once.
            host.step("back");
            assertTrue(host.screen(), host.screen().contains("Are you sure you want to quit RSL?"));
            host.step("answer Quit");
            // ended reports that the app's process finished, which Quit causes after closing the
            // database.
            assertTrue(host.screen(), host.ended());
        }
    }
}
