/*
 * Opens Call Activity Guidance and checks the summed rows for two priority codes. It then follows
 * code A's link to that code's heat map and checks that two offices are listed.
 */
package com.zenlano.rsl.business.reports.cag;

import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import rslstart.AppHost;

/** Call Activity Guidance sums the offices' targets per priority code; a code's link opens its offices' heat map. */
@RunWith(RobolectricTestRunner.class)
public class CallActivityGuidanceReportJobTest
{
    /**
     * The figures are the sums for the data set; a change to the offices' targets changes these
     * strings.
     */
    @Test
    public void sumsTargetsPerPriority() throws Exception
    {
        try (AppHost host = AppHost.launchOnDashboard(false))
        {
            host.steps("press Features", "row Reports", "row Call Activity Guidance");
            // A row starts with the priority code, followed by its figures in column order.
            assertTrue(host.screen(), host.screen().contains("A 2 33% 84 28 8"));
            assertTrue(host.screen(), host.screen().contains("C 2 20% 22 4 2"));
            // The priority code itself is the link to that code's heat map.
            host.step("link A");
            assertTrue(host.screen(), host.screen().contains("Priority A - Heat Map"));
            assertTrue(host.screen(), host.screen().contains("Helen Marsh"));
            // Both offices must be on the heat map for priority A.
            assertTrue(host.screen(), host.screen().contains("Raj Patel"));
        }
    }
}
