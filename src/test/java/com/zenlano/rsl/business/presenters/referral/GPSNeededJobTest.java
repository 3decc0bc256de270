package com.zenlano.rsl.business.presenters.referral;

import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import rslstart.AppHost;

/** GPS Needed lists the sources without a position; a reading taken from the list takes the source off it. */
@RunWith(RobolectricTestRunner.class)
public class GPSNeededJobTest
{
    @Test
    public void listsTheSourceUntilItsReadingIsTaken() throws Exception
    {
        try (AppHost host = AppHost.launchOnDashboard(false))
        {
            host.steps("press Features", "row Contacts", "press rs_sectionbar", "press GPS Needed");
            assertTrue(host.screen(), host.screen().contains("| Okafor, Samuel  3 Capital Blvd  Harrisburg, PA 17110"));
            // The location answers the reading started with Start. Dismissing the result returns
            // to the list, which is then empty because Okafor was its only source.
            host.steps("row Okafor, Samuel", "pick Get GPS Reading", "press Start", "location 40.299 -76.87", "answer Dismiss");
            assertTrue(host.screen(), host.screen().contains("No referral sources need a GPS reading."));
        }
    }
}
