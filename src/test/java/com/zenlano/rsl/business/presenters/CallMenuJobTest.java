/*
 * Opens the scheduled calls group and one call's menu, and checks two of its actions. It then
 * views the referral source report and returns to delete the call, checking that the group count
 * drops from 3 to 2.
 */
package com.zenlano.rsl.business.presenters;

import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import rslstart.AppHost;

/** Tapping one of today's calls offers its actions; the referral source opens as a report, and a deleted
 *  call leaves the list. */
@RunWith(RobolectricTestRunner.class)
public class CallMenuJobTest
{
    @Test
    public void viewsTheSourceAndDeletesTheCall() throws Exception
    {
        try (AppHost host = AppHost.launchOnDashboard(false))
        {
            host.steps("row Calls Scheduled (3)", "row Helen Marsh");
            assertTrue(host.screen(), host.screen().contains("| Special Dates"));
            assertTrue(host.screen(), host.screen().contains("| View Competitive Info"));
            host.step("pick View Referral Source");
            assertTrue(host.screen(), host.screen().contains("Helen Marsh 1200 Derry St Harrisburg, PA 17104"));
            // Back returns to the call list, so the row must be tapped again to reopen its menu
            // before Delete, and the Delete answer confirms it.
            host.steps("back", "row Helen Marsh", "pick Delete Call", "answer Delete");
            assertTrue(host.screen(), host.screen().contains("Calls Scheduled (2)"));
            assertTrue(host.screen(), !host.screen().contains("Helen Marsh"));
        }
    }
}
