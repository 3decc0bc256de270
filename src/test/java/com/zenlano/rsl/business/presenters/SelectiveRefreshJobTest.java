/*
 * Opens Selective Refresh through Maintenance and Communications, marks two tables by tapping
 * their rows, confirms with Select, waits, and checks the success message.
 */
package com.zenlano.rsl.business.presenters;

import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import rslstart.AppHost;

/** Selective Refresh downloads the tables the user picks from the server. */
@RunWith(RobolectricTestRunner.class)
public class SelectiveRefreshJobTest
{
    @Test
    public void refreshesThePickedTables() throws Exception
    {
        try (AppHost host = AppHost.launchOnDashboard(false))
        {
            // Both rows are tapped before Select, so both tables are in the picked set.
            host.steps("menu Maintenance", "row Communications", "row Selective Refresh", "row ACDashboard", "row AdmissionCoordinator", "press Select", "wait 10");
            assertTrue(host.screen(), host.screen().contains("Selective Refresh successful."));
        }
    }
}
