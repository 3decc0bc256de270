package com.zenlano.rsl.business.presenters.maint;

import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import rslstart.AppHost;

/** The first sync, from the Maintenance menu, brings the server's data down to the Dashboard. */
@RunWith(RobolectricTestRunner.class)
public class SyncJobTest
{
    @Test
    public void bringsTheServersCallsToTheDashboard() throws Exception
    {
        // launchOnDashboard has already run the first sync, so the counts come from the server's
        // data.
        try (AppHost host = AppHost.launchOnDashboard(false))
        {
            assertTrue(host.screen(), host.screen().contains("Calls Scheduled (3)"));
            assertTrue(host.screen(), host.screen().contains("Next Day's Calls (2)"));
        }
    }
}
