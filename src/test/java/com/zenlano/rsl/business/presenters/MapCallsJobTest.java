package com.zenlano.rsl.business.presenters;

import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import rslstart.AppHost;

/** Holding today's calls lists the offices that still need a GPS reading, or maps the calls. */
@RunWith(RobolectricTestRunner.class)
public class MapCallsJobTest
{
    @Test
    public void listsOfficesNeedingGpsAndMapsTheCalls() throws Exception
    {
        try (AppHost host = AppHost.launchOnDashboard(false))
        {
            // Hold, not tap: a long press on the group opens this menu, while a tap expands it.
            host.steps("hold Calls Scheduled (3)", "pick Offices Needing GPS");
            // Of the three calls, only Samuel Okafor's office lacks a position.
            assertTrue(host.screen(), host.screen().contains("gps_list_view (ListView, 1 rows)"));
            assertTrue(host.screen(), host.screen().contains("Okafor, Samuel  3 Capital Blvd"));
            // a reading taken from the list takes the office off it, also when the list is opened again
            host.steps("row Okafor, Samuel", "pick Get GPS Reading", "press Start", "location 40.2702 -76.8755",
                    "answer Dismiss", "back", "hold Calls Scheduled (3)", "pick Offices Needing GPS");
            assertTrue(host.screen(), host.screen().contains("No referral sources need a GPS reading."));
            host.steps("back", "hold Calls Scheduled (3)", "pick Map These Calls");
            String s = host.screen();
            // Markers show five decimals, so the reading 40.2702 -76.8755 taken above appears as
            // 40.27020, -76.87550.
            assertTrue(s, s.startsWith("GoogleMapActivity"));
            assertTrue(s, s.contains("Marsh, Helen 40.25900, -76.86200"));
            assertTrue(s, s.contains("Okafor, Samuel 40.27020, -76.87550"));
            assertTrue(s, s.contains("Susquehanna General Hospital 40.25600, -76.88500"));
        }
    }
}
