/*
 * Opens location management from the Contacts menu and assigns Patel, Raj to West Shore. It then
 * checks West Shore's assignment view.
 */
package com.zenlano.rsl.business.presenters.location;

import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import rslstart.AppHost;

/** A referral source is assigned to another location, and that location's assignments show it. */
@RunWith(RobolectricTestRunner.class)
public class LocationJobTest
{
    @Test
    public void assignsASourceToALocation() throws Exception
    {
        try (AppHost host = AppHost.launchOnDashboard(false))
        {
            host.steps("press Features", "row Contacts", "menu Manage Locations");
            // The three locations must appear one per row in exactly this order.
            assertTrue(host.screen(), host.screen().contains("| Harrisburg North\n    | Lancaster City\n    | West Shore\n"));
            host.steps("menu Manage Locations", "row Patel, Raj", "menu Assign Referral Sources", "pick West Shore", "back",
                    "hold West Shore", "pick View Assignments");
            // Patel, Raj now sits in alphabetical order among the sources that West Shore already
            // had.
            assertTrue(host.screen(), host.screen().contains("Location Assignment West Shore Bennett, Lucia Cumberland Valley Rehab Center "
                    + "Donnelly, Grace Patel, Raj"));
        }
    }
}
