/*
 * Opens View Call on a scheduled call from the Dashboard, and checks the source's name and
 * address, the call length and the physician line. It then follows the Last Month link to the
 * activity summary.
 */
package com.zenlano.rsl.business.reports;

import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import rslstart.AppHost;

/** View Call on a Dashboard call shows the call with its referral source's name and address. */
@RunWith(RobolectricTestRunner.class)
public class CallsReportJobTest
{
    /**
     * Only the screen text is checked; the assertions match runs of words as the dump lays them
     * out.
     */
    @Test
    public void showsTheCall() throws Exception
    {
        try (AppHost host = AppHost.launchOnDashboard(false))
        {
            // The (3) is part of the row text that the step looks for.
            host.steps("row Calls Scheduled (3)", "row Samuel Okafor", "pick View Call");
            assertTrue(host.screen(), host.screen().contains("Okafor, Samuel Harrisburg 3 Capital Blvd"));
            // The duration is expected to show as hours and minutes, here 1 hr 0 min.
            assertTrue(host.screen(), host.screen().contains("Duration 1 hr 0 min"));
            assertTrue(host.screen(), host.screen().contains("MD Samuel Okafor"));
            host.step("link Last Month");
            // The summary heading shows both the Last Month and the Month to Date periods.
            assertTrue(host.screen(), host.screen().contains("Activity Summary TOP Last Month Month to Date"));
        }
    }
}
