package com.zenlano.rsl.business.presenters;

import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import rslstart.AppHost;

/** A call's GPS button checks in, out and undoes each; an office with no position offers a GPS reading
 *  until it has one. */
@RunWith(RobolectricTestRunner.class)
public class CheckInJobTest
{
    @Test
    public void checksInAndOutAndUndoes() throws Exception
    {
        try (AppHost host = AppHost.launchOnDashboard(false))
        {
            // Each location step supplies the fix the picked action waits for; the button is
            // tapped again to see the menu it now offers.
            host.steps("row Calls Scheduled (3)", "tap db_gps_imagebutton Helen Marsh", "pick Check-In",
                    "location 40.259 -76.862", "tap db_gps_imagebutton Helen Marsh");
            assertTrue(host.screen(), host.screen().contains("| Check-Out") && host.screen().contains("| Undo Check-In"));
            host.steps("pick Check-Out", "location 40.259 -76.862", "tap db_gps_imagebutton Helen Marsh");
            // The "| " prefix matters: without it, "Check-In" would also match "Undo Check-In".
            assertTrue(host.screen(), host.screen().contains("| Undo Check-Out") && !host.screen().contains("| Check-In"));
            host.steps("pick Undo Check-Out", "tap db_gps_imagebutton Helen Marsh");
            // Undoing the check-out brings Check-Out back.
            assertTrue(host.screen(), host.screen().contains("| Check-Out"));
            // This office has no position, so its menu offers a reading instead of Check-In.
            host.steps("back", "tap db_gps_imagebutton Samuel Okafor", "pick Get GPS Reading for Non-Mappable Address");
            assertTrue(host.screen(), host.screen().contains("(layout gps_reading_capture)"));
            // once the reading is saved, the office no longer offers one
            host.steps("press Start", "location 40.2702 -76.8755", "answer Dismiss", "row Calls Scheduled (3)",
                    "tap db_gps_imagebutton Samuel Okafor");
            assertTrue(host.screen(), host.screen().contains("| Check-In") && !host.screen().contains("Non-Mappable"));
        }
    }
}
