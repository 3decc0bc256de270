/*
 * Resets the sync server from Diagnostics, then starts a sync from Communications and checks that
 * it succeeds.
 */
package com.zenlano.rsl.business.presenters.maint;

import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import rslstart.AppHost;

/** Reset Sync Server forgets the cached sync server; the next sync finds it again. */
@RunWith(RobolectricTestRunner.class)
public class ResetSyncServerJobTest
{
    @Test
    public void forgetsTheServerAndSyncsAgain() throws Exception
    {
        try (AppHost host = AppHost.launchOnDashboard(false))
        {
            host.steps("menu Maintenance", "row Diagnostics", "row Reset Sync Server");
            assertTrue(host.screen(), host.screen().contains("The sync server has been reset."));
            // wait 15 gives the sync time to find the server again and finish. Only the word
            // "successful" is checked in the result.
            host.steps("answer Dismiss", "row Diagnostics", "row Communications", "row Synchronize", "answer Yes", "wait 15");
            assertTrue(host.screen(), host.screen().contains("successful"));
        }
    }
}
