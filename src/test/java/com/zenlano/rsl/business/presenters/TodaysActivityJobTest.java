package com.zenlano.rsl.business.presenters;

import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import rslstart.AppHost;

/** Today's Activity groups the server's alerts, today's, open past and next day's calls and reminders, each
 *  group opening onto its rows, and asks for the worker's home GPS while the server has none. */
@RunWith(RobolectricTestRunner.class)
public class TodaysActivityJobTest
{
    @Test
    public void groupsOpenOntoTheirRows() throws Exception
    {
        try (AppHost host = AppHost.launchOnDashboard(false))
        {
            assertTrue(host.screen(), host.screen().contains("| Alerts"));
            // This is shown only while the server has no home position for the worker.
            assertTrue(host.screen(), host.screen().contains("| Get GPS Reading for Your Home"));
            // A tap on a group header expands it, and a second tap collapses it before the next
            // group is opened.
            host.step("row Calls Scheduled (3)");
            // A call row shows the time, contact, type, phone and status.
            assertTrue(host.screen(), host.screen().contains("9:30 AM  Helen Marsh  Office Visit  717-555-0141  Open"));
            assertTrue(host.screen(), host.screen().contains("12:00 PM  Samuel Okafor  Lunch In-Service"));
            host.steps("row Calls Scheduled (3)", "row Reminders (1)");
            assertTrue(host.screen(), host.screen().contains("| Send Dr. Okafor the heart failure program flyer"));
            host.steps("row Reminders (1)", "row Open Past Calls (1)");
            assertTrue(host.screen(), host.screen().contains("Lucia Bennett"));
        }
    }
}
